/*
 * Gson-filled holder of a response's status code and user-facing message, read through getters
 * only.
 */
package com.game.sdk.util.okhttputils;

/**
 * 公共返回结果（public_response），以及失败时的返回数据
 */
public class ResultBean {
    private int code;// 20000 为成功
    private String sub_msg;// 给用户看的说明

    public int getCode() {
        return code;
    }

    public String getSub_msg() {
        return sub_msg;
    }
}
