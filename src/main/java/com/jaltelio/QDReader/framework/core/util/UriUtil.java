/*
 * Turns a picked uri into a path on the device's file system, or gives "" when it cannot. File
 * uris give their path directly. Content uris are queried through the context's content resolver
 * for the MediaStore data column. Any other scheme gives "". Query failures are logged and also
 * give "".
 */
package com.jaltelio.QDReader.framework.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jaltelio.QDReader.framework.core.log.Logger;

/**
 * File path behind a picked content or file uri.
 */
public class UriUtil {

    /**
     * "" when the uri names no file on this device.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // For a file uri the path is the file path itself, so no resolver query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return "";
        }
        // Stays "" unless the query returns a row with a non-null data column.
        String path = "";
        Cursor cursor = null;
        try {
            // Asks only for the data column. A provider that does not expose it yields no usable
            // column index, and the path stays "".
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
