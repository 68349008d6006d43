/*
 * Callback interface for delete, insert and update events, each carrying ContentValues.
 */
package com.jaltelio.QDReader.bll.listener;

import android.content.ContentValues;

public interface DataChangeListener {
    void onDelete(ContentValues contentValues);

    void onInsert(ContentValues contentValues);

    void onUpdate(ContentValues contentValues);
}
