/*
 * Voucher reply ordered with usable entries first: with five entries and usable_num 2, indices 0
 * and 1 are usable and 2 to 4 are not. TTWSDKManager.openCharge reads only usable_num and passes
 * it on as an Intent extra.
 */
package com.game.sdk.domain;

import java.util.List;

/**
 * 我的代金券：可用的在前，usable_num 为可用数量（即不可用的起始位置）
 */
public class GameVouvher {
    private int usable_num;
    private List<Vouvher> list;

    public int getUsable_num() {
        return usable_num;
    }
    public List<Vouvher> getList() {
        return list;
    }

    /**
     * 代金券
     */
    public static class Vouvher {
        private String code;
        private String name;
        private int money;// 面额
        private int limit_pay;// 满多少元可用，0 无门槛
        private String end_time;// 有效期至
        private String instruc;// 使用说明
        /**
         * Per-entry flag, kept alongside the split given by usable_num.
         */
        private int is_usable;// 1 可用

        public String getCode() {
            return code;
        }
        public String getName() {
            return name;
        }
        public int getMoney() {
            return money;
        }
        public int getLimit_pay() {
            return limit_pay;
        }
        public String getEnd_time() {
            return end_time;
        }
        public String getInstruc() {
            return instruc;
        }
        public int getIs_usable() {
            return is_usable;
        }
    }
}
