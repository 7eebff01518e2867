/*
 * Logs under one fixed tag, and only while isOpenLog is set; it is off by default.
 */
package com.melrevan.utils;

import android.util.Log;

public class LogUtil {
	public static boolean isOpenLog = false;
	public static void Error(String info) {
		if (isOpenLog)
		Log.e("BZACCELE", "info:" + info);
	}
}
