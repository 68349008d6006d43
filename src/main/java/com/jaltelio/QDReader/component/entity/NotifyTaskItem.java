/*
 * Plain holder of one notification task's text, target, action URL, type, delay, time and date.
 */
package com.jaltelio.QDReader.component.entity;

public class NotifyTaskItem {
    public String NotifyId;
    public String Title;
    public String Description;
    public String Target;
    public String ActionUrl;
    public int NotifyType;
    public long NotifyDelay;
    public String NotifyTime;
    public String NotifyDate;
}
