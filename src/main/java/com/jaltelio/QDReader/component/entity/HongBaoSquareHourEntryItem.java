/*
 * Holds an hourly HongBao entry's total amount, start time, and the texts shown before and after
 * it. The values are read from JSON, or defaulted when no object is given.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class HongBaoSquareHourEntryItem {
  private String mBeforeStr;
  private String mAfterStr;
  private long mTotalAmount;
  private long mStartTime;

  /**
   * With an object, missing keys fall back to 0 or the empty string. With null, defaultInit sets
   * the start time to the current clock instead of 0.
   */
  public HongBaoSquareHourEntryItem(JSONObject jsonObject) {
    if (jsonObject != null) {
      this.mTotalAmount = jsonObject.optLong("TotalAmount",0);
      this.mStartTime = jsonObject.optLong("StartTime",0);
      this.mBeforeStr = jsonObject.optString("BeforeDoc","");
      this.mAfterStr = jsonObject.optString("AfterDoc","");
    }else {
      defaultInit();
    }


  }

  private void defaultInit() {
    this.mTotalAmount = 0;
    this.mStartTime = System.currentTimeMillis();
    this.mBeforeStr = "";
    this.mAfterStr = "";
  }

  public long getStartTime() {
    return mStartTime;
  }

  public String getBeforeStr() {
    return mBeforeStr;
  }

  public String getAfterStr() {
    return mAfterStr;
  }

  public long getTotalAmount() {
    return mTotalAmount;
  }
}
