package com.game.sdk.domain;

/**
 * 登录成功时回调给游戏的信息
 */
public class LogincallBack {
    public String username;// 用户名
    public String sign;// 登录签名
    public String logintime;// 登录时间
    /**
     * birthday and isAuthenticated are filled separately by the sender. Nothing here keeps them
     * consistent.
     */
    public String birthday;// 生日，"0" 为未实名
    public boolean isAuthenticated;// 是否已实名
}
