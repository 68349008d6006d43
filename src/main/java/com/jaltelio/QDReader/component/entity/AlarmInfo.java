/*
 * Holds one alarm record and moves it between a database row and ContentValues under the same
 * eight column names in both directions, so a record read through the Cursor constructor and
 * written back through getContentValues keeps every stored field.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class AlarmInfo {
   private long id;
   private long qdBookId;
   private long sessionTime;
   private long createTime;
   /**
    * The only type constant declared here; the class never checks type against it.
    */
   public static final int TYPE_SEC_KILL_ALARM = 1;
   /**
    * Status flags for the record; the class stores any int given to setStatus and enforces neither
    * value.
    */
   public static final int STATUS_VALID = 1;
   public static final int STATUS_INVALID = 0;
   private int status;
   private int type;
   private String jsonContent;
   private int sId;

   public AlarmInfo() {
   }

   /**
    * Looks up each column by name, so the cursor must already sit on a row and its projection must
    * include all eight columns; getColumnIndex returns -1 for a missing column and the read then
    * fails.
    */
   public AlarmInfo(Cursor cursor) {
      this.id = cursor.getLong(cursor.getColumnIndex("id"));
      this.qdBookId = cursor.getLong(cursor.getColumnIndex("qdBookId"));
      this.sessionTime = cursor.getLong(cursor.getColumnIndex("sessionTime"));
      this.status = cursor.getInt(cursor.getColumnIndex("status"));
      this.type = cursor.getInt(cursor.getColumnIndex("type"));
      this.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
      this.jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
      this.sId = cursor.getInt(cursor.getColumnIndex("sId"));
   }

   /**
    * Puts id as well, so the row key comes from this object; a default-constructed instance
    * contributes id 0 and a null jsonContent.
    */
   public ContentValues getContentValues() {
      ContentValues cv = new ContentValues();
      cv.put("id", this.id);
      cv.put("qdBookId", this.qdBookId);
      cv.put("sessionTime", this.sessionTime);
      cv.put("status", this.status);
      cv.put("type", this.type);
      cv.put("createTime", this.createTime);
      cv.put("jsonContent", this.jsonContent);
      cv.put("sId", this.sId);
      return cv;
   }

   public long getId() {
      return this.id;
   }

   /**
    * Widens the int argument into the long field.
    */
   public void setId(int id) {
      this.id = (long)id;
   }

   public long getQdBookId() {
      return this.qdBookId;
   }

   public void setQdBookId(long qdBookId) {
      this.qdBookId = qdBookId;
   }

   public long getSessionTime() {
      return this.sessionTime;
   }

   public void setSessionTime(long sessionTime) {
      this.sessionTime = sessionTime;
   }

   public long getCreateTime() {
      return this.createTime;
   }

   public void setCreateTime(long createTime) {
      this.createTime = createTime;
   }

   public int getStatus() {
      return this.status;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public int getType() {
      return this.type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public String getJsonContent() {
      return this.jsonContent;
   }

   public void setJsonContent(String jsonContent) {
      this.jsonContent = jsonContent;
   }

   public int getsId() {
      return this.sId;
   }

   public void setsId(int sId) {
      this.sId = sId;
   }
}
