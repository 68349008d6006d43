/*
 * Requests a chapter's extra data. When the response has Result 0 and its Data is a JSON object,
 * that object and its ActionUrl string are cached under the chapter id in the book's
 * ChapterManager.
 */
package com.jaltelio.QDReader.component.bll;

import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

public class ChapterActionLoader {

    private long chapterId;
    private long qdBookId;

    public ChapterActionLoader(long qdBookId, long chapterId) {
        this.qdBookId = qdBookId;
        this.chapterId = chapterId;
    }

    public void fetchChapterAction() {
        BookRequestApi.requestChapterExtra(AppContext.getContext(), qdBookId, chapterId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject obj = resp.toJson();
                if ((obj != null) && (obj.optInt("Result") == 0) && obj.has("Data")) {
                    JSONObject jsonData = obj.optJSONObject("Data");
                    if (jsonData != null) {
                        ChapterManager.getInstance(qdBookId, true).cacheJson(chapterId, jsonData);
                        // The ActionUrl is cached even when the key is absent, using optString's
                        // default value.
                        ChapterManager.getInstance(qdBookId, true).cacheString(chapterId, jsonData.optString("ActionUrl"));
                    }
                }
            }

            // Failures do nothing, so any data already cached for the chapter stays as it was.
            @Override
            public void onFailure(QDHttpResp resp) {

            }
        });
    }


}
