/*
 * Shows the detail page for one comic, whose id arrives as the "ComicId" intent extra.
 * notifyLanguageChanged zips five requests (comic data, recommendations, review summary,
 * peripheral items and an ad) on the io scheduler and merges them into the shared comicBase field
 * on the main thread. showComicInfo then fills the header, stats, gallery, recommendation,
 * peripheral and comment views from that field. Swipe refresh, the reload notice, events 304, 305
 * and 307, and a return with request code 204 all rerun that same load. refreshActionButtons keeps
 * the shelf, buy and read buttons in step with shelf membership, buy type and an active discount
 * window, whose remaining time a ComicCountDownTimer shows.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.comic.entity.ComicBase;
import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.ComicSquareApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookPeripheralItem;
import com.jaltelio.QDReader.component.entity.ComicRecommend;
import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.component.util.ColorUtil;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.BaseCountDownTimer;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.imageloader.CoverUrlBuilder;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.imageloader.transfor.BlurTransformation;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter2.CommonViewHolder;
import com.jaltelio.QDReader.ui.adapter2.RecyclerListAdapter;
import com.jaltelio.QDReader.ui.dialog.BatchOrderDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderPopup;
import com.jaltelio.QDReader.ui.view.AdView;
import com.jaltelio.QDReader.ui.view.BookCommentListRelativeView;
import com.jaltelio.QDReader.ui.view.BookPeripheralView;
import com.jaltelio.QDReader.ui.view.ComicHorizontalView;
import com.jaltelio.QDReader.ui.view.LoadingView;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;
import com.jaltelio.QDReader.ui.widget.material.AppBarStateChangeListener;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.StatusBarUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func5;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The activity is its own Handler.Callback, refresh listener, click listener and reload listener,
 * so all of those callbacks land in the methods below.
 */
public class DalsaTorDetailActivity extends BaseActivity implements Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadingView.ReloadListener {
    private static final String TAG = DalsaTorDetailActivity.class.getSimpleName();

    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView coverImage;
    private ImageView expandedImage;
    private LinearLayout mask2Layout;
    private LinearLayout maskLayout;
    private AppBarLayout appBarLayout;
    private Toolbar detailToolbar;
    private TextView titleText;
    private TextView subTitleText;
    private TextView comicNameText;
    private TextView comicAuthorText;
    private TextView statusText;
    private TextView readAllText;
    private TextView readAllButtonText;
    private TextView updateDayText;
    private TextView updateUnitText;
    private TextView sectionCountText;
    private QDCollapsedTextView introText;
    private TextView copyrightText;
    private TextView horizontalPicTitleText;
    private RecyclerView horizontalPicList;
    private RelativeLayout expandedLayout;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private LinearLayout recommendLayout;
    private ComicHorizontalView recommendView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout dirLayout;
    private TextView bookNameText;
    private TextView lastUpdateText;
    private RelativeLayout downloadLayout;
    private TextView buyText;
    private RelativeLayout addBookShelfLayout;
    private TextView addBookShelfText;
    private RelativeLayout goReadLayout;
    private TextView readText;
    private TextView countDownText;
    private BookPeripheralView peripheralView;
    private BookCommentListRelativeView commentListView;

    /**
     * Fetches the ad in observeAd; adItem keeps the last item it returned, with its Col forced to
     * image.
     */
    private AdView adView;
    private QDADItem adItem;

    /**
     * Latest comic data; null until observeComic succeeds and replaced on every reload, so most UI
     * methods check it before use.
     */
    private ComicBase comicBase;
    /**
     * Kept as the string from the intent and converted with Long.valueOf wherever a numeric id is
     * needed, so it must hold a decimal number.
     */
    private String comicId;
    private LoadingView statusView;

    /**
     * Created in onCreate with this activity as its callback; addBookToShelf posts its result here
     * from a worker thread, and onDestroy clears pending messages.
     */
    private UiHandler handler;
    /**
     * Holds every load subscription so onDestroy can unsubscribe them together; each reload adds
     * one more.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Registered once in onStart and unregistered in onDestroy; forwards pay results to
     * onChargeResult.
     */
    private BroadcastReceiver chargeReceiver;
    private TextView priceText;

    /**
     * Only ever set to the ended text, by startCountDown; the running time is written straight to
     * countDownText by the timer's onTick.
     */
    private String countDownString;
    /**
     * Set by the timer's onFinish, so later startCountDown calls switch to the ended text instead
     * of leaving the last tick shown.
     */
    private boolean countDownFinished;
    /**
     * Created at most once per activity, on the first startCountDown call that still has time
     * left.
     */
    private ComicCountDownTimer countDownTimer;

    /**
     * Both dialogs are created lazily in onDownloadClick and reused on later clicks;
     * onChargeResult and onActivityResult refresh them after a payment.
     */
    private BatchOrderDialog batchBuyDialog;
    private BatchOrderPopup singleBuyDialog;

    /**
     * The extra key written here must match the one onCreate reads, otherwise comicId stays null.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent();
        intent.setClass(context, DalsaTorDetailActivity.class);
        intent.putExtra("ComicId", bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers handleEvent for bus events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_comic_detail);

        setImmersive(true);
        StatusBarUtil.setStatusBarStyle(this, true, true);
        // Must exist before any shelf action, since addBookToShelf reports its result through it.
        handler = new UiHandler(this);

        // Views are bound and the first load starts only when there is an intent; the tracking
        // parameters below are set either way and hold the string "null" if comicId was never
        // read.
        if (getIntent() != null) {
            comicId = getIntent().getStringExtra("ComicId");

            UedasUidLoader.track("qd_P_comicdetail", false
                    , new IdNamePair(20161017, comicId));
            // The loading view wraps the page, and its reload action reaches onNoticeClick through
            // the listener set next.
            statusView = new LoadingView(this, getString(R.string.book_detail), true);
            statusView.setOnClickReloadListener(this);
            // 初始化View
            initRiskHandler();
            // 网络加载
            statusView.showLoading();
            // Starts the zip of all detail requests; showComicInfo hides the loading view once the
            // comic arrives.
            notifyLanguageChanged();
        }

        // Page-level and per-view tracking parameters both carry the comic id; the comma list
        // names the view ids that get the same id parameters.
        Map<String, Object> pageParams = new HashMap<>();
        pageParams.put("comicId", String.valueOf(comicId));
        withParams(this, pageParams);

        Map<String, Object> idParams = new HashMap<>();
        idParams.put("comicId", String.valueOf(comicId));
        withIdParams(parseTrackIds("addBookShelfLayout,downloadLayout,goReadLayout,dirLayout,tvIntro"), idParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is a payment result for the single-chapter popup. Request 204 is the comment
        // list opened by openComments, after which the whole page reloads so the counts and
        // comments match. Request 120 from the download screen falls to default.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a popup still on screen needs its buy status reloaded; a hidden one is
                    // reloaded by onDownloadClick before it shows again.
                    if (singleBuyDialog != null && singleBuyDialog.isShowing()) {
                        singleBuyDialog.loadBuyStatus();
                    }
                }
                break;
            case 204:
                notifyLanguageChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Binds every view once, hides the ad until observeAd decides, and wires up clicks, refresh
     * and the app bar listener. It must run before any load, because the load callbacks write into
     * these fields.
     */
    private void initRiskHandler() {
        coverImage = ((ImageView) findViewById(R.id.ivCover));
        detailToolbar = ((Toolbar) findViewById(R.id.toolbar));
        titleText = ((TextView) findViewById(R.id.tvTitle));
        expandedImage = ((ImageView) findViewById(R.id.ivExpanded));
        maskLayout = ((LinearLayout) findViewById(R.id.maskLayout));
        horizontalPicTitleText = ((TextView) findViewById(R.id.tv_horizontal_pic_title));
        mask2Layout = ((LinearLayout) findViewById(R.id.maskLayout2));
        appBarLayout = ((AppBarLayout) findViewById(R.id.appbarLayout));
        expandedLayout = (RelativeLayout) findViewById(R.id.expandedLayout);
        subTitleText = ((TextView) findViewById(R.id.tvSubTitle));
        comicNameText = ((TextView) findViewById(R.id.tvComicName));
        comicAuthorText = ((TextView) findViewById(R.id.tvComicAuthor));
        copyrightText = (TextView) findViewById(R.id.txvCopyright);
        dirLayout = (RelativeLayout) findViewById(R.id.dirLayout);
        introText = (QDCollapsedTextView) findViewById(R.id.tvIntro);

        statusText = (TextView) findViewById(R.id.tv_status);
        sectionCountText = (TextView) findViewById(R.id.tv_section_count);
        readAllText = (TextView) findViewById(R.id.tv_kanguo);
        updateDayText = (TextView) findViewById(R.id.tv_update_day);
        updateUnitText = (TextView) findViewById(R.id.tv_update_unit);
        readAllButtonText = (TextView) findViewById(R.id.tvReadAll);
        priceText = (TextView) findViewById(R.id.tvPrice);

        horizontalPicList = (RecyclerView) findViewById(R.id.horizontal_pic);
        expandedLayout = (RelativeLayout) findViewById(R.id.expandedLayout);
        adImage = ((ImageView) findViewById(R.id.bookstore_smart_ad_image));
        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        recommendLayout = ((LinearLayout) findViewById(R.id.comicRecommendLayout));
        recommendView = ((ComicHorizontalView) findViewById(R.id.comicRecommendView));
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        bookNameText = (TextView) findViewById(R.id.tvBookName);
        lastUpdateText = (TextView) findViewById(R.id.tvLastUpdate);

        downloadLayout = (RelativeLayout) findViewById(R.id.downloadLayout);
        buyText = (TextView) findViewById(R.id.tvBuy);
        addBookShelfLayout = (RelativeLayout) findViewById(R.id.addBookShelfLayout);
        goReadLayout = (RelativeLayout) findViewById(R.id.goReadLayout);
        addBookShelfText = (TextView) findViewById(R.id.tvAddBookShelf);
        readText = (TextView) findViewById(R.id.tvRead);
        countDownText = (TextView) findViewById(R.id.tvCountDown);

        peripheralView = (BookPeripheralView) findViewById(R.id.bookPeripheralView);
        commentListView = (BookCommentListRelativeView) findViewById(R.id.relativeBookCommentView);
        commentListView.setOnMoreClickListener(this);
        adView = (AdView) findViewById(R.id.adView);

        // The ad stays hidden until observeAd reports an open ad that has an image.
        adLayout.setVisibility(View.GONE);
        downloadLayout.setOnClickListener(this);
        addBookShelfLayout.setOnClickListener(this);
        goReadLayout.setOnClickListener(this);

        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // Pull to refresh calls onRefresh, which reruns the full load.
        swipeRefreshLayout.setOnRefreshListener(this);

        setSupportActionBar(detailToolbar);
        // getSupportActionBar can return null, hence the guard; the empty title leaves titleText
        // as the only toolbar title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        dirLayout.setOnClickListener(this);

        titleText.setTextColor(ContextCompat.getColor(this, R.color.white));
        subTitleText.setTextColor(ContextCompat.getColor(this, R.color.color_ccffffff));
        detailToolbar.setNavigationIcon(R.drawable.v7_ic_zuojiantou_baise);
        // Swaps the large name and author for the compact toolbar title as the header collapses.
        // Refresh is enabled only when the header is fully expanded, so a pull gesture while
        // scrolling the header does not start a reload.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(this) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    //展开状态
                    comicNameText.setVisibility(View.VISIBLE);
                    comicAuthorText.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    subTitleText.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(true);
                    detailToolbar.setBackgroundDrawable(null);
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    titleText.setVisibility(View.VISIBLE);
                    subTitleText.setVisibility(View.VISIBLE);
                    // The title is built when the header collapses rather than once, because
                    // comicBase may arrive or change after this listener was added.
                    titleText.setText(comicBase != null ? comicBase.getComicName() : "");

                    // Joins author and subcategory with a middle dot and skips empty parts: author
                    // A with subcategory B gives "A · B", while only B gives "B".
                    StringBuilder builder = new StringBuilder();
                    if (comicBase != null) {
                        if (!TextUtils.isEmpty(comicBase.getAuthor())) {
                            builder.append(comicBase.getAuthor());
                        }
                        if (!TextUtils.isEmpty(comicBase.getSubCategoryName())) {
                            if (builder.length() > 0) {
                                builder.append(" · ");
                            }
                            builder.append(comicBase.getSubCategoryName());
                        }
                    }
                    subTitleText.setText(builder.toString());
                    swipeRefreshLayout.setEnabled(false);
                } else if (state == State.TITLE_EXPANDED) {
                    // In the title-expanded state only the large name and author are hidden; the
                    // toolbar title and the refresh setting keep their last state.
                    comicNameText.setVisibility(View.GONE);
                    comicAuthorText.setVisibility(View.GONE);
                } else {
                    //中间状态
                    comicNameText.setVisibility(View.VISIBLE);
                    comicAuthorText.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    subTitleText.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(false);
                    detailToolbar.setBackgroundDrawable(null);
                }
            }
        });

        detailToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times, and the null check keeps a single receiver registration for
        // the life of the activity.
        if (chargeReceiver == null) {
            chargeReceiver = ChargeHelper.registerChargeReceiver(this, new ChargeReceiver.PayResultCallback() {
                @Override
                public void onPayResult(int payResult) {
                    onChargeResult(payResult);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shelf membership may change on other screens, so the buttons are re-read whenever the
        // page returns.
        refreshActionButtons();
        if (showFooter() && comicBase != null) {
            // Remaining time is the discount end minus now. With a timer already created,
            // startCountDown does not restart it and only switches to the ended text if the timer
            // has finished.
            startCountDown(comicBase.getDiscountend() - System.currentTimeMillis());
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown stops everything that could call back into the views: the timer, the load
        // subscriptions, the charge receiver, queued handler messages and the event bus.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        unregisterReceiver(chargeReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void notifyLanguageChanged() {
        // zip waits until each of the five sources has emitted once, so one slow request delays
        // the whole page. An error from any source goes to onError instead of onNext.
        Subscription subscription = Observable.zip(observeComic(), observeRecommends(), showPrepare(), showLoadingMore(), observeAd(),
                new Func5<ComicBase, List<ComicRecommend>, ComicReviewData, List<BookPeripheralItem>, QDADItem, ComicBase>() {
                    @Override
                    public ComicBase call(ComicBase comic, List<ComicRecommend> comicRecommends, ComicReviewData review, List<BookPeripheralItem> items, QDADItem qdadItem) {
                        // Only non-null parts are copied, so an optional request that emitted null
                        // leaves the comic's matching field as the server sent it.
                        if (comic != null) {
                            if (comicRecommends != null) {
                                comic.setComicRecommends(comicRecommends);
                            }
                            if (review != null) {
                                comic.setBookForumCount(review.reviewCount);
                                comic.setBookReviewList(review.topicDataList);
                            }
                            if (items != null) {
                                comic.setBookPeripheralItems(items);
                            }
                        }
                        return comic;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ComicBase>() {
            @Override
            public void onCompleted() {
                // The refresh spinner is stopped on both completion and error, so a pull to
                // refresh never keeps spinning after the zip ends.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                QDToast.show(DalsaTorDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                // The error view replaces the content, and its reload calls onNoticeClick, which
                // reruns this load.
                statusView.showError(e.getMessage());
            }

            @Override
            public void onNext(ComicBase bookItem) {
                // A null comic leaves the previous comicBase and its views untouched.
                if (bookItem != null) {
                    comicBase = bookItem;
                    showComicInfo();
                }
            }
        });
        // Kept so that onDestroy can cancel a load that has not finished.
        subscriptions.add(subscription);
    }

    /**
     * Gson target for the review summary; the JSON keys come from the SerializedName values, not
     * from the Java field names.
     */
    static class ComicReviewData {
        @SerializedName(value = "ReviewCount")
        public int reviewCount;
        @SerializedName(value = "TopicDataList")
        public ArrayList<CommentItem> topicDataList;
    }

    /**
     * Fetches the review count and topic list for the comic. A well-formed response with a
     * non-zero code errors and fails the whole zip, unlike a network failure.
     */
    private Observable<ComicReviewData> showPrepare() {
        return Observable.create(new Observable.OnSubscribe<ComicReviewData>() {
            @Override
            public void call(final Subscriber<? super ComicReviewData> subscriber) {
                ComicSquareApi.requestComicRecommend(DalsaTorDetailActivity.this, Long.valueOf(comicId), new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        // When the response is null or not successful, null is emitted through
                        // onFailure so the zip still proceeds.
                        if (resp != null && resp.isSuccess()) {
                            try {
                                Gson gson = new Gson();
                                ServerResponse<ComicReviewData> serverResponse = gson.fromJson(
                                        resp.getData(),
                                        new TypeToken<ServerResponse<ComicReviewData>>() {
                                        }.getType());
                                if (serverResponse.code == 0) {
                                    ComicReviewData result = serverResponse.data;
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Exception("onError"));
                                }
                            } catch (Exception ex) {
                                // A parse error takes the same null path as a network failure.
                                onFailure(resp);
                            }
                        } else {
                            onFailure(resp);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        }).observeOn(Schedulers.io());
    }

    /**
     * Fetches the comic's peripheral items, passing 3 to requestBookGroup. A response with code 0
     * but no data errors, which fails the whole zip, while a network failure or parse error emits
     * null.
     */
    public Observable<List<BookPeripheralItem>> showLoadingMore() {
        return Observable.create(new Observable.OnSubscribe<List<BookPeripheralItem>>() {
            @Override
            public void call(final Subscriber<? super List<BookPeripheralItem>> subscriber) {
                BookRequestApi.requestBookGroup(DalsaTorDetailActivity.this, Long.valueOf(comicId), 3, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (resp != null && resp.isSuccess()) {
                            try {
                                Gson gson = new Gson();
                                ServerResponse<List<BookPeripheralItem>> serverResponse = gson.fromJson(
                                        resp.getData(),
                                        new TypeToken<ServerResponse<List<BookPeripheralItem>>>() {
                                        }.getType());
                                if (serverResponse.code == 0) {
                                    List<BookPeripheralItem> items = serverResponse.data;
                                    if (items != null) {
                                        subscriber.onNext(items);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new Exception("onError"));
                                    }
                                } else {
                                    subscriber.onError(new Exception("onError"));
                                }
                            } catch (Exception ex) {
                                onFailure(resp);
                            }
                        } else {
                            onFailure(resp);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        }).observeOn(Schedulers.io());
    }

    @Override
    public void onNoticeClick() {
        notifyLanguageChanged();
    }

    /**
     * Fetches the core comic data, the one source whose every failure errors and so ends the zip
     * in onError. On success it also writes comicBase directly, before the zip combines the other
     * parts into the emitted comic.
     */
    private Observable<ComicBase> observeComic() {
        return Observable.create(new Observable.OnSubscribe<ComicBase>() {
            @Override
            public void call(final Subscriber<? super ComicBase> subscriber) {
                ComicSquareApi.requestComicSearch(DalsaTorDetailActivity.this, comicId, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (resp != null && resp.isSuccess()) {
                            try {
                                Gson gson = new Gson();
                                ServerResponse<ComicBase> serverResponse = gson.fromJson(
                                        resp.getData(),
                                        new TypeToken<ServerResponse<ComicBase>>() {
                                        }.getType());
                                if (serverResponse.code == 0) {
                                    comicBase = serverResponse.data;
                                    subscriber.onNext(comicBase);
                                    subscriber.onCompleted();
                                } else {
                                    // The server's own message becomes the text of the toast and
                                    // of the error view.
                                    subscriber.onError(new Exception(serverResponse.message));
                                }
                            } catch (Exception ex) {
                                onFailure(resp);
                            }
                        } else {
                            onFailure(resp);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        // A null failure response still errors, so the zip never waits.
                        subscriber.onError(new Exception(resp != null ? resp.getErrorMessage() : "onError"));
                    }
                });
            }
        }).observeOn(Schedulers.io());
    }

    /**
     * Fetches the page ad through adView and emits the item, which may be null, so the zip can go
     * on. The ad layout's visibility is set here, not from the zip result.
     */
    private Observable<QDADItem> observeAd() {
        return Observable.create(new Observable.OnSubscribe<QDADItem>() {
            @Override
            public void call(final Subscriber<? super QDADItem> subscriber) {
                // The position key and the fixed size are set before fetchAd so that the request
                // uses them.
                adView.setPos("android_comic_info");
                adView.setHasFixedWidthAndHeight(true);
                adView.fetchAd(new AdView.AdLoadCallback() {
                    @Override
                    public void onLoaded(boolean isOpen, QDADItem qdadItem) {
                        adItem = qdadItem;
                        if (adItem != null) {
                            adItem.Col = "image";
                        }
                        if (adLayout != null) {
                            // A null item hides the ad layout.
                            adLayout.setVisibility(isOpen && qdadItem != null && !TextUtils.isEmpty(qdadItem.ADImage) ? View.VISIBLE : View.GONE);
                        }
                        if (subscriber != null) {
                            subscriber.onNext(qdadItem);
                            subscriber.onCompleted();
                        }
                    }
                });
                // Each click on the ad records a tracking event with the comic id.
                adView.setClickListener(new AdView.AdItemClickListener() {
                    @Override
                    public void onItemClick(QDADItem qdadItem) {
                        UedasUidLoader.track("qd_E_comicdetail_advert", false
                                , new IdNamePair(20161017, comicId));
                    }
                });
            }
        }).observeOn(Schedulers.io());
    }

    /**
     * Fetches related comics through the tag request and reads the raw JSON instead of using Gson.
     * A Result of 0 yields up to ten ComicRecommend entries, while any other result or a parse
     * error emits null.
     */
    private Observable<List<ComicRecommend>> observeRecommends() {
        return Observable.create(new Observable.OnSubscribe<List<ComicRecommend>>() {
            @Override
            public void call(final Subscriber<? super List<ComicRecommend>> subscriber) {
                ComicSquareApi.requestComicTags(DalsaTorDetailActivity.this, comicId, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (resp != null) {
                            JSONObject json = resp.toJson();
                            if (json != null && json.optInt("Result") == 0) {
                                JSONObject data = json.optJSONObject("Data");
                                try {
                                    // data may be null when "Data" is absent; the resulting
                                    // exception is printed and null is emitted through onFailure,
                                    // so the zip still proceeds.
                                    JSONArray items = data.optJSONArray("Items");
                                    List<ComicRecommend> recommends = new ArrayList<>();
                                    if (items != null && items.length() > 0) {
                                        // Caps the list at ten: 15 items give indexes 0 to 9, and
                                        // an empty or missing array gives an empty list, not null.
                                        for (int i = 0; i < items.length() && i < 10; i++) {
                                            recommends.add(new ComicRecommend(items.getJSONObject(i)));
                                        }
                                    }
                                    subscriber.onNext(recommends);
                                    subscriber.onCompleted();
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                    onFailure(resp);
                                }
                            } else {
                                onFailure(resp);
                            }
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        }).observeOn(Schedulers.io());
    }

    /**
     * Loads url into imageView and, once the bitmap arrives, takes a muted palette colour (white
     * if none) for the collapsed toolbar scrim. The title, subtitle, status bar style and back
     * arrow then switch to suit a dark or light scrim. A failed load leaves the defaults that
     * initRiskHandler set.
     */
    private void loadCoverWithPalette(final ImageView imageView, String url) {
        ImageLoader.loadWithConfig(imageView, url,
                ImageLoader.defaultConfig, new GlideImageLoaderConfig.LoadCallback() {
                    @Override
                    public void onSuccess(Bitmap resource) {
                        Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                if (palette != null) {
                                    int color = palette.getMutedColor(ContextCompat.getColor(DalsaTorDetailActivity.this, R.color.white));
                                    collapsingToolbar.setContentScrimColor(color);
                                    // setStatusBarStyle gets false for a dark scrim and true for a
                                    // light one; immersive mode is reapplied in both cases.
                                    boolean isDarkColor = ColorUtil.isDarkColor(color);
                                    if (isDarkColor) {
                                        setImmersive(true);
                                        StatusBarUtil.setStatusBarStyle(DalsaTorDetailActivity.this, false, true);
                                    } else {
                                        setImmersive(true);
                                        StatusBarUtil.setStatusBarStyle(DalsaTorDetailActivity.this, true, true);
                                    }
                                    titleText.setTextColor(isDarkColor ? ContextCompat.getColor(DalsaTorDetailActivity.this, R.color.white) : ContextCompat.getColor(DalsaTorDetailActivity.this, R.color.color_3b3f47));
                                    subTitleText.setTextColor(isDarkColor ? ContextCompat.getColor(DalsaTorDetailActivity.this, R.color.color_ccffffff) : ContextCompat.getColor(DalsaTorDetailActivity.this, R.color.color_3b3f47));
                                    detailToolbar.setNavigationIcon(isDarkColor ? R.drawable.v7_ic_zuojiantou_baise : R.drawable.v7_ic_zuojiantou_heise);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                });
    }

    private void showComicInfo() {
        // Hides the loading view first, then fills every section from comicBase.
        statusView.hideLoading();
        if (comicBase != null) {
            // Action status 1 and 2 pick the two status strings; any other value leaves the
            // previous text.
            if (comicBase.getActionStatus() == 1) {
                statusText.setText(getString(R.string.comic_status_section_count_lianzai));
            } else if (comicBase.getActionStatus() == 2) {
                statusText.setText(getString(R.string.comic_status_section_count_wanjie));
            }

            // With a header image, the wide image fills the expanded header, its palette drives
            // the toolbar colours, and the name and author are white. Without one, the small cover
            // is shown on a mask, a blurred cover (radius 25) fills the header, and the cover's
            // palette is used instead.
            if (!TextUtils.isEmpty(comicBase.getHeadImage())) {
                coverImage.setVisibility(View.INVISIBLE);
                maskLayout.setVisibility(View.VISIBLE);
                mask2Layout.setVisibility(View.GONE);
                loadCoverWithPalette(expandedImage, comicBase.getHeadImage());

                comicNameText.setTextColor(ContextCompat.getColor(this, R.color.white));
                comicAuthorText.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                coverImage.setVisibility(View.VISIBLE);
                maskLayout.setVisibility(View.GONE);
                mask2Layout.setVisibility(View.VISIBLE);
                Bitmap bitmap = BitmapLoader.decodeResource(this, R.drawable.bg_mask_comic_detail);
                mask2Layout.setBackgroundDrawable(new BitmapDrawable(bitmap));

                comicNameText.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
                comicAuthorText.setTextColor(ContextCompat.getColor(this, R.color.color_9b9b9b));

                Glide.with(this)
                        .load(Urls.getComicCoverImageUrl(Long.valueOf(comicId), 150))
                        .apply(new RequestOptions().transform(new BlurTransformation(25)))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                expandedImage.setImageDrawable(resource);
                            }
                        });

                loadCoverWithPalette(coverImage, CoverUrlBuilder.getComicCoverUrl(Long.valueOf(comicId)));
            }

            // Counts are shown through string concatenation, so zero shows as 0.
            sectionCountText.setText(comicBase.getSectionCount() + "");
            TextViewUtil.applyRegularFont(sectionCountText);

            readAllText.setText(comicBase.getReadAll() + "");
            // Counts of 10000 or more are shown in units of ten thousand by integer division:
            // 25300 shows 2 with the wanren label, and 9999 shows 9999 with the ren label.
            if (comicBase.getReadAll() >= 10000) {
                int readAll = comicBase.getReadAll() / 10000;
                readAllText.setText(readAll + "");
                readAllButtonText.setText(getString(R.string.wanren));
            } else {
                readAllText.setText(comicBase.getReadAll() + "");
                readAllButtonText.setText(getString(R.string.ren));
            }
            TextViewUtil.applyRegularFont(readAllText);

            // Splits the relative time into its leading number and the rest, so the number alone
            // gets the regular font. For a string such as "12h", splitting on non-digits gives
            // ["12"], so the day text is 12 and the unit is h. A string with no digits splits into
            // an empty array, so the whole string stays in the day text and the unit is empty.
            String updateTime = DateFormatUtil.formatTimeAgo(comicBase.getLastUpdateSectionUpdateTime());
            String[] dataArr = updateTime.split("[^\\d]");
            String updateDay = updateTime;
            String updateUnit = "";
            if (dataArr != null && dataArr.length > 0) {
                updateDay = dataArr[0];
                updateUnit = updateTime.substring(dataArr[0].length(), updateTime.length());
            }
            updateDayText.setText(updateDay);
            TextViewUtil.applyRegularFont(updateDayText);
            updateUnitText.setText(updateUnit);

            // Same author · subcategory joining as the collapsed toolbar subtitle.
            StringBuilder subTitle = new StringBuilder();
            if (!TextUtils.isEmpty(comicBase.getAuthor())) {
                subTitle.append(comicBase.getAuthor());
            }
            if (!TextUtils.isEmpty(comicBase.getSubCategoryName())) {
                if (subTitle.length() > 0) {
                    subTitle.append(" · ");
                }
                subTitle.append(comicBase.getSubCategoryName());
            }
            comicAuthorText.setText(subTitle.toString());
            comicNameText.setText(TextUtils.isEmpty(comicBase.getComicName()) ? "" : comicBase.getComicName());

            // Empty fields become empty strings, so text left over from an earlier load is
            // cleared.
            introText.setText(TextUtils.isEmpty(comicBase.getIntro()) ? "" : DateFormatUtil.stripLineBreaks(comicBase.getIntro()));
            copyrightText.setText(TextUtils.isEmpty(comicBase.getCopyRight()) ? "" : comicBase.getCopyRight());

            lastUpdateText.setText(TextUtils.isEmpty(comicBase.getLastUpdateSectionName()) ? "" : comicBase.getLastUpdateSectionName());

            // The gallery adapter is rebuilt on every load. Tapping an image opens the full-screen
            // gallery at that position with the whole image list.
            if (comicBase.getIntroImages() != null && comicBase.getIntroImages().size() > 0) {
                horizontalPicList.setVisibility(View.VISIBLE);
                horizontalPicTitleText.setVisibility(View.VISIBLE);
                horizontalPicList.setNestedScrollingEnabled(false);
                horizontalPicList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                RecyclerListAdapter<ImageGalleryItem> adapter = new RecyclerListAdapter<ImageGalleryItem>(this
                        , R.layout.view_comic_detail_picture, comicBase.getIntroImages()) {
                    @Override
                    public void bindItem(CommonViewHolder holder, int position, ImageGalleryItem item) {
                        if (position == 0) {
                            holder.itemView.setPadding(0, 0, 0, 0);
                        }
                        holder.loadImage(R.id.imageView, item.ImgPreview, 0, 0);
                    }
                };
                adapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object item, int position) {
                        UedasUidLoader.track("qd_E_comicdetail_watchfocus", false
                                , new IdNamePair(20161017, comicId));
                        Intent intent = new Intent(DalsaTorDetailActivity.this, QDImageGalleryActivity.class);
                        intent.putExtra("index", position);
                        intent.putExtra("images", comicBase.getIntroImages());
                        startActivity(intent);
                    }
                });
                horizontalPicList.setAdapter(adapter);
            } else {
                horizontalPicList.setVisibility(View.GONE);
                horizontalPicTitleText.setVisibility(View.GONE);
            }

            // Run again here because buy type, price and discount are only known once comicBase is
            // set.
            refreshActionButtons();

            // Sections with no data are hidden rather than left showing content from an earlier
            // load.
            if (comicBase.getComicRecommends() != null && comicBase.getComicRecommends().size() > 0) {
                recommendLayout.setVisibility(View.VISIBLE);
                recommendView.bindData(getResources().getString(R.string.shuyouhaikanguo), "dajiahaikanguo",
                        Urls.getRelatedBooksUrl(Long.valueOf(comicId)), comicBase.getComicRecommends(), comicId);
            } else {
                recommendLayout.setVisibility(View.GONE);
            }

            // book group
            if (comicBase.getBookPeripheralItems() != null && comicBase.getBookPeripheralItems().size() > 0) {
                peripheralView.setVisibility(View.VISIBLE);
                peripheralView.setItems(comicBase.getBookPeripheralItems());
            } else {
                peripheralView.setVisibility(View.GONE);
            }

            // 章评
            loadComments();

            // enter history
            showHeader();
        }
    }

    /**
     * Expects comicBase to be set, and showComicInfo calls it only inside its null check. The
     * forum count goes to the comment view, and the review list is passed only for a count of zero
     * or more.
     */
    private void loadComments() {
        commentListView.setData(Long.valueOf(comicId), comicBase.getComicName()
                , QDBookType.COMIC.getValue(), comicBase.getBookForumCount(), 1L);
        if (comicBase.getBookForumCount() >= 0) {
            commentListView.setComments(comicBase.getBookReviewList());
        }
    }

    /**
     * Records a browse-history entry for the comic. A new comic is added with its name, author and
     * the current user id, while a known one only has its entry touched.
     */
    public void showHeader() {
        if (comicBase != null) {
            BookItem entity = new BookItem();
            entity.Type = "comic";
            entity.BookName = comicBase.getComicName();
            entity.QDBookId = Long.valueOf(comicId);
            entity.Author = comicBase.getAuthor();
            entity.QDUserId = QDUserManager.getInstance().getUserId();
            entity.CategoryId = 0;
            if (!BrowseHistoryDao.hasBrowseHistory(Long.valueOf(comicId))) {
                BrowseHistoryDao.addBrowseHistory(entity, entity.Type);
            } else {
                BrowseHistoryDao.touchBrowseHistory(entity.QDBookId);
            }
        }
    }

    @SuppressLint({"NewApi", "StringFormatMatches"})
    private void refreshActionButtons() {
        if (BookShelfManager.getInstance().isInShelf(Long.valueOf(comicId))) {
            addBookShelfLayout.setEnabled(false);
            // View.setForeground exists on plain views only from API 23, hence the NewApi
            // suppression and the NoSuchMethodError catch, which leaves the layout without the
            // overlay on older systems.
            try {
                addBookShelfLayout.setForeground(ContextCompat.getDrawable(this, R.color.color_alpha_ffffff));
            } catch (NoSuchMethodError e) {
                e.getStackTrace();
            }
            addBookShelfText.setText(getString(R.string.yizaishujia));
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.v7_ic_exist_bookdetail);
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the icon is first sized to
                // 14 dp.
                drawable.setBounds(0, 0, dpToPx(14), dpToPx(14));
                addBookShelfText.setCompoundDrawables(drawable, null, null, null);
                addBookShelfText.setCompoundDrawablePadding(dpToPx(6));
            }
        } else {
            addBookShelfLayout.setEnabled(true);
            addBookShelfText.setText(getString(R.string.jiaru_shujia));
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.v7_ic_add_bookdetail);
            if (drawable != null) {
                drawable.setBounds(0, 0, dpToPx(14), dpToPx(14));
                addBookShelfText.setCompoundDrawables(drawable, null, null, null);
                addBookShelfText.setCompoundDrawablePadding(dpToPx(6));
            }
        }
        if (comicBase != null) {
            int price = comicBase.getPrice();
            // Buy type 2 with a price shows a whole-book price and the whole-subscription label,
            // and type 1 shows a per-chapter price and the batch-subscription label. Other types
            // or a zero price leave the price and label as they were.
            if (comicBase.getBuyType() == 2 && price > 0) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(String.format(getString(R.string.audio_price), price, getString(R.string.ben)));
                buyText.setText(getString(R.string.zhengben_dingyue));
            } else if (comicBase.getBuyType() == 1 && price > 0) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(String.format(getString(R.string.audio_price), price, getString(R.string.hua)));
                buyText.setText(getString(R.string.piliang_dingyue));
            }
        }

        // During an active discount the read button says free, the countdown shows, download is
        // disabled and the price is hidden. showFooter returning true already ensures comicBase is
        // not null.
        if (showFooter()) {
            startCountDown(comicBase.getDiscountend() - System.currentTimeMillis());

            readText.setText(getString(R.string.free_read));
            countDownText.setVisibility(View.VISIBLE);
            // Shows the ended text once it is set; while the timer runs, onTick overwrites this
            // view every second.
            countDownText.setText(countDownString);

            downloadLayout.setEnabled(false);
            try {
                downloadLayout.setForeground(ContextCompat.getDrawable(this, R.color.color_alpha_ffffff));
            } catch (NoSuchMethodError e) {
                e.getStackTrace();
            }

            priceText.setVisibility(View.GONE);
        } else {
            downloadLayout.setEnabled(true);
            readText.setText(getString(R.string.lijiyuedu));
            countDownText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the comic to the shelf off the main thread and reports through handler with message
     * 626. arg1 is 0 when the comic was added and -1 otherwise, and arg2 is 1 when a toast is
     * wanted. Nothing is sent while comicBase is null.
     */
    public void addBookToShelf(final boolean toast) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                if (comicBase != null) {
                    Message message;
                    message = new Message();
                    message.what = 626;
                    message.arg2 = toast ? 1 : 0;
                    if (comicBase != null) {
                        BookItem entity = new BookItem();
                        entity.Type = "comic";
                        entity.QDBookId = Long.valueOf(comicId);
                        entity.CategoryId = 0;
                        entity.Author = TextUtils.isEmpty(comicBase.getAuthor()) ? "" : comicBase.getAuthor();
                        entity.BookName = TextUtils.isEmpty(comicBase.getComicName()) ? "" : comicBase.getComicName();
                        entity.LastChapterTime = comicBase.getLastUpdateSectionUpdateTime();
                        entity.LastChapterName = TextUtils.isEmpty(comicBase.getComicName()) ? "" : comicBase.getComicName();
                        entity.LastChapterId = comicBase.getLastUpdateSectionId();

                        // Status strings follow the same codes 1 and 2 as showComicInfo; other
                        // values leave BookStatus unset.
                        if (comicBase.getActionStatus() == 1) {
                            entity.BookStatus = getString(R.string.lianzai);
                        } else if (comicBase.getActionStatus() == 2) {
                            entity.BookStatus = getString(R.string.wanben);
                        }

                        // The result decides arg1; handleMessage refreshes the buttons in both
                        // cases, so a successful add then disables the shelf button.
                        boolean added = BookShelfManager.getInstance().addBook(entity, false);
                        if (added) {
                            message.arg1 = 0;
                        } else {
                            message.arg1 = -1;
                        }
                    } else {
                        message.arg1 = -1;
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 626: {
                boolean toast = msg.arg2 == 1;
                if (msg.arg1 == 0) {
                    if (toast) {
                        QDToast.show(this, getString(R.string.jiaru_shujiachenggong), true, ToastUtil.getToastFor(this));
                    }
                } else {
                    if (toast) {
                        QDToast.show(this, getString(R.string.jiaru_shujiashibai_jianchawangluo), false, ToastUtil.getToastFor(this));
                    }
                }
                refreshActionButtons();
                break;
            }
            default:
                handled = false;
        }
        return handled;
    }

    @Subscribe
    public void handleEvent(BaseEvent baseEvent) {
        if (baseEvent == null) return;

        switch (baseEvent.getType()) {
            case 304:
            case 305:
            case 307:
                notifyLanguageChanged();
                break;
            default:
                break;
        }
    }

    /**
     * True only for a discount flag of 1 with now inside the inclusive window from start to end:
     * with start 1000 and end 5000, now 5000 gives true and now 5001 gives false.
     */
    public boolean showFooter() {
        return comicBase != null && comicBase.getDiscount() == 1 &&
                System.currentTimeMillis() >= comicBase.getDiscountstart() &&
                System.currentTimeMillis() <= comicBase.getDiscountend();
    }

    /**
     * A positive remaining time starts a timer that ticks every second, but only if none exists
     * yet, so a later call with time left never restarts it. Zero or negative time, or a finished
     * timer, sets the ended text for refreshActionButtons to show.
     */
    private void startCountDown(long millisInFuture) {
        if (millisInFuture > 0) {
            if (countDownTimer == null) {
                countDownTimer = new ComicCountDownTimer(millisInFuture, 1000);
                countDownTimer.start();
            } else {
                if (countDownFinished) {
                    countDownString = getString(R.string.yijieshu);
                }
            }
        } else {
            countDownString = getString(R.string.yijieshu);
        }
    }

    /**
     * Writes the remaining time, as formatted by DateFormatUtil, to countDownText on each tick and
     * the ended text at the finish. It runs to the end time taken when it was created, even if a
     * reload changes the discount.
     */
    private class ComicCountDownTimer extends BaseCountDownTimer {
        public ComicCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countDownFinished = true;
            countDownText.setText(getString(R.string.yijieshu));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String text = DateFormatUtil.formatElapsed(millisUntilFinished);
            countDownText.setText(text);
        }
    }

    /**
     * Pay result 0 refreshes whichever buy dialogs exist: the single popup reloads its status and
     * the batch dialog its balance. Other results are ignored.
     */
    private void onChargeResult(int payResult) {
        if (payResult == 0) {
            if (singleBuyDialog != null) {
                singleBuyDialog.retryLoadStatus();
            }
            if (batchBuyDialog != null) {
                batchBuyDialog.scheduleBalanceRefresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item finishes the page, as the toolbar navigation listener also
        // does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRefresh() {
        notifyLanguageChanged();
    }

    /**
     * Opens the comments for result 204, so onActivityResult reloads the page on return. It reads
     * comicBase without a check and therefore relies on the data having loaded.
     */
    public void openComments() {
        ActivityLauncher.openBookCommentsForResult(this, 204, Long.valueOf(comicId)
                , TextUtils.isEmpty(comicBase.getComicName()) ? "" : comicBase.getComicName(), QDBookType.COMIC.getValue(), 1, false);
    }

    /**
     * Chooses between buying and downloading. A VIP comic with buy type 2 opens the batch dialog
     * when isRefreshing() is true and calls showRewardDialog otherwise. A VIP comic with another
     * buy type opens the single popup, created once and afterwards pointed at the comic and
     * reloaded. A non-VIP comic opens the download screen with request 120 and buy type 0. Nothing
     * happens before comicBase loads.
     */
    private void onDownloadClick() {
        if (comicBase != null) {
            if (comicBase.getIsVip() == 1) {
                if (comicBase.getBuyType() == 2) {
                    if (isRefreshing()) {
                        if (batchBuyDialog == null) {
                            batchBuyDialog = new BatchOrderDialog(this, comicId, comicBase.getComicName());
                        }
                        if (!batchBuyDialog.isShowing()) {
                            batchBuyDialog.show();
                        }
                    } else {
                        showRewardDialog();
                    }
                } else {
                    if (singleBuyDialog == null) {
                        singleBuyDialog = new BatchOrderPopup(this, comicId, "");
                        singleBuyDialog.setListener(null);
                    } else {
                        singleBuyDialog.updateComic(comicId, "");
                        singleBuyDialog.reload();
                    }
                    if (singleBuyDialog != null) {
                        if (!singleBuyDialog.isShowing()) {
                            singleBuyDialog.show();
                        }
                    }
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, DalsaTorDownloadActivity.class);
                intent.putExtra("comicID", comicId);
                intent.putExtra("sectionId", "");
                intent.putExtra("comicBuyType", 0);
                startActivityForResult(intent, 120);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The chapter list gets mode 0 for buy type 1 and 1 otherwise, plus whether a discount is
        // active. rlSection clicks come from commentListView, which has this activity as its
        // more-click listener.
        switch (v.getId()) {
            case R.id.dirLayout: {
                if (comicBase != null) {
                    UedasUidLoader.track("qd_E_comicdetail_catalog", false
                            , new IdNamePair(20161017, comicId));
                    DalsaTorDirectoryActivity.start(this, comicId,
                            comicBase.getBuyType() == 1 ? 0 : 1, showFooter(), comicBase.getComicName());
                }
                break;
            }
            case R.id.rlSection:
                openComments();
                break;
            case R.id.downloadLayout: {
                onDownloadClick();
                break;
            }
            case R.id.addBookShelfLayout: {
                // A user click asks for a toast; once the comic is on the shelf the button is
                // disabled, so later clicks have no effect.
                addBookToShelf(true);
                break;
            }
            case R.id.goReadLayout: {
                // Opening the reader needs only the id and not the loaded data, so it works before
                // comicBase arrives.
                ComicHelper.getInstance().openComic(this, comicId);
                break;
            }
        }
    }
}
