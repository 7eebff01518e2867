package com.melrevan;

public class AcceleTool {
	public AcceleTool() {
	}

	/**
	 * Each call makes a new instance only to reach the native method and returns its result.
	 */
	public static int setSpeed(int i){
		AcceleTool tool = new AcceleTool();
		return tool.setGameFPS(i);
	}
	public native int setGameFPS(int i);
}
