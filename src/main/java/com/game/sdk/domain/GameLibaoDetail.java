/*
 * Subclass of the list entry, so a detail reply also carries every list field and can be used
 * wherever a list entry is expected.
 */
package com.game.sdk.domain;

/**
 * 礼包详情：列表项的字段加上有效期、内容和使用步骤
 */
public class GameLibaoDetail extends GameLibao {
    private String duration;// 有效期
    private String content;// 礼包内容
    private String[] guide;// 使用步骤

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
