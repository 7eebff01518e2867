/*
 * One gift-pack list entry, with its counts kept as strings. sequence is the only field with a
 * setter, so an entry already shown can take a newly claimed code in place.
 */
package com.game.sdk.domain;

/**
 * 礼包列表项
 */
public class GameLibao {
    private String id;
    private String icon;
    private String title;
    private String total;// 总数
    private String residue;// 剩余数
    private String sequence;// 已领取的兑换码，未领取为空

    public String getId() {
        return id;
    }
    public String getIcon() {
        return icon;
    }
    public String getTitle() {
        return title;
    }
    public String getTotal() {
        return total;
    }
    public String getResidue() {
        return residue;
    }
    public String getSequence() {
        return sequence;
    }
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
