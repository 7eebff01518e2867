/*
 * Success payload for OnPaymentListener.paymentSuccess, with public fields set by whoever builds
 * it.
 */
package com.game.sdk.domain;

/**
 * 支付成功时回调给游戏的信息
 */
public class PaymentCallbackInfo {
    public int money;// 充值金额
    public String msg;
}
