/*
 * Parses one followed-author entry from a JSON object into public fields and can render them as
 * one debug string. Missing keys fall back to 0, or to optString's empty string for text; a null
 * object leaves every field at its Java default, so the strings stay null.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class AttentionAuthorItem {
   public String userName;
   public int flowerCount;
   public int followerCount;
   public String sign;
   public int isFavor;
   public long userId;
   public int badgeCount;
   public int corAuthorId;
   public int fansCount;
   public int bookShelfCount;
   public int userType;
   public int isAuth;
   public String avatar;

   /**
    * Each optInt or optLong default of 0 applies when the key is absent or its value cannot be
    * coerced to a number, so a stored 0 cannot be told apart from a missing value.
    */
   public AttentionAuthorItem(JSONObject json) {
      if (json != null) {
         this.corAuthorId = json.optInt("corAuthorId", 0);
         this.bookShelfCount = json.optInt("bookShelfCount", 0);
         this.fansCount = json.optInt("fansCount", 0);
         this.badgeCount = json.optInt("badgeCount", 0);
         this.flowerCount = json.optInt("flowerCount", 0);
         this.flowerCount = json.optInt("flowerCount", 0);
         this.userType = json.optInt("userType", 0);
         this.followerCount = json.optInt("followerCount", 0);
         this.isFavor = json.optInt("isFavor", 0);
         this.userId = json.optLong("userId", 0);
         this.userName = json.optString("userName");
         this.sign = json.optString("sign");
         this.avatar = json.optString("avatar");
         this.isAuth = json.optInt("isAuth", 0);
      }
   }

   @Override
   public String toString() {
      // Joins fields as label:value pairs in a fixed order; string fields that were never set
      // print as "null".
      return "corAuthorId:" + this.corAuthorId + " bookShelfCount:" + this.bookShelfCount + " fansCount:" + this.fansCount + " badgeCount:" + this.badgeCount + " flowerCount:" + this.flowerCount + " userName:" + this.userName + " sign:" + this.sign + " badgeCount:" + this.badgeCount + " userType:" + this.userType + " followerCount:" + this.followerCount + " userId:" + this.userId + " avatar:" + this.avatar + " isAuth:" + this.isAuth;
   }
}
