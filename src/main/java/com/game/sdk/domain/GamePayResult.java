/*
 * Reply type shared by the balance, hint, password and order endpoints; fields a reply does not
 * carry keep Java defaults, null for strings and 0 for ints. isset and isright are string flags to
 * compare as text, while version and ttb are ints.
 */
package com.game.sdk.domain;

/**
 * 支付相关接口（奇币余额、提示语、支付密码、下单）的返回数据
 */
public class GamePayResult {
    private String ttb_record;// 奇币充值提示语
    private String ttb_pwd;
    private int version;// 要求的盒子最低版本
    private int ttb;// 奇币余额
    private String isset;// 是否设置支付密码，0否1是
    private String isright;// 支付密码是否正确，1正确
    private String data;// 下单结果：支付参数或支付地址，代金券全额抵扣时为 voucherpay

    public String getTtb_record() {
        return ttb_record;
    }
    public String getTtb_pwd() {
        return ttb_pwd;
    }
    public int getVersion() {
        return version;
    }
    public int getTtb() {
        return ttb;
    }
    public String getIsset() {
        return isset;
    }
    public String getIsright() {
        return isright;
    }
    public String getData() {
        return data;
    }

    /**
     * 支付渠道
     */
    public static class PayConfig {
        /**
         * TTWSDKManager.pay stores a list of these in TTWAppService.channels before opening
         * ChargeActivity.
         */
        private String name;
        private String icon;
        private String parent_key;// 渠道类型：alipay、wxpay、ttb ...
        private String key;
        private String clent_flag;// 1 走 H5 支付
        private String callbackurl;// 支付结果确认地址

        public String getName() {
            return name;
        }
        public String getIcon() {
            return icon;
        }
        public String getParent_key() {
            return parent_key;
        }
        public String getKey() {
            return key;
        }
        public String getClent_flag() {
            return clent_flag;
        }
        public String getCallbackurl() {
            return callbackurl;
        }
    }
}
