package com.jaltelio.QDReader.readerengine.view.menu;

import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDLocalBookMarkItem;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;

/**
 * What the reader menus ask of the reader that shows them: the current chapter, page and reading
 * state.
 */
public interface ReaderMenuListener {

    ChapterItem getCurrentChapter();

    String getChapterName();

    /**
     * Name of the chapter at a reading progress between 0 and 1.
     */
    String getChapterNameAt(float progress);

    /**
     * Reading progress through the book, between 0 and 1.
     */
    float getReadProgress();

    PageInfo getCurrentPageInfo();

    int[] getPositionRange();

    boolean hasPrevChapter();

    boolean hasNextChapter();

    boolean canGoPrevious();

    boolean canGoNext();

    boolean isChapterFree();

    boolean isPaidChapter();

    boolean isPreviewOnly();

    boolean isCopyrightProtected();

    boolean isNormalChapter();

    boolean isCommentEnabled();

    boolean isBookMarkDisabled();

    boolean isOnlineBookMarkAddable();

    boolean hasOnlineBookMark(QDBookMarkItem item);

    boolean hasLocalBookMark(QDLocalBookMarkItem item);

    boolean isLoggedIn();
}
