/*
 * Shows a ranking screen with two parts: a side tab list of rankings for the current book type and
 * category, and a paged, pull-to-refresh list of books for the selected ranking. On creation it
 * reads the launch extras, builds the title and the views, then requests the ranking list. Parsing
 * that list picks a tab (the one matching listId, else the first) and requests page 1 of its
 * books. Tab clicks, sub-item picks, pull-to-refresh, load-more and the title popup filter change
 * listId, pageIndex, bookType or categoryId, then re-request the books or the whole ranking list.
 * Two global QDConfig settings carry state between callbacks: "RankingClickLocation" records
 * whether the ranking list last loaded ("1") or failed ("0"), and "IsRefreshOrLoadMore" records
 * what started the last book request ("0" refresh, "1" load more, "2" tab switch).
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.RankingApi;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.RankingBookItem;
import com.jaltelio.QDReader.component.entity.RankingListItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.helper.RecyclerItemClickListener;
import com.jaltelio.QDReader.framework.widget.recyclerview.helper.RecyclerViewWrapper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RankingBookAdapter;
import com.jaltelio.QDReader.ui.adapter.RankingCategoryAdapter;
import com.jaltelio.QDReader.ui.dialog.RankingFilterPopupWindow;
import com.jaltelio.QDReader.ui.dialog.RankingListDialog;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class RankingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, QDOverScrollRefreshLayout.LoadMoreListener, RecyclerItemClickListener.ItemClickCallback {
    /**
     * Action types of a RankingListItem: 2 opens the sub-ranking dialog and labels the list with
     * the chosen sub item's name, while 1 opens the item's link and uses the wangqi label.
     */
    private static final int STATE_Normal_Click= 2;
    private static final int STATE_Wangqi_Click= 1;
    /**
     * The 1-based page requested next. It is reset to 1 whenever the ranking changes, raised by
     * load-more, and lowered again if that load fails.
     */
    private int pageIndex = 1;
    /**
     * Both branches of onNoticeClick overwrite this, so the initial value never reaches a request.
     */
    private int bookType = QDBookType.TEXT.getValue();
    /**
     * -1 means no category; loadBooks blanks category names only when a category is set.
     */
    private long categoryId = -1;
    /**
     * Id of the ranking whose books are shown. After a dialog pick it holds a sub item's id, so it
     * can differ from the selected tab's own id.
     */
    private int listId;
    private String title = "";
    private ImageView arrowView;
    private TextView titleView;
    private ListView tabListView;
    private List<RankingListItem> rankingItems;
    private RankingCategoryAdapter tabAdapter;
    /**
     * Index into rankingItems of the highlighted tab; the getters below bounds-check it and fall
     * back to "" or 0.
     */
    private int selectedIndex = 0;

    private QDRefreshLayout refreshLayout;
    private RecyclerItemClickListener itemClickListener;
    private List<RankingBookItem> bookItems;
    private RankingBookAdapter bookAdapter;
    private RankingFilterPopupWindow rankingPopup;
    /**
     * Set false when a book request starts and true when it succeeds or fails. Tab clicks are
     * therefore ignored while a book request is in flight and before the first one finishes.
     */
    private boolean loading = false;
    private RankingListDialog subItemDialog;
    /**
     * Only passed to withParams; loadBooks sets the literal 6 on each book instead.
     */
    private int extType = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // Order matters here: the extras must be read before the title is built, and both
        // tabListView and refreshLayout must exist before notifyLanguageChanged, whose callbacks
        // use them.
        onNoticeClick();
        showLoadingMore();
        showHeader();
        showFooter();
        refreshLayout.showLoadingView();
        notifyLanguageChanged();

        // These are built after onNoticeClick, so they carry the launch values rather than the
        // field defaults.
        Map<String, Object> params = new HashMap<>();
        params.put("mBookType", String.valueOf(bookType));
        params.put("mCategoryId", String.valueOf(categoryId));
        params.put("mSelectedListId", String.valueOf(listId));
        params.put("mExtType", String.valueOf(extType));
        withParams(this, params);
    }


    @Override
    protected void onDestroy() {
        // Both windows are dismissed here so neither outlives the activity.
        if (rankingPopup != null) {
            rankingPopup.dismiss();
        }
        if (subItemDialog != null && subItemDialog.isShowing()) {
            subItemDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back closes an open filter popup and consumes the key; otherwise the key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && rankingPopup != null && rankingPopup.isShowing()) {
            rankingPopup.dismiss();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }


    /**
     * Reads the extras written by start(). Without an intent it falls back to a boy-text ranking
     * with listId -1, which matches no tab, so parseRankingList will choose the first tab.
     */
    private void onNoticeClick() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            bookType = intent.getIntExtra("siteId", QDBookType.TEXT_BOY.getValue());
            listId = intent.getIntExtra("listId", -1);
            categoryId = intent.getLongExtra("categoryId", -1L);
        } else {
            bookType = QDBookType.TEXT_BOY.getValue();
            listId = -1;
            categoryId = -1;
        }
    }

    /**
     * These extra keys must match the ones onNoticeClick reads.
     */
    public static void start(Context context, String title, int siteId, int listId, long categoryId) {
        Intent intent = new Intent(context, RankingActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("siteId", siteId);
        intent.putExtra("listId", listId);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    private void showLoadingMore() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.layoutTitle).setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tvTitle);
        arrowView = (ImageView)findViewById(R.id.ivArrow);

        // A "rank·type" title is built from string resources only when no usable title was passed,
        // and a tracking event fires for each type except audio books.
        if (FormatUtils.isBlank(title)) {
            if (bookType == QDBookType.TEXT_GIRL.getValue()) {
                title = String.format("%1$s·%2$s", getString(R.string.comic_rank), getString(R.string.nvsheng));
                trackEvent("qd_P_rank_girl", false);
            } else if (bookType == QDBookType.PUBLICATION.getValue()) {
                title = String.format("%1$s·%2$s", getString(R.string.comic_rank), getString(R.string.chuban));
                trackEvent("qd_P_rank_chuban", false);
            } else if (bookType == QDBookType.COMIC.getValue()) {
                title = String.format("%1$s·%2$s", getString(R.string.comic_rank), getString(R.string.comic));
                trackEvent("qd_P_rank_comic", false);
            } else if (bookType == QDBookType.AUDIO.getValue()) {
                title = String.format("%1$s·%2$s", getString(R.string.comic_rank), getString(R.string.audio_book));
            } else {
                title = String.format("%1$s·%2$s", getString(R.string.comic_rank), getString(R.string.nansheng));
                trackEvent("qd_P_rank_boy", false);
            }
        }
        titleView.setText(title);
    }

    private void showHeader() {
        tabListView = (ListView)findViewById(R.id.listViewTab);
        tabListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click counts only when no book request is running and the position is a valid
                // tab.
                if (loading && position > -1 && position < (rankingItems != null ? rankingItems.size() : 0)) {
                    try {
                        pageIndex = 1;
                        selectedIndex = position;
                        tabAdapter.setSelectedPosition(selectedIndex);
                        tabAdapter.notifyDataSetChanged();
                        refreshLayout.setLoadMoreComplete(false);
                        RankingListItem item = rankingItems.get(selectedIndex);
                        if (item != null) {
                            // Clicking the ranking already loaded only moves the highlight. A
                            // different id switches ranking, marks the request as "2" so failures
                            // go to the error view and the offline notice is skipped, then loads
                            // page 1.
                            if (listId != item.getId()) {
                                listId = item.getId();
                                QDConfig.getInstance().SetSetting("IsRefreshOrLoadMore", "2");
                                refreshLayout.scrollToPosition(0);
                                refreshLayout.showLoadingView();
                                loadBooks(false);
                            }
                        }
                        // The dialog is dismissed and dropped on every valid tab click, so the
                        // next showSubItemDialog builds a fresh one.
                        dismissSubItemDialog();
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
            }
        });
        // The tabs stay hidden until the ranking list loads; notifyLanguageChanged shows or hides
        // them.
        tabListView.setVisibility(View.GONE);
    }

    private void showFooter() {
        refreshLayout = (QDRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnQDScrollListener(new QDOverScrollRefreshLayout.QDScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Tabs are disabled while the book list is dragged and re-enabled once it is idle;
                // the settling state leaves them unchanged.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        tabListView.setEnabled(false);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        tabListView.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        refreshLayout.getQDRecycleView().addItemDecoration(DividerItemDecoration.create(this, R.color.color_e6ebf2, 70, 16));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
            } break;
            case R.id.layoutTitle: {
                showRankingPopup(v);
            } break;
        }
    }

    @Override
    public void onItemClick(View childView, int position, long id) {
        // The clicked position is ignored: any book click runs the selected tab's action.
        performItemAction();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setLoadMoreComplete(false);
        QDConfig.getInstance().SetSetting("IsRefreshOrLoadMore", "0");
        pageIndex = 1;
        // "0" is the default and is also written on failure, so a refresh after a failed ranking
        // list retries the whole list. Otherwise only the current ranking's books reload from page
        // 1.
        int state = Integer.parseInt(QDConfig.getInstance().GetSetting("RankingClickLocation", "0"));
        // 榜单列表未加载成功时重新加载榜单列表
        if (state == 0) {
            notifyLanguageChanged();
        } else {
            loadBooks(true);
        }
    }

    @Override
    public void onLoadMore() {
        QDConfig.getInstance().SetSetting("IsRefreshOrLoadMore", "1");
        // Incremented before the request; the load-more failure path undoes this so the same page
        // is retried.
        pageIndex ++;
        loadBooks(false);
    }

    /**
     * The list is created on first use and emptied in place afterwards.
     */
    private void clearRankingItems() {
        if (rankingItems == null) {
            rankingItems = new ArrayList<>();
        } else {
            rankingItems.clear();
        }
    }

    /**
     * Same create-or-clear pattern, applied to the book list.
     */
    private void initRiskHandler() {
        if (bookItems == null) {
            bookItems = new ArrayList<>();
        } else {
            bookItems.clear();
        }
    }

    private void notifyLanguageChanged() {
        // Requests the rankings for the current bookType and categoryId. It runs at start, on a
        // refresh after a failed ranking list, and when the filter changes.
        RankingApi.getRankingSubList(this, bookType, categoryId,new ResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                QDConfig.getInstance().SetSetting("RankingClickLocation", "1");
                tabListView.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = resp.toJson();
                    parseRankingList(jsonObject);
                } catch (Exception e) {
                    Logger.exception(e);
                    // A response that cannot be parsed is handled as a failed request.
                    onFailure(resp);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                // The list is marked unloaded so the next refresh retries it. The tabs are hidden
                // and the book list emptied before showPrepare redraws it.
                QDConfig.getInstance().SetSetting("RankingClickLocation", "0");
                tabListView.setVisibility(View.GONE);
                initRiskHandler();
                refreshLayout.setRefreshing(false);
                if (!refreshLayout.isErrorViewShowing()) {
                    refreshLayout.setEmptyData(false);
                    refreshLayout.setLoadingError(resp.getErrorMessage());
                }
                showPrepare();
            }
        });
    }

    private void parseRankingList(JSONObject json) {
        try {
            clearRankingItems();
            // A missing "Data" array gives zero rankings.
            JSONArray array = json.optJSONArray("Data");
            for (int i = 0, len = array == null ? 0 : array.length(); i < len; i++) {
                JSONObject item = array.getJSONObject(i);
                rankingItems.add(new RankingListItem(item));
            }

            if (tabAdapter == null) {
                tabAdapter = new RankingCategoryAdapter(this, rankingItems);
                tabListView.setAdapter(tabAdapter);
            } else {
                tabAdapter.setItems(rankingItems);
                tabAdapter.notifyDataSetChanged();
            }

            // Reselects the tab whose id equals listId, else the first. With the launch default of
            // -1, for example, nothing matches and tab 0 is chosen.
            selectedIndex = 0;
            for (int i = 0; i < rankingItems.size(); i++) {
                if (listId == rankingItems.get(i).getId()) {
                    selectedIndex = i;
                    break;
                }
            }
            tabAdapter.setSelectedPosition(selectedIndex);
            tabAdapter.notifyDataSetChanged();

            // Books from the previous ranking are dropped and the loading view shown before page 1
            // is requested.
            pageIndex = 1;
            if (bookItems != null) {
                bookItems.clear();
                refreshLayout.setIsEmpty(false);
                refreshLayout.showLoadingView();
            }
            // listId is normalized to the chosen tab's id. With zero rankings, get(0) throws, the
            // catch logs it, and no book request is sent.
            listId = rankingItems.get(selectedIndex).getId();
            refreshLayout.setLoadMoreComplete(false);
            loadBooks(false);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void loadBooks(final boolean isRefresh) {
        // Pull-to-refresh re-enables load-more before fetching page 1 again.
        if (isRefresh) {
            refreshLayout.setLoadMoreComplete(false);
        }
        // The last argument is true for every call except pull-to-refresh.
        RankingApi.getRankingBooks(this, bookType, listId, categoryId, pageIndex, !isRefresh, new ResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                loading = false;
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                refreshLayout.setRefreshing(false);
                loading = true;
                try {
                    JSONObject json = resp.toJson();
                    if (json.getInt("Result") == 0) {
                        if (bookItems == null) {
                            bookItems = new ArrayList<>();
                        }
                        // A refresh or page 1 replaces the list and scrolls to the top; later
                        // pages append.
                        if (isRefresh || pageIndex == 1) {
                            refreshLayout.scrollToPosition(0);
                            initRiskHandler();
                        }
                        JSONArray array = json.optJSONArray("Data");
                        if (array != null && array.length() != 0) {
                            List<RankingBookItem> items = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obook = array.getJSONObject(i);

                                RankingBookItem book = new RankingBookItem(obook);
                                // Each book is tagged with the current request context. bookType
                                // serves as both book type and site id, and categoryId is narrowed
                                // to int.
                                book.setBookType(bookType);
                                book.setCategoryId((int)categoryId);
                                book.setRankId(listId);
                                book.setSiteId(bookType);
                                book.setExtType(6);
                                if (categoryId != -1) {
                                    book.setCategoryName("");
                                }
                                items.add(book);
                            }

                            // Membership is judged by RankingBookItem.equals; the page is appended
                            // unless every item in it is already present.
                            if (!bookItems.containsAll(items)) {
                                bookItems.addAll(items);
                            }
                        } else {
                            // An empty or missing page marks load-more complete, so the layout
                            // stops requesting further pages.
                            refreshLayout.setLoadMoreComplete(true);
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                    // Parse errors take the failure path and skip the redraw. A non-zero Result
                    // instead leaves bookItems unchanged and still redraws.
                    onFailure(resp);
                    return;
                }

                showPrepare();
                if (!refreshLayout.isErrorViewShowing()) {
                    // The message for code -10004 appears only if no error view is up, the request
                    // did not come from a tab switch, and the device reports no connection.
                    int state = Integer.parseInt(QDConfig.getInstance().GetSetting("IsRefreshOrLoadMore", "0"));
                    if (state != 2) {
                        if (!NetworkUtil.isConnected() && !NetworkUtil.isNetworkAvailable()) {
                            showSection(ErrorCode.getResultMessage(-10004));
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                loading = true;
                // Handling depends on what last wrote this setting. Refresh ("0") and tab switch
                // ("2") show the error view; load-more ("1") rolls pageIndex back and shows the
                // message through showSection. parseRankingList and dialog picks do not write the
                // setting, so they inherit the last value.
                int state = Integer.parseInt(QDConfig.getInstance().GetSetting("IsRefreshOrLoadMore", "0"));
                switch (state) {
                    case 0:
                    case 2: {
                        if (!refreshLayout.isErrorViewShowing()) {
                            refreshLayout.setLoadingError(resp.getErrorMessage());
                        }
                    } break;
                    case 1: {
                        pageIndex--;
                        showSection(resp.getErrorMessage());
                    } break;
                }
            }
        });
    }

    private void showPrepare() {
        // The adapter, its wrapper decoration and the item click listener are created once, on the
        // first redraw.
        if (bookAdapter == null) {
            bookAdapter = new RankingBookAdapter(this);
            refreshLayout.setAdapter(bookAdapter);

            RecyclerViewWrapper wrapper = new RecyclerViewWrapper(bookAdapter);
            refreshLayout.getQDRecycleView().addItemDecoration(wrapper);

            itemClickListener = new RecyclerItemClickListener(refreshLayout.getQDRecycleView(), wrapper);
            itemClickListener.setItemClickCallback(this);
            refreshLayout.getQDRecycleView().addOnItemTouchListener(itemClickListener);
        }
        try {
            if (!refreshLayout.isErrorViewShowing()) {
                refreshLayout.setCheckEmpty(true);
            }
            // This throws when rankingItems is null or selectedIndex is out of range; the catch
            // then logs it and skips the rest of the redraw.
            bookAdapter.setSource(rankingItems.get(selectedIndex).getName());
            bookAdapter.setData((ArrayList) bookItems, getSelectedItemDesc(), getActionName(), getActionType());
            // Book clicks are enabled only when the selected ranking has a sub item description.
            // Removing before adding keeps the listener registered at most once.
            if (FormatUtils.isBlank(getSelectedItemDesc())) {
                refreshLayout.getQDRecycleView().removeOnItemTouchListener(itemClickListener);
            } else {
                refreshLayout.getQDRecycleView().removeOnItemTouchListener(itemClickListener);
                refreshLayout.getQDRecycleView().addOnItemTouchListener(itemClickListener);
            }
            bookAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * These three getters return the empty value when selectedIndex falls outside rankingItems or
     * the item is null.
     */
    private String getSelectedItemDesc() {
        if (selectedIndex <= -1
                || rankingItems == null
                || selectedIndex >= rankingItems.size()) {
            return "";
        }
        RankingListItem item = rankingItems.get(selectedIndex);
        if (item == null) {
            return "";
        }
        return item.getSelectedSubItemDesc();
    }

    private String getActionName() {
        if (selectedIndex <= -1
                || rankingItems == null
                || selectedIndex >= rankingItems.size()) {
            return "";
        }
        RankingListItem item = rankingItems.get(selectedIndex);
        if (item == null) {
            return "";
        }
        // Action type 1 gives the wangqi string, 2 gives the current sub item's name, and any
        // other type gives "".
        return item.getActionType() == STATE_Wangqi_Click ? getString(R.string.wangqi) : (item.getActionType() == STATE_Normal_Click ? item.getSelectedSubItemName() : "");
    }

    private int getActionType() {
        if (selectedIndex <= -1
                || rankingItems == null
                || selectedIndex >= rankingItems.size()) {
            return 0;
        }
        RankingListItem item = rankingItems.get(selectedIndex);
        if (item == null) {
            return 0;
        }
        return item.getActionType();
    }

    /**
     * 显示排行榜分类布局
     */
    private void showRankingPopup(View anchor) {
        // The popup and its listeners are built once and then reused.
        if (rankingPopup == null) {
            rankingPopup = new RankingFilterPopupWindow(this, new RankingFilterPopupWindow.RankingFilterListener() {
                @Override
                public void onCategorySelected(long type, String title) {
                    // A type change only resets the tab index and title; nothing reloads until a
                    // filter is chosen.
                    if (bookType != type) {
                        selectedIndex = 0;
                    }
                    titleView.setText(title);
                }

                @Override
                public void onFilterSelected(long typeId, long categoryId, String title) {
                    // A changed type or category reloads the whole ranking list, which in turn
                    // reloads the books.
                    if (bookType != (int) typeId || RankingActivity.this.categoryId != categoryId) {
                        bookType = (int) typeId;
                        RankingActivity.this.categoryId = categoryId;
                        titleView.setText(title);
                        notifyLanguageChanged();
                    }
                }
            });
            rankingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (arrowView != null) {
                        arrowView.setRotation(0);
                    }
                }
            });
        }
        // Title clicks toggle the popup, which is synced to the current type and category before
        // it is shown.
        if (!rankingPopup.isShowing()) {
            rankingPopup.selectBookType(bookType, categoryId);
            rankingPopup.showAsDropDown(anchor);
        } else {
            rankingPopup.dismiss();
        }
        arrowView.setRotation(180);
    }

    private void performItemAction() {
        if (selectedIndex <= -1
                || selectedIndex >= ( rankingItems == null ? 0 : rankingItems.size())) {
            return;
        }

        RankingListItem item = rankingItems.get(selectedIndex);
        if (item == null) {
            return;
        }

        // Type 1 opens the item's action URL and type 2 opens the sub item dialog; other types do
        // nothing.
        if (item.getActionType() == STATE_Wangqi_Click) {
            openLink(item.getActionUrl());
        } else if (item.getActionType() == STATE_Normal_Click) {
            showSubItemDialog();
        }
    }

    private void showSubItemDialog() {
        if (selectedIndex < 0
                || rankingItems == null
                || selectedIndex >= rankingItems.size()) {
            return;
        }
        if (subItemDialog == null) {
            subItemDialog = new RankingListDialog(this);
        }
        final RankingListItem item = rankingItems.get(selectedIndex);
        ArrayList<String> subItems = item.getSubItemNames();
        // No dialog is shown when there are no sub item names.
        if (subItems != null && subItems.size() > 0) {
            subItemDialog.setItems(subItems, item.getSelectedSubIndex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Picking a sub item points listId at that sub item and reloads page 1, while
                    // the same tab stays selected.
                    item.setSelectedSubIndex(which);
                    listId = item.getSelectedSubItemId();
                    pageIndex = 1;
                    refreshLayout.setLoadMoreComplete(false);
                    if (bookItems != null) {
                        bookItems.clear();
                    }
                    loadBooks(false);
                }
            });
            subItemDialog.show();
        }
    }

    private void dismissSubItemDialog() {
        if (subItemDialog != null) {
            subItemDialog.dismiss();
            subItemDialog = null;
        }
    }
}
