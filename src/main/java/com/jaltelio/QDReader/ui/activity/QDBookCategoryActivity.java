/*
 * Two-pane category browser. The left list holds category groups fetched in one request, and the
 * right pane combines ads with the category page of the selected group. launch passes a site id.
 * onCreate builds the views, starts showLoadingMore for the left list and registers handlers for
 * left-item clicks and pull-to-refresh. Once the left list arrives, the item whose id matches the
 * site id is preselected and loadRightContent fills the right pane. loadRightContent zips the ad
 * request and the category-page request into one row list. categoryList and selectedIndex are
 * shared by the click, refresh and load paths, and every right-pane subscription is kept so
 * onDestroy can cancel it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookCategoryItem;
import com.jaltelio.QDReader.component.entity.BookCategoryLeftItem;
import com.jaltelio.QDReader.component.entity.BookCategoryRightItem;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.LeftCategoryAdapter;
import com.jaltelio.QDReader.ui.adapter.RightCategoryAdapter;
import com.jaltelio.QDReader.ui.view.LoadingView;
import com.jaltelio.QDReader.ui.widget.ad.ADUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * Serves as the loading view's reload listener; onNoticeClick reruns the left-list request.
 */
public class QDBookCategoryActivity extends BaseActivity implements LoadingView.ReloadListener {

    /**
     * Starts as the launch extra and is overwritten by loadRightContent with the selected
     * category's id. The "all works" button therefore opens the category loaded most recently.
     */
    private int siteId;

    private RecyclerView leftList;
    private QDRefreshLayout rightRefreshLayout;
    private LeftCategoryAdapter leftAdapter;
    private RightCategoryAdapter rightAdapter;

    /**
     * Holds every right-pane subscription so onDestroy can cancel any that are still in flight.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Index into categoryList of the highlighted left item. Pull-to-refresh reloads this item.
     */
    private int selectedIndex;
    private List<BookCategoryLeftItem> categoryList;
    private LoadingView loadingView;

    public static void launch(Context context, int siteId) {
        Intent intent = new Intent(context, QDBookCategoryActivity.class);
        intent.putExtra("site_id", siteId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        Intent intent = getIntent();
        // Layout, views and listeners are set up only when an intent is present.
        if (intent != null) {
            // Defaults to 0 when the extra is missing, so no left item matches and the first one
            // is preselected.
            siteId = intent.getIntExtra("site_id", 0);
            setContentView(R.layout.activity_book_category);
            setTitle(getString(R.string.fenlei));

            setMoreButton(getString(R.string.quanbuzuopin), 0, R.color.color_5d78c9, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookLibraryActivity.startBySite(QDBookCategoryActivity.this, siteId);
                }
            });

            loadingView = new LoadingView(this, getString(R.string.fenlei), false);
            loadingView.setOnClickReloadListener(this);

            leftList = (RecyclerView) findViewById(R.id.rvLeft);
            rightRefreshLayout = (QDRefreshLayout) findViewById(R.id.rvRight);
            leftList.setLayoutManager(new LinearLayoutManager(this));

            leftAdapter = new LeftCategoryAdapter(this);
            rightAdapter = new RightCategoryAdapter(this);

            leftList.setAdapter(leftAdapter);
            rightRefreshLayout.setAdapter(rightAdapter);
            rightRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh is ignored until the left list has loaded.
                    if (categoryList != null) {
                        BookCategoryLeftItem leftItem = categoryList.get(selectedIndex);
                        loadRightContent(leftItem.positions, leftItem.id);
                    }
                }
            });

            // The loading view stays up until the left-list request succeeds or fails.
            loadingView.showLoading();
            showLoadingMore();
            leftAdapter.setListener(new LeftCategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int pos) {
                    // Shows the right pane's loading state, records and highlights the clicked
                    // position, then reloads the right pane for that category.
                    if (rightRefreshLayout != null) {
                        rightRefreshLayout.showLoadingView();
                    }
                    selectedIndex = pos;
                    BookCategoryLeftItem item = categoryList.get(pos);
                    leftAdapter.setSelectedPosition(pos);
                    leftAdapter.notifyDataSetChanged();
                    if (item != null) {
                        loadRightContent(item.positions, item.id);
                    }
                }
            });
            trackView(new SingleTrackerItem(String.valueOf(siteId)));
        }
        final HashMap<String, Object> params = new HashMap<>();
        params.put("mSite",String.valueOf(siteId));
        withParams(this,params);
    }

    /**
     * Fetches the left category list. It is accepted only when the outer JSON has Result 0 and the
     * parsed ServerResponse has code 0.
     */
    private void showLoadingMore() {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().build();
        qdHttpClient.enqueueGet(toString(), Urls.getCategorySiteUnionPagesUrl(), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject obj = response.toJson();
                if (obj != null && obj.optInt("Result") == 0) {
                    Gson gson = new Gson();
                    final ServerResponse<List<BookCategoryLeftItem>> server = gson.fromJson(response.getData(),
                            new TypeToken<ServerResponse<List<BookCategoryLeftItem>>>() {
                            }.getType());
                    if (server.code == 0) {
                        categoryList = server.data;
                        leftAdapter.setItems(categoryList);
                        selectedIndex = 0;
                        // Preselect the category matching the requested site
                        for (int i = 0; i < categoryList.size(); ++i) {
                            if (categoryList.get(i).id == siteId) {
                                selectedIndex = i;
                            }
                        }
                        loadingView.hideLoading();
                        leftAdapter.setSelectedPosition(selectedIndex);
                        leftAdapter.notifyDataSetChanged();
                        // An empty list leaves nothing to load in the right pane.
                        final BookCategoryLeftItem item = categoryList.isEmpty() ? null : categoryList.get(selectedIndex);
                        if (item != null) {
                            loadRightContent(item.positions, item.id);
                        }
                    } else {
                        String message = server.message;
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp response) {
                loadingView.showError(response.getErrorMessage());
            }
        });
    }

    /**
     * zip waits for one value from each source before building the rows. The row order is a header
     * with the total count (viewType 3), ads (viewType 1) only when non-empty, and categories
     * (viewType 2). For a result with totalCount 40 and three categories and no ads, the list is
     * [3, 2].
     */
    private void loadRightContent(String[] positions, final int siteId) {
        this.siteId = siteId;
        // Combine the ads and the category page into one list for the right pane
        Subscription subscription = Observable.zip(loadAds(positions), loadCategoryPage(siteId), new Func2<ArrayList<QDADItem>, CategoryPageResult, List<BookCategoryRightItem>>() {
            @Override
            public List<BookCategoryRightItem> call(ArrayList<QDADItem> mAdItems, CategoryPageResult result) {
                List<BookCategoryRightItem> temp = new ArrayList<>();
                if (result != null) {
                    long totalCount = result.totalCount;
                    BookCategoryRightItem item = new BookCategoryRightItem();
                    item.totalCount = totalCount;
                    item.viewType = 3;
                    temp.add(item);
                }
                if (mAdItems != null && mAdItems.size() > 0) {
                    BookCategoryRightItem item = new BookCategoryRightItem();
                    item.viewType = 1;
                    item.mAdItems = mAdItems;
                    temp.add(item);
                }
                if (result != null) {
                    List<BookCategoryItem> categories = result.categories;
                    if (categories != null) {
                        BookCategoryRightItem item = new BookCategoryRightItem();
                        item.viewType = 2;
                        item.categoryItems = categories;
                        temp.add(item);
                    }
                }
                return temp;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<BookCategoryRightItem>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<BookCategoryRightItem> items) {
                        if (items != null) {
                            rightAdapter.setData(siteId, items);
                            rightAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Stops the pull-to-refresh spinner once the combined result has been
                        // delivered.
                        rightRefreshLayout.setRefreshing(false);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Adapts the ADUtil callback to an Observable. onEmpty emits null, and the zip function then
     * leaves out the ad row.
     */
    private Observable<ArrayList<QDADItem>> loadAds(final String[] positions) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeAds((Subscriber) o);
            }

            public void subscribeAds(final Subscriber<? super ArrayList<QDADItem>> subscriber) {
                ADUtil.loadAds(QDBookCategoryActivity.this, positions, new ADUtil.ADCallback() {
                    @Override
                    public void onLoaded(ArrayList<QDADItem> items) {
                        deliverAds(items, subscriber);
                    }

                    @Override
                    public void onEmpty() {
                        deliverAds((ArrayList<QDADItem>) null, subscriber);
                    }
                });
            }
        });
    }

    /**
     * Emits exactly one value and then completes, which zip needs from each source. A null
     * subscriber is ignored.
     */
    private void deliverAds(ArrayList<QDADItem> items, Subscriber<? super
            ArrayList<QDADItem>> subscriber) {
        if (subscriber != null) {
            subscriber.onNext(items);
            subscriber.onCompleted();
        }
    }

    @Override
    public void onNoticeClick() {
        showLoadingMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending right-pane loads so their callbacks don't touch views after the activity
        // is destroyed.
        if (subscriptions != null) {
            if (!subscriptions.isUnsubscribed()) {
                subscriptions.unsubscribe();
            }
        }
    }

    /**
     * Emits one CategoryPageResult per request, or null on network failure or a parse exception. A
     * nonzero Result emits an empty result (totalCount 0, categories null), which yields only the
     * header row. A missing Data object emits nothing.
     */
    private Observable<CategoryPageResult> loadCategoryPage(final int siteId) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeCategoryPage((Subscriber) o);
            }

            public void subscribeCategoryPage(final Subscriber<? super CategoryPageResult> subscriber) {
                final QDHttpClient qdHttpClient = new QDHttpClient.Builder().build();
                qdHttpClient.enqueueGet(toString(), Urls.getCategoryInfoUrl(siteId), new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qdHttpResp) {
                        try {
                            JSONObject object = qdHttpResp.toJson();
                            CategoryPageResult result = new CategoryPageResult();
                            if (object != null && object.optInt("Result") == 0) {
                                JSONObject dataObj = object.optJSONObject("Data");
                                if (dataObj == null) {
                                    // Returning with no Data emits nothing, so in this case zip
                                    // never fires.
                                    return;
                                }
                                long totalCount = dataObj.optLong("TotalCount");
                                JSONArray jsonArray = dataObj.optJSONArray("CategoryInfoPageList");
                                List<BookCategoryItem> categories = new ArrayList<>();
                                // Each array entry is parsed by the BookCategoryItem constructor.
                                // A non-object entry throws and leads to the null emission below.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        BookCategoryItem categoryItem = new BookCategoryItem(item);
                                        categories.add(categoryItem);
                                    }
                                }
                                result.totalCount = totalCount;
                                result.categories = categories;
                            }
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } catch (Exception exception) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp qdHttpResp) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Parsed right-pane data: the total count shown in the header row and the list shown in the
     * category row.
     */
    class CategoryPageResult {
        public long totalCount;
        public List<BookCategoryItem> categories;
    }
}
