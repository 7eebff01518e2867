package com.game.sdk.domain;

/**
 * 支付结果回调，由游戏传入
 */
public interface OnPaymentListener {

    /**
     * 支付成功
     */
    void paymentSuccess(PaymentCallbackInfo callbackInfo);

    /**
     * 支付失败或取消
     */
    void paymentError(PaymentErrorMsg errorMsg);
}
