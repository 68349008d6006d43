/*
 * Builds the path strings where downloaded comic pictures live, all under a "comic" folder in the
 * app's cache directory.
 */
package com.jaltelio.QDReader.comic.download.storage;

import android.content.Context;

import com.jaltelio.QDReader.core.config.StoragePaths;

import java.io.File;

/**
 * Where downloaded comic pictures are kept: one folder per comic and section, one file per picture
 * named by its id.
 */
public class ComicDownloadPaths {

    public static String getDownloadDir() {
        // Ends with a separator so callers can append a comic id directly.
        return new File(StoragePaths.getCacheDir(), "comic").getPath() + File.separator;
    }

    /**
     * The context is taken for callers that have no other; the folder does not depend on it.
     */
    public static String getSectionPath(Context context, String comicId, String sectionId) {
        // For example, comic "12" and section "3" give <cache>/comic/12/3, with no trailing
        // separator; neither id is checked or escaped.
        return getDownloadDir() + comicId + File.separator + sectionId;
    }
}
