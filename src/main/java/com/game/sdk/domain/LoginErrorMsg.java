/*
 * Failure payload for OnLoginListener.loginError; the constructor sets both public fields.
 */
package com.game.sdk.domain;

/**
 * 登录失败时回调给游戏的信息
 */
public class LoginErrorMsg {
    public int code;
    public String msg;

    public LoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
