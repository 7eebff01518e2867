package com.game.sdk.util;

import android.content.Context;

/**
 * 按名字取应用包内的资源id
 */
public class MResource {

	/**
	 * @param type 资源类型，如 "layout"、"id"、"style"
	 * @param name 资源名
	 * @return 资源id，找不到时为0
	 */
	public static int getIdByName(Context context, String type, String name) {
		// The lookup uses the host app's package, so SDK resources must be merged into it under
		// these exact names.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
