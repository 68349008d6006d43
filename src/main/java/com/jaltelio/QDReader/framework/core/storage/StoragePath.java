/*
 * Resolves the app's root folder on every call, makes sure it exists, and builds the other paths
 * from it.
 */
package com.jaltelio.QDReader.framework.core.storage;

import android.content.Context;

import com.jaltelio.QDReader.framework.core.AppContext;

import java.io.File;

/**
 * Root folder of the app's files: the app's folder on external storage when there is one, else its
 * private files folder. Every folder path returned here ends with a separator.
 */
public class StoragePath {

    public static String getRootPath() {
        Context context = AppContext.getApplication();
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // private files folder is used; these are two different folders.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String path = dir.getAbsolutePath() + File.separator;
        // Runs on every call and does nothing when the folder already exists.
        new File(path).mkdirs();
        return path;
    }

    public static String getRootDir() {
        return getRootPath();
    }

    public static String getCachePath() {
        // Only the root is created here; the cache folder itself is not.
        return getRootPath() + "cache" + File.separator;
    }
}
