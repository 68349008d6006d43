/*
 * Shows book lists grouped into tabs that are loaded from the server. showLoadingMore fetches the
 * group list, and showLabels builds one page per group: a QDRecomBookListSquareView for group 1
 * and a QDRecomBookListSquareTabView for every other group. It binds these pages to the pager and
 * indicator, then opens the group passed as "groupId" with "tagId" preselected in it. Selecting a
 * page, double-tapping the toolbar and bus events all lead to refreshPage or updateItem on the
 * page at currentIndex. The activity registers on the event bus in onCreate and unregisters in
 * onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.pagerindicator.PagerTitleProvider;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.LoadingView;
import com.jaltelio.QDReader.ui.view.QDRecomBookListSquareTabView;
import com.jaltelio.QDReader.ui.view.QDRecomBookListSquareView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 找书单
 */
public class QDRecomSquareActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Holds the pages in tab order, kept in step with tabTitles; it stays null until the first
     * successful load.
     */
    private ArrayList<View> tabViews;
    private List<String> tabTitles;
    private QDViewPagerIndicator indicator;
    private QDViewPager viewPager;
    private LoadingView loadingView;
    /**
     * The group to open at start; group 1 is also the only one given the non-tab page type.
     */
    private int groupId = 1;
    /**
     * Counts toolbar taps within the reset window; resetClickTask sets it back to 0.
     */
    private int clickCount = 0;
    private Gson gson;
    private int tagId;
    private UiHandler handler;
    /**
     * The position last refreshed or updated; bus events act on the page at this index.
     */
    private int currentIndex = 0;
    private Runnable resetClickTask = new Runnable() {

        @Override
        public void run() {
            clickCount = 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, true);
        setContentView(R.layout.v7_recom_booklist_sqaure_activity);
        setToolbarBackground(getColorById(R.color.app_background_white));
        // Without extras, the screen opens group 1 with tag 0.
        groupId = getIntent().getIntExtra("groupId", 1);
        tagId = getIntent().getIntExtra("tagId", 0);
        indicator = (QDViewPagerIndicator) findViewById(R.id.qdViewPagerIndicator);
        viewPager = (QDViewPager) this.findViewById(R.id.qdViewPager);
        setTitle(getString(R.string.main_shudan));

        loadingView = new LoadingView(this, getString(R.string.main_shudan), false);
        setMoreIcon(R.drawable.v7_ic_sousuo_heise, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        com.jaltelio.QDReader.framework.core.bus.BusProvider.getInstance().register(this);

        trackEvent("qd_P_BookList", false);
        // This one Gson instance is handed to every page that showLabels creates.
        if (gson == null) {
            gson = new Gson();
        }

        loadingView.showLoading();
        showLoadingMore();

        // The callback handles no messages; the handler only runs delayed runnables.
        handler = new UiHandler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                return false;
            }
        });

        // a double tap on the toolbar refreshes the current page
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap cancels the pending reset. A second tap within 1000 ms of the first
                // refreshes the current page and clears the count, while a lone tap is forgotten
                // after 1000 ms.
                handler.removeCallbacks(resetClickTask);
                if (clickCount >= 1) {
                    refreshPage(currentIndex);
                    clickCount = 0;
                } else {
                    clickCount++;
                    handler.postDelayed(resetClickTask, 1000);
                }
            }
        });

        loadingView.setOnClickReloadListener(new LoadingView.ReloadListener() {

            @Override
            public void onNoticeClick() {
                loadingView.showLoading();
                // After a reload tap, the spinner shows at once and the refetch starts 300 ms
                // later.
                toolbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingMore();
                    }
                }, 300);

            }
        });

        trackView((Object) null);
        withParams(this, new HashMap());
    }

    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(this, QDSearchActivity.class);

        // Asks the search screen for content type 4.
        intent.putExtra("SearchContentType", 4);
        startActivity(intent);

        trackEvent("qd_Q49", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        com.jaltelio.QDReader.framework.core.bus.BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        refreshPage(position);
    }

    /**
     * Records the position even when no pages exist yet, then reloads the page according to its
     * concrete type; any other view type is ignored. The position must be a valid index into
     * tabViews.
     */
    private void refreshPage(int position) {
        currentIndex = position;
        if (tabViews == null || tabViews.isEmpty()) {
            return;
        }

        View view = tabViews.get(position);

        if (view == null) {
            return;
        }

        if (view instanceof QDRecomBookListSquareView) {
            ((QDRecomBookListSquareView) view).loadData();
        } else if (view instanceof QDRecomBookListSquareTabView) {
            ((QDRecomBookListSquareTabView) view).reload();
        }
    }

    /**
     * Uses the same routing as refreshPage but patches the count of one item; handleEvent passes
     * event.time as bookListId.
     */
    private void updateItem(int position, int what, long bookListId, int count) {
        currentIndex = position;
        if (tabViews == null || tabViews.isEmpty()) {
            return;
        }

        View view = tabViews.get(position);

        if (view == null) {
            return;
        }

        if (view instanceof QDRecomBookListSquareView) {
            ((QDRecomBookListSquareView) view).updateItemCount(bookListId, what, count);
        } else if (view instanceof QDRecomBookListSquareTabView) {
            ((QDRecomBookListSquareTabView) view).updateListItemCount(bookListId, what, count);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showLoadingMore() {
        // The error view appears only when both checks report no network.
        if (!NetworkUtil.isNetworkAvailable() && !NetworkUtil.isNetworkConnected()) {
            loadingView.showError(ErrorCode.getResultMessage(-10004));
            loadingView.setVisibility(View.VISIBLE);
        } else {
            BookActionApi.fetchBookListOverview(this, new JsonCallback() {

                @Override
                public void onSuccess(JSONObject result, String formatMsg, int formatCode) {
                    loadingView.hideLoading();
                    loadingView.setVisibility(View.GONE);
                    // The anonymous TypeToken keeps the generic type, so Gson can build
                    // List<LabelItem> inside ServerResponse.
                    Type type =
                            new com.google.gson.reflect.TypeToken<ServerResponse<List<LabelItem>>>() {
                            }.getType();
                    ServerResponse<List<LabelItem>> serverResponse =
                            gson.fromJson(result.toString(), type);
                    // A non-zero code or missing data is routed to onFailure with the server
                    // message, which shows the error view.
                    if (serverResponse.code == 0 && serverResponse.data != null) {
                        showLabels(serverResponse.data);
                    } else {
                        onFailure(null, serverResponse.message);
                    }
                }

                @Override
                public void onFailure(QDHttpResp httpResp, String formatMsg) {
                    loadingView.hideLoading();
                    loadingView.showError(formatMsg);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showLabels(final List<LabelItem> labels) {
        if (labels == null || labels.isEmpty()) {
            return;
        }

        if (tabTitles == null) {
            tabTitles = new ArrayList<String>();
        }

        // Titles are rebuilt from scratch on each call.
        tabTitles.clear();

        if (tabViews == null) {
            tabViews = new ArrayList<View>();
        }

        int length = labels.size();
        for (int i = 0; i < length; i++) {
            LabelItem item = labels.get(i);
            // A null entry gets neither a title nor a page.
            if (item == null) {
                continue;
            }

            String name = item.getGroupName();
            tabTitles.add(name);
            if (item.getGroupId() == 1) {
                QDRecomBookListSquareView page = new QDRecomBookListSquareView(this, item, gson);
                tabViews.add(page);
            } else {
                int id = 0;
                // Only the page for the launch group receives the preselected tag; for example,
                // groupId 3 with tagId 12 gives the group-3 page 12, and every other page gets 0.
                if (item.getGroupId() == groupId) {
                    id = tagId;
                }
                QDRecomBookListSquareTabView page =
                        new QDRecomBookListSquareTabView(this, item, id, gson);
                tabViews.add(page);
            }
        }

        ListPagerAdapter adapter = new ListPagerAdapter(tabViews);
        adapter.setTitles(tabTitles);
        viewPager.setAdapter(adapter);
        indicator.bindViewPager(viewPager);

        indicator.setAdapter(new PagerTitleProvider() {

            @Override
            public Object getTitle(int position) {
                if (tabTitles == null) {
                    return null;
                }
                return tabTitles.get(position);
            }
        });

        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // When opened for group 1, the first page is loaded directly. Otherwise, after 150 ms the
        // pager moves to the matching group, and the resulting onPageSelected call loads that
        // page.
        if (groupId == 1) {
            refreshPage(0);
        } else {
            viewPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // If several items share groupId, the last match wins.
                    int length = labels.size();
                    for (int i = 0; i < length; i++) {
                        LabelItem item = labels.get(i);
                        if (item == null) {
                            continue;
                        }

                        if (item.getGroupId() == groupId) {
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            }, 150);
        }

    }

    /**
     * Receives TimedItem posts from the Otto bus. Types 504 and 505 update one count on the
     * current page, using event.time as the book list id, while any other type reloads the page
     * the pager shows. Exceptions are logged, not rethrown.
     */
    @Subscribe
    public void handleEvent(TimedItem event) {
        if (event == null) {
            return;
        }

        try {
            switch (event.getType()) {
                case 504: {
                    updateItem(currentIndex, event.getType(), event.time, event.count);
                    break;

                }
                case 505: {
                    updateItem(currentIndex, event.getType(), event.time, event.count);
                    break;

                }
                default: {
                    if (viewPager != null) {
                        refreshPage(viewPager.getCurrentItem());
                    }
                    break;
                }
            }

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Starts the screen without expecting a result, choosing the group to open and the tag to
     * preselect in it.
     */
    public static void start(Context ctx, int groupId, int tagId) {
        Intent intent = new Intent(ctx, QDRecomSquareActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("tagId", tagId);
        ctx.startActivity(intent);
    }
}
