/*
 * Loads and shows a pull-to-refresh comic square list inside a parent store pager fragment, and
 * runs the coupon and popup flows tied to that list. loadData zips three ComicSquareApi requests
 * into one ComicSquareData through mergeSquareData. handleSquareData then shows an error or empty
 * view, shows the list, or first fetches a coupon entry through loadCoupon. The squareData field
 * is shared state: scroll handling, the coupon dialog, onActivityResult and the coupon callbacks
 * all read it, and loadCoupon edits its item list in place. Scrolling drives the parent's header
 * shade and posts scroll-to-top events, while checkSplash shows a popup limited per day and then
 * messages handleMessage, which decides whether the coupon dialog may appear.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.api.ComicSquareApi;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.entity.ComicSquareData;
import com.jaltelio.QDReader.component.entity.ComicSquareItem;
import com.jaltelio.QDReader.component.entity.QDBKTActionItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.event.ScrollStateEvent;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicSquareAdapter;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDLoginActivity;
import com.jaltelio.QDReader.ui.dialog.CouponDialog;
import com.jaltelio.QDReader.ui.dialog.CouponObtainDialog;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.DailyCounterResetter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Acts as the Handler.Callback for uiHandler, so message 1 sent after the splash check lands in
 * handleMessage, and as the refresh listener, so a pull gesture reruns loadData.
 */
public class DalsaTorStorePagerFragment extends BasePagerFragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private ComicSquareAdapter adapter;
    private CouponDialog couponDialog;
    private CouponObtainDialog couponObtainDialog;
    private QDRefreshLayout refreshLayout;
    /**
     * Running sum of vertical scroll deltas in pixels. It only grows while ad data is present, and
     * is reset to 0 on page selection and when new data is applied while a parent fragment exists.
     */
    private int scrollOffset = 0;
    /**
     * Pixel size of the length_30 dimension, set in initRefreshLayout; offsets above it turn the
     * parent header shade on.
     */
    private int scrollThreshold;
    /**
     * Starts as an empty object so scroll and visibility code can read its flags before the first
     * load. It is replaced only in handleSquareData, when the result type is neither 1 nor 2.
     */
    private ComicSquareData squareData = new ComicSquareData();
    /**
     * Created lazily by the first loadData; every later load adds its zipped request to the same
     * container.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * Created in checkSplash with this fragment as callback, so both the delayed splash runnable
     * and message 1 go through it.
     */
    private UiHandler uiHandler;
    /**
     * Popup config read from CloudConfig in checkSplash; the delayed runnable reads this field
     * again, not a local copy.
     */
    private QDBKTActionItem splashItem;
    private AutoTrackerPopupWindow popupWindow = null;
    /**
     * The three flags gate the coupon dialog in handleMessage: the splash delay must be over, no
     * splash popup may have been shown, and a coupon must be pending.
     */
    boolean delayFinished = false;
    boolean splashShown = false;
    boolean couponPending = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comic_store;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus does not keep this fragment after it
        // is destroyed.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void initViews() {
        // Order matters: the refresh layout must be found first, because the adapter is built with
        // it and the listeners attach to it.
        super.initViews();
        initRefreshLayout();
        initAdapter();
        initListeners();
    }

    @Override
    public void onFragmentVisibilityChanged(boolean isVisibleToUser, boolean force) {
        if (isVisibleToUser) {
            // Tracking runs on every callback that reports the page as visible, before any of the
            // early returns below.
            trackData(this, new HashMap<String, Object>());
        }

        // A visible callback for a page that is not currently visible is dropped.
        if (isVisibleToUser && !isCurrentlyVisible()) {
            return;
        }
        FragmentActivity activity = this.getActivity();
        // Inside MainGroupActivity, changes are ignored unless this fragment's parent is the
        // current fragment there, except when force is set.
        if (activity != null && activity instanceof MainGroupActivity && !((MainGroupActivity) activity).isFragmentCurrent(this.getParentFragment()) && !force) {
            return;
        }

        super.onFragmentVisibilityChanged(isVisibleToUser, force);

        // Keeps the parent header overlay in step with whether ads head the list, so returning to
        // the page restores its look.
        if (isVisibleToUser && squareData != null) {
            QDStorePagerFragment storeFragment = (QDStorePagerFragment) getParentFragment();
            if (storeFragment != null) {
                if (scrollOffset == 0) {
                    storeFragment.setHeaderOverlay(squareData.hasAdData);
                } else {
                    storeFragment.setHeaderOverlay(squareData.hasAdData);
                    storeFragment.setHeaderShade(true);
                }
            }
        }


        // firstShown is set here, so the first load and the splash check run only on the first
        // visible callback; later reloads come from refresh or page selection.
        if (isVisibleToUser && !firstShown) {
            firstShown = true;
            refreshLayout.finishRefresh();
            loadData();
            checkSplash();
        }
    }

    /**
     * Selecting the page again stops any refresh spinner, resets the scroll offset so header
     * shading restarts from the top, and reloads.
     */
    public void onPageSelected(boolean visible) {
        if (visible && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            scrollOffset = 0;
            loadData();
        }
    }

    private void initRefreshLayout() {
        refreshLayout = (QDRefreshLayout) contentView.findViewById(R.id.recycleView);
        refreshLayout.setHeaderBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        // Keeps up to 30 off-screen item views cached, so scrolling back over recent rows does not
        // rebind them.
        refreshLayout.getQDRecycleView().setItemViewCacheSize(30);
        // The empty view is off at first; showEmpty switches it on only once a load finds nothing
        // to show.
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyViewInfo(getStringSafe(R.string.audio_square_is_empty), R.drawable.v7_ic_empty_book_or_booklist, false);
        // scrollListener is a field initializer, so it already exists when initViews runs this
        // line.
        refreshLayout.getQDRecycleView().addOnScrollListener(scrollListener);
        scrollThreshold = getResources().getDimensionPixelSize(R.dimen.length_30);
    }

    private void initAdapter() {
        // The adapter is given the refresh layout and the fragment name; the 0 is passed as it
        // stands.
        adapter = new ComicSquareAdapter(activity, refreshLayout, 0, fragmentName);
        // A coupon tap in the list goes through the same obtainCoupon path as the dialog button
        // and the login result.
        adapter.setCouponClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtainCoupon();
            }
        });
        refreshLayout.setAdapter(adapter);

        // A second scroll listener, next to scrollListener, that reports which list entries became
        // visible.
        refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> list) {
                for (int i = 0; i < list.size(); i++) {
                    Object object = list.get(i);
                    if (!(object instanceof ComicSquareItem)) {
                        continue;
                    }

                    ComicSquareItem item = (ComicSquareItem) object;
                    // 只上报单本推荐的曝光
                    if (item.getComicSqureRecmdItems() != null && item.getComicSqureRecmdItems().size() == 1 && item.getComicSqureRecmdItems().get(0) != null) {
                        // pos is the index within this exposed batch, not the adapter position, so
                        // the same book can be reported at different positions over time.
                        ComicBookItem book = item.getComicSqureRecmdItems().get(0);
                        AutoTrackerItem autoTrackerItem = new AutoTrackerItem();
                        autoTrackerItem.setEvent("impression");
                        autoTrackerItem.setEventType(2);
                        autoTrackerItem.setCol(book.StatId);
                        autoTrackerItem.setPos(String.valueOf(i));
                        autoTrackerItem.setDt("2");
                        autoTrackerItem.setDid(String.valueOf(book.CmId));
                        autoTrackerItem.setPn("DalsaTorStorePagerFragment");
                        AutoTracker.trackItem(autoTrackerItem);
                    }
                }
            }
        }));
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Runs only for scrolls that scrollListener lets through when item data exists, and only adds
     * dy while ads head the list. Example with a threshold of 90 px: scrolling by 60 then 40 gives
     * 100, so the shade turns on, and scrolling back by 20 gives 80, so it turns off.
     */
    private void handleScroll(int dy) {
        if (squareData.hasAdData) {
            scrollOffset += dy;
            if (scrollOffset > scrollThreshold) {
                ((QDStorePagerFragment) getParentFragment()).setHeaderShade(true);
            } else {
                ((QDStorePagerFragment) getParentFragment()).setHeaderShade(false);
            }

            // Scroll-to-top events are posted only while the NEW_USE_SCROLL_TOP preference reads
            // false.
            boolean isNew = PreferenceUtil.getBoolean(activity, "NEW_USE_SCROLL_TOP");
            if (!isNew) {
                // State 1 means at least three screen heights down, otherwise state 0. Example
                // with a 1920 px screen: an offset of 5760 posts 1 and 5759 posts 0. An event is
                // posted on every scroll callback, not only when the state changes.
                if (scrollOffset >= (ScreenUtil.getScreenHeight()) * 3) {
                    ScrollStateEvent msg = new ScrollStateEvent(MainGroupActivity.TAB_STORE, 1);
                    EventBus.getInstance().post(msg);
                } else if (scrollOffset < (ScreenUtil.getScreenHeight()) * 3) {
                    ScrollStateEvent msg = new ScrollStateEvent(MainGroupActivity.TAB_STORE, 0);
                    EventBus.getInstance().post(msg);
                }

            }

        }
    }

    /**
     * Leaves the scroll state handling unchanged and forwards each scroll delta to handleScroll.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Without item data the list has nothing to scroll through, so the offset is not
            // tracked.
            if (squareData.hasItemData) {
                handleScroll(dy);
            }
        }
    };

    /**
     * With no network the error view is shown at once and no request starts; otherwise three
     * requests are combined into one result.
     */
    private void loadData() {
        if (!NetworkUtil.isNetworkAvailable()) {
            // Passes the message text for code -10004 to showError.
            showError(ErrorCode.getResultMessage(-10004));
        } else {
            if (subscriptions == null) {
                subscriptions = new rx.subscriptions.CompositeSubscription();
            }

            // The coupon name and tips come from resources and are passed into the coupon request.
            String name = getResources().getString(R.string.comic_coupon_name);
            String tips = getResources().getString(R.string.comic_coupon_tips);

            // The ad request, the coupon request and the first page of square items.
            rx.Observable<ComicSquareData> adDataObb = ComicSquareApi.loadComicAdItems(activity, "android_comic_adv");
            rx.Observable<ComicSquareData> couponDataOdb = ComicSquareApi.loadComicCoupon(activity, true, name, tips);
            rx.Observable<ComicSquareData> itemDataObb = ComicSquareApi.loadComicSquare(activity, 1);

            // zip waits for one value from each of the three sources before calling
            // mergeSquareData, and an error in any source skips onNext. The work runs on the io
            // scheduler, and the results are delivered on the main thread.
            subscriptions.add(rx.Observable.zip(adDataObb, couponDataOdb, itemDataObb, new Func3<ComicSquareData, ComicSquareData, ComicSquareData, ComicSquareData>() {
                @Override
                public ComicSquareData call(ComicSquareData comicSquareData, ComicSquareData comicSquareData2, ComicSquareData comicSquareData3) {
                    return mergeSquareData(comicSquareData, comicSquareData2, comicSquareData3);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ComicSquareData>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onCompleted() {
                            // The spinner stops on completion and on error; an error leaves the
                            // shown list and squareData as they were.
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onNext(ComicSquareData squareData) {
                            handleSquareData(squareData);
                        }
                    }));
        }
    }

    /**
     * Builds one flat list in a fixed order: ad items, then an optional dynamic item, then coupon
     * items, then the remaining square items. Example: ads [A1, A2], coupon [C] and items [D(type
     * 101), B1, B2] give [A1, A2, D, C, B1, B2], with hasDynamicData true and couponItem C.
     */
    private ComicSquareData mergeSquareData(ComicSquareData beanAdList, ComicSquareData beanCoupon, ComicSquareData beanItemList) {
        List<ComicSquareItem> itemList = new ArrayList<>();
        ComicSquareData squareData = new ComicSquareData();

        if (beanAdList != null) {
            // An empty or missing ad list sets hasAdData false, and handleScroll then stops
            // tracking.
            squareData.hasAdData = beanAdList.comicSquareItems != null && !beanAdList.comicSquareItems.isEmpty();
            if (squareData.hasAdData) {
                itemList.addAll(beanAdList.comicSquareItems);
            }
        }

        if (beanCoupon != null) {
            // The coupon bean's type is taken even if the item list turns out empty, but a missing
            // item list replaces it at the else branch below.
            squareData.type = beanCoupon.type;
            squareData.hashCouponData = beanCoupon.comicSquareItems != null && !beanCoupon.comicSquareItems.isEmpty();
        }

        if (beanItemList != null) {
            squareData.hasItemData = beanItemList.comicSquareItems != null && !beanItemList.comicSquareItems.isEmpty();
            if (squareData.hasItemData) {
                // The list is known to be non-empty here, so this view always holds exactly its
                // first element.
                List<ComicSquareItem> tempList = beanItemList.comicSquareItems.subList(0, 1);
                if (!tempList.isEmpty()) {
                    ComicSquareItem item = tempList.get(0);
                    if (item != null) {
                        // Only a first item of view type 101 becomes the dynamic entry. It is told
                        // whether coupon data exists and is placed right after the ads.
                        if (item.getViewType() == 101) {
                            squareData.hasDynamicData = true;
                            item.hasCouponData = squareData.hashCouponData;
                            itemList.add(item);

                            // Reassigns the bean's list to a view without its first item, so the
                            // dynamic item is not added twice when the rest is appended below.
                            beanItemList.comicSquareItems = beanItemList.comicSquareItems.subList(1, beanItemList.comicSquareItems.size());
                        } else {
                            squareData.hasDynamicData = false;
                        }
                    } else {
                        squareData.hasDynamicData = false;
                    }
                }

                // Coupon items join the list only when square items exist; couponItem records the
                // first coupon entry for the dialog and the later coupon updates.
                if (beanCoupon != null) {
                    squareData.type = beanCoupon.type;
                    if (beanCoupon.comicSquareItems != null && !beanCoupon.comicSquareItems.isEmpty()) {
                        squareData.couponItem = beanCoupon.comicSquareItems.get(0);
                        itemList.addAll(beanCoupon.comicSquareItems);
                    }
                }

                itemList.addAll(beanItemList.comicSquareItems);
            } else {
                // With no square items, the item bean's type and message decide the outcome in
                // handleSquareData. Type 2 also drops any ad items already collected, so that an
                // error is shown.
                squareData.type = beanItemList.type;
                squareData.msg = beanItemList.msg;
                if (squareData.type == 2) {
                    itemList.clear();
                }
            }
        }

        // The result always has a non-null list, possibly empty.
        squareData.comicSquareItems = itemList;
        return squareData;
    }

    /**
     * Flags the layout as empty and redraws, so the empty view set in initRefreshLayout appears.
     */
    private void showEmpty() {
        refreshLayout.setIsEmpty(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches coupon details and inserts or replaces the coupon entry in squareData's list. Every
     * outcome ends by showing the current list, or the empty view if there is none.
     */
    private void loadCoupon() {
        ComicSquareApi.requestComicFeatured(activity, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject obj = response.toJson();
                // Only a Result of 0 counts as success; any other value falls through to showing
                // the list as it is.
                if (obj != null && obj.optInt("Result") == 0) {
                    JSONObject jObj = obj.optJSONObject("Data");
                    // A coupon amount of 0 or less adds no entry.
                    int couponAmount = jObj.optInt("CouponAmount");
                    if (couponAmount > 0) {
                        try {
                            // Adds the keys that showCouponDialog reads back: type, Limit as the
                            // amount, and the localized name and tips.
                            jObj.put("type", 1);
                            jObj.put("Limit", couponAmount);
                            jObj.put("name", getResources().getString(R.string.comic_objetain_content));
                            jObj.put("tips", getResources().getString(R.string.comic_objetain_tips));

                            ComicSquareItem item = new ComicSquareItem();
                            // View type 100 marks the coupon entry for the adapter.
                            item.setViewType(100);
                            item.setName(AppContext.getInstance().getString(R.string.has_welfare));
                            item.setComicCouponJson(jObj);

                            // The coupon entry is placed only into a non-empty list.
                            // getComicCouponPos gives the slot, which is overwritten when a coupon
                            // entry already exists and inserted into otherwise.
                            if (squareData != null && squareData.comicSquareItems != null && !squareData.comicSquareItems.isEmpty()) {
                                int couponPos = squareData.getComicCouponPos();
                                if (squareData.couponItem != null) {
                                    squareData.comicSquareItems.set(couponPos, item);
                                } else {
                                    squareData.comicSquareItems.add(couponPos, item);
                                }
                                // Records the new entry so the coupon dialog and later updates use
                                // it.
                                squareData.couponItem = item;
                                showItems(squareData.comicSquareItems);
                                // Returning here skips the fallback display below, since the list
                                // was just shown.
                                return;
                            }
                        } catch (JSONException e1) {
                            ThrowableExtension.printStackTrace(e1);
                        }
                    }
                }
                // Reached on a non-zero Result, no coupon amount, an empty list or a JSON error:
                // the list is shown without changes.
                if (squareData != null && squareData.comicSquareItems != null && !squareData.comicSquareItems.isEmpty()) {
                    showItems(squareData.comicSquareItems);
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onFailure(QDHttpResp response) {
                // On failure, any existing coupon entry is removed from its slot before the list
                // is shown, so a coupon that could not be refreshed does not stay.
                if (squareData != null && squareData.comicSquareItems != null && !squareData.comicSquareItems.isEmpty()) {
                    if (squareData.couponItem != null) {
                        int couponPos = squareData.getComicCouponPos();
                        squareData.comicSquareItems.remove(couponPos);
                    }
                    showItems(squareData.comicSquareItems);
                } else {
                    showEmpty();
                }
            }
        });
    }

    /**
     * Hands the list to the adapter, redraws everything and stops the refresh spinner.
     */
    private void showItems(List<ComicSquareItem> itemList) {
        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    private void showError(final String error) {
        // Posted to the layout's queue so it runs on the UI thread after pending layout work.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The error view is used only when no data was loaded before, so a failed refresh
                // keeps the list on screen; a blank message becomes an empty string.
                if (!refreshLayout.isDataLoaded()) {
                    refreshLayout.setLoadingError(FormatUtils.isBlank(error) ? "" : error);
                }
            }
        });
    }

    /**
     * 处理请求到的数据
     */
    private void handleSquareData(ComicSquareData squareData) {
        // A null result shows a parse-failure message, type 2 shows the server message and type 1
        // shows the empty view. All other types replace squareData, reset the header overlay and
        // the scroll offset, and display the list.
        if (squareData == null) {
            showError(getResources().getString(R.string.jiexishujushibai));
        } else {
            if (squareData.type == 2) {
                showError(squareData.msg);
            } else if (squareData.type == 1) {
                showEmpty();
            } else {
                // The field changes only here, so error and empty results keep the previous data
                // for scrolling and the coupon flow.
                this.squareData = squareData;
                QDStorePagerFragment storeFragment = (QDStorePagerFragment) getParentFragment();
                if (storeFragment != null) {
                    storeFragment.setHeaderOverlay(squareData.hasAdData);
                    scrollOffset = 0;
                }

                if (squareData.comicSquareItems != null && !squareData.comicSquareItems.isEmpty()) {
                    // Type 4 delays display until loadCoupon has inserted or refreshed the coupon
                    // entry; it shows the list in all its outcomes.
                    if (squareData.type == 4) {
                        loadCoupon();
                    } else {
                        showItems(squareData.comicSquareItems);
                    }
                } else {
                    showEmpty();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the login screen started by obtainCoupon. A successful return
        // retries the claim, but only if a coupon entry with JSON is known.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (squareData != null && squareData.couponItem != null && squareData.couponItem.getComicCouponJson() != null) {
                obtainCoupon();
            }
        }
    }

    private void showCouponDialog() {
        // Nothing to offer without a coupon entry, and a dialog already showing is not stacked.
        if (squareData == null || squareData.couponItem == null) {
            return;
        }
        if (couponDialog != null && couponDialog.isShowing()) {
            return;
        }

        JSONObject jObj = squareData.couponItem.getComicCouponJson();
        if (jObj != null) {
            String name = jObj.optString("name");
            String tips = jObj.optString("tips");
            // Limit is the coupon amount that loadCoupon stored; a missing key gives 0.
            int limit = jObj.optInt("Limit");
            // No dialog is built for a finishing activity, which could not show a window.
            if (!activity.isFinishing()) {
                couponDialog = new CouponDialog(activity, name, tips, limit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the claim starts, so the success dialog
                        // or toast is not shown behind it.
                        if (couponDialog != null && couponDialog.isShowing()) {
                            couponDialog.dismiss();
                        }
                        obtainCoupon();
                    }
                });
                // An exposure event is sent each time the dialog is shown.
                UedasUidLoader.track("qd_P_comicsquare_fulipopup", false);
                couponDialog.showFullWidth();
            }
        }
    }

    private void obtainCoupon() {
        // When activity.isRefreshing() is false, the login screen opens with request code 100, and
        // onActivityResult calls this method again on success.
        if (!activity.isRefreshing()) {
            startActivityForResult(new Intent(getContext(), QDLoginActivity.class), 100);
        } else {
            ComicSquareApi.requestComicTopics(activity, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    JSONObject obj = response.toJson();
                    if (obj != null) {
                        // A missing Result reads as -1 and takes the generic failure branch.
                        int resultCode = obj.optInt("Result", -1);
                        if (resultCode == 0) {
                            // Every server answer reloads the coupon, so the list entry matches
                            // the server. Result 0 then shows the success dialog, -10006 shows the
                            // server message as a toast, and any other code shows a generic
                            // failure toast.
                            loadCoupon();
                            showObtainSuccess();
                        } else if (resultCode == -10006) {
                            loadCoupon();
                            String msg = obj.has("Message") ? obj.optString("Message") : "";
                            QDToast.show(activity, msg, 0);
                        } else {
                            loadCoupon();
                            QDToast.show(activity, getResources().getString(R.string.lingqu_shibai), 0);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp response) {
                    // A failed request only shows a toast; the coupon entry is not reloaded.
                    QDToast.show(activity, getResources().getString(R.string.lingqu_shibai), 0);
                }

            });
            // The click is tracked for every claim request sent, whatever the outcome.
            AutoTracker.trackClick(fragmentName,null,"btnObtainCoupon",null,null,null,null,null,null);
        }
    }

    private void showObtainSuccess() {
        // Single-button dialog with the comic coupon icon; the button only closes it.
        if (!activity.isFinishing()) {
            new TipDialog.TipDialogBuilder(activity)
                    .setButtonMode(0)
                    .setTitle(getResources().getString(R.string.lingquchenggong))
                    .setSubTitle(getStringSafe(R.string.comic_objetain_tips))
                    .setIconRes(R.drawable.v7_ic_manhuaquan)
                    .setOkText(getResources().getString(R.string.zhidaole))
                    .setOkListener(new TipDialog.TipOkClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setWidth(DensityUtil.dip2px(290.0F))
                    .build()
                    .show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dialogs are closed when the page pauses, so they do not outlive its visible state.
        if (couponObtainDialog != null) {
            couponObtainDialog.dismiss();
        }

        if (couponDialog != null) {
            couponDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are closed here as well, since onPause may not have closed ones opened
        // afterwards.
        EventBus.getInstance().unregister(this);
        if (couponObtainDialog != null) {
            couponObtainDialog.dismiss();
        }

        if (couponDialog != null) {
            couponDialog.dismiss();
        }
    }

    /**
     * Only a popup configured for position 6 is handled here. After 500 ms the popup may show,
     * limited by a count stored per day, and message 1 always follows so handleMessage can decide
     * on the coupon dialog.
     */
    public void checkSplash() {
        if (uiHandler == null) {
            uiHandler = new UiHandler(this);
        }


        splashItem = CloudConfig.getInstance().getActivityPopup();
        if (splashItem != null) {
            if (splashItem.mPosition == 6) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (splashItem != null) {
                            // Today's date, formatted as yyyy-MM-dd, goes both to the daily
                            // counter check and to the stored current date.
                            long curentDate = System.currentTimeMillis();
                            Date date = new Date(curentDate);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                            // The count is read only when DailyCounterResetter returns true for
                            // this date and format.
                            if (DailyCounterResetter.resetDailyCountIfDateChanged(date, formatter)) {
                                // The count is stored as a string under a key ending in the
                                // position number, with 0 as the default. Example with mShowNum 2:
                                // a stored 1 shows the popup and stores 2, then a stored 2 shows
                                // nothing.
                                int num = Integer.parseInt(QDConfig.getInstance().GetSetting("V515EachDayShowNum" + splashItem.mPosition, "0"));
                                if (num < splashItem.mShowNum) {
                                    showSplashPopup(splashItem.mPicUrl, splashItem.mActionUrl);
                                    QDConfig.getInstance().SetSetting("V515EachDayShowNum" + splashItem.mPosition, Integer.toString(num + 1));
                                    QDConfig.getInstance().SetSetting("V515CurentDate", formatter.format(date));
                                    // Marks that a popup appeared, which keeps the coupon dialog
                                    // from opening over it.
                                    splashShown = true;
                                }

                            }

                        }

                        // Set even when no popup was shown, so handleMessage can go on to the
                        // coupon check.
                        delayFinished = true;
                        uiHandler.sendEmptyMessage(1);
                    }
                }, 500L);
            }
        }
    }

    /**
     * Builds a popup that fills the screen, with the configured image and a close button, and
     * shows it at the center of the activity's window.
     */
    private void showSplashPopup(String splashPicUrl, final String actionUrl) {
        // Stops while the host is finishing, since showing a window then would fail.
        if (activity != null && activity.isFinishing())
            return;

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_splash_515, null);
        ImageView img515 = (ImageView) view.findViewById(R.id.img515);

        popupWindow = new AutoTrackerPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and touchable outside, so taps outside the content and the back key can close
        // it.
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);

        View view1 = view.findViewById(R.id.nightView);

        // The night overlay view is shown only in night mode, to dim the popup.
        if (ThemeManager.isNightMode()) {
            view1.setVisibility(View.VISIBLE);
        } else {
            view1.setVisibility(View.GONE);
        }

        // Tracking is set up before the image loads and before the popup is shown.
        popupWindow.initTracker();

        // Loads the image with corners rounded by 10 dp converted to pixels.
        GlideLoaderUtil.loadWithOptions(img515, splashPicUrl, DensityUtil.dip2px(10.0F), 0, 0);

        img515.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // Opening the link, closing the popup and sending the click event happen in
                    // that order on each image tap.
                    activity.openLink(actionUrl);
                }
                popupWindow.dismiss();
                UedasUidLoader.track("qd_A81", false);

            }
        });

        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

        // Anchored to the decor view, so it covers the whole window rather than only this
        // fragment.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // An exposure event is sent each time the popup is shown.
        UedasUidLoader.track("qd_P_bikandan", false);

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // The coupon dialog appears only once the splash delay is over, no splash popup
                // was shown and a coupon is pending; the user setting then records that it was
                // shown.
                if (delayFinished && !splashShown&&couponPending) {
                    showCouponDialog();
                    QDReaderUserSetting.getInstance().setComicCouponDialog(1);
                }
            }

            break;
        }
        // Returning false reports the message as not handled, so the Handler's own handleMessage
        // also runs.
        return false;
    }
}
