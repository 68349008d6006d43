/*
 * Groups two empty marker interfaces, one for chapter callbacks, one for reader listeners.
 */
package com.jaltelio.QDReader.comic.bll.presenter;

/**
 * What the comic data callbacks hand over on success and on error.
 */
public interface ComicContracts {

    interface ChapterCallback {
    }

    interface ReaderListener {
    }
}
