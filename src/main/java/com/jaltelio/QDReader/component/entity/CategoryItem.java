/*
 * Represents a book category kept in a local database table and passed between Android components.
 * An item is built from a Cursor row or a Parcel, written back as ContentValues for database
 * writes, and written to a Parcel. Status holds one of the STATUS constants.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class CategoryItem implements Parcelable {

    /**
     * Not final, so this -100 id is a shared mutable value rather than a compile-time constant.
     */
    public static int HISTROY_READ_CATEGORY = -100;
    public static final int STATUS_ADDED = -1;
    public static final int STATUS_EDITED = -2;
    public static final int STATUS_DELETED = -3;
    public static final int STATUS_OK = 0;

    public int Id;
    public long QDUserId;
    public int QDCategoryId;
    public String Name;
    public int BooksCount;
    public long CreateTime;
    public int Status;

    public CategoryItem() {

    }

    /**
     * The cursor must already be on a row that has all six named columns. BooksCount is not read
     * here and stays 0.
     */
    public CategoryItem(Cursor cursor) {

        Id = cursor.getInt(cursor.getColumnIndex("Id"));
        Name = cursor.getString(cursor.getColumnIndex("Name"));
        CreateTime = cursor.getLong(cursor.getColumnIndex("CreateTime"));
        QDUserId = cursor.getLong(cursor.getColumnIndex("QDUserId"));
        QDCategoryId = cursor.getInt(cursor.getColumnIndex("QDCategoryId"));
        Status = cursor.getInt(cursor.getColumnIndex("Status"));
    }

    /**
     * BooksCount is left out, so it is never stored through these values. Only the six columns
     * read by the Cursor constructor are written.
     */
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();
        cv.put("Id", Id);
        cv.put("CreateTime", CreateTime);
        cv.put("Name", Name);
        cv.put("QDUserId", QDUserId);
        cv.put("QDCategoryId", QDCategoryId);
        cv.put("Status", Status);
        return cv;
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field.
        // Reordering either side makes values land in the wrong fields.
        dest.writeInt(Id);
        dest.writeString(Name);
        dest.writeLong(CreateTime);
        dest.writeInt(BooksCount);
        dest.writeLong(QDUserId);
        dest.writeInt(QDCategoryId);
        dest.writeInt(Status);
    }

    /**
     * Used by CREATOR to rebuild an item in the exact order writeToParcel wrote it.
     */
    protected CategoryItem(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        CreateTime = in.readLong();
        BooksCount = in.readInt();
        QDUserId = in.readLong();
        QDCategoryId = in.readInt();
        Status = in.readInt();
    }
}
