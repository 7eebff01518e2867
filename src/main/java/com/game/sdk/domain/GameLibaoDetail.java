package com.game.sdk.domain;

/**
 * 礼包详情
 */
public class GameLibaoDetail {
    private String icon;
    private String title;
    private String total;// 总数
    private String residue;// 剩余数
    private String sequence;// 已领取的兑换码，未领取为空
    private String duration;// 有效期
    private String content;// 礼包内容
    private String[] guide;// 使用步骤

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
    public String getDuration() {
        return duration;
    }
    public String getContent() {
        return content;
    }
    public String[] getGuide() {
        return guide;
    }
}
