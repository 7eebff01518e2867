/*
 * Keeps H5Pay's order flow and replaces only the final web step, handing the pre-signed string to
 * the ipaynow plugin.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.os.Bundle;

import com.game.sdk.ui.ChargeActivity;
import com.ipaynow.plugin.api.IpaynowPlugin;

/**
 * 现在支付：与 H5Pay 同样向服务器下单（代金券全额抵扣时直接成功），
 * 再把预签名串交给ipaynow插件，结果回到 ChargeActivity.onIpaynowTransResult
 */
public class NowPay extends H5Pay {
    private Context mContext;

    public NowPay(Context context, Bundle b) {
        super(context, b);
        // 下单的应答在主线程稍后才到，此时已赋值
        mContext = context;
    }

    @Override
    protected void web(String name, String preSignStr) {
        // The cast means the context must be a ChargeActivity; any other context throws
        // ClassCastException here.
        IpaynowPlugin.getInstance().init(mContext)
                .setCallResultReceiver((ChargeActivity) mContext)
                .pay(preSignStr);
    }
}
