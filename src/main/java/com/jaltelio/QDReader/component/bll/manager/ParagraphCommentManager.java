/*
 * Process-wide facade over two static stores: comment lists and single-comment edits go to
 * ParagraphCommentStore, and per-chapter comment counts go to ParagraphCommentCountCache. Each
 * method forwards its arguments unchanged and returns the store's result, so the caching and
 * persistence rules live in those two classes. Comment-list calls identify a paragraph by book id,
 * chapter id, page, page offset, start index and count.
 */
package com.jaltelio.QDReader.component.bll.manager;

import com.jaltelio.QDReader.component.cache.ParagraphCommentCountCache;
import com.jaltelio.QDReader.component.cache.ParagraphCommentStore;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountListEntry;
import com.jaltelio.QDReader.component.entity.ParagraphCommentItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentListEntry;

public class ParagraphCommentManager {

    private static ParagraphCommentManager instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private ParagraphCommentManager() {

    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ParagraphCommentManager getInstance() {
        if (instance == null) {
            instance = new ParagraphCommentManager();
        }
        return instance;
    }

    public ParagraphCommentListEntry getComment(long qdBookId, long chapterId, int page, int pageOffset, int startIndex, int count) {
        return ParagraphCommentStore.queryEntry(qdBookId, chapterId, page, pageOffset, startIndex, count);
    }

    public boolean saveComment(ParagraphCommentListEntry item) {
        return ParagraphCommentStore.insertEntry(item);
    }

    /**
     * Static, unlike most neighbouring methods, so it can be called without getInstance.
     */
    public static boolean insertComment(long qdBookId, long chapterId, int page, int pageOffset, int startIndex, int count, ParagraphCommentItem item) {
        return ParagraphCommentStore.addComment(qdBookId, chapterId, page, pageOffset, startIndex, count, item);
    }

    public static boolean deleteCommentById(long qdBookId, long chapterId, int page, int pageOffset, int startIndex, int count, long floorId) {
        return ParagraphCommentStore.removeComment(qdBookId, chapterId, page, pageOffset, startIndex, count, floorId);
    }

    /**
     * Returns ParagraphCommentStore.hasComment for the six-value paragraph key; nothing is written
     * here.
     */
    public boolean updateCommentStatus(long qdBookId, long chapterId, int page, int pageOffset, int startIndex, int count) {
        return ParagraphCommentStore.hasComment(qdBookId, chapterId, page, pageOffset, startIndex, count);
    }

    /**
     * Forwards book and chapter to ParagraphCommentStore.hasChapterComments and returns its
     * result.
     */
    public boolean deleteCommentsByBook(long qdBookId, long chapterId) {
        return ParagraphCommentStore.hasChapterComments(qdBookId, chapterId);
    }

    /**
     * Only the chapter id is passed, to ParagraphCommentStore.hasBookComments.
     */
    public boolean deleteCommentsByChapter(long chapterId) {
        return ParagraphCommentStore.hasBookComments(chapterId);
    }

    public ParagraphCommentCountListEntry getCommentCount(long qdBookId, long chapterId) {
        return ParagraphCommentCountCache.queryEntry(qdBookId, chapterId);
    }

    public boolean saveCommentCount(ParagraphCommentCountListEntry item) {
        return ParagraphCommentCountCache.saveEntry(item);
    }

    /**
     * Returns the count entry that ParagraphCommentCountCache.addCommentCount produces for the
     * chapter.
     */
    public ParagraphCommentCountListEntry addCommentCount(long qdBookId, long chapterId, ParagraphCommentCountItem item) {
        return ParagraphCommentCountCache.addCommentCount(qdBookId, chapterId, item);
    }

    /**
     * Returns ParagraphCommentCountCache.hasChapterEntry for the book and chapter.
     */
    public boolean updateCommentCount(long qdBookId, long chapterId) {
        return ParagraphCommentCountCache.hasChapterEntry(qdBookId, chapterId);
    }

    /**
     * Returns ParagraphCommentCountCache.hasBookEntries for the book.
     */
    public boolean deleteCommentCount(long qdBookId) {
        return ParagraphCommentCountCache.hasBookEntries(qdBookId);
    }


}
