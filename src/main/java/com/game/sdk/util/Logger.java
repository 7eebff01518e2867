/*
 * Sends SDK messages to Android's Log, but only after setDebug(true); until then every msg call
 * returns at once. LEVEL is fixed at E, so each switch always takes the Log.e branch.
 */
package com.game.sdk.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "game_sdk";

	private static final int V = 0;
	private static final int D = 1;
	private static final int I = 2;
	private static final int W = 3;
	private static final int E = 4;

	/**
	 * A compile-time constant, so only one branch of each switch ever runs.
	 */
	private static final int LEVEL = E;

	/**
	 * A single static flag shared by all callers; it starts off.
	 */
	private static boolean isDebug = false;

	public static void setDebug(boolean isDeb) {
		isDebug = isDeb;
	}

	public static void msg(String message) {

		if (!isDebug)
			return;

		switch (LEVEL) {
		case V:
			Log.w(TAG, message);
			break;
		case D:
			Log.d(TAG, message);
			break;
		case I:
			Log.i(TAG, message);
			break;
		case W:
			Log.w(TAG, message);
			break;
		case E:
			Log.e(TAG, message);
			break;
		default:
			break;
		}
	}

	/**
	 * Works like msg(String) but logs under the caller's tag instead of TAG.
	 */
	public static void msg(String tag, String message) {

		if (!isDebug)
			return;

		switch (LEVEL) {
		case V:
			Log.w(tag, message);
			break;
		case D:
			Log.d(tag, message);
			break;
		case I:
			Log.i(tag, message);
			break;
		case W:
			Log.w(tag, message);
			break;
		case E:
			Log.e(tag, message);
			break;
		default:
			break;
		}
	}
}
