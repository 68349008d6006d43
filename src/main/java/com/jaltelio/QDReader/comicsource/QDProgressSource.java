/*
 * Fulfils the comic reader's progress upload hook by always refusing: uploadProgress throws
 * UnsupportedOperationException, so every caller of ComicProgressSource sees the upload fail and
 * never sees it succeed.
 */
package com.jaltelio.QDReader.comicsource;

import com.jaltelio.QDReader.comic.entity.ComicReadProgress;
import com.jaltelio.QDReader.comic.source.ComicProgressSource;

/**
 * The app's reading progress sink for the comic reader. The app's servers offer no comic progress
 * API (none of the app's URLs names one), so the progress stays in the reader's own store, which
 * DalsaTorManager keeps in any case; refusing here leaves it marked as not saved on a server.
 */
public class QDProgressSource implements ComicProgressSource {

    @Override
    public void uploadProgress(ComicReadProgress progress) throws Exception {
        throw new UnsupportedOperationException("no comic progress API");
    }
}
