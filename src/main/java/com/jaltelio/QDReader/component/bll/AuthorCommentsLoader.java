/*
 * Loads one chapter's author comments, keyed by the book and chapter ids fixed at construction,
 * either from the chapter status API or from the local store held by AuthorCommentsManager.
 * Network JSON goes through saveAuthorComments, which deletes the stored record and saves the
 * newly parsed one, so the store follows the latest response. bindAuthorComments picks the source
 * and attaches the result to a chapter content item.
 */
package com.jaltelio.QDReader.component.bll;

import com.jaltelio.QDReader.component.api.ChapterStatusApi;
import com.jaltelio.QDReader.component.bll.manager.AuthorCommentsManager;
import com.jaltelio.QDReader.component.entity.AuthorCommentsInfo;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONObject;

public class AuthorCommentsLoader {

    private long chapterId;
    private long qdBookId;

    public AuthorCommentsLoader(long qdBookId, long chapterId) {
        this.qdBookId = qdBookId;
        this.chapterId = chapterId;
    }

    public void bindAuthorComments(ChapterContentItem item, JSONObject object, boolean isNetData) {
        // With network data, a null object returns here, before anything is deleted from the
        // store; when isNetData is false, the object argument is never read.
        if (object == null && isNetData) {
            return;
        }
        AuthorCommentsInfo info = null;
        if (isNetData) {
            info = saveAuthorComments(object);
        } else {
            info = getCachedAuthorComments();
        }

        // saveAuthorComments never returns null, so only a null from the cache leaves the item's
        // existing info unchanged.
        if (info != null) {
            item.setAuthorCommentsInfo(info);
        }
    }


    public AuthorCommentsInfo fetchAuthorComments() {
        AuthorCommentsInfo authorCommentsInfo = null;
        try {
            QDHttpResp resp = ChapterStatusApi.getChapterStatus(qdBookId, chapterId);
            if (resp != null) {
                if (resp.isSuccess()) {
                    JSONObject jsonObj = resp.toJson();
                    // A response counts only if it succeeds, parses to JSON and has Result equal
                    // to 0; in any other case, or if an exception is thrown, the method returns
                    // null.
                    if (jsonObj != null && jsonObj.has("Result") && jsonObj.optInt("Result") == 0) {
                        JSONObject jsonData = jsonObj.optJSONObject("Data");
                        authorCommentsInfo = saveAuthorComments(jsonData);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return authorCommentsInfo;
    }


    private AuthorCommentsInfo saveAuthorComments(JSONObject jsonData) {
        AuthorCommentsInfo authorCommentsInfo = new AuthorCommentsInfo();
        try {
            // The delete runs before the null check, so a null payload clears the stored record
            // and the method returns an empty info object.
            AuthorCommentsManager.getInstance().deleteAuthorComments(qdBookId, chapterId);
            if (jsonData != null) {
                authorCommentsInfo.parseFromJSON(jsonData);
                authorCommentsInfo.setQdBookId(qdBookId);
                authorCommentsInfo.setChapterId(chapterId);
                AuthorCommentsManager.getInstance().saveAuthorComments(authorCommentsInfo);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return authorCommentsInfo;
    }

    public AuthorCommentsInfo getCachedAuthorComments() {
        AuthorCommentsInfo authorCommentsInfo = AuthorCommentsManager.getInstance().loadAuthorComments(qdBookId, chapterId);
        return authorCommentsInfo;
    }

}
