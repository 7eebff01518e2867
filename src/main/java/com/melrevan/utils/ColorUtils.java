/*
 * ARGB colour constants with alpha in the top byte. 0x80000000 is black at about 50% alpha,
 * 0x40000000 at 25% and 0xa0000000 at about 63%, while COMMON_TRANSPARENT is fully clear.
 * DlgColorUtils reuses COMMON_RED for several dialog roles, so changing that one constant
 * recolours all of them together.
 */
package com.melrevan.utils;

/*
 * 应用程序颜色常量类
 */
public class ColorUtils {
	public static final int COMMON_WHITE = 0xffffffff;
	public static final int COMMON_BLACK = 0xff000000;
	public static final int COMMON_TRANSPARENT = 0x00000000;
	public static final int COMMON_TRANSLUCENCE = 0x80000000;
	public static final int COMMON_TRANSLUCENCE_LIGHT = 0x40000000;
	public static final int COMMON_TRANSLUCENCE_DEEP = 0xa0000000;

	public static final int COMMON_BLUE = 0xff069bd5;
	public static final int COMMON_RED = 0xffd33d3e;
	public static final int COMMON_LINE = 0xffececec;
	/**
	 * Gray 0x808080 at alpha 0x30, about 19%.
	 */
	public static final int COMMON_NOTICE_DIVIDER = 0x30808080;

	public static final int COMMON_TEXT_GRAY = 0xff646464;

	public static final class DlgColorUtils {
		public static final int COMMON_DLG_STROKE_ROUND = COMMON_RED;
		public static final int COMMON_DLG_LINE = 0xffe6e6e6;
		public static final int COMMON_DLG_CONTENT_BG = 0xffffffff;
		public static final int COMMON_DLG_TITLE_BG = 0xffffffff;
		public static final int COMMON_DLG_STROKE_BG = 0x00000000;
		public static final int COMMON_DLG_SOLID_BG = COMMON_RED;
		public static final int COMMON_DLG_STROKE_TEXT_COLOR = COMMON_RED;
		public static final int COMMON_DLG_SOLID_TEXT_COLOR = 0xffffffff;

		public static final int COMMON_DLG_TITLE_COLOR = COMMON_RED;
		public static final int COMMON_DLG_STROKE_BG_PRE = 0x80000000;
		/**
		 * COMMON_RED's colour with alpha lowered to 0x80.
		 */
		public static final int COMMON_DLG_SOLID_BG_PRE = 0x80d33d3e;
	}

}
