package com.jaltelio.QDReader.component.bll;

import com.jaltelio.QDReader.component.api.ReviewApi2;
import com.jaltelio.QDReader.component.bll.manager.EssenceCommentManager;
import com.jaltelio.QDReader.component.entity.EssenceChapterCommentListEntry;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONObject;

/**
 * Loads the essence comments of one chapter of one book from the server and keeps the latest
 * copy in the local store.
 */
public class EssenceCommentLoader {

    private long qdBookId;
    private long chapterId;

    public EssenceCommentLoader(long qdBookId, long chapterId) {
        this.qdBookId = qdBookId;
        this.chapterId = chapterId;
    }

    /**
     * Blocking call; returns null on a failed request, a non-zero Result or an exception, and the
     * stored copy is left untouched in those cases.
     */
    public EssenceChapterCommentListEntry loadFromNetwork() {
        try {
            QDHttpResp resp = ReviewApi2.fetchChapterReviewSync(qdBookId, chapterId);
            if (resp != null && resp.isSuccess()) {
                JSONObject json = resp.toJson();
                if (json != null && json.optInt("Result", -1) == 0) {
                    EssenceChapterCommentListEntry entry = new EssenceChapterCommentListEntry(json.optJSONObject("Data"));
                    entry.setQdBookId(qdBookId);
                    entry.setChapterId(chapterId);
                    entry.setCreateTime(System.currentTimeMillis());
                    EssenceCommentManager.getInstance().removeEssenceComment(qdBookId, chapterId);
                    EssenceCommentManager.getInstance().saveEssenceComment(entry);
                    return entry;
                }
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return null;
    }
}
