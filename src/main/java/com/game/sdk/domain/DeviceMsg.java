package com.game.sdk.domain;

/**
 * 设备信息
 */
public class DeviceMsg {
    /**
     * All fields start null. Nothing in this class fills them.
     */
    public String imeil;// 设备唯一标识
    public String deviceinfo;// 系统版本
    public String userua;// UA
}
