/*
 * Claim reply with the redeem code as its only field.
 */
package com.game.sdk.domain;

/**
 * 领取礼包结果
 */
public class GetGameLibao {
    private String ll_value;// 兑换码

    public String getLl_value() {
        return ll_value;
    }
}
