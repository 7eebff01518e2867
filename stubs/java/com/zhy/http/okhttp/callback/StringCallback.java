// 替代品：代替 okhttputils 库的 com.zhy.http.okhttp.callback.StringCallback（响应体按文本交回）。
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
