/*
 * Release callback; ToolHelperUtils implements it to tear down its layouts.
 */
package com.melrevan.utils;

public interface OnDestroyAction {
	public void onDestroy();
}
