/*
 * One server-opening list entry of three strings, readable only; nothing in the class assigns
 * them.
 */
package com.game.sdk.domain;

/**
 * 开服列表项
 */
public class GameKaifu {
    private String icon;
    private String open_time;// 开服时间
    private String server_name;// 服务器名

    public String getIcon() {
        return icon;
    }
    public String getOpen_time() {
        return open_time;
    }
    public String getServer_name() {
        return server_name;
    }
}
