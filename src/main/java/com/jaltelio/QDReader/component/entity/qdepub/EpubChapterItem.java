/*
 * Chapter entry for EPUB books that extends ChapterItem with an href, a length string, start and
 * end points, a level and a free flag. Start point, end point, level and the inherited downloaded
 * flag travel through database cursors and ContentValues under the same column names, so a row
 * written by getContentValues reads back through the cursor constructor. Only the start and end
 * points are carried through a Parcel. Href, length and the free flag are neither stored nor
 * parceled, so they come back as null or zero.
 */
package com.jaltelio.QDReader.component.entity.qdepub;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.component.entity.ChapterItem;

public class EpubChapterItem extends ChapterItem {

    private String href;
    private String length;
    private long startPoint;
    private long endPoint;
    private int level;
    private int freeflag;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(long startPoint) {
        this.startPoint = startPoint;
    }

    public long getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(long endPoint) {
        this.endPoint = endPoint;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFreeflag() {
        return freeflag;
    }

    public void setFreeflag(int freeflag) {
        this.freeflag = freeflag;
    }

    public EpubChapterItem() {
        super();
    }

    public EpubChapterItem(Cursor cursor) {
        super(cursor);
        // Reads the EPUB columns after the superclass has read its own; the cursor must contain
        // StartPoint, EndPoint, Level and IsDownloaded.
        startPoint = cursor.getLong(cursor.getColumnIndex("StartPoint"));
        endPoint = cursor.getLong(cursor.getColumnIndex("EndPoint"));
        level = cursor.getInt(cursor.getColumnIndex("Level"));
        // isDownLoad is an inherited field; only a stored 1 reads as true, and any other value
        // reads as false.
        isDownLoad = cursor.getInt(cursor.getColumnIndex("IsDownloaded")) == 1;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("StartPoint", startPoint);
        contentValues.put("EndPoint", endPoint);
        contentValues.put("Level", level);
        // Stored as 1 or 0 so that the cursor constructor's check against 1 reads it back.
        contentValues.put("IsDownloaded", isDownLoad ? 1 : 0);
        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: superclass data first, then start point,
        // then end point. Level is not parceled and arrives as zero.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.startPoint);
        dest.writeLong(this.endPoint);
    }

    protected EpubChapterItem(Parcel in) {
        super(in);
        this.startPoint = in.readLong();
        this.endPoint = in.readLong();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<EpubChapterItem> CREATOR = new Parcelable.Creator<EpubChapterItem>() {
        @Override
        public EpubChapterItem createFromParcel(Parcel source) {
            return new EpubChapterItem(source);
        }

        @Override
        public EpubChapterItem[] newArray(int size) {
            return new EpubChapterItem[size];
        }
    };
}
