/*
 * Runs the audio-square page of the store: it loads the page's rows and shows them in a
 * refreshable list, and it handles a coupon offer and a daily promotional popup. loadData zips a
 * banner-ad request with a square-items request, puts any banner row first, and hands the merged
 * list to AudioStoreAdapter. parseSquareItems turns each JSON row into an AudioStoreDynamicItem by
 * its Format value, and records a coupon row in couponItem and hasCoupon. After the first show,
 * checkPopup may show the popup and then sends message 1, and handleMessage decides from isReady,
 * hasShownPopup, hasCoupon and a stored setting whether to open the coupon dialog. A claim needs
 * the login check in receiveCoupon, and every path that ends well reloads the page.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.api.AdApi;
import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.AudioSquareItem;
import com.jaltelio.QDReader.component.entity.AudioStoreDynamicItem;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.entity.QDBKTActionItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.event.ScrollStateEvent;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.AudioStoreAdapter;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDLoginActivity;
import com.jaltelio.QDReader.ui.dialog.CouponDialog;
import com.jaltelio.QDReader.ui.dialog.CouponObtainDialog;
import com.jaltelio.QDReader.util.DailyCounterResetter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QDAudioStorePagerFragment extends BasePagerFragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rows currently bound to the adapter; loadData replaces its contents only when a load returns
     * at least one row.
     */
    private ArrayList<AudioStoreDynamicItem> items = new ArrayList<>();
    private QDRefreshLayout refreshLayout;
    private AudioStoreAdapter adapter;
    /**
     * Holds every load subscription so that onDestroy can cancel them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Running vertical scroll offset in pixels, summed from scroll deltas; it is reset to 0 on the
     * first show and on a forced refresh, which scroll back to the top.
     */
    private int scrollY = 0;
    /**
     * Handler built in onCreate around this fragment; it delivers the delayed popup check and
     * messages 0 and 1 to handleMessage.
     */
    private UiHandler handler;

    /**
     * Cloud-configured popup read by checkPopup; only one with position 5 is used on this page.
     */
    private QDBKTActionItem popItem;
    private AutoTrackerPopupWindow popupWindow = null;
    /**
     * Becomes true once the popup check has run or been skipped; the coupon dialog waits for it.
     */
    boolean isReady = false;

    /**
     * Set when the daily popup was shown in this fragment, which keeps the coupon dialog from
     * opening on top of it.
     */
    boolean hasShownPopup = false;

    private CouponDialog couponDialog;
    /**
     * Coupon data kept from the last format-1 row; the one instance is reused and overwritten on
     * each parse.
     */
    private AudioSquareItem couponItem;
    /**
     * Set by parseSquareItems when a coupon row with Data is seen, and never cleared here.
     */
    boolean hasCoupon = false;

    private CouponObtainDialog resultDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6001 is the request code used by openLoginActivity, so returning from login reloads the
        // page whatever the result code.
        if (requestCode == 6001) {
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy.
        BusProvider.getInstance().register(this);
        UedasUidLoader.track("qd_P_TingShuSquare", false);
        handler = new UiHandler(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_store;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initRefreshLayout();
        initAdapter();
        initRefreshListener();
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible, boolean onResumeCall) {
        // Tracking runs on every visible transition, before the checks below that may return
        // early.
        if (visible) {
            Map<String, Object> param = new HashMap<>();
            trackData(this, param);
        }
        if (visible && !isCurrentlyVisible()) {
            return;
        }
        FragmentActivity activity = getActivity();
        // The base handling and the first load go ahead when there is no host activity, when the
        // host is not a MainGroupActivity, when the host reports this fragment's parent as the
        // current tab, or when the call comes from onResume.
        if (activity == null || !(activity instanceof MainGroupActivity)
                || (((MainGroupActivity) activity).isFragmentCurrent(getParentFragment())) || onResumeCall) {
            super.onFragmentVisibilityChanged(visible, onResumeCall);
            // firstShown makes the initial load and popup check happen once; later shows rely on
            // pull-to-refresh or refresh(true).
            if (visible && !firstShown) {
                firstShown = true;
                scrollY = 0;
                refreshLayout.showLoadingView();
                loadData();
                checkPopup();
            }
        }
    }

    private void initRefreshLayout() {
        // The view with id recycleView is the QDRefreshLayout that wraps the list.
        refreshLayout = (QDRefreshLayout) contentView.findViewById(R.id.recycleView);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(activity.getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        refreshLayout.setOnQDScrollListener(new QDOverScrollRefreshLayout.QDScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the NEW_USE_SCROLL_TOP preference is set, scrolling posts no events and
                // scrollY stops being updated.
                if (!PreferenceUtil.getBoolean(activity, "NEW_USE_SCROLL_TOP")) {
                    scrollY += dy;
                    // The threshold is three screen heights: with a 1920-pixel screen, scrollY
                    // 5760 or more posts state 1 for the store tab and anything less posts 0. An
                    // event is posted on every scroll callback, not only when the state flips.
                    if (scrollY >= ScreenUtil.getScreenHeight() * 3) {
                        ScrollStateEvent event = new ScrollStateEvent(MainGroupActivity.TAB_STORE, 1);
                        BusProvider.getInstance().post(event);
                    } else if (scrollY < ScreenUtil.getScreenHeight() * 3) {
                        ScrollStateEvent event = new ScrollStateEvent(MainGroupActivity.TAB_STORE, 0);
                        BusProvider.getInstance().post(event);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

        });
    }

    private void initAdapter() {
        // Banner and list rows are rendered by this adapter, which is given the list view and the
        // fragment name.
        adapter = new AudioStoreAdapter(activity, refreshLayout, fragmentName);
        // Gives the adapter the same handler whose messages reach handleMessage.
        adapter.setHandler(handler);
        refreshLayout.setAdapter(adapter);
    }

    /**
     * Does nothing when isForce is false or before initViews has created the layout.
     */
    public void refresh(boolean isForce) {
        if (isForce && refreshLayout != null) {
            refreshLayout.scrollToPosition(0);
            scrollY = 0;
            loadData();
        }
    }

    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Starts one combined load; each call adds a new subscription, and earlier ones are not
     * cancelled here.
     */
    private void loadData() {
        if (!NetworkUtil.isNetworkAvailable()) {
            // With no network the layout shows the message for code -10004 and no request is made.
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        // Banner ads come first, followed by the square items
        Subscription subscription = Observable.zip(getBannerObservable(), getDynamicItemsObservable(), new Func2<ArrayList<BookStoreAdItem>, ArrayList<AudioStoreDynamicItem>, ArrayList<AudioStoreDynamicItem>>() {
            @Override
            public ArrayList<AudioStoreDynamicItem> call(ArrayList<BookStoreAdItem> bookStoreAdItems, ArrayList<AudioStoreDynamicItem> audioStoreDynamicItems) {
                ArrayList<AudioStoreDynamicItem> list = new ArrayList<>();
                // A null or empty banner list adds no ad row, so the page starts straight with the
                // square rows.
                if (bookStoreAdItems != null && bookStoreAdItems.size() > 0) {
                    AudioStoreDynamicItem adItem = new AudioStoreDynamicItem();
                    // View type 0 marks the banner row built from the ad positions; square rows
                    // keep their own Format values.
                    adItem.viewType = 0;
                    adItem.ConfigList = bookStoreAdItems;
                    list.add(adItem);
                }
                if (audioStoreDynamicItems != null) {
                    list.addAll(audioStoreDynamicItems);
                }
                return list;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ArrayList<AudioStoreDynamicItem>>() {
            @Override
            public void onCompleted() {
                // The pull-to-refresh spinner is stopped only on completion.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable) {
                // An error view that is already showing is not replaced by a second message.
                if (!refreshLayout.isErrorViewShowing()) {
                    refreshLayout.setLoadingError(throwable.getMessage());
                }
            }

            @Override
            public void onNext(ArrayList<AudioStoreDynamicItem> audioStoreDynamicItems) {
                // When the load succeeds but the merged list is empty, the layout is marked empty
                // and items keeps its previous contents.
                if (audioStoreDynamicItems != null && audioStoreDynamicItems.size() > 0) {
                    items.clear();
                    items.addAll(audioStoreDynamicItems);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    refreshLayout.setIsEmpty(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Wraps the square-page request in an Observable that emits one parsed list and completes, or
     * fails with the server or HTTP error text.
     */
    private Observable<ArrayList<AudioStoreDynamicItem>> getDynamicItemsObservable() {
        return Observable.create(new Observable.OnSubscribe<ArrayList<AudioStoreDynamicItem>>() {
            @Override
            public void call(Subscriber<? super ArrayList<AudioStoreDynamicItem>> subscriber) {
                // A new client is built for each subscription, and the request is tagged with the
                // activity's string form.
                QDHttpClient httpClient = new QDHttpClient.Builder().build();
                // Page index 0 is always requested; there is no paging here.
                String url = Urls.getAudioSquareUrl(0);
                httpClient.enqueueGet(activity.toString(), url, new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp qdHttpResp) {
                        subscriber.onError(new Exception(qdHttpResp.getErrorMessage()));
                    }

                    @Override
                    public void onSuccess(QDHttpResp qdHttpResp) {
                        JSONObject json = qdHttpResp.toJson();
                        // An unparseable body fails the load with the response's error text.
                        if (json == null || json == null) {
                            subscriber.onError(new Exception(qdHttpResp.getErrorMessage()));
                            return;
                        }
                        // A missing Result counts as -1, so a reply without it is treated as a
                        // failure.
                        int result = json.optInt("Result", -1);
                        if (result == 0) {
                            JSONObject data = json.optJSONObject("Data");
                            // Reaching the parent through getParentFragment() assumes this page sits inside a
                            // QDStorePagerFragment; any other parent type makes this cast throw.
                            QDStorePagerFragment pagerFragment = (QDStorePagerFragment) getParentFragment();
                            if (pagerFragment != null) {
                                pagerFragment.setHeaderOverlay(false);
                            }
                            ArrayList<AudioStoreDynamicItem> list = parseSquareItems(data);
                            if (list != null) {
                                subscriber.onNext(list);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        } else {
                            // A non-zero Result fails with the server's Message, or with an empty
                            // message when the key is absent.
                            String errorMsg = json.has("Message") ? json.optString("Message") : "";
                            subscriber.onError(new Exception(errorMsg));
                        }
                    }
                });
            }
        });
    }

    /**
     * Wraps the ad request for the android_audiosquare_banner position. It never emits an error:
     * every failure path emits null and completes, which zip treats as "no banner".
     */
    private Observable<ArrayList<BookStoreAdItem>> getBannerObservable() {
        return Observable.create(new Observable.OnSubscribe<ArrayList<BookStoreAdItem>>() {
            @Override
            public void call(Subscriber<? super ArrayList<BookStoreAdItem>> subscriber) {
                AdApi.getAdByPositions(QDAudioStorePagerFragment.this.activity, "android_audiosquare_banner", new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qdHttpResp) {
                        try {
                            JSONObject json = qdHttpResp.toJson();
                            // optInt without a default returns 0 when Result is missing, so a
                            // reply without Result counts as success here, unlike in the
                            // square-items request.
                            if (json != null && json.optInt("Result") == 0) {
                                JSONObject data = json.optJSONObject("Data");
                                // When Result is 0 but Data is absent, null is emitted and the
                                // source completes, like the other no-banner cases.
                                if (data != null) {
                                    JSONArray array = data.optJSONArray("android_audiosquare_banner");
                                    if (array != null && array.length() > 0) {
                                        ArrayList<BookStoreAdItem> items = new ArrayList<>();
                                        for (int i = 0; i < array.length(); ++i) {
                                            JSONObject banner = array.getJSONObject(i);
                                            if (banner != null) {
                                                BookStoreAdItem item = new BookStoreAdItem();
                                                item.ImageUrl = banner.optString("ADImage");
                                                item.ActionText = banner.optString("ADText");
                                                JSONObject extra = banner.optJSONObject("Extra");
                                                if (extra != null) {
                                                    // A missing type reads as 0, so the data value is
                                                    // then parsed as a numeric id.
                                                    int type = extra.optInt("type");
                                                    if (type == 0) {
                                                        // Types 0 and 1 carry a numeric id in data and type
                                                        // 2 carries a URL. A non-numeric id makes
                                                        // Long.valueOf throw, and the catch below then drops
                                                        // every banner and emits null.
                                                        item.Id = Long.valueOf(extra.optString("data"));
                                                    } else if (type == 1) {
                                                        item.Id = Long.valueOf(extra.optString("data"));
                                                    } else if (type == 2) {
                                                        item.ActionUrl = extra.optString("data");
                                                    }
                                                    // The type is stored even when it is not 0, 1 or 2,
                                                    // and no Id or ActionUrl is set in that case.
                                                    item.Type = type;
                                                }
                                                items.add(item);
                                            }
                                        }
                                        subscriber.onNext(items);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                } else {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            } else {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        } catch (Exception e) {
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
     * Builds one AudioStoreDynamicItem per entry in data's SquareItems, chosen by the entry's
     * Format value. It always returns a list, never null. Any exception, including a null data, is
     * logged and the rows parsed so far are returned, so a bad entry halfway through cuts off the
     * rest.
     */
    private ArrayList<AudioStoreDynamicItem> parseSquareItems(JSONObject data) {
        ArrayList<AudioStoreDynamicItem> list = new ArrayList<>();
        try {
            JSONArray array = data.optJSONArray("SquareItems");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    long id = object.optLong("Id");
                    String name = object.optString("Title");
                    String statId = object.optString("StatId");
                    int format = object.optInt("Format");
                    String actionUrl = object.optString("ActionUrl");
                    // The row action URL is read under three key spellings in turn, and the first
                    // non-blank one wins.
                    if (FormatUtils.isBlank(actionUrl)) {
                        actionUrl = object.optString("actionUrl");
                    }
                    if (FormatUtils.isBlank(actionUrl)) {
                        actionUrl = object.optString("Actionurl");
                    }
                    switch (format) {
                        // Formats 0 and 2 become a row of banner-like children. The row is added
                        // even when Data is missing, with an empty child list.
                        case 0:
                        case 2:
                            ArrayList<BookStoreAdItem> bannerList = new ArrayList<>();
                            JSONArray bannerData = object.optJSONArray("Data");
                            if (bannerData != null) {
                                for (int j = 0; j < bannerData.length(); j++) {
                                    JSONObject banner = bannerData.getJSONObject(j);
                                    String imageUrl = banner.optString("ImageUrl");
                                    String itemActionUrl = banner.optString("ActionUrl");
                                    if (FormatUtils.isBlank(itemActionUrl)) {
                                        itemActionUrl = banner.optString("actionUrl");
                                    }
                                    if (FormatUtils.isBlank(itemActionUrl)) {
                                        itemActionUrl = banner.optString("Actionurl");
                                    }
                                    String text = banner.optString("ActionText");
                                    long topicId = banner.optLong("TopicId");
                                    BookStoreAdItem item = new BookStoreAdItem();
                                    // Pos is the child's index within its row, and every child
                                    // copies the row's StatId.
                                    item.Pos = j;
                                    item.ImageUrl = imageUrl;
                                    item.ActionText = text;
                                    item.ActionUrl = itemActionUrl;
                                    item.TopicId = topicId;
                                    item.StatId = statId;
                                    bannerList.add(item);
                                }
                            }
                            AudioStoreDynamicItem item = new AudioStoreDynamicItem();
                            item.ConfigList = bannerList;
                            item.setItemName(name);
                            item.setItemId(id);
                            item.setStatId(statId);
                            item.setActionUrl(actionUrl);
                            item.setViewType(format);
                            list.add(item);
                            break;
                        // Format 22 builds topic cards that take their text from Name and their
                        // URL from ActionUrl only, without the fallback spellings. Like formats 0
                        // and 2, the row is added even with no Data.
                        case 22:
                            ArrayList<BookStoreAdItem> topicList = new ArrayList<>();
                            JSONArray topicData = object.optJSONArray("Data");
                            if (topicData != null) {
                                for (int j = 0; j < topicData.length(); j++) {
                                    JSONObject topic = topicData.getJSONObject(j);
                                    String imageUrl = topic.optString("ImageUrl");
                                    String itemActionUrl = topic.optString("ActionUrl");
                                    String text = topic.optString("Name");
                                    long topicId = topic.optLong("TopicId");
                                    BookStoreAdItem topicItem = new BookStoreAdItem();
                                    topicItem.Pos = j;
                                    topicItem.ImageUrl = imageUrl;
                                    topicItem.ActionText = text;
                                    topicItem.ActionUrl = itemActionUrl;
                                    topicItem.TopicId = topicId;
                                    topicItem.StatId = statId;
                                    topicList.add(topicItem);
                                }
                            }
                            AudioStoreDynamicItem topicDynamicItem = new AudioStoreDynamicItem();
                            topicDynamicItem.ConfigList = topicList;
                            topicDynamicItem.setItemName(name);
                            topicDynamicItem.setItemId(id);
                            topicDynamicItem.setStatId(statId);
                            topicDynamicItem.setActionUrl(actionUrl);
                            topicDynamicItem.setViewType(format);
                            list.add(topicDynamicItem);
                            break;
                        // Format 1 is the coupon row; without a Data object no row is added and no
                        // coupon is recorded.
                        case 1:
                            AudioStoreDynamicItem couponDynamicItem = new AudioStoreDynamicItem();
                            JSONObject couponJson = object.optJSONObject("Data");
                            if (couponJson != null) {
                                int couponAmount = couponJson.optInt("CouponAmount");
                                int hasGift = couponJson.optInt("HasGift");
                                String couponName = couponJson.optString("CouponName");
                                String description = couponJson.optString("Description");

                                if (couponItem == null)
                                    couponItem = new AudioSquareItem();
                                // The shared couponItem is given view type 7, while the list row
                                // keeps format 1; handleMessage later uses couponItem for the
                                // dialog.
                                couponItem.setViewType(7);
                                couponItem.setCouponAmount(couponAmount);
                                couponItem.setCouponName(couponName);
                                couponItem.setDescription(description);
                                couponItem.setHasGift(hasGift);
                                hasCoupon = true;

                                couponDynamicItem.setViewType(format);
                                couponDynamicItem.setCouponAmount(couponAmount);
                                couponDynamicItem.setHasGift(hasGift);
                                couponDynamicItem.setCouponName(couponName);
                                couponDynamicItem.setDescription(description);
                                couponDynamicItem.setItemId(id);
                                couponDynamicItem.setStatId(statId);
                                list.add(couponDynamicItem);
                            }
                            break;
                        // Format 21 reads Data as an object holding EndTime and an AudioInfos
                        // array. The row is added even when the array is missing, as long as Data
                        // itself exists.
                        case 21:
                            ArrayList<AudioBookItem> audioItems = new ArrayList<>();
                            JSONObject audioItemsData = object.optJSONObject("Data");
                            if (audioItemsData != null) {
                                long endTime = audioItemsData.optLong("EndTime");
                                JSONArray audioItemsArray = audioItemsData.optJSONArray("AudioInfos");
                                if (audioItemsArray != null) {
                                    for (int j = 0; j < audioItemsArray.length(); j++) {
                                        // optJSONObject gives null for an entry that is not an
                                        // object, and that value is passed to AudioBookItem as is.
                                        JSONObject banner = audioItemsArray.optJSONObject(j);
                                        AudioBookItem audioItem = new AudioBookItem(banner);
                                        audioItem.Pos = j;
                                        audioItem.StatId = statId;
                                        audioItems.add(audioItem);
                                    }
                                }
                                AudioStoreDynamicItem audioDynamicItem = new AudioStoreDynamicItem();
                                audioDynamicItem.setAudioItems(audioItems);
                                audioDynamicItem.setItemName(name);
                                audioDynamicItem.setEndTime(endTime);
                                audioDynamicItem.setActionUrl(actionUrl);
                                audioDynamicItem.setItemId(id);
                                audioDynamicItem.setStatId(statId);
                                audioDynamicItem.setViewType(format);
                                list.add(audioDynamicItem);
                            }
                            break;
                        // Any other format is read as a plain array of audio books in Data; an
                        // empty or missing array adds no row.
                        default:
                            JSONArray audioArray = object.optJSONArray("Data");
                            if (audioArray != null && audioArray.length() > 0) {
                                ArrayList<AudioBookItem> audioItems1 = new ArrayList<>();
                                for (int j = 0; j < audioArray.length(); j++) {
                                    JSONObject banner = audioArray.getJSONObject(j);
                                    AudioBookItem audioItem = new AudioBookItem(banner);
                                    audioItem.Pos = j;
                                    audioItem.StatId = statId;
                                    audioItems1.add(audioItem);
                                }
                                AudioStoreDynamicItem audioDynamicItem = new AudioStoreDynamicItem();
                                audioDynamicItem.setAudioItems(audioItems1);
                                audioDynamicItem.setItemName(name);
                                audioDynamicItem.setActionUrl(actionUrl);
                                audioDynamicItem.setItemId(id);
                                audioDynamicItem.setStatId(statId);
                                audioDynamicItem.setViewType(format);
                                list.add(audioDynamicItem);
                            }

                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes the bus registration from onCreate and stops the adapter's countdown before the
        // pending loads are cancelled.
        BusProvider.getInstance().unregister(this);
        if (adapter != null) {
            adapter.cancelCountdown();
        }
        // The check keeps a composite that was already unsubscribed from being unsubscribed a
        // second time.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 0 starts the same claim flow as the coupon dialog's button.
            case 0:
                receiveCoupon();
                break;
            case 1:
                // The stored flag defaults to "0", and showCouponDialog writes "1" once the dialog
                // is shown, so the dialog opens at most once while that setting persists. A
                // non-numeric stored value makes parseInt throw.
                int needShowCouponDialog = Integer.parseInt(QDConfig.getInstance().GetSetting("settingShowAudioCouponDialog", "0"));
                // hasCoupon only becomes true once a load has parsed a format-1 row, so the dialog
                // opens only if that load ended before message 1 arrives; a popup shown by
                // checkPopup also blocks it.
                if (isReady && !hasShownPopup && hasCoupon && needShowCouponDialog != 1) {
                    showCouponDialog(couponItem);
                }
                break;
            default:
                break;
        }
        // Returning false lets the handler go on with its own handling of the message.
        return false;
    }

    private void showCouponDialog(AudioSquareItem item) {
        try {
            // A coupon with HasGift 0 shows no dialog, and the once-only setting is left
            // unwritten.
            if (item != null && item.getHasGift() != 0) {
                String couponName = item.getCouponName();
                String couponDescription = item.getDescription();
                int couponAmount = item.getCouponAmount();

                // A new dialog is built only when none exists or the previous one is no longer
                // showing, so repeated triggers do not stack dialogs.
                if (couponDialog == null || !couponDialog.isShowing()) {
                    couponDialog = new CouponDialog(activity, couponName, couponDescription, couponAmount, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (couponDialog != null && couponDialog.isShowing()) {
                                couponDialog.dismiss();
                            }

                            // The dialog is dismissed before the claim, so a login redirect or
                            // result dialog appears on its own.
                            receiveCoupon();
                        }
                    });
                    couponDialog.setIconType(1);
                    couponDialog.showFullWidth();
                    // The flag is written only after the dialog has been shown.
                    QDConfig.getInstance().SetSetting("settingShowAudioCouponDialog", "1");
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    //点击领取，未登录先登录
    private void receiveCoupon() {
        // When the host activity's isRefreshing returns false, the user is sent to login;
        // returning with code 6001 then reloads the page but does not retry the claim.
        if (!activity.isRefreshing()) {
            openLoginActivity();
        } else {
            // The event is recorded before the request, whatever the request's outcome turns out
            // to be.
            recordEvent("qd_C230", false);
            BookApi.requestSettings(activity, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    JSONObject object = response.toJson();
                    // A body that cannot be parsed as JSON gives no feedback at all.
                    if (object != null) {
                        int result = object.optInt("Result", -1);
                        if (result == 0) {
                            JSONObject data = object.optJSONObject("Data");
                            // On success only CouponAmount is read from Data and passed on to the
                            // result dialog.
                            int couponAmount = data.optInt("CouponAmount");
                            showCouponResult(couponAmount);
                        } else if (result == -10006) {
                            String errorMsg = object.has("Message") ? object.optString("Message") : "";
                            QDToast.show(activity, errorMsg, 0);
                        } else {
                            String errorMsg = object.optString("Message");
                            if (FormatUtils.isBlank(errorMsg)) {
                                errorMsg = getResources().getString(R.string.lingqu_shibai);
                            }
                            QDToast.show(activity, errorMsg, 0);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp response) {
                    // A transport failure always shows the generic failure string.
                    QDToast.show(activity, getResources().getString(R.string.lingqu_shibai), 0);
                }
            });
        }
    }

    private void showCouponResult(int couponAmount) {
        // Nothing is shown if the host activity is already finishing.
        if (!activity.isFinishing()) {
            resultDialog = new CouponObtainDialog(activity, getResources().getString(R.string.lingquchenggong), getResources().getString(R.string.coupon_audio_hold_tip), R.drawable.v7_ic_changtingquan, new CouponObtainDialog.OnOkClickListener() {
                @Override
                public void onOkClick(CouponObtainDialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, new CouponObtainDialog.OnDismissCallback() {
                @Override
                public void onDialogDismiss() {
                    // Closing the result dialog in any way reloads the page, so the rows reflect
                    // the claim.
                    loadData();
                }
            });
            resultDialog.showFullWidth();
        }
    }

    /**
     * Request code 6001 makes onActivityResult reload the page when login returns.
     */
    private void openLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, QDLoginActivity.class);
        startActivityForResult(intent, 6001);
    }

    // Shows the configured popup at most mShowNum times a day, then allows the coupon dialog
    public void checkPopup() {
        // The handler is rebuilt here when it is null, so the check can run before onCreate has
        // set it.
        if (this.handler == null) {
            handler = new UiHandler(this);
        }
        popItem = CloudConfig.getInstance().getActivityPopup();
        // Only a popup configured for position 5 is handled on this page. Otherwise the page is
        // marked ready at once, and no message 1 is sent, so this path never opens the coupon
        // dialog.
        if (popItem != null && popItem.mPosition == 5) {
            // The check runs 500 ms later on the handler, after the first load has started.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // popItem is read again here because it is a field that another checkPopup
                    // call can replace during the delay.
                    if (popItem != null) {
                        long currentTime = System.currentTimeMillis();
                        Date currentDate = new Date(currentTime);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The daily count is consulted only when DailyCounterResetter returns true
                        // for today's date string.
                        if (DailyCounterResetter.resetDailyCountIfDateChanged(currentDate, simpleDateFormat)) {
                            // The counter key ends with the position, so here it is
                            // V515EachDayShowNum5. With mShowNum 2 and a stored count of 1, the
                            // popup shows and 2 is stored, and the next check sees 2 < 2 as false.
                            int count = Integer.parseInt(QDConfig.getInstance().GetSetting("V515EachDayShowNum" + popItem.mPosition, "0"));
                            if (count < popItem.mShowNum) {
                                showSplashPopup(popItem.mPicUrl, popItem.mActionUrl);
                                QDConfig.getInstance().SetSetting("V515EachDayShowNum" + popItem.mPosition, Integer.toString(count + 1));
                                QDConfig.getInstance().SetSetting("V515CurentDate", simpleDateFormat.format(currentDate));
                                hasShownPopup = true;
                            }
                        }
                    }
                    // The page becomes ready and message 1 is sent whether or not the popup was
                    // shown, so the coupon decision always follows this check.
                    isReady = true;
                    handler.sendEmptyMessage(1);
                }
            }, 500L);
        } else {
            isReady = true;
        }
    }

    /**
     * Builds the full-screen promotional popup from the pop_splash_515 layout and shows it centred
     * over the activity's decor view; it returns early when the activity is missing or finishing.
     */
    private void showSplashPopup(String picUrl, final String actionUrl) {
        if (activity == null || activity.isFinishing()) return;
        View popView = LayoutInflater.from(activity).inflate(R.layout.pop_splash_515, null);
        ImageView imageView = (ImageView) popView.findViewById(R.id.img515);
        // The width and height of -1 are MATCH_PARENT, so the popup covers the whole window.
        popupWindow = new AutoTrackerPopupWindow(popView, -1, -1);
        // A focusable popup that closes on outside touch can be dismissed by tapping outside or
        // pressing back.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);

        View nightView = popView.findViewById(R.id.nightView);
        // The night overlay view is shown only in night mode, to darken the image.
        if (ThemeManager.isNightMode()) {
            nightView.setVisibility(View.VISIBLE);
        } else {
            nightView.setVisibility(View.GONE);
        }
        popupWindow.initTracker();
        GlideLoaderUtil.loadWithOptions(imageView, picUrl, DensityUtil.dp2px(10.0F), 0, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image opens the configured link, closes the popup and records the
                // click.
                activity.openLink(actionUrl);
                popupWindow.dismiss();
                UedasUidLoader.track("qd_A81", false);
            }
        });
        popView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        UedasUidLoader.track("qd_P_bikandan", false);
    }
}
