// 替代品：代替 okhttputils 库的 com.zhy.http.okhttp.builder.GetBuilder（GET 请求构建器）。
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(newRequestBuilder().get().build(), 0);
    }
}
