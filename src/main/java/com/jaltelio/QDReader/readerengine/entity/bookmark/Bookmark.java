/*
 * Holds a bookmark's book, chapter and position, and turns them into ContentValues keyed by the
 * field names, which is the shape Android database inserts and updates take.
 */
package com.jaltelio.QDReader.readerengine.entity.bookmark;

import android.content.ContentValues;

public class Bookmark {
    public int BookId;
    public long ChapterId;
    public String ChapterName;
    // 书签位置
    public int Position;
    
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("BookId", BookId);
        cv.put("ChapterId", ChapterId);
        cv.put("ChapterName", ChapterName);
        cv.put("Position", Position);

        return cv;
    }
}
