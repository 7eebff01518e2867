package com.game.sdk.domain;

/**
 * 注销结果回调，由游戏传入，TTWSDKManager.recycle 完成后调用
 */
public interface OnLogoutListener {

    /**
     * 已注销
     */
    void logoutSuccess();
}
