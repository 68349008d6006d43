/*
 * Shows a dialog that lets a reader download a book's free chapters, or buy and download the next
 * 20, 100 or all remaining chargeable chapters from a start chapter. Construction loads the
 * chapter list, then fetches prices, balance and coupons and, when cloud settings allow, award
 * events. Only once pricing is loaded and no award request is pending does refreshIfReady build
 * the five order options, pick a selection and redraw every row and button. Purchases and
 * downloads report back through callbacks that post numbered Handler messages, and handleMessage
 * keeps busy flags and progress text in step. The selection codes 0, 1, 20, 100 and 999 are shared
 * by the click handlers, computeOrderItems, selectOrderType, the purchase path and the tracking
 * ids.
 */
package com.jaltelio.QDReader.ui.dialog.batchorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.bookorder.BatchOrderItem;
import com.jaltelio.QDReader.component.entity.bookorder.CouponItem;
import com.jaltelio.QDReader.component.entity.bookorder.EventInfoItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BuyActivity;
import com.jaltelio.QDReader.ui.activity.QDAuthorUtils;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.view.RechargeBarView;
import com.jaltelio.QDReader.util.BuyResultToast;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.other.ChapterDownloadChecker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchOrderDialog extends BatchOrderChargeDialog implements Handler.Callback {
    private QDCircleImageView authorAvatar;
    private TextView thanksAuthorText;
    private RelativeLayout orderedLayout;
    private RelativeLayout leftLayout;
    private View selectionDividerSpace;
    private TextView startChapterTipHelpText;
    private RelativeLayout couponInfoLayout;
    private TextView couponIcon;
    private TextView couponNameText;
    /**
     * Order option for every remaining chargeable chapter from the start chapter, selection code
     * 999; the four inherited options are rebuilt alongside it in computeOrderItems.
     */
    private BatchOrderItem leftOrderItem;
    private CouponPopup couponDialog;
    /**
     * Host listener; it receives the dialog's chapter id when downloads begin, each successfully
     * downloaded chapter id, and 0 when the batch ends.
     */
    private BatchOrderCallback callback;
    private long bookId = -1;
    private long chapterId = -1;
    /**
     * Award events parsed from the chapter access response; findMatchingEvent picks from these to
     * show an award hint under a paid option, and the coupon popup receives them too. Entries are
     * appended on each parse.
     */
    private ArrayList<EventInfoItem> awardEvents = new ArrayList();
    /**
     * Ids of the chapters the current selection covers, rebuilt by selectOrderType and read by
     * startBuy; chapters that download successfully are removed from it.
     */
    private ArrayList<Long> selectedChapterIds = new ArrayList();
    /**
     * Chapters of the running order whose download result hasn't arrived yet; when it empties,
     * onChapterDownloaded posts the summary toast and message 5.
     */
    private ArrayList<ChapterItem> pendingChapters = new ArrayList();
    /**
     * Ids are kept as strings so isAllFreeDownloaded can compare them with file names in the
     * chapter folder; allChapterIds serves isAllVipDownloaded the same way.
     */
    private ArrayList<String> freeChapterIds = new ArrayList();
    private ArrayList<String> allChapterIds = new ArrayList();
    private ArrayList<String> downloadedChapterIds = new ArrayList();
    protected ArrayList<ChapterItem> chapters = new ArrayList();
    /**
     * Maps a chapter id to its position in chapters, letting getStartChapterId and
     * updateChapterSelection reach a chapter without scanning the list.
     */
    private LongSparseArray<Integer> chapterIndexMap = new LongSparseArray<>();
    private ArrayList<CouponItem> coupons = new ArrayList();
    /**
     * Amount to pay for the current selection after any coupon deduction; set by updatePriceTexts
     * and compared with the spendable balance in updateActionButton, so updatePriceTexts must run
     * first.
     */
    private int payAmount = 0;
    private int couponDiscount = 0;
    /**
     * -1 means not requested or failed, 0 means a request is in flight, 1 means loaded;
     * refreshIfReady waits only while it is 0.
     */
    private int awardStatus = -1;
    /**
     * Set when a price fetch ends through onSuccess or onFailure; refreshIfReady renders nothing
     * until it is true.
     */
    private boolean dataLoaded = false;
    /**
     * Filled by selectOrderType: chargeable chapters in the selection updated longer ago than the
     * FreeBalanceBuyHours window go to freeUnpaidCount, the rest to paidCount. Together they
     * decide whether coupons and the free balance apply.
     */
    private int freeUnpaidCount = 0;
    private int paidCount = 0;
    private String fromPage = "";
    private String downloadingText = "";
    private String downloadText = "";
    private String downloadAgainText = "";
    private String loginText = "";
    /**
     * Last code passed to selectOrderType; updatePriceTexts shows the free-balance addition for
     * code 1.
     */
    private int selectionType = 1;
    /**
     * Maps each option row to its selection code and total, then rebuilds the chapter selection.
     * The free row means code 0 or 1 depending on retryTimes, which updateFreeChapterLabel sets to
     * 1 only for a signed-in user on a book with VIP chapters.
     */
    private View.OnClickListener onSelectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BatchOrderDialog.this.canRecharge()) {
                return;
            }

            switch (v.getId()) {
                case R.id.selection_type_Ordered: //免费
                    if (retryTimes == 0) {
                        amountIndex = firstOrderItem.totalPrice;
                        lastSelectedIndex = 0;
                    } else if (retryTimes == 1) {
                        amountIndex = secondOrderItem.totalPrice;
                        lastSelectedIndex = 1;
                    }
                    break;
                case R.id.selection_type_Twenty: //20章
                    amountIndex = thirdOrderItem.totalPrice;
                    lastSelectedIndex = 20;
                    break;
                case R.id.selection_type_Hundred: //100章
                    amountIndex = fourthOrderItem.totalPrice;
                    lastSelectedIndex = 100;
                    break;
                case R.id.selection_type_Left: //之后所有章节
                    amountIndex = leftOrderItem.totalPrice;
                    lastSelectedIndex = 999;
                    break;
                default:
                    amountIndex = firstOrderItem.totalPrice;
                    lastSelectedIndex = 0;
                    break;
            }

            Logger.d("user_selection:" + lastSelectedIndex);
            // selectOrderType must run before refreshAll because the freeUnpaidCount and paidCount
            // it produces drive the coupon, price and button state.
            selectOrderType(lastSelectedIndex);
            refreshAll();
        }
    };
    /**
     * Opens the full purchase screen for this book and chapter, or login when signed out. The
     * screen is launched for result code 120 only when the context is an Activity, but the
     * tracking event and dismiss happen after any signed-in tap.
     */
    private View.OnClickListener onMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IdNamePair name = new IdNamePair(20161017, String.valueOf(bookId));
            switch (v.getId()) {
                case R.id.selection_type_More:
                    if (!isLoggedIn()) {
                        startLogin();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, BuyActivity.class);
                        intent.putExtra("QDBookId", bookId);
                        intent.putExtra("ChapterId", chapterId);
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 120);
                        }

                        UedasUidLoader.track("qd_M13", false, name);
                        dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * The handler is assigned before loadChapters because the load's empty path posts to it. The
     * download-callback registration made here is undone by unregisterListener.
     */
    public BatchOrderDialog(Context context, long bookId, long chapterId) {
        super(context);
        this.handler = new UiHandler(this);
        this.chapterId = chapterId;
        this.bookId = bookId;
        ChapterDownloadChecker.getInstance().registerDownloadCallback(context);
        loadChapters(true);
        setTransparentBackground(true);
    }

    /**
     * The views must exist before showLoadingState touches them and before listeners are bound,
     * hence this order.
     */
    @Override
    protected View createContentView() {
        initViews();
        showLoadingState();
        bindListeners();
        return contentView;
    }

    /**
     * Hides the option rows and the coupon row and disables the action until refreshAll redraws
     * them with loaded data.
     */
    @Override
    protected void showLoadingState() {
        super.showLoadingState();
        orderedLayout.setVisibility(View.INVISIBLE);
        priceLayout.setVisibility(View.INVISIBLE);
        rootLayout.setVisibility(View.INVISIBLE);
        couponInfoLayout.setVisibility(View.GONE);

        rechargeBar.setViewType(1);
        rechargeBar.setProgressBarStatus(false);
        rechargeBar.setActionEnable(false);

        quickChargeView.setViewType(1);
        setBalanceVisible(true);
    }

    /**
     * Binds view fields, many inherited and named for other uses, to this layout's rows by id:
     * balanceLayout is the 20-chapter row, ticketLayout the 100-chapter row, couponLayout the more
     * row. When inflateView returns null nothing is bound.
     */
    protected void initViews() {
        contentView = inflateView();
        if (contentView != null) {
            this.authorAvatar = (QDCircleImageView) contentView.findViewById(R.id.authorIcon);
            this.thanksAuthorText = (TextView) contentView.findViewById(R.id.thanksAuthorTextView);
            rootLayout = (LinearLayout) contentView.findViewById(R.id.batch_order_selections_layout);
            selectionDividerSpace = contentView.findViewById(R.id.selection_type_Ordered_divider_space);
            priceLayout = (LinearLayout) contentView.findViewById(R.id.selectable_selection_layout);
            orderedLayout = (RelativeLayout) contentView.findViewById(R.id.selection_type_Ordered);
            balanceLayout = (RelativeLayout) contentView.findViewById(R.id.selection_type_Twenty);
            ticketLayout = (RelativeLayout) contentView.findViewById(R.id.selection_type_Hundred);
            leftLayout = (RelativeLayout) contentView.findViewById(R.id.selection_type_Left);
            couponLayout = (RelativeLayout) contentView.findViewById(R.id.selection_type_More);
            titleView = (TextView) contentView.findViewById(R.id.start_chapter_tip_tv);
            startChapterTipHelpText = (TextView) contentView.findViewById(R.id.start_chapter_tip_help_tv);
            descView = (TextView) contentView.findViewById(R.id.selection_Ordered_tip_tv);
            originalPriceView = (TextView) contentView.findViewById(R.id.selection_Twenty_fee_tv);
            hintView = (TextView) contentView.findViewById(R.id.selection_Twenty_tip_tv);
            tipView = (TextView) contentView.findViewById(R.id.selection_Twenty_award_tv);
            balanceView = (TextView) contentView.findViewById(R.id.selection_Hundred_fee_tv);
            priceView = (TextView) contentView.findViewById(R.id.selection_Hundred_tip_tv);
            totalView = (TextView) contentView.findViewById(R.id.selection_Hundred_award_tv);
            payView = (TextView) contentView.findViewById(R.id.selection_Left_fee_tv);
            discountView = (TextView) contentView.findViewById(R.id.selection_Left_tip_tv);
            unitView = (TextView) contentView.findViewById(R.id.selection_Left_award_tv);
            countView = (TextView) contentView.findViewById(R.id.selection_more_tip_tv);
            couponInfoLayout = (RelativeLayout) contentView.findViewById(R.id.coupon_layout);
            couponIcon = (TextView) contentView.findViewById(R.id.coupon_icon);
            couponNameText = (TextView) contentView.findViewById(R.id.coupon_name);
            rechargeBar = (RechargeBarView) contentView.findViewById(R.id.order_action_layout);
            balanceContainer = (LinearLayout) contentView.findViewById(R.id.batch_order_loading_layout);
            errorView = (TextView) contentView.findViewById(R.id.batch_order_loading_fail_tv);

            // In landscape on a notched screen the selection area is indented on the left by the
            // second value from getNotchSize; a null result leaves the padding alone.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (DeviceUtil.isNotchScreen(context)) {
                    int[] orientationStatus = DeviceUtil.getNotchSize(context);
                    if (orientationStatus != null) {
                        rootLayout.setPadding(orientationStatus[1], 0, 0, 0);
                    }
                }
            }

            // Captions are cached because updateActionText and updateActionButton switch between
            // them on every refresh, and the action listener compares the shown caption with the
            // login string.
            downloadingText = getString(R.string.batch_order_download);
            downloadAgainText = getString(R.string.batch_download_again);
            downloadText = getString(R.string.batch_download);
            loginText = context.getString(R.string.denglu);

            initLoadingView();

            // Fills the author avatar and thank-you line when the author data arrives; any
            // exception inside is printed and the defaults stay. A missing avatar url loads the
            // default drawable.
            QDAuthorUtils.loadAuthor(bookId, data -> {
                try {
                    if (data != null) {
                        GlideLoaderUtil.loadCircle(authorAvatar, data.avatar != null ? data.avatar : "", R.drawable.user_default, R.drawable.user_default);
                        String authorName = data.name;
                        // Names longer than five characters keep their first six, e.g. an
                        // eight-character name is cut to six.
                        if (!TextUtils.isEmpty(authorName) && authorName.length() > 5) {
                            authorName = authorName.substring(0, 6);
                        }

                        String thanksStr = "";
                        // A blank name falls back to the generic thank-you string.
                        if (FormatUtils.isBlank(authorName)) {
                            thanksStr = context.getString(R.string.zuojiaganxienin);
                        } else {
                            thanksStr = context.getString(R.string.zuojia) + authorName + context.getString(R.string.ganxieninzhichizhengban);
                        }
                        this.thanksAuthorText.setText(thanksStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Picks the layout by orientation; any other orientation value yields null, which makes
     * initViews skip all binding.
     */
    private View inflateView() {
        View view = null;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.batch_order_pop_layout_landscape, null);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(R.layout.batch_order_pop_layout_portrait, null);
        }
        return view;
    }

    private void bindListeners() {
        // Tapping the error text reloads the chapter list, which in turn starts the price fetch
        // and award request again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChapters(true);
            }
        });

        //章节选择事件
        this.orderedLayout.setOnClickListener(onSelectionClick);
        this.balanceLayout.setOnClickListener(onSelectionClick);
        this.ticketLayout.setOnClickListener(onSelectionClick);
        this.leftLayout.setOnClickListener(onSelectionClick);

        //查看更多
        this.couponLayout.setOnClickListener(onMoreClick);

        // Recharges the shortfall: amountIndex minus the spendable balance retryIndex, divided by
        // 100 and passed through roundDouble with two places, e.g. 1250 - 300 = 950 gives 9.5.
        // isChecked false lets scheduleRefresh later reload and buy without another tap.
        this.quickChargeView.setQuickChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = false;
                // 需要充值的金额
                double needPay = ChargeHelper.roundDouble((amountIndex - retryIndex) / 100.0, 2);

                if (context instanceof Activity) {
                    ChargeHelper.startRecharge((Activity) context, needPay, selectedChargeWay, null);
                }

                IdNamePair bookPair = new IdNamePair(20161017, String.valueOf(bookId));
                // The tracked amount is needPay times 100, back in the units of amountIndex.
                IdNamePair ammountPair = new IdNamePair(20161036, String.valueOf(needPay * 100));
                UedasUidLoader.track("qd_M10", false, bookPair, ammountPair);
            }
        });

        // isChecked true keeps scheduleRefresh from reloading and buying automatically; the
        // broader charge flow opens instead.
        this.quickChargeView.setOtherChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = true;
                startBatchOrderCharge();

                UedasUidLoader.track("qd_M11", false, new IdNamePair(20161017, String.valueOf(bookId)));
            }
        });

        // Shows the format_balance_explain text filled with the FreeBalanceBuyHours cloud setting;
        // exceptions are logged rather than shown.
        this.quickChargeView.setExplainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String time = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
                    QDToast.show(context, context.getString(R.string.format_balance_explain, time), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });

        // The shown caption decides the action: when it equals the login string the user is sent
        // to login, otherwise startBuy runs. The tracking id follows the selection code and stays
        // empty for any other code.
        rechargeBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = rechargeBar.getActionText();
                String uedId = "";
                IdNamePair bookPair = new IdNamePair(20161017, String.valueOf(bookId));

                if (action.equals(context.getString(R.string.denglu))) {
                    uedId = "qd_M12";
                    //如果点击登录按钮
                    startLogin();
                } else {//购买
                    switch (lastSelectedIndex) {
                        case 0:
                            uedId = "qd_M06";
                            break;
                        case 1:
                            uedId = "qd_M07";
                            break;
                        case 20:
                            uedId = "qd_M08";
                            break;
                        case 100:
                            uedId = "qd_M09";
                            break;
                        case 999:
                            uedId = "qd_M24";
                            break;
                    }
                    startBuy();
                }

                UedasUidLoader.track(uedId, false, bookPair);
            }
        });

        rechargeBar.setExplainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
                QDToast.show(context, String.format(getString(R.string.format_balance_explain), time), Toast.LENGTH_LONG);
            }
        });

        // Message 11 dismisses this dialog while the coupon popup is up, and the popup's dismiss
        // listener calls show to bring it back. The popup is created once and reused, receiving
        // the current discount and lists each time it opens.
        couponInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //优惠券弹窗
                if (handler != null)
                    handler.sendEmptyMessage(11);

                if (couponDialog == null) {
                    couponDialog = new CouponPopup(context);
                    couponDialog.setType(couponDiscount);
                    couponDialog.updateData(coupons, awardEvents);
                    couponDialog.show();
                } else if (!couponDialog.isShowing()) {
                    couponDialog.setType(couponDiscount);
                    couponDialog.updateData(coupons, awardEvents);
                    couponDialog.show();
                }

                couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show();
                    }
                });

                AutoTracker.trackClick(((BaseActivity) context).getSimpleClassName(), "1", "layoutCoupon", String.valueOf(bookId), null, null, String.valueOf(chapterId), null, null);
            }
        });
    }

    /**
     * Every case returns true, including unknown codes, so no message is passed on after this
     * handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: { //提示消息
                String str = (String) msg.obj;
                // Toasts are queued so several messages posted in a row appear one after another;
                // the queue is started only when isToastShowing is false.
                toastQueue.add(str);
                if (!isToastShowing) {
                    showNextToast();
                }
                break;
            }
            case 2: { //购买完成，开始下载
                isProcessing = false;
                // The host receives the dialog's chapterId, not any downloaded chapter id.
                if (callback != null) {
                    callback.onStartChapterChanged(chapterId);
                }
                break;
            }
            case 3: { //购买结束
                isProcessing = false;
                break;
            }
            case 4: { //下载进度
                ChapterItem item = (ChapterItem) msg.obj;
                // arg1 carries the percent and arg2 the success flag, as packed by
                // onChapterDownloaded; only successful chapters are reported to the host.
                boolean success = msg.arg2 == 1;
                if (callback != null && success) {
                    callback.onDownloadFinished(item.ChapterId);
                }
                int percent = msg.arg1;
                rechargeBar.setActionText(String.format(context.getString(R.string.batch_download_persent), percent));
                break;
            }
            case 5: { //下载全部完成
                // The host gets 0 as the chapter id to mark the end of the batch, then prices are
                // fetched again and the dialog redraws when they arrive.
                if (callback != null) {
                    callback.onDownloadFinished(0);
                }
                isCharging = false;

                downloadSucceeded = true;
                rechargeBar.setProgressBarStatus(false);
                rechargeBar.setActionText(context.getString(R.string.batch_download));
                loadBatchInfo(true);
                break;
            }
            case 6: //数据刷新完成
                // isPaying is set by scheduleRefresh; after the reload it triggers, refreshAll
                // posts this message and the purchase continues without another tap. It is cleared
                // in every case, so this happens at most once per scheduled refresh.
                if (isPaying)//如果是正在购买
                {
                    startBuy();
                }
                isPaying = false;
                break;
            case 7: { //活动奖励请求成功
                // Status 1 lets refreshIfReady proceed; parseAwards calls it after adding the
                // events.
                awardStatus = 1;
                parseAwards((JSONObject) msg.obj);
                break;
            }
            case 8: { //活动奖励请求失败
                // A failed award request is treated like no request, so the dialog still renders
                // without award hints, and -1 lets requestAwards try again on a later load.
                awardStatus = -1;
                refreshIfReady();
                break;
            }
            case 11: //关闭弹窗
            {
                dismiss();
                break;
            }
        }
        return true;
    }

    /**
     * On load it rebuilds chapters and the id index, records the first VIP chapter id in startTime
     * and sets isInitialized when any VIP chapter exists. It then starts the price fetch and the
     * award request, which run independently and meet in refreshIfReady. endTime and elapsedTime
     * stay -1 until computeOrderItems sets them.
     */
    private void loadChapters(final boolean canceled) {
        ChapterDownloadChecker.getInstance().loadChapters(bookId, canceled, new ChapterDownloadChecker.ChapterListCallback() {
            @Override
            public void onLoaded(ArrayList<ChapterItem> items) {
                chapters.clear();
                chapterIndexMap.clear();
                startTime = -1;
                endTime = -1;
                elapsedTime = -1;

                for (int i = 0; i < items.size(); i++) {
                    ChapterItem chapter = items.get(i);
                    if (chapter.IsVip != 1) {
                        freeChapterIds.add(String.valueOf(chapter.ChapterId));
                    }

                    if (startTime == -1 && chapter.IsVip == 1) {
                        startTime = chapter.ChapterId;
                    }

                    if (chapter.IsVip == 1) {
                        isInitialized = true;
                    }

                    chapters.add(chapter);
                    // The stored index is the chapter's position in items, which matches its
                    // position in chapters because both fill in the same order after the clear.
                    chapterIndexMap.put(chapter.ChapterId, i);
                    allChapterIds.add(String.valueOf(chapter.ChapterId));
                }

                loadBatchInfo(true);
                requestAwards();
            }

            @Override
            public void onEmpty() {
                //加载失败
                Message msg = new Message();
                // An empty list only queues the failure toast through message 1; no price fetch or
                // award request starts.
                msg.what = 1;
                msg.obj = getString(R.string.huoqu_shuji_xinxi_shibai);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * onResponse copies the book-level figures and coupons and hands per-chapter prices to the
     * chapter list; onSuccess then either closes for a limited-free activity or marks data loaded
     * and calls refreshIfReady; onFailure marks data loaded too, disables the action and shows the
     * server message. Clearing dataLoaded first keeps refreshIfReady from drawing while the
     * request runs.
     */
    public void loadBatchInfo(final boolean showLoading) {
        setBalanceVisible(true);
        dataLoaded = false;
        BuyApi.fetchChapterList(context, bookId, new ResponseListener() {
            @Override
            public void onResponse(QDHttpResp httpResp) {
                super.onResponse(httpResp);
                JSONObject json = httpResp.toJson();

                if (json != null) {
                    int result = json.optInt("Result");

                    // Result 401 is accepted like 0, here and in onSuccess, so its Data is still
                    // parsed.
                    if (result == 0 || result == 401) {
                        JSONObject data = json.optJSONObject("Data");

                        if (data != null) {
                            //以最新拉取的点券数量为准
                            selectedIndex = data.optInt("Price", 0);
                            // JSON keys map to inherited fields: Price to selectedIndex (the
                            // whole-book price in startBuy), RebateTotalPrice to lastIndex,
                            // FixTotalPrice to pendingIndex, MTMActivityType to pendingType,
                            // Balance to chargeMode, FreeBalance to pageIndex, IsAutoBuy to
                            // retryCount and WholeSale to tabIndex. The -1 defaults mark an absent
                            // price or no activity.
                            lastIndex = data.optInt("RebateTotalPrice", -1);
                            pendingIndex = data.optInt("FixTotalPrice", -1);
                            pendingType = data.optInt("MTMActivityType", -1);
                            sourceTag = data.optString("MTMTip");
                            // isLoading is true for any activity type present, and then chapter
                            // mtmPrice replaces Price in every total.
                            isLoading = pendingType != -1;
                            chargeMode = data.optInt("Balance");
                            pageIndex = data.optInt("FreeBalance");
                            retryCount = data.optInt("IsAutoBuy", 0);
                            tabIndex = data.optInt("WholeSale", 0);

                            // Without chapters the book-level figures are kept but the coupon list
                            // and chapter prices are left as they were.
                            if (chapters == null || chapters.size() <= 0) {
                                return;
                            }

                            //有优惠券
                            JSONArray used = data.optJSONArray("Coupons");
                            coupons.clear();

                            if (used != null && used.length() > 0) {
                                for (int j = 0; j < used.length(); j++) {
                                    JSONObject couponObject = used.optJSONObject(j);
                                    CouponItem couponItem = new CouponItem(couponObject);
                                    coupons.add(couponItem);
                                }
                            }

                            // computeOrderItems and startBuy later read Price, mtmPrice and
                            // needBuy from these same chapter items.
                            ChapterDownloadChecker.getInstance().applyChapterPrices(bookId, httpResp.getData(), chapters);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp) {
                // isPaying is cleared so a scheduled automatic purchase is abandoned; dataLoaded
                // is still set so the dialog renders with what it has.
                isPaying = false;
                dataLoaded = true;
                loadingView.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                rechargeBar.setActionEnable(false);

                if (httpResp != null) {
                    String msg = "";
                    if (httpResp.toJson() != null) {
                        msg = httpResp.toJson().optString("Message");
                    }

                    // Only non-200 codes produce a toast, preferring the server's Message over the
                    // HTTP error text.
                    if (httpResp.getCode() != 200) {
                        Message message = new Message();
                        message.obj = TextUtils.isEmpty(msg) ? httpResp.getErrorMessage() : msg;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }

                refreshIfReady();
            }

            @Override
            public void onSuccess(QDHttpResp httpResp) {
                JSONObject json = httpResp.toJson();
                // A missing body returns before dataLoaded is set, so refreshIfReady is not
                // reached.
                if (json == null) {
                    return;
                }

                int result = json.optInt("Result");
                // Other results go through onFailure so both paths share the same cleanup.
                if (result != 0 && result != 401) {
                    onFailure(httpResp);
                    return;
                }

                JSONObject data = json.optJSONObject("Data");
                if (data == null) {
                    return;
                }

                //如果是限免
                if (isMtmLimited()) {
                    // isMtmLimited reads pendingType, which onResponse sets from MTMActivityType,
                    // so this check depends on that parsing. In the limited case the dialog
                    // closes, only a notice toast appears, and show refuses to reopen it.
                    if (isShowing()) {
                        dismiss();
                    }

                    //MTM活动的描述
                    String notice = data.optString("MTMActivityTypeMsg", "");

                    // A blank activity message falls back to the built-in limited-free notice.
                    if (FormatUtils.isBlank(notice)) {
                        notice = getString(R.string.download_notice_limited_free);
                    }
                    QDToast.show(context, notice, Toast.LENGTH_LONG);
                    return;
                }

                rootLayout.setVisibility(View.VISIBLE);

                // hasLoaded lets the option rows show real prices; before it they show ' -- '
                // placeholders.
                hasLoaded = true;
                dataLoaded = true;
                refreshIfReady();
            }
        });
    }

    /**
     * Requests award events only from status -1 and only when at least one of the four cloud
     * features is enabled; otherwise the status stays -1, which refreshIfReady treats as ready.
     * Setting 0 before submitting holds rendering until message 7 or 8 arrives, and a null
     * response counts as failure.
     */
    private void requestAwards() {
        //只有状态是未请求态才请求接口
        if (awardStatus == -1) {
            if ((CloudConfig.getInstance().isPresentEnabled() || CloudConfig.getInstance().isInvitationEnabled() || CloudConfig.getInstance().isSubscriptionAwardEnabled() || CloudConfig.getInstance().isNewUserRechargeEnabled())) {
                //请求中
                awardStatus = 0;

                ThreadPool.getInstance(0).submit(new Runnable() {
                    public void run() {
                        BookRequestApi.loadChapterAccess(bookId, String.valueOf(chapterId), false, new BookRequestApi.HttpRespCallback() {
                            @Override
                            public void onSuccess(QDHttpResp httpResp) {
                                if (httpResp != null) {
                                    JSONObject jsonObj = httpResp.toJson();
                                    Message message = new Message();
                                    message.what = 7;
                                    message.obj = jsonObj;
                                    handler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = 8;
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onError(QDHttpResp resp) {
                                Message message = new Message();
                                message.what = 8;
                                handler.sendMessage(message);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Appends each entry of Data.Awards.AwardList as an EventInfoItem, then calls refreshIfReady,
     * which now sees status 1.
     */
    private void parseAwards(JSONObject json) {
        if (json != null) {
            JSONObject data = json.optJSONObject("Data");
            if (data != null) {
                JSONObject awards = data.optJSONObject("Awards");
                if (awards != null) {
                    JSONArray others = awards.optJSONArray("AwardList");

                    for (int i = 0; i < others.length(); i++) {
                        JSONObject other = others.optJSONObject(i);
                        EventInfoItem eventInfoItem = new EventInfoItem(other);
                        awardEvents.add(eventInfoItem);
                    }
                }
            }
        }

        refreshIfReady();
    }

    /**
     * The two independent loads meet here: rendering happens only when pricing is loaded and no
     * award request is in flight. computeOrderItems builds the options, applySelection picks one
     * and builds the chapter selection, and refreshAll draws from both, so the order matters.
     */
    private void refreshIfReady() {
        if (awardStatus != 0 && dataLoaded) {
            computeOrderItems();
            applySelection();
            refreshAll();
        }
    }

    /**
     * retryIndex becomes the spendable balance: with Balance 500 and FreeBalance 100, a selection
     * whose chargeable chapters are all inside the update window (freeUnpaidCount 0, paidCount
     * above 0) gets 400, any other selection 500, and a Balance of 0 or less gives 0. That same
     * case also shows the explanation toast. updateCouponView sets couponDiscount,
     * updatePriceTexts then sets payAmount, and updateActionButton compares it with retryIndex, so
     * the calls stay in this order.
     */
    public void refreshAll() {
        if (freeUnpaidCount == 0 && paidCount > 0) {
            String time = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
            QDToast.show(context, context.getString(R.string.format_balance_explain, time), Toast.LENGTH_LONG);
        }

        retryIndex = chargeMode > 0 ? ((freeUnpaidCount == 0 && paidCount > 0) ? chargeMode - pageIndex : chargeMode) : 0;
        //刷新优惠券UI
        updateCouponView();
        //刷新免费章节选项
        updateFreeChapterLabel();
        //刷新章节选项
        updateChapterSelection();
        //刷初始化章节选择情况
        updateSelectedState();
        //刷新当前价格
        updatePriceTexts();

        //刷新操作按钮
        updateActionButton();
        // Message 6 lets handleMessage continue a purchase queued by scheduleRefresh.
        handler.sendEmptyMessage(6);
        setBalanceVisible(false);
    }

    /**
     * The discount is the coupon total capped at the selected amount, applied only when the
     * selection has freeUnpaidCount chapters and no paidCount ones; e.g. coupons of 30 and 50
     * against an amount of 60 give 60, against 120 give 80. Otherwise it is 0.
     */
    private void updateCouponView() {
        couponDiscount = 0;
        int totalAmount = 0;

        //优惠券金额要小于花费
        int size = coupons.size();
        for (int i = 0; i < size; i++) {
            totalAmount += coupons.get(i).Point;
        }

        if (freeUnpaidCount > 0 && paidCount == 0) {
            if (totalAmount >= amountIndex) {
                couponDiscount = amountIndex;
            } else {
                couponDiscount = totalAmount;
            }
        }

        couponIcon.setBackgroundResource(R.drawable.rectangle_gradient_ed424b_radius_4_shape);
        couponIcon.setText(context.getString(R.string.di));
        couponNameText.setText(context.getString(R.string.coupon_count_info, String.valueOf(couponDiscount)));
    }

    /**
     * Signed out: the action stays enabled, with the download caption for codes 0 and 1 and the
     * login caption otherwise, which the action listener turns into a login. Signed in with a
     * Balance of 0 or more: the quick charge view replaces the bar when the spendable balance is
     * below payAmount, e.g. 300 against 450. A negative Balance disables the action. The coupon
     * row appears only when coupons exist, paidCount is 0 and the discount is positive.
     */
    private void updateActionButton() {
        Logger.d("BatchOrderDialog", "isDownloading:" + isCharging);

        if (!isLoggedIn()) {
            if (lastSelectedIndex == 0 || lastSelectedIndex == 1) {
                //免费下载
                rechargeBar.setActionText(downloadText);
            } else {
                rechargeBar.setActionText(loginText);
            }

            rechargeBar.setVisibility(View.VISIBLE);
            quickChargeView.setVisibility(View.GONE);
            couponInfoLayout.setVisibility(View.GONE);
            rechargeBar.setActionEnable(true);
        } else {
            if (chargeMode >= 0) {
                if (retryIndex < payAmount) {
                    quickChargeView.setVisibility(View.VISIBLE);
                    rechargeBar.setVisibility(View.GONE);
                } else {
                    updateActionText();

                    rechargeBar.setVisibility(View.VISIBLE);
                    quickChargeView.setVisibility(View.GONE);
                }

                // The action stays disabled while a download, a purchase or a scheduled automatic
                // purchase is under way.
                if (isCharging || isProcessing || isPaying) {
                    rechargeBar.setActionEnable(false);
                } else {
                    rechargeBar.setActionEnable(true);
                }
            } else {
                quickChargeView.setVisibility(View.GONE);
                rechargeBar.setVisibility(View.VISIBLE);
                rechargeBar.setActionText(downloadText);
                rechargeBar.setActionEnable(false);
            }

            //如果有优惠券并且需要优惠券
            if (coupons != null && coupons.size() > 0) {
                if (paidCount == 0) {
                    if (couponDiscount > 0) {
                        couponInfoLayout.setVisibility(View.VISIBLE);
                        AutoTracker.trackImpression(((BaseActivity) context).getSimpleClassName(), String.valueOf(bookId), "1", null, null, "tip", null);
                    } else {
                        couponInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    couponInfoLayout.setVisibility(View.GONE);
                }
            } else {
                couponInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Code 0 offers download again only for a book without VIP chapters whose free chapters are
     * all on disk; code 1 when every chapter id of the book is on disk; the paid codes always show
     * the batch order caption.
     */
    private void updateActionText() {
        switch (lastSelectedIndex) {
            case 0:
                if (!isInitialized && isAllFreeDownloaded()) {
                    rechargeBar.setActionText(downloadAgainText);
                } else {
                    rechargeBar.setActionText(downloadText);
                }
                break;
            case 1:
                if (isAllVipDownloaded()) {
                    rechargeBar.setActionText(downloadAgainText);
                } else {
                    rechargeBar.setActionText(downloadText);
                }
                break;
            default:
                rechargeBar.setActionText(downloadingText);
                break;
        }
    }

    /**
     * payAmount ignores coupons once any chapter falls in paidCount; e.g. amount 200 with discount
     * 50 pays 150 only when paidCount is 0. The balance line shows Balance minus FreeBalance, or '
     * -- ' when signed out or the Balance is negative, and appends the FreeBalance addition when
     * FreeBalance is positive and either freeUnpaidCount is positive or code 1 is selected.
     */
    private void updatePriceTexts() {
        String myMoney;

        boolean isLogin = isLoggedIn() && chargeMode >= 0;

        myMoney = isLogin ? String.valueOf(chargeMode - pageIndex) : " -- ";
        payAmount = paidCount > 0 ? amountIndex : amountIndex - couponDiscount;
        String balanceText = context.getString(R.string.batch_order_yu_e, myMoney);
        //增加若干阅读券
        if ((pageIndex > 0 && freeUnpaidCount > 0) || (selectionType == 1 && pageIndex > 0)) {
            balanceText += context.getString(R.string.batch_order_add_yueduquan, String.valueOf(pageIndex));
        }
        String payStr = context.getString(R.string.batch_order_actual_payment, String.valueOf(payAmount));

        SpannableString balanceSpannable = new SpannableString(balanceText);
        // The red span for the added amount and the red span for the balance figure sit at fixed
        // character offsets from the start of the formatted text, so they depend on the exact
        // wording of batch_order_yu_e and batch_order_add_yueduquan.
        if (pageIndex > 0 && freeUnpaidCount > 0) //没有赠送点券 不需要对+ 进行着色
        {
            balanceSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.batch_order_selected_red))
                    , "点+".length() + 4 + myMoney.length(), "点+".length() + 4 + myMoney.length() + String.valueOf(pageIndex).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        balanceSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_838a96)), 0,
                balanceText.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        balanceSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.batch_order_selected_red)), "点".length() + 3,
                "点".length() + 3 + myMoney.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString payAmountSpannable = new SpannableString(payStr);
        // In the payment line the first two characters and the trailing unit keep the dark color,
        // the amount between them is red and the whole line is bold; this also assumes the
        // batch_order_actual_payment layout.
        payAmountSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)), 0,
                2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        payAmountSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.batch_order_selected_red)),
                2, payStr.length() - "点".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        payAmountSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)),
                payStr.length() - "点".length(), payStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        payAmountSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                0, payStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        rechargeBar.setLightText(payAmountSpannable);
        rechargeBar.setDeepText(balanceSpannable);
        rechargeBar.setExplainEnable(paidCount > 0 && pageIndex > 0);

        quickChargeView.setLightText(payAmountSpannable);
        quickChargeView.setDeepText(balanceSpannable);
        quickChargeView.setExplainShow(paidCount > 0 && pageIndex > 0 ? 1 : -1);
        // The charge channel offered is the one used last, read from ChargeInfoSetManager.
        selectedChargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
        quickChargeView.showOtherCharge(selectedChargeWay);

        // Unless Balance is -1 the quick charge label carries the shortfall, e.g. payAmount 450
        // and retryIndex 300 give 1.5 after dividing by 100.
        if (chargeMode != -1) {
            double needPay = ChargeHelper.roundDouble((payAmount - retryIndex) / 100.0, 2);
            String title = selectedChargeWay.Name + " ¥ " + needPay;
            quickChargeView.setQuickChargeText(title);
        } else {
            quickChargeView.setQuickChargeText(selectedChargeWay.Name);
        }
    }

    /**
     * The paid options show only for books with VIP chapters and only while something remains to
     * buy or download. The start line names the start chapter from endTime, then the first chapter
     * needing purchase from elapsedTime, which wins when found; position 0 in the list is never
     * used for either. When that chapter is the current one and fromPage is set to something other
     * than BookShelf, the batch_start_current text replaces the name.
     */
    private void updateChapterSelection() {
        String periodStartTxt;

        if (isInitialized) {
            if (!isPriceReady() || !isAllFreeDownloaded() || !isAllChaptersBought()) {
                priceLayout.setVisibility(View.VISIBLE);
                periodStartTxt = context.getString(R.string.batch_start_defaultstring);

                //起始章节
                if (endTime >= 0) {
                    int index = 0;
                    Integer indexObj = chapterIndexMap.get(endTime);
                    index = indexObj != null ? indexObj : index;

                    if (index > 0 && index < chapters.size()) {
                        ChapterItem earliestVIPChapter = chapters.get(index);
                        if (earliestVIPChapter != null) {
                            periodStartTxt = earliestVIPChapter.ChapterName;
                            if (earliestVIPChapter.ChapterId == chapterId
                                    && !FormatUtils.isBlank(fromPage)
                                    && !"BookShelf".equals(fromPage)) {
                                periodStartTxt = context.getString(R.string.batch_start_current);
                            }
                        }
                    }
                }

                //第一个需要购买的章节
                if (elapsedTime > 0) {
                    int index = 0;
                    Integer indexObj = chapterIndexMap.get(elapsedTime);
                    index = indexObj != null ? indexObj : index;

                    if (index > 0 && index < chapters.size()) {
                        ChapterItem earliestVIPChapter = chapters.get(index);
                        if (earliestVIPChapter != null) {
                            periodStartTxt = earliestVIPChapter.ChapterName;
                            if (earliestVIPChapter.ChapterId == chapterId
                                    && !FormatUtils.isBlank(fromPage)
                                    && !"BookShelf".equals(fromPage)) {
                                periodStartTxt = context.getString(R.string.batch_start_current);
                            }
                        }
                    }
                }
                String nameSection;
                // Names over 20 characters keep 20 and gain '...', e.g. a 26-character title shows
                // its first 20 plus the ellipsis.
                if (periodStartTxt.length() > 20) {
                    nameSection = periodStartTxt.substring(0, 20) + "...";
                } else {
                    nameSection = periodStartTxt;
                }

                String periodInfo = String.format(context.getString(R.string.batch_order_start_chapter_v2), nameSection);

                SpannableString periodInfoSpannable = new SpannableString(periodInfo);
                periodInfoSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_838a96)),
                        0, periodInfoSpannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(periodInfoSpannable);

                titleView.setVisibility(View.VISIBLE);

                // When isPriceReady is true the start line is hidden and the help text switches
                // between two strings by isAllChaptersBought.
                if (isPriceReady()) {
                    if (isAllChaptersBought()) {
                        startChapterTipHelpText.setText(context.getString(R.string.batch_order_start_chapter_tip));
                    } else {
                        startChapterTipHelpText.setText(context.getString(R.string.batch_order_start_chapter_tip1));
                    }
                    titleView.setVisibility(View.GONE);
                }

                // Each paid row has three states: selectable and loaded shows its price and any
                // active award hint; loaded but not selectable is disabled with its price hidden;
                // not yet loaded stays enabled with a ' -- ' placeholder. The 100-chapter and
                // remaining rows below follow the same pattern.
                if (thirdOrderItem.status == 0 && hasLoaded) {
                    originalPriceView.setEnabled(true);
                    hintView.setEnabled(true);
                    balanceLayout.setEnabled(true);
                    originalPriceView.setText(String.format(context.getString(R.string.batch_dian), String.valueOf(thirdOrderItem.totalPrice)));

                    tipView.setVisibility(View.GONE);

                    EventInfoItem eventInfoItem = findMatchingEvent(thirdOrderItem);

                    // An award hint shows only for an event in effect now whose thresholds the
                    // option meets; a blank AwardsInfo hides it.
                    if (eventInfoItem != null && isWithinEvent(System.currentTimeMillis(), eventInfoItem)) {
                        if (!FormatUtils.isBlank(eventInfoItem.AwardsInfo)) {
                            tipView.setText(eventInfoItem.AwardsInfo);
                            tipView.setVisibility(View.VISIBLE);
                        } else {
                            tipView.setText("");
                            tipView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (hasLoaded) {
                        hintView.setEnabled(false);
                        originalPriceView.setEnabled(false);
                        originalPriceView.setVisibility(View.GONE);

                        balanceLayout.setEnabled(false);
                        originalPriceView.setText(String.format(context.getString(R.string.batch_dian), String.valueOf(" -- ")));
                        tipView.setVisibility(View.GONE);
                    } else {
                        originalPriceView.setEnabled(true);
                        hintView.setEnabled(true);
                        balanceLayout.setEnabled(true);
                        originalPriceView.setText(String.format(context.getString(R.string.batch_dian), String.valueOf(" -- ")));
                        tipView.setVisibility(View.GONE);
                    }
                }

                balanceView.setVisibility(View.VISIBLE);

                if (fourthOrderItem.status == 0 && hasLoaded) {
                    balanceView.setEnabled(true);
                    priceView.setEnabled(true);
                    ticketLayout.setEnabled(true);
                    balanceView.setText(String.format(context.getString(R.string.batch_dian), String.valueOf(fourthOrderItem.totalPrice)));

                    totalView.setVisibility(View.GONE);

                    EventInfoItem eventInfoItem = findMatchingEvent(fourthOrderItem);

                    if (eventInfoItem != null && isWithinEvent(System.currentTimeMillis(), eventInfoItem)) {
                        if (!FormatUtils.isBlank(eventInfoItem.AwardsInfo)) {
                            totalView.setText(eventInfoItem.AwardsInfo);
                            totalView.setVisibility(View.VISIBLE);
                        } else {
                            totalView.setText("");
                            totalView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (hasLoaded) {
                        balanceView.setEnabled(false);
                        priceView.setEnabled(false);
                        balanceView.setVisibility(View.GONE);
                        ticketLayout.setEnabled(false);
                        balanceView.setText(String.format(context.getString(R.string.batch_dian), " -- "));
                        totalView.setVisibility(View.GONE);
                    } else {
                        balanceView.setEnabled(true);
                        priceView.setEnabled(true);
                        ticketLayout.setEnabled(true);

                        balanceView.setText(String.format(context.getString(R.string.batch_dian), String.valueOf(" -- ")));
                        totalView.setVisibility(View.GONE);
                    }
                }

                payView.setVisibility(View.VISIBLE);

                if (leftOrderItem.status == 0 && hasLoaded) {
                    payView.setEnabled(true);
                    discountView.setEnabled(true);
                    leftLayout.setEnabled(true);

                    // The remaining row shows both its chargeable chapter count and its total
                    // price.
                    payView.setText(String.format(context.getString(R.string.batch_zhang_dian), String.valueOf(leftOrderItem.buyCounts), String.valueOf(leftOrderItem.totalPrice)));
                    unitView.setVisibility(View.GONE);

                    EventInfoItem eventInfoItem = findMatchingEvent(leftOrderItem);

                    if (eventInfoItem != null && isWithinEvent(System.currentTimeMillis(), eventInfoItem)) {
                        if (!FormatUtils.isBlank(eventInfoItem.AwardsInfo)) {
                            unitView.setText(eventInfoItem.AwardsInfo);
                            unitView.setVisibility(View.VISIBLE);
                        } else {
                            unitView.setText("");
                            unitView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (hasLoaded) {
                        payView.setEnabled(false);
                        discountView.setEnabled(false);
                        payView.setVisibility(View.GONE);
                        leftLayout.setEnabled(false);
                        payView.setText(String.format(context.getString(R.string.batch_dian), " -- "));
                        unitView.setVisibility(View.GONE);
                    } else {
                        payView.setEnabled(true);
                        discountView.setEnabled(true);
                        leftLayout.setEnabled(true);

                        payView.setText(String.format(context.getString(R.string.batch_dian), " -- "));
                        unitView.setVisibility(View.GONE);
                    }
                }

                // The more row always shows the same prompt and leads to the full purchase screen
                // through onMoreClick.
                countView.setText(context.getString(R.string.batch_order_more_selection));
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        } else {
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the free row's text, its visibility and retryTimes, which decides whether tapping the
     * row selects code 0 or 1: signed-in users on a book with VIP chapters get 1, everyone else 0.
     * On such a book with all free chapters on disk, a signed-out user never sees the row and a
     * signed-in user sees it only when isPriceReady is true.
     */
    private void updateFreeChapterLabel() {
        if (isAllFreeDownloaded()) {
            if (isInitialized) {
                if (!isLoggedIn()) {
                    retryTimes = 0;
                    descView.setText(getString(R.string.batch_free_chapters));
                    orderedLayout.setVisibility(View.GONE);
                    selectionDividerSpace.setVisibility(View.GONE);
                } else {
                    if (isPriceReady()) {
                        retryTimes = 1;
                        descView.setText(getString(R.string.batch_free_chapters_hasvip));
                        orderedLayout.setVisibility(View.VISIBLE);

                        if (isAllChaptersBought()) {
                            selectionDividerSpace.setVisibility(View.GONE);
                        } else {
                            selectionDividerSpace.setVisibility(View.VISIBLE);
                        }
                    } else {
                        retryTimes = 1;
                        descView.setText(getString(R.string.batch_free_chapters_hasvip));
                        orderedLayout.setVisibility(View.GONE);
                        selectionDividerSpace.setVisibility(View.GONE);
                    }
                }
            } else {
                retryTimes = 0;
                descView.setText(getString(R.string.batch_free_chapters_loaded));
                orderedLayout.setVisibility(View.VISIBLE);
                selectionDividerSpace.setVisibility(View.GONE);
            }
        } else {
            if (isInitialized) {
                if (!isLoggedIn()) {
                    retryTimes = 0;
                    descView.setText(getString(R.string.batch_free_chapters));
                } else {
                    retryTimes = 1;
                    descView.setText(getString(R.string.batch_free_chapters_hasvip));
                }
                selectionDividerSpace.setVisibility(View.VISIBLE);
            } else {
                retryTimes = 0;
                descView.setText(getString(R.string.batch_free_chapters));
                selectionDividerSpace.setVisibility(View.GONE);
            }

            orderedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Half-open window: true from BeginTime inclusive up to EndTime exclusive, compared with the
     * System.currentTimeMillis value the callers pass.
     */
    private boolean isWithinEvent(long timestamp, EventInfoItem eventInfoItem) {
        return timestamp >= eventInfoItem.BeginTime && timestamp < eventInfoItem.EndTime;
    }

    /**
     * Among events whose minimum chapter count and money the option meets, returns the one with
     * the largest MinBuyChapterCount, keeping the earlier on a tie. E.g. events with minimums 10
     * and 50 give the 50 one for a 100-chapter option and the 10 one for a 20-chapter option; null
     * when none qualify.
     */
    private EventInfoItem findMatchingEvent(BatchOrderItem item) {
        EventInfoItem matchingEvent = null;

        if (awardEvents.size() <= 0) {
            return matchingEvent;
        }

        for (int i = 0; i < awardEvents.size(); i++) {
            //事件配置
            EventInfoItem eventInfoItem = awardEvents.get(i);

            //未达到最低章节数或金额
            if (item.buyCounts < eventInfoItem.MinBuyChapterCount
                    || item.totalPrice < eventInfoItem.MinBuyChapterMoney) {
                continue;
            }

            //有多个时取最低章节数最大的
            if (matchingEvent != null && eventInfoItem.MinBuyChapterCount <= matchingEvent.MinBuyChapterCount) {
                continue;
            }

            matchingEvent = eventInfoItem;
        }
        return matchingEvent;
    }

    /**
     * Codes 0 and 1 share the free row; any other code leaves the selected states as they were.
     */
    private void updateSelectedState() {
        switch (lastSelectedIndex) {
            case 0: //全部免费章节
                balanceLayout.setSelected(false);
                orderedLayout.setSelected(true);
                ticketLayout.setSelected(false);
                leftLayout.setSelected(false);
                break;
            case 1:
                balanceLayout.setSelected(false);
                orderedLayout.setSelected(true);
                ticketLayout.setSelected(false);
                leftLayout.setSelected(false);
                break;
            case 20: // 20章
                balanceLayout.setSelected(true);
                orderedLayout.setSelected(false);
                ticketLayout.setSelected(false);
                leftLayout.setSelected(false);
                break;
            case 100: // 100章
                balanceLayout.setSelected(false);
                orderedLayout.setSelected(false);
                ticketLayout.setSelected(true);
                leftLayout.setSelected(false);
                break;
            case 999: //全部
                balanceLayout.setSelected(false);
                orderedLayout.setSelected(false);
                ticketLayout.setSelected(false);
                leftLayout.setSelected(true);
                break;
        }
    }

    //当前章节是VIP章节时从当前章节开始，否则从第一个VIP章节开始
    private long getStartChapterId() {
        // Returns the current chapter's id when it is a VIP chapter in the list, else the first
        // VIP chapter id held in startTime, or -1 when the book has none; e.g. opening at free
        // chapter id 5 of a book whose VIP part starts at id 300 gives 300.
        long startTime = this.startTime != -1 ? this.startTime : -1;
        Integer indexObj = chapterIndexMap.get(chapterId);
        int index = indexObj != null ? indexObj : -1;

        if (index >= 0 && chapters.size() > 0 && index < chapters.size()) {
            ChapterItem currentChapter = chapters.get(index);
            if (currentChapter != null && currentChapter.IsVip == 1) {
                startTime = currentChapter.ChapterId;
            }
        }

        return startTime;
    }

    /**
     * Walks the chapters once, summing from the start chapter the chargeable chapters (needBuy)
     * and their price, mtmPrice during an activity. The 20 and 100 options copy the running totals
     * while the count equals 20 or 100, so already-bought chapters right after the quota still
     * join their totalCounts. With fewer chargeable chapters left both take the full totals: 12
     * left at 10 each make both 12 chapters for 120. The two free options count chapters over the
     * whole book and cost 0.
     */
    private void computeOrderItems() {
        endTime = getStartChapterId();
        elapsedTime = -1;

        firstOrderItem = new BatchOrderItem();
        firstOrderItem.type = 0;
        secondOrderItem = new BatchOrderItem();
        secondOrderItem.type = 1;
        thirdOrderItem = new BatchOrderItem();
        thirdOrderItem.type = 20;
        fourthOrderItem = new BatchOrderItem();
        fourthOrderItem.type = 100;
        leftOrderItem = new BatchOrderItem();
        leftOrderItem.type = 999;

        boolean endTimeOK = false;
        boolean elapsedTimeOK = false;
        int totalCounts = 0;
        int buyCounts = 0;
        int totalPrice = 0;
        int allFreeCounts = 0; //所有免费章节
        int allNonDiscountCounts = 0; //免费或已购买的章节

        //找到起始章节，开始计算余下的章节购买数量和费用。
        int chaperSize = chapters.size();
        for (int i = 0; i < chaperSize; i++) {
            ChapterItem currentChapter = chapters.get(i);
            // Nothing counts toward the paid totals until the endTime chapter is met; if no
            // chapter has that id, every paid option stays at zero.
            if (currentChapter.ChapterId == endTime) {
                //从endTime开始计算章节数
                endTimeOK = true;
            }

            //免费章节
            if (currentChapter.IsVip != 1) {
                ++allFreeCounts;
            }

            if (currentChapter.IsVip != 1 || !currentChapter.needBuy) {
                ++allNonDiscountCounts;
            }

            if (endTimeOK) {
                ++totalCounts;

                if (currentChapter.needBuy) {
                    if (isLoading) {
                        //有MTM活动时使用mtmPrice
                        totalPrice += currentChapter.mtmPrice;
                    } else {
                        totalPrice += currentChapter.Price;
                    }

                    // Records the first chargeable chapter at or after the start, which
                    // updateChapterSelection uses for the start line.
                    if (elapsedTime == -1 && !elapsedTimeOK) {
                        elapsedTime = currentChapter.ChapterId;
                        elapsedTimeOK = true;
                    }

                    ++buyCounts;
                }
            }

            if (buyCounts == 20) {
                thirdOrderItem.buyCounts = buyCounts;
                thirdOrderItem.totalCounts = totalCounts;
                thirdOrderItem.totalPrice = totalPrice;
            }

            if (buyCounts == 100) {
                fourthOrderItem.buyCounts = buyCounts;
                fourthOrderItem.totalCounts = totalCounts;
                fourthOrderItem.totalPrice = totalPrice;
            }
        }

        if (buyCounts < 20) {
            thirdOrderItem.buyCounts = buyCounts;
            thirdOrderItem.totalCounts = totalCounts;
            thirdOrderItem.totalPrice = totalPrice;
            fourthOrderItem.buyCounts = buyCounts;
            fourthOrderItem.totalCounts = totalCounts;
            fourthOrderItem.totalPrice = totalPrice;
        } else if (buyCounts < 100) {
            fourthOrderItem.buyCounts = buyCounts;
            fourthOrderItem.totalCounts = totalCounts;
            fourthOrderItem.totalPrice = totalPrice;
        }

        secondOrderItem.totalCounts = allNonDiscountCounts;
        secondOrderItem.totalPrice = 0;
        firstOrderItem.totalCounts = allFreeCounts;
        firstOrderItem.totalPrice = 0;
        leftOrderItem.totalCounts = totalCounts;
        leftOrderItem.buyCounts = buyCounts;
        leftOrderItem.totalPrice = totalPrice;

        // Statuses are set only after every count and price is final, since applySelection and the
        // row drawing read them right after.
        fourthOrderItem.initStatus();
        leftOrderItem.initStatus();
        secondOrderItem.initStatus();
        firstOrderItem.initStatus();
        thirdOrderItem.initStatus();
    }

    /**
     * Keeps a previous paid choice only if that option still has status 0; the free codes and
     * anything else are chosen again by chooseDefaultSelection. It then sets amountIndex from the
     * chosen option and rebuilds the chapter selection.
     */
    private void applySelection() {
        if (lastSelectedIndex != -1) {
            if (lastSelectedIndex == 0 || lastSelectedIndex == 1) {
                chooseDefaultSelection();
            } else if (lastSelectedIndex == 20 && thirdOrderItem.status == 0) {
                lastSelectedIndex = 20;
            } else if (lastSelectedIndex == 100 && fourthOrderItem.status == 0) {
                lastSelectedIndex = 100;
            } else if (lastSelectedIndex == 999 && leftOrderItem.status == 0) {
                lastSelectedIndex = 999;
            } else {
                chooseDefaultSelection();
            }
        } else {
            chooseDefaultSelection();
        }

        switch (lastSelectedIndex) {
            case 0:
                amountIndex = firstOrderItem.totalPrice;
                break;
            case 1:
                amountIndex = secondOrderItem.totalPrice;
                break;
            case 20:
                amountIndex = thirdOrderItem.totalPrice;
                break;
            case 100:
                amountIndex = fourthOrderItem.totalPrice;
                break;
            case 999:
                amountIndex = leftOrderItem.totalPrice;
                break;
            default:
                amountIndex = firstOrderItem.totalPrice;
                break;
        }

        Logger.d("user_selection:" + lastSelectedIndex);
        selectOrderType(lastSelectedIndex);
    }

    //默认选择状态
    private void chooseDefaultSelection() {
        // Without VIP chapters code 0 is picked. With VIP chapters it is 1, except when all free
        // chapters are on disk and isPriceReady is false: then the first selectable of 20, 100 and
        // remaining is picked, and if none is selectable the previous code stays and only a log
        // line is written.
        if (isAllFreeDownloaded()) {
            //有VIP章节时
            if (isInitialized) {
                if (isPriceReady()) {
                    lastSelectedIndex = 1;
                } else {
                    if (thirdOrderItem.status == 0) {
                        lastSelectedIndex = 20;
                    } else if (fourthOrderItem.status == 0) {
                        lastSelectedIndex = 100;
                    } else if (leftOrderItem.status == 0) {
                        lastSelectedIndex = 999;
                    } else {
                        Logger.d("Error");
                    }
                }
            } else {
                lastSelectedIndex = 0;
            }
        } else {
            if (isInitialized) {
                lastSelectedIndex = 1;
            } else {
                lastSelectedIndex = 0;
            }
        }
    }

    /**
     * For paid codes it takes chapters from the start chapter on until the option's chargeable
     * count is reached, including already-bought chapters in between; e.g. if three bought
     * chapters sit among the first 23 from the start, a 20 option selects all 23. For the free
     * codes, or a paid option with no chargeable chapters, it picks non-VIP chapters when signed
     * out and chapters that are free or already bought when signed in.
     */
    private void selectOrderType(int index) {
        selectionType = index;
        freeUnpaidCount = 0;
        paidCount = 0;
        boolean startAfterOk = false;
        int count = 0;

        selectedChapterIds.clear();
        endTime = getStartChapterId();

        // 查看选择多少章节
        int chapterAmount = -1;
        switch (index) {
            case 0: //全部免费章节
                chapterAmount = -1;
                break;
            case 1:
                chapterAmount = -1;
                break;
            case 20: // 20章
                chapterAmount = thirdOrderItem.buyCounts;
                break;
            case 100: // 100章
                chapterAmount = fourthOrderItem.buyCounts;
                break;
            case 999: //全部
                chapterAmount = leftOrderItem.buyCounts;
                break;
        }

        long balanceBuyHours = getFreeBalanceMillis();
        //按照章节ID先后添加购买和免费的章节
        for (int i = 0; i < chapters.size(); i++) {
            ChapterItem currentChapter = chapters.get(i);
            if (chapterAmount > 0) {
                if (currentChapter.ChapterId == endTime) {
                    startAfterOk = true;
                }

                // Once the quota is met the loop keeps scanning but adds nothing more.
                if (count >= chapterAmount) {
                    continue;
                }

                if (startAfterOk) {
                    selectedChapterIds.add(currentChapter.ChapterId);

                    if (currentChapter.needBuy) {
                        // With a 24-hour window, a chapter updated 30 hours ago counts as
                        // freeUnpaidCount and one updated 2 hours ago as paidCount.
                        if (System.currentTimeMillis() - currentChapter.UpdateTime > balanceBuyHours) {
                            ++freeUnpaidCount;
                        } else {
                            ++paidCount;
                        }

                        ++count;
                    }
                }
            } else {
                boolean isNeedDownload;

                if (!isLoggedIn()) {
                    //没有登录时只选免费章节
                    isNeedDownload = currentChapter.IsVip == 1;
                } else {
                    isNeedDownload = currentChapter.Price != 0 && currentChapter.needBuy;
                }

                if (!isNeedDownload) {
                    selectedChapterIds.add(currentChapter.ChapterId);
                    ++count;
                }
            }
        }
    }

    /**
     * True only when signed in, prices are loaded and none of the three paid options has status 0.
     */
    private boolean isPriceReady() {
        return isLoggedIn() && hasLoaded && thirdOrderItem.status != 0 && fourthOrderItem.status != 0 && leftOrderItem.status != 0;
    }

    /**
     * True when no chapter still needs buying, including for an empty list.
     */
    private boolean isAllChaptersBought() {
        for (int i = 0; i < chapters.size(); i++) {
            ChapterItem chapter = chapters.get(i);

            if (chapter != null && chapter.needBuy) {
                return false;
            }
        }
        return true;
    }

    //检测所有免费章节是否都下载过
    private boolean isAllFreeDownloaded() {
        // Lists the user's chapter folder for this book on a pool thread and blocks until done,
        // stripping .cc and .qd so '101.qd' becomes '101'. True only if some file exists and every
        // free chapter id is among the names; a missing folder or any exception gives false.
        // downloadedChapterIds is shared with isAllVipDownloaded and cleared by each.
        boolean ret;

        try {
            ret = (boolean) ThreadPool.getInstance(0).submit(new Callable() {
                public Object call() throws Exception {
                    File folder = new File(StoragePaths.getBookChapterPath(bookId, QDUserManager.getInstance().getUserId()));

                    downloadedChapterIds.clear();

                    if (folder.exists()) {
                        String[] files = folder.list();
                        if (files != null) {
                            for (String fileName : files) {
                                String replacedFileName = fileName.replace(".cc", "")
                                        .replace(".qd", "");
                                downloadedChapterIds.add(replacedFileName);
                            }
                        }

                        return downloadedChapterIds.size() > 0 && downloadedChapterIds.containsAll(freeChapterIds);
                    }
                    return false;
                }
            }).get();
        } catch (Exception e) {
            Logger.exception(e);
            ret = false;
        }
        return ret;
    }

    //检测所有章节是否都下载过
    private boolean isAllVipDownloaded() {
        // Same folder scan, but every chapter id of the book must be on disk.
        boolean ret;

        try {
            ret = (boolean) ThreadPool.getInstance(0).submit(new Callable() {
                public Object call() throws Exception {
                    File folder = new File(StoragePaths.getBookChapterPath(bookId, QDUserManager.getInstance().getUserId()));
                    downloadedChapterIds.clear();

                    if (folder.exists()) {
                        String[] files = folder.list();
                        if (files != null) {
                            for (String fileName : files) {
                                String replacedFileName = fileName.replace(".cc", "")
                                        .replace(".qd", "");
                                downloadedChapterIds.add(replacedFileName);
                            }
                        }
                        return downloadedChapterIds.size() > 0 && downloadedChapterIds.containsAll(allChapterIds);
                    }
                    return false;
                }
            }).get();
        } catch (Exception e) {
            Logger.exception(e);
            ret = false;
        }

        return ret;
    }

    /**
     * Type 1 is the limited-free case that closes the dialog in onSuccess and blocks show.
     */
    private boolean isMtmLimited() {
        return pendingType == 1;
    }

    /**
     * Collects the selected chapters in list order and totals the price of those still needing
     * purchase. No chapters shows a prompt, a zero total downloads directly. For a whole-sale book
     * (WholeSale 1) only a full-book selection may be bought, at the book price lowered to
     * RebateTotalPrice or FixTotalPrice during an activity when they are lower: Price 1000, Rebate
     * 800, Fix 900 gives 800. Partial selections get a notice dialog instead.
     */
    private void startBuy() {
        if (!isActivityFinishing()) {
            if (!NetworkUtil.isNetworkAvailable()) {
                Message message = new Message();
                message.obj = ErrorCode.getResultMessage(-10004);
                message.what = 1;
                handler.sendMessage(message);
                return;
            }

            ArrayList<ChapterItem> needDownloadChapters = new ArrayList();
            int price = 0;
            int chapterSize = 0;

            for (int i = 0; i < chapters.size(); i++) {
                ChapterItem chapterItem = chapters.get(i);
                if (selectedChapterIds.contains(chapterItem.ChapterId)) {
                    ++chapterSize;

                    if (chapterItem.needBuy) {
                        //有MTM活动时使用mtmPrice
                        if (isLoading) {
                            price += chapterItem.mtmPrice;
                        } else {
                            price += chapterItem.Price;
                        }
                    }

                    needDownloadChapters.add(chapterItem);
                }
            }

            //没有选择章节
            if (chapterSize == 0) {
                Message message = new Message();
                message.obj = context.getString(R.string.qing_xuanzhe_zhangjie);
                message.what = 1;
                handler.sendMessage(message);
            } else if (price == 0) {
                //免费章节下载
                submitOrder(3, needDownloadChapters, price);
            } else {
                if (tabIndex == 1) {//整本购买的书
                    if (chapterSize != chapters.size()) {
                        //当下载数不是全本时，显示整本购买提示
                        showBuyWayDialog();
                        return;
                    } else {
                        //当下载数是全本时，使用整本价格
                        price = selectedIndex;
                        if (isLoading) {
                            if (lastIndex != -1 && lastIndex < price) {//如果存在RebateTotalPrice值，与当前价格比较
                                price = lastIndex;
                            }
                            if (pendingIndex != -1 && pendingIndex < price) {//如果存在限时降价,取限时降价
                                price = pendingIndex;
                            }
                        }
                    }
                }

                // Order type 1 is used for whole-sale books and 3 otherwise; buyChapter receives
                // the type, while whole-sale purchases go through buyChapterByType.
                if (tabIndex == 1) {
                    submitOrder(1, needDownloadChapters, price);
                } else {
                    submitOrder(3, needDownloadChapters, price);
                }
                //选择多个章节购买时保存章节数
                if (chapterSize > 1) {
                    QDConfig.getInstance().SetSetting("SettingLastBuyChapter", "" + chapterSize);
                }
            }
        }
    }

    /**
     * Resets the progress counters (offsetIndex as the order size, columnCount as successes) and
     * fills pendingChapters with every chapter to fetch before any request starts, so
     * onChapterDownloaded can tell when all results are in. A purchase is made only when some
     * chapter needs buying and a paid code (20, 100, 999) is selected; otherwise every chapter
     * downloads directly. price is used only to lower retryIndex after success.
     */
    private void submitOrder(int type, final ArrayList<ChapterItem> needDlCids, final int price) {
        if (!NetworkUtil.isNetworkAvailable()) {
            //alert
            Message message = new Message();
            message.obj = ErrorCode.getResultMessage(-10004);
            message.what = 1;
            handler.sendMessage(message);
        } else {
            if (waitingView.getVisibility() == View.VISIBLE) {
                waitingView.setVisibility(View.GONE);
            }

            isProcessing = true;
            rechargeBar.setActionEnable(false);
            rechargeBar.setProgressBarStatus(true);

            pendingChapters.clear();
            pendingChapters.addAll(needDlCids);
            offsetIndex = needDlCids.size();
            columnCount = 0;

            StringBuilder needDownloadIds = new StringBuilder();
            for (ChapterItem chapter : needDlCids) {
                if (chapter.needBuy) {
                    needDownloadIds.append(chapter.ChapterId).append(",");
                }
            }

            String bids = needDownloadIds.toString();
            //如果下载的章节中包含需要付费的章节
            if (bids.length() > 0 && lastSelectedIndex > 1) {
                // Chargeable ids are joined with commas and the trailing comma dropped, e.g. 101
                // and 102 give '101,102'.
                String downloadIds = bids.substring(0, bids.length() - 1);

                BuyApi.BuyCallback buyCallback = new BuyApi.BuyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The result is parsed only to log malformed JSON; the raw string goes
                            // on to showMztNotice.
                            new JSONObject(result);
                        } catch (JSONException e) {
                            Logger.exception(e);
                        }

                        handler.sendEmptyMessage(2);

                        //加入书架
                        refreshBookItem();
                        isCharging = true;

                        //下载选中的章节
                        for (ChapterItem item : needDlCids) {
                            long chapterId = item.ChapterId;
                            boolean startFrom = false;

                            // startFrom is true only inside the reader and only for the chapter
                            // the dialog was opened at.
                            if (context instanceof QDReaderActivity) {
                                startFrom = chapterId == BatchOrderDialog.this.chapterId;
                            }

                            ChapterDownloadCallback callbackItem = new BatchOrderDialog.ChapterDownloadCallback(BatchOrderDialog.this, item);
                            ChapterManager.getInstance(bookId, true).retryDownload(chapterId, false, startFrom, callbackItem);
                        }

                        if (context instanceof BaseActivity) {
                            BuyResultToast.showMztNotice((BaseActivity) context, result, false);
                        }

                        // The spendable balance drops by the price only if it stays positive, e.g.
                        // 500 - 300 leaves 200, while 300 - 300 keeps 300 until refreshAll
                        // recomputes it.
                        if (retryIndex - price > 0 && chargeMode > 0) {
                            retryIndex = retryIndex - price;
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Chapters that needed no purchase still download; chargeable ones leave
                        // pendingChapters so completion can be reached. With nothing to download
                        // the action is enabled again at once. Message 3 clears isProcessing, then
                        // error -2 offers login, -4 offers the charge screen and -10004 shows the
                        // network message.
                        boolean hasFree = false;
                        boolean hasVip = false;

                        for (ChapterItem item : needDlCids) {
                            if (!item.needBuy) {
                                ChapterDownloadCallback callbackItem = new ChapterDownloadCallback(BatchOrderDialog.this, item);
                                ChapterManager.getInstance(bookId, true).retryDownload(item.ChapterId, false, false, callbackItem);
                                hasFree = true;
                                hasVip = true;
                            } else {
                                pendingChapters.remove(item);
                            }
                        }

                        if (hasFree) {
                            isCharging = true;
                        } else {
                            rechargeBar.setActionEnable(true);
                            rechargeBar.setProgressBarStatus(false);
                        }

                        if (hasVip) {
                            refreshBookItem();
                        }

                        Message message = new Message();
                        message.what = 3;
                        message.obj = errorMsg;
                        handler.sendMessage(message);

                        if (errorCode == -2) {
                            showBuyDialog(errorMsg, false, true);
                        } else if (errorCode == -4) {
                            showBuyDialog(errorMsg, true, false);
                        } else if (errorCode == -10004) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = ErrorCode.getResultMessage(-10004);
                            handler.sendMessage(msg);
                        }
                    }
                };

                // Whole-sale books are bought as a whole with type 2 and no id list.
                if (tabIndex == 1) {
                    BuyApi.buyChapterByType(context, bookId, 2, null, buyCallback);
                } else {
                    BuyApi.buyChapter(context, bookId, false, downloadIds, type, null, buyCallback);
                }
            } else {
                // Free path: downloads start at once, and message 2 tells the host just as after a
                // purchase.
                isCharging = true;

                //直接全部免费下载
                for (ChapterItem item : needDlCids) {
                    ChapterDownloadCallback callbackItem = new ChapterDownloadCallback(BatchOrderDialog.this, item);
                    ChapterManager.getInstance(bookId, true).retryDownload(item.ChapterId, false, false, callbackItem);
                }

                refreshBookItem();
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * The confirm button leads to the charge screen when toBuyActivity is set, else to login when
     * toLogin is set; nothing is shown while the activity finishes.
     */
    public void showBuyDialog(final String message, final boolean toBuyActivity, final boolean toLogin) {
        if (!isActivityFinishing()) {
            DialogUtils.showConfirmDialog(context, context.getString(R.string.tishi), message,
                    context.getString(R.string.queren), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (toBuyActivity) {
                                startCharge("BuyActivity");
                            } else if (toLogin) {
                                startLogin();
                            }
                        }
                    }, null);
        }
    }

    /**
     * Called once per chapter by ChapterDownloadCallback. Success marks the chapter as bought and
     * downloaded and drops it from the selection; any failure makes the final toast the failure
     * one. Progress is successes over the order size, e.g. 3 of 8 gives 37, so failures keep it
     * below 100. When no chapter is pending it queues the summary toast and message 5.
     */
    private void onChapterDownloaded(boolean success, ChapterItem item) {
        pendingChapters.remove(item);

        if (success) {
            ++columnCount;
            item.needBuy = false;
            item.isDownLoad = true;
            selectedChapterIds.remove(item.ChapterId);
        } else {
            downloadSucceeded = false;
        }

        Message message = new Message();
        message.arg1 = columnCount * 100 / offsetIndex;
        message.arg2 = success ? 1 : 0;
        message.obj = item;
        message.what = 4;
        handler.sendMessage(message);

        if (pendingChapters.size() == 0) {
            String str = downloadSucceeded ? String.format(context.getString(R.string.batch_order_download_sucess_xiazai_zhang), columnCount) : String.format(context.getString(R.string.batch_order_download_failed_xiazai_zhang), columnCount);

            Message msg = new Message();
            msg.obj = str;
            msg.what = 1;
            handler.sendMessage(msg);

            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Shows the whole-book purchase notice; its button only closes the notice.
     */
    private void showBuyWayDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        DialogUtils.showConfirmDialog(context, getString(R.string.zhengben_goumai),
                getString(R.string.chuantong_goumai_fangshi), getString(R.string.wozhidaole), null,
                listener, null);
    }

    /**
     * Puts the book on the shelf after an order when it is known but not shelved yet; both the
     * purchase and the free path call it.
     */
    private void refreshBookItem() {
        BookItem item = BookShelfManager.getInstance().findByQdBookId(bookId);

        if (item != null && !BookShelfManager.getInstance().isInShelf(bookId)) {
            BookShelfManager.getInstance().addBook(item, false, false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Stays hidden during a limited-free activity, which also covers the coupon popup calling show
     * when it closes.
     */
    @Override
    public void show() {
        //限时免费不能show出来
        if (!isMtmLimited()) {
            super.show();
        }
    }

    /**
     * Counterpart of the registration made in the constructor.
     */
    public void unregisterListener() {
        ChapterDownloadChecker.getInstance().unregisterDownloadCallback(context);
    }

    public void reloadChapters() {
        loadChapters(true);
    }

    //延迟5秒后重新拉取数据
    public void scheduleRefresh() {
        // Runs only when the last charge went through quick charge (isChecked false) and the
        // dialog is showing; isPaying makes the reload end in startBuy through message 6, and
        // submitOrder hides the waiting view when it starts.
        if (!isChecked && isShowing()) {
            isPaying = true;

            waitingView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBatchInfo(false);
                }
            }, 5000);
        }
    }

    /**
     * Converts the cloud setting from hours to milliseconds, e.g. 24 gives 86,400,000; a missing
     * or non-numeric value logs and returns 0, so every chargeable chapter updated before now
     * counts as freeUnpaidCount.
     */
    private long getFreeBalanceMillis() {
        long result = 0;
        String hourString = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");

        try {
            result = Long.parseLong(hourString) * 60L * 60L * 1000L;
        } catch (Exception e) {
            Logger.exception(e);
        }

        return result;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * Only replaces the ids; nothing is reloaded here.
     */
    public void setBookAndChapter(long bookId, long chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setCallback(BatchOrderCallback callback) {
        this.callback = callback;
    }

    /**
     * onStartChapterChanged receives the dialog's chapter id when downloads begin;
     * onDownloadFinished receives each successful chapter id, then 0 when the batch ends.
     */
    public interface BatchOrderCallback {
        void onDownloadFinished(long chapterId);

        void onStartChapterChanged(long chapterId);
    }

    /**
     * Holds the dialog and chapter through weak references, and drops the result if either has
     * been collected. onFinished reports success whatever flag it receives, while both error
     * callbacks report failure.
     */
    private class ChapterDownloadCallback implements ChapterContentCallback {
        private WeakReference<BatchOrderDialog> dialogRef;
        private WeakReference<ChapterItem> chapterRef;

        public ChapterDownloadCallback(BatchOrderDialog dialog, ChapterItem chapter) {
            this.dialogRef = new WeakReference<>(dialog);
            this.chapterRef = new WeakReference<>(chapter);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinished(boolean success) {
            notifyResult(true);
        }

        @Override
        public void onError(String errorMsg, int errorCode) {
            notifyResult(false);
        }

        @Override
        public void onChapterContent(ChapterContentItem chapterContent, long chapterId) {

        }

        @Override
        public void onErrorWithId(String errorMsg, long chapterId) {
            notifyResult(false);
        }

        private void notifyResult(boolean success) {
            BatchOrderDialog dialog = dialogRef.get();
            ChapterItem chapter = chapterRef.get();
            if (dialogRef.get() != null && chapter != null) {
                dialog.onChapterDownloaded(success, chapter);
            }
        }
    }
}
