/*
 * Builds, signs and sends requests for a ServiceInterface endpoint through the OkHttpUtils
 * library. post and get both follow the same order. They fill the common headers, then tell the
 * callback which JSON key holds its payload. Next they let ParamUtil filter the parameters and
 * compute a signature over headers and parameters. Last, they move that signature from the
 * parameters into the "sign" header. POST sends the remaining parameters as a form with optional
 * file parts, while GET puts them into the URL path. Each call is tagged with the Context, so
 * cancelPost can cancel it by that tag.
 */
package com.game.sdk.util.okhttputils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.game.sdk.TTWAppService;
import com.game.sdk.util.Constants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 对OkhttpUtils二次封装类
 */
public class OkhttpRequestUtil {
    private OkhttpRequestUtil() {
    }

    public static RequestCall post(Context context, ServiceInterface serviceInterface, Map<String, Object> inputParamMap,
                                   BaseCallback callback) {
        // Delegates with no files, so the request body is a plain form.
        return post(context, serviceInterface, inputParamMap, null, callback);
    }

    public static RequestCall post(Context context, ServiceInterface serviceInterface, Map<String, Object> inputParamMap,
                                   Map<String, File> files, BaseCallback callback) {
        Map<String, String> headers = new HashMap<>();
        addHeaders(headers, serviceInterface);

        // The callback uses dataKey to find its payload in the response, so it must be set before
        // execute is called.
        callback.dataKey = getDatakey(serviceInterface);
        callback.dataKeyDesc = getDatakeyDesc(serviceInterface);

        // Headers take part in the signature, so addHeaders must have filled them before this
        // call.
        Map<String, String> requestParams = ParamUtil.getParamsMap(inputParamMap, headers);
        // The signature travels only as a header. Removing it keeps it out of the form body and
        // out of the URL.
        String sign = requestParams.remove("sign");
        headers.put("sign", sign);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().headers(headers)
                .url(getAbsoluteUrl(serviceInterface))
                .params(requestParams);

        if (files != null && files.size() > 0) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                // Null file entries are skipped instead of failing the whole request.
                if (entry.getValue() == null) {
                    continue;
                }
                postFormBuilder.addFile(entry.getKey(), entry.getValue().getName(), entry.getValue());
            }
        }

        RequestCall requestCall = postFormBuilder.tag(context).build();

        // execute starts the call and delivers the result to the callback. The RequestCall is also
        // returned so the caller can keep a handle on it.
        requestCall.execute(callback);

        return requestCall;
    }

    public static RequestCall get(Context context, ServiceInterface serviceInterface, Map<String, Object> inputParamMap, BaseCallback callback) {
        Map<String, String> headers = new HashMap<>();
        addHeaders(headers, serviceInterface);

        callback.dataKey = getDatakey(serviceInterface);
        callback.dataKeyDesc = getDatakeyDesc(serviceInterface);

        Map<String, String> requestParams = ParamUtil.getParamsMap(inputParamMap, headers);
        String sign = requestParams.remove("sign");
        headers.put("sign", sign);

        GetBuilder getBuilder = OkHttpUtils.get().headers(headers)
                .url(getAbsoluteUrl(serviceInterface, requestParams));

        RequestCall requestCall = getBuilder.tag(context).build();
        requestCall.execute(callback);

        return requestCall;
    }

    private static String getAbsoluteUrl(ServiceInterface serviceInterface) {
        return Constants.BASE_URL + serviceInterface.getModel() + "/" + serviceInterface.getAction();
    }

    /**
     * Appends each non-empty parameter as "/key/value" with the value URI-encoded. For example,
     * {page: 2} on model "game" and action "kf" gives BASE_URL + "game/kf/page/2". Segment order
     * follows the HashMap's iteration order.
     */
    private static String getAbsoluteUrl(ServiceInterface serviceInterface, Map<String, String> inputParam) {
        String url = Constants.BASE_URL + serviceInterface.getModel() + "/" + serviceInterface.getAction();
        if (!inputParam.isEmpty()) {
            StringBuffer sbf = new StringBuffer();
            for (String s : inputParam.keySet()) {
                String value = String.valueOf(inputParam.get(s));
                if (!TextUtils.isEmpty(value)) {
                    sbf.append("/" + s + "/" + Uri.encode(value));
                }
            }
            url += sbf.toString();
            return url;
        }
        return url;
    }

    private static String getDatakey(ServiceInterface serviceInterface) {
        // For model "member" and action "login" this gives "member_login_response".
        return serviceInterface.getModel() + "_" + serviceInterface.getAction() + "_response";
    }

    private static String getDatakeyDesc(ServiceInterface serviceInterface) {
        return serviceInterface.getDesc();
    }

    /**
     * Cancels every pending request tagged with this object. post and get use the caller's Context
     * as the tag.
     */
    public static void cancelPost(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * 添加头参数
     */
    private static void addHeaders(Map<String, String> headers, ServiceInterface serviceInterface) {
        headers.put("app-id", "YOUR_APP_ID");
        // The empty-string concatenation means that before initPhoneParams runs, this header
        // carries the text "null".
        headers.put("did", "" + CommentParamsUtil.PHONE_IMEI);
        headers.put("version", serviceInterface.getVersion());
        // A fresh 32-character random value per call. Together with the seconds-based time-stamp,
        // it varies the signed header set between requests.
        headers.put("nonce-str", getRandomString(32));
        headers.put("time-stamp", (System.currentTimeMillis() / 1000) + "");
        headers.put("format", "json");
        headers.put("enable-base64", "1");
        headers.put("sign-type", "md5");
        headers.put("charset", "utf8");
        headers.put("method", serviceInterface.getModel() + "." + serviceInterface.getAction());

        headers.put("game-id", TTWAppService.gameid);
        headers.put("game-app-id", TTWAppService.appid);
        headers.put("game-agent", TTWAppService.agentid);
        // vers-code is the one header that ParamUtil leaves out of the signature.
        headers.put("vers-code", TTWAppService.sdkVersion + "");
    }

    /**
     * 随机字符串
     */
    public static String getRandomString(int count) {
        // Each of the count characters is drawn independently from these 62 letters and digits, so
        // a count of 0 returns an empty string.
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

}
