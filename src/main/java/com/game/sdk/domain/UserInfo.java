package com.game.sdk.domain;

/**
 * 当前用户信息，登录、注册页面直接读写字段
 */
public class UserInfo {
    /**
     * Pages write these fields directly. recycle sets the current UserInfo to null on logout.
     */
    public String username;// 用户名
    public String password;// 密码
    public String phone;// 手机号
    public String identification;// 短信验证码
    /**
     * A string "0" or "1", not an int.
     */
    public String registerType;// 注册类型，0手机号注册，1用户名注册
    public String userType;
    public String sign;// 登录签名
    public String loginTime;// 登录时间
    public String uid;
    public String appuid;
    public String loginToken;// 登录token
    public String imeil;// 设备唯一标识
    public String deviceinfo;// 设备型号
    public String agent;// 渠道
    public int device;// 设备类型
    public String appid;
    public String gameid;
}
