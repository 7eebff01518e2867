/*
 * Shared Chinese labels for the tool's start, stop, speed-up, slow-down and back actions.
 */
package com.melrevan.utils;

public class StringDeclare {
    /**
     * tool开始速度
     */
    public static final String TOOL_START = "开始";
    /**
     * tool停止速度
     */
    public static final String TOOL_STOP = "停止";
    /**
     * tool加速
     */
    public static final String TOOL_ADD = "加速";
    /**
     * tool减速
     */
    public static final String TOOL_SUB = "减速";
    /**
     * tool返回
     */
    public static final String TOOL_BACK = "返回";
}
