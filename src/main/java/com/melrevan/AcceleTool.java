/*
 * Static wrapper that calls the native setGameFPS on a fresh instance.
 */
package com.melrevan;

public class AcceleTool {
	public AcceleTool() {
	}

	public static int setSpeed(int speed){
		return new AcceleTool().setGameFPS(speed);
	}
	public native int setGameFPS(int speed);
}
