/*
 * Fetches the book-list groups from the server the first time the fragment becomes visible, then
 * builds one page view per group and binds the pages to a view pager with a title indicator. A
 * group with id 1 gets a QDRecomBookListSquareView, and every other group gets a
 * QDRecomBookListSquareTabView. Selecting a page records a tracking item and asks that page to
 * load or reload. TimedItem events from the shared EventBus either push a count change into the
 * current page (types 504 and 505) or reload it. The loading view shows progress or errors, and
 * its reload action fetches the groups again.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.pagerindicator.PagerTitleProvider;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.fragment.BasePagerFragment;
import com.jaltelio.QDReader.ui.view.QDRecomBookListSquareTabView;
import com.jaltelio.QDReader.ui.view.QDRecomBookListSquareView;
import com.jaltelio.QDReader.ui.view.QDRecomLoadingView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QDRecomSquareFragment extends BasePagerFragment implements ViewPager.OnPageChangeListener {
    private QDViewPager viewPager;
    private QDViewPagerIndicator indicator;
    private QDRecomLoadingView loadingView;
    private List<String> titles = new ArrayList<>();
    /**
     * Group whose page should be selected first; initViews resets it to 1, and while it is 1
     * showLabels refreshes page 0 directly instead of searching the labels for it.
     */
    private int defaultGroupId = 1;// 默认分组ID
    private int selectedPosition = 0;
    private Handler mainHandler = new Handler();
    /**
     * Initial tab handed only to the tab view whose group id equals defaultGroupId; every other
     * tab view starts at 0.
     */
    private int tabIndex;
    /**
     * Created lazily in lazyLoad and shared by response parsing and every page view, so loadLabels
     * must not run before lazyLoad has set it.
     */
    private Gson gson;
    /**
     * Used only to delay the refetch after a reload click on the error view.
     */
    private UiHandler handler;
    /**
     * Last page passed to refreshItem or updateItem; count-update events are applied to this page.
     */
    private int currentPosition = 0;

    @Override
    public void onFragmentVisibilityChanged(boolean isVisibleToUser, boolean force) {
        if (isVisibleToUser) {
            Map<String, Object> map = new HashMap<>();
            map.put("mCurrentTitle", String.valueOf(currentTitle));
            trackData(this, map);
        }
        super.onFragmentVisibilityChanged(isVisibleToUser, force);
        if (isVisibleToUser && !firstShown) {
            lazyLoad();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        defaultGroupId = 1;
        tabIndex = 0;
        indicator = (QDViewPagerIndicator) contentView.findViewById(R.id.qdViewPagerIndicator);
        viewPager = (QDViewPager) contentView.findViewById(R.id.qdViewPager);
        loadingView = (QDRecomLoadingView) contentView.findViewById(R.id.recomLoadingView);
        loadingView.hideLoading();
        setupSearchButton();

        contentView.setPadding(0, StatusBarUtil.getStatusBarHeight((Context) activity), 0, 0);
        EventBus.getInstance().register(this);
        recordEvent("qd_P_BookList", false);
    }

    /**
     * 设置搜索按钮
     */
    private void setupSearchButton() {
        ImageView searchImageView = (ImageView) contentView.findViewById(R.id.search_image_view);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    /**
     * Title of the selected page, "最新" until onPageSelected replaces it; it is sent with both
     * visibility and page-selection tracking.
     */
    private String currentTitle = "最新";

    /**
     * 打开搜索界面
     */
    private void openSearch() {
        // Opens the search screen with SearchContentType 4 and records the search click.
        Intent intent = new Intent();
        intent.setClass(getActivity(), QDSearchActivity.class);
        intent.putExtra("SearchContentType", 4);
        startActivity(intent);
        recordEvent("qd_Q49", false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the EventBus to pair with the registration in initViews, so events stop
        // reaching the fragment once its view is gone.
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.v7_recom_booklist_sqaure_fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The title only changes when the position falls inside titles; otherwise the previous
        // title is tracked.
        if (titles != null && position < titles.size()) {
            currentTitle = titles.get(position);
        }

        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("click");
        item.setEventType(3);
        item.setPn("QDRecomSquareFragment");
        item.setDid(currentTitle);
        item.setDt("8");
        item.setButton("tabLayout");

        AutoTracker.trackItem(item);

        refreshItem(position);
    }

    private ArrayList<View> views;

    /**
     * Stores the position as currentPosition, then makes the page at that index load (square view)
     * or reload (tab view). It does nothing while views is null or empty, which is the case before
     * showLabels has built the pages.
     */
    private void refreshItem(int position) {
        currentPosition = position;
        if (views == null || views.isEmpty()) {
            return;
        }
        View view = views.get(position);
        if (view != null && view instanceof QDRecomBookListSquareView) {
            ((QDRecomBookListSquareView) view).loadData();
        } else if (view != null && view instanceof QDRecomBookListSquareTabView) {
            ((QDRecomBookListSquareTabView) view).reload();
        }
    }

    /**
     * Uses the same dispatch as refreshItem, but instead of reloading it pushes the new count for
     * the given item id and event type into the page.
     */
    private void updateItem(int position, int eventId, long id, int count) {
        currentPosition = position;
        if (views == null || views.isEmpty()) {
            return;
        }
        View view = views.get(position);
        if (view != null && view instanceof QDRecomBookListSquareView) {
            ((QDRecomBookListSquareView) view).updateItemCount(id, eventId, count);
        } else if (view != null && view instanceof QDRecomBookListSquareTabView) {
            ((QDRecomBookListSquareTabView) view).updateListItemCount(id, eventId, count);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void loadLabels() {
        // A request is made only when the network is available or reachable; otherwise the error
        // view shows the message for code -10004 and nothing is fetched.
        if (NetworkUtil.isNetworkAvailable() || NetworkUtil.isNetworkReachable()) {
            BookActionApi.fetchBookListOverview(getActivity(), new JsonCallback() {
                @Override
                public void onSuccess(JSONObject result, String msg, int code) {
                    loadingView.hideLoading();
                    loadingView.setVisibility(View.GONE);
                    // The anonymous TypeToken subclass keeps the nested generic type, so Gson can
                    // build a ServerResponse holding a List of LabelItem.
                    Type type = new TypeToken<ServerResponse<List<LabelItem>>>() {
                    }.getType();
                    ServerResponse<List<LabelItem>> serverResponse = gson.fromJson(result.toString(), type);
                    // Any non-zero code or missing data goes through onFailure with the server's
                    // message, so the user sees the same error view as for a transport failure.
                    if (serverResponse.code == 0 && serverResponse.data != null) {
                        showLabels(serverResponse.data);
                    } else {
                        onFailure(null, serverResponse.message);
                    }
                }

                @Override
                public void onFailure(QDHttpResp error, String msg) {
                    loadingView.hideLoading();
                    loadingView.showError(msg);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            loadingView.showError(ErrorCode.getResultMessage(-10004));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds titles and views together, adding one entry to each for every non-null label, so a
     * title and its page share an index. A null or empty list returns early and leaves the
     * existing pages in place.
     */
    private void showLabels(final List<LabelItem> labels) {
        if (labels == null || labels.isEmpty()) {
            return;
        }
        if (titles == null) {
            titles = new ArrayList<>();
        }
        titles.clear();

        if (views == null) {
            views = new ArrayList<>();
        }
        views.clear();

        final int size = labels.size();
        for (int i = 0; i < size; i++) {
            LabelItem labelItem = labels.get(i);
            if (labelItem == null) {
                continue;
            }
            String title = labelItem.getGroupName();
            titles.add(title);
            // For example, with defaultGroupId 3 and tabIndex 2, a label with group id 3 gets a
            // tab view starting at tab 2, and a label with group id 5 gets one starting at 0.
            if (labelItem.getGroupId() == 1) {
                QDRecomBookListSquareView view = new QDRecomBookListSquareView(getActivity(), labelItem, gson);
                views.add(view);
            } else {
                int index = 0;
                if (labelItem.getGroupId() == defaultGroupId) {
                    index = tabIndex;
                }
                QDRecomBookListSquareTabView view = new QDRecomBookListSquareTabView(getActivity(), labelItem, index, gson);
                views.add(view);
            }
        }

        // The adapter and the indicator's title provider both read the same titles list, so the
        // indicator labels match the pages by position.
        ListPagerAdapter adapter = new ListPagerAdapter(views);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        indicator.bindViewPager(viewPager);
        indicator.setAdapter(new PagerTitleProvider() {
            @Override
            public Object getTitle(int pos) {
                return titles == null ? null : titles.get(pos);
            }
        });
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With the default group of 1, page 0 is refreshed at once. For any other default group,
        // after 150 ms the pager moves to the label whose group id matches defaultGroupId.
        if (defaultGroupId == 1) {
            refreshItem(0);
        } else {
            // select the page of the default group once the pager has laid out
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0, size = labels.size(); i < size; i++) {
                        LabelItem aLabel = labels.get(i);
                        if (aLabel != null && aLabel.getGroupId() == defaultGroupId) {
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            }, 150);
        }
    }

    /**
     * Lets callers outside the fragment select a page; the call is ignored until initViews has set
     * viewPager.
     */
    public void setCurrentPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }


    @Subscribe
    public void handleEvent(final TimedItem event) {
        if (event != null) {
            try {
                switch (event.getType()) {
                    case 504:
                    case 505: {
                        updateItem(currentPosition, event.getType(), event.time, event.count);
                        break;
                    }
                    default:
                        if (viewPager != null) {
                            refreshItem(viewPager.getCurrentItem());
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Runs its body at most once, guarded by firstShown, and only after initViews has set
     * viewPager. gson is created before loadLabels because the response callback parses with it,
     * and handler is created before the reload listener uses it. A reload click shows the spinner
     * and refetches after 300 ms.
     */
    public void lazyLoad() {
        if (!firstShown && viewPager != null) {
            firstShown = true;
            if (gson == null) {
                gson = new Gson();
            }

            contentView.setVisibility(View.VISIBLE);
            loadingView.showLoading();

            loadLabels();
            handler = new UiHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });

            loadingView.setOnClickReloadListener(new QDRecomLoadingView.OnReloadClickListener() {
                @Override
                public void onClickReload() {
                    loadingView.showLoading();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadLabels();
                        }
                    }, 300);
                }
            });
        }
    }
}
