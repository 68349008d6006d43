/*
 * Builds the list of column items shown by a SpecialColumnContract view from community API
 * responses, one page at a time. loadItemsPage picks the request by column type and turns each
 * response into typed entries: headers, columns, a "more" entry, an empty marker, and diarist and
 * topic cards. loadPage then appends the favorites pages for type 2 after the created-columns
 * block. Both loaders append to the shared items list and share pageIndex. The remaining methods
 * load ads, drop a subscription, or fetch a single column, and report back through the view or a
 * callback.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnListEntry;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.SpecialColumnContract;
import com.jaltelio.QDReader.ui.widget.ad.ADUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialColumnListPresenter extends BasePresenter<SpecialColumnContract.SpecialColumnListView2> implements SpecialColumnContract.SpecialColumnListPresenter {
    /**
     * Next page to request. It is shared by loadItemsPage and loadPage, reset to 1 on refresh and
     * advanced after handled responses.
     */
    public int pageIndex = 1;
    private Context context;
    /**
     * Type of the last loadItemsPage call. The response listener reads this field, not the call's
     * argument, so a later call changes how an earlier response is handled.
     */
    int columnType;
    /**
     * Accumulated rows handed to the view. It is cleared only by a refreshing loadItemsPage
     * response, so every other response appends to it.
     */
    private ArrayList<SpecialColumnNewItem> items;
    /**
     * Entry parsed by the latest successful loadItemsPage response, read back through
     * getColumnEntry.
     */
    private SpecialColumnListEntry listEntry;

    public SpecialColumnListPresenter(Context context, SpecialColumnContract.SpecialColumnListView2 view) {
        this.context = context;
        attachView(view);
        if (items == null)
            items = new ArrayList<>();
    }

    @Override
    public void loadItemsPage(int type, final boolean refresh, int relationId) {
        this.columnType = type;
        // For type 2, the first call (refresh) fetches the created columns, and later calls page
        // through favorites via loadPage with relationId 2.
        if (this.columnType == 2 && !refresh) {
            loadPage(this.columnType);
        } else {
            pageIndex = refresh ? 1 : pageIndex;
            ResponseListener listener = new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    // Type 2 never advances pageIndex here, but loadPage does. A created-columns
                    // response that arrives after favorites paging has begun is dropped rather
                    // than appended.
                    if (columnType == 2 && pageIndex > 1)
                        return;
                    // Clearing happens only when the response arrives, so the old rows stay
                    // visible while the request is pending.
                    if (refresh && items != null)
                        items.clear();

                    int count = 0;
                    JSONObject jsonObject = resp.toJson();
                    if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                        JSONObject data = jsonObject.optJSONObject("Data");
                        if (data != null) {
                            // The view may have been detached before the response arrives.
                            if (getView() != null)
                                getView().setEnableCreate(data.optInt("enable"));
                            // The created-columns block is parsed with the same entry kind as type
                            // 1.
                            if (columnType == 2)
                                listEntry = new SpecialColumnListEntry(data, 1);
                            else
                                listEntry = new SpecialColumnListEntry(data, columnType);
                            List columnArray = listEntry.columns;
                            count = columnArray == null ? 0 : columnArray.size();
                            if (columnArray != null && count > 0) {
                                if (columnType == 2) {
                                    // Section header (dataType 100) placed before the created
                                    // columns.
                                    SpecialColumnNewItem createItem = new SpecialColumnNewItem(null, 1);
                                    createItem.content = SpecialColumnListPresenter.this.context.getResources().getString(R.string.chuangjian_de_zhuanlan);
                                    createItem.dataType = 100;
                                    items.add(createItem);
                                    // Only the first ten created columns are listed, followed by a "more" entry
                                    if (count > 10) {
                                        // For example, 14 created columns give the header, the
                                        // first 10 columns and a more entry (dataType 102), which
                                        // is 12 rows.
                                        for (int i = 0; i < 10; i++)
                                            items.add((SpecialColumnNewItem) columnArray.get(i));

                                        SpecialColumnNewItem moreItem = new SpecialColumnNewItem(null, 1);
                                        moreItem.dataType = 102;
                                        items.add(moreItem);
                                    } else {
                                        items.addAll(columnArray);
                                    }
                                } else {
                                    items.addAll(columnArray);
                                }
                            } else if (refresh && columnType != 2) {
                                SpecialColumnNewItem emptyItem = new SpecialColumnNewItem(null, 1);
                                emptyItem.dataType = 104;
                                items.add(emptyItem);
                            }
                        }
                        // On the first page of the unfiltered list, mix in the diarist and topic cards
                        if (pageIndex == 1 && columnType == 0 && relationId == 0) {
                            int size = items.size();
                            // The cards are skipped when the only row is the empty marker.
                            if (!(size == 1 && items.get(0) != null && items.get(0).dataType == 104)) {
                                SpecialColumnNewItem diaristItem = new SpecialColumnNewItem();
                                diaristItem.dataType = 106;
                                diaristItem.mDiaristData = listEntry.mDiaristData;
                                SpecialColumnNewItem topicItem = new SpecialColumnNewItem();
                                topicItem.dataType = 107;
                                topicItem.mTopicItem = listEntry.mTopicItem;
                                // With 1–3 rows both cards are appended. With 4 or 5 rows the
                                // diarist card goes to index 3 and the topic card to the end. With
                                // 6 or more, for example 8 rows, the diarist card goes to index 3
                                // (giving 9 rows) and the topic card to index 7 of that shifted
                                // list.
                                if (size > 0 && size <= 3) {
                                    items.add(diaristItem);
                                    items.add(topicItem);
                                } else if (size > 3 && size < 6) {
                                    items.add(3, diaristItem);
                                    items.add(topicItem);
                                } else if (size >= 6) {
                                    items.add(3, diaristItem);
                                    items.add(7, topicItem);
                                } else {
                                    SpecialColumnNewItem emptyItem = new SpecialColumnNewItem(null, 1);
                                    emptyItem.dataType = 104;
                                    items.add(emptyItem);
                                }
                            }
                        }
                        // Type 2 stays on page 1, so the following loadPage call requests the
                        // first favorites page.
                        if (columnType != 2)
                            pageIndex++;
                    } else {
                        // A non-zero Result appends the empty marker even on a non-refresh page.
                        SpecialColumnNewItem emptyItem = new SpecialColumnNewItem(null, 1);
                        emptyItem.dataType = 104;
                        items.add(emptyItem);
                    }

                    if (getView() != null)
                        getView().showItems(items, ResultCodes.isOk(count));
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                    if (getView() != null) {
                        getView().showNetworkError(resp, null);
                    }
                }
            };

            // Type 1 pages by pageIndex, type 2 always asks for page 1, and every other type goes
            // through the filtered call with relationId.
            if (this.columnType == 1) {
                CommunityApi.getTopicListByType(context, 20, pageIndex, listener);
            } else if (this.columnType == 2) {
                CommunityApi.getTopicListByType(context, 11, 1, listener);
            } else {
                CommunityApi.getTopicListPageFiltered(context, relationId, 20, pageIndex, listener);
            }
        }
    }

    @Override
    public void setTags(String[] ids) {
        // Loads ads for the given ids. The view receives them, or only has its loading indicator
        // hidden when none come back.
        ADUtil.loadAds(context, ids, false, new ADUtil.ADCallback() {
            @Override
            public void onLoaded(ArrayList<QDADItem> items) {
                if (getView() != null) {
                    getView().showAds(items);
                }
            }

            @Override
            public void onEmpty() {
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }


    @Override
    public void loadPage(final int relationId) {
        // Requests the page at the shared pageIndex and appends the results after whatever the
        // list already holds. Nothing is cleared here.
        CommunityApi.getTopicListPage(context, 20, pageIndex, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                int count = 0;
                JSONObject jsonObject = resp.toJson();
                // On a bad Result, the view still gets the current list, flagged from its size.
                if (jsonObject == null || jsonObject.optInt("Result", -1) != 0) {
                    if (getView() != null) {
                        getView().showNetworkError(resp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                    if (getView() != null)
                        getView().showItems(items, ResultCodes.isOk(items == null ? count : items.size()));
                    return;
                }

                JSONObject data = jsonObject.optJSONObject("Data");
                if (data != null) {
                    // This local entry shadows the field, so getColumnEntry keeps returning the
                    // loadItemsPage result.
                    SpecialColumnListEntry listEntry;
                    if (relationId == 2) {
                        listEntry = new SpecialColumnListEntry(data, 2);
                    } else {
                        listEntry = new SpecialColumnListEntry(data, 1);
                    }

                    List columnArray = listEntry.columns;
                    count = columnArray == null ? 0 : columnArray.size();

                    // Header of the favorites section, with a divider when created columns precede it
                    if (relationId == 2 && pageIndex <= 1) {
                        if (items.size() > 0) {
                            SpecialColumnNewItem favorites = new SpecialColumnNewItem(null, 0);
                            favorites.content = context.getResources().getString(R.string.shoucang_de_zhuanlan);
                            favorites.dataType = 101;
                            favorites.isShowFavDivide = true;
                            items.add(favorites);
                            // The "no favorites" row (dataType 105) appears only beneath a header
                            // that follows created columns.
                            if (count <= 0) {
                                SpecialColumnNewItem column = new SpecialColumnNewItem(null, 0);
                                column.content = context.getResources().getString(R.string.zanwushoucang);
                                column.dataType = 105;
                                items.add(column);
                            }
                        } else if (count > 0) {
                            SpecialColumnNewItem favorites = new SpecialColumnNewItem(null, 0);
                            favorites.content = context.getResources().getString(R.string.shoucang_de_zhuanlan);
                            favorites.isShowFavDivide = false;
                            favorites.dataType = 101;
                            items.add(favorites);
                        }
                    }

                    if (count > 0) {
                        items.addAll(columnArray);
                    }
                }


                if (getView() != null) {
                    // An empty list on the first page gets the empty marker.
                    if (items != null && items.size() == 0 && pageIndex == 1) {
                        SpecialColumnNewItem emptyItem = new SpecialColumnNewItem(null, 1);
                        emptyItem.dataType = 104;
                        items.add(emptyItem);
                    }
                    // The second argument is true when this page held fewer than 20 columns, for
                    // example 12.
                    getView().showMoreItems(items, count < 20);
                }
                // The page advances even when the view has gone.
                pageIndex++;
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (getView() != null) {
                    getView().showNetworkError(resp, null);
                    getView().showItems(items, items.size() > 0);
                }
            }
        });
    }


    @Override
    public SpecialColumnListEntry getColumnEntry() {
        return listEntry;
    }


    @Override
    public void loadNewItems(long columnId, int columnType, final SpecialColumnContract.SpecialColumnCallback callback) {
        // Calls unsubscribeColumn for the column. A success shows the server message as a toast
        // only while a view is attached, but the callback is notified either way.
        CommunityApi.unsubscribeColumn(context, columnId, columnType, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                if (json != null && json.optInt("Result", -1) == 0) {
                    if (getView() != null) {
                        QDToast.show(context, json.optString("Message"), 0);
                    }
                    if (callback != null)
                        callback.onSuccess();
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(resp, json == null ? null : json.optString("Message"));
                    }
                    if (callback != null)
                        callback.onFailure();
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (getView() != null) {
                    getView().showNetworkError(resp, null);
                }
                if (callback != null)
                    callback.onFailure();
            }
        });
    }


    @Override
    public void loadColumn(long id) {
        // Fetches the column's info. A success only shows the server message and switches the view
        // to its empty state, and the response data is not read.
        CommunityApi.getColumnInfo(context, id, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                if (json == null || json.optInt("Result", -1) != 0) {
                    if (getView() != null) {
                        getView().showNetworkError(resp, json == null ? null : json.optString("Message"));
                    }
                } else {
                    if (getView() != null) {
                        QDToast.show(context, json.optString("Message"), 0);
                        getView().showEmptyState();
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (getView() != null) {
                    getView().showNetworkError(resp, null);
                }
            }
        });
    }
}
