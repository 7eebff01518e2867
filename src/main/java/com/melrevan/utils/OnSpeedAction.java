/*
 * Contract between the speed buttons and the holder of speed state: four events plus three queries
 * for display.
 */
package com.melrevan.utils;

public interface OnSpeedAction {
	public void onSpeedSub();

	public void onSpeedAdd();

	public void onSpeedNum();

	public void onSpeedBtn();

	public float getSpeedNum();

	public boolean isSlowSpeed();

	public boolean isStart();
}
