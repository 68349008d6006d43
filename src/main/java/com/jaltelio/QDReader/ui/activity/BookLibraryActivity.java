/*
 * Shows a filterable, paged list of library books for one site. On creation, showHeader reads the
 * site id and an optional comma-separated key=value default filter from the launching Intent.
 * showFooter then fetches or reuses cached filter lines for the current site, applies any defaults
 * once, and hands the lines to the filter view; whether that view holds data decides whether the
 * app bar is shown. The filter view reports choices through onSiteTypeSelected and
 * onSelectionChanged, and the latter reloads page one when the selection ids change. Refresh and
 * load-more also go through loadBooks, which fills bookItems and rebinds the adapter, so siteId,
 * page and bookItems are shared by all these callbacks.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookLibraryApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.BookLibraryFilterLineItem;
import com.jaltelio.QDReader.component.entity.BookLibraryItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.NetUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDRecyclerView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookLibraryAdapter;
import com.jaltelio.QDReader.ui.view.BookLibraryFilterConditionView;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;
import com.jaltelio.QDReader.ui.widget.OperatingWaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for the folded header and as the filter view's selection
 * listener.
 */
public class BookLibraryActivity extends BaseActivity implements View.OnClickListener, BookLibraryFilterConditionView.FilterSelectionListener {
    /**
     * Per-site cache of filter lines, created on the first successful filter request; a site whose
     * entry is null or empty is requested again.
     */
    private SparseArray<ArrayList<BookLibraryFilterLineItem>> siteFilterLines;
    private ArrayList<BookLibraryItem> bookItems;
    private AppBarLayout appBarLayout;
    private QDRefreshLayout refreshLayout;
    private BookLibraryFilterConditionView filterConditionView;
    private TextView headerTitle;
    /**
     * Selection ids that last caused a reload; null until the first onSelectionChanged, so that
     * first call always loads.
     */
    private String lastSelectionIds;
    /**
     * showHeader overwrites this whenever an Intent is present, so this initial value only matters
     * without one.
     */
    private int siteId = QDBookType.TEXT_BOY.getValue();
    private BookLibraryAdapter libraryAdapter;
    private OperatingWaitingView loadingView;
    /**
     * Default filter values keyed by filter line key, plus "SiteType" for the site they belong to;
     * filled only when the Intent asks for defaults, and cleared once they have been applied to
     * that site's lines.
     */
    private final HashMap<String, Integer> defaultFilters = new HashMap<>();

    /**
     * Next page to request: reset to 1 on refresh and advanced after every successful load, even
     * one that returned no items.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_book_library);
        setWhiteToolbarBackground();
        setTitle(getString(R.string.quanbu));
        // Views must be bound before showFooter touches refreshLayout and filterConditionView, and
        // showHeader must run before showFooter so siteId and defaultFilters already come from the
        // Intent.
        onNoticeClick();
        showHeader();
        showFooter();

        Map<String, Object> properties = new HashMap<>();
        // Recorded after showHeader, so it holds the site taken from the Intent rather than the
        // field's initial value.
        properties.put("mSiteId", String.valueOf(siteId));
        withParams(BookLibraryActivity.this, properties);
    }

    private void onNoticeClick() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        filterConditionView = (BookLibraryFilterConditionView) findViewById(R.id.filterConditionView);
        findViewById(R.id.layoutFoldedHeader).setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        refreshLayout.setRefreshEnable(false);

        // The app bar that holds the filters stays hidden until updateHeaderVisibility finds
        // filter data.
        appBarLayout.setVisibility(View.GONE);
        filterConditionView.setCheckedChangedListener(this);

        refreshLayout.setEmptyViewInfo(getString(R.string.meiyouzhaodaoxiangguanneirong),
                R.drawable.v7_ic_empty_book_or_booklist, false);
        refreshLayout.setEmptyLayoutPadingTop(-DensityUtil.dp2px(250.0f));
        // This 50dp matches the padding loadBooks sets on error while the app bar is visible.
        refreshLayout.setErrorLayoutPaddingTop(DensityUtil.dp2px(50.0f));
        refreshLayout.setIsEmpty(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the filter view still has no lines, for example after an offline start, the
                // filters are fetched again before books are reloaded.
                if (filterConditionView.getDataSize() < 1) {
                    showFooter();
                }
                loadBooks(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadBooks(false);
            }
        });

        // Only prepares the recycler's look; the adapter is attached later by showLoadingMore2
        // after the first successful load.
        showLoadingMore();

        loadingView = (OperatingWaitingView) findViewById(R.id.loadingView);
        // Starts hidden; onSelectionChanged shows it and finishLoading hides it once a load ends.
        loadingView.show(false);
    }

    private void showLoadingMore() {
        QDRecyclerView recyclerView = refreshLayout.getQDRecycleView();
        Paint paint = new Paint();
        // Without a recycler view there is nothing to decorate, so this step is skipped.
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.addItemDecoration(DividerItemDecoration.create(this, R.color.color_e6ebf2, 16, 16));
        }
    }

    private void showHeader() {
        Intent data = getIntent();
        if (data != null) {
            // A missing extra falls back to TEXT, not to the field's initial TEXT_BOY.
            siteId = data.getIntExtra("siteId", QDBookType.TEXT.getValue());
            boolean hasDefault = data.getBooleanExtra("hasDefaultFilter", false);
            if (hasDefault) {
                // The site is stored under "SiteType" so showFooter applies these defaults only to
                // the filter lines of this same site.
                defaultFilters.put("SiteType", siteId);
                try {
                    // The extra is comma-separated key=value pairs: "a=3,b=7" puts a→3 and b→7,
                    // while "c" or "d=1=2" split into other than two parts and are skipped.
                    String[] arr = data.getStringExtra("filter").split(",");
                    String[] splitLine;
                    for (int i = 0; i < arr.length; i++) {
                        splitLine = arr[i].split("=");
                        if (splitLine.length == 2) {
                            defaultFilters.put(splitLine[0], Integer.valueOf(splitLine[1]));
                        }
                    }
                } catch (Exception e) {
                    // A missing filter extra or a non-numeric value lands here; pairs parsed
                    // before the failure stay in defaultFilters along with SiteType.
                    Logger.exception(e);
                }
            }
        }
    }


    /**
     * Opens the library for a site with no preset filter selections.
     */
    public static void startBySite(Context context, int siteId) {
        Intent intent = new Intent(context, BookLibraryActivity.class);
        intent.putExtra("siteId", siteId);
        intent.putExtra("hasDefaultFilter", false);
        context.startActivity(intent);
    }

    /**
     * filter must be in the key=value,key=value form that showHeader parses; siteId also becomes
     * the SiteType those defaults belong to.
     */
    public static void startWithFilter(Context context, int siteId, String filter) {
        Intent intent = new Intent(context, BookLibraryActivity.class);
        intent.putExtra("siteId", siteId);
        intent.putExtra("hasDefaultFilter", true);
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutFoldedHeader:
                if (v.getVisibility() == View.VISIBLE) {
                    // Expands the filter app bar and returns the list to its top together, so the
                    // filters come back into view.
                    appBarLayout.setExpanded(true, true);
                    scrollListTo(0);
                }
                break;
            default:
                break;
        }
    }

    private void showFooter() {

        ArrayList<BookLibraryFilterLineItem> data;
        // Offline, the app bar is synced to whatever the filter view holds and the list shows the
        // no-network message; no filter request is made, and onRefresh calls this again while the
        // filter view is empty.
        if (!NetUtil.isNetworkAvailable(this)) {
            updateHeaderVisibility();
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
        } else {
            // Cached lines for this site are reused; only a missing or empty entry triggers a
            // network request.
            data = (siteFilterLines == null ? null : siteFilterLines.get(siteId));
            if (data == null || data.size() < 1) {
                BookLibraryApi.requestBookFilters(this, siteId, new BookLibraryApi.FilterListCallback() {
                    @Override
                    public void onSuccess(ArrayList<BookLibraryFilterLineItem> data) {

                        //=== 服务端获取到数据之后替换为之前的filter的key和value -- S
                        //sitetype默认值
                        if (defaultFilters.size() > 0) {
                            //有需要默认显示的第一步拿出sitetype的值
                            int defaultSite = 0;
                            if (defaultFilters.containsKey("SiteType")) {
                                defaultSite = defaultFilters.get("SiteType");
                            }
                            //defaultSite与当前数据的site一样时，开始给数据的每一行加载默认值
                            if (defaultSite == siteId) {
                                // Defaults apply only when the loaded lines belong to the site
                                // they were given for; for any other site they are kept until that
                                // site's lines load.
                                for (int i = 0; i < (data == null ? 0 : data.size()); i++) {
                                    BookLibraryFilterLineItem filterLine = data.get(i);
                                    if (filterLine != null) {
                                        //从默认数据中取出需要显示的每一行数据的值
                                        String lineKey = filterLine.getKey();
                                        if (defaultFilters.containsKey(lineKey)) {
                                            int defaultLineValue = defaultFilters.get(lineKey);
                                            // A value of 0 or less counts as no default and leaves
                                            // that line's selection untouched.
                                            if (defaultLineValue > 0) {
                                                //每一行数据对应有默认值的选中之后
                                                int thisId = filterLine.setSelectedId(defaultLineValue);
                                                //选中有效地值时继续给子选项加载默认
                                                if (thisId > -1) {
                                                    // Only when setSelectedId returns a non-negative id
                                                    // does the chosen option's secondary line get a
                                                    // default, looked up by its own key: with
                                                    // {SiteType=5, cat=3, sub=9}, line "cat" selects 3
                                                    // and its secondary line "sub" selects 9.
                                                    BookLibraryFilterLineItem filterSecondLine = filterLine.getSelectedSecondaryLineItem();
                                                    if (filterSecondLine != null) {
                                                        //选中值不为空的子选项拿到他的key值从默认数据中拿出子选项的默认值
                                                        String secondLineKey = filterSecondLine.getKey();
                                                        if (defaultFilters.containsKey(secondLineKey)) {
                                                            int defaultSecondLineValue = defaultFilters.get(secondLineKey);
                                                            //赋值
                                                            if (defaultSecondLineValue > 0) {
                                                                filterSecondLine.setSelectedId(defaultSecondLineValue);
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                                //加载完毕清空数据 各节点控制好不要额外进来了，在行默认值或子默认值都没用的
                                defaultFilters.clear();
                            }

                        }
                        //=== 服务端获取到数据之后替换默认项 -- E
                        filterConditionView.setFilterData(siteId, data);
                        if (siteFilterLines == null)
                            siteFilterLines = new SparseArray<>();
                        // Cached after the defaults are applied, so reused lines keep the
                        // preselected ids; a null list is stored too, and the next lookup for this
                        // site then requests again.
                        siteFilterLines.put(siteId, data);
                        updateHeaderVisibility();
                    }

                    @Override
                    public void onError(int code, String message) {

                        // On failure only a single site line is shown so the site can still be
                        // switched; nothing is cached, so this site is requested again next time.
                        ArrayList<BookLibraryFilterLineItem> siteLines = new ArrayList<>();
                        siteLines.add(BookLibraryFilterLineItem.getDefaultSiteLine(siteId));
                        filterConditionView.setFilterData(siteId, siteLines);
                        updateHeaderVisibility();

                        // The error goes through showSection only while the filter view is
                        // visible.
                        if (filterConditionView.getVisibility() == View.VISIBLE) {
                            showSection(message);
                        }
                    }
                });
            } else {
                filterConditionView.setFilterData(siteId, data);
                updateHeaderVisibility();
            }
        }

    }

    private void updateHeaderVisibility() {
        if (filterConditionView != null) {
            // Shows the app bar when the filter view has lines and hides it when empty, changing
            // visibility only when it differs.
            if (filterConditionView.getDataSize() > 0 && appBarLayout.getVisibility() != View.VISIBLE) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else if (filterConditionView.getDataSize() < 1 && appBarLayout.getVisibility() != View.GONE) {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadBooks(final boolean refresh) {
        if (!NetUtil.isNetworkAvailable(this)) {
            // Before any books have loaded the list area shows the no-network error; once books
            // exist they stay and the message goes through showSection.
            if (notifyLanguageChanged() < 1) {
                refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            } else {
                showSection(ErrorCode.getResultMessage(-10004));
            }
            finishLoading(false);
        } else {
            // A refresh restarts at page 1 and re-arms load-more; load-more keeps the current
            // page.
            if (refresh) {
                page = 1;
                refreshLayout.setLoadMoreComplete(false);
            }
            // Always 20 books per page, filtered by the filter view's current selection ids.
            BookLibraryApi.requestLibraryBooks(this, page, 20, filterConditionView.getSelectionIds(), new BookLibraryApi.BookListCallback() {
                @Override
                public void onSuccess(int total, ArrayList<BookLibraryItem> data) {
                    finishLoading(false);
                    if (refresh) {
                        scrollListTo(0);
                    }
                    // The list is created on the first success; later refreshes clear it so the
                    // new first page replaces the old rows.
                    if (bookItems == null) {
                        bookItems = new ArrayList<>();
                    } else if (refresh) {
                        bookItems.clear();
                    }
                    // A page whose items are all already in the list is not appended again; a null
                    // or empty page adds nothing.
                    if (data != null && data.size() > 0 && !bookItems.containsAll(data)) {
                        bookItems.addAll(data);
                    }
                    // The load-more completion flag is ResultCodes.isOk applied to the returned
                    // item count, with 0 for a null list.
                    refreshLayout.setLoadMoreComplete(ResultCodes.isOk(data == null ? 0 : data.size()));
                    page++;
                    // Rebinds the whole list and the current siteId after every successful page.
                    showLoadingMore2();

                }

                @Override
                public void onError(int code, String message) {
                    finishLoading(false);
                    // With no books shown, the error fills the list, padded down 50dp while the
                    // filter app bar is visible; otherwise the loaded books stay and the message
                    // goes through showSection.
                    if (notifyLanguageChanged() < 1) {
                        int errorPadding = appBarLayout != null && appBarLayout.getVisibility() == View.VISIBLE ? DensityUtil.dp2px(50.0f) : 0;
                        refreshLayout.setErrorLayoutPaddingTop(errorPadding);
                        refreshLayout.setLoadingError(message);
                    } else {
                        showSection(message);
                    }

                }
            });
        }

    }

    private void showLoadingMore2() {
        // The adapter is created once, on the first successful load, and reused afterwards.
        if (this.libraryAdapter == null) {
            libraryAdapter = new BookLibraryAdapter(this);
            refreshLayout.setAdapter(libraryAdapter);
        }
        libraryAdapter.setItems(bookItems, siteId);
        libraryAdapter.notifyDataSetChanged();
    }

    private void finishLoading(boolean loadMore) {
        // Every call in this class passes false, so each one stops the refresh spinner and hides a
        // visible waiting view 200 ms later.
        if (!loadMore) {
            refreshLayout.setRefreshing(false);
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.show(false);
                    }
                }, 200);
            }
        }
    }

    private void scrollListTo(final int index) {
        if (refreshLayout != null) {
            refreshLayout.scrollToPosition(index);
        }
    }

    private int notifyLanguageChanged() {
        // Number of books loaded so far, 0 before the first success; callers use it to choose
        // between a full-list error and showSection.
        return bookItems == null ? 0 : bookItems.size();
    }

    @Override
    public void onSiteTypeSelected(long siteType) {
        // A new site only reloads filter lines, from cache or network; this method itself does not
        // reload books.
        if (siteId != siteType) {
            siteId = (int) siteType;
            showFooter();
        }
    }

    @Override
    public void onSelectionChanged(String title) {
        // The title always updates, but books reload only when the selection ids differ from the
        // last reload, so repeating the same selection does not refetch.
        headerTitle.setText(title);
        // Treats a missing filter view as an empty selection string.
        String curSelectionIds = filterConditionView == null ? "" : filterConditionView.getSelectionIds();
        if (lastSelectionIds == null || !lastSelectionIds.equals(curSelectionIds)) {
            lastSelectionIds = curSelectionIds;
            loadingView.show(true);
            loadBooks(true);
        }
    }
}
