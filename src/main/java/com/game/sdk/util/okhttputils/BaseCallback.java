/*
 * Abstract Callback base whose two public fields name the response's data field and describe the
 * endpoint for each request.
 */
package com.game.sdk.util.okhttputils;

import com.zhy.http.okhttp.callback.Callback;

/**
 * 请求回调基类，OkhttpRequestUtil 发请求前填入返回数据的字段名和接口说明
 */
public abstract class BaseCallback<T> extends Callback<T> {
    public String dataKey;// 返回数据的字段名：<model>_<action>_response
    public String dataKeyDesc;// 接口说明
}
