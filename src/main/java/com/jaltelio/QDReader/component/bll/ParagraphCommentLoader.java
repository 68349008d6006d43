/*
 * Fetches paragraph comment counts for one chapter from the review API, parses them and saves them
 * through ParagraphCommentManager. It returns null whenever the request or its Result check fails.
 */
package com.jaltelio.QDReader.component.bll;

import com.jaltelio.QDReader.component.api.BookReviewApi;
import com.jaltelio.QDReader.component.bll.manager.ParagraphCommentManager;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountListEntry;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONObject;

public class ParagraphCommentLoader {
    private long bookId;

    private long chapterId;

    public ParagraphCommentLoader(long bookId, long chapterId) {
        super();
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public ParagraphCommentCountListEntry loadFromNetwork() {
        ParagraphCommentCountListEntry entry = null;
        try {
            QDHttpResp resp = BookReviewApi.queryChapterInfo(bookId, chapterId);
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
     * updateCommentCount runs before the JSON is checked, so it happens even for null data. The
     * returned entry is never null. If parsing or saving throws, the exception is logged and the
     * entry is returned only partly filled.
     */
    private ParagraphCommentCountListEntry parseAndCache(JSONObject jsonObject) {
        ParagraphCommentCountListEntry entry = new ParagraphCommentCountListEntry();
        try {
            ParagraphCommentManager manager = ParagraphCommentManager.getInstance();
            manager.updateCommentCount(bookId, chapterId);
            if (jsonObject != null) {
                entry.parseFromJSON(jsonObject);
                entry.setQDBookId(bookId);
                entry.setChapterId(chapterId);
                manager.saveCommentCount(entry);
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return entry;
    }
}
