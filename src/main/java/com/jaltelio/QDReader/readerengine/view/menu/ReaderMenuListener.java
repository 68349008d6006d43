/*
 * Declares what a reader menu can ask of the reader that hosts it: the current chapter and page,
 * progress as a fraction from 0 to 1, whether chapters exist on either side, the sale and
 * protection state of the chapter, and bookmark operations. The interface keeps no state of its
 * own. Each answer comes from the implementing reader when the call is made.
 */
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

    /**
     * Chapter being shown. The name getters below work alongside it, one for the current chapter
     * and one for any progress point.
     */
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

    /**
     * Whether the book is read online by chapter (it can be bought, commented and bookmarked on
     * the server).
     */
    boolean canGoPrevious();

    /**
     * Whether the book is an epub (its own typefaces, bookmarks by chapter).
     */
    boolean canGoNext();

    boolean isChapterFree();

    boolean isPaidChapter();

    boolean isPreviewOnly();

    boolean isCopyrightProtected();

    boolean isNormalChapter();

    boolean isCommentEnabled();

    boolean isBookMarkDisabled();

    /**
     * For a book file, adds a local bookmark at the shown page (true when added); for an online
     * book, whether an online bookmark can be added.
     */
    boolean isOnlineBookMarkAddable();

    boolean hasOnlineBookMark(QDBookMarkItem item);

    /**
     * Removes the local bookmark; true when it was removed.
     */
    boolean hasLocalBookMark(QDLocalBookMarkItem item);

    /**
     * Login state. Menus read it along with the chapter flags above.
     */
    boolean isLoggedIn();
}
