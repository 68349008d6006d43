/*
 * Carries one audio book's metadata across three forms: a server JSON object, a database row
 * through Cursor and ContentValues, and an Android Parcel. The JSON constructor fills most fields,
 * the cursor constructor and getContentValues share a smaller column set, and the Parcel path
 * covers every field. Fields outside that column set, such as CoverUrl, AuthorName, CategoryName
 * or StartChargeChapterSort, survive a parcel round trip but are not kept when the item is stored
 * and read back from the database. Each constructor starts mCurChapterId at 0, and callers set it
 * later through setCurChapterId.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AudioBookItem implements Parcelable {
   public String LastChapterName;
   public String BookStatus;
   public String AuthorName;
   public int AnchorId;
   public String CoverUrl;
   public String GroupName;
   public int AllChapterSize;
   /**
    * Current chapter id; neither JSON, the cursor nor ContentValues touches it, only the parcel
    * methods carry it.
    */
   public long mCurChapterId;
   public int Pos;
   public int AllAudioChapters;
   public long BookId;
   public String RecordText;
   public String AudioName;
   /**
    * Assigned in the static block below, so it is set before any parcel is read.
    */
   public static final Parcelable.Creator<AudioBookItem> CREATOR;
   public int BitRate;
   public int SubcategoryId;
   public String AnchorName;
   public String StatId;
   public int Status;
   public long RemainingTime;
   public int IsFreeLimit;
   public int ClickCounts;
   public int AudioType;
   public int FreeType;
   public String Description;
   public String Intro;
   public int StartChargeChapterSort;
   public long Adid;
   public int AuthorId;
   public int LimitFreeType;
   public long LastUpdateTime;
   public long CreateTime;
   public int Price;
   public int ScheduleStatus;
   public String IsFreeLimitMsg;
   public int ChargeType;
   public String Creator;
   public String CategoryName;
   public long EndTime;
   public long UpdateTime;
   public int Site;
   public int CategoryId;
   public long LastChapterId;

   /**
    * A null json leaves every field at its default with mCurChapterId 0.
    */
   public AudioBookItem(JSONObject json) {
      this.mCurChapterId = 0;
      if (json != null) {
         // Accepts either the "Adid" or the "AdId" key; has() is case-sensitive, so when neither
         // key exists optLong yields 0.
         if (json.has("Adid")) {
            this.Adid = json.optLong("Adid");
         } else {
            this.Adid = json.optLong("AdId");
         }
         this.AudioName = json.optString("AudioName");
         this.CoverUrl = json.optString("CoverUrl");
         this.AnchorName = json.optString("AnchorName");
         this.AuthorName = json.optString("AuthorName");
         this.BookId = json.optLong("BookId");
         // Prefers AllAudioChapters, falls back to ChapterCount, and leaves the field at 0 when
         // neither key is present.
         if (json.has("AllAudioChapters")) {
            this.AllAudioChapters = json.optInt("AllAudioChapters");
         } else if (json.has("ChapterCount")) {
            this.AllAudioChapters = json.optInt("ChapterCount");
         }
         this.Intro = json.optString("Intro");
         this.ChargeType = json.optInt("ChargeType");
         this.Price = json.optInt("Price");
         this.StartChargeChapterSort = json.optInt("StartChargeChapterSort");
         this.LastChapterId = json.optLong("LastChapterId");
         this.LastChapterName = json.optString("LastChapterName");
         this.ScheduleStatus = json.optInt("ScheduleStatus");
         this.Creator = json.optString("Creator");
         this.Status = json.optInt("Status");
         this.CreateTime = json.optLong("CreateTime");
         this.UpdateTime = json.optLong("UpdateTime");
         this.LastUpdateTime = json.optLong("LastUpdateTime");
         this.RecordText = json.optString("RecordText");
         this.IsFreeLimit = json.optInt("IsFreeLimit");
         this.IsFreeLimitMsg = json.optString("IsFreeLimitMsg");
         this.RemainingTime = json.optLong("RemainingTime");
         this.EndTime = json.optLong("EndTime");
         this.ClickCounts = json.optInt("ClickCounts");
         this.CategoryName = json.optString("CategoryName");
         // Without a Description key the intro text is used, so Description and Intro can hold the
         // same string.
         if (json.has("Description")) {
            this.Description = json.optString("Description");
         } else {
            this.Description = json.optString("Intro");
         }
         this.BookStatus = json.optString("BookStatus");
      }
   }

   /**
    * Walks the given names by position, so columnNames must line up index for index with the
    * cursor's columns, as the array from cursor.getColumnNames() does; names compare
    * case-insensitively, unknown columns are skipped, and the cursor must already sit on a row.
    */
   public AudioBookItem(Cursor cursor, String[] columnNames) {
      this.mCurChapterId = 0;

      for(int i = 0; i < columnNames.length; ++i) {
         String columnName = columnNames[i];
         // For example, a column named "adid" at index 0 is read with getLong(0) into Adid.
         if (columnName.equalsIgnoreCase("Adid")) {
            this.Adid = cursor.getLong(i);
         } else if (columnName.equalsIgnoreCase("AudioName")) {
            this.AudioName = cursor.getString(i);
         } else if (columnName.equalsIgnoreCase("AnchorName")) {
            this.AnchorName = cursor.getString(i);
         } else if (columnName.equalsIgnoreCase("BookId")) {
            this.BookId = cursor.getLong(i);
         } else if (columnName.equalsIgnoreCase("AllAudioChapters")) {
            this.AllAudioChapters = cursor.getInt(i);
         } else if (columnName.equalsIgnoreCase("Intro")) {
            this.Intro = cursor.getString(i);
         } else if (columnName.equalsIgnoreCase("ChargeType")) {
            this.ChargeType = cursor.getInt(i);
         } else if (columnName.equalsIgnoreCase("Price")) {
            this.Price = cursor.getInt(i);
         } else if (columnName.equalsIgnoreCase("LastChapterId")) {
            this.LastChapterId = cursor.getLong(i);
         } else if (columnName.equalsIgnoreCase("LastChapterName")) {
            this.LastChapterName = cursor.getString(i);
         } else if (columnName.equalsIgnoreCase("ScheduleStatus")) {
            this.ScheduleStatus = cursor.getInt(i);
         } else if (columnName.equalsIgnoreCase("Creator")) {
            this.Creator = cursor.getString(i);
         } else if (columnName.equalsIgnoreCase("Status")) {
            this.Status = cursor.getInt(i);
         } else if (columnName.equalsIgnoreCase("CreateTime")) {
            this.CreateTime = cursor.getLong(i);
         } else if (columnName.equalsIgnoreCase("UpdateTime")) {
            this.UpdateTime = cursor.getLong(i);
         } else if (columnName.equalsIgnoreCase("LastUpdateTime")) {
            this.LastUpdateTime = cursor.getLong(i);
         } else if (columnName.equalsIgnoreCase("Status")) {
            this.Status = cursor.getInt(i);
         } else if (columnName.equalsIgnoreCase("RecordText")) {
            this.RecordText = cursor.getString(i);
         } else if (columnName.equalsIgnoreCase("IsFreeLimit")) {
            this.IsFreeLimit = cursor.getInt(i);
         } else if (columnName.equalsIgnoreCase("IsFreeLimitMsg")) {
            this.IsFreeLimitMsg = cursor.getString(i);
         } else if (columnName.equalsIgnoreCase("RemainingTime")) {
            this.RemainingTime = cursor.getLong(i);
         } else {
            if (columnName.equalsIgnoreCase("EndTime")) {
               this.EndTime = cursor.getLong(i);
            }
         }
      }

   }

   public long getCurChapterId() {
      return this.mCurChapterId;
   }

   public void setCurChapterId(long curChapterId) {
      this.mCurChapterId = curChapterId;
   }

   /**
    * Writes exactly the columns the cursor constructor reads back, so a stored item restores those
    * fields; a put under a key already present replaces its earlier value.
    */
   public ContentValues getContentValues() {
      ContentValues cv = new ContentValues();
      cv.put("Adid", Long.valueOf(this.Adid));
      cv.put("AudioName", this.AudioName);
      cv.put("AnchorName", this.AnchorName);
      cv.put("BookId", Long.valueOf(this.BookId));
      cv.put("AllAudioChapters", this.AllAudioChapters);
      cv.put("Intro", this.Intro);
      cv.put("ChargeType", this.ChargeType);
      cv.put("Price", this.Price);
      cv.put("LastChapterId", this.LastChapterId);
      cv.put("LastChapterName", this.LastChapterName);
      cv.put("ScheduleStatus", this.ScheduleStatus);
      cv.put("Creator", this.Creator);
      cv.put("Status", this.Status);
      cv.put("CreateTime", Long.valueOf(this.CreateTime));
      cv.put("UpdateTime", Long.valueOf(this.UpdateTime));
      cv.put("Status", this.Status);
      cv.put("LastUpdateTime", Long.valueOf(this.LastUpdateTime));
      cv.put("Status", this.Status);
      cv.put("RecordText", this.RecordText);
      cv.put("IsFreeLimit", this.IsFreeLimit);
      cv.put("IsFreeLimitMsg", this.IsFreeLimitMsg);
      cv.put("RemainingTime", this.RemainingTime);
      cv.put("EndTime", Long.valueOf(this.EndTime));
      return cv;
   }

   /**
    * Empty item for code that fills the public fields directly.
    */
   public AudioBookItem() {
      this.mCurChapterId = 0;
   }

   /**
    * 0 means the parcel carries no file descriptors.
    */
   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.Adid);
      dest.writeString(this.AudioName);
      dest.writeString(this.CoverUrl);
      dest.writeInt(this.AnchorId);
      dest.writeString(this.AnchorName);
      dest.writeInt(this.AuthorId);
      dest.writeString(this.AuthorName);
      dest.writeLong(this.BookId);
      dest.writeInt(this.Site);
      dest.writeInt(this.FreeType);
      dest.writeInt(this.CategoryId);
      dest.writeInt(this.SubcategoryId);
      dest.writeInt(this.AudioType);
      dest.writeInt(this.AllAudioChapters);
      dest.writeInt(this.AllChapterSize);
      dest.writeInt(this.BitRate);
      dest.writeString(this.Intro);
      dest.writeInt(this.ChargeType);
      dest.writeInt(this.Price);
      dest.writeInt(this.StartChargeChapterSort);
      dest.writeLong(this.LastChapterId);
      dest.writeString(this.LastChapterName);
      dest.writeInt(this.ScheduleStatus);
      dest.writeString(this.Creator);
      dest.writeInt(this.Status);
      dest.writeLong(this.CreateTime);
      dest.writeLong(this.UpdateTime);
      dest.writeLong(this.LastUpdateTime);
      dest.writeString(this.RecordText);
      dest.writeInt(this.IsFreeLimit);
      dest.writeString(this.IsFreeLimitMsg);
      dest.writeLong(this.RemainingTime);
      dest.writeLong(this.EndTime);
      dest.writeInt(this.LimitFreeType);
      // mCurChapterId sits in the middle of the layout rather than at the end; the reader restores
      // it from the same slot.
      dest.writeLong(this.mCurChapterId);
      dest.writeInt(this.ClickCounts);
      dest.writeString(this.CategoryName);
      dest.writeString(this.Description);
      dest.writeInt(this.Pos);
      dest.writeString(this.StatId);
   }

   static {
      // Rebuilds items through the protected Parcel constructor; newArray only allocates a
      // null-filled array of the requested size.
      CREATOR = new Parcelable.Creator<AudioBookItem>() {
         @Override
         public AudioBookItem createFromParcel(Parcel source) {
            return new AudioBookItem(source);
         }

         @Override
         public AudioBookItem[] newArray(int size) {
            return new AudioBookItem[size];
         }
      };
   }

   /**
    * Reads fields back in the order writeToParcel wrote them; the initial mCurChapterId of 0 is
    * replaced by the value read further down.
    */
   protected AudioBookItem(Parcel in) {
      this.mCurChapterId = 0;
      this.Adid = in.readLong();
      this.AudioName = in.readString();
      this.CoverUrl = in.readString();
      this.AnchorId = in.readInt();
      this.AnchorName = in.readString();
      this.AuthorId = in.readInt();
      this.AuthorName = in.readString();
      this.BookId = in.readLong();
      this.Site = in.readInt();
      this.FreeType = in.readInt();
      this.CategoryId = in.readInt();
      this.SubcategoryId = in.readInt();
      this.AudioType = in.readInt();
      this.AllAudioChapters = in.readInt();
      this.AllChapterSize = in.readInt();
      this.BitRate = in.readInt();
      this.Intro = in.readString();
      this.ChargeType = in.readInt();
      this.Price = in.readInt();
      this.StartChargeChapterSort = in.readInt();
      this.LastChapterId = in.readLong();
      this.LastChapterName = in.readString();
      this.ScheduleStatus = in.readInt();
      this.Creator = in.readString();
      this.Status = in.readInt();
      this.CreateTime = in.readLong();
      this.UpdateTime = in.readLong();
      this.LastUpdateTime = in.readLong();
      this.RecordText = in.readString();
      this.IsFreeLimit = in.readInt();
      this.IsFreeLimitMsg = in.readString();
      this.RemainingTime = in.readLong();
      this.EndTime = in.readLong();
      this.LimitFreeType = in.readInt();
      this.mCurChapterId = in.readLong();
      this.ClickCounts = in.readInt();
      this.CategoryName = in.readString();
      this.Description = in.readString();
      this.Pos = in.readInt();
      this.StatId = in.readString();
   }
}
