/*
 * Lists the server endpoints the SDK calls. Each one pairs a model with an action, which
 * OkhttpRequestUtil turns into the URL path "model/action", the method header "model.action" and
 * the response key "model_action_response". The version becomes the "version" header, and desc is
 * copied onto the callback as dataKeyDesc. Every constant takes its version from
 * TTWAppService.sdkVersion2, read when the enum class is initialised.
 */
package com.game.sdk.util.okhttputils;

import com.game.sdk.TTWAppService;

/**
 * 服务接口
 */
public enum ServiceInterface {
    // 游戏信息
    getGameKefu("index", "kf", TTWAppService.sdkVersion2, "客服信息"),
    getGameUpdate("index", "cu", TTWAppService.sdkVersion2, "游戏更新检测"),
    // 游戏信息
    isGameAccelerator("game", "ac", TTWAppService.sdkVersion2, "游戏是否开启加速"),
    /**
     * Shares action "kf" with getGameKefu. Only the model ("game" versus "index") keeps their
     * URLs, method headers and response keys apart.
     */
    getGameKaifuList("game", "kf", TTWAppService.sdkVersion2, "游戏开服列表"),
    getGameLibaoList("game", "gl", TTWAppService.sdkVersion2, "游戏礼包列表"),
    getGameLibaoDetail("game", "gi", TTWAppService.sdkVersion2, "游戏礼包详情"),
    getGameLibao("game", "gg", TTWAppService.sdkVersion2, "领取礼包"),

    // 游戏公告
    getGameAnnouncement("announce", "alert", TTWAppService.sdkVersion2, "获取公告弹窗"),
    getGameAnnouncementHasMsg("announce", "has", TTWAppService.sdkVersion2, "获取公告提示"),
    getBoxMsg("game", "gp", TTWAppService.sdkVersion2, "获取下载页信息"),

    // 游戏账户
    postGamePgt("game", "pgt", TTWAppService.sdkVersion2, "用户防沉迷"),
    getGameUserName("member", "cname", TTWAppService.sdkVersion2, "创建用户名"),
    getGameVerificationCode("member", "mc", TTWAppService.sdkVersion2, "发送验证码"),
    postGameUserRegister("member", "register", TTWAppService.sdkVersion2, "用户注册"),
    postGameUserLogin("member", "login", TTWAppService.sdkVersion2, "用户登录"),
    getGameUserLogout("member", "logout", TTWAppService.sdkVersion2, "退出登录"),
    isGameRealName("index", "ca", TTWAppService.sdkVersion2, "是否实名认证"),
    isGamePhoneUser("member", "mbi", TTWAppService.sdkVersion2, "手机码用户"),
    isGameBangdingPhone("member", "mb", TTWAppService.sdkVersion2, "绑定手机"),
    postMemberGa("member", "ga", TTWAppService.sdkVersion2, "获取用户协议"),
    postMemberA("member", "a", TTWAppService.sdkVersion2, "同意用户协议"),

    // 支付
    getGameTTB("pay", "ttb", TTWAppService.sdkVersion2, "奇币余额"),
    getGameTTBText("pay", "gt", TTWAppService.sdkVersion2, "获取奇币充值提示语"),
    postQibiPsd("pay", "hpp", TTWAppService.sdkVersion2, "验证支付密码是否存在"),
    postIsQibiPsd("pay", "cpp", TTWAppService.sdkVersion2, "验证支付密码是否正确"),
    getGamePayConfig("pay", "config", TTWAppService.sdkVersion2, "支付配置"),
    getGamePayOrder("pay", "order", TTWAppService.sdkVersion2, "支付下单"),

    // 代金券
    getGameVoucher("voucher", "mv", TTWAppService.sdkVersion2, "我的代金券");

    /**
     * These fields are written only by the constructor and exposed only through getters, so each
     * constant's values stay fixed once the enum is initialised.
     */
    private String model;

    private String action;

    private String version;

    private String desc;

    /**
     * Enum constructors are implicitly private, so the constants listed above are the only
     * instances.
     */
    ServiceInterface(String model, String action, String version, String desc) {
        this.model = model;
        this.action = action;
        this.version = version;
        this.desc = desc;
    }

    public String getModel() {
        return model;
    }

    public String getAction() {
        return action;
    }

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }
}
