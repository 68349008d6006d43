/*
 * Shows a pull-to-refresh list of book-list labels fetched with CommentApi.fetchCountByFlag and
 * laid out in one of three modes chosen by listType. loadList starts the first load, and after
 * that only the refresh listener calls loadData again. Each successful response is parsed into
 * showItems, a flat list of BookListLabelShowItem rows. A showType 1 row carries one label in
 * itemShowInline, and a showType 2 row carries a list of labels in itemList. refreshAdapter then
 * hands showItems and listType to the single BookListLabelAdapter, which also receives listType as
 * its column count.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.entity.BookListLabelItem;
import com.jaltelio.QDReader.component.entity.BookListLabelShowItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter.BookListLabelAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class QDBookListLabelView extends QDRefreshLayout {

    /**
     * Created once in initAdapter and reused for every load, so refreshes update the same adapter
     * instead of replacing it.
     */
    BookListLabelAdapter adapter;

    /**
     * Lets loadList act only on its first call; it is cleared right after the first request is
     * sent.
     */
    boolean firstLoad = true;
    BaseActivity activity;
    /**
     * Display mode in the range 1 to 3 after setListId clamps it; the same value is sent to the
     * API and passed to the adapter as its column count.
     */
    int listType = 1;

    /**
     * Rows handed to the adapter; the same list instance is passed to setLabels each time. Only
     * the listType branches clear it, so a response with no Data keeps the previous rows.
     */
    private ArrayList<BookListLabelShowItem> showItems = new ArrayList<BookListLabelShowItem>();

    /**
     * A pull-down reloads with refresh set to true, which sends false as the first flag of
     * fetchCountByFlag.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(true);
        }
    };

    public QDBookListLabelView(Context context) {
        super(context);
        // The cast throws ClassCastException if the view is inflated in a context that is not a
        // BaseActivity.
        activity = (BaseActivity) context;
        initView();
    }

    public QDBookListLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        initView();
    }


    /**
     * The listener and adapter are attached in the constructor so the layout is usable before
     * loadList is called.
     */
    private void initView() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setOnRefreshListener(refreshListener);
        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new BookListLabelAdapter(activity);
        }
        setAdapter(adapter);
    }

    /**
     * Later calls do nothing, even with a different listType, so the mode is fixed after the first
     * load and refreshes reuse it. The loading view is shown before the request starts.
     */
    public void loadList(int listType) {
        if (firstLoad) {
            showLoadingView();
            setListId(listType);
            loadData(false);
            firstLoad = false;
        }
    }

    /**
     * Clamps out-of-range ids, e.g. 0 becomes 1, 5 becomes 3, and 2 stays 2.
     */
    private void setListId(int id) {
        if (id < 1) {
            listType = 1;
        } else if (id > 3) {
            listType = 3;
        } else {
            listType = id;
        }
    }

    /**
     * refresh is true for a pull-down and false for the first load. The value is inverted before
     * it is passed to fetchCountByFlag, and the parsed rows go to the adapter in refreshAdapter.
     */
    private void loadData(boolean refresh) {
        CommentApi.fetchCountByFlag(activity, !refresh, listType, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                // Puts the refresh layout into its error state with the server's message.
                setLoadingError(response.getErrorMessage());
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                // Stops the refresh indicator before parsing, so it stops even when the rows are
                // left unchanged.
                setRefreshing(false);
                Logger.e("getLabelList", "onSuccess");


                JSONObject json = response.toJson();
                if (json != null) {
                    // A non-zero Result or an absent Data object leaves showItems as they were,
                    // and refreshAdapter below still runs.
                    if (json.optInt("Result") == 0) {
                        JSONObject data = json.optJSONObject("Data");

                        if (data != null) {
                            // categoryId comes from the response as a whole and is copied into
                            // every label item built below.
                            int categoryId = data.optInt("CategoryId");
                            JSONArray groupArray = data.optJSONArray("Groups");
                            if (groupArray == null) {
                                groupArray = new JSONArray();
                            }

                                /*
                                    每个分组标题，标题下的所有内容都在一个listView里就行。
                                */
                            if (listType == 3) {
                                // Mode 3 makes one showType 2 row per group holding all of its
                                // labels. A group with no labels still gets a row with an empty
                                // list.
                                showItems.clear();
                                // A missing "Groups" or "Labels" array is treated as empty.
                                for (int i = 0; i < groupArray.length(); i++) {

                                    ArrayList<BookListLabelItem> list = new ArrayList<BookListLabelItem>();
                                    JSONObject item = groupArray.optJSONObject(i);
                                    int groupId = item.optInt("GroupId");
                                    JSONArray labels = item.optJSONArray("Labels");
                                    if (labels == null) {
                                        labels = new JSONArray();
                                    }
                                    for (int j = 0; j < labels.length(); j++) {
                                        JSONObject label = labels.optJSONObject(j);
                                        BookListLabelItem bookListLabelItem = new BookListLabelItem(label);
                                        bookListLabelItem.CategoryId = categoryId;
                                        bookListLabelItem.groupId = groupId;
                                        list.add(bookListLabelItem);
                                    }

                                    BookListLabelShowItem showItem = new BookListLabelShowItem();
                                    // In this mode no inline rows exist, so the adapter only ever
                                    // gets group rows.
                                    showItem.showType = 2;
                                    showItem.groupId = groupId;
                                    showItem.itemList = list;
                                    showItems.add(showItem);
                                }
                            }

                            // Mode 2 turns each group into an inline showType 1 row for its first
                            // label, followed by a showType 2 row for the rest. The rows go into
                            // showItems2 first so that one group can be moved to the top
                            // afterwards.
                            if (listType == 2) {

                                ArrayList<BookListLabelShowItem> showItems2 = new ArrayList<BookListLabelShowItem>();

                                showItems.clear();
                                for (int i = 0; i < groupArray.length(); i++) {

                            /*
                                可以显示两行内容，每行内容上都有可以放到listView中左右的话，根据id数值
                            */
                                    ArrayList<BookListLabelItem> list = new ArrayList<BookListLabelItem>();
                                    JSONObject item = groupArray.optJSONObject(i);
                                    int groupId = item.optInt("GroupId");
                                    JSONArray labels = item.optJSONArray("Labels");
                                    if (labels == null) {
                                        labels = new JSONArray();
                                    }

                                    // Stays null when the group has no labels, which skips the
                                    // inline row for that group.
                                    BookListLabelItem itemShowInline = null;
                                    for (int j = 0; j < labels.length(); j++) {
                                        if (j == 0) {
                                            JSONObject label = labels.optJSONObject(j);
                                            BookListLabelItem bookListLabelItem = new BookListLabelItem(label);
                                            bookListLabelItem.CategoryId = categoryId;
                                            bookListLabelItem.groupId = groupId;
                                            itemShowInline = bookListLabelItem;
                                        } else {
                                            JSONObject label = labels.optJSONObject(j);
                                            BookListLabelItem bookListLabelItem = new BookListLabelItem(label);
                                            bookListLabelItem.CategoryId = categoryId;
                                            bookListLabelItem.groupId = groupId;
                                            list.add(bookListLabelItem);
                                        }
                                    }

                                    if (itemShowInline != null) {
                                        BookListLabelShowItem showItem = new BookListLabelShowItem();
                                        showItem.showType = 1;
                                        showItem.groupId = groupId;
                                        showItem.itemShowInline = itemShowInline;
                                        showItems2.add(showItem);
                                    }


                                    // Added even when empty; for example, a group with exactly one
                                    // label yields an inline row and a list row with no items.
                                    BookListLabelShowItem showItem = new BookListLabelShowItem();
                                    showItem.showType = 2;
                                    showItem.groupId = groupId;
                                    showItem.itemList = list;
                                    showItems2.add(showItem);
                                }


                                // These hold the inline row and the list row of the group picked
                                // by the site setting, which are moved to the top below.
                                BookListLabelShowItem boyChannelItem = null;
                                BookListLabelShowItem boyChannelItemWithTag = null;
                                // A "SettingSiteTypeId" of 0, which is also the default when the
                                // setting is unset, promotes group 1. Any other value promotes
                                // group 2. All other rows keep their original order.
                                if((Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"))) == 0) {

                                    for (int i = 0; i < showItems2.size(); i++) {

                                        // If several groups share the promoted id, only the last
                                        // row of each type is kept, and the earlier rows with that
                                        // id are left out of showItems.
                                        if(showItems2.get(i).groupId == 1 && showItems2.get(i).showType == 1){
                                            boyChannelItem = showItems2.get(i);
                                        } else if(showItems2.get(i).groupId == 1 && showItems2.get(i).showType == 2) {
                                            boyChannelItemWithTag = showItems2.get(i);
                                        } else {
                                            showItems.add(showItems2.get(i));
                                        }

                                    }

                                } else {

                                    for (int i = 0; i < showItems2.size(); i++) {

                                        if(showItems2.get(i).groupId == 2 && showItems2.get(i).showType == 1){
                                            boyChannelItem = showItems2.get(i);
                                        } else if(showItems2.get(i).groupId == 2 && showItems2.get(i).showType == 2) {
                                            boyChannelItemWithTag = showItems2.get(i);
                                        } else {
                                            // Same split as the branch above, keyed on group 2
                                            // instead of group 1.
                                            showItems.add(showItems2.get(i));
                                        }

                                    }

                                }


                                // Inserting the list row at index 0 and then the inline row at
                                // index 0 puts the inline row first and the list row second. For
                                // example, with group ids 3 and 1 and the setting at 0, showItems2
                                // [3 inline, 3 list, 1 inline, 1 list] becomes [1 inline, 1 list,
                                // 3 inline, 3 list].
                                if(boyChannelItemWithTag != null){
                                    showItems.add(0,boyChannelItemWithTag);
                                }
                                if(boyChannelItem != null){
                                    showItems.add(0,boyChannelItem);
                                }

                            }

                            // Mode 1 makes every label its own showType 1 row. firstOfGroup marks
                            // the first label of each group so it can start a new line.
                            if (listType == 1) {
                                /*
                                    所有的内容都要在一行显示的话，每个分组的第一个内容需要另起一行
                                */
                                showItems.clear();
                                for (int i = 0; i < groupArray.length(); i++) {

                                    ArrayList<BookListLabelItem> list = new ArrayList<BookListLabelItem>();
                                    JSONObject item = groupArray.optJSONObject(i);
                                    int groupId = item.optInt("GroupId");
                                    JSONArray labels = item.optJSONArray("Labels");
                                    if (labels == null) {
                                        labels = new JSONArray();
                                    }
                                    for (int j = 0; j < labels.length(); j++) {
                                        JSONObject label = labels.optJSONObject(j);
                                        BookListLabelItem bookListLabelItem = new BookListLabelItem(label);
                                        bookListLabelItem.CategoryId = categoryId;
                                        bookListLabelItem.groupId = groupId;
                                        if (j == 0) {
                                            bookListLabelItem.firstOfGroup = true;
                                        }

                                        BookListLabelShowItem showItem = new BookListLabelShowItem();
                                        showItem.showType = 1;
                                        showItem.groupId = groupId;
                                        showItem.itemShowInline = bookListLabelItem;
                                        showItems.add(showItem);
                                    }
                                }
                            }

                        }
                    }
                } else {
                    // With no JSON at all, the error state is set through onFailure and control
                    // still falls through to refreshAdapter with the old rows.
                    onFailure(response);
                }

                refreshAdapter();
                // The toast appears only when nothing has been loaded yet and both network checks
                // report no connection.
                if (!isDataLoaded() && !NetworkUtil.isNetworkConnected() && !NetworkUtil.isNetworkAvailable()) {
                    QDToast.show(activity, ErrorCode.getResultMessage(-10004), false, ToastUtil.getToastOffset(activity));
                }

            }
        });
    }

    /**
     * Pushes the rows and the mode to the adapter. Any exception is logged and swallowed, so a
     * failure here cannot escape the network callback.
     */
    private void refreshAdapter() {
        try {
            adapter.setLabels(showItems);
            adapter.setColumnCount(listType);
            adapter.notifyDataSetChanged();


        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }


}
