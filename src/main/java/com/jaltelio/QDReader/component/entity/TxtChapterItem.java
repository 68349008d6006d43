/*
 * Holds one chapter of a text book and converts it to ContentValues keyed by the field names.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;

public class TxtChapterItem {
    public int BookId;
    public long ChapterId;
    public String ChapterName;
    public int Position;

    /**
     * Builds a new ContentValues with four entries on each call; a null ChapterName is stored as a
     * null value.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("BookId", BookId);
        cv.put("ChapterId", ChapterId);
        cv.put("ChapterName", ChapterName);
        cv.put("Position", Position);
        return cv;
    }
}
