/*
 * Same seven methods as OnSpeedAction, but a separate type, so neither can stand in for the other.
 */
package com.melrevan.utils;

public interface OnToolsUtilsAction {
	public void onSpeedSub();

	public void onSpeedAdd();

	public void onSpeedNum();

	public void onSpeedBtn();

	public float getSpeedNum();

	public boolean isSlowSpeed();

	public boolean isStart();
}
