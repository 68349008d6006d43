/*
 * Shows the detail page of one audio book, chosen by the id passed in the launching intent, and
 * lets the user add it to the shelf, play it, open its directory or buy it. Two flows start in
 * onCreate and run side by side. loadChapters sends the chapter ids stored on the device to the
 * server, and parseResponse then refreshes the stored chapter list and unlocks the download and
 * directory buttons. notifyLanguageChanged zips three requests (detail, comments, peripheral
 * items) into one AudioDetailItem, which updateView renders. The merged item is kept in
 * audioDetail and read by the buttons, the collapsing toolbar and the shelf code, while shelf
 * additions run on a thread pool and report back through message 626 on the UiHandler.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.bll.helper.ChapterLoader;
import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.AudioDetailItem;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookPeripheralItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.util.ColorUtil;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.codec.TextEncoder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.BaseCountDownTimer;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.imageloader.CoverUrlBuilder;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.imageloader.transfor.BlurTransformation;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderAudioDialog;
import com.jaltelio.QDReader.ui.view.BookCommentListRelativeView;
import com.jaltelio.QDReader.ui.view.BookPeripheralView;
import com.jaltelio.QDReader.ui.view.LoadingView;
import com.jaltelio.QDReader.ui.widget.AudioHorizontalView;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;
import com.jaltelio.QDReader.ui.widget.material.AppBarStateChangeListener;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Its interfaces are served by handleMessage (UiHandler messages), onRefresh (pull to refresh),
 * onClick (the action buttons and the comment view's more link) and onNoticeClick (the loading
 * view's reload).
 */
public class QDAudioDetailActivity extends BaseActivity implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadingView.ReloadListener {
    private TextView titleTextView2, subTitleTextView2, copyrightTextView, countDownTextView;
    private TextView bookNameTextView, authorTextView, copyrightDateTextView, copyrightAuthorizedTextView, lastUpdateTextView;
    private TextView addBookShelfTextView, readTextView, buyTextView, priceTextView, dirTextView;
    private AppCompatTextView moreTextView3;
    private Toolbar detailToolbar;
    private SwipeRefreshLayout refreshLayout;
    private ImageView coverImage, expandedImage;
    private QDCollapsedTextView introTextView;
    /**
     * Latest merged result of notifyLanguageChanged. It is replaced on each successful load and
     * stays null until the first one arrives, so readers outside updateView check it for null
     * first.
     */
    private AudioDetailItem audioDetail;
    /**
     * Id read from the intent extra in onCreate. It stays 0 when there is no intent, and every
     * request and shelf lookup here uses it.
     */
    private long bookId;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private UiHandler messageHandler;
    private AppBarLayout appBarLayout;
    /**
     * Set by parseResponse once the server has answered the chapter check; onClick reads it before
     * the download button does anything.
     */
    private boolean hasDownloadable;
    private LinearLayout peripheralLayout, chapterLayout, readAllLayout, updateLayout, commentLayout, recommendLayout, maskLayout;
    private BookPeripheralView peripheralView;
    private BookCommentListRelativeView commentView;
    private AudioHorizontalView recommendView;
    private TextView chapterCountTextView, chapterUnitTextView, chapterStatusTextView;
    private TextView readAllCountTextView, readAllUnitTextView, readAllStatusTextView;
    private TextView updateCountTextView, updateUnitTextView, updateStatusTextView;
    /**
     * Holds the chapters last returned by ChapterLoader. It is cleared and refilled on each load,
     * so ids from an older load are not mixed in.
     */
    private ArrayList<ChapterItem> chapterList = new ArrayList<>();
    private ChapterLoader chapterLoader;
    /**
     * Collects the merged-load subscriptions so that onDestroy can drop any request still in
     * flight in one call.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private LoadingView loadingView;
    /**
     * Created on the first purchase click and then reused; later clicks only update its book and
     * chapter and reload its chapters.
     */
    private BatchOrderAudioDialog buyDialog;
    private RelativeLayout downloadLayout, addBookShelfLayout, goReadLayout, dirLayout;
    /**
     * Started at most once per activity by startCountDown. onDestroy cancels it.
     */
    private AudioCountDownTimer countDownTimer;
    /**
     * Set by the timer's onFinish; once true, startCountDown switches countDownText to the
     * finished text.
     */
    private boolean countDownFinished;
    /**
     * Text copied into countDownTextView by updateButtons. startCountDown sets it only for an
     * expired or finished trial, and while the timer runs, onTick writes the view directly.
     */
    private String countDownText;

    /**
     * Launch helper. The extra key must match the one read in onCreate, or the page opens with id
     * 0.
     */
    public static void start(Context context, long adid) {
        Intent intent = new Intent(context, QDAudioDetailActivity.class);
        intent.putExtra("SHOW_AUDIO_DETAIL_ADID", adid);
        context.startActivity(intent);
    }

    /**
     * Sets up the views, then starts the chapter check and the merged detail load, and finally
     * registers two sets of report parameters, each keyed by the id as a string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_detail);
        setImmersive(true);
        StatusBarUtil.setStatusBarStyle(this, true, true);
        // Registered here and unregistered in onDestroy; handleEvent receives the bus events in
        // between.
        EventBus.getDefault().register(this);
        // Must exist before ChapterLoader and the shelf and chapter callbacks, which all post to
        // it.
        messageHandler = new UiHandler(this);
        Intent intent = getIntent();
        if (getIntent() != null) {
            // Defaults to 0 when the extra is missing.
            bookId = intent.getLongExtra("SHOW_AUDIO_DETAIL_ADID", 0);
            loadingView = new LoadingView(QDAudioDetailActivity.this, getString(R.string.book_detail), true);
            chapterLoader = new ChapterLoader(messageHandler);
            loadingView.setOnClickReloadListener(this);
            // Views must be bound before showLoading and the two loads start, because their
            // callbacks write into those views.
            initRiskHandler();
            loadingView.showLoading();
            // The chapter check and the merged detail load run independently; neither waits for
            // the other.
            loadChapters(bookId);
            notifyLanguageChanged();
        }
        // Both maps carry only the id as a string. One goes to the page-level parameters and the
        // other to the listed view ids.
        Map<String, Object> reportDataBid = new HashMap<>();
        reportDataBid.put("adid", String.valueOf(bookId));
        withParams(this, reportDataBid);
        Map<String, Object> reportDataIdKey = new HashMap<>();
        reportDataIdKey.put("adid", String.valueOf(bookId));
        withIdParams(parseTrackIds("addBookShelfLayout,downloadLayout,goReadLayout,dirLayout,tvIntro"), reportDataIdKey);
    }

    /**
     * Request 204 comes from showFooter's comment screen. Returning from it reruns the merged load
     * so the comment count and list are fresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 204) {
            notifyLanguageChanged();
        }
    }

    /**
     * Binds every view and wires the listeners, the toolbar and the collapsing behaviour. It must
     * run before any code that touches these fields.
     */
    private void initRiskHandler() {
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        coverImage = (ImageView) findViewById(R.id.ivCover);
        detailToolbar = (Toolbar) findViewById(R.id.toolbar);
        moreTextView3 = (AppCompatTextView) findViewById(R.id.mMoreTextView);
        // Hidden, though it still gets the click listener below.
        moreTextView3.setVisibility(View.GONE);
        titleTextView2 = (TextView) findViewById(R.id.tvTitleName);
        subTitleTextView2 = (TextView) findViewById(R.id.tvSubTitle);
        introTextView = ((QDCollapsedTextView) findViewById(R.id.tvIntro));
        maskLayout = (LinearLayout) findViewById(R.id.maskLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        bookNameTextView = (TextView) findViewById(R.id.tvBookName);
        authorTextView = (TextView) findViewById(R.id.tvAuthor);
        copyrightTextView = (TextView) findViewById(R.id.tvCopyright);
        copyrightDateTextView = (TextView) findViewById(R.id.tvCopyrightDate);
        copyrightAuthorizedTextView = (TextView) findViewById(R.id.tvCopyrightAuthorized);
        dirTextView = (TextView) findViewById(R.id.tvDir);
        expandedImage = (ImageView) findViewById(R.id.ivExpanded);
        dirLayout = (RelativeLayout) findViewById(R.id.dirLayout);
        lastUpdateTextView = ((TextView) findViewById(R.id.tvLastUpdate));
        downloadLayout = ((RelativeLayout) findViewById(R.id.downloadLayout));
        buyTextView = (TextView) findViewById(R.id.tvBuy);
        priceTextView = (TextView) findViewById(R.id.tvPrice);
        addBookShelfLayout = ((RelativeLayout) findViewById(R.id.addBookShelfLayout));
        goReadLayout = ((RelativeLayout) findViewById(R.id.goReadLayout));
        addBookShelfTextView = (TextView) findViewById(R.id.tvAddBookShelf);
        readTextView = (TextView) findViewById(R.id.tvRead);
        countDownTextView = (TextView) findViewById(R.id.tvCountDown);
        peripheralLayout = (LinearLayout) findViewById(R.id.bookPeripheralViewLayout);
        peripheralView = (BookPeripheralView) findViewById(R.id.bookPeripheralView);
        chapterLayout = (LinearLayout) findViewById(R.id.bookChapterLayout);
        chapterCountTextView = (TextView) findViewById(R.id.bookChapterCount);
        chapterUnitTextView = (TextView) findViewById(R.id.bookChapterUnit);
        chapterStatusTextView = (TextView) findViewById(R.id.bookChapterStatus);
        readAllLayout = (LinearLayout) findViewById(R.id.bookReadAllLayout);
        readAllCountTextView = (TextView) findViewById(R.id.bookReadAllCount);
        readAllUnitTextView = (TextView) findViewById(R.id.bookReadAllUnit);
        readAllStatusTextView = (TextView) findViewById(R.id.bookReadAllStatus);
        updateLayout = (LinearLayout) findViewById(R.id.updateLayout);
        updateCountTextView = (TextView) findViewById(R.id.updateCount);
        updateUnitTextView = (TextView) findViewById(R.id.updateUnit);
        updateStatusTextView = (TextView) findViewById(R.id.updateStatus);
        recommendLayout = (LinearLayout) findViewById(R.id.bookRecommendLayout);
        recommendView = (AudioHorizontalView) findViewById(R.id.bookRecommendView);
        commentLayout = (LinearLayout) findViewById(R.id.relativeBookCommentLayout);
        commentView = (BookCommentListRelativeView) findViewById(R.id.relativeBookCommentView);
        // The comment view's more link is routed to onClick.
        commentView.setOnMoreClickListener(this);
        collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(QDAudioDetailActivity.this, R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);
        downloadLayout.setOnClickListener(this);
        addBookShelfLayout.setOnClickListener(this);
        goReadLayout.setOnClickListener(this);
        dirLayout.setOnClickListener(this);
        // View.setOnClickListener makes a view clickable, so this must come after the listener is
        // set. The directory stays unclickable until parseResponse enables it.
        dirLayout.setClickable(false);
        moreTextView3.setOnClickListener(this);
        setSupportActionBar(detailToolbar);
        // The action bar shows only the back arrow, with an empty title; the collapsed title is
        // written into titleTextView2 by the listener below.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        // Switches between the large header (name and author) and the compact toolbar title as the
        // app bar moves. Swipe refresh is enabled only in the fully expanded state.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(QDAudioDetailActivity.this) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Fully expanded: show the large name and author, hide the toolbar title, allow
                // refresh, and clear the toolbar background.
                if (state == State.EXPANDED) {
                    bookNameTextView.setVisibility(View.VISIBLE);
                    authorTextView.setVisibility(View.VISIBLE);
                    titleTextView2.setVisibility(View.GONE);
                    subTitleTextView2.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                    detailToolbar.setBackgroundDrawable(null);
                } else if (state == State.COLLAPSED) {
                    // Subtitle is anchor and category joined by a middle dot. For example, anchor
                    // A and category C give A·C; with only category C it is just C; with neither
                    // it is empty.
                    StringBuffer namecategory = new StringBuffer();
                    if (audioDetail != null && !TextUtils.isEmpty(audioDetail.getAnchorName())) {
                        namecategory.append(audioDetail.getAnchorName());
                    }
                    if (audioDetail != null && !TextUtils.isEmpty(audioDetail.getCategoryName())) {
                        if (namecategory.length() > 0)
                            namecategory.append("·");
                        namecategory.append(audioDetail.getCategoryName());
                    }
                    titleTextView2.setVisibility(View.VISIBLE);
                    subTitleTextView2.setVisibility(View.VISIBLE);
                    titleTextView2.setText(audioDetail != null ? audioDetail.getAudioName() : "");
                    subTitleTextView2.setText(namecategory.toString());
                    refreshLayout.setEnabled(false);
                } else if (state == State.TITLE_EXPANDED) {
                    bookNameTextView.setVisibility(View.GONE);
                    authorTextView.setVisibility(View.GONE);
                } else {
                    bookNameTextView.setVisibility(View.VISIBLE);
                    authorTextView.setVisibility(View.VISIBLE);
                    titleTextView2.setVisibility(View.GONE);
                    subTitleTextView2.setVisibility(View.GONE);
                    refreshLayout.setEnabled(false);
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

    /**
     * Fires the detail, comment and peripheral requests together and emits once all three have
     * produced a value. An error from the detail or peripheral request reaches onError, while the
     * comment request turns its failures into null. Pull to refresh, reload, bus events and the
     * comment screen result all call this.
     */
    private void notifyLanguageChanged() {
        // Combines the detail, the comment data and the peripheral items into one detail item
        Subscription subscription = Observable.zip(showPrepare(), fetchComments(), showLoadingMore(), new rx.functions.Func3<AudioDetailItem, CommentListData, List<BookPeripheralItem>, AudioDetailItem>() {
            @Override
            public AudioDetailItem call(AudioDetailItem detailItem, CommentListData commentListData, List<BookPeripheralItem> bookPeripheralItems) {
                // Comment count and list are copied onto the detail item only when comment data
                // arrived. The peripheral list is set inside that same check, and only when it is
                // not null.
                if (commentListData != null) {
                    detailItem.setBookForumCount(commentListData.totalCount);
                    detailItem.setBookReviewList(commentListData.topicDataList);
                    if (bookPeripheralItems != null) {
                        detailItem.setBookPeripheralItems(bookPeripheralItems);
                    }
                }
                return detailItem;
            }
        })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Subscriber<AudioDetailItem>() {

                    @Override
                    public void onCompleted() {
                        refreshLayout.setRefreshing(false);
                    }

                    // Stops the spinner and shows the error message both as a toast and in the
                    // loading view.
                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        QDToast.show(QDAudioDetailActivity.this, e.getMessage(), 0);
                        loadingView.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(AudioDetailItem audioDetailItem) {
                        if (audioDetailItem != null) {
                            audioDetail = audioDetailItem;
                            updateView();
                        }
                    }
                });
        // Tracked so onDestroy can unsubscribe it.
        subscriptions.add(subscription);
    }

    /**
     * Wraps the detail request in an Observable that emits one AudioDetailItem and completes. A
     * nonzero server code becomes an error carrying the server's message.
     */
    private Observable<AudioDetailItem> showPrepare() {
        return Observable.create(new Observable.OnSubscribe<AudioDetailItem>() {
            @Override
            public void call(final Subscriber<? super AudioDetailItem> subscriber) {
                BookApi.requestBookDetail(QDAudioDetailActivity.this, bookId, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp response) {
                        if (response != null && response.isSuccess()) {
                            try {
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic type, so Gson fills data as an
                                // AudioDetailItem rather than a map.
                                ServerResponse<AudioDetailItem> result = gson.fromJson(response.getData(),
                                        new com.google.gson.reflect.TypeToken<ServerResponse<AudioDetailItem>>() {
                                        }.getType());
                                if (result.code == 0) {
                                    AudioDetailItem newDetail = result.data;
                                    subscriber.onNext(newDetail);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Exception(result.message));
                                }
                            } catch (Exception e) {
                                // A parse failure is reported through onFailure, using the
                                // response's error message.
                                onFailure(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp response) {
                        if (response != null)
                            subscriber.onError(new Exception(response.getErrorMessage()));
                    }
                });
            }
        }).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Wraps the recommend request that supplies the comment totals and topic list, and emits one
     * CommentListData or null.
     */
    private Observable<CommentListData> fetchComments() {
        return Observable.create(new Observable.OnSubscribe<CommentListData>() {

            @Override
            public void call(final Subscriber<? super CommentListData> subscriber) {
                BookApi.requestBookRecommend(QDAudioDetailActivity.this, bookId, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp response) {
                        if (response != null && response.isSuccess()) {
                            try {
                                Gson gson = new Gson();
                                ServerResponse<CommentListData> result = gson.fromJson(response.getData(),
                                        new com.google.gson.reflect.TypeToken<ServerResponse<CommentListData>>() {
                                        }.getType());
                                // A nonzero code uses the same null fallback as onFailure.
                                if (result.code == 0) {
                                    CommentListData newDetail = result.data;
                                    subscriber.onNext(newDetail);
                                    subscriber.onCompleted();
                                } else {
                                    onFailure(response);
                                }
                            } catch (Exception e) {
                                onFailure(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp response) {
                        // Comment data is optional, so a failure emits an empty result instead of an error
                        subscriber.onNext((CommentListData) null);
                        subscriber.onCompleted();
                    }
                });
            }
        }).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Wraps the group request, called with bookId and 2, and emits the peripheral item list or
     * null. A nonzero code becomes an error and fails the whole zip.
     */
    public Observable<List<BookPeripheralItem>> showLoadingMore() {
        return Observable.create(new Observable.OnSubscribe<List<BookPeripheralItem>>() {
            @Override
            public void call(final Subscriber<? super List<BookPeripheralItem>> subscriber) {
                BookRequestApi.requestBookGroup(QDAudioDetailActivity.this, bookId, 2, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp response) {
                        try {
                            if (response != null && response.isSuccess()) {
                                Gson gson = new Gson();
                                ServerResponse<List<BookPeripheralItem>> result = gson.fromJson(response.getData(),
                                        new com.google.gson.reflect.TypeToken<ServerResponse<List<BookPeripheralItem>>>() {
                                        }.getType());
                                if (result.code == 0) {
                                    List<BookPeripheralItem> items = result.data;
                                    // A null list with code 0 means the book has no peripheral
                                    // items, and the page still loads.
                                    if (items != null) {
                                        subscriber.onNext(items);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext((List<BookPeripheralItem>) null);
                                        subscriber.onCompleted();
                                    }
                                } else {
                                    // Unlike the comment request, a nonzero code here is an error,
                                    // so onError in notifyLanguageChanged shows it.
                                    subscriber.onError(new Exception("onError"));
                                }
                            }
                        } catch (Exception e) {
                            onFailure(response);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp response) {
                        if (response != null)
                            subscriber.onError(new Exception(response.getErrorMessage()));
                    }
                });
            }
        }).observeOn(rx.schedulers.Schedulers.io());
    }

    private void updateView() {
        loadingView.hideLoading();
        refreshLayout.setRefreshing(false);
        if (audioDetail != null) {
            coverImage.setVisibility(View.VISIBLE);
            maskLayout.setVisibility(View.VISIBLE);
            // The same cover, blurred with radius 20, fills the expanded header background.
            Glide.with(QDAudioDetailActivity.this).load(CoverUrlBuilder.getAudioCoverUrl(bookId)).apply(new com.bumptech.glide.request.RequestOptions().transform(new BlurTransformation(20))).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                    expandedImage.setImageDrawable(resource);
                }
            });
            // Loads the square cover and derives the header tint from it. Nothing changes when
            // loading fails, so the default tint and colours stay.
            GlideLoaderUtil.loadCoverWithCallback(GlideLoaderUtil.CoverType.AUDIO_SQUARE, bookId, coverImage, R.drawable.defaultcover, R.drawable.defaultcover, 0, new GlideImageLoaderConfig.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    android.support.v7.graphics.Palette.from(bitmap).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(android.support.v7.graphics.Palette palette) {
                            if (palette != null) {
                                int defaultColor = ContextCompat.getColor(QDAudioDetailActivity.this, R.color.white);
                                // Muted swatch of the cover, falling back to white when the
                                // palette has none.
                                int color = palette.getMutedColor(defaultColor);
                                maskLayout.setVisibility(View.VISIBLE);
                                maskLayout.setBackgroundDrawable(new ColorDrawable(color));
                                // Alpha 190 of 255 leaves the tint mask about 75 percent opaque
                                // over the blurred image.
                                maskLayout.getBackground().setAlpha(190);
                                collapsingToolbarLayout.setContentScrimColor(color);
                                // The brightness of the tint picks the status bar style, the text
                                // colours and the back arrow, so the header stays readable on any
                                // cover.
                                boolean mCoverIsLightColor = ColorUtil.isLightColor(color);
                                if (mCoverIsLightColor) {
                                    setImmersive(true);
                                    StatusBarUtil.setStatusBarStyle(QDAudioDetailActivity.this, false, true);
                                } else {
                                    setImmersive(true);
                                    StatusBarUtil.setStatusBarStyle(QDAudioDetailActivity.this, true, true);
                                }
                                // A light tint gives white or color_ccffffff text and the
                                // v7_ic_zuojiantou_baise arrow; any other tint gives color_3b3f47
                                // text and the v7_ic_zuojiantou_heise arrow.
                                bookNameTextView.setTextColor(mCoverIsLightColor ? ContextCompat.getColor(QDAudioDetailActivity.this, R.color.white) : ContextCompat.getColor(QDAudioDetailActivity.this, R.color.color_3b3f47));
                                authorTextView.setTextColor(mCoverIsLightColor ? ContextCompat.getColor(QDAudioDetailActivity.this, R.color.color_ccffffff) : ContextCompat.getColor(QDAudioDetailActivity.this, R.color.color_3b3f47));
                                titleTextView2.setTextColor(mCoverIsLightColor ? ContextCompat.getColor(QDAudioDetailActivity.this, R.color.white) : ContextCompat.getColor(QDAudioDetailActivity.this, R.color.color_3b3f47));
                                subTitleTextView2.setTextColor(mCoverIsLightColor ? ContextCompat.getColor(QDAudioDetailActivity.this, R.color.color_ccffffff) : ContextCompat.getColor(QDAudioDetailActivity.this, R.color.color_3b3f47));
                                detailToolbar.setNavigationIcon(mCoverIsLightColor ? R.drawable.v7_ic_zuojiantou_baise : R.drawable.v7_ic_zuojiantou_heise);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
            showHeader();
            updateButtons();
            // Builds the same anchor·category text as the collapsed toolbar subtitle.
            StringBuffer namecategory = new StringBuffer();
            if (!TextUtils.isEmpty(audioDetail.getAnchorName())) {
                namecategory.append(audioDetail.getAnchorName());
            }
            if (!TextUtils.isEmpty(audioDetail.getCategoryName())) {
                if (namecategory.length() > 0)
                    namecategory.append("·");
                namecategory.append(audioDetail.getCategoryName());
            }
            authorTextView.setText(namecategory.toString());
            bookNameTextView.setText(TextUtils.isEmpty(audioDetail.getAudioName()) ? "" : audioDetail.getAudioName());
            // Blank descriptions show R.string.zan_wu instead.
            if (FormatUtils.isBlank(audioDetail.getDescription())) {
                introTextView.setText(getString(R.string.zan_wu));
            } else {
                // Each pattern is removed with nothing put in its place. For example,
                // "One<br>\nTwo&nbsp;<b>x</b>" becomes "OneTwox".
                String description = audioDetail.getDescription()
                        .replaceAll("<br>", "")
                        .replaceAll("\\n", "")
                        .replaceAll("&nbsp;", "")
                        .replaceAll("<b>", "")
                        .replaceAll("</b>", "");
                introTextView.setText(description);
            }
            // Chapter count shown with the unit R.string.ji and the book status text.
            chapterCountTextView.setText(String.valueOf(audioDetail.getChapterCount()));
            TextViewUtil.applyBoldFont(chapterCountTextView);
            chapterUnitTextView.setText(R.string.ji);
            chapterStatusTextView.setText(audioDetail.getBookStatus());
            // The play count and its unit suffix are written to two separate views by
            // NumberFormatUtil.
            int readAllCount = audioDetail.getReadAll();
            TextViewUtil.applyBoldFont(readAllCountTextView);
            readAllCountTextView.setText(NumberFormatUtil.formatCountWithUnit(readAllCount, false));
            readAllUnitTextView.setText(NumberFormatUtil.getUnitSuffix(readAllCount));
            readAllStatusTextView.setText(R.string.bofang);
            // Time since the last chapter, shown in minutes, hours, days, 30-day months or 360-day years
            long time = System.currentTimeMillis() - audioDetail.getLastChapterCreateTime();
            updateStatusTextView.setText(R.string.gengxin);
            if (time < DateUtils.HOUR_IN_MILLIS) {
                long count = time / DateUtils.MINUTE_IN_MILLIS;
                updateCountTextView.setText(String.valueOf(count));
                TextViewUtil.applyBoldFont(updateCountTextView);
                updateUnitTextView.setText(AppContext.getContext().getString(R.string.fenzhongyiqian));
            } else if (time < DateUtils.DAY_IN_MILLIS) {
                long count = time / DateUtils.HOUR_IN_MILLIS;
                updateCountTextView.setText(String.valueOf(count));
                TextViewUtil.applyBoldFont(updateCountTextView);
                updateUnitTextView.setText(AppContext.getContext().getString(R.string.xiaoshiqian));
            } else if (time < 30 * DateUtils.DAY_IN_MILLIS) {
                long count = time / DateUtils.DAY_IN_MILLIS;
                updateCountTextView.setText(String.valueOf(count));
                TextViewUtil.applyBoldFont(updateCountTextView);
                updateUnitTextView.setText(AppContext.getContext().getString(R.string.tianqian));
            } else if (time < 12 * 30 * DateUtils.DAY_IN_MILLIS) {
                long count = time / (30 * DateUtils.DAY_IN_MILLIS);
                updateCountTextView.setText(String.valueOf(count));
                TextViewUtil.applyBoldFont(updateCountTextView);
                updateUnitTextView.setText(AppContext.getContext().getString(R.string.geyueqian));
            } else {
                long count = time / (12 * 30 * DateUtils.DAY_IN_MILLIS);
                updateCountTextView.setText(String.valueOf(count));
                TextViewUtil.applyBoldFont(updateCountTextView);
                updateUnitTextView.setText(AppContext.getContext().getString(R.string.nianqian));
            }
            copyrightDateTextView.setText(TextUtils.isEmpty(audioDetail.getJoinTimeCopyRight()) ? "" : audioDetail.getJoinTimeCopyRight());
            copyrightAuthorizedTextView.setText(TextUtils.isEmpty(audioDetail.getAuthCopyRight()) ? "" : audioDetail.getAuthCopyRight());
            copyrightTextView.setText(TextUtils.isEmpty(audioDetail.getDescCopyRight()) ? "" : audioDetail.getDescCopyRight());
            dirTextView.setText(R.string.mulu);
            lastUpdateTextView.setText(TextUtils.isEmpty(audioDetail.getLastChapterName()) ? "" : audioDetail.getLastChapterName());
            // The peripheral section is shown only for a non-empty list.
            if (audioDetail.getBookPeripheralItems() != null && audioDetail.getBookPeripheralItems().size() > 0) {
                peripheralLayout.setVisibility(View.VISIBLE);
                peripheralView.setQdBookId(bookId);
                peripheralView.setItems(audioDetail.getBookPeripheralItems());
            } else {
                peripheralLayout.setVisibility(View.GONE);
            }
            // Comments are refreshed on every render, so a reload after the comment screen shows
            // the new count.
            updateComments();
            // The recommendation strip is bound only when related items exist; otherwise it is
            // hidden.
            if (audioDetail.getRelatedAutioPageList() != null && audioDetail.getRelatedAutioPageList().size() > 0) {
                recommendLayout.setVisibility(View.VISIBLE);
                recommendView.bind(getResources().getString(R.string.tongleituijian), "tongleizuopingtuijian", "", audioDetail.getRelatedAutioPageList(), bookId);
            } else {
                recommendLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the count to the comment view on every call, but replaces the list only when the
     * count is not negative. Must be called with audioDetail non-null.
     */
    private void updateComments() {
        commentView.setData(bookId, audioDetail.getAudioName(), QDBookType.AUDIO.getValue(), audioDetail.getBookForumCount(), 1L);
        if (audioDetail.getBookForumCount() >= 0) {
            commentView.setComments(audioDetail.getBookReviewList());
        }
    }

    /**
     * Handles UiHandler messages. Only 626 from addToShelf is consumed; any other code, such as 2
     * from reportChapters, returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 626:
                // arg2 says whether to toast, and arg1 is 0 when addBook succeeded and -1
                // otherwise.
                boolean showResult = msg.arg2 == 1;
                if (msg.arg1 == 0) {
                    if (showResult) {
                        QDToast.show(QDAudioDetailActivity.this, getString(R.string.jiaru_shujiachenggong), true, ToastUtil.getToastOffset(this));
                    }
                } else {
                    if (showResult) {
                        QDToast.show(QDAudioDetailActivity.this, getString(R.string.jiaru_shujiashibai_jianchawangluo), false, ToastUtil.getToastOffset(this));
                    }
                }
                // Redraws the shelf button whether or not the addition succeeded, so it shows the
                // real shelf state.
                updateButtons();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Bus events of type 304, 305 or 307 rerun the merged load; other types are ignored.
     */
    @com.squareup.otto.Subscribe
    public void handleEvent(BaseEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case 304:
                case 305:
                case 307:
                    notifyLanguageChanged();
                    break;
            }
        }
    }

    /**
     * Records the book in the browse history, adding it with type "audio" the first time and only
     * touching the existing entry afterwards. Does nothing before audioDetail is loaded.
     */
    public void showHeader() {
        if (audioDetail != null) {
            BookItem item = buildBookItem();
            if (!BrowseHistoryDao.hasBrowseHistory(item.QDBookId)) {
                BrowseHistoryDao.addBrowseHistory(item, "audio");
            } else {
                BrowseHistoryDao.touchBrowseHistory(item.QDBookId);
            }
        }
    }

    /**
     * Maps audioDetail to a shelf and history entry, with blank strings turned into "" and
     * category 0. Callers must check that audioDetail is non-null first.
     */
    private BookItem buildBookItem() {
        BookItem item = new BookItem();
        item.Type = "audio";
        item.QDBookId = bookId;
        item.CategoryId = 0;
        item.Author = TextUtils.isEmpty(audioDetail.getAnchorName()) ? "" : audioDetail.getAnchorName();
        item.BookName = TextUtils.isEmpty(audioDetail.getAudioName()) ? "" : audioDetail.getAudioName();
        item.LastChapterTime = audioDetail.getLastChapterCreateTime();
        item.LastChapterName = TextUtils.isEmpty(audioDetail.getLastChapterName()) ? "" : audioDetail.getLastChapterName();
        item.LastChapterId = audioDetail.getLastChapterId();
        item.BookStatus = TextUtils.isEmpty(audioDetail.getBookStatus()) ? "" : audioDetail.getBookStatus();
        return item;
    }

    /**
     * Reload from the loading view's error state reruns the merged load.
     */
    @Override
    public void onNoticeClick() {
        notifyLanguageChanged();
    }

    /**
     * Opens the comment screen with request 204, which onActivityResult answers by reloading. It
     * reads audioDetail, so it relies on the detail having loaded.
     */
    public void showFooter() {
        ActivityLauncher.openBookCommentsForResult(QDAudioDetailActivity.this, 204, bookId, TextUtils.isEmpty(audioDetail.getAudioName()) ? "" : audioDetail.getAudioName(), QDBookType.AUDIO.getValue(), 1, false);
    }

    /**
     * True only when the limit flag is 1 and the current time lies within limitStart to limitEnd
     * inclusive. For example, with start 1000 and end 2000, now 2000 counts and now 2001 does not.
     */
    public boolean isFreeTrial() {
        if (audioDetail != null) {
            if (audioDetail.getIsLimit() == 1) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis >= audioDetail.getLimitStart() && currentTimeMillis <= audioDetail.getLimitEnd()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Sets the shelf button, the price label and the free-trial state from the shelf and
     * audioDetail. Called after each render and after each shelf addition.
     */
    private void updateButtons() {
        BookShelfManager bookManager = BookShelfManager.getInstance();
        if (bookManager.isInShelf(bookId)) {
            addBookShelfLayout.setEnabled(false);
            try {
                // View.setForeground exists only from API 23. The version check keeps older
                // devices on the plain disabled look, and the catch covers a missing method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    addBookShelfLayout.setForeground(ContextCompat.getDrawable(this, R.color.color_alpha_ffffff));
                }
            } catch (NoSuchMethodError e) {
                e.getStackTrace();
            }
            addBookShelfTextView.setText(getString(R.string.yizaishujia));
            Drawable drawable = ContextCompat.getDrawable(QDAudioDetailActivity.this, R.drawable.v7_ic_exist_bookdetail);
            if (drawable != null) {
                drawable.setBounds(0, 0, dpToPx(14.0F), dpToPx(14.0F));
                addBookShelfTextView.setCompoundDrawables(drawable, null, null, null);
                addBookShelfTextView.setCompoundDrawablePadding(dpToPx(6.0F));
            }
        } else {
            addBookShelfLayout.setEnabled(true);
            addBookShelfTextView.setText(getString(R.string.jiaru_shujia));
            Drawable drawable = ContextCompat.getDrawable(QDAudioDetailActivity.this, R.drawable.v7_ic_add_bookdetail);
            if (drawable != null) {
                drawable.setBounds(0, 0, dpToPx(14.0F), dpToPx(14.0F));
                addBookShelfTextView.setCompoundDrawables(drawable, null, null, null);
                addBookShelfTextView.setCompoundDrawablePadding(dpToPx(6.0F));
            }
        }
        if (audioDetail != null) {
            // Price appears only when checkLevel is at least 9. Charge type 1 hides it; 2 shows
            // the price per R.string.ben and renames the buy button; 3 shows the price per
            // R.string.ji.
            if (audioDetail.getCheckLevel() >= 9) {
                if (audioDetail.getChargeType() == 1) {
                    priceTextView.setVisibility(View.GONE);
                } else if (audioDetail.getChargeType() == 2) {
                    priceTextView.setVisibility(View.VISIBLE);
                    priceTextView.setText(String.format(getString(R.string.audio_price), audioDetail.getPrice(), getString(R.string.ben)));
                    buyTextView.setText(getString(R.string.zhengben_dingyue));
                } else if (audioDetail.getChargeType() == 3) {
                    priceTextView.setVisibility(View.VISIBLE);
                    priceTextView.setText(String.format(getString(R.string.audio_price), audioDetail.getPrice(), getString(R.string.ji)));
                }
            } else {
                priceTextView.setVisibility(View.GONE);
            }
        }
        // During a free trial the download is disabled, the price is hidden, and the countdown
        // runs for the time left until limitEnd.
        if (isFreeTrial()) {
            startCountDown(audioDetail.getLimitEnd() - System.currentTimeMillis());
            readTextView.setText(getString(R.string.mianfeibofang));
            countDownTextView.setVisibility(View.VISIBLE);
            // While the timer runs this is overwritten by each tick; for an expired trial it shows
            // the finished text.
            countDownTextView.setText(countDownText);
            downloadLayout.setEnabled(false);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    downloadLayout.setForeground(ContextCompat.getDrawable(this, R.color.color_alpha_ffffff));
                }
            } catch (NoSuchMethodError e) {
                e.getStackTrace();
            }
            priceTextView.setVisibility(View.GONE);
        } else {
            downloadLayout.setEnabled(true);
            readTextView.setText(getString(R.string.lijibofang));
            countDownTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and starts the one-second timer on the first call with time left. Later calls only
     * switch to the finished text once the timer has ended, and a non-positive time switches to it
     * at once.
     */
    private void startCountDown(long millis) {
        if (millis > 0) {
            if (countDownTimer == null) {
                countDownTimer = new AudioCountDownTimer(millis, 1000);
                countDownTimer.start();
            } else {
                if (countDownFinished) {
                    countDownText = getString(R.string.yijieshu);
                }
            }
        } else {
            countDownText = getString(R.string.yijieshu);
        }
    }

    /**
     * Pull to refresh reruns only the merged load, not the chapter check.
     */
    @Override
    public void onRefresh() {
        notifyLanguageChanged();
    }

    /**
     * Cancels the timer, drops pending subscriptions and handler messages, and unregisters from
     * the bus before the base class tears down, so no callback writes to a destroyed view.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * One listener for every action view. The pair is built on each click but used only by the
     * rlSection case.
     */
    @Override
    public void onClick(View v) {
        IdNamePair map = new IdNamePair(20161017, String.valueOf(bookId));
        switch (v.getId()) {
            // Tracks the event and opens the comment screen.
            case R.id.rlSection:
                UedasUidLoader.track("qd_E17", false, map);
                showFooter();
                break;
            case R.id.downloadLayout:
                // hasDownloadable becomes true only after parseResponse has checked the chapter
                // list with the server, so download does nothing until then.
                if (hasDownloadable) {
                    purchaseOrPlay();
                }
                break;
            case R.id.addBookShelfLayout:
                addToShelf(true);
                break;
            case R.id.goReadLayout:
                // Opens the player at chapter 0.
                AudioPlayActivity.start(QDAudioDetailActivity.this, bookId, 0L);
                break;
            case R.id.dirLayout:
                // Passes 1 to the directory for charge type 2 and 0 otherwise. The layout becomes
                // clickable only after parseResponse.
                AudioDirectoryActivity.start(QDAudioDetailActivity.this, bookId, audioDetail.getChargeType() == 2 ? 1 : 0);
                break;
            default:
                break;
        }
    }

    /**
     * During a free trial it only shows R.string.audio_limit. Otherwise, when isRefreshing() is
     * true, it opens either the purchase screen or the batch order dialog depending on the charge
     * type; when isRefreshing() is false it calls showRewardDialog().
     */
    private void purchaseOrPlay() {
        if (isFreeTrial()) {
            QDToast.show(QDAudioDetailActivity.this, getString(R.string.audio_limit), 0);
        } else {
            if (isRefreshing()) {
                BookShelfManager bookManager = BookShelfManager.getInstance();
                BookItem bookItem = bookManager.findByQdBookId(bookId);
                // Charge type 2 opens AudioBuyActivity with request 120, starting from the shelf
                // position or 0 when the book is not on the shelf.
                if (audioDetail.getChargeType() == 2) {
                    Intent intent = new Intent();
                    intent.setClass(QDAudioDetailActivity.this, AudioBuyActivity.class);
                    intent.putExtra("QDBookId", bookId);
                    intent.putExtra("ChapterId", bookItem != null ? bookItem.Position : 0L);
                    startActivityForResult(intent, 120);
                } else {
                    // With a player service bound, the dialog starts at the current song's id, or
                    // 0 when it can't be read.
                    if (AudioPlayerHolder.service != null) {
                        SongInfo s = null;
                        try {
                            s = AudioPlayerHolder.service.getCurrentSong();
                        } catch (RemoteException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        // The first click builds the dialog; later clicks retarget it and reload
                        // its chapters.
                        if (buyDialog == null) {
                            buyDialog = new BatchOrderAudioDialog(QDAudioDetailActivity.this, bookId, s != null ? s.getId() : 0L);
                        } else {
                            buyDialog.setBookAndChapter(bookId, s != null ? s.getId() : 0L);
                            buyDialog.reloadChapters();
                        }
                    } else {
                        if (buyDialog == null) {
                            buyDialog = new BatchOrderAudioDialog(QDAudioDetailActivity.this, bookId, bookItem != null ? bookItem.Position : 0L);
                        } else {
                            buyDialog.setBookAndChapter(bookId, bookItem != null ? bookItem.Position : 0L);
                            buyDialog.reloadChapters();
                        }
                    }
                    // Shown only if not already on screen, so repeated taps don't stack it.
                    if (buyDialog != null && !buyDialog.isShowing()) {
                        buyDialog.show();
                    }
                }
            } else {
                showRewardDialog();
            }
        }
    }

    /**
     * Reads the chapters stored on the device and reports their ids, plus the last update time, to
     * the server. The time is 0 for books not on the shelf.
     */
    private void loadChapters(long bid) {
        BookShelfManager bookManager = BookShelfManager.getInstance();
        long lastUpdate = 0;
        BookItem book = bookManager.findByQdBookId(bid);
        if (book != null) {
            ChapterManager manager = ChapterManager.getInstance(bid, false);
            lastUpdate = manager.getLatestUpdateTime();
        }
        // Copied into final locals so the loader callback can use them.
        final long latestUpdate = lastUpdate;
        final StringBuilder sb = new StringBuilder();
        final long qdBookId = bid;
        chapterLoader.load(qdBookId, new ChapterLoader.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<ChapterItem> chapters) {
                chapterList.clear();
                chapterList.addAll(chapters);
                try {
                    // Builds a "|"-separated list of chapter ids, skipping volume entries, and encodes it
                    for (int i = 0; i < chapterList.size(); i++) {
                        ChapterItem item = chapterList.get(i);
                        if (item.ChapterId != -10000L) {
                            sb.append("|").append(item.ChapterId);
                        }
                    }
                    String chapterVersionCodes = sb.toString();
                    // The leading separator is dropped before encoding. For example, ids 101, a
                    // skipped entry and 102 give "|101|102", then "101|102". An encoding failure
                    // sends "" instead.
                    if (chapterVersionCodes.length() > 0) {
                        try {
                            chapterVersionCodes = TextEncoder.encode(chapterVersionCodes.substring(1));
                        } catch (Exception e) {
                            chapterVersionCodes = "";
                            Logger.exception(e);
                        }
                    }
                    reportChapters(qdBookId, latestUpdate, chapterVersionCodes);
                } catch (OutOfMemoryError e) {
                    Logger.exception(e);
                    reportChapters(qdBookId, latestUpdate, "");
                }
            }

            @Override
            public void onEmpty() {
                reportChapters(qdBookId, latestUpdate, "");
            }

        });
    }

    /**
     * Sends the check. Failure posts message 2, which handleMessage leaves unhandled, and success
     * goes to parseResponse.
     */
    private void reportChapters(final long bid, final long lastUpdate, final String versions) {
        BookApi.requestChapterByCode(QDAudioDetailActivity.this, bid, lastUpdate, versions, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                Message msg = Message.obtain();
                msg.what = 2;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject jResult = response.toJson();
                parseResponse(jResult);
            }
        });
    }

    /**
     * Applies the server's chapter answer. Result 0 updates the free-limit flag and, when IsReload
     * is present, either rebuilds the stored chapter list or keeps it, then enables download and
     * the directory. Any other Result shows the server Message as a toast.
     */
    private void parseResponse(JSONObject jResult) {
        if (jResult != null && jResult.optInt("Result") == 0) {
            JSONObject jData;
            if (jResult.has("Data")) {
                jData = jResult.optJSONObject("Data");
                // The flag is stored only when the key exists, and any nonzero value counts as
                // true.
                if (jData != null && jData.has("IsFreeLimit")) {
                    int isFreeLimit = jData.optInt("IsFreeLimit");
                    ChapterManager manager = ChapterManager.getInstance(bookId, false);
                    manager.setFreeLimit(isFreeLimit != 0);
                }
                // Without an IsReload key, neither download nor the directory is enabled here.
                if (jData != null && jData.has("IsReload")) {
                    int isReload = jData.optInt("IsReload");
                    if (isReload == 1) {
                        ChapterManager manager = ChapterManager.getInstance(bookId, false);
                        manager.clearChapters();

                        // Stored chapters are cleared before this check. When ChapterList is
                        // missing or empty they stay cleared, and no flag is set in this branch.
                        if (jData.has("ChapterList")) {
                            JSONArray jChapters = jData.optJSONArray("ChapterList");
                            if (jChapters != null && jChapters.length() > 0) {
                                final ArrayList<ChapterItem> chapters = new ArrayList<ChapterItem>();
                                for (int i = 0; i < jChapters.length(); ++i) {
                                    try {
                                        // Entries that fail to parse are skipped and the rest are
                                        // kept.
                                        ChapterItem chapter = new ChapterItem(jChapters.getJSONObject(i), true);
                                        chapters.add(chapter);
                                    } catch (JSONException e) {
                                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                    }
                                }
                                // Saving and the unread count run on the thread pool.
                                ThreadPool.getInstance(0).submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChapterManager manager = ChapterManager.getInstance(bookId, false);
                                        manager.addChapters(chapters);
                                        hasDownloadable = true;
                                        dirLayout.setClickable(true);
                                        if (chapters.size() > 0) {
                                            BookShelfManager bookManager = BookShelfManager.getInstance();
                                            BookItem item = bookManager.findByQdBookId(bookId);
                                            long pos = 0;
                                            if (item != null) {
                                                pos = item.Position;
                                            }
                                            // Unread count is the distance from the shelf
                                            // position's chapter to the end of the list. The
                                            // position is 0 when the book is not on the shelf.
                                            int unReadCount = manager.getReverseIndex(manager.getChapterIndex(pos));
                                            bookManager.updateUnReadChapter(bookId, unReadCount);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // IsReload other than 1 keeps the stored chapters and just unlocks the
                        // buttons.
                        hasDownloadable = true;
                        dirLayout.setClickable(true);
                    }
                }
            }
        } else if (jResult != null) {
            // A null response body falls through silently.
            QDToast.show(QDAudioDetailActivity.this, jResult.optString("Message"), 0);
        }
    }

    /**
     * Adds the current book to the shelf on the thread pool and reports back with message 626.
     * Nothing is posted when audioDetail is still null, so the button state is left as it was.
     */
    public void addToShelf(final boolean showResult) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                if (audioDetail != null) {
                    final Message msg = new Message();
                    msg.what = 626;
                    msg.arg2 = showResult ? 1 : 0;

                    if (audioDetail != null) {
                        BookItem item = buildBookItem();

                        BookShelfManager bookshelf = BookShelfManager.getInstance();
                        // arg1 records the outcome that handleMessage reads: 0 on success, -1
                        // otherwise.
                        if (bookshelf.addBook(item, false)) {
                            msg.arg1 = 0;
                        } else {
                            msg.arg1 = -1;
                        }
                    } else {
                        msg.arg1 = -1;
                    }
                    // The handler moves the result back to the UI thread, where the toast and
                    // button update happen.
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Writes the remaining trial time into countDownTextView each second and the finished text at
     * the end.
     */
    private class AudioCountDownTimer extends BaseCountDownTimer {

        public AudioCountDownTimer(long countDownMs, long countDownInterval) {
            super(countDownMs, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The flag lets a later updateButtons pass show the finished text instead of
            // restarting the timer.
            countDownFinished = true;
            countDownTextView.setText(getString(R.string.yijieshu));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining milliseconds are formatted as a clock and inserted into
            // R.string.detail_xianshi.
            String time = DateFormatUtil.formatClock(millisUntilFinished);
            countDownTextView.setText(String.format(getString(R.string.detail_xianshi), time));
        }
    }

    /**
     * Gson target for fetchComments: TotalCount and TopicDataList are copied onto the detail item
     * in the zip.
     */
    static class CommentListData {
        @com.google.gson.annotations.SerializedName("TotalCount")
        public int totalCount;

        @com.google.gson.annotations.SerializedName("TopicDataList")
        public ArrayList<CommentItem> topicDataList;
    }
}
