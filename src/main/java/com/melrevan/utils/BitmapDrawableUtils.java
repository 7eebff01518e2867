/*
 * Singleton holding one ColorDrawable for each of nine ColorUtils colours, all built together in
 * the constructor and returned by getters. Every caller gets the same Drawable object, so a change
 * made through one caller, such as to its alpha or bounds, is seen wherever it is used. getIns
 * holds the class lock around the null check, so the drawables are built once.
 */
package com.melrevan.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class BitmapDrawableUtils {
	private static BitmapDrawableUtils mIns;

	private BitmapDrawableUtils() {
		init();
	}

	public static final BitmapDrawableUtils getIns() {
		synchronized (BitmapDrawableUtils.class) {
			if (mIns == null) {
				mIns = new BitmapDrawableUtils();
			}
		}
		return mIns;
	}

	private void init() {
		common_white = new ColorDrawable(ColorUtils.COMMON_WHITE);
		common_notice_divider = new ColorDrawable(ColorUtils.COMMON_NOTICE_DIVIDER);
		common_transparent = new ColorDrawable(ColorUtils.COMMON_TRANSPARENT);
		common_translucence = new ColorDrawable(ColorUtils.COMMON_TRANSLUCENCE);
		common_translucence_light = new ColorDrawable(ColorUtils.COMMON_TRANSLUCENCE_LIGHT);
		common_translucence_deep = new ColorDrawable(ColorUtils.COMMON_TRANSLUCENCE_DEEP);
		common_black = new ColorDrawable(ColorUtils.COMMON_BLACK);
		common_line = new ColorDrawable(ColorUtils.COMMON_LINE);
		common_blue = new ColorDrawable(ColorUtils.COMMON_BLUE);
	}

	/**
	 * Not every ColorUtils colour has a drawable here: COMMON_RED and COMMON_TEXT_GRAY have none.
	 */
	private Drawable common_white, common_notice_divider, common_transparent, common_translucence, common_translucence_light, common_translucence_deep, common_black, common_line,
			common_blue;

	public final Drawable getCommonWihte() {
		return this.common_white;
	}

	public final Drawable getCommonNoticeDivider() {
		return this.common_notice_divider;
	}

	public final Drawable getCommonTranslucence() {
		return this.common_translucence;
	}

	public final Drawable getCommonTransparent() {
		return this.common_transparent;
	}

	public final Drawable getCommonTranslucenceLight() {
		return this.common_translucence_light;
	}

	public final Drawable getCommonTranslucenceDeep() {
		return this.common_translucence_deep;
	}

	public final Drawable getCommonBlack() {
		return this.common_black;
	}

	public final Drawable getCommonLine() {
		return this.common_line;
	}

	public final Drawable getCommonBlue() {
		return this.common_blue;
	}

}
