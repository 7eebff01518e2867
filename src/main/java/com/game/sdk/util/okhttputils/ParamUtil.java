/*
 * Turns request parameters into a string map and computes an MD5 signature over them together with
 * the headers. The text to sign is every non-empty header and parameter as key=value, sorted and
 * joined with "&", with a secret appended. Which secret is used depends on
 * TTWAppService.sdkVersion. The one-argument getSign applies the same secret to a string that is
 * already assembled, and TCallback uses it when checking responses.
 */
package com.game.sdk.util.okhttputils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.game.sdk.TTWAppService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 公共参数生成工具
 */
public class ParamUtil {

    private static final String App_Secret = "YOUR_APP_SECRET";
    private static final String New_App_Secret = "YOUR_NEW_APP_SECRET";
    private static final String SIGN = "sign";//签名字段
    private ParamUtil() {
    }

    public static Map<String, String> getParamsMap(Map<String, Object> inputParamMap, Map<String, String> headers) {
        Map<String, String> returnParamMap = new HashMap<>();

        // 遍历出所有的参数字段,如果为空就过滤掉
        for (String k : inputParamMap.keySet()) {
            // String.valueOf turns a null value into "null", which is not empty, so null entries
            // are kept as the text "null".
            String value = String.valueOf(inputParamMap.get(k));
            if (!TextUtils.isEmpty(value)) {
                returnParamMap.put(k, value);
            }
        }

        // 生成sign签名
        returnParamMap.put(SIGN, getSign(inputParamMap, headers));
        return returnParamMap;
    }


    /**
     * 签名方法
     */
    private static String getSign(Map<String, Object> params, Map<String, String> headers) {
        List<String> paramList = new ArrayList<>();
        Map<String, Object> tampParams = new HashMap<>();

        for (String h : headers.keySet()) {
            if ("vers-code".equals(h)) {
                continue;
            }

            tampParams.put(h, headers.get(h));
        }
        // Parameters are added after headers, so a parameter with the same name as a header
        // replaces it in the signature.
        tampParams.putAll(params);

        for (String k : tampParams.keySet()) {
            String value = String.valueOf(tampParams.get(k));
            if (!TextUtils.isEmpty(value)) {
                paramList.add(k + "=" + value);
            }
        }

        String secret;
        // Versions 440 and above use the newer secret. Both getSign overloads apply this same
        // rule.
        if (TTWAppService.sdkVersion >= 440){
            secret = New_App_Secret;
        }else{
            secret = App_Secret;
        }

        // For example, entries a=1 and b=2 become "a=1&b=2" followed by the secret, and that whole
        // string is hashed.
        String waitforsign = sortAndJoin(paramList) + secret;
        return MD5Tools.MD5(waitforsign);
    }

    public static String getSign(String info){
        String secret;
        if (TTWAppService.sdkVersion >= 440){
            secret = New_App_Secret;
        }else{
            secret = App_Secret;
        }

        return MD5Tools.MD5(info + secret);
    }

    @NonNull
    private static String sortAndJoin(List<String> list) {
        // Sorting the whole "key=value" strings makes the signature independent of the map's
        // iteration order.
        Collections.sort(list); //进行排序
        Iterator<String> iterator = list.iterator();
        StringBuffer sbf = new StringBuffer();
        while (iterator.hasNext()) {
            sbf.append(iterator.next());
            if (iterator.hasNext()) {
                sbf.append("&");
            }
        }
        return sbf.toString();
    }
}
