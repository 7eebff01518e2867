// 替代品：代替现在支付（ipaynow）插件的 com.ipaynow.plugin.api.IpaynowPlugin。不做任何支付：
// pay 在主线程上向接收者答复未支付（respCode "02" 取消）。只有测试自己设置 testRespCode 时
// 才会答复别的结果（如 "00"）；主代码不得设置它。
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    /** 仅供测试：非 null 时 pay 答复此 respCode。默认 null = 取消（未支付） */
    public static String testRespCode;

    private static IpaynowPlugin instance;

    private ReceivePayResult receiver;

    private IpaynowPlugin() {
    }

    public static synchronized IpaynowPlugin getInstance() {
        if (instance == null) {
            instance = new IpaynowPlugin();
        }
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * preSignStr is ignored here, so no order text is read or checked, unlike the real plugin,
     * which pays with it.
     */
    public void pay(String preSignStr) {
        final ReceivePayResult target = receiver;
        final ResponseParams params = new ResponseParams();
        String code = testRespCode;
        if (code == null) {
            params.respCode = "02";
            params.respMsg = "用户取消（现在支付替代品，未进行支付）";
        } else {
            params.respCode = code;
            params.respMsg = "测试设定的结果";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onIpaynowTransResult(params);
                }
            }
        });
    }
}
