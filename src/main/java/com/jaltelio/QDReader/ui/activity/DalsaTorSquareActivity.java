/*
 * Shows a pull-to-refresh list built from three requests: ad rows, a coupon row and the main
 * square rows. They are zipped together on an IO thread and merged into one ComicSquareData, which
 * is handled on the main thread. onCreate reads squareId from the intent first, because the title,
 * search button, adapter mode, stat tag and request parameters all branch on it. The merged data
 * is kept in squareData, and later coupon requests edit it in place by inserting, replacing or
 * removing the coupon row at index 0 or 1. Scroll distance drives the title bar fade, and a
 * successful load may schedule a configured popup limited by a per-day counter in settings.
 */
package com.jaltelio.QDReader.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.api.ComicSquareApi;
import com.jaltelio.QDReader.component.entity.ComicSquareData;
import com.jaltelio.QDReader.component.entity.ComicSquareItem;
import com.jaltelio.QDReader.component.entity.QDBKTActionItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicSquareAdapter;
import com.jaltelio.QDReader.ui.dialog.CouponDialog;
import com.jaltelio.QDReader.ui.dialog.CouponObtainDialog;
import com.jaltelio.QDReader.util.DailyCounterResetter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Serves as its own Handler.Callback for the UiHandler, its own refresh listener, and the click
 * listener for the back, search, coupon-claim and popup-close views.
 */
public class DalsaTorSquareActivity extends BaseActivity implements android.os.Handler.Callback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TextView backButton, titleView, roundBackButton;
    private ImageView searchButton;
    private View topCover, titleCoverBg;
    private QDRefreshLayout refreshLayout;
    /**
     * Pixel height from R.dimen.length_100 that updateOffset divides scrollOffset by to get the
     * fade fraction.
     */
    private int scrollThreshold; //控制标题背景渐变的高度

    private ComicSquareAdapter adapter;
    /**
     * Starts as an empty object so the scroll listener and click handlers can read its flags
     * before the first load. handleSquareData replaces it only when a load has no type 1 or type 2
     * status.
     */
    private ComicSquareData squareData = new ComicSquareData();
    /**
     * Running sum of vertical scroll deltas since the last reset; refreshItems sets it back to 0
     * when it jumps to the top.
     */
    private int scrollOffset = 0;
    private int squareId = 1;//1--漫画首页,2--免费漫画
    /**
     * Tag passed to loadComicAdItems; showHeader picks it from squareId.
     */
    private String statTag = "android_comic_adv";
    /**
     * Assigned only in showSplashPopup; onClick dismisses it when the popup's close view is
     * tapped.
     */
    private AutoTrackerPopupWindow popupWindow = null;

    /**
     * Starts the screen with no squareId extra, so showHeader falls back to 1.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DalsaTorSquareActivity.class);
        context.startActivity(intent);
    }

    /**
     * showHeader and showFooter title and track values other than 1 and 2 like 1. initAdapter and
     * loadSquareData test squareId == 1, so they treat those values like 2: squareId 3 gets the
     * normal title but adapter mode 1.
     */
    public static void launchWithSquareId(Context context, int squareId) {
        Intent intent = new Intent(context, DalsaTorSquareActivity.class);
        intent.putExtra("squareId", squareId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_square);

        setTransparent(true);
        // Must run before showFooter and initAdapter, since both read the squareId it sets from
        // the intent.
        showHeader();
        showFooter();
        // Needs refreshLayout, which showFooter has just looked up; initRiskHandler likewise needs
        // the views bound there.
        initAdapter();
        initRiskHandler();

        // Hides the round back button and makes the title bar transparent before the first load,
        // so the bar can fade in on scroll.
        showLoadingMore();
        loadSquareData();
        withParams(this, new HashMap<>());
    }

    //初始时隐藏圆形返回按钮，标题栏透明
    private void showLoadingMore() {
        roundBackButton.setVisibility(View.INVISIBLE);
        titleView.setAlpha(0);
        topCover.setAlpha(0);
    }

    /**
     * Reads squareId from the intent (default 1) and picks the ad stat tag and the page-view
     * tracking event. The final branch repeats the squareId 1 choices for any other value.
     */
    private void showHeader() {
        squareId = getIntent().getIntExtra("squareId", 1);
        if (squareId == 1) {
            statTag = "android_comic_adv";
            UedasUidLoader.track("qd_P_comicsquare", false);
        } else if (squareId == 2) {
            statTag = "android_comic_free_adv";
            UedasUidLoader.track("qd_P_freecomic", false);
        } else {
            statTag = "android_comic_adv";
            UedasUidLoader.track("qd_P_comicsquare", false);
        }
    }

    /**
     * Binds the header views and refresh layout, sets the title and search button per squareId,
     * and hooks scrollListener so scrolling drives updateOffset.
     */
    private void showFooter() {
        backButton = (TextView) findViewById(R.id.tvBackBtn);
        roundBackButton = (TextView) findViewById(R.id.roundBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        searchButton = (ImageView) findViewById(R.id.mTopSearchBtn);
        topCover = findViewById(R.id.browser_top_cover);
        titleCoverBg = findViewById(R.id.titleCoverBg);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);

        if (squareId == 2) {
            titleView.setText(R.string.comic_free);
            searchButton.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.comic);
            searchButton.setVisibility(View.VISIBLE);
        }

        // Keeps up to 30 off-screen item views cached in the recycler rather than rebinding them.
        refreshLayout.getQDRecycleView().setItemViewCacheSize(30);
        // The empty-view text and image are configured here, but the layout starts flagged as not
        // empty; showEmptyState and handleSquareData set the flag later.
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyViewInfo(
                getString(R.string.audio_square_is_empty),
                R.drawable.v693_comic_empty,
                false);
        refreshLayout.getQDRecycleView().addOnScrollListener(scrollListener);

        scrollThreshold = getResources().getDimensionPixelSize(R.dimen.length_100);
    }

    private void initAdapter() {

        // Adapter mode is 0 for squareId 1 and 1 for every other value; the simple class name goes
        // along as a tag string.
        adapter = new ComicSquareAdapter(this, refreshLayout, squareId == 1 ? 0 : 1, getClass().getSimpleName());
        refreshLayout.setAdapter(adapter);
    }

    /**
     * Wires the back, round back and search clicks and pull-to-refresh to this activity; the popup
     * close view is registered separately in showSplashPopup.
     */
    private void initRiskHandler() {
        roundBackButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * A null result means the merge got no item response and is shown as a parse failure. Type 2
     * shows the server message, type 1 shows the empty state, and any other type with rows
     * replaces squareData and displays it. onNoticeClick runs only in that last case, so the timed
     * popup is considered only after rows arrive.
     */
    private void handleSquareData(ComicSquareData data) {
        refreshLayout.setRefreshing(false);
        //显示加载失败的布局
        if (data == null) {
            showLoadError(getResources().getString(R.string.jiexishujushibai));
        } else if (data.type == 2) {//请求返回错误
            showLoadError(data.msg);
        } else if (data.type == 1) {//显示空白的布局
            showEmptyState();
        } else {
            // Assigned before showPrepare, which reads hasAdData and hasItemData from squareData.
            squareData = data;
            if (data.comicSquareItems != null && !data.comicSquareItems.isEmpty()) {
                setItems(data.comicSquareItems);
                showPrepare();
                if (data.comicSquareItems == null || data.comicSquareItems.isEmpty()) {
                    refreshLayout.setIsEmpty(true);
                    adapter.notifyDataSetChanged();
                }
                onNoticeClick();
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * Maps scrollOffset to a fade fraction from 0 to 1. With a 300 px threshold, 150 px scrolled
     * gives 0.5, more than 300 px gives 1, and a negative offset gives 0.
     */
    private void updateOffset() {
        float offset;
        if (scrollOffset > scrollThreshold) {
            offset = 1;
        } else if (scrollOffset < 0) {
            offset = 0;
        } else {
            offset = (float) scrollOffset / scrollThreshold;
        }

        // Above 0.9 the plain back button replaces the round one, so the swap happens just before
        // the bar is fully opaque; exactly 0.9 still shows the round button.
        if (offset > 0.9f) {
            roundBackButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            roundBackButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }

        topCover.setAlpha(offset);
        titleView.setAlpha(offset);
    }

    /**
     * Positions the list after a successful load. With rows but no ad rows, the list is pushed
     * down by length_68 under a fully opaque title bar. Otherwise it starts at the top, with the
     * bar's alpha left to the scroll listener.
     */
    private void showPrepare() {
        titleCoverBg.setVisibility(View.VISIBLE);
        if (!squareData.hasAdData && squareData.hasItemData) {//没有广告数据时，列表下移到标题栏下方
            int margin = getResources().getDimensionPixelSize(R.dimen.length_68);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            lp.setMargins(0, margin, 0, 0);
            topCover.setAlpha(1);
            titleView.setAlpha(1);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Without a network it shows the error at once and sends none of the three requests.
     */
    private void loadSquareData() {
        if (!NetworkUtil.isNetworkAvailable()) {
            showLoadError(ErrorCode.getResultMessage(-10004));
            return;
        }

        // Created lazily and kept for the activity's life; each refresh adds another zipped
        // subscription, and onDestroy unsubscribes them all.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }

        // Coupon label and tips are resolved from resources here and passed to loadComicCoupon
        // along with whether squareId is 1.
        String couponName = getResources().getString(R.string.comic_coupon_name);
        String couponTips = getResources().getString(R.string.comic_coupon_tips);

        Observable<ComicSquareData> getComicAd = ComicSquareApi.loadComicAdItems(this, statTag);
        Observable<ComicSquareData> getCouponObtain = ComicSquareApi.loadComicCoupon(this, squareId == 1, couponName, couponTips);
        Observable<ComicSquareData> getComicSquare = ComicSquareApi.loadComicSquare(this, squareId);

        // zip waits for one emission from each of the three sources and combines them in order, so
        // the slowest request sets the timing and an error from any source goes to onError. The
        // requests run on the io scheduler, and the result arrives on the main thread where views
        // are touched.
        subscriptions.add(Observable.zip(getComicAd, getCouponObtain, getComicSquare, new Func3<ComicSquareData, ComicSquareData, ComicSquareData, ComicSquareData>() {
            @Override
            public ComicSquareData call(ComicSquareData adData, ComicSquareData couponData, ComicSquareData itemsData) {
                return mergeSquareData(adData, couponData, itemsData);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ComicSquareData>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the first load shows the full loading view; later pull-to-refresh loads
                // rely on the refresh spinner.
                if (firstLoad) {
                    refreshLayout.showLoadingView();
                    firstLoad = false;
                }
            }

            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                showLoadError(getResources().getString(R.string.jiexishujushibai));
            }

            @Override
            public void onNext(ComicSquareData data) {
                handleSquareData(data);
            }
        }));
    }

    /**
     * Cleared by the first subscription's onStart.
     */
    private boolean firstLoad = true;
    private CompositeSubscription subscriptions;

    /**
     * Concatenates ad rows, then coupon rows, then square rows, so the coupon row sits right after
     * the ad rows. For example, 1 ad row, 1 coupon row and 10 items give 12 rows with the coupon
     * at index 1, the index requestCoupon edits when hasAdData is set.
     */
    private ComicSquareData mergeSquareData(
            ComicSquareData adData,
            ComicSquareData couponData,
            ComicSquareData itemsData) {
        ArrayList<ComicSquareItem> list = new ArrayList<ComicSquareItem>();

        ComicSquareData data = new ComicSquareData();
        if (adData != null) {
            data.hasAdData = adData.comicSquareItems != null && !adData.comicSquareItems.isEmpty();
            if (data.hasAdData) {
                list.addAll(adData.comicSquareItems);
            }
        }

        if (couponData != null) {
            // type comes from the coupon response even when it has no rows, and is overwritten
            // below only when the item response is empty. So a type 2 coupon response with items
            // present still reaches handleSquareData's error branch.
            data.type = couponData.type;
            if (couponData.comicSquareItems != null && !couponData.comicSquareItems.isEmpty()) {
                // Only the first coupon row is remembered as couponItem, though every coupon row
                // is added to the list.
                data.couponItem = couponData.comicSquareItems.get(0);
                list.addAll(couponData.comicSquareItems);
            }
        }

        if (itemsData != null) {
            data.hasItemData = itemsData.comicSquareItems != null && !itemsData.comicSquareItems.isEmpty();
            if (data.hasItemData) {
                list.addAll(itemsData.comicSquareItems);
            } else {
                // An empty item response passes its type and msg through, so handleSquareData can
                // tell empty (1) from error (2).
                data.type = itemsData.type;
                data.msg = itemsData.msg;
                if (data.type == 2) {//加载失败，不回显首页数据
                    // Clearing also drops the ad and coupon rows gathered above.
                    list.clear();
                }
            }
            data.comicSquareItems = list;
        } else {
            // A null item response makes the whole merge null, whatever the other two returned.
            data = null;
        }
        return data;
    }

    /**显示空白的布局*/
    private void showEmptyState() {
        if (squareData.comicSquareItems == null || squareData.comicSquareItems.isEmpty()) {
            topCover.setAlpha(1);
            titleView.setAlpha(1);
            squareData.comicSquareItems.clear();
            setItems(squareData.comicSquareItems);
            refreshLayout.setIsEmpty(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-queries the coupon state and patches the coupon row in place. It builds a view type 100
     * row from the Data object, adding type, name and tips, then replaces the existing coupon row
     * or inserts one, at index 1 when ad rows exist and 0 otherwise. With ads and no coupon yet,
     * the new row goes in at 1 and the rest shift down.
     */
    private void requestCoupon() {
        ComicSquareApi.requestComicFeatured(this, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject resultJson = response.toJson();
                if (resultJson == null) {
                    return;
                }
                // A non-zero Result or a CouponAmount of 0 or less changes nothing, leaving any
                // existing coupon row in place.
                if (resultJson.optInt("Result") == 0) {
                    JSONObject object = resultJson.optJSONObject("Data");
                    int couponAmount = object.optInt("CouponAmount");
                    if (couponAmount > 0) {
                        try {
                            object.put("type", 1);
                            object.put("name", String.format(getResources().getString(R.string.comic_objetain_content), couponAmount));
                            object.put("tips", getResources().getString(R.string.comic_objetain_tips));

                            ComicSquareItem item = new ComicSquareItem();
                            item.setViewType(100);
                            item.setName(getString(R.string.has_welfare));
                            item.setComicCouponJson(object);

                            if (squareData != null && squareData.comicSquareItems != null && !squareData.comicSquareItems.isEmpty()) {
                                int index = squareData.hasAdData ? 1 : 0;
                                if (squareData.couponItem != null) {
                                    squareData.comicSquareItems.set(index, item);
                                } else {
                                    squareData.comicSquareItems.add(index, item);
                                }
                                squareData.couponItem = item;
                                // A non-negative index makes refreshItems reset scrollOffset and
                                // jump to the top.
                                refreshItems(squareData.comicSquareItems, index);
                            }

                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp response) {
                // Only a failed request removes the coupon row, at the same index, and clears
                // couponItem, so later login and dialog checks see no coupon.
                if (squareData != null && squareData.comicSquareItems != null && !squareData.comicSquareItems.isEmpty()) {
                    if (squareData.couponItem != null) {
                        int index = squareData.hasAdData ? 1 : 0;
                        squareData.comicSquareItems.remove(index);
                        squareData.couponItem = null;
                        refreshItems(squareData.comicSquareItems, index);
                    }
                }
            }
        });
    }

    /**
     * Shows a new list without moving the scroll position, since -1 skips the reset.
     */
    private void setItems(List<ComicSquareItem> items) {
        refreshItems(items, -1);
    }

    /**
     * Gives the adapter the list and redraws every row. A non-negative index also zeroes
     * scrollOffset and scrolls to position 0, so the title fade starts again from transparent.
     */
    private void refreshItems(List<ComicSquareItem> items, int index) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if (index >= 0) {
            // Reset together with the jump because onScrolled only accumulates deltas and would
            // otherwise keep the old distance.
            scrollOffset = 0;
            refreshLayout.getQDRecycleView().scrollToPosition(0);
        }
    }

    /**
     * With rows on screen the title bar goes transparent, matching the unscrolled state; with none
     * it goes opaque. The error view is set in a Runnable posted to the layout and skipped when
     * one is already showing. A blank message becomes an empty string.
     */
    private void showLoadError(String message) {
        if (squareData != null && squareData.comicSquareItems != null && !squareData.comicSquareItems.isEmpty()) {
            topCover.setAlpha(0);
            titleView.setAlpha(0);
        } else {
            topCover.setAlpha(1);
            titleView.setAlpha(1);
        }
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!refreshLayout.isErrorViewShowing()) {
                    refreshLayout.setLoadingError(FormatUtils.isBlank(message) ? "" : message);
                }
            }
        });
    }

    /**
     * Both back buttons finish the activity. Search opens QDSearchActivity with content type 2,
     * objetainCoupon starts a claim, and imgClose closes the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBackBtn:
            case R.id.roundBack:
                finish();
                break;
            case R.id.mTopSearchBtn:
                UedasUidLoader.track("qd_C_comicsquare_search", false);
                Intent intent = new Intent();
                intent.setClass(this, QDSearchActivity.class);
                intent.putExtra("SearchContentType", 2);
                startActivity(intent);
                break;
            case R.id.objetainCoupon:
                UedasUidLoader.track("qd_C_comicsquare_comicticket_get", false);
                receiveCoupon();
                break;
            case R.id.imgClose:
                // popupWindow stays null until showSplashPopup has run once.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * After a login finishes, a claim starts if the loaded coupon row carries its JSON.
     */
    @Override
    protected void onLoginResult() {
        super.onLoginResult();
        if (squareData != null && squareData.couponItem != null && squareData.couponItem.getComicCouponJson() != null) {
            receiveCoupon();
        }
    }

    private CouponDialog couponPopup;

    /**
     * Does nothing without a coupon row, while an earlier dialog is still showing, or once the
     * activity is finishing. Otherwise it shows a dialog built from the coupon JSON's name, tips
     * and Limit. The dialog's button dismisses it first and then starts a claim.
     */
    private void showCouponPopup() {
        if (squareData == null || squareData.couponItem == null || (couponPopup != null && couponPopup.isShowing())) {
            return;
        }
        JSONObject object = squareData.couponItem.getComicCouponJson();
        if (object != null) {
            String name = object.optString("name");
            String tips = object.optString("tips");
            // optInt gives 0 when Limit is absent from the JSON.
            int count = object.optInt("Limit");

            if (!isFinishing()) {
                couponPopup = new CouponDialog(this, name, tips, count, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (couponPopup != null && couponPopup.isShowing()) {
                            couponPopup.dismiss();
                        }
                        receiveCoupon();
                    }
                });
                couponPopup.setIconType(0);
                UedasUidLoader.track("qd_P_comicsquare_fulipopup", false);
                couponPopup.showFullWidth();
            }
        }
    }

    //点击领取漫画券
    private void receiveCoupon() {
        // When isRefreshing() is false it only shows the reward dialog. Otherwise it posts the
        // claim request, whose outcome decides the dialog, toast and coupon re-query.
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }
        ComicSquareApi.requestComicTopics(this, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject resultJson = response.toJson();
                if (resultJson == null) {
                    return;
                }

                // A missing Result defaults to -1 and falls into the generic failure branch.
                int result = resultJson.optInt("Result", -1);
                if (result == 0) {
                    JSONObject dataJson = resultJson.optJSONObject("Data");
                    long couponId = dataJson.optLong("CouponId");
                    // On success the coupon row is not touched here; the success dialog's dismiss
                    // callback runs requestCoupon instead.
                    showReceiveSuccessDialog();
                } else if (result == -10006) {
                    // For -10006 the row is re-queried and the server's Message is toasted, or an
                    // empty string when Message is absent.
                    requestCoupon();
                    QDToast.show(DalsaTorSquareActivity.this, resultJson.has("Message") ? resultJson.optString("Message") : "", 0);
                } else {
                    requestCoupon();
                    QDToast.show(DalsaTorSquareActivity.this, getResources().getString(R.string.lingqu_shibai), 0);
                }
            }

            @Override
            public void onFailure(QDHttpResp response) {
                // A transport failure only toasts and leaves the coupon row as it is.
                QDToast.show(DalsaTorSquareActivity.this, getResources().getString(R.string.lingqu_shibai), 0);
            }
        });
    }

    private CouponObtainDialog receiveSuccessDialog;

    /**显示领取成功的对话框*/
    private void showReceiveSuccessDialog() {
        // Skips when finishing or when the dialog is already showing, so repeated claims do not
        // stack dialogs.
        if (isFinishing() || (receiveSuccessDialog != null && receiveSuccessDialog.isShowing())) {
            return;
        }
        receiveSuccessDialog = new CouponObtainDialog(
                this,
                getResources().getString(R.string.lingquchenggong),
                getString(R.string.comic_objetain_tips),
                R.drawable.v7_ic_manhuaquan,
                new CouponObtainDialog.OnOkClickListener() {
                    @Override
                    public void onOkClick(CouponObtainDialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                },
                new CouponObtainDialog.OnDismissCallback() {
                    @Override
                    public void onDialogDismiss() {
                        // Re-queries the coupon row when the dialog is dismissed, which is how a
                        // successful claim updates the list.
                        requestCoupon();
                    }
                }
        );
        receiveSuccessDialog.showFullWidth();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns all three requests; handleSquareData decides whether squareData
        // is replaced.
        loadSquareData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are closed on pause; showCouponPopup and showReceiveSuccessDialog build new ones
        // when next needed.
        if (receiveSuccessDialog != null) {
            receiveSuccessDialog.dismiss();
        }
        if (couponPopup != null) {
            couponPopup.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes pending loads so no result reaches views after destroy.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
        if (receiveSuccessDialog != null) {
            receiveSuccessDialog.dismiss();
        }
        if (couponPopup != null) {
            couponPopup.dismiss();
        }
        if (handler != null) {
            // A null token removes every queued message and callback, including the delayed popup
            // task.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private QDBKTActionItem splashItem;
    /**
     * Set once the delayed popup task has run, whether or not it showed anything.
     */
    boolean splashDelayDone = false;
    /**
     * True when the config popup was shown, which keeps handleMessage from showing the coupon
     * dialog.
     */
    boolean splashShown = false;
    /**
     * handleMessage requires it to be true before it shows the coupon dialog.
     */
    boolean popupEnabled = false;

    /**
     * Called after each load that displays rows; creates the UiHandler on first use. Only when the
     * cloud config's activity popup has position 6 does it post a 500 ms task that may show the
     * popup and then sends message 1. Without such a popup, message 1 is never sent and
     * handleMessage never considers the coupon dialog.
     */
    public void onNoticeClick() {
        if (handler == null) {
            handler = new UiHandler(this);
        }

        splashItem = CloudConfig.getInstance().getActivityPopup();
        if (splashItem != null && splashItem.mPosition == 6) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // splashItem is read again after the delay because a later load may have
                    // reassigned it.
                    if (splashItem != null) {
                        long now = System.currentTimeMillis();
                        Date currentDate = new Date(now);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The per-day count is consulted only when resetDailyCountIfDateChanged
                        // returns true.
                        if (DailyCounterResetter.resetDailyCountIfDateChanged(currentDate, simpleDateFormat)) {
                            // The key includes the position, so each position keeps its own count.
                            // With mShowNum 2, a stored 1 shows the popup and stores 2, and a
                            // stored 2 blocks it.
                            int showNum = Integer.parseInt(QDConfig.getInstance().GetSetting("V515EachDayShowNum" + splashItem.mPosition, "0"));
                            if (showNum < splashItem.mShowNum) {
                                showSplashPopup(splashItem.mPicUrl, splashItem.mActionUrl);
                                QDConfig.getInstance().SetSetting("V515EachDayShowNum" + splashItem.mPosition, Integer.toString(showNum + 1));
                                // Today's date is stored with the count each time the popup is
                                // shown.
                                QDConfig.getInstance().SetSetting("V515CurentDate", simpleDateFormat.format(currentDate));
                                splashShown = true;
                            }
                        }
                    }
                    // Set and message 1 sent even when no popup was shown, so handleMessage can
                    // run.
                    splashDelayDone = true;
                    handler.sendEmptyMessage(1);
                }
            }, 500);
        }
    }

    /**
     * Builds a full-screen popup, -1 being MATCH_PARENT for both sides, with the picture loaded
     * with rounded corners of 10 dp. Tapping the picture opens the action link and dismisses the
     * popup, and the close view is routed to onClick. A night-mode overlay is shown only in night
     * mode.
     */
    private void showSplashPopup(String picURL, final String url) {
        if (isFinishing()) {
            return;
        }
        View downloadTipView = LayoutInflater.from(this).inflate(R.layout.pop_splash_515, null);
        ImageView imgSplash = (ImageView) downloadTipView.findViewById(R.id.img515);
        popupWindow = new AutoTrackerPopupWindow(downloadTipView, -1, -1);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);

        View nightView = downloadTipView.findViewById(R.id.nightView);
        if (ThemeManager.isNightMode()) {
            nightView.setVisibility(View.VISIBLE);
        } else {
            nightView.setVisibility(View.GONE);
        }
        popupWindow.initTracker();
        GlideLoaderUtil.loadRounded(imgSplash, picURL, DensityUtil.dp2px(10.0F),0,0);
        imgSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(url);
                popupWindow.dismiss();
                UedasUidLoader.track("qd_A81", false);
            }
        });
        downloadTipView.findViewById(R.id.imgClose).setOnClickListener(this);
        // Shown centred over the window through the decor view.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        UedasUidLoader.track("qd_P_bikandan", false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false after handling, so the handler's own handleMessage also sees the message.
        switch (msg.what) {
            case 1:
                // Shows the coupon dialog only after the popup delay has run, no config popup was
                // shown, and popupEnabled is set; the user setting then records 1.
                if (splashDelayDone && !splashShown && popupEnabled) {
                    showCouponPopup();
                    QDReaderUserSetting.getInstance().setComicCouponDialog(1);
                }
                break;
        }
        return false;
    }

    /**
     * Ignores scrolls while the layout reports loading. It updates the fade only when the data has
     * both item rows and ad rows; otherwise the bar keeps the alpha set by showPrepare,
     * showEmptyState or showLoadError.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (refreshLayout.getIsLoading()) {
                return;
            }
            // dy is positive when scrolling down, so the sum tracks distance from the top since
            // the last reset.
            scrollOffset += dy;
            if (squareData.hasItemData && squareData.hasAdData) {
                updateOffset();
            }
        }
    };

    /**
     * Created in onNoticeClick and null before the first displayed load, which onDestroy checks
     * before clearing it.
     */
    private UiHandler handler;
}
