/*
 * One reply type for the login, registration, name, captcha, binding and agreement endpoints;
 * fields a reply does not carry keep Java defaults, null for strings and 0 for is_open. The logout
 * call in TTWSDKManager parses its reply into this type but reads nothing from it.
 */
package com.game.sdk.domain;

/**
 * 用户相关接口（登录、注册、用户名、验证码、绑定、用户协议）的返回数据
 */
public class GameUserResult {
    private String app_username;
    private String app_sign;
    private String app_logintime;
    private String app_uid;
    private String uid;
    private String token;
    private String mobile;
    private String birthday;
    private String username;
    private String msg;
    private int is_open;// 用户协议是否弹出，1 弹出
    private String title;
    private String content;

    public String getApp_username() {
        return app_username;
    }
    public String getApp_sign() {
        return app_sign;
    }
    public String getApp_logintime() {
        return app_logintime;
    }
    public String getApp_uid() {
        return app_uid;
    }
    public String getUid() {
        return uid;
    }
    public String getToken() {
        return token;
    }
    public String getMobile() {
        return mobile;
    }
    public String getBirthday() {
        return birthday;
    }
    public String getUsername() {
        return username;
    }
    public String getMsg() {
        return msg;
    }
    public int getIs_open() {
        return is_open;
    }
    public String getTitle() {
        return title;
    }
    public String getContent() {
        return content;
    }
}
