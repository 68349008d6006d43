/*
 * Public-field record of a channel promotion's title, subtitle, type code, and start and end
 * times.
 */
package com.jaltelio.QDReader.component.entity.recharge;

public class ChannelPromotionInfo {
    public String title;

    public String subTitle;

    public int promotionType;

    public long startTime;

    public long endTime;
}
