/*
 * Plain data holder for one check-in result, with public fields and no behaviour of its own.
 */
package com.jaltelio.QDReader.component.entity;

public class CheckInItem
{
    public int CheckIn;
    public int Icon;
    public String Msg;
    public int RewardCount;
    public int RewardType;
    public int Status;
    public long Time;
    public String FormatData;
    public long ServerTimeToday;
    public int NobreakTimes;
}
