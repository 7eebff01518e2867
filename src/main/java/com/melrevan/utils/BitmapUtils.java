/*
 * Singleton that decodes nine PNG images from the bz_drawable asset folder on the first getIns
 * call and hands out the resulting BitmapDrawables. Each setter opens its asset, decodes it with
 * BitmapFactory, closes the stream and wraps the bitmap with the application's Resources. An
 * IOException is swallowed and leaves that field null, so a getter returns null when its asset
 * cannot be opened. Only the first caller's context is used; later context arguments are ignored.
 */
package com.melrevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	private static BitmapUtils mIns;

	private BitmapUtils(Context context) {
		init(context);
	}

	/**
	 * Holds the class lock around the check, so images are decoded at most once, and the first
	 * call blocks until all nine have been read.
	 */
	public static final BitmapUtils getIns(Context context) {
		synchronized (BitmapUtils.class) {
			if (mIns == null) {
				// Uses getApplicationContext so the drawables are built with the application's
				// Resources rather than a particular caller's.
				mIns = new BitmapUtils(context.getApplicationContext());
			}
		}
		return mIns;
	}

	private BitmapDrawable mToolsBack;
	private BitmapDrawable mToolsIcon;
	private BitmapDrawable mToolsRecording;
	private BitmapDrawable mToolsRecordingSmall;
	private BitmapDrawable mToolsSpeed;
	private BitmapDrawable mToolsSpeedAdd;
	private BitmapDrawable mToolsSpeedSub;
	private BitmapDrawable mToolsStart;
	private BitmapDrawable mToolsStop;

	/**
	 * Loads every image eagerly in a fixed order; a failure on one does not stop the rest.
	 */
	private void init(Context context) {
		setToolsBack(context);
		setToolsIcon(context);
		setToolsRecording(context);
		setToolsRecordingSmall(context);
		setToolsSpeed(context);
		setToolsSpeedAdd(context);
		setToolsSpeedSub(context);
		setToolsStart(context);
		setToolsStop(context);
	}

	/**
	 * Paths are relative to the assets root. checkSrcStatus in AcceleSDK confirms only that the
	 * bz_drawable folder exists, not these files.
	 */
	private static final String TOOLS_BACK = "bz_drawable/ic_bz_back.png";

	/**
	 * If decodeStream cannot parse the data it returns null, and the result is then a
	 * BitmapDrawable with no bitmap rather than a null field.
	 */
	private void setToolsBack(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(TOOLS_BACK);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsBack = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {

		}
	}

	/**
	 * Null when the asset could not be opened.
	 */
	public Drawable getToolsBack() {
		return mToolsBack;
	}

	private static final String TOOLS_ICON = "bz_drawable/ic_bz_accele_enter.png";

	private void setToolsIcon(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(TOOLS_ICON);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsIcon = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
		}
	}

	public Drawable getToolsIcon() {
		return mToolsIcon;
	}

	private static final String TOOLS_RECORDING = "bz_drawable/lion_tools_recording.png";

	private void setToolsRecording(Context context) {
		try {

			InputStream inputStream = context.getAssets().open(TOOLS_RECORDING);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsRecording = new BitmapDrawable(context.getResources(),
					bitmap);
		} catch (IOException e) {
		}
	}

	public Drawable getToolsRecording() {
		return mToolsRecording;
	}

	private static final String TOOLS_RECORDING_SMALL = "bz_drawable/lion_tools_recording_small.png";

	private void setToolsRecordingSmall(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(TOOLS_RECORDING_SMALL);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsRecordingSmall = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {

		}
	}

	public Drawable getToolsRecordingSmall() {
		return mToolsRecordingSmall;
	}

	private static final String TOOLS_SPEED = "bz_drawable/lion_tools_speed.png";

	private void setToolsSpeed(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(TOOLS_SPEED);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsSpeed = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {

		}
	}

	public Drawable getToolsSpeed() {
		return mToolsSpeed;
	}

	private static final String TOOLS_SPEED_ADD = "bz_drawable/ic_bz_tools_add.png";

	private void setToolsSpeedAdd(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(TOOLS_SPEED_ADD);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsSpeedAdd = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {

		}
	}

	public Drawable getToolsSpeedAdd() {
		return mToolsSpeedAdd;
	}

	private static final String TOOLS_SPEED_SUB = "bz_drawable/ic_bz_tools_sub.png";

	private void setToolsSpeedSub(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(TOOLS_SPEED_SUB);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsSpeedSub = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {

		}
	}

	public Drawable getToolsSpeedSub() {
		return mToolsSpeedSub;
	}

	private static final String TOOLS_START = "bz_drawable/ic_bz_tools_start.png";

	private void setToolsStart(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(TOOLS_START);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsStart = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {

		}
	}

	public Drawable getToolsStart() {
		return mToolsStart;
	}

	private static final String TOOLS_STOP = "bz_drawable/ic_bz_tools_stop.png";

	private void setToolsStop(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(TOOLS_STOP);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			mToolsStop = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {

		}
	}

	public Drawable getToolsStop() {
		return mToolsStop;
	}

}
