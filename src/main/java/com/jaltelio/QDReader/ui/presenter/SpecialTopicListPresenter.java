/*
 * Loads paged topic and column data from the community API into two lists that a TopicListContract
 * view renders. loadTopicsPage fills topicItems from the recommendation list. loadColumnTopics
 * fills columnItems, plus one optional topic header, for a given relation. Both methods share one
 * pageIndex, which each resets on refresh and advances after a successful Result. Each response is
 * parsed in its listener and then reported to the view if one is still attached.
 */
package com.jaltelio.QDReader.ui.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;

import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.TopicListContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialTopicListPresenter extends BasePresenter<TopicListContract.TopicListView> implements TopicListContract.TopicListPresenter {
    /**
     * Accumulated recommended topics. A refreshing response clears it, and every other response
     * appends to it.
     */
    private ArrayList<SpecialTopicItem> topicItems;
    /**
     * Accumulated column rows for loadColumnTopics, including the empty marker when nothing was
     * returned.
     */
    private ArrayList<SpecialColumnNewItem> columnItems = new ArrayList<>();
    private Context context;
    /**
     * Shared by both loaders, so mixing their calls without a refresh continues from the other's
     * page number.
     */
    public int pageIndex = 1;

    public SpecialTopicListPresenter(Context context, TopicListContract.TopicListView view) {
        this.context = context;
        attachView(view);
        if (topicItems == null)
            topicItems = new ArrayList<>();
    }

    @Override
    public void loadTopicsPage(final boolean refresh) {
        pageIndex = refresh ? 1 : pageIndex;
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // Clearing waits for the response, so a failed refresh leaves the old topics in
                // place.
                if (refresh && topicItems != null)
                    topicItems.clear();
                int count = 0;
                JSONObject jsonObject = resp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    JSONObject data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        // If an element cannot be read as an object, the loop stops there. Topics
                        // already added stay in the list.
                        try {
                            JSONArray topicArray = data.optJSONArray("TopicList");
                            if (topicArray != null && topicArray.length() > 0) {
                                count = topicArray.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject json = topicArray.getJSONObject(i);
                                    topicItems.add(new SpecialTopicItem(json));
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    // The empty state depends on the whole accumulated list, so a later empty page
                    // still shows the earlier topics.
                    if (topicItems.size() <= 0) {
                        if (getView() != null) {
                            getView().showEmptyState();
                        }
                    } else {
                        if (getView() != null) {
                            getView().showTopics(topicItems, ResultCodes.isOk(count));
                        }
                    }
                    // Advanced only after a zero Result, so a failed page is requested again on
                    // the next call.
                    pageIndex++;
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(resp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (getView() != null) {
                    getView().showNetworkError(resp, null);
                }
            }
        };

        CommunityApi.getRecommend(context, 20, pageIndex, listener);
    }


    @Override
    public void loadColumnTopics(final boolean refresh, int relationType, long relationId) {
        pageIndex = refresh ? 1 : pageIndex;
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if (refresh && columnItems != null)
                    columnItems.clear();
                int count = 0;
                JSONObject jsonObject = resp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    try {
                        JSONArray columnsArray;
                        JSONObject topicData;
                        // Remains null when the response has no TopicData, and the view is handed
                        // that null.
                        SpecialTopicItem item = null;
                        JSONObject data = jsonObject.optJSONObject("Data");
                        if (data != null) {
                            columnsArray = data.optJSONArray("ColumnList");
                            count = columnsArray == null ? 0 : columnsArray.length();
                            if (columnsArray != null && count > 0) {
                                for (int i = 0; i < count; i++) {
                                    JSONObject json = columnsArray.getJSONObject(i);
                                    columnItems.add(new SpecialColumnNewItem(json, 0));
                                }
                            }
                            topicData = data.optJSONObject("TopicData");
                            if (topicData != null) {
                                item = new SpecialTopicItem(topicData);
                                // Enable is read from Data itself, not from TopicData.
                                item.enable = data.optInt("Enable");
                            }
                        }

                        // The empty marker (dataType 104) is added only when the whole list is
                        // empty. It is not removed when a later page brings columns.
                        if (columnItems.size() <= 0) {
                            SpecialColumnNewItem emptyItem = new SpecialColumnNewItem();
                            emptyItem.dataType = 104;
                            columnItems.add(emptyItem);
                        }
                        if (getView() != null) {
                            getView().showColumnItems(columnItems, item, ResultCodes.isOk(count));
                        }
                        // This increment is inside the try, so a parse exception leaves the page
                        // unchanged and the view without an update.
                        pageIndex++;
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(resp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (getView() != null) {
                    getView().showNetworkError(resp, null);
                }
            }
        };

        // The request passes the relation id and type with a page size of 20.
        CommunityApi.getTopicPage(context, relationId, relationType, 20, pageIndex, listener);
    }
}
