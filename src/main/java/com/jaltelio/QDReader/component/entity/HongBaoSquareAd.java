/*
 * Builds a BookStoreAdItem from a JSON object. The action URL comes from the nested "ExtraJson",
 * the image from "Src", and the position from the last character of "PositionMark".
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class HongBaoSquareAd extends BookStoreAdItem {
  public HongBaoSquareAd(JSONObject jsonObject) {
    if (jsonObject != null) {
      if (jsonObject.has("ExtraJson")) {
        JSONObject extra = jsonObject.optJSONObject("ExtraJson");
        if (extra.has("ActionUrl")) {
          this.ActionUrl = extra.optString("ActionUrl");
        }

      }
      if (jsonObject.has("Src")) {
        this.ImageUrl = jsonObject.optString("Src");
      }

      this.positionMark = jsonObject.optString("PositionMark");
      this.Pos = 0;
      // Only the last character is examined, so at most a single digit is parsed into Pos. A
      // missing mark, or one of length 0 or 1, leaves Pos at 0.
      if (this.positionMark != null && this.positionMark.length() > 1) {
        String strPos = this.positionMark.substring(this.positionMark.length() - 1, this.positionMark.length());
        if (FormatUtils.isAllDigits(strPos)) {
          this.Pos = Integer.valueOf(strPos);
        }
      }
    }
  }
}
