package com.game.sdk.domain;

/**
 * 支付失败时回调给游戏的信息：2 取消，3 未支付或未知
 */
public class PaymentErrorMsg {
    /**
     * pay() also sends code 1 ("please log in first"), and passes server failure codes through
     * unchanged.
     */
    public int code;
    public String msg;
    public int money;// 充值金额
}
