/*
 * Drives a dialog for buying and downloading audiobook chapters in batches: the free chapters, the
 * free-or-owned chapters, or the next 5 or 20 chapters from a start chapter. The constructor loads
 * the local chapter list through ChapterLoader. requestBatchInfo then fetches the server catalog
 * and balance, and refreshAll builds the four BatchOrderItem options, picks a selection and
 * rebuilds selectedChapterIds before redrawing. An action click runs buySomeChapter and then
 * startBuy, which buys the chapters that need it and downloads the selection one at a time through
 * AudioDownloadManager, each success starting the next. Background results come back to the
 * UiHandler as numbered messages handled in handleMessage, and the state flags and lists are
 * fields shared with the parent dialog.
 */
package com.jaltelio.QDReader.ui.dialog.batchorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.download.DownloadRequest;
import com.jaltelio.QDReader.audiobook.util.AudioBookFileUtils;
import com.jaltelio.QDReader.bll.helper.AudioDownloadManager;
import com.jaltelio.QDReader.bll.helper.ChapterLoader;
import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.bookorder.BatchOrderItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioBuyActivity;
import com.jaltelio.QDReader.ui.view.RechargeBarView;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.DialogUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the UiHandler built in the constructor routes messages into
 * handleMessage, and DownloadCallback so per-chapter download results arrive in onSuccess and
 * onFailure.
 */
public class BatchOrderAudioDialog extends BatchOrderChargeDialog implements Handler.Callback, AudioDownloadManager.DownloadCallback {
    /**
     * Discount label beside the 20-chapter price; updateStartChapterTip keeps it invisible on
     * every redraw.
     */
    private TextView hundredDiscountTv;



    /**
     * Both ids stay -1 until the constructor or setBookAndChapter assigns them; chapterId is the
     * chapter the dialog was opened for and may become the start of the paid range.
     */
    private long bookId = -1;
    private long chapterId = -1;
    /**
     * Chapters parsed from the server catalog in requestBatchInfo; the list is only replaced when
     * the response holds a non-empty ChapterList, and it is passed with allChapters to
     * markPurchased.
     */
    private ArrayList<ChapterItem> chapterList = new ArrayList<>();
    /**
     * Ids chosen for the current option by buildDownloadList; buySomeChapter matches allChapters
     * against it, and each finished download is removed in onSongDownloaded.
     */
    private ArrayList<Long> selectedChapterIds = new ArrayList<>();
    /**
     * Chapters handed to the current startBuy that still await download; each finished download
     * removes its entry, and an empty list after a success ends the batch.
     */
    private ArrayList<ChapterItem> pendingBuyChapters = new ArrayList<>();

    private BatchOrderCallback callback;
    /**
     * Local chapter list in loader order; its positions are the values stored in chapterIndexMap,
     * so the two are cleared and refilled together.
     */
    private ArrayList<ChapterItem> allChapters = new ArrayList<>();
    private ChapterLoader chapterListHelper;
    /**
     * Maps a chapter id to its position in allChapters, giving O(log n) lookups by id without
     * scanning the list.
     */
    private LongSparseArray<Integer> chapterIndexMap = new LongSparseArray<>();

    private AudioDownloadManager audioPlayerHelper;
    /**
     * On the ACTION_CANCEL_ALL_DOWNLOADN broadcast this drops the selection, resets the action bar
     * through message 5 and reloads the chapter list; it is registered in the constructor and only
     * unregistered in release.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("ACTION_CANCEL_ALL_DOWNLOADN")) {
                    selectedChapterIds.clear();
                    handler.sendEmptyMessage(5);
                    reloadChapters();
                }
            }
        }
    };

    /**
     * 选择类别点击事件
     */
    private View.OnClickListener orderTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (canRecharge()) {
                switch (view.getId()) {
                    case R.id.selection_type_Ordered:
                        // The Ordered entry maps retryTimes 0 to the free-chapter option and 1 to
                        // the free-or-owned option; any other retryTimes value leaves amountIndex
                        // and lastSelectedIndex as they were.
                        if (retryTimes == 0) {
                            amountIndex = firstOrderItem.totalPrice;
                            lastSelectedIndex = 0;
                        } else if (retryTimes == 1) {
                            amountIndex = secondOrderItem.totalPrice;
                            lastSelectedIndex = 1;
                        }
                        break;
                    // The Twenty layout selects option code 5, the next five chapters, and the
                    // Hundred layout selects code 20; amountIndex takes that option's total price.
                    case R.id.selection_type_Twenty:
                        amountIndex = thirdOrderItem.totalPrice;
                        lastSelectedIndex = 5;
                        break;
                    case R.id.selection_type_Hundred:
                        amountIndex = fourthOrderItem.totalPrice;
                        lastSelectedIndex = 20;
                        break;
                    default:
                        amountIndex = firstOrderItem.totalPrice;
                        lastSelectedIndex = 0;
                        break;
                }
                // The id list is rebuilt before refreshUi, so the redraw and any following
                // purchase use the newly chosen range.
                buildDownloadList(lastSelectedIndex);
                refreshUi();
            }
        }
    };

    /**
     * 跳转到大量购买界面点击事件
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IdNamePair bookIdParam = new IdNamePair(20161017, String.valueOf(bookId));
            IdNamePair actionParam = new IdNamePair(20162018, String.valueOf(lastSelectedIndex));
            switch (view.getId()) {
                case R.id.selection_type_More:
                    UedasUidLoader.track("qd_Z32", false, bookIdParam);
                    // Logged-in users go to AudioBuyActivity with request code 120; the activity
                    // is only started when the context is an Activity, but the dialog is dismissed
                    // either way.
                    if (isLoggedIn()) {
                        Intent intent = new Intent();
                        intent.setClass(context3, AudioBuyActivity.class);
                        intent.putExtra("QDBookId", bookId);
                        intent.putExtra("ChapterId", chapterId);
                        if (context3 instanceof Activity) {
                            ((Activity) context3).startActivityForResult(intent, 120);
                        }
                        dismiss();
                    } else {
                        startLogin();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * bookId and chapterId are stored before loadChapters, because the chapter load and the
     * catalog request that follows both read them; the receiver registered here stays registered
     * until release is called.
     */
    public BatchOrderAudioDialog(Context context, long bookId, long chapterId) {
        super(context);

        // ChapterLoader is given this handler, so the handler has to be created first.
        handler = new UiHandler(this);
        chapterListHelper = new ChapterLoader(handler);

        this.chapterId = chapterId;
        this.bookId = bookId;
        loadChapters(true);

        audioPlayerHelper = new AudioDownloadManager(context3);
        audioPlayerHelper.setCallback(this);
        IntentFilter cancelFilter = new IntentFilter();
        cancelFilter.addAction("ACTION_CANCEL_ALL_DOWNLOADN");
        context3.registerReceiver(cancelReceiver, cancelFilter);
    }

    /**
     * Hides the option and root layouts and disables every bar control until requestBatchInfo
     * finishes; refreshUi hides the balance again later.
     */
    @Override
    protected void showLoadingState() {
        super.showLoadingState();
        priceLayout.setVisibility(View.INVISIBLE);
        rootLayout.setVisibility(View.INVISIBLE);
        rechargeBar.setTvOnlyBuyEnable(false);
        rechargeBar.setActionEnable(false);
        rechargeBar.setProgressBarStatus(false);
        quickChargeView.setViewType(1);
        setBalanceVisible(true);
    }

    /**
     * Binds the audio layout to the parent's generic fields: balanceLayout is the 5-chapter item,
     * ticketLayout the 20-chapter item and couponLayout the "more" entry, while originalPriceView
     * and balanceView show the prices of the first two.
     */
    protected void initViews() {
        contentView = inflater.inflate(R.layout.audio_batch_order_pop_layout, null);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.batch_order_selections_layout);
        priceLayout = (LinearLayout) contentView.findViewById(R.id.selectable_selection_layout);
        balanceLayout = (RelativeLayout) contentView.findViewById(R.id.selection_type_Twenty);
        ticketLayout = (RelativeLayout) contentView.findViewById(R.id.selection_type_Hundred);
        couponLayout = (RelativeLayout) contentView.findViewById(R.id.selection_type_More);
        titleView = (TextView) contentView.findViewById(R.id.start_chapter_tip_tv);
        originalPriceView = (TextView) contentView.findViewById(R.id.selection_Twenty_fee_tv);
        balanceView = (TextView) contentView.findViewById(R.id.selection_Hundred_fee_tv);
        hundredDiscountTv = (TextView) contentView.findViewById(R.id.selection_Hundred_fee_tv_discount);
        countView = (TextView) contentView.findViewById(R.id.selection_more_tip_tv);
        rechargeBar = (RechargeBarView) contentView.findViewById(R.id.order_action_layout);
        balanceContainer = (LinearLayout) contentView.findViewById(R.id.batch_order_loading_layout);
        errorView = (TextView) contentView.findViewById(R.id.batch_order_loading_fail_tv);

        initLoadingView();
    }

    /**
     * Wires clicks once initViews has filled the fields; tapping the error text restarts the whole
     * load, catalog request included.
     */
    private void bindListeners() {
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadChapters(true);
            }
        });
        balanceLayout.setOnClickListener(orderTypeClickListener);
        ticketLayout.setOnClickListener(orderTypeClickListener);
        couponLayout.setOnClickListener(moreClickListener);
        rechargeBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdNamePair bookIdParam = new IdNamePair(20161017, String.valueOf(bookId));
                IdNamePair actionParam = new IdNamePair(20162018, String.valueOf(lastSelectedIndex));
                // The login check compares the visible action text with the denglu string, so the
                // text last set by updateActionButton and refreshUi decides whether this click
                // logs in or buys.
                if (rechargeBar.getActionText().equals(context3.getString(R.string.denglu))) {
                    startLogin();
                } else {
                    switch (lastSelectedIndex) {
                        default:
                            // Every selection buys with downloadAfterBuy true here; the only-buy
                            // button below passes false.
                            buySomeChapter(true);
                            break;
                    }
                }
                UedasUidLoader.track("qd_Z31", false, bookIdParam, actionParam);
            }
        });
        rechargeBar.setOnlyBuyListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UedasUidLoader.track("qd_Z30", false, new IdNamePair(20161017, String.valueOf(bookId)), new IdNamePair(20162018, String.valueOf(lastSelectedIndex)));
                buySomeChapter(false);
            }
        });
        quickChargeView.setQuickChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdNamePair bookIdParam = new IdNamePair(20161017, String.valueOf(bookId));
                // isChecked false marks the quick-charge path; scheduleReload only acts when it is
                // false.
                isChecked = false;
                // The top-up is the shortfall divided by 100 and rounded to two places: with price
                // 250 and balance 100, (250 - 100) / 100. gives 1.5, and the tracked value
                // multiplies it back to 150.0.
                double chargeAmount = ChargeHelper.roundDouble((amountIndex - chargeMode) / 100., 2);
                UedasUidLoader.track("qd_Z33", false, bookIdParam, new IdNamePair(20161036, String.valueOf(chargeAmount * 100)));
                if (context3 instanceof Activity) {
                    ChargeHelper.startRecharge((Activity) context3, chargeAmount, selectedChargeWay, null);
                }
            }
        });
        quickChargeView.setOtherChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //其他方式
                UedasUidLoader.track("qd_Z34", false, new IdNamePair(20161017, String.valueOf(bookId)));
                // isChecked true makes a later scheduleReload skip the automatic buy for this kind
                // of charge.
                isChecked = true;
                startBatchOrderCharge();
            }
        });
    }

    /**
     * Order matters: listeners need the views from initViews, and showLoadingState hides them
     * until data arrives.
     */
    @Override
    protected View createContentView() {
        initViews();
        bindListeners();
        showLoadingState();
        return contentView;
    }

    /**
     * Dispatches handler messages by code: 1 queues a toast, 2 and 3 end a purchase, 4 reports one
     * downloaded chapter, 5 resets the action bar after a batch, and 6 continues a deferred buy
     * after a reload; every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1://简单toast
                String toastMessage = (String) msg.obj;
                // Toasts are queued and showNextToast is only started when none is showing, so
                // tips posted in a row go through the queue.
                toastQueue.add(toastMessage);
                if (!isToastShowing) {
                    showNextToast();
                }
                break;
            case 3:
                isProcessing = false;
                String message = (String) msg.obj;
                if (message != null) {
                    QDToast.show(context3, message, Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                isProcessing = false;
                if (callback != null) {
                    // Reports the dialog's own chapterId, not the ids that were bought.
                    callback.onChapterSelected(chapterId);
                }
                break;
            case 4:
                ChapterItem item = (ChapterItem) msg.obj;
                if (callback != null) {
                    callback.onChapterDownloaded(item.ChapterId);
                }
                break;
            case 5:
                if (callback != null) {
                    // An id of 0 tells the callback that a batch ended or was reset rather than
                    // naming a chapter.
                    callback.onChapterDownloaded(0);
                }
                isProcessing = false;
                isCharging = false;
                isReady = true;
                rechargeBar.setActionEnable(true);
                rechargeBar.setActionText(context3.getString(R.string.batch_download));
                rechargeBar.setProgressBarStatus(false);
                break;
            case 6:
                // refreshUi sends message 6 on each refresh; it only buys when scheduleReload set
                // isPaying, and clearing the flag afterwards keeps later refreshes from buying
                // again.
                if (isPaying) {
                    buySomeChapter(false);
                }
                isPaying = false;
                break;
            default:
                break;
        }
        return true;
    }

    public void setCallback(BatchOrderCallback callback) {
        this.callback = callback;
    }

    private void loadChapters(final boolean needBuyRefresh) {
        Logger.e("BatchOrderAudio加载目录:" + String.valueOf(System.currentTimeMillis()));
        chapterListHelper.load(bookId, new ChapterLoader.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<ChapterItem> result) {
                allChapters.clear();
                chapterIndexMap.clear();
                // startTime is set to the id of the first VIP chapter and endTime is recomputed
                // later by getFirstVipChapterId; -1 in either means none found.
                startTime = -1;
                endTime = -1;

                for (int i = 0; i < result.size(); i++) {
                    ChapterItem item = result.get(i);
                    if (startTime == -1 && item.IsVip == 1) {
                        startTime = item.ChapterId;
                    }
                    if (item.IsVip == 1) {
                        // isInitialized turns true once any VIP chapter exists; it enables the
                        // 5-chapter default and shows the price layout.
                        isInitialized = true;
                    }
                    allChapters.add(item);
                    chapterIndexMap.put(item.ChapterId, i);
                }
                // The server catalog is requested only after the local list is ready, because
                // markPurchased and computeOrderItems read allChapters.
                requestBatchInfo();
            }

            @Override
            public void onEmpty() {
                // An empty result shows a load-failure toast and does not call requestBatchInfo,
                // so the options are not recomputed.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = getString(R.string.huoqu_shuji_xinxi_shibai);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches the server catalog for purchase state and balance; both the success and the failure
     * path end in refreshAll, so the options are redrawn even when the request fails.
     */
    public void requestBatchInfo() {
        BookApi.requestBookCatalog(context3, bookId, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp resp) {
                // Clearing isPaying first stops the refresh below from triggering the deferred buy
                // through message 6.
                isPaying = false;
                loadingView.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                if (resp != null) {
                    // A 401 response produces no toast; other failures show their error message.
                    if (resp.getCode() != 401) {
                        Message msg = new Message();
                        msg.obj = resp.getErrorMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
                refreshAll();
            }


            @Override
            public void onResponse(QDHttpResp qdHttpResp) {
                super.onResponse(qdHttpResp);
                JSONObject json = qdHttpResp.toJson();
                if (json != null) {
                    JSONObject data = json.optJSONObject("Data");
                    if (data != null) {
                        JSONArray chapterArray = data.optJSONArray("ChapterList");
                        // An empty or missing ChapterList keeps the previous chapterList.
                        if(chapterArray != null && chapterArray.length() > 0) {
                            chapterList.clear();
                            int count = chapterArray.length();
                            for (int cursor = 0; cursor < count; cursor++) {
                                try {
                                    ChapterItem chapter = new ChapterItem(chapterArray.getJSONObject(cursor), true);
                                    chapterList.add(chapter);
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                        // The balance is only replaced when the field is present; otherwise
                        // chargeMode keeps its earlier value.
                        if (data.has("Balance")) {
                            chargeMode = data.optInt("Balance");
                        }
                    }
                    // Runs whenever the response parses as JSON, even when Data was absent and
                    // chapterList kept its old entries.
                    chapterListHelper.markPurchased(bookId, chapterList, allChapters);
                }
            }


            @Override
            public void onSuccess(QDHttpResp resp) {
                rootLayout.setVisibility(View.VISIBLE);
                // hasLoaded lets updateStartChapterTip show real prices instead of " -- ".
                hasLoaded = true;
                refreshAll();
            }
        });
    }

    /**
     * The order is required: the options must exist before a default is chosen, and the chosen
     * amount and id list feed the redraw.
     */
    private void refreshAll() {
        computeOrderItems();            //计算订阅数量
        selectDefaultOrder();            //初始化Type
        refreshUi();
    }

    public void refreshUi() {
        updateBalanceText();
        updateStartChapterTip();
        updateSelectionState();


        updateActionButton();
        // Sent after the bar is updated, so the deferred buy check in handleMessage sees the
        // refreshed state.
        handler.sendEmptyMessage(6);

        // These lines run after updateActionButton, so their action text replaces the one set
        // there: any positive price shows dingyue_xiazai and enables only-buy, and a zero price
        // shows xiazai.
        if (amountIndex > 0) {
            rechargeBar.setTvOnlyBuyEnable(true);
            rechargeBar.setActionText(context3.getString(R.string.dingyue_xiazai));
        } else {
            rechargeBar.setTvOnlyBuyEnable(false);
            rechargeBar.setActionText(context3.getString(R.string.xiazai));
        }

        setBalanceVisible(false);
    }


    /**
     * Logged in with a known balance, a balance below the selected price shows the quick-charge
     * view instead of the bar (balance 30, price 50); a negative balance disables buying; logged
     * out, the free options keep the download text and the paid ones ask for login.
     */
    private void updateActionButton() {
        if (isLoggedIn()) {
            if (chargeMode >= 0) {
                if (chargeMode < amountIndex) {//充值
                    quickChargeView.setVisibility(View.VISIBLE);
                    rechargeBar.setVisibility(View.GONE);
                } else {
                    quickChargeView.setVisibility(View.GONE);
                    rechargeBar.setVisibility(View.VISIBLE);
                    switch (lastSelectedIndex) {
                        case 0:
                        case 1:
                            rechargeBar.setActionText(getString(R.string.batch_download));
                            break;
                        default:
                            rechargeBar.setActionText(getString(R.string.batch_order_download));
                            break;
                    }
                }
                // The action stays disabled while a charge, purchase or deferred buy is running,
                // so a second click cannot start another batch.
                if (isCharging || isProcessing || isPaying) {
                    rechargeBar.setActionEnable(false);
                } else {
                    rechargeBar.setActionEnable(true);
                }
            } else {
                quickChargeView.setVisibility(View.GONE);
                rechargeBar.setVisibility(View.VISIBLE);
                rechargeBar.setActionText(context3.getString(R.string.dingyue_xiazai));
                rechargeBar.setActionEnable(false);
                rechargeBar.setTvOnlyBuyEnable(false);
            }
        } else {
            if (lastSelectedIndex == 0 || lastSelectedIndex == 1) {
                rechargeBar.setActionText(context3.getString(R.string.batch_download));
            } else {
                rechargeBar.setActionText(context3.getString(R.string.denglu));
            }

            rechargeBar.setVisibility(View.VISIBLE);
            quickChargeView.setVisibility(View.GONE);
            rechargeBar.setActionEnable(true);
            rechargeBar.setTvOnlyBuyEnable(false);
        }
    }

    private void updateStartChapterTip() {
        if (isInitialized) {
            priceLayout.setVisibility(View.VISIBLE);
            String rawTitle = context3.getString(R.string.batch_start_defaultstring);
            if (endTime >= 0) {
                Integer index = chapterIndexMap.get(endTime);
                // Only positions above 0 replace the default title, so a start chapter at position
                // 0 keeps batch_start_defaultstring.
                if (index != null && index > 0 && index < allChapters.size()) {
                    ChapterItem startChapter = allChapters.get(chapterIndexMap.get(endTime));
                    if (startChapter != null) {
                        rawTitle = String.format(getString(R.string.audio_chapter_name), startChapter.ChapterIndex, startChapter.ChapterName);
                    }
                }
            }
            // Titles longer than 10 characters are cut: a 14-character title keeps its first 10
            // and gains "...".
            if(rawTitle.length()>10){
                rawTitle = rawTitle.substring(0,10) + "...";
            }
            Spanned startRawTip = Html.fromHtml(String.format(context3.getString(R.string.batch_order_start_chapter_v1), "<font color=#6194d1> " + rawTitle +" </font>"));
            titleView.setText(startRawTip);

            //价格
            if (thirdOrderItem.type == 5 && thirdOrderItem.totalCounts == 20 && thirdOrderItem.totalPrice >= 0 && hasLoaded) {//20章
                originalPriceView.setText(String.format(context3.getString(R.string.batch_dian), String.valueOf(thirdOrderItem.totalPrice)));
            } else if (thirdOrderItem.type == 5 && thirdOrderItem.totalPrice >= 0 && hasLoaded) {
                originalPriceView.setText(String.format(context3.getString(R.string.audio_zhang_dian), String.valueOf(thirdOrderItem.totalCounts), String.valueOf(thirdOrderItem.totalPrice)));
            } else {
                originalPriceView.setText(String.format(context3.getString(R.string.batch_dian), String.valueOf(" -- ")));
            }

            // The 20-chapter item follows the same rules, with a totalCounts of 100 selecting the
            // plain price form.
            balanceView.setVisibility(View.VISIBLE);
            hundredDiscountTv.setVisibility(View.INVISIBLE);
            if (fourthOrderItem.type == 20 && fourthOrderItem.totalCounts == 100 && fourthOrderItem.totalPrice >= 0 && hasLoaded) {//100章下
                balanceView.setText(String.format(context3.getString(R.string.batch_dian), String.valueOf(fourthOrderItem.totalPrice)));
            } else if (fourthOrderItem.type == 20 && fourthOrderItem.totalPrice >= 0 && hasLoaded) {
                balanceView.setText(String.format(context3.getString(R.string.audio_zhang_dian), String.valueOf(fourthOrderItem.totalCounts), String.valueOf(fourthOrderItem.totalPrice)));
            } else {
                balanceView.setText(String.format(context3.getString(R.string.batch_dian), String.valueOf(" -- ")));
            }
            countView.setText(context3.getString(R.string.gengduo));

        } else {
            // Books without any VIP chapter hide the paid options.
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the balance line shown in both bars and the quick-charge label; " -- " appears when
     * logged out or when chargeMode is negative.
     */
    private void updateBalanceText() {
        String balance = " -- ";
        if (isLoggedIn() && chargeMode >= 0) {
            balance = String.valueOf(chargeMode);
        }
        String rawText = String.format(context3.getString(R.string.batch_yue), balance);
        int redEndIndex = rawText.length() - 2;
        SpannableString spanText = new SpannableString(rawText);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context3, R.color.batch_order_text_nomal)),
                0, rawText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The red span runs from offset 3 to two characters before the end, so it depends on the
        // layout of the batch_yue format.
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context3, R.color.batch_order_selected_red)),
                3, redEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                rawText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        quickChargeView.setDeepText(spanText);
        rechargeBar.setDeepText(spanText);

        // The last used charge way supplies both the quick-charge label and the method passed to
        // ChargeHelper.startRecharge.
        selectedChargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
        quickChargeView.showOtherCharge(selectedChargeWay);
        if (chargeMode != -1) {
            // Same shortfall as the quick-charge click: price 500 and balance 120 give 3.8 after
            // the currency sign.
            double money = (amountIndex - chargeMode) / 100.0;
            quickChargeView.setQuickChargeText(selectedChargeWay.Name + " ¥ " + ChargeHelper.roundDouble(money, 2));
        } else {
            quickChargeView.setQuickChargeText(selectedChargeWay.Name);
        }
    }

    /**
     * Code 5 highlights balanceLayout, 20 highlights ticketLayout, 0 and 1 clear both, and any
     * other value leaves them as they are.
     */
    private void updateSelectionState() {
        switch (lastSelectedIndex) {
            case 5:
                balanceLayout.setSelected(true);
                ticketLayout.setSelected(false);
                break;
            case 20:
                balanceLayout.setSelected(false);
                ticketLayout.setSelected(true);
                break;
            case 0:
            case 1:
                balanceLayout.setSelected(false);
                ticketLayout.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Starts from the first VIP chapter and prefers the opened chapter when it is VIP itself: with
     * first VIP 500, an opened VIP chapter 520 gives 520, an opened free chapter gives 500, and a
     * book with no VIP chapters gives -1.
     */
    private long getFirstVipChapterId() {
        long firstVipChapterId = -1;
        if (startTime != -1) {
            firstVipChapterId = startTime;
        }
        Integer startPositon = chapterIndexMap.get(chapterId);
        if (startPositon != null && startPositon >= 0 && allChapters.size() > 0 && startPositon < allChapters.size()) {
            ChapterItem startChapter = allChapters.get(startPositon);
            if (startChapter != null && startChapter.IsVip == 1) {
                firstVipChapterId = startChapter.ChapterId;
            }
        }
        return firstVipChapterId;
    }

    /**
     * Walks allChapters once to fill the four options; chapters before the start chapter only
     * count towards the free and free-or-owned totals.
     */
    private void computeOrderItems() {
        int total_free = 0,
                total_ordered = 0,
                total_twenty_price = 0,
                total_twenty_count = 0,
                total_hundred_price = 0,
                total_hundred_count = 0,
                total_price = 0,
                total_buy_count = 0,
                total_count = 0;

        boolean start = false;
        int allLength = allChapters.size();
        // With endTime -1 no chapter matches, counting never starts, and both paid options end
        // with count and price 0.
        endTime = getFirstVipChapterId();


        for (int _position = 0; _position < allLength; _position++) {
            ChapterItem chapter = allChapters.get(_position);
            // Once the start chapter is reached, every later chapter in list order is counted.
            if (chapter.ChapterId == endTime)
                start = true;
            if (chapter.IsVip != 1)
                total_free++;
            // total_ordered counts chapters that are free or already bought over the whole book,
            // not just from the start chapter.
            if (chapter.IsVip != 1 || !chapter.needBuy)
                total_ordered++;

            if (start) {
                total_count++;
                if (chapter.needBuy) {
                    total_price += chapter.Price;
                    total_buy_count++;
                }
            }

            // Snapshots after the 5th and 20th counted chapter: with 30 paid chapters at price 10
            // from the start, this gives 50 for five chapters and 200 for twenty.
            if (total_count == 5) {
                total_twenty_price = total_price;
                total_twenty_count = total_buy_count;
            }
            if (total_count == 20) {
                total_hundred_price = total_price;
                total_hundred_count = total_buy_count;
            }
        }

        // With 5 or fewer chapters after the start, the 5-chapter item takes the totals of all of
        // them; with more than 20, the 20-chapter item takes the snapshot; between 6 and 20 it
        // takes the totals up to the end of the book.
        if (total_count <= 5) {
            total_twenty_price = total_price;
            total_twenty_count = total_buy_count;
        } else if (total_count > 20) {
            total_price = total_hundred_price;
            total_buy_count = total_hundred_count;
        }

        Logger.d("item_free_and_ordered: " + total_ordered + " counts");
        // The free and free-or-owned items cost 0; type holds the option code also used in
        // lastSelectedIndex (0, 1, 5, 20).
        secondOrderItem = new BatchOrderItem();
        secondOrderItem.totalCounts = total_ordered;
        secondOrderItem.totalPrice = 0;
        secondOrderItem.type = 1;

        Logger.d("item_free: " + total_free + " counts");
        firstOrderItem = new BatchOrderItem();
        firstOrderItem.totalCounts = total_free;
        firstOrderItem.totalPrice = 0;
        firstOrderItem.type = 0;

        Logger.d("item_twenty: " + total_twenty_count + " counts, " + total_twenty_price + " fee");
        thirdOrderItem = new BatchOrderItem();
        thirdOrderItem.totalCounts = total_twenty_count;
        thirdOrderItem.totalPrice = total_twenty_price;
        thirdOrderItem.type = 5;

        Logger.d("item_hundred: " + total_buy_count + " counts, " + total_price + " fee");
        fourthOrderItem = new BatchOrderItem();
        fourthOrderItem.totalCounts = total_buy_count;
        fourthOrderItem.totalPrice = total_price;
        fourthOrderItem.type = 20;
    }

    /**
     * A missing selection (-1) or a free option is replaced by the default, while 5 or 20 survive
     * reloads; amountIndex then takes the matching item's price, and any unknown code falls back
     * to the free item.
     */
    private void selectDefaultOrder() {
        if (lastSelectedIndex != -1) {
            if (lastSelectedIndex == 0 || lastSelectedIndex == 1) {
                chooseDefaultType();
            }
        } else {
            chooseDefaultType();
        }

        switch (lastSelectedIndex) {
            case 0://免费章节
                amountIndex = firstOrderItem.totalPrice;
                break;
            case 1:
                amountIndex = secondOrderItem.totalPrice;
                break;
            case 5:
                amountIndex = thirdOrderItem.totalPrice;
                break;
            case 20:
                amountIndex = fourthOrderItem.totalPrice;
                break;
            default:
                amountIndex = firstOrderItem.totalPrice;
        }

        buildDownloadList(lastSelectedIndex);
    }

    /**
     * Defaults to the 5-chapter option when the book has VIP chapters and to the free option
     * otherwise.
     */
    private void chooseDefaultType() {
        if (isInitialized)
            lastSelectedIndex = 5;
        else {
            lastSelectedIndex = 0;
        }
    }


    /**
     * 计算这次需购买的章节ID
     */
    private void buildDownloadList(int type) {
        // The start chapter is recomputed first so the chosen range matches the one
        // computeOrderItems priced.
        selectedChapterIds.clear();
        endTime = getFirstVipChapterId();
        int limit;
        switch (type) {
            case 5:
                limit = 5;
                break;
            case 20:
                limit = 20;
                break;
            case 0:
            case 1:
            default:
                limit = -1;
                break;
        }
        int itemCount = allChapters.size();
        int newLimit = 0;
        boolean start = false;
        for (int _position = 0; _position < itemCount; _position++) {
            ChapterItem chapter = allChapters.get(_position);
            boolean shouldBuy;
            // Ranged options take up to limit consecutive chapters from the start chapter, bought
            // or not: with code 5 and chapters 500 to 520 in order, ids 500 to 504 are chosen.
            if (limit > 0) {
                if (newLimit < limit) {
                    if (chapter.ChapterId == endTime)
                        start = true;
                    if (start) {
                        selectedChapterIds.add(chapter.ChapterId);
                        newLimit++;
                    }
                }
            } else {
                // Full-book options take chapters priced 0 or already bought when logged in, and
                // non-VIP chapters when logged out.
                if (isLoggedIn()) {
                    shouldBuy = chapter.Price == 0 || !chapter.needBuy;
                } else {
                    shouldBuy = chapter.IsVip != 1;
                }
                if (shouldBuy) {
                    selectedChapterIds.add(chapter.ChapterId);
                    newLimit++;
                }
            }
        }
    }

    private void buySomeChapter(final boolean downloadAfterBuy) {
        Logger.e("buySomeChapter");
        // Returns early when the host activity is finishing, and checks the network again right
        // before buying.
        if (isActivityFinishing()) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {//二次验证网络
            Message msg = new Message();
            msg.obj = ErrorCode.getResultMessage(-10004);
            msg.what = 1;
            handler.sendMessage(msg);
            return;
        }
        ArrayList<ChapterItem> chapterItems = new ArrayList<ChapterItem>();
        int total = 0;
        int size = 0;
        // Chapters are collected in allChapters order, and total sums only the prices of chapters
        // still needing purchase.
        for (int _position = 0; _position < allChapters.size(); _position++) {
            ChapterItem chapter = allChapters.get(_position);
            if (selectedChapterIds.contains(chapter.ChapterId)) {
                size++;
                if (chapter.needBuy) {
                    total += chapter.Price;
                }
                chapterItems.add(chapter);
            }
        }

        if (size == 0) {
            Message msg = new Message();
            msg.obj = context3.getString(R.string.qing_xuanzhe_zhangjie);
            msg.what = 1;
            handler.sendMessage(msg);
            return;
        } else if (total == 0) {
            startBuy(3, chapterItems, total, downloadAfterBuy);
            return;
        }

        // tabIndex 1 requires the whole book: a partial selection shows a hint, and a full one
        // charges selectedIndex and buys with type 1; every other case buys with type 3.
        if (tabIndex == 1) {//选择全部章节
            if (size != allChapters.size()) {
                //弹出购买提示
                showBuyHint();
                return;
            } else {
                total = selectedIndex;
            }
        }
        if (tabIndex == 1) {
            startBuy(1, chapterItems, total, downloadAfterBuy);
        } else {
            startBuy(3, chapterItems, total, downloadAfterBuy);
        }
    }

    /**
     * 购买选中的章节
     */
    private void startBuy(int buyType, final ArrayList<ChapterItem> chapters, final int total, final boolean needDownload) {
        Logger.e("startBuy");
        if (!NetworkUtil.isNetworkAvailable()) {//二次验证网络
            Message msg = new Message();
            msg.obj = ErrorCode.getResultMessage(-10004);
            msg.what = 1;
            handler.sendMessage(msg);
            return;
        }

        // Hides the waiting view that scheduleReload shows.
        if (waitingView.getVisibility() == View.VISIBLE) {
            waitingView.setVisibility(View.GONE);
        }
        isProcessing = true;
        rechargeBar.setActionEnable(false);
        rechargeBar.setActionText(getString(R.string.dingyuezhong));
        rechargeBar.setProgressBarStatus(true);
        pendingBuyChapters.clear();
        pendingBuyChapters.addAll(chapters);
        // pendingCount and doneCount track batch progress; doneCount rises in onSongDownloaded.
        pendingCount = chapters.size();
        doneCount = 0;


        StringBuilder chapterBuilder = new StringBuilder();
        for (ChapterItem chapter : chapters) {
            if (chapter.needBuy) {
                chapterBuilder.append(chapter.ChapterId).append(",");
            }
        }
        String cidStr = chapterBuilder.toString();
        // Ids of chapters needing purchase joined by commas: 101 and 102 give "101,102" once the
        // trailing comma is cut; an empty string skips the purchase and goes straight to download.
        if (cidStr.length() > 0) {
            cidStr = cidStr.substring(0, cidStr.length() - 1);
            BookApi.buyChapters(context3, bookId, cidStr, buyType, new BookApi.BuyResultCallback() {
                @Override
                public void onBuySucceeded(String responseJsonString) {

                    // Message 2 clears isProcessing and reports success to the callback.
                    handler.sendEmptyMessage(2);
                    saveBookToShelf();
                    if (needDownload) {
                        isCharging = true;
                        rechargeBar.setActionText(getString(R.string.xiazaizhong));
                        // On mobile data the user confirms first; the message shows the summed
                        // Size formatted with two decimals, so sizes 12.5 and 3.25 show 15.75.
                        if (NetworkUtil.isMobileNetwork()) {
                            double dataSum = 0.0;
                            for (ChapterItem chapter : chapters) {
                                dataSum += chapter.Size;
                            }
                            DecimalFormat df = new DecimalFormat("#.00");
                            String dataStr = df.format(dataSum);
                            String message = String.format(context3.getResources().getString(R.string.audio_mobile_download), dataStr);

                            DialogUtils.showConfirmDialog(context3, message, "",
                                    context3.getResources().getString(R.string.xiazai),
                                    context3.getResources().getString(R.string.quxiao),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadChapters(chapters);
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling after a completed purchase refreshes the
                                            // purchase state and resets the bar without
                                            // downloading.
                                            requestBatchInfo();
                                            handler.sendEmptyMessage(5);
                                            dialog.dismiss();
                                        }
                                    });

                        } else {
                            downloadChapters(chapters);
                            QDToast.show(context3, R.string.audio_buy_and_downloading, 0);
                        }
                    } else {
                        QDToast.show(context3, R.string.dingyue_chenggong, 0);
                        // Buying without download reloads the chapter list and catalog so the
                        // bought chapters lose needBuy.
                        reloadChapters();
                        // refresh status
                    }
                    // The local balance is reduced only when the difference is positive: 100 - 40
                    // leaves 60, while 100 - 100 leaves the value at 100.
                    if (chargeMode - total > 0) {
                        chargeMode = chargeMode - total;
                    }
                }

                @Override
                public void onBuyFailed(int errorCode, String msg) {
                    // Chapters that were already bought stay pending and set isCharging, leaving
                    // the bar disabled; if every chapter needed buying, all are dropped and the
                    // bar is enabled again.
                    isProcessing = false;
                    boolean needCharge = false;
                    for (ChapterItem chapter : chapters) {
                        if (!chapter.needBuy) {
                            needCharge = true;
                        } else {
                            pendingBuyChapters.remove(chapter);
                        }
                    }
                    if (needCharge) {
                        isCharging = true;
                    } else {
                        rechargeBar.setActionEnable(true);
                        rechargeBar.setProgressBarStatus(false);
                    }
                    Message message = new Message();
                    message.what = 3;
                    message.obj = msg;
                    handler.sendMessage(message);
                    // -2 offers login through the dialog, -4 offers recharge, -10004 adds a
                    // network toast, and 401 or -20030 open login; other codes only show the
                    // message posted as case 3.
                    if (errorCode == -2) {
                        showErrorDialog(msg, false, true);
                    } else if (errorCode == -4) {
                        showErrorDialog(msg, true, false);
                    } else if (errorCode == -10004) {
                        Message msg2 = new Message();
                        msg2.what = 1;
                        msg2.obj = ErrorCode.getResultMessage(-10004);
                        handler.sendMessage(msg2);
                    } else if (errorCode == 401) {
                        startLogin();
                    } else if (errorCode == -20030) {
                        startLogin();
                    }
                }
            });//end buyChapter
        } else {
            // Nothing to buy: download at once, confirming first on mobile data with the same size
            // sum.
            if (NetworkUtil.isMobileNetwork()) {
                double dataSum = 0.0;
                for (ChapterItem chapter : chapters) {
                    dataSum += chapter.Size;
                }
                DecimalFormat df = new DecimalFormat("#.00");
                String dataStr = df.format(dataSum);
                String message = String.format(this.context3.getResources().getString(R.string.audio_mobile_download), dataStr);
                DialogUtils.showConfirmDialog(context3, message, "",
                        context3.getResources().getString(R.string.xiazai),
                        context3.getResources().getString(R.string.quxiao),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isCharging = true;
                                downloadChapters(chapters);
                                QDToast.show( context3, R.string.audio_start_download, Toast.LENGTH_SHORT);
                                // Message 2 reports to the callback here too, even though no
                                // purchase was made.
                                handler.sendEmptyMessage(2);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(5);
                                dialog.dismiss();
                            }
                        });
            } else {
                isCharging = true;
                downloadChapters(chapters);
                QDToast.show( context3, R.string.audio_start_download, Toast.LENGTH_SHORT);
                handler.sendEmptyMessage(2);
            }
        }
    }


    /**
     * Chapters of the current batch, downloaded one after another in list order.
     */
    private ArrayList<ChapterItem> downloadQueue = new ArrayList<>();

    /**
     * 开始批量下载音频
     */
    private void downloadChapters(ArrayList<ChapterItem> chapters) {
        // The queue is then the caller's list; it must hold at least one chapter, which
        // buySomeChapter ensures by returning when size is 0, and only the first is started here
        // while later ones follow from onSuccess.
        downloadQueue.clear();
        downloadQueue = chapters;
        ChapterItem temp_chapter = chapters.get(0);
        downloadChapter(temp_chapter);
    }

    private void downloadChapter(final ChapterItem chapter) {
        // The auto-buy setting is stored as a string, read with default "0" and parsed to an int
        // for the chapter-info request.
        int isAutoBuy = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0"));

        BookApi.requestChapterInfo(context3, bookId, chapter.ChapterId, isAutoBuy, new BookApi.ChapterInfoCallback() {

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onInsufficientBalance(Bundle bundle) {

            }

            @Override
            public void onChapterInfo(String audioUrl, int errorCode) {
                // The audio URL becomes a SongInfo keyed by chapter id, so download callbacks can
                // be matched back to the queue and pending list through getId.
                SongInfo songInfo = new SongInfo(audioUrl, chapter.ChapterId);
                songInfo.setSongName(chapter.ChapterName);
                songInfo.setBookId(bookId);
                audioPlayerHelper.download(songInfo);
            }
        });
    }

    /**
     * Finds the finished chapter in downloadQueue and starts the one after it; the last chapter in
     * the queue ends the chain.
     */
    private void downloadNextChapter(SongInfo songInfo) {
        if (songInfo != null && downloadQueue != null) {
            for (int i = 0; i < downloadQueue.size(); i++) {
                if (downloadQueue.get(i).ChapterId == songInfo.getId()) {
                    if (i == -1 || i == downloadQueue.size() - 1)
                        return;
                    ChapterItem next_chapter = downloadQueue.get(i + 1);
                    downloadChapter(next_chapter);
                }
            }
        }
    }

    @Override
    public void onSuccess(DownloadRequest songRequest) {
        //下载完成
        SongInfo songInfo = songRequest.getSongInfo();
        // Starts the next queued chapter, then records this one as done.
        downloadNextChapter(songInfo);
        onSongDownloaded(songInfo, true);
    }


    /**
     * Shared by success and failure: updates the pending list, the selection and the local chapter
     * state, then reports the batch result once it is decided.
     */
    private void onSongDownloaded(SongInfo songInfo, boolean success) {
        for (int i = 0; i < pendingBuyChapters.size(); i++) {
            if (pendingBuyChapters.get(i).ChapterId == songInfo.getId()) {
                pendingBuyChapters.remove(i);
                selectedChapterIds.remove(Long.valueOf(songInfo.getId()));
                doneCount++;
            }
        }
        Message message = new Message();

        for (int i = 0; i < allChapters.size(); i++) {
            if (allChapters.get(i).ChapterId == songInfo.getId()) {
                message.what = 4;
                message.obj = allChapters.get(i);
                handler.sendMessage(message);
                // The chapter is marked bought and downloaded locally, so a later
                // computeOrderItems or buildDownloadList no longer counts it as needing purchase.
                allChapters.get(i).needBuy = false;
                allChapters.get(i).isDownLoad = true;
            }
        }

        // The batch ends with success only when the last pending chapter succeeds: with 3 pending,
        // doneCount reaches 3 and the tip reports 3; a failure reports the count so far and resets
        // the bar without reloading.
        if (pendingBuyChapters.size() == 0 && success) {
            String tip = String.format(context3.getString(R.string.batch_order_download_sucess_xiazai_zhang), doneCount);
            Message msg = new Message();
            msg.obj = tip;
            msg.what = 1;
            handler.sendMessage(msg);
            handler.sendEmptyMessage(5);
            reloadChapters();
        } else if (!success) {
            String tip = String.format(context3.getString(R.string.batch_order_download_failed_xiazai_zhang), doneCount);
            Message msg = new Message();
            msg.obj = tip;
            msg.what = 1;
            handler.sendMessage(msg);
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onFailure(DownloadRequest request) {
        // Deletes the files under the audio path for user, book and chapter id, then reports
        // failure; unlike onSuccess it does not call downloadNextChapter, so the rest of the queue
        // is not started.
        isReady = false;
        SongInfo songInfo = request.getSongInfo();
        String path = StoragePaths.getAudioPath() + QDUserManager.getInstance().getUserId() + "/" + songInfo.getBookId() + "/" + songInfo.getId();
        File temp_file = new File(path);
        if (temp_file.exists())
            AudioBookFileUtils.deleteRecursively(temp_file);
        onSongDownloaded(songInfo, false);
    }

    /**
     * Single-button dialog that does nothing when the activity is finishing; on confirm, recharge
     * takes precedence over login when both flags are set.
     */
    public void showErrorDialog(String str_message, final boolean isGoRecharge, final boolean isLogout) {
        if (isActivityFinishing()) {
            return;
        }
        DialogUtils.showConfirmDialog(context3, context3.getString(R.string.tishi),
                str_message, context3.getString(R.string.queren), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isGoRecharge) {
                    startCharge("BuyActivity");
                } else if (isLogout) {
                    startLogin();
                }
            }
        }, null);
    }

    /**
     * Informational dialog for a partial whole-book selection; its only button just dismisses it.
     */
    private void showBuyHint() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        DialogUtils.showConfirmDialog(context3, getString(R.string.zhengben_goumai), getString(R.string.chuantong_goumai_fangshi), null, getString(R.string.wozhidaole), null, listener);
    }

    /**
     * Only closes the dialog; the broadcast receiver stays registered until release.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only updates the ids; call reloadChapters afterwards for the options to reflect them.
     */
    public void setBookAndChapter(long bookid, long cid) {
        bookId = bookid;
        chapterId = cid;
    }

    public void reloadChapters() {
        loadChapters(true);
    }

    /**
     * Acts only after a quick charge and while the dialog is showing: it sets isPaying and waits
     * 5000 ms before requesting the catalog, whose refresh then sends message 6 and buys without
     * download.
     */
    public void scheduleReload() {
        if (!isChecked && isShowing()) {
            isPaying = true;
            waitingView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestBatchInfo();
                }
            }, 5000);
        }
    }

    /**
     * Adds the book to the shelf after a purchase when BookShelfManager knows it and it is not on
     * the shelf yet; an unknown book is left alone.
     */
    private void saveBookToShelf() {
        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
        if (bookItem != null) {
            if (!BookShelfManager.getInstance().isInShelf(bookId)) {
                BookShelfManager.getInstance().addBook(bookItem, false, false);
            }
        }
    }

    /**
     * Receives purchase and download progress from handleMessage: onChapterSelected after a buy,
     * and onChapterDownloaded with a chapter id, or 0 when a batch ends.
     */
    public interface BatchOrderCallback {
        public void onChapterSelected(long chapterId);

        public void onChapterDownloaded(long cid);
    }


    /**
     * Undoes the registration made in the constructor; it needs to be called once, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void release() {
        context3.unregisterReceiver(cancelReceiver);
    }
}
