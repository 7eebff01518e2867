// 替代品：代替 okhttputils 库的 com.zhy.http.okhttp.callback.Callback<T>（请求回调基类），
// 按 TCallback、ChargeActivity 的用法写成。
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * 在 OkHttp 的工作线程上把响应解析为 T；抛出的异常交给 onError
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * 主线程：请求失败、HTTP 状态非 2xx 或解析抛出异常
     */
    public abstract void onError(Call call, Exception e, int id);

    /**
     * 主线程：parseNetworkResponse 的结果
     */
    public abstract void onResponse(T response, int id);
}
