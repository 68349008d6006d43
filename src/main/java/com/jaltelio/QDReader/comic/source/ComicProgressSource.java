/*
 * Accepts read progress for keeping; an upload may throw.
 */
package com.jaltelio.QDReader.comic.source;

import com.jaltelio.QDReader.comic.entity.ComicReadProgress;

/**
 * Where the reader sends the read progress to be kept for the user; handed in by the app.
 */
public interface ComicProgressSource {

    void uploadProgress(ComicReadProgress progress) throws Exception;
}
