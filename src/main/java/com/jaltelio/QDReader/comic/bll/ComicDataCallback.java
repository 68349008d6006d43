/*
 * Reports loaded chapter data as a ChapterCallback, or a failure by passing a ReaderListener.
 */
package com.jaltelio.QDReader.comic.bll;

import com.jaltelio.QDReader.comic.bll.presenter.ComicContracts;

public interface ComicDataCallback {
    void onDataLoaded(ComicContracts.ChapterCallback comicChapterInfo);

    void onDataError(ComicContracts.ReaderListener readerListener);
}
