/*
 * Fetches pages of author entries from CommunityApi.getRankList and collects them in a list the
 * presenter owns, and sends single author requests through followAuthorWithType.
 * setFollowFilter(true) restarts at page 1, and once a response succeeds it replaces the list;
 * setFollowFilter(false) asks for the next page and appends to the list. pageIndex is shared
 * between calls and moves forward only after a successful parse, so a failed request asks for the
 * same page again on the next call. Each outcome goes to the attached view only if getView() is
 * non-null when the callback runs.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.AttentionAuthorItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.AttentionContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionAuthorPresenter extends BasePresenter<AttentionContract.AttentionView> implements AttentionContract.AttentionPresenter {
    private Context context;
    /**
     * Page number for the next request, starting at 1. Each request asks for 20 entries.
     */
    private int pageIndex = 1;
    /**
     * Grows across pages. The same instance is passed to showAuthors on every success.
     */
    private List<AttentionAuthorItem> authors;

    public AttentionAuthorPresenter(Context context, AttentionContract.AttentionView view) {
        this.context = context;
        this.attachView(view);
        if (authors == null) {
            authors = new ArrayList<>();
        }
    }

    @Override
    public void setFollowFilter(boolean followFilter) {
        // A refresh resets to page 1 before sending the request, but old entries are cleared only
        // inside onSuccess, so a refresh that fails leaves the earlier pages in the list.
        if (followFilter) {
            pageIndex = 1;
        }
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    JSONObject dataObject = jsonObject.optJSONObject("Data");
                    if (dataObject != null) {
                        if (followFilter) {
                            authors.clear();
                        }
                        JSONArray itemsArray = dataObject.optJSONArray("items");
                        int aCount = 0;
                        // itemsArray comes from optJSONArray; a Data object lacking "items" is
                        // treated as a page with no entries.
                        for (int i = 0; itemsArray != null && i < itemsArray.length(); i++) {
                            AttentionAuthorItem authorItem = new AttentionAuthorItem(itemsArray.optJSONObject(i));
                            authors.add(authorItem);
                            aCount++;
                        }
                        if (getView() != null) {
                            // If a refresh yields no entries, the view gets showEmptyState and
                            // pageIndex stays at 1. Otherwise pageIndex moves forward, so a
                            // load-more on page 3 makes the next request ask for page 4.
                            // showAuthors runs in both cases.
                            if (followFilter && (authors == null || authors.size() <= 0)) {
                                getView().showEmptyState();
                            } else {
                                pageIndex += 1;
                            }
                            // aCount is the number of entries in this response only, not the size
                            // of the whole list.
                            getView().showAuthors(authors, ResultCodes.isOk(aCount));
                        }
                    } else {
                        // Reached only when Result is 0 but Data is missing.
                        if (getView() != null) {
                            getView().showNetworkError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showNetworkError(qdHttpResp, null);
                }
            }
        };
        CommunityApi.getRankList(context, 20, pageIndex, responseListener);
    }

    @Override
    public void loadAuthors(long authorId, int type, final AttentionContract.AttentionCallback callback) {
        CommunityApi.followAuthorWithType(context, authorId, type, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {

                    callback.onCodeError(0, jsonObject.optString("Message"));
                } else {
                    callback.onNetworkError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                // A transport failure passes an empty string as the message, not null.
                callback.onNetworkError(qdHttpResp, "");
            }
        });
    }


}
