/*
 * Loads the essence comment list for one chapter, either from the review API or from the local
 * EssenceCommentManager store, and can copy it onto a ChapterContentItem. Every network result
 * replaces the stored copy, because parseAndCache removes the old entry before saving the new one.
 */
package com.jaltelio.QDReader.component.bll;

import com.jaltelio.QDReader.component.api.ReviewApi2;
import com.jaltelio.QDReader.component.bll.manager.EssenceCommentManager;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.EssenceChapterCommentListEntry;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONObject;

public class ChapterCommentLoader {
    private long bookId;

    private long chapterId;

    public ChapterCommentLoader(long bookId, long chapterId) {
        super();
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    /**
     * With network true and data null, nothing happens. With network false, data is ignored and
     * the cache is read. parseAndCache never returns null, so network data always overwrites the
     * chapter's comments, even with an empty entry.
     */
    public void applyCommentsToChapter(ChapterContentItem chapter, JSONObject data, boolean network) {
        EssenceChapterCommentListEntry comment = null;
        if (data != null || !network) {
            if (network) {
                comment = parseAndCache(data);
            } else {
                comment = loadFromCache();
            }
            if (comment != null) {
                chapter.setCommentItems(comment.getChapterCommentItems());
                chapter.setChapterCommentSize(comment.getTotalCount());
            }
        }
    }

    /**
     * Returns null on no response, a failed request, a nonzero Result or an exception. A missing
     * Data object still clears the cache and returns an empty entry.
     */
    public EssenceChapterCommentListEntry loadFromNetwork() {
        EssenceChapterCommentListEntry entry = null;
        try {
            QDHttpResp resp = ReviewApi2.fetchChapterReviewSync(bookId, chapterId);
            if (resp != null && resp.isSuccess()) {
                JSONObject data = resp.toJson();
                if (data != null && data.optInt("Result") == 0) {
                    entry = parseAndCache(data.optJSONObject("Data"));
                }
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return entry;
    }

    /**
     * The stored entry is removed before the null check, so null JSON still clears the cache. If
     * parsing or saving throws, the exception is logged and the partly filled entry is returned.
     */
    private EssenceChapterCommentListEntry parseAndCache(JSONObject jsonObject) {
        EssenceChapterCommentListEntry entry = new EssenceChapterCommentListEntry();
        try {
            EssenceCommentManager manager = EssenceCommentManager.getInstance();
            manager.removeEssenceComment(bookId, chapterId);
            if (jsonObject != null) {
                entry.parseFromJSON(jsonObject);
                entry.setQdBookId(bookId);
                entry.setChapterId(chapterId);
                manager.saveEssenceComment(entry);
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return entry;
    }

    public EssenceChapterCommentListEntry loadFromCache() {
        return EssenceCommentManager.getInstance().getEssenceComment(bookId, chapterId);
    }
}
