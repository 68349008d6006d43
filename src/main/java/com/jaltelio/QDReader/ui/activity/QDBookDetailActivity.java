/*
 * Shows a book's detail page: one zipped load gathers the book record, the free-limit window,
 * recommended book lists, peripheral items, the user's list tabs, an ad and an event flag, merges
 * them into one BookDetailItem and binds it into the collapsing header and the body sections. The
 * field bookDetail holds that merged record, and button state, dialogs, click handlers and
 * tracking all read it, so many actions do nothing or fall back to defaults until the first load
 * finishes. Shelf additions run on a thread pool and report back through UiHandler message 626,
 * which refreshes the bottom buttons. Reloads come from pull-to-refresh, the loading view's
 * reload, some activity results and bus events, and each reload replaces bookDetail and binds it
 * again.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jaltelio.QDReader.autotracker.listener.NestedScrollExposureListener;
import com.jaltelio.QDReader.autotracker.listener.PageExposureListener;
import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.BookDetailItem;
import com.jaltelio.QDReader.component.entity.BookFreeLimitInfo;
import com.jaltelio.QDReader.component.entity.BookHonorItem;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookPeripheralItem;
import com.jaltelio.QDReader.component.entity.FansItem;
import com.jaltelio.QDReader.component.entity.FreshManItem;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.entity.ShareMoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.author.AuthorInfoEntity;
import com.jaltelio.QDReader.component.entity.qdepub.EpubChapterItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.util.ColorUtil;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.BaseCountDownTimer;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.imageloader.transfor.BlurTransformation;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.config.EpubChapterManager;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.InteractionDialog;
import com.jaltelio.QDReader.ui.dialog.RecomBookListBottomDialog;
import com.jaltelio.QDReader.ui.dialog.ShareMoreDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderBaseDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.VolumeBookDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.WholeBookDialog;
import com.jaltelio.QDReader.ui.view.AdView;
import com.jaltelio.QDReader.ui.view.BookCommentListRelativeView;
import com.jaltelio.QDReader.ui.view.BookPeripheralView;
import com.jaltelio.QDReader.ui.view.LoadingView;
import com.jaltelio.QDReader.ui.view.QDBookRoleView;
import com.jaltelio.QDReader.ui.view.RecomWordsView;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;
import com.jaltelio.QDReader.ui.widget.ShowBookHorizontalView;
import com.jaltelio.QDReader.ui.widget.material.AppBarStateChangeListener;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.SafePhoneHelper;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Acts as its own handler callback, refresh listener, click listener and reload listener, so shelf
 * results, pulls, taps and error-view reloads all come back into methods of this activity rather
 * than into separate objects.
 */
public class QDBookDetailActivity extends BaseActivity implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadingView.ReloadListener {
    /**
     * Passed as the "from" extra to the reader and as the tag or owner of the role and
     * recommend-words views.
     */
    public static final String TAG = QDBookDetailActivity.class.getSimpleName();
    private LinearLayout bookPeripheralLayout;
    private BookPeripheralView bookPeripheralView;
    /**
     * Set only by the timer's onFinish; startCountDown reads it to choose the finished text when a
     * timer already exists.
     */
    private boolean countDownFinished;
    /**
     * Created at most once per activity by startCountDown and never replaced, so later calls with
     * a different remaining time do not restart it; cancelled in onDestroy.
     */
    private FreeLimitCountDown countDownTimer;
    /**
     * Text that updateButtons copies into the countdown view. It stays null until startCountDown
     * sees a non-positive remaining time or a finished timer; a running timer writes its text
     * straight into the view instead.
     */
    private String countDownText;
    private ImageView leftQuoteImage;
    /**
     * Last ad returned by the ad request, tagged with a column and the book id; exposure tracking
     * reads it and uses a plain Object in its place when it is null.
     */
    private QDADItem adItem;
    private AdView adView;
    private AppBarLayout appBarLayout;
    /**
     * Copied from the author info on each bind; openAuthorHomePage does nothing unless it is
     * positive.
     */
    private long authorId;
    private ImageView authorHeadImage;
    private LinearLayout authorLayout;
    private ImageView authorLevelImage;
    private TextView authorNameView;
    private RelativeLayout authorAndHonourLayout;
    private TextView authorContentView;
    private TextView authorView;
    private LinearLayout bookRecommendLayout;
    private QDBookRoleView bookRoleView;
    private LinearLayout bookReadAllLayout;
    private TextView bookReadAllCountView;
    private TextView bookReadAllUnitView;
    private TextView bookReadAllStatusView;
    private QDCollapsedTextView introView;
    private TextView bookNameView;

    private LinearLayout recommendWordsLayout;
    private LinearLayout explainLayout;
    private TextView explainView;
    private LinearLayout bookUpdateLayout;
    private TextView bookUpdateCountView;
    private TextView bookUpdateUnitView;
    private TextView bookUpdateStatusView;
    private BookCommentListRelativeView bookCommentView;
    /**
     * Merged result of the latest successful load, null until then. Most methods check it before
     * use, but buildBookItem dereferences it directly, so its callers must check first.
     */
    private BookDetailItem bookDetail;
    /**
     * Recreated by showMoreDialog unless one is already showing; this activity resumes, pauses and
     * stops it along with its own lifecycle.
     */
    private InteractionDialog bookMenuDialog;
    /**
     * Taken from the launching ShowBookDetailItem. It stays 0 when that extra is missing, and
     * startReading returns early for any value of 0 or less.
     */
    private long bookId;

    /**
     * Non-null only when onCreate found an intent, which is also the condition onDestroy uses
     * before unregistering it.
     */
    private BroadcastReceiver chargeReceiver;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private View copyrightLayout;
    private TextView copyrightView;
    private TextView copyrightDateView;
    private View publicationNoCopyrightTipView;
    private TextView copyrightAuthorizedView;
    /**
     * Created lazily by showDownloadDialog as either a volume or a whole-book dialog. Once created
     * its concrete type is kept for the life of the activity, even if a reload changes the book's
     * charge data.
     */
    private BatchOrderBaseDialog buyDialog;
    private LinearLayout yuepiaoLayout;
    private TextView yuepiaoCountView;
    private TextView yuepiaoStatusView;
    private TextView yuepiaoUnitView;
    private LinearLayout recommendTicketLayout;
    private TextView recommendTicketCountView;
    private TextView recommendTicketUnitView;
    private TextView recommendTicketStatusView;
    private TextView buyView;
    private TextView addBookShelfView;
    private TextView countDownView;
    private TextView eventLabelView;
    private TextView dirView;
    private TextView lastUpdateView;
    private RelativeLayout dirLayout;
    private LinearLayout otherReadLayout;
    private ShowBookHorizontalView otherReadView;
    private LinearLayout relativeBookCommentLayout;
    private ShowBookHorizontalView recommendBookView;
    private RecomWordsView recommendWordsView;
    private ImageView expandedImage;
    private RelativeLayout downloadLayout;
    private RelativeLayout addBookShelfLayout;
    private RelativeLayout adLayout;
    /**
     * Chapter batch-order dialog for ordinary books; reused across clicks and pointed at the
     * current book and shelf position each time it is reopened.
     */
    private BatchOrderDialog downloadDialog;
    /**
     * Delivers messages to handleMessage on the UI thread; addToBookShelf uses it to return shelf
     * results from a worker thread.
     */
    private UiHandler handler;
    /**
     * Written on a thread-pool thread after the EPUB chapter check and read on the UI thread by
     * the last-update text and by openDirectory; false until a check has finished.
     */
    private boolean hasChapters;
    private ImageView honourImage;
    private LinearLayout honourLayout;
    private TextView honourContentView;
    private TextView honourTitleView;
    private ImageView coverImage;
    private AppCompatImageView giftIcon;
    private AppCompatImageView moreTextView4;
    private NestedScrollView nestedScrollView;
    private LinearLayout maskLayout;
    private TextView fansCountView;
    private RelativeLayout fansImagesLayout;
    private TextView fansView;
    private RelativeLayout fansLayout;
    private TextView subTitleView;
    private TextView titleNameView;
    private ImageView rightQuoteImage;
    private RelativeLayout goReadLayout;
    private View bottomBtnLayout;
    private TextView readView;
    private Toolbar detailToolbar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Launch parameters from the intent; may be null. share() fills its missing author and name
     * from bookDetail, changing this object in place.
     */
    private ShowBookDetailItem showBookItem;
    private ViewStub seriesViewStub;
    /**
     * Consulted with the author area to decide whether the third section shows; hidden at the end
     * of every bind.
     */
    private LinearLayout seriesLayout;
    private LinearLayout bookRoleLayout;
    private LoadingView loadingView;

    /**
     * Collects every load subscription so onDestroy can cancel them together; under RxJava 1 a
     * subscription added after that is unsubscribed at once.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Counts down the free-limit window once per interval, writing straight into countDownView and
     * recording completion for startCountDown.
     */
    private class FreeLimitCountDown extends BaseCountDownTimer {

        public FreeLimitCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Completion is recorded before the label changes, so a later startCountDown call keeps
         * the existing timer and switches countDownText to the finished text.
         */
        @Override
        public void onFinish() {
            countDownFinished = true;
            countDownView.setText(getString(R.string.yijieshu));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String timeText = DateFormatUtil.formatClock(millisUntilFinished);
            String countDown = String.format(getString(R.string.detail_xianshi), timeText);
            countDownView.setText(countDown);
        }
    }

    /**
     * Launch helper. The item travels as a Parcelable under the key "ShowBookDetailItem", which
     * onCreate reads, so the two keys must change together.
     */
    public static void start(Context context, ShowBookDetailItem showBookItem) {
        Intent intent = new Intent();
        intent.setClass(context, QDBookDetailActivity.class);
        intent.putExtra("ShowBookDetailItem", showBookItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
        setContentView(R.layout.activity_book_detail);
        setImmersive(true);
        StatusBarUtil.setStatusBar(this, true, true);
        handler = new UiHandler(this);
        // View setup, the first load, the page event and the charge receiver all sit inside this
        // check, so without an intent none of them happen.
        if (getIntent() != null) {
            this.showBookItem = (ShowBookDetailItem) getIntent().getParcelableExtra("ShowBookDetailItem");
            if (showBookItem != null) {
                this.bookId = showBookItem.mQDBookId;
            }

            loadingView = new LoadingView(this, getString(R.string.book_detail), true);
            loadingView.setOnClickReloadListener(this);

            initViews();
            loadingView.showLoading();
            loadData();
            logEvent("qd_P_BookDetail");

            // The charge receiver's result 0 is handled as a completed payment: a showing batch
            // dialog schedules a refresh and a showing buy dialog is told the charge returned. Any
            // other result only tells a showing buy dialog that the charge was dismissed.
            chargeReceiver = ChargeHelper.registerChargeReceiver(this, new ChargeReceiver.PayResultCallback() {
                @Override
                public void onPayResult(int result) {
                    if (result == 0) {
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.scheduleRefresh();
                        }
                        if (buyDialog != null && buyDialog.isShowing()) {
                            buyDialog.onChargeReturn();
                        }
                    } else {
                        if (buyDialog != null && buyDialog.isShowing()) {
                            buyDialog.onChargeDismissed();
                        }
                    }
                }
            });
        }
        // Tracking uses bookId as read above, so it carries 0 when no launch item was present.
        Map<String, Object> properties = new HashMap<>();
        properties.put("qdBookId", String.valueOf(bookId));
        this.withParams(this, properties);

        // Each tracked view listed below gets the same qdBookId parameter; the map holds one entry
        // because the key repeats.
        Map<String, Object> idBounds = new HashMap<>();
        idBounds.put("qdBookId", String.valueOf(bookId));
        idBounds.put("qdBookId", String.valueOf(bookId));
        // parseTrackIds takes the comma-separated view id names; the list covers the clickable
        // header, bottom-bar and body controls registered in initViews.
        this.withIdParams(this.parseTrackIds("goReadLayout,downloadLayout,addBookShelfLayout,dirLayout,recommendTicketLayout,yuepiaoLayout,authorLayout,honourLayout,fansLayout,ivGift,mMoreTextView,tvIntro"), idBounds);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateButtons();
        if (bookMenuDialog != null) {
            bookMenuDialog.resume();
        }
        // Re-arms the countdown while still inside the free window; startCountDown ignores the
        // call if a timer already exists and has not finished.
        if (showLoadingMore() && bookDetail != null) {
            startCountDown(bookDetail.getLimitEnd() - System.currentTimeMillis());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bookMenuDialog != null) {
            bookMenuDialog.pause();
        }
    }


    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }

        if (buyDialog != null) {
            buyDialog.closeDialog();
        }
        if (downloadDialog != null) {
            downloadDialog.unregisterListener();
        }

        if (bookMenuDialog != null) {
            bookMenuDialog.stopTool();
        }
        // Passing null removes every pending callback and message, so a 626 result posted by a
        // shelf worker after this point never reaches handleMessage.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (chargeReceiver != null) {
            unregisterReceiver(chargeReceiver);
        }
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On OK the batch dialog reloads its chapters, the buy dialog is dismissed and shown
            // again, and the user's list tabs are fetched again into bookDetail without a rebind.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.reloadChapters();
                    }
                    if (buyDialog != null && buyDialog.isShowing()) {
                        buyDialog.dismiss();
                        buyDialog.show();
                    }

                    refreshMineTabItems();
                }
                break;
            case 204:
            case 1016:
                loadData();
                break;
            // On OK the batch dialog reloads batch info only when its checked flag is set, and the
            // buy dialog is re-shown only when another charge option was selected. On CANCELED the
            // batch dialog refreshes fully and the buy dialog is always re-shown.
            case 119:
                if (resultCode == Activity.RESULT_OK) {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        if (downloadDialog.isChecked) {
                            downloadDialog.loadBatchInfo(false);
                        }
                    }
                    if (buyDialog != null && buyDialog.isShowing()) {
                        if (buyDialog.otherChargeSelected) {
                            buyDialog.dismiss();
                            buyDialog.show();
                        }
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.refreshAll();
                    }
                    if (buyDialog != null && buyDialog.isShowing()) {
                        buyDialog.dismiss();
                        buyDialog.show();
                    }
                }


                break;
            default:
                break;
        }

    }

    /**
     * leftTime is limitEnd minus now, in milliseconds. For example a window ending 90 s from now
     * gives 90000, and the timer then ticks about every 1000 ms until it finishes.
     */
    private void startCountDown(long leftTime) {
        // 剩余倒计时
        if (leftTime > 0) {
            // The timer is built only on the first call with time left; once one exists, a later
            // call changes nothing until that timer has finished.
            if (countDownTimer == null) {
                countDownTimer = new FreeLimitCountDown(leftTime, 1000);
                countDownTimer.start();
            } else if (countDownFinished) {
                countDownText = getString(R.string.yijieshu);
            }
        } else {
            countDownText = getString(R.string.yijieshu);
        }
    }


    /**
     * True only when the loaded book has IsLimit 1 and now lies inside the inclusive window. With
     * limitStart 1000 and limitEnd 5000, a now of 5000 counts and 5001 does not. Always false
     * before the first load.
     */
    public boolean showLoadingMore() {
        boolean isShowLimit = false;
        if (bookDetail != null) {
            if (bookDetail.getIsLimit() == 1) {
                long currentTime = System.currentTimeMillis();
                if (currentTime >= bookDetail.getLimitStart() && currentTime <= bookDetail.getLimitEnd()) {
                    isShowLimit = true;
                }
            }
        }
        return isShowLimit;
    }


    /**
     * Derives the bottom bar from shelf membership, the free window, the charge mode and the event
     * flag. It is called on resume, after every bind and after each shelf result, so each run sets
     * the same state from scratch.
     */
    private void updateButtons() {
        // A book already on the shelf gets a disabled button, an overlay foreground on API 23 and
        // above, the yizaishujia label and the exist icon.
        if (BookShelfManager.getInstance().isInShelf(bookId)) {
            addBookShelfLayout.setEnabled(false);
            // setForeground on this layout exists only from API 23; the version check and the
            // NoSuchMethodError catch keep older devices from crashing here.
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    addBookShelfLayout.setForeground(ContextCompat.getDrawable(QDBookDetailActivity.this, R.color.color_alpha_ffffff));
                }
            } catch (NoSuchMethodError e) {
                e.getStackTrace();
            }
            addBookShelfView.setText(getString(R.string.yizaishujia));
            Drawable bsDrawable = ContextCompat.getDrawable(this, R.drawable.v7_ic_exist_bookdetail);
            if (bsDrawable != null) {
                // setCompoundDrawables uses the drawable's bounds as given, so they are set to 14
                // dp square first; otherwise the icon would have empty bounds and not show.
                bsDrawable.setBounds(0, 0, dpToPx(14.0F), dpToPx(14.0F));
                addBookShelfView.setCompoundDrawables(bsDrawable, null, null, null);
                addBookShelfView.setCompoundDrawablePadding(dpToPx(6.0F));
            }
        } else {
            // A book not on the shelf gets an enabled button with the jiaru_shujia label and the
            // add icon, sized the same way.
            addBookShelfLayout.setEnabled(true);
            addBookShelfView.setText(getString(R.string.jiaru_shujia));
            Drawable bsDrawable = ContextCompat.getDrawable(this, R.drawable.v7_ic_add_bookdetail);
            if (bsDrawable != null) {
                bsDrawable.setBounds(0, 0, dpToPx(14.0F), dpToPx(14.0F));
                addBookShelfView.setCompoundDrawables(bsDrawable, null, null, null);
                addBookShelfView.setCompoundDrawablePadding(dpToPx(6.0F));
            }
        }

        // Inside the free window the read button shows free_read, the countdown becomes visible
        // with the prepared text and the download button is disabled.
        if (showLoadingMore()) {
            if (bookDetail != null) {
                startCountDown(bookDetail.getLimitEnd() - System.currentTimeMillis());
            }
            readView.setText(getString(R.string.free_read));
            countDownView.setVisibility(View.VISIBLE);
            countDownView.setText(countDownText);
            downloadLayout.setEnabled(false);
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    downloadLayout.setForeground(ContextCompat.getDrawable(QDBookDetailActivity.this, R.color.color_alpha_ffffff));
                }
            } catch (NoSuchMethodError e) {
                e.getStackTrace();
            }
        } else {
            downloadLayout.setEnabled(true);
            readView.setText(getString(R.string.lijiyuedu));
            countDownView.setVisibility(View.GONE);
        }

        // Books from another source or charged as a whole get the zhengben_dingyue label, all
        // others piliang_dingyue; showDownloadDialog picks its dialog from the same checks.
        if (isFromOtherSource() || isWholeSale()) {
            buyView.setText(getString(R.string.zhengben_dingyue));
        } else {
            buyView.setText(getString(R.string.piliang_dingyue));
        }

        // The event label shows only when the server flag is non-blank and the book is none of
        // JingPai, limited or charge type 1. For example a flag together with IsLimit 1 keeps the
        // label hidden.
        if (bookDetail != null && !FormatUtils.isBlank(bookDetail.getEventFlag())) {
            eventLabelView.setText(getString(R.string.youhui));
            boolean isJingpaiFlag = bookDetail.getIsJingPai() == 1;
            boolean isLimitFlag = bookDetail.getIsLimit() == 1;
            boolean isSinglePriceFlag = bookDetail.getChargeType() == 1;
            boolean hasFlag = isJingpaiFlag || isLimitFlag || isSinglePriceFlag;
            eventLabelView.setVisibility(hasFlag ? View.GONE : View.VISIBLE);
        } else {
            eventLabelView.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every view once and wires the listeners; later code assumes these fields are
     * non-null, so this must run before the first load and before onResume.
     */
    private void initViews() {
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        nestedScrollView = (NestedScrollView) findViewById(R.id.recycler_view_target);
        coverImage = (ImageView) findViewById(R.id.ivCover);
        detailToolbar = (Toolbar) findViewById(R.id.toolbar);
        moreTextView4 = (AppCompatImageView) findViewById(R.id.mMoreTextView);
        giftIcon = (AppCompatImageView) findViewById(R.id.ivGift);
        titleNameView = (TextView) findViewById(R.id.tvTitleName);
        subTitleView = (TextView) findViewById(R.id.tvSubTitle);

        expandedImage = (ImageView) findViewById(R.id.ivExpanded);
        introView = (QDCollapsedTextView) findViewById(R.id.tvIntro);
        maskLayout = (LinearLayout) findViewById(R.id.maskLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        bookNameView = (TextView) findViewById(R.id.tvBookName);
        authorView = (TextView) findViewById(R.id.tvAuthor);
        copyrightView = (TextView) findViewById(R.id.tvCopyright);
        copyrightLayout = findViewById(R.id.copyrightLayout);
        copyrightDateView = (TextView) findViewById(R.id.tvCopyrightDate);
        publicationNoCopyrightTipView = findViewById(R.id.publicationNoCopyrightTipView);
        copyrightAuthorizedView = (TextView) findViewById(R.id.tvCopyrightAuthorized);
        dirView = (TextView) findViewById(R.id.tvDir);
        dirLayout = (RelativeLayout) findViewById(R.id.dirLayout);
        lastUpdateView = (TextView) findViewById(R.id.tvLastUpdate);

        authorAndHonourLayout = (RelativeLayout) findViewById(R.id.authorAndHonourLayout);
        authorLayout = (LinearLayout) findViewById(R.id.authorLayout);
        authorHeadImage = (ImageView) findViewById(R.id.ivAuthorHead);
        authorNameView = (TextView) findViewById(R.id.tvAuthorName);
        authorLevelImage = (ImageView) findViewById(R.id.tvAuthorLvl);
        authorContentView = (TextView) findViewById(R.id.tvAuthorContent);
        honourLayout = (LinearLayout) findViewById(R.id.honourLayout);
        honourImage = (ImageView) findViewById(R.id.ivHonour);
        honourTitleView = (TextView) findViewById(R.id.tvHonourTitle);
        honourContentView = (TextView) findViewById(R.id.tvHonourContent);
        fansLayout = (RelativeLayout) findViewById(R.id.fansLayout);
        fansCountView = (TextView) findViewById(R.id.tvFansCount);
        fansImagesLayout = (RelativeLayout) findViewById(R.id.layoutFansImgs);
        fansView = (TextView) findViewById(R.id.tvFans);

        downloadLayout = (RelativeLayout) findViewById(R.id.downloadLayout);
        buyView = (TextView) findViewById(R.id.tvBuy);

        bottomBtnLayout = findViewById(R.id.showbook_bottom_btn_layout);
        addBookShelfLayout = (RelativeLayout) findViewById(R.id.addBookShelfLayout);
        goReadLayout = (RelativeLayout) findViewById(R.id.goReadLayout);
        addBookShelfView = (TextView) findViewById(R.id.tvAddBookShelf);

        readView = (TextView) findViewById(R.id.tvRead);
        countDownView = (TextView) findViewById(R.id.tvCountDown);
        eventLabelView = (TextView) findViewById(R.id.event_label);

        explainLayout = (LinearLayout) findViewById(R.id.explainLayout);
        // The explain block starts hidden and is shown only by bindBookDetail when there is a
        // recommend word or a fresh-man notice.
        explainLayout.setVisibility(View.GONE);
        explainView = (TextView) findViewById(R.id.tvExplain);
        leftQuoteImage = (ImageView) findViewById(R.id.ivDouLeft);
        rightQuoteImage = (ImageView) findViewById(R.id.ivDouRight);
        bookPeripheralLayout = (LinearLayout) findViewById(R.id.bookPeripheralViewLayout);
        bookPeripheralView = (BookPeripheralView) findViewById(R.id.bookPeripheralView);
        bookRoleLayout = (LinearLayout) findViewById(R.id.bookRoleViewLayout);
        bookRoleView = (QDBookRoleView) findViewById(R.id.bookRoleView);
        seriesViewStub = (ViewStub) findViewById(R.id.seriesViewStub);

        bookUpdateLayout = (LinearLayout) findViewById(R.id.bookUpdateLayout);
        bookUpdateCountView = (TextView) findViewById(R.id.bookUpdateCount);
        bookUpdateUnitView = (TextView) findViewById(R.id.bookUpdateUnit);
        bookUpdateStatusView = (TextView) findViewById(R.id.bookUpdateStatus);
        bookReadAllLayout = (LinearLayout) findViewById(R.id.bookReadAllLayout);
        bookReadAllCountView = (TextView) findViewById(R.id.bookReadAllCount);
        // Applied here because this count view's text is later set without reapplying the font,
        // unlike the other count views.
        TextViewUtil.applyRegularFont(bookReadAllCountView);
        bookReadAllUnitView = (TextView) findViewById(R.id.bookReadAllUnit);
        bookReadAllStatusView = (TextView) findViewById(R.id.bookReadAllStatus);
        recommendTicketLayout = (LinearLayout) findViewById(R.id.recommendTicketLayout);
        recommendTicketCountView = (TextView) findViewById(R.id.recommendTicketCount);
        recommendTicketUnitView = (TextView) findViewById(R.id.recommendTicketUnit);
        recommendTicketStatusView = (TextView) findViewById(R.id.recommendTicketStatus);
        yuepiaoLayout = (LinearLayout) findViewById(R.id.yuepiaoLayout);
        yuepiaoCountView = (TextView) findViewById(R.id.yuepiaoCount);
        yuepiaoStatusView = (TextView) findViewById(R.id.yuepiaoStatus);
        yuepiaoUnitView = (TextView) findViewById(R.id.yuepiaoUnit);

        recommendWordsLayout = (LinearLayout) findViewById(R.id.recommendWordsLayout);
        recommendWordsView = (RecomWordsView) findViewById(R.id.recommendWords);
        bookRecommendLayout = (LinearLayout) findViewById(R.id.bookRecommendLayout);
        recommendBookView = (ShowBookHorizontalView) findViewById(R.id.bookRecommendView);
        recommendBookView.setAddfrom(getResources().getString(R.string.tongleituijian));

        otherReadLayout = (LinearLayout) findViewById(R.id.otherReadLayout);
        otherReadView = (ShowBookHorizontalView) findViewById(R.id.otherReadView);
        otherReadView.setAddfrom(getResources().getString(R.string.dajiakanguo));

        relativeBookCommentLayout = (LinearLayout) findViewById(R.id.relativeBookCommentLayout);
        bookCommentView = (BookCommentListRelativeView) findViewById(R.id.relativeBookCommentView);
        // The comment list view reports its more-click to this activity's onClick.
        bookCommentView.setOnMoreClickListener(this);

        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        adView = (AdView) findViewById(R.id.ivAd);

        collapsingToolbarLayout.setCollapsedTitleTextColor(getColorById(R.color.white));

        // The refresh listener is this activity, so a pull runs loadData; the app bar listener
        // below allows the gesture only while the header is fully expanded.
        refreshLayout.setColorSchemeColors(getColorById(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);
        recommendTicketLayout.setOnClickListener(this);
        yuepiaoLayout.setOnClickListener(this);
        giftIcon.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        addBookShelfLayout.setOnClickListener(this);
        goReadLayout.setOnClickListener(this);
        dirLayout.setOnClickListener(this);
        honourLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        moreTextView4.setOnClickListener(this);
        authorLayout.setOnClickListener(this);

        // The toolbar becomes the action bar with an empty title; the collapsed title is drawn by
        // titleNameView and subTitleView instead.
        setSupportActionBar(detailToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Switches between the large in-header name and the compact toolbar title as the header
        // collapses and expands.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(this) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                // Fully expanded: the large name and author show, the compact title hides, the
                // toolbar background is cleared and pull-to-refresh is allowed.
                if (state == AppBarStateChangeListener.State.EXPANDED) {
                    bookNameView.setVisibility(View.VISIBLE);
                    authorView.setVisibility(View.VISIBLE);
                    titleNameView.setVisibility(View.GONE);
                    subTitleView.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                    detailToolbar.setBackgroundDrawable(null);
                } else if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    refreshLayout.setEnabled(false);
                    titleNameView.setVisibility(View.VISIBLE);
                    subTitleView.setVisibility(View.VISIBLE);
                    if (bookDetail != null) {
                        titleNameView.setText(bookDetail.getBookName());
                        StringBuilder tmpDescription = new StringBuilder();
                        if (!TextUtils.isEmpty(bookDetail.getAuthor())) {
                            tmpDescription.append(bookDetail.getAuthor());
                        }

                        if (!TextUtils.isEmpty(bookDetail.getCategoryName())) {
                            if (tmpDescription.length() > 0) {
                                tmpDescription.append(" · ");
                            }

                            tmpDescription.append(bookDetail.getCategoryName());
                        }

                        subTitleView.setText(tmpDescription.toString());
                    }
                } else if (state == AppBarStateChangeListener.State.TITLE_EXPANDED) {
                    bookNameView.setVisibility(View.GONE);
                    authorView.setVisibility(View.GONE);
                } else {
                    bookNameView.setVisibility(View.VISIBLE);
                    authorView.setVisibility(View.VISIBLE);
                    titleNameView.setVisibility(View.GONE);
                    subTitleView.setVisibility(View.GONE);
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

    @Override
    public void onNoticeClick() {
        loadData();
    }

    /**
     * Runs after each completed load and replaces the scroll listener, so exposure tracking always
     * refers to the current lists and adItem.
     */
    private void initExposureTracking() {
        // A plain Object stands in for the ad so the ad view stays registered even when no ad was
        // loaded.
        this.withIds(new int[]{R.id.ivAd}, adItem != null ? adItem : new Object());
        Map<String, Object> properties = new HashMap<>();
        properties.put("qdBookId", bookId);
        properties.put("roleCol", "role");
        this.withIdParams(new int[]{R.id.bookRoleView}, properties);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollExposureListener(new PageExposureListener() {
            @Override
            public void onPageExposed(int id) {
                // Exposure ids are the hashCode of a watched view and are compared against the
                // views passed to the listener at the end, so a view added to one list must also
                // be added to the other.
                if (id == adLayout.hashCode()) {
                    // The ad is reported under the "_AD" suffix only when one was actually loaded.
                    if (adItem != null) {
                        ArrayList<Object> objects = new ArrayList<>();
                        objects.add(adItem);
                        withList(simpleClassName + "_AD", objects);
                    }
                }
            }

            @Override
            public void onPageItemsExposed(int id, ArrayList<Object> objects) {
                // Both horizontal book lists report under the plain class name; roles and comments
                // report under their own suffixes.
                if (id == otherReadView.getHorizontal_book_list().hashCode()) {
                    withList(simpleClassName, objects);
                } else if (id == recommendBookView.getHorizontal_book_list().hashCode()) {
                    withList(simpleClassName, objects);
                } else if (id == bookRoleView.getRecyclerView().hashCode()) {
                    withList(simpleClassName + "_Role", objects);
                } else if (id == bookCommentView.getRecyclerView().hashCode()) {
                    withList(simpleClassName + "_Circle", objects);
                }
            }
        }, adLayout, otherReadView.getHorizontal_book_list(), recommendBookView.getHorizontal_book_list(), bookRoleView.getRecyclerView(), bookCommentView.getRecyclerView()));
    }

    /**
     * zip waits for one item from each of the seven sources and hands them to the combiner
     * together, so the page binds once, after the slowest request. The detail and free-limit
     * sources signal errors that fail the whole load; the others emit null or an empty string on
     * failure, so the page can still show.
     */
    private void loadData() {
        Subscription subscription = Observable.zip(getBookDetailObservable(),
                getFreeLimitObservable(),
                getRecomBookObservable(true),
                showHeader(),
                getMineTabObservable(),
                getAdObservable("newshowbook"),
                getMineTabObservableShowFlag(),
                new rx.functions.Func7<BookDetailItem, BookFreeLimitInfo, BookDetailItem, List<BookPeripheralItem>, List<QDRecomBookListMineTabItem>, QDADItem, String, BookDetailItem>() {

                    @Override
                    public BookDetailItem call(BookDetailItem item, BookFreeLimitInfo limitInfo, BookDetailItem recomItem, List<BookPeripheralItem> peripheralItems, List<QDRecomBookListMineTabItem> mineTabItems, QDADItem adItem, String showFlag) {
                        if (item != null) {
                            // The limit fields overwrite whatever the detail response carried. A
                            // FreshManItem is attached whenever limit info exists, left at its
                            // defaults when the response has no fresh-man data.
                            if (limitInfo != null) {
                                item.setIsLimit(limitInfo.getIsLimit());
                                item.setLimitStart(limitInfo.getLimitStart());
                                item.setLimitEnd(limitInfo.getLimitEnd());

                                FreshManItem freshManSimple = new FreshManItem();
                                if (limitInfo.getFreshManPageData() != null) {
                                    BookFreeLimitInfo.FreshManPageDataBean freshManPageData = limitInfo.getFreshManPageData();
                                    freshManSimple.setIsInBlackList(freshManPageData.getIsInBlackList());
                                    freshManSimple.setIsNew(freshManPageData.getIsNew());
                                    freshManSimple.setStatus(freshManPageData.getStatus());
                                }
                                item.setFreshManSimple(freshManSimple);
                            }

                            // Only the list and its count are taken from the recommendation item;
                            // the rest of that item is discarded.
                            if (recomItem != null) {
                                item.setRecomBookListCount(recomItem.getRecomBookListCount());
                                item.setRecomBookList(recomItem.getRecomBookList());
                            }

                            if (peripheralItems != null) {
                                item.setBookPeripheralItems(peripheralItems);
                            }

                            if (mineTabItems != null) {
                                item.setListMineTabItems(mineTabItems);
                            }

                            // The show flag always overwrites the field, even when empty;
                            // updateButtons treats a blank flag as no event.
                            item.setEventFlag(showFlag);
                        }
                        return item;
                    }

                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BookDetailItem>() {
                    @Override
                    public void onCompleted() {
                        // Tracking is set up only on completion, after onNext has bound the lists
                        // it watches.
                        refreshLayout.setRefreshing(false);
                        initExposureTracking();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any source error lands here. The message is shown in a toast and the
                        // loading view switches to its error state, while the previous bookDetail
                        // stays in place.
                        refreshLayout.setRefreshing(false);
                        QDToast.show(QDBookDetailActivity.this, e.getMessage(), 0);
                        loadingView.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(BookDetailItem item) {
                        if (item != null) {
                            // The new merged record replaces the old one before binding, so every
                            // later button update and click uses the reloaded data.
                            QDBookDetailActivity.this.bookDetail = item;
                            bindBookDetail();
                        }
                    }
                });
        // Kept so onDestroy can cancel an in-flight load; each reload adds another subscription
        // rather than replacing the previous one.
        subscriptions.add(subscription);

    }

    /**
     * Wraps the callback request in an Observable. HTTP 200 with JSON code 0 emits the parsed data
     * and completes; a non-zero code errors with the server message; a parse failure or any other
     * status goes to onFailure.
     */
    private Observable<BookDetailItem> getBookDetailObservable() {
        return Observable.create(new Observable.OnSubscribe<BookDetailItem>() {
            @Override
            public void call(final Subscriber<? super BookDetailItem> subscriber) {
                // IsOutBook comes from the launch item and defaults to 0 when there is none.
                int outBook = showBookItem != null ? showBookItem.IsOutBook : 0;
                BookRequestApi.requestBookPart(QDBookDetailActivity.this, bookId, outBook, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (resp != null && resp.getCode() == 200) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            try {
                                // The TypeToken subclass keeps the generic type
                                // ServerResponse<BookDetailItem> at runtime so Gson can build the
                                // nested data object.
                                ServerResponse<BookDetailItem> serverResponse = gson.fromJson(resp.getData(), new com.google.gson.reflect.TypeToken<ServerResponse<BookDetailItem>>() {
                                }.getType());
                                if (serverResponse.code == 0) {
                                    BookDetailItem bookDetail = serverResponse.data;
                                    subscriber.onNext(bookDetail);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Exception(serverResponse.message));
                                }
                            } catch (Exception e) {
                                onFailure(resp);
                            }

                        } else {
                            onFailure(resp);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        // A null response is also signalled as an error, so the zipped load does
                        // not wait without completing.
                        subscriber.onError(new Exception(resp != null ? resp.getErrorMessage() : ""));
                    }
                });
            }
        }).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Same shape as the detail request but for the book-menu endpoint. Its errors also fail the
     * zipped load, so a failure here puts the page into its error state too.
     */
    private Observable<BookFreeLimitInfo> getFreeLimitObservable() {
        return Observable.create(new Observable.OnSubscribe<BookFreeLimitInfo>() {
            @Override
            public void call(final Subscriber<? super BookFreeLimitInfo> subscriber) {
                int isShowReal = showBookItem != null ? showBookItem.IsOutBook : 0;
                BookRequestApi.requestBookMenu(QDBookDetailActivity.this, bookId, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (resp != null && resp.getCode() == 200) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            try {
                                ServerResponse<BookFreeLimitInfo> serverResponse = gson.fromJson(resp.getData(), new com.google.gson.reflect.TypeToken<ServerResponse<BookFreeLimitInfo>>() {
                                }.getType());

                                if (serverResponse.code == 0) {
                                    BookFreeLimitInfo freeLimitInfo = serverResponse.data;
                                    subscriber.onNext(freeLimitInfo);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Exception(serverResponse.message));
                                }
                            } catch (Exception e) {
                                onFailure(resp);
                            }

                        } else {
                            onFailure(resp);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        subscriber.onError(new Exception(resp != null ? resp.getErrorMessage() : ""));
                    }
                });
            }
        }).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Fetches recommended book lists into a bare BookDetailItem that carries only BookLists and
     * Count, with Count defaulting to 0. The API gets the inverse of isFromOther, so loadData's
     * true sends false.
     */
    public Observable<BookDetailItem> getRecomBookObservable(final Boolean isFromOther) {
        return Observable.create(new Observable.OnSubscribe<BookDetailItem>() {
            @Override
            public void call(final Subscriber<? super BookDetailItem> subscriber) {
                BookActionApi.fetchBookComments(QDBookDetailActivity.this, bookId, 2, 3, 1, !isFromOther.booleanValue(), new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result, String formhash, int resultCode) {
                        // Result defaults to -1 when missing, so only an explicit 0 together with
                        // a Data object counts as success.
                        if (result.optInt("Result", -1) == 0 && result.has("Data")) {
                            JSONObject json = result.optJSONObject("Data");
                            BookDetailItem bookDetailItem = new BookDetailItem();
                            bookDetailItem.setRecomBookList(json.optJSONArray("BookLists"));
                            bookDetailItem.setRecomBookListCount(json.optInt("Count", 0));
                            subscriber.onNext(bookDetailItem);
                            subscriber.onCompleted();
                        } else {
                            // A non-zero Result or missing Data emits null; the combiner then
                            // leaves the list fields of the detail item untouched.
                            subscriber.onNext(null);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp response, String message) {
                        // A failure emits null and completes instead of erroring, so the other
                        // results still reach the page.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        }).observeOn(rx.schedulers.Schedulers.io());

    }

    /**
     * Loads peripheral items with the response's own success check rather than a 200 test. Every
     * failure path, including a parse error, emits null, so the peripheral section is hidden
     * instead of the load failing.
     */
    public Observable<List<BookPeripheralItem>> showHeader() {
        return Observable.create(new Observable.OnSubscribe<List<BookPeripheralItem>>() {
            @Override
            public void call(final Subscriber<? super List<BookPeripheralItem>> subscriber) {
                BookRequestApi.requestBookGroup(QDBookDetailActivity.this, bookId, 1, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (resp != null && resp.isSuccess()) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            try {
                                ServerResponse<List<BookPeripheralItem>> serverResponse = gson.fromJson(resp.getData(), new com.google.gson.reflect.TypeToken<ServerResponse<List<BookPeripheralItem>>>() {
                                }.getType());
                                if (serverResponse.code == 0) {
                                    List<BookPeripheralItem> bookPeripheralItems = serverResponse.data;
                                    // A missing data list is treated like a failure and emits
                                    // null; an empty list passes through and is hidden later by
                                    // the size check in bindBookDetail.
                                    if (bookPeripheralItems != null) {
                                        subscriber.onNext(bookPeripheralItems);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext(null);
                                    }
                                } else {
                                    subscriber.onNext(null);
                                }

                            } catch (Exception e) {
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
        }).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Copies the merged bookDetail into every section. It runs after each successful load, so most
     * sections set their visibility in both directions instead of relying on layout defaults.
     */
    private void bindBookDetail() {

        loadingView.hideLoading();
        refreshLayout.setRefreshing(false);
        if (bookDetail != null) {

            // 背景图片类
            Glide.with(this).load(Urls.getHdCoverImageUrl(bookId)).apply(new com.bumptech.glide.request.RequestOptions().transform(new BlurTransformation(20))).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    expandedImage.setImageDrawable(resource);
                }
            });

            // When the cover bitmap loads, Palette extracts a muted colour asynchronously, falling
            // back to white, and the header mask, scrim, status bar and header text colours all
            // follow from it. A load failure leaves them unchanged.
            GlideLoaderUtil.loadCoverWithCallback(GlideLoaderUtil.CoverType.BOOK, bookId, coverImage, R.drawable.defaultcover, R.drawable.defaultcover, 0, new GlideImageLoaderConfig.LoadCallback() {
                @Override
                public void onSuccess(Bitmap loadedImage) {
                    android.support.v7.graphics.Palette
                            .from(loadedImage)
                            .generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(android.support.v7.graphics.Palette palette) {
                                    if (palette != null) {
                                        int mutedColor = palette.getMutedColor(ContextCompat.getColor(QDBookDetailActivity.this, R.color.white));

                                        maskLayout.setVisibility(View.VISIBLE);
                                        maskLayout.setBackgroundDrawable(new ColorDrawable(mutedColor));
                                        // Alpha 190 of 255 lets about three quarters of the mask
                                        // colour cover the blurred background.
                                        maskLayout.getBackground().setAlpha(190);
                                        collapsingToolbarLayout.setContentScrimColor(mutedColor);

                                        // ColorUtil.isLightColor picks one of two status-bar modes
                                        // and one of two resource sets for every header text and
                                        // icon below.
                                        boolean isLight = ColorUtil.isLightColor(mutedColor);
                                        if (isLight) {
                                            setImmersive(true);
                                            StatusBarUtil.setStatusBar(QDBookDetailActivity.this, false, true);
                                        } else {
                                            setImmersive(true);
                                            StatusBarUtil.setStatusBar(QDBookDetailActivity.this, true, true);
                                        }

                                        bookNameView.setTextColor(isLight ? ContextCompat.getColor(QDBookDetailActivity.this, R.color.white) : ContextCompat.getColor(QDBookDetailActivity.this, R.color.color_3b3f47));
                                        authorView.setTextColor(isLight ? ContextCompat.getColor(QDBookDetailActivity.this, R.color.color_ccffffff) : ContextCompat.getColor(QDBookDetailActivity.this, R.color.color_3b3f47));
                                        titleNameView.setTextColor(isLight ? ContextCompat.getColor(QDBookDetailActivity.this, R.color.white) : ContextCompat.getColor(QDBookDetailActivity.this, R.color.color_3b3f47));
                                        subTitleView.setTextColor(isLight ? ContextCompat.getColor(QDBookDetailActivity.this, R.color.color_ccffffff) : ContextCompat.getColor(QDBookDetailActivity.this, R.color.color_3b3f47));
                                        moreTextView4.setImageDrawable(isLight ? ContextCompat.getDrawable(QDBookDetailActivity.this, R.drawable.v7_ic_gengduo_baise) : ContextCompat.getDrawable(QDBookDetailActivity.this, R.drawable.v7_ic_gengduo_heise));
                                        detailToolbar.setNavigationIcon(isLight ? R.drawable.v7_ic_zuojiantou_baise : R.drawable.v7_ic_zuojiantou_heise);

                                        explainView.setTextColor(isLight ? ContextCompat.getColor(QDBookDetailActivity.this, R.color.white) : ContextCompat.getColor(QDBookDetailActivity.this, R.color.color_3b3f47));
                                        leftQuoteImage.setImageDrawable(isLight ? ContextCompat.getDrawable(QDBookDetailActivity.this, R.drawable.v7_ic_shangyinhao_baise) : ContextCompat.getDrawable(QDBookDetailActivity.this, R.drawable.v7_ic_shangyinhao_heise));
                                        rightQuoteImage.setImageDrawable(isLight ? ContextCompat.getDrawable(QDBookDetailActivity.this, R.drawable.v7_ic_shangyinhao_baise) : ContextCompat.getDrawable(QDBookDetailActivity.this, R.drawable.v7_ic_shangyinhao_heise));

                                    }
                                }
                            });
                }

                @Override
                public void onFailure(Exception exception) {

                }
            });

            // Records the view in browse history, then refreshes the bottom bar now that the limit
            // and flag data are known.
            showPrepare();
            updateButtons();

            coverImage.setVisibility(View.VISIBLE);
            // The header description joins author, category and subcategory with a middle dot and
            // skips empty parts: "A", "" and "S" give "A · S".
            StringBuilder tmpDescription = new StringBuilder();
            if (!TextUtils.isEmpty(bookDetail.getAuthor())) {
                tmpDescription.append(bookDetail.getAuthor());
            }

            if (!TextUtils.isEmpty(bookDetail.getCategoryName())) {
                if (tmpDescription.length() > 0) {
                    tmpDescription.append(" · ");
                }
                tmpDescription.append(bookDetail.getCategoryName());
            }
            if (!TextUtils.isEmpty(bookDetail.getSubCategoryName())) {
                if (tmpDescription.length() > 0) {
                    tmpDescription.append(" · ");
                }
                tmpDescription.append(bookDetail.getSubCategoryName());
            }


            // The recommend word fills the quoted explain block; the fresh-man checks below can
            // reuse the same block for a notice without quotes.
            if (!TextUtils.isEmpty(bookDetail.getRecommendWord())) {
                explainLayout.setVisibility(View.VISIBLE);
                explainView.setText(bookDetail.getRecommendWord());
                explainView.setTypeface(TypefaceManager.getInstance().getDefaultTypeface());
                leftQuoteImage.setVisibility(View.VISIBLE);
                rightQuoteImage.setVisibility(View.VISIBLE);
            } else {
                explainLayout.setVisibility(View.GONE);
            }

            // Fresh-man state: for a new user at status 0, a blacklisted flag replaces the explain
            // text with a notice. At any other status, inside the free window the gift hides and
            // the read label changes; outside it a blacklisted user sees the notice and others
            // lose the gift icon. Non-new users always lose the gift icon; a missing item changes
            // nothing.
            FreshManItem freshManItem = bookDetail.getFreshManSimple();
            if (freshManItem != null) {
                if (freshManItem.getIsNew() == 1) {
                    if (freshManItem.getStatus() == 0) {
                        if (freshManItem.getIsInBlackList() == 1 && freshManItem.getIsInBlackList() == 1) {
                            explainLayout.setVisibility(View.VISIBLE);
                            explainView.setText(getString(R.string.heimingdantishi));
                            leftQuoteImage.setVisibility(View.GONE);
                            rightQuoteImage.setVisibility(View.GONE);
                            UedasUidLoader.track("qd_E_freeread_abandon", false);
                        }
                    } else {
                        if (showLoadingMore()) {
                            giftIcon.setVisibility(View.GONE);
                            readView.setText(getString(R.string.free_read_fresh_man));
                        } else {
                            if (freshManItem.getIsInBlackList() == 1) {
                                explainLayout.setVisibility(View.VISIBLE);
                                explainView.setText(getString(R.string.heimingdantishi));
                                leftQuoteImage.setVisibility(View.GONE);
                                rightQuoteImage.setVisibility(View.GONE);
                                UedasUidLoader.track("qd_E_freeread_abandon", false);
                            } else {
                                giftIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    giftIcon.setVisibility(View.GONE);
                }
            }


            // The header height depends on the final explain visibility, so it is read only after
            // the fresh-man branch may have shown the block: length_234 without it, length_264
            // with it.
            final boolean hasRecomWords = explainLayout.getVisibility() == View.VISIBLE;
            if (!hasRecomWords) {
                ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height = this.getResources().getDimensionPixelOffset(R.dimen.length_234);
            } else {
                ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height = this.getResources().getDimensionPixelOffset(R.dimen.length_264);
            }

            authorView.setText(tmpDescription.toString());
            bookNameView.setText(TextUtils.isEmpty(bookDetail.getBookName())
                    ? ""
                    : bookDetail.getBookName());

            // HTML fragments in the description are turned into plain text. <br> becomes a line
            // break, &nbsp; and <b> tags are dropped, and &amp; is unescaped.
            if (FormatUtils.isBlank(bookDetail.getDescription())) {
                introView.setText(getString(R.string.zan_wu));
            } else {
                // For example "a<br>b&amp;c" becomes "a", a CRLF, then "b&c". The replacements run
                // in order, so "&amp;nbsp;" becomes "&nbsp;" after the earlier step has already
                // run and stays in the text.
                String intro = bookDetail.getDescription().replaceAll("<br>", "\r\n").replaceAll("&nbsp;", "").replaceAll("&amp;", "&").replaceAll("<b>", "").replaceAll("</b>", "");
                introView.setText(intro);
            }

            // formatCountTo splits the word count into a number and a unit through the callback,
            // and the zi resource is appended to the unit.
            NumberFormatUtil.formatCountTo(bookDetail.getWordsCnt(), new NumberFormatUtil.FormattedNumberCallback() {
                @Override
                public void onFormatted(String qty, String unit) {
                    bookUpdateUnitView.setText(unit + getResources().getString(R.string.zi));
                    bookUpdateCountView.setText(qty);
                    TextViewUtil.applyRegularFont(bookUpdateCountView);
                }
            });

            // Only an exact match with the wanben resource counts as finished; an empty or any
            // other status shows lianzai.
            if (!TextUtils.isEmpty(bookDetail.getBookStatus())) {
                if (bookDetail.getBookStatus().equals(getString(R.string.wanben))) {
                    bookUpdateStatusView.setText(getString(R.string.wanben));
                } else {
                    bookUpdateStatusView.setText(getString(R.string.lianzai));
                }
            } else {
                bookUpdateStatusView.setText(getString(R.string.lianzai));
            }

            // The read total is shown as a formatted number plus a separate unit suffix, both
            // derived from the same count.
            long totalReadCnt = bookDetail.getBssReadTotal();
            bookReadAllCountView.setText(NumberFormatUtil.formatCountWithUnit(totalReadCnt, false));
            bookReadAllUnitView.setText(NumberFormatUtil.getUnitSuffix(totalReadCnt));
            bookReadAllStatusView.setText(R.string.dianji);

            // Counts above 10000 are shown in wan by integer division, so 25000 shows 2 and 19999
            // shows 1; exactly 10000 is shown as the raw number without a unit.
            int tempCount = bookDetail.getRecommendAll();
            if (tempCount > 10000) {
                recommendTicketUnitView.setVisibility(View.VISIBLE);
                recommendTicketCountView.setText(String.valueOf(tempCount / 10000));
                TextViewUtil.applyRegularFont(recommendTicketCountView);
                recommendTicketUnitView.setText(R.string.wan);
            } else {
                recommendTicketCountView.setText(String.valueOf(tempCount));
                TextViewUtil.applyRegularFont(recommendTicketCountView);
                recommendTicketUnitView.setVisibility(View.GONE);
            }
            recommendTicketStatusView.setText(R.string.tuijianpiao);

            // Monthly tickets are hidden for books from another source and for publications; the
            // same above-10000 rule applies to their count.
            if (isFromOtherSource() || bookDetail.getIsPublication() == 1) {
                yuepiaoLayout.setVisibility(View.GONE);
            } else {
                yuepiaoLayout.setVisibility(View.VISIBLE);
                tempCount = bookDetail.getMonthTicketCount();
                if (tempCount > 10000) {
                    yuepiaoUnitView.setVisibility(View.VISIBLE);
                    yuepiaoCountView.setText(String.valueOf(tempCount / 10000));
                    TextViewUtil.applyRegularFont(yuepiaoCountView);
                    yuepiaoUnitView.setText(R.string.wan);
                } else {
                    yuepiaoCountView.setText(String.valueOf(tempCount));
                    TextViewUtil.applyRegularFont(yuepiaoCountView);
                    yuepiaoUnitView.setVisibility(View.GONE);
                }
                yuepiaoStatusView.setText(R.string.yue_piao);

            }

            dirView.setText(R.string.mulu);
            // JingPai books read their chapters from the EPUB manager on a single-thread pool. The
            // text stays blank until the check finishes, and then shows zanweikaifang only when no
            // chapter exists; hasChapters is also what openDirectory uses later.
            if (bookDetail != null && bookDetail.getIsJingPai() == 1) {
                lastUpdateView.setText("");
                ThreadPool.getInstance(1).submit(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<EpubChapterItem> epubChapterItems = EpubChapterManager.getInstance(bookId).getChapters();
                        hasChapters = epubChapterItems != null && epubChapterItems.size() > 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (hasChapters) {
                                    lastUpdateView.setText("");
                                } else {
                                    lastUpdateView.setText(getString(R.string.zanweikaifang));
                                }
                            }
                        });
                    }
                });
            } else {
                // Other books build the text from the status. A finished book gives the chapter
                // count, zhang and wanben, e.g. 120 then zhang then wanben. An ongoing book uses
                // the lianzai_geshi pattern, a middle dot, the formatted later of the VIP and
                // normal update times, then gengxin. An empty status leaves the previous text.
                if (!TextUtils.isEmpty(bookDetail.getBookStatus())) {
                    if (bookDetail.getBookStatus().equals(getString(R.string.wanben))) {
                        int totalChapterCount = bookDetail.getTotalChapterCount();
                        StringBuilder wanbenTitle = new StringBuilder();
                        wanbenTitle.append(totalChapterCount).append(getString(R.string.zhang)).append(getString(R.string.wanben));
                        lastUpdateView.setText(wanbenTitle.toString());
                    } else {
                        StringBuilder lianzaiTitle = new StringBuilder();
                        int totalChapterCount = bookDetail.getTotalChapterCount();
                        lianzaiTitle.append(String.format(getString(R.string.lianzai_geshi),
                                String.valueOf(totalChapterCount)));
                        long lastVipChapterUpdatetime = bookDetail.getLastVipChapterUpdateTime();
                        long lastChapterUpdatetime = bookDetail.getLastChapterUpdateTime();
                        // Only a strictly later VIP time wins; when both times are equal the
                        // normal chapter time is formatted.
                        if (lastVipChapterUpdatetime > lastChapterUpdatetime) {
                            String lastChapterUpdatetimeStr = DateFormatUtil2.formatUpdateTime(lastVipChapterUpdatetime);
                            if (lianzaiTitle.length() > 0) {
                                lianzaiTitle.append(" · ").append(lastChapterUpdatetimeStr).append(getString(R.string.gengxin));
                            }
                        } else {
                            String lastChapterUpdatetimeStr = DateFormatUtil2.formatUpdateTime(lastChapterUpdatetime);
                            if (lianzaiTitle.length() > 0) {
                                lianzaiTitle.append(" · ").append(lastChapterUpdatetimeStr).append(getString(R.string.gengxin));
                            }
                        }
                        lastUpdateView.setText(lianzaiTitle.toString());
                    }
                }
            }

            // The fans row hides for publications; its caption is set either way.
            fansLayout.setVisibility(bookDetail.getIsPublication() == 1 ? View.GONE : View.VISIBLE);
            fansView.setText(getString(R.string.zuopinfensibang));
            // Avatars and the count show only for a positive total; the count is formatted and
            // followed by the showbook_fensi resource.
            if (bookDetail.getTotalFansCount() > 0) {
                bindFansView();
                String countDesp = String.format("%s%s", NumberFormatUtil.formatCount(bookDetail.getTotalFansCount()), getString(R.string.showbook_fensi));
                fansCountView.setText(countDesp);
                fansImagesLayout.setVisibility(View.VISIBLE);
            } else {
                fansImagesLayout.setVisibility(View.GONE);
            }

            AuthorInfoEntity authorInfo = bookDetail.getAuthorInfo();
            List<BookHonorItem> bookHonor = bookDetail.getBookHonor();
            // The author-and-honour area hides when both parts are absent or the book is a
            // publication.
            authorAndHonourLayout.setVisibility((authorInfo == null && bookHonor == null) || bookDetail.getIsPublication() == 1 ? View.GONE : View.VISIBLE);
            if (authorInfo != null) {
                authorId = authorInfo.getAuthorId();
                authorLayout.setVisibility(View.VISIBLE);
                // Passes the book id, author name and image URL to QDAuthorUtils.saveAuthor before
                // the views are filled.
                QDAuthorUtils.saveAuthor(bookId, bookDetail.getAuthor(), authorInfo.getRealImageUrl());
                // The author image URL is used only when it is non-null and authorId is non-zero;
                // otherwise an empty string is passed and the placeholder shows.
                GlideLoaderUtil.loadWithPlaceholder(authorHeadImage,
                        (authorInfo.getRealImageUrl() != null && authorId != 0) ? authorInfo.getRealImageUrl() : "",
                        R.drawable.user_default,
                        R.drawable.user_default);
                authorNameView.setText(FormatUtils.isBlank(bookDetail.getAuthor())
                        ? ""
                        : bookDetail.getAuthor());
                // The book count and level badge show only for a positive author id.
                if (authorId > 0) {
                    authorContentView.setVisibility(View.VISIBLE);
                    authorContentView.setText(String.format(
                            getString(R.string.author_book_count),
                            String.valueOf(authorInfo.getBookCount())));
                    // Level ids 1, 2, 3 and 11 to 15 each choose a badge; any other id leaves
                    // whatever image the view already had.
                    if (authorInfo.getAuthorLevelId() == 1) {
                        authorLevelImage.setImageResource(R.drawable.v7_ic_dashen);
                    } else if (authorInfo.getAuthorLevelId() == 2) {
                        authorLevelImage.setImageResource(R.drawable.v7_ic_baijin);
                    } else if (authorInfo.getAuthorLevelId() == 3) {
                        authorLevelImage.setImageResource(R.drawable.v7_ic_zuojia);
                    } else if (authorInfo.getAuthorLevelId() == 11) {
                        authorLevelImage.setImageResource(R.drawable.v7_ic_lv1);
                    } else if (authorInfo.getAuthorLevelId() == 12) {
                        authorLevelImage.setImageResource(R.drawable.v7_ic_lv2);
                    } else if (authorInfo.getAuthorLevelId() == 13) {
                        authorLevelImage.setImageResource(R.drawable.v7_ic_lv3);
                    } else if (authorInfo.getAuthorLevelId() == 14) {
                        authorLevelImage.setImageResource(R.drawable.v7_ic_lv4);
                    } else if (authorInfo.getAuthorLevelId() == 15) {
                        authorLevelImage.setImageResource(R.drawable.v7_ic_lv5);
                    }
                } else {
                    authorContentView.setVisibility(View.GONE);
                }
            } else {
                authorLayout.setVisibility(View.GONE);
            }

            // Section three shows when either the author area or a series layout is visible.
            findViewById(R.id.layoutPart3).setVisibility(authorAndHonourLayout.getVisibility() == View.VISIBLE || (seriesLayout != null && seriesLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

            // Honour shows the first honour's icon and the total honour count followed by the item
            // resource; the divider between author and honour appears only when author info also
            // exists.
            if (bookDetail.getIsPublication() == 1 || bookHonor == null || bookHonor.size() <= 0) {
                honourLayout.setVisibility(View.GONE);
                findViewById(R.id.authorDivide).setVisibility(View.GONE);
            } else {
                honourLayout.setVisibility(View.VISIBLE);
                BookHonorItem bookHonorItem = bookHonor.get(0);
                if (authorInfo != null) {
                    findViewById(R.id.authorDivide).setVisibility(View.VISIBLE);
                }

                GlideLoaderUtil.loadWithPlaceholder(honourImage, bookHonorItem.IconUrl,
                        R.drawable.v7_ic_honur_empty,
                        R.drawable.v7_ic_honur_empty);
                honourTitleView.setText(getResources().getString(R.string.zuopinrongyu));

                StringBuilder honourInfo = new StringBuilder();
                honourInfo.append(bookDetail.getHonorTotalCount()).append(getString(R.string.item));
                honourContentView.setText(honourInfo.toString());

            }

            // The peripheral view gets the book id before its items.
            if (bookDetail.getBookPeripheralItems() != null && bookDetail.getBookPeripheralItems().size() > 0) {
                bookPeripheralLayout.setVisibility(View.VISIBLE);
                bookPeripheralView.setQdBookId(bookId);
                bookPeripheralView.setItems(bookDetail.getBookPeripheralItems());
            } else {
                bookPeripheralLayout.setVisibility(View.GONE);
            }

            // The join date shows only for non-publications with a non-empty value; the
            // authorisation and description texts fall back to empty strings.
            if (bookDetail.getIsPublication() == 1)
                copyrightDateView.setVisibility(View.GONE);
            else if (!TextUtils.isEmpty(bookDetail.getJoinTimeCopyRight())) {
                copyrightDateView.setVisibility(View.VISIBLE);
                copyrightDateView.setText(bookDetail.getJoinTimeCopyRight());
            } else {
                copyrightDateView.setVisibility(View.GONE);
            }
            copyrightAuthorizedView.setText(TextUtils.isEmpty(bookDetail.getAuthCopyRight()) ? "" : bookDetail.getAuthCopyRight());
            copyrightView.setText(TextUtils.isEmpty(bookDetail.getDescCopyRight()) ? "" : bookDetail.getDescCopyRight());

            // The comment section shows only for books whose IsOutBook is 0.
            if (bookDetail.getIsOutBook() == 0) {
                relativeBookCommentLayout.setVisibility(View.VISIBLE);
                bindComments();
            } else {
                relativeBookCommentLayout.setVisibility(View.GONE);
            }

            // Recommend words need both a list and a positive count.
            if (bookDetail.getRecomBookList() != null && bookDetail.getRecomBookListCount() > 0) {
                recommendWordsLayout.setVisibility(View.VISIBLE);
                bindRecommendWords(bookDetail.getRecomBookList(), bookDetail.getRecomBookListCount());
            } else {
                recommendWordsLayout.setVisibility(View.GONE);
            }

            // Same-category recommendations link to Urls.getRecommendDetailUrl with the constant
            // 129 and the book's category id; the related list below links to
            // Urls.getRelatedBooksUrl for this book.
            if (bookDetail.getSameRecommend() != null && bookDetail.getSameRecommend().size() > 0) {
                bookRecommendLayout.setVisibility(View.VISIBLE);
                recommendBookView.setRecommendItems(getResources().getString(R.string.tongleituijian),
                        "tongleizuopingtuijian",
                        Urls.getRecommendDetailUrl(129, bookDetail.getCategoryId()),
                        bookDetail.getSameRecommend(),
                        true,
                        QDBookDetailActivity.class,
                        bookId,
                        false);
            } else {
                bookRecommendLayout.setVisibility(View.GONE);
            }

            if (bookDetail.getBookFriendsRecommend() != null && bookDetail.getBookFriendsRecommend().size() > 0) {
                otherReadLayout.setVisibility(View.VISIBLE);
                otherReadView.setRecommendItems(getResources().getString(R.string.dajiakanguo),
                        "dajiahaikanguo",
                        Urls.getRelatedBooksUrl(bookId),
                        bookDetail.getBookFriendsRecommend(),
                        true,
                        QDBookDetailActivity.class,
                        bookId,
                        false);
            } else {
                otherReadLayout.setVisibility(View.GONE);
            }

            // The role header text is the total role count followed by the ge resource.
            if (bookDetail.getRoleItems() != null && bookDetail.getRoleItems().size() > 0) {
                bookRoleLayout.setVisibility(View.VISIBLE);
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(String.valueOf(bookDetail.getTotalRoleCount())).append(getString(R.string.ge));
                bookRoleView.setData(bookId, 1, strBuilder.toString(), bookDetail.getRoleItems(), null);
                bookRoleView.setTag(TAG);
            } else {
                bookRoleLayout.setVisibility(View.GONE);
            }
            moreTextView4.setVisibility(View.GONE);

            if (bookDetail.getIsPublication() == 1) {
                recommendWordsLayout.setVisibility(View.GONE);
                bookPeripheralLayout.setVisibility(View.GONE);
                otherReadView.setVisibility(View.GONE);
                otherReadLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                bottomBtnLayout.setVisibility(View.GONE);
                dirLayout.setVisibility(View.GONE);
                addBookShelfLayout.setVisibility(View.GONE);
                copyrightLayout.setVisibility(View.GONE);
                publicationNoCopyrightTipView.setVisibility(View.VISIBLE);
                findViewById(R.id.shandow).setVisibility(View.GONE);
                relativeBookCommentLayout.setVisibility(View.GONE);
            }

            if (seriesViewStub != null) {
                seriesViewStub.setVisibility(View.GONE);
            }
            if (seriesLayout != null) {
                seriesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the avatar strip from scratch. Avatars are right-aligned and stepped left by
     * length_18 each, added from the last fan to the first, so the first fan sits leftmost and is
     * drawn on top. With three fans the right margins are 0, 1 and 2 times length_18, and the rank
     * label then sits 3 times length_18 plus length_8 from the right.
     */
    private void bindFansView() {
        int lastIndex = 0;
        fansImagesLayout.removeAllViews();

        // A positive total count with an empty fan list leaves the strip empty after
        // removeAllViews.
        if (bookDetail.getFansList() != null && bookDetail.getFansList().size() > 0) {
            try {
                int size = bookDetail.getFansList().size();
                for (int i = 0; i < size; i++) {
                    FansItem fansItem = bookDetail.getFansList().get(size - 1 - i);
                    QDCircleImageView imageView = new QDCircleImageView(this);
                    imageView.setBorderWidth(getResources().getDimensionPixelOffset(R.dimen.length_1));
                    imageView.setBorderColor(ContextCompat.getColor(this, R.color.white));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.length_24), getResources().getDimensionPixelOffset(R.dimen.length_24));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, 0, i * getResources().getDimensionPixelOffset(R.dimen.length_18), 0);
                    imageView.setImageResource(R.drawable.user_default);
                    GlideLoaderUtil.loadWithPlaceholder(imageView, fansItem.RealImageUrl,
                            R.drawable.user_default,
                            R.drawable.user_default);
                    fansImagesLayout.addView(imageView, lp);
                    lastIndex = i;
                }
                // The rank label gets a fixed id so the user-name view can be laid out to its
                // left.
                String formatFansName = String.format(getString(R.string.format_fans_name), bookDetail.getBookFansRankName());
                TextView fansNameTextView = new TextView(this);
                RelativeLayout.LayoutParams fansNameTextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                fansNameTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                fansNameTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Moves one step past the last avatar so the label starts left of the whole strip.
                lastIndex++;
                fansNameTextViewLayoutParams.setMargins(0, 0, lastIndex * getResources().getDimensionPixelOffset(R.dimen.length_18) + getResources().getDimensionPixelOffset(R.dimen.length_8), 0);
                fansNameTextView.setId(R.id.tvDesc);
                fansNameTextView.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));
                fansNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.qd_fontsize_12));
                fansNameTextView.setText(formatFansName);
                fansNameTextView.setSingleLine(true);
                fansImagesLayout.addView(fansNameTextView, fansNameTextViewLayoutParams);

                String name = bookDetail.getBookFansUserName();
                TextView fansUserNameView = new TextView(this);
                RelativeLayout.LayoutParams lp_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp_2.addRule(RelativeLayout.CENTER_VERTICAL);
                lp_2.addRule(RelativeLayout.LEFT_OF, fansNameTextView.getId());
                fansUserNameView.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));
                fansUserNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.qd_fontsize_12));
                fansUserNameView.setText(name);
                fansUserNameView.setGravity(Gravity.RIGHT);
                // The user name is right-aligned, one line and ellipsized at the end, so a long
                // name shrinks toward the rank label rather than pushing it aside.
                fansUserNameView.setEllipsize(TextUtils.TruncateAt.END);
                fansUserNameView.setSingleLine(true);
                fansUserNameView.setLayoutParams(lp_2);
                fansImagesLayout.addView(fansUserNameView);
            } catch (Exception e) {
                // Any failure while building the views is logged and leaves a partly filled strip.
                Logger.exception(e);
            }
        }
    }

    /**
     * Hands the recommended book lists to the words view along with the book id and the total
     * count, which may differ from the number of lists actually returned.
     */
    private void bindRecommendWords(JSONArray jsonArray, int totalCount) {
        if (jsonArray != null) {
            if (recommendWordsView != null) {
                recommendWordsView.setBelongTo(TAG);
                recommendWordsView.setBookInfo(bookId, 1, totalCount);
            }
            recommendWordsView.setTitle(getString(R.string.recombooklist_recommendwords_title2));
            recommendWordsView.setData(jsonArray);
        }
    }

    /**
     * The book type is publication or text; the forum count and the review list both come from
     * bookDetail.
     */
    private void bindComments() {
        bookCommentView.setData(bookId,
                bookDetail.getBookName(),
                bookDetail.getIsPublication() == 1 ? QDBookType.PUBLICATION.getValue() : QDBookType.TEXT.getValue(),
                bookDetail.getBookForumCount(), 1L);
        bookCommentView.setComments(bookDetail.getBookReviewList());
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        switch (msg.what) {
            case 626:
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        QDToast.show(this, getString(R.string.jiaru_shujiachenggong),
                                true, ToastUtil.getToastOffset(this));
                    }
                } else {
                    if (msg.arg2 == 1) {
                        QDToast.show(this, getString(R.string.jiaru_shujiashibai_jianchawangluo),
                                false, ToastUtil.getToastOffset(this));
                    }
                }
                updateButtons();
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    @com.squareup.otto.Subscribe
    public void handleEvent(BaseEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case 304:
                case 305:
                case 307:
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        IdNamePair book = new IdNamePair(20161017,
                String.valueOf(bookId));
        switch (v.getId()) {
            case R.id.ivGift:
                openNewUserTraining();
                break;
            case R.id.mMoreTextView:
                share(bookId, null);
                break;
            case R.id.yuepiaoLayout:
                UedasUidLoader.track("qd_E08", false, book);
                showMoreDialog("yp");
                break;
            case R.id.recommendTicketLayout:
                // Recommendation tickets are ignored before the first load and for publications;
                // books from another source log an extra event.
                if (bookDetail != null && bookDetail.getIsPublication() != 1) {
                    UedasUidLoader.track("qd_E09", false, book);
                    showMoreDialog("tj");
                    if (bookDetail != null && isFromOtherSource()) {
                        UedasUidLoader.track("qd_E79", false);
                    }
                }
                break;
            case R.id.authorLayout:
                openAuthorHomePage();
                break;
            case R.id.honourLayout:
                UedasUidLoader.track("qd_E41", false, book);
                openHonourList();
                break;
            case R.id.fansLayout:
                openFansList(book);
                break;
            case R.id.addBookShelfLayout:
                onAddShelfClick();
                break;
            case R.id.downloadLayout:
                onDownloadClick();
                break;
            case R.id.goReadLayout:
                startReading();
                break;
            case R.id.dirLayout:
                openDirectory(book);
                break;
            case R.id.rlSection:
                UedasUidLoader.track("qd_E17", false, book);
                openBookComments();
                break;
            default:
                break;
        }


    }

    /**
     * Opens the training screen first, then logs one of two events by fresh-man status; the log is
     * skipped before the first load.
     */
    private void openNewUserTraining() {
        startActivity(new Intent(this, NewUserTrainingDetailActivity.class));
        if (bookDetail != null && bookDetail.getFreshManSimple() != null) {
            int status = bookDetail.getFreshManSimple().getStatus();
            UedasUidLoader.track(status == 0 ? "qd_E_get_freeread" : "qd_E_freereading", false);
        }
    }


    /**
     * Builds a share dialog with its share grid hidden and one extra option at position 0 for
     * adding the book to a book list.
     */
    public void share(long bookId, String shareOption) {
        ShareItem item = new ShareItem();
        item.BookId = bookId;
        item.ShareType = 0;
        item.shareOption = shareOption;

        final ShareMoreDialog shareDialog = new ShareMoreDialog(this, item, true);
        List<ShareMoreItem> listOpts = new ArrayList<>();
        // The option is enabled when there is no loaded detail, no list tabs, or isRefreshing()
        // returns false.
        boolean enableOption = bookDetail == null || bookDetail.getListMineTabItems() == null || bookDetail.getListMineTabItems().size() <= 0 || !isRefreshing();
        listOpts.add(new ShareMoreItem(R.drawable.v7_ic_jiarushujia_heise, getString(R.string.add_book_to_booklist),
                enableOption));

        shareDialog.setMoreItems(listOpts).setItemClickListener(new ShareMoreDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ShareMoreItem moreItem, int position) {
                // When isRefreshing() is false the reward dialog opens and the share dialog
                // closes. Otherwise a phone check runs, and on success with both the launch item
                // and the detail present, the bottom list dialog opens with the user's tabs.
                if (position == 0) {
                    if (!isRefreshing()) {
                        showRewardDialog();
                        shareDialog.dismiss();
                    } else {
                        SafePhoneHelper.checkSafePhone(QDBookDetailActivity.this, new ConfigApi.ConfigCallback() {
                            @Override
                            public void onResult(boolean success, JSONObject message) {
                                if (success && showBookItem != null && bookDetail != null) {
                                    RecomBookListBottomDialog recomBookListBottomDialog = new RecomBookListBottomDialog(QDBookDetailActivity.this);
                                    // Missing author and name are written into the launch item
                                    // itself, so later uses of showBookItem see them too.
                                    if (showBookItem.mAuthor == null) {
                                        showBookItem.mAuthor = bookDetail.getAuthor();
                                    }
                                    if (showBookItem.mBookName == null) {
                                        showBookItem.mBookName = bookDetail.getBookName();
                                    }
                                    recomBookListBottomDialog.setBookDetail(showBookItem);
                                    recomBookListBottomDialog.setItems(bookDetail.getListMineTabItems());
                                    recomBookListBottomDialog.show();
                                    UedasUidLoader.track("qd_E60", false);
                                }
                            }
                        });
                    }
                }

            }


        });
        shareDialog.setShowShareGrid(false).show();

    }

    /**
     * Reads Data.Awards.ShowFlag from the chapter-access response. Every other outcome, including
     * the error callback, emits an empty string and completes, so none of its paths fails the
     * zipped load.
     */
    public Observable<String> getMineTabObservableShowFlag() {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                BookRequestApi.loadChapterAccess(bookId, null, true, new BookRequestApi.HttpRespCallback() {
                    @Override
                    public void onSuccess(QDHttpResp response) {
                        if (response != null && response.toJson() != null) {
                            JSONObject responseObject = response.toJson().optJSONObject("Data");
                            if (responseObject != null && responseObject.optJSONObject("Awards") != null) {
                                String showFlag = responseObject.optJSONObject("Awards").optString("ShowFlag");
                                subscriber.onNext(showFlag);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onNext("");
                                subscriber.onCompleted();
                            }
                        } else {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onError(QDHttpResp response) {
                        subscriber.onNext("");
                        subscriber.onCompleted();
                    }
                });
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Emits at most 20 list tabs, each built with the constant 100; for 25 entries the loop still
     * visits all 25 but keeps the first 20. An empty Data array gives an empty list, and other
     * failures give null.
     */
    public Observable<List<QDRecomBookListMineTabItem>> getMineTabObservable() {

        return Observable.create(new Observable.OnSubscribe<List<QDRecomBookListMineTabItem>>() {
            @Override
            public void call(final Subscriber<? super List<QDRecomBookListMineTabItem>> subscriber) {
                CommentApi.fetchDetail(QDBookDetailActivity.this, bookId, new CommentApi.ListCallback() {

                    @Override
                    public void onSuccess(String time, JSONObject result) {
                        if (result != null) {
                            if (result.optInt("Result", -1) == 0 && result.has("Data")) {
                                final JSONArray array = result.optJSONArray("Data");
                                ArrayList<QDRecomBookListMineTabItem> list = new ArrayList<QDRecomBookListMineTabItem>();
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        if (i < 20) {
                                            JSONObject obj = array.optJSONObject(i);
                                            QDRecomBookListMineTabItem item = new QDRecomBookListMineTabItem(obj, 100);
                                            list.add(item);
                                        }
                                    }
                                }
                                subscriber.onNext(list);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        } else {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }

                    }

                    @Override
                    public void onResult(String msg, int resultCode) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        }).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Sets the ad view's position and fixed size, requests an ad and emits whatever the callback
     * returns, including null; the callback also shows or hides the ad layout and stores the ad
     * for tracking.
     */
    private Observable<QDADItem> getAdObservable(final String pos) {

        return Observable.create(new Observable.OnSubscribe<QDADItem>() {
            @Override
            public void call(final Subscriber<? super QDADItem> subscriber) {
                if (adView != null) {
                    adView.setPos(pos);
                    adView.setHasFixedWidthAndHeight(true);
                    adView.requestAd(bookId, new AdView.AdLoadCallback() {
                        @Override
                        public void onLoaded(boolean hasAd, QDADItem ad) {
                            QDBookDetailActivity.this.adItem = ad;
                            // The stored ad is tagged with column "image" and this book id before
                            // tracking reads it.
                            if (adItem != null) {
                                adItem.Col = "image";
                                adItem.BookId = bookId;
                            }
                            if (adLayout != null) {
                                adLayout.setVisibility(hasAd ? View.VISIBLE : View.GONE);
                            }
                            if (subscriber != null) {
                                subscriber.onNext(ad);
                                subscriber.onCompleted();
                            }
                        }
                    });
                }
            }
        }).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Fetches the tabs again with the same 20-item rule but only stores them in bookDetail without
     * rebinding; a failed or rejected response leaves the old list in place.
     */
    public void refreshMineTabItems() {
        CommentApi.fetchDetail(QDBookDetailActivity.this, bookId, new CommentApi.ListCallback() {

            @Override
            public void onSuccess(String time, JSONObject result) {
                if (result != null) {
                    if (result.optInt("Result", -1) == 0 && result.has("Data")) {
                        final JSONArray array = result.optJSONArray("Data");
                        ArrayList<QDRecomBookListMineTabItem> list = new ArrayList<QDRecomBookListMineTabItem>();
                        if (array != null && array.length() > 0) {
                            JSONObject obj = null;
                            for (int i = 0; i < array.length(); i++) {
                                if (i < 20) {
                                    obj = array.optJSONObject(i);
                                    QDRecomBookListMineTabItem item = new QDRecomBookListMineTabItem(obj, 100);
                                    list.add(item);
                                }
                            }
                        }

                        if (bookDetail != null) {
                            bookDetail.setListMineTabItems(list);
                        }
                    }
                }
            }

            @Override
            public void onResult(String msg, int resultCode) {
            }
        });
    }

    /**
     * Opens the comments screen for a result with request code 204, which onActivityResult answers
     * with a full reload; the name falls back to empty before the first load.
     */
    public void openBookComments() {
        int bookType = QDBookType.TEXT.getValue();
        if (bookDetail != null && bookDetail.getIsPublication() == 1) {
            bookType = QDBookType.PUBLICATION.getValue();
        }
        ActivityLauncher.openBookCommentsForResult(QDBookDetailActivity.this, 204, bookId, bookDetail == null ? "" : bookDetail.getBookName(), bookType, 1, false);
    }

    /**
     * A tap logs its event and asks for a visible result, so handleMessage shows a toast for this
     * path.
     */
    private void onAddShelfClick() {
        logEvent("qd_E03");
        addToBookShelf(true);
    }

    /**
     * Runs the shelf insert on pool 0 and returns the outcome as message 626 to the UI handler;
     * arg2 carries whether the caller wants a toast. Nothing is posted when bookDetail is null, so
     * the buttons are not refreshed in that case.
     */
    public void addToBookShelf(final boolean addToShelf) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                if (bookDetail != null) {
                    Message msg = new Message();
                    msg.what = 626;
                    msg.arg2 = addToShelf ? 1 : 0;
                    if (bookDetail != null) {
                        BookItem bookItem = buildBookItem();
                        // addBook reports success as true, which becomes arg1 0; false becomes -1,
                        // the failure toast case in handleMessage.
                        if (BookShelfManager.getInstance().addBook(bookItem, false)) {
                            msg.arg1 = 0;
                        } else {
                            msg.arg1 = -1;
                        }
                    } else {
                        msg.arg1 = -1;
                    }
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Sends the event with the launch item's id, mAlgInfo, mFrom and mKeyWord, each under a fixed
     * numeric key; skipped when there is no launch item.
     */
    private void logEvent(String eventkey) {
        if (showBookItem != null) {
            UedasUidLoader.track(eventkey, false, new IdNamePair(20161017, String.valueOf(showBookItem.mQDBookId)),
                    new IdNamePair(20161024, showBookItem.mAlgInfo),
                    new IdNamePair(20162009, showBookItem.mFrom),
                    new IdNamePair(20161025, showBookItem.mKeyWord));
        }
    }

    /**
     * Adds a new browse-history entry on the first view of a book and touches the existing entry
     * on later views; it runs on the UI thread during each bind.
     */
    public void showPrepare() {
        if (bookDetail != null) {
            BookItem item = buildBookItem();
            if (!BrowseHistoryDao.hasBrowseHistory(item.QDBookId)) {
                BrowseHistoryDao.addBrowseHistory(item, "qd");
            } else {
                BrowseHistoryDao.touchBrowseHistory(item.QDBookId);
            }
        }
    }

    /**
     * Snapshot of bookDetail for shelf and history calls; bookDetail is dereferenced without a
     * check. Empty texts become empty strings, CategoryId is fixed at 0 and WholeSale takes the
     * charge type.
     */
    private BookItem buildBookItem() {
        BookItem item = new BookItem();
        item.Type = "qd";
        item.QDBookId = bookId;
        item.CategoryId = 0;
        item.Author = TextUtils.isEmpty(bookDetail.getAuthor()) ? "" : bookDetail.getAuthor();
        item.BookName = TextUtils.isEmpty(bookDetail.getBookName()) ? "" : bookDetail.getBookName();
        item.LastChapterTime = bookDetail.getLastChapterUpdateTime();
        item.LastChapterName = TextUtils.isEmpty(bookDetail.getLastUpdateChapterName()) ? "" : bookDetail.getLastUpdateChapterName();
        item.LastChapterId = bookDetail.getLastUpdateChapterID();
        item.BookStatus = TextUtils.isEmpty(bookDetail.getBookStatus()) ? "" : bookDetail.getBookStatus();
        item.IsPublication = bookDetail.getIsPublication();
        item.IsJingPai = bookDetail.getIsJingPai();
        item.WholeSale = bookDetail.getChargeType();
        item.Adid = bookDetail.getAdid();
        return item;
    }

    /**
     * Ignores rapid repeat taps and an unset book id, then adds the book to the shelf in the
     * background before starting the reader with the id, mAlgInfo and TAG.
     */
    public void startReading() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (bookId <= 0) {
            return;
        }
        saveBrowseHistory();
        Intent intent = new Intent();
        intent.putExtra("QDBookId", bookId);
        intent.putExtra("AlgInfo", showBookItem == null ? "" : showBookItem.mAlgInfo);
        intent.putExtra("from", TAG);
        startReaderActivity(intent);
    }

    /**
     * Calls the shelf manager's addBook with true on pool 0, unlike addToBookShelf, which passes
     * false and reports back; nothing happens before the first load.
     */
    public void saveBrowseHistory() {
        if (bookDetail != null) {
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    BookItem bookItem = buildBookItem();
                    BookShelfManager.getInstance().addBook(bookItem, true);
                }
            });
        }
    }


    /**
     * A positive source book id marks a book from another source, which changes the buy label, the
     * dialog choice and several hidden sections.
     */
    private boolean isFromOtherSource() {
        return bookDetail != null && bookDetail.getSourceBookId() > 0;
    }


    /**
     * Charge type 1 is the whole-sale case used for the buy label and the whole-book dialog.
     */
    private boolean isWholeSale() {
        return bookDetail != null && bookDetail.getChargeType() == 1;
    }


    /**
     * Inside the free window the download button starts reading instead; otherwise a dialog opens
     * with mode 1 for books from another source and 0 for the rest.
     */
    private void onDownloadClick() {
        if (showLoadingMore()) {
            logEvent("qd_E02");
            startReading();
        } else {
            if (isFromOtherSource()) {
                logEvent("qd_E01");
                showDownloadDialog(1);
                return;
            }

            logEvent("qd_E01");
            showDownloadDialog(0);

        }
    }

    /**
     * Adds the book to the shelf without a toast before choosing a dialog. When isRefreshing() is
     * false the reward dialog opens instead; otherwise a running download shows a toast and stops
     * here.
     */
    private void showDownloadDialog(int mode) {
        addToBookShelf(false);
        if (!isRefreshing()) {
            showRewardDialog();
        } else {
            if (QDBookDownloadManager.getInstance().isDownloading(bookId)) {
                QDToast.show(QDBookDetailActivity.this, getString(R.string.bookshelf_download_notify_txt), 1);
                return;
            }

            // Checks run in order: another source gives a volume dialog, whole-sale or JingPai
            // gives a whole-book dialog, and everything else gets the chapter batch dialog.
            if (isFromOtherSource()) {
                if (buyDialog == null) {
                    buyDialog = new VolumeBookDialog(this, bookId, (bookDetail == null || TextUtils.isEmpty(bookDetail.getBookName()))
                            ? "" : bookDetail.getBookName());
                }
                if (!buyDialog.isShowing()) {
                    buyDialog.show();
                }
            } else if (isWholeSale()) {
                String xsName = "";
                if (bookDetail != null) {
                    BookItem bookItem = buildBookItem();
                    xsName = bookItem.BookName;
                }
                if (buyDialog == null) {
                    buyDialog = new WholeBookDialog(this, bookId, xsName);
                }

                if (!buyDialog.isShowing()) {
                    buyDialog.show();
                }
            } else if (bookDetail != null && bookDetail.getIsJingPai() == 1) {
                BookItem bookItem = buildBookItem();
                String xsName = bookItem.BookName;
                if (buyDialog == null) {
                    buyDialog = new WholeBookDialog(this, bookId, xsName);
                }
                if (!buyDialog.isShowing()) {
                    buyDialog.show();
                }
            } else {
                // The batch dialog starts at the book's shelf position, or 0 when the book is not
                // on the shelf; an existing dialog is pointed at the new position and reloads its
                // chapters.
                BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
                if (downloadDialog == null) {
                    downloadDialog = new BatchOrderDialog(this, bookId, bookItem == null ? 0L : bookItem.Position);
                    downloadDialog.setFromPage("BookDetail");
                } else {
                    downloadDialog.setBookAndChapter(bookId, bookItem == null ? 0L : bookItem.Position);
                    downloadDialog.reloadChapters();
                }
                if (!downloadDialog.isShowing()) {
                    downloadDialog.show();
                }
            }
        }
    }

    /**
     * Ignores rapid repeat taps. Out books show the unavailable dialog; JingPai books open the
     * EPUB directory only once the background check found chapters, and otherwise show a toast;
     * all others open the normal directory.
     */
    private void openDirectory(IdNamePair book) {
        if (!ClickUtil.isFastClick()) {
            if (isOutBook()) {
                showUnavailableDialog();
            } else {
                UedasUidLoader.track("qd_E12", false, book);
                if (bookDetail != null && bookDetail.getIsJingPai() == 1) {
                    if (hasChapters) {
                        startEpubDirectoryActivity();
                    } else {
                        QDToast.show(QDBookDetailActivity.this, getString(R.string.zanwu_mulu), false);
                    }
                } else {
                    startDirectoryActivity();
                }
            }
        }
    }

    /**
     * Adds the book to the shelf in the background, then opens the directory with the book id, the
     * "bookinfo" source and mAlgInfo.
     */
    public void startDirectoryActivity() {
        saveBrowseHistory();
        Intent intent = new Intent();
        intent.setClass(QDBookDetailActivity.this, QDDirectoryActivity.class);
        intent.putExtra("QDBookId", bookId);
        intent.putExtra("FromSource", "bookinfo");
        intent.putExtra("AlgInfo", showBookItem == null ? "" : showBookItem.mAlgInfo);
        startActivity(intent);
    }

    /**
     * Same extras as the normal directory, but opens the EPUB directory screen.
     */
    public void startEpubDirectoryActivity() {
        saveBrowseHistory();
        Intent intent = new Intent();
        intent.setClass(QDBookDetailActivity.this, QDEpubDirectoryActivity.class);
        intent.putExtra("QDBookId", bookId);
        intent.putExtra("FromSource", "bookinfo");
        intent.putExtra("AlgInfo", showBookItem == null ? "" : showBookItem.mAlgInfo);
        startActivity(intent);
    }

    /**
     * Needs a positive authorId from the last bind. The id passed on comes from
     * bookDetail.getAuthorId(); when that is 0, id stays -1 and nothing opens.
     */
    private void openAuthorHomePage() {
        if (authorId > 0) {
            long id = -1;
            if (bookDetail != null && bookDetail.getAuthorId() != 0) {
                id = bookDetail.getAuthorId();
            }
            if (id >= 0) {
                Intent intent = new Intent(this, QDHomePageInfoActivity.class);
                intent.putExtra("AuthorId", id);
                startActivity(intent);
                IdNamePair book = new IdNamePair(20161017,
                        String.valueOf(bookId));
                UedasUidLoader.track("qd_E42", false, book);
            }
        }
    }

    /**
     * Out books show the unavailable dialog; otherwise the fans list opens with the book name,
     * empty before the first load, and the book id.
     */
    private void openFansList(IdNamePair book) {
        if (isOutBook()) {
            showUnavailableDialog();
        } else {
            UedasUidLoader.track("qd_E11", false, book);
            Intent intent = new Intent();
            intent.setClass(QDBookDetailActivity.this, FansListActivity.class);
            intent.putExtra("QDBookName", (bookDetail != null && !TextUtils.isEmpty(bookDetail.getBookName()))
                    ? bookDetail.getBookName() : "");
            intent.putExtra("QDBookId", bookId);
            startActivity(intent);
        }
    }

    /**
     * Returns without opening when there are no honours; the honour list is passed along only when
     * the first entry's category equals HONOR_TYPE_SPECIAL, and the book id comes from bookDetail.
     */
    private void openHonourList() {
        Intent intent = new Intent();
        if (bookDetail != null) {
            ArrayList<BookHonorItem> bookHonors = bookDetail.getBookHonor();
            if (bookHonors != null && bookHonors.size() > 0) {
                if (bookHonors.get(0).Category.equals(BookHonorItem.HONOR_TYPE_SPECIAL)) {
                    intent.putExtra("HonorsFromShowBook", bookHonors);
                }
            } else {
                return;
            }
            intent.putExtra("QDBookId", bookDetail.getBookId());
            intent.setClass(QDBookDetailActivity.this, BookHonorListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A new dialog is created on each call unless one is already showing, then switched to the tab
     * named by themeval, "yp" or "tj" from onClick; nothing opens before the first load.
     */
    public void showMoreDialog(String themeval) {
        if (isOutBook()) {
            showUnavailableDialog();
        } else if (bookDetail != null) {
            if (bookMenuDialog == null || !bookMenuDialog.isShowing()) {
                bookMenuDialog = new InteractionDialog(this, bookId,
                        TextUtils.isEmpty(bookDetail.getBookName()) ? "" : bookDetail.getBookName(),
                        bookDetail.getIsPublication() == 1 ? true : false, isFromOtherSource(),
                        getClass().getSimpleName());
                bookMenuDialog.selectTab(themeval);
            }
        }
    }

    /**
     * Skipped while the activity is finishing so no dialog is attached to a closing window.
     */
    public void showUnavailableDialog() {
        if (!isFinishing()) {
            new DialogHelper(QDBookDetailActivity.this)
                    .setReserved(android.R.drawable.ic_dialog_info)
                    .setDesc(getString(R.string.sorry_zwkfyd))
                    .setNegativeButton(getString(R.string.shutdown), null)
                    .showCentered();
        }
    }

    /**
     * IsOutBook 1 blocks the directory, fans list and interaction dialog through
     * showUnavailableDialog; false before the first load.
     */
    private boolean isOutBook() {
        return bookDetail != null && bookDetail.getIsOutBook() == 1;
    }
}
