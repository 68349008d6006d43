/*
 * Describes a book volume that can be saved to and read from a database row, parsed from JSON, and
 * passed between components as a Parcelable. Only VolumeCode and VolumeName reach the database, so
 * a VolumeItem read back from a Cursor has null book name, author and description. The other two
 * paths carry all five fields.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VolumeItem implements Parcelable {
    public String VolumeCode;
    public String VolumeName;
    public String BookName;
    public String AuthorName;
    public String VolumeDescription;

    /**
     * Writes just the two columns that the Cursor constructor reads back.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("VolumeCode", VolumeCode);
        cv.put("VolumeName", VolumeName);
        return cv;
    }

    public VolumeItem() {
    }

    /**
     * The cursor must already be positioned on a row that has both columns.
     */
    public VolumeItem(Cursor cursor) {
        this.VolumeCode = cursor.getString(cursor.getColumnIndex("VolumeCode"));
        this.VolumeName = cursor.getString(cursor.getColumnIndex("VolumeName"));
    }

    /**
     * Missing keys become "" rather than null, unlike the Cursor path, which leaves the three
     * extra fields null.
     */
    public VolumeItem(JSONObject json2) {

        VolumeCode = json2.optString("VolumeCode");
        VolumeName = json2.optString("VolumeName");
        AuthorName = json2.optString("AuthorName");
        BookName = json2.optString("BookName");
        VolumeDescription = json2.optString("VolumeDescription");
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.VolumeCode);
        dest.writeString(this.VolumeName);
        dest.writeString(this.BookName);
        dest.writeString(this.AuthorName);
        dest.writeString(this.VolumeDescription);
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild instances and arrays on the receiving
     * side.
     */
    public static final Parcelable.Creator<VolumeItem> CREATOR = new Parcelable.Creator<VolumeItem>() {
        public VolumeItem createFromParcel(Parcel source) {
            return new VolumeItem(source);
        }

        public VolumeItem[] newArray(int size) {
            return new VolumeItem[size];
        }
    };

    protected VolumeItem(Parcel in) {
        this.VolumeCode = in.readString();
        this.VolumeName = in.readString();
        this.BookName = in.readString();
        this.AuthorName = in.readString();
        this.VolumeDescription = in.readString();
    }
}
