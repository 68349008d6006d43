/*
 * Shows a popup that lets a reader buy and download a range of a comic's sections in one step. The
 * constructor fetches the full section list; loadBuyStatus then fetches the balance and each
 * section's buy status, and refreshUi derives four order options, picks a default and redraws. A
 * tap on the action bar runs buySelectedChapters, which buys the unpaid priced sections in one
 * request and hands the remaining undownloaded sections to ComicDownloadManager. Download events
 * come back through downloadListener, registered in show and removed in dismiss. They become
 * handler messages whose codes handleMessage switches on to update the action bar.
 */
package com.jaltelio.QDReader.ui.dialog.batchorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.audiobook.util.MainThreadPoster;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicExecutor;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.ComicDownloadListener;
import com.jaltelio.QDReader.comic.download.ComicDownloadManager;
import com.jaltelio.QDReader.comic.download.DownloadProgress;
import com.jaltelio.QDReader.comic.download.DownloadTask;
import com.jaltelio.QDReader.comic.entity.ComicBase;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionInfo;
import com.jaltelio.QDReader.comic.entity.DownloadHistory;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;
import com.jaltelio.QDReader.comic.entity.QDSectionBuyStatus;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.bookorder.BatchOrderItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorDownloadActivity;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.ui.view.RechargeBarView;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchOrderPopup extends BatchOrderChargeDialog implements Handler.Callback {
    /**
     * The comic that every request, download filter and tracking event in this popup refers to.
     */
    private String comicId;
    /**
     * The section the popup was opened from; findStartSectionId prefers it as the start of paid
     * ranges.
     */
    private String sectionId;
    private TextView hundredDiscountTv;
    private RelativeLayout orderedSelection;
    private View orderedDividerSpace;
    /**
     * Id of the first PayType 1 section in list order, the fallback start for the twenty and
     * hundred ranges.
     */
    private String firstPaySectionId;
    /**
     * Id of the last PayType 2 section seen while parsing; its download state steers
     * chooseSelectionType and updateOrderedOptions.
     */
    private String freeSectionId;
    /**
     * Start section of the paid ranges, recomputed by findStartSectionId in both
     * computeBatchOrderItems and buildSelectedSections.
     */
    private String currentSectionId;
    // finished plus failed sections reported by the download manager
    private int downloadedCount;
    /**
     * Receives onNoticeClick when message 2 arrives after a successful buy or a download-only
     * start.
     */
    private BatchOrderListener listener;

    /**
     * Maps a section id to its position in sectionInfos as assigned while parsing, so lookups by
     * id need no scan.
     */
    private HashMap<String, Integer> sectionIndexMap = new HashMap();
    /**
     * Sections in server order; loadBuyStatus attaches buy status and price to them later.
     */
    private ArrayList<ComicSectionInfo> sectionInfos = new ArrayList();
    /**
     * Replaced wholesale by onSectionsAdded; volatile makes the new map visible to other threads
     * reading it. Its size is the denominator of the percent text.
     */
    public volatile Map<String, ComicSection> comicSectionMap = new HashMap();
    /**
     * Ids chosen by buildSelectedSections; buySelectedChapters buys and downloads only sections
     * whose ids appear here.
     */
    private ArrayList<String> selectedSectionIds = new ArrayList();
    /**
     * Sections of the current batch still awaiting a finished callback; when it empties in
     * onSectionDownloaded, the completion toast and message 5 follow.
     */
    private ArrayList<ComicSectionInfo> pendingDownloads = new ArrayList<>();

    private long lastClickTime = 0;
    /**
     * Set once buildSelectedSections finds any PayType 2 section; it is only ever set true, and it
     * decides whether the ordered option row is shown.
     */
    private boolean hasOrderedSections = false;

    /**
     * Handles taps on the ordered, twenty and hundred rows, and ignores them unless canRecharge
     * allows. Each row sets amountIndex to its order item's total price and lastSelectedIndex to
     * its option code, then the selection is rebuilt and the views redrawn.
     */
    private View.OnClickListener selectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canRecharge()) {
                switch (v.getId()) {
                    case R.id.selection_type_Twenty:
                        amountIndex = thirdOrderItem.totalPrice;
                        lastSelectedIndex = 5;
                        UedasUidLoader.track("qd_M_batchorder_popup_choose1", false, new IdNamePair(20161017, comicId));
                        break;
                    case R.id.selection_type_Hundred:
                        amountIndex = fourthOrderItem.totalPrice;
                        lastSelectedIndex = 20;
                        UedasUidLoader.track("qd_M_batchorder_popup_choose2", false, new IdNamePair(20161017, comicId));
                        break;
                    case R.id.selection_type_Ordered:
                        // retryTimes is set by updateOrderedOptions: 0 picks the option-0 item and
                        // 1 the option-1 item; any other value keeps the previous option code.
                        if (retryTimes == 0) {
                            amountIndex = BatchOrderPopup.this.firstOrderItem.totalPrice;
                            lastSelectedIndex = 0;
                        } else if (retryTimes == 1) {
                            amountIndex = BatchOrderPopup.this.secondOrderItem.totalPrice;
                            lastSelectedIndex = 1;
                        }
                        UedasUidLoader.track("qd_M_batchorder_popup_free_order", false, new IdNamePair(20161017, comicId));
                        break;
                    default:
                        amountIndex = BatchOrderPopup.this.firstOrderItem.totalPrice;
                        lastSelectedIndex = 0;
                        break;
                }
                buildSelectedSections(lastSelectedIndex);
                refreshViews();
            }
        }
    };
    /**
     * When logged in, opens the full download screen for this comic, passing the comic id, the
     * source section and a buy type of 0, with request code 120 so the calling Activity can react
     * in onActivityResult; the popup then dismisses. Logged-out users are sent to login instead.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selection_type_More:
                    UedasUidLoader.track("qd_M_batchorder_popup_more", false, new IdNamePair(20161017, comicId));
                    if (isLoggedIn()) {
                        Intent intent = new Intent();
                        intent.setClass(context, DalsaTorDownloadActivity.class);
                        intent.putExtra("comicID", comicId);
                        intent.putExtra("sectionId", sectionId);
                        intent.putExtra("comicBuyType", 0);
                        // startActivityForResult exists only on Activity, so other contexts skip
                        // the launch but still dismiss.
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 120);
                        }
                        BatchOrderPopup.this.dismiss();
                    } else {
                        startLogin();
                    }
                    break;
            }
        }
    };
    private ComicAppContext comicApp = ComicManager.getInstance().getAppContext();
    private DalsaTorManager comicManager;
    /**
     * Accumulates every successful purchase made while this popup lives; mergeBuyResult adds to it
     * and notifyBuyResult saves it.
     */
    private QDBuyComicSectionResult buyResult;
    /**
     * Receives download manager events for any comic; the callbacks filter by comicId and
     * isShowing so a hidden popup or another comic's downloads leave this UI alone.
     */
    private final ComicDownloadListener downloadListener = new ComicDownloadListener() {
        @Override
        public void onSectionStart(ComicSection section2) {
        }

        @Override
        public void onSectionFinished(ComicSection section, long count) {
            // Finishes count only while a batch is pending, so events that arrive after a batch
            // has completed do not send the completion toast again.
            if (isShowing() && section != null && section.comicId.equalsIgnoreCase(comicId) && pendingDownloads.size() > 0) {
                onSectionDownloaded(section);
            }
        }

        @Override
        public void onSectionQueued(ComicSection section, boolean isWaiting) {
            Logger.d("onComicSectionTaskPause");
        }

        @Override
        public void onSectionFailed(ComicSection section, int what, String extra) {
            // A single failed section ends the whole batch: message 9 clears pendingDownloads,
            // restores the action bar, shows a failure toast and reloads buy status.
            if (isShowing() && section != null && section.getComicId().equals(comicId)) {
                Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSectionProgress(ComicSection section, int total, long progress, long notifyFlag) {
        }

        @Override
        public void onAllFinished() {
            // Not filtered by comic; message 5 restores the action bar and reloads buy status.
            handler.sendEmptyMessage(5);
        }

        @Override
        public void onSectionsAdded(HashMap<String, ComicSection> sections, boolean isSucceed) {
            // An unsuccessful or empty add keeps the previous map. A successful one refreshes
            // progress with init true, which can resume the percent display for sections already
            // queued.
            if (isSucceed && sections.size() > 0) {
                comicSectionMap = sections;
                DownloadProgress downloadProgress = ComicDownloadManager.getInstance().getDownloadProgress(comicId);
                updateDownloadProgress(downloadProgress, true);
            }
        }
    };

    /**
     * Starts loading the section list at once, so the request may already be in flight when show
     * is called. UiHandler routes messages back to handleMessage. buyResult gets empty lists here
     * because mergeBuyResult appends to sectionIdListSuccess without a null check.
     */
    public BatchOrderPopup(Context context, String comicId, String sectionId) {
        super(context);
        // When comicApp is null, comicManager stays null and isSectionDownloaded reports every
        // section as not downloaded.
        if (this.comicApp != null) {
            this.comicManager = (DalsaTorManager) this.comicApp.getManager(1);
        }
        this.handler = new UiHandler(this);
        this.buyResult = new QDBuyComicSectionResult();
        this.buyResult.sectionIdListSuccess = new ArrayList();
        this.buyResult.sectionIdListRemain = new ArrayList();
        this.comicId = comicId;
        this.sectionId = sectionId;
        loadSectionList();
    }

    /**
     * Fetches every section of the comic, rebuilds sectionInfos, sectionIndexMap and the derived
     * start ids from each entry's SectionId and PayType, then chains into loadBuyStatus.
     */
    private void loadSectionList() {
        new QDHttpClient.Builder().build().enqueueGet(toString(), Urls.getFullSectionListUrl(this.comicId), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
                JSONObject jsonObj = result.toJson();
                // A non-zero Result is handled like a network failure. The popup then leaves its
                // loading state and shows the error, because loadBuyStatus is never reached.
                if (jsonObj.optInt("Result") == 0) {
                    JSONArray array = jsonObj.optJSONArray("Data");
                    // An empty or missing Data array keeps the earlier lists and ids but still
                    // proceeds to loadBuyStatus.
                    if (!(array == null || array.length() <= 0)) {
                        sectionInfos.clear();
                        sectionIndexMap.clear();
                        firstPaySectionId = "";
                        currentSectionId = "";
                        freeSectionId = "";
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject jsonSection = array.getJSONObject(i);
                                String id = jsonSection.optString("SectionId");
                                int payType = jsonSection.optInt("PayType");
                                ComicSectionInfo sectionInfo = new ComicSectionInfo(jsonSection);
                                // Each PayType 2 entry overwrites freeSectionId, so it ends as the
                                // last such section, while firstPaySectionId keeps the first
                                // PayType 1 entry. For types 2,1,2,1 with ids a,b,c,d the values
                                // are c and b.
                                if (payType == 2) {
                                    freeSectionId = id;
                                }
                                if (TextUtils.isEmpty(firstPaySectionId) && payType == 1) {
                                    firstPaySectionId = id;
                                }
                                if (payType == 1) {
                                    // isInitialized becomes true as soon as a PayType 1 section
                                    // exists; it gates the paid price rows and the option codes
                                    // chooseSelectionType picks.
                                    isInitialized = true;
                                }
                                sectionInfos.add(sectionInfo);
                                // The stored index is the position in the JSON array.
                                sectionIndexMap.put(id, i);
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                    loadBuyStatus();
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(QDHttpResp result) {
                // Failure leaves the loading state with the action disabled; the error text, when
                // present, reaches the toast queue through message 1.
                setBalanceVisible(false);
                loadingView.setVisibility(8);
                rootLayout.setVisibility(0);
                rechargeBar.setActionEnable(false);
                if (result != null && !TextUtils.isEmpty(result.getErrorMessage())) {
                    Message msg = new Message();
                    msg.obj = result.getErrorMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Fetches the balance and each section's buy status, attaches them to matching sectionInfos
     * entries, then recomputes options and redraws through refreshUi. It runs after the section
     * list loads, after a batch ends (messages 5 and 9) and from retryLoadStatus.
     */
    public void loadBuyStatus() {
        new QDHttpClient.Builder().build().enqueueGet(toString(), Urls.getComicSubscriptionInfoUrl(this.comicId, (List) null), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
                JSONObject jsonBase = result.toJson();
                if (jsonBase.optInt("Result") == 0) {
                    JSONObject serverResponseJson = jsonBase.optJSONObject("Data");
                    if (serverResponseJson != null) {
                        // chargeMode holds the Balance value; updateActionButton compares it with
                        // amountIndex and handles negative values separately.
                        chargeMode = serverResponseJson.optInt("Balance");
                        JSONArray jsonArray = serverResponseJson.optJSONArray("SectionBuyStatusList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String optString = jsonObject.optString("SectionId");
                                    int BuyStatus = jsonObject.optInt("BuyStatus");
                                    int AutoBuyPrice = jsonObject.optInt("QdPrice");
                                    // Each status entry scans the whole list, so the cost grows as
                                    // statuses times sections. Entries whose SectionId matches
                                    // nothing are dropped, and sections with no status count
                                    // toward no price.
                                    for (ComicSectionInfo comicSectionInfo : sectionInfos) {
                                        if (optString.equals(comicSectionInfo.getSectionId())) {
                                            QDSectionBuyStatus status = new QDSectionBuyStatus(optString, BuyStatus);
                                            status.price = AutoBuyPrice;
                                            comicSectionInfo.setBuyStatus(status);
                                        }
                                    }
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                        setBalanceVisible(false);
                        rootLayout.setVisibility(0);
                        // hasLoaded lets updateStartChapterText show real prices instead of the
                        // dash placeholder.
                        hasLoaded = true;
                        refreshUi();
                    }
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(QDHttpResp result) {
                // Clearing isPaying here stops the message 6 sent by the following refreshViews
                // from starting a purchase after a failed status reload.
                isPaying = false;
                setBalanceVisible(false);
                loadingView.setVisibility(8);
                rootLayout.setVisibility(0);
                rechargeBar.setActionEnable(false);
                if (result != null) {
                    String errormsg = "";
                    if (result.toJson() != null) {
                        errormsg = result.toJson().optString("Message");
                    }
                    // A toast appears only for non-200 HTTP codes, preferring the JSON Message
                    // over the client's error text; a 200 response with a non-zero Result
                    // refreshes without a toast.
                    if (result.getCode() != 200) {
                        Message msg = new Message();
                        if (TextUtils.isEmpty(errormsg)) {
                            errormsg = result.getErrorMessage();
                        }
                        msg.obj = errormsg;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
                // refreshUi still runs, so the options are rebuilt from the statuses already
                // attached.
                refreshUi();
            }
        });
    }

    /**
     * Order matters: the selection reads the order items computed first, and the redraw reads the
     * selection and amountIndex.
     */
    private void refreshUi() {
        computeBatchOrderItems();
        chooseDefaultSelection();
        refreshViews();
    }

    /**
     * Re-picks the option only when none is set (-1) or option 0 or 1 is active, so a user's
     * choice of 5 or 20 survives a status reload. amountIndex then becomes the matching item's
     * total price, and an unknown code falls back to option 0.
     */
    private void chooseDefaultSelection() {
        if (this.lastSelectedIndex == -1) {
            chooseSelectionType();
        } else if (this.lastSelectedIndex == 0 || this.lastSelectedIndex == 1) {
            chooseSelectionType();
        }
        switch (this.lastSelectedIndex) {
            case 0:
                this.amountIndex = this.firstOrderItem.totalPrice;
                break;
            case 1:
                this.amountIndex = this.secondOrderItem.totalPrice;
                break;
            case 5:
                this.amountIndex = this.thirdOrderItem.totalPrice;
                break;
            case 20:
                this.amountIndex = this.fourthOrderItem.totalPrice;
                break;
            default:
                this.amountIndex = this.firstOrderItem.totalPrice;
                break;
        }
        buildSelectedSections(this.lastSelectedIndex);
    }

    private void chooseSelectionType() {
        // Free section downloaded: 5 if paid sections exist, else 0. Not downloaded: 1 if paid
        // sections exist, else 0.
        if (isSectionDownloaded(this.freeSectionId)) {
            if (this.isInitialized) {
                this.lastSelectedIndex = 5;
            } else {
                this.lastSelectedIndex = 0;
            }
        } else if (this.isInitialized) {
            this.lastSelectedIndex = 1;
        } else {
            this.lastSelectedIndex = 0;
        }
    }

    /**
     * Walks sectionInfos once. It counts PayType 2 sections, owned sections (PayType 2 or paid
     * PayType 1) and, from the start section onward, the number and price sum of unpaid PayType 1
     * sections. Snapshots taken at 20 and 100 sections past the start feed the twenty and hundred
     * options.
     */
    private void computeBatchOrderItems() {
        int totalCount = 0;
        int freeSectionCount = 0;
        int buyPrice20 = 0;
        int buyCount20 = 0;
        int alreadyBuyCount = 0;
        int buyCount100 = 0;
        int buyPrice100 = 0;
        int buyPrice = 0;
        int buyCount = 0;
        boolean findStartSection = false;
        this.currentSectionId = findStartSectionId();
        for (int i = 0; i < this.sectionInfos.size(); i++) {
            ComicSectionInfo section = (ComicSectionInfo) this.sectionInfos.get(i);
            if (section.getSectionId().equalsIgnoreCase(this.currentSectionId)) {
                findStartSection = true;
            }
            if (section.getPayType() == 2) {
                freeSectionCount++;
            }
            if (section.getPayType() == 2 || (section.getPayType() == 1 && section.getBuyStatus() != null && section.getBuyStatus().isSectionPaid())) {
                alreadyBuyCount++;
            }
            if (findStartSection) {
                totalCount++;
                if (section.getPayType() == 1 && section.getBuyStatus() != null && !section.getBuyStatus().isSectionPaid()) {
                    buyPrice += section.getBuyStatus() != null ? section.getBuyStatus().price : 0;
                    buyCount++;
                }
            }
            // Example: 30 sections with the start at the third, each unpaid at price 10. When
            // totalCount reaches 20 the snapshot is 20 sections for 200; the loop ends at
            // totalCount 28, so the fourth item becomes 28 for 280 and the third keeps 20 for 200.
            if (totalCount == 20) {
                buyPrice20 = buyPrice;
                buyCount20 = buyCount;
            }
            if (totalCount == 100) {
                buyPrice100 = buyPrice;
                buyCount100 = buyCount;
            }
        }
        // With 20 or fewer sections from the start, both ranges cover everything, so the third
        // item takes the full sums. Above 100, the fourth item is cut back to the 100-section
        // snapshot; between 21 and 100 it keeps the full sums.
        if (totalCount <= 20) {
            buyPrice20 = buyPrice;
            buyCount20 = buyCount;
        } else if (totalCount > 100) {
            buyPrice = buyPrice100;
            buyCount = buyCount100;
        }
        // Items 0 and 1 cost nothing; their totalCounts are the PayType 2 count and the owned
        // count. Each item's type repeats the option code that chooseDefaultSelection maps back to
        // it.
        this.secondOrderItem = new BatchOrderItem();
        this.secondOrderItem.totalCounts = alreadyBuyCount;
        this.secondOrderItem.totalPrice = 0;
        this.secondOrderItem.type = 1;
        this.firstOrderItem = new BatchOrderItem();
        this.firstOrderItem.totalCounts = freeSectionCount;
        this.firstOrderItem.totalPrice = 0;
        this.firstOrderItem.type = 0;
        this.thirdOrderItem = new BatchOrderItem();
        this.thirdOrderItem.totalCounts = buyCount20;
        this.thirdOrderItem.totalPrice = buyPrice20;
        this.thirdOrderItem.type = 5;
        this.fourthOrderItem = new BatchOrderItem();
        this.fourthOrderItem.totalCounts = buyCount;
        this.fourthOrderItem.totalPrice = buyPrice;
        this.fourthOrderItem.type = 20;
    }

    /**
     * Runs on the handler's thread and turns background callbacks into UI changes. Code 1 queues a
     * toast, 2 and 3 end processing (2 also notifies the listener), 4 ends progress, 5 finishes a
     * batch and reloads status, 6 buys when a retry asked for it, 9 reports a failed download and
     * 10 shows progress. Returning true marks every message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Toasts queue, so several messages in a row are shown one after another instead
                // of replacing each other.
                this.toastQueue.add((String) msg.obj);
                if (!this.isToastShowing) {
                    showNextToast();
                    break;
                }
                break;
            case 2:
                this.isProcessing = false;
                if (this.listener != null) {
                    this.listener.onNoticeClick();
                    break;
                }
                break;
            case 3:
                this.isProcessing = false;
                break;
            case 4:
                this.isCharging = false;
                this.isFinished = true;
                this.rechargeBar.setProgressBarStatus(false);
                this.rechargeBar.setActionEnable(true);
                break;
            case 5:
                this.isCharging = false;
                this.isFinished = true;
                this.rechargeBar.setProgressBarStatus(false);
                this.rechargeBar.setActionText(this.context.getString(R.string.batch_download));
                this.rechargeBar.setActionEnable(true);
                // Reloading status after a batch refreshes the prices and owned counts the batch
                // has just changed.
                loadBuyStatus();
                break;
            case 6:
                // isPaying is set by retryLoadStatus, so this buys once after a retried status
                // load; the flag is cleared either way.
                if (this.isPaying) {
                    buySelectedChapters();
                }
                this.isPaying = false;
                break;
            case 9:
                this.isCharging = false;
                this.isFinished = true;
                this.rechargeBar.setProgressBarStatus(false);
                this.rechargeBar.setActionText(this.context.getString(R.string.batch_download));
                this.rechargeBar.setActionEnable(true);
                this.pendingDownloads.clear();
                QDToast.show(this.context, this.context.getString(R.string.xiazaishibai), 0);
                loadBuyStatus();
                break;
            case 10:
                this.isCharging = true;
                this.rechargeBar.setActionEnable(false);
                this.rechargeBar.setProgressBarStatus(true);
                break;
        }
        return true;
    }

    @Override
    protected View createContentView() {
        // initViews must run first because showLoadingState and bindListeners use the views it
        // looks up.
        initViews();
        showLoadingState();
        bindListeners();
        return this.contentView;
    }

    @Override
    protected void showLoadingState() {
        super.showLoadingState();
        // INVISIBLE (4) keeps the rows' space while data loads, and the action stays disabled
        // until it arrives.
        this.priceLayout.setVisibility(4);
        this.rechargeBar.setProgressBarStatus(false);
        this.rootLayout.setVisibility(4);
        this.quickChargeView.setViewType(1);
        this.rechargeBar.setViewType(0);
        this.rechargeBar.setActionEnable(false);
        setBalanceVisible(true);
    }

    protected void initViews() {
        // The inherited fields hold this layout's views under their own names: balanceLayout is
        // the twenty row, ticketLayout the hundred row, couponLayout the more row, and
        // originalPriceView and balanceView the twenty and hundred prices.
        this.contentView = this.inflater.inflate(R.layout.comic_batch_order_pop_layout, null);
        this.quickChargeView = (QuickChargeView) this.contentView.findViewById(R.id.quick_charge_view);
        this.rootLayout = (LinearLayout) this.contentView.findViewById(R.id.batch_order_selections_layout);
        this.orderedDividerSpace = this.contentView.findViewById(R.id.selection_type_Ordered_divider_space);
        this.priceLayout = (LinearLayout) this.contentView.findViewById(R.id.selectable_selection_layout);
        this.orderedSelection = (RelativeLayout) this.contentView.findViewById(R.id.selection_type_Ordered);
        this.balanceLayout = (RelativeLayout) this.contentView.findViewById(R.id.selection_type_Twenty);
        this.ticketLayout = (RelativeLayout) this.contentView.findViewById(R.id.selection_type_Hundred);
        this.couponLayout = (RelativeLayout) this.contentView.findViewById(R.id.selection_type_More);
        this.titleView = (TextView) this.contentView.findViewById(R.id.start_chapter_tip_tv);
        this.descView = (TextView) this.contentView.findViewById(R.id.selection_Ordered_tip_tv);
        this.originalPriceView = (TextView) this.contentView.findViewById(R.id.selection_Twenty_fee_tv);
        this.balanceView = (TextView) this.contentView.findViewById(R.id.selection_Hundred_fee_tv);
        this.hundredDiscountTv = (TextView) this.contentView.findViewById(R.id.selection_Hundred_fee_tv_discount);
        this.countView = (TextView) this.contentView.findViewById(R.id.selection_more_tip_tv);
        this.rechargeBar = (RechargeBarView) this.contentView.findViewById(R.id.order_action_layout);
        this.balanceContainer = (LinearLayout) this.contentView.findViewById(R.id.batch_order_loading_layout);
        this.errorView = (TextView) this.contentView.findViewById(R.id.batch_order_loading_fail_tv);
        initLoadingView();
    }

    private void bindListeners() {
        // The empty listener consumes taps on the error view without reloading.
        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.orderedSelection.setOnClickListener(this.selectionClickListener);
        this.balanceLayout.setOnClickListener(this.selectionClickListener);
        this.ticketLayout.setOnClickListener(this.selectionClickListener);
        this.couponLayout.setOnClickListener(this.moreClickListener);
        this.quickChargeView.setQuickChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Charges the shortfall divided by 100 and rounded to two decimals: amountIndex
                // 280 with chargeMode 50 gives 2.3.
                double money = ChargeHelper.roundDouble(((double) (BatchOrderPopup.this.amountIndex - BatchOrderPopup.this.chargeMode)) / 100.0d, 2);
                if (BatchOrderPopup.this.context instanceof Activity) {
                    ChargeHelper.startRecharge((Activity) BatchOrderPopup.this.context, money, BatchOrderPopup.this.selectedChargeWay, null);
                }
            }
        });
        this.quickChargeView.setOtherChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatchOrderPopup.this.startBatchOrderCharge();
            }
        });
        this.rechargeBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UedasUidLoader.track("qd_M_batchorder_popup_download", false, new IdNamePair(20161017, comicId));
                // The login text appears only when updateActionButton found the user logged out on
                // a paid option, so the button text itself decides between login and buying.
                if (rechargeBar.getActionText().equals(context.getString(R.string.denglu))) {
                    startLogin();
                } else {
                    switch (lastSelectedIndex) {
                        default:
                            buySelectedChapters();
                            break;
                    }
                }
            }
        });
    }

    // option 0/1: free or already ordered sections, 5: next 20 sections, 20: next 100 sections
    private void buildSelectedSections(int option) {
        int i;
        // Paid options take up to limit consecutive sections from the start section, whatever
        // their pay type or buy status. Options 0 and 1 take every PayType 2 section in the whole
        // list. The list is cleared first, so each call replaces the selection.
        this.selectedSectionIds.clear();
        this.currentSectionId = findStartSectionId();
        int limit = -1;
        switch (option) {
            case 0:
                limit = -1;
                break;
            case 1:
                limit = -1;
                break;
            case 5:
                limit = 20;
                break;
            case 20:
                limit = 100;
                break;
        }
        boolean findStartSection = false;
        int selectedCount = 0;
        for (i = 0; i < this.sectionInfos.size(); i++) {
            ComicSectionInfo comicSectionInfo = (ComicSectionInfo) this.sectionInfos.get(i);
            // With limit 20 and the start at position 10 of 50, positions 10 to 29 are selected;
            // with the start at position 40, only the last 10 are.
            if (limit > 0) {
                if (selectedCount < limit) {
                    if (comicSectionInfo.getSectionId().equals(this.currentSectionId)) {
                        findStartSection = true;
                    }
                    if (findStartSection) {
                        this.selectedSectionIds.add(comicSectionInfo.getSectionId());
                        selectedCount++;
                    }
                }
            } else if (comicSectionInfo.getPayType() == 2 ? true : false) {
                this.hasOrderedSections = true;
                this.selectedSectionIds.add(comicSectionInfo.getSectionId());
                selectedCount++;
            }
        }
    }

    /**
     * Returns the source section if it is listed and has PayType 1, otherwise the first PayType 1
     * section, otherwise an empty string. Opening from a PayType 2 section therefore starts the
     * ranges at the first PayType 1 section.
     */
    private String findStartSectionId() {
        String startSectionId = "";
        if (!(this.firstPaySectionId == null || TextUtils.isEmpty(this.firstPaySectionId))) {
            startSectionId = this.firstPaySectionId;
        }
        Integer sectionIndex = (Integer) this.sectionIndexMap.get(this.sectionId);
        if (sectionIndex != null && sectionIndex.intValue() >= 0 && this.sectionInfos.size() > 0 && sectionIndex.intValue() < this.sectionInfos.size()) {
            ComicSectionInfo comicSectionInfo = (ComicSectionInfo) this.sectionInfos.get(sectionIndex.intValue());
            if (comicSectionInfo != null && comicSectionInfo.getPayType() == 1) {
                startSectionId = comicSectionInfo.getSectionId();
            }
        }
        return startSectionId;
    }

    /**
     * Redraws each part in dependency order, then sends message 6 so a pending retry buy runs
     * after the redraw, and asks the download manager to refresh this comic.
     */
    public void refreshViews() {
        updateBalanceText();
        updateOrderedOptions();
        updateStartChapterText();
        updateSelectionState();
        updateActionButton();
        this.handler.sendEmptyMessage(6);
        this.rechargeBar.setActionEnable(true);
        ComicDownloadManager.getInstance().refreshComic(this.comicId);
    }

    /**
     * Logged in: a negative chargeMode shows the plain download action, and a balance below
     * amountIndex swaps in the quick charge view. Otherwise the action reads batch download for
     * options 0 and 1 and order-and-download for paid options. Logged out: options 0 and 1 still
     * download, and paid options show the login text.
     */
    private void updateActionButton() {
        if (isLoggedIn()) {
            if (this.chargeMode < 0) {
                this.rechargeBar.setVisibility(0);
                this.quickChargeView.setVisibility(8);
                this.rechargeBar.setActionText(this.context.getString(R.string.xiazai));
                this.rechargeBar.setActionEnable(true);
            } else if (this.chargeMode < this.amountIndex) {
                this.quickChargeView.setVisibility(0);
                this.rechargeBar.setVisibility(8);
            } else {
                switch (this.lastSelectedIndex) {
                    case 0:
                        this.rechargeBar.setActionText(this.context.getString(R.string.batch_download));
                        break;
                    case 1:
                        this.rechargeBar.setActionText(this.context.getString(R.string.batch_download));
                        break;
                    default:
                        this.rechargeBar.setActionText(this.context.getString(R.string.batch_order_download));
                        break;
                }
                this.rechargeBar.setVisibility(0);
                this.quickChargeView.setVisibility(8);
            }
        } else if (this.lastSelectedIndex == 0 || this.lastSelectedIndex == 1) {
            this.rechargeBar.setActionText(this.context.getString(R.string.batch_download));
            this.rechargeBar.setVisibility(0);
            this.quickChargeView.setVisibility(8);
            this.rechargeBar.setActionEnable(true);
        } else {
            this.rechargeBar.setActionText(this.context.getString(R.string.denglu));
            this.rechargeBar.setVisibility(0);
            this.quickChargeView.setVisibility(8);
            this.rechargeBar.setActionEnable(true);
        }
    }

    /**
     * Fills in the start chapter title and the twenty and hundred prices; when no PayType 1
     * section exists, the whole price layout is hidden.
     */
    private void updateStartChapterText() {
        if (this.isInitialized) {
            this.priceLayout.setVisibility(0);
            String sectionName = this.context.getString(R.string.batch_start_defaultstring);
            if (!(this.currentSectionId == null || TextUtils.isEmpty(this.currentSectionId))) {
                Integer sectionIndex = this.sectionIndexMap.get(this.currentSectionId);
                // Only positions from 1 up to the end of the list take the section's name;
                // otherwise the default string stays.
                if (!(sectionIndex == null || sectionIndex.intValue() <= 0 || sectionIndex.intValue() >= this.sectionInfos.size())) {
                    ComicSectionInfo section = this.sectionInfos.get(this.sectionIndexMap.get(this.currentSectionId).intValue());
                    if (section != null) {
                        sectionName = section.getSectionName();
                    }
                }
            }
            // Names over ten characters are cut to ten plus an ellipsis, so "Chapter Twelve"
            // becomes "Chapter Tw...".
            if (sectionName.length() > 10) {
                sectionName = sectionName.substring(0, 10) + "...";
            }
            String text = this.context.getString(R.string.batch_order_start_chapter_v1, new Object[]{sectionName});
            // The bold span (StyleSpan 1) runs from character 2 to five characters before the end,
            // fixed offsets into the formatted batch_order_start_chapter_v1 text.
            int start = 2;
            int end = text.length() - 5;
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new StyleSpan(1), start, end, 33);
            this.titleView.setText(ss);
            // A full 20-section range shows only the price, and a shorter range shows count and
            // price. Before statuses load, or when the item is not option 5, a dash placeholder
            // shows. The hundred row below follows the same rule with 100.
            if (!(this.thirdOrderItem.type != 5 || this.thirdOrderItem.totalCounts != 20 || this.thirdOrderItem.totalPrice < 0 || !this.hasLoaded)) {
                this.originalPriceView.setText(String.format(this.context.getString(R.string.batch_dian), new Object[]{String.valueOf(this.thirdOrderItem.totalPrice)}));
            } else if (this.thirdOrderItem.type == 5 && this.thirdOrderItem.totalPrice >= 0 && this.hasLoaded) {
                this.originalPriceView.setText(String.format(this.context.getString(R.string.batch_hua_dian), new Object[]{String.valueOf(this.thirdOrderItem.totalCounts), String.valueOf(this.thirdOrderItem.totalPrice)}));
            } else {
                this.originalPriceView.setText(String.format(this.context.getString(R.string.batch_dian), new Object[]{String.valueOf(" -- ")}));
            }
            this.balanceView.setVisibility(0);
            this.hundredDiscountTv.setVisibility(4);
            if (!(this.fourthOrderItem.type != 20 || this.fourthOrderItem.totalCounts != 100 || this.fourthOrderItem.totalPrice < 0 || !this.hasLoaded)) {
                this.balanceView.setText(String.format(this.context.getString(R.string.batch_dian), new Object[]{String.valueOf(this.fourthOrderItem.totalPrice)}));
            } else if (this.fourthOrderItem.type == 20 && this.fourthOrderItem.totalPrice >= 0 && this.hasLoaded) {
                this.balanceView.setText(String.format(this.context.getString(R.string.batch_hua_dian), new Object[]{String.valueOf(this.fourthOrderItem.totalCounts), String.valueOf(this.fourthOrderItem.totalPrice)}));
            } else {
                this.balanceView.setText(String.format(this.context.getString(R.string.batch_dian), new Object[]{String.valueOf(" -- ")}));
            }
            this.countView.setText(this.context.getString(R.string.gengduo));
            return;
        }
        this.priceLayout.setVisibility(8);
    }

    /**
     * Sets the descView text and retryTimes, which the ordered row's click handler reads to choose
     * option 0 or 1, and decides whether the ordered row and its divider show. The ordered row
     * needs hasOrderedSections, and it is always hidden when the free section is downloaded and
     * paid sections exist.
     */
    private void updateOrderedOptions() {
        if (isSectionDownloaded(this.freeSectionId)) {
            if (this.isInitialized) {
                if (isLoggedIn()) {
                    this.descView.setText(this.context.getString(R.string.batch_free_sections_hasvip));
                    this.retryTimes = 1;
                } else {
                    this.descView.setText(this.context.getString(R.string.batch_free_sections));
                    this.retryTimes = 0;
                }
                this.orderedSelection.setVisibility(8);
                this.orderedDividerSpace.setVisibility(8);
                return;
            }
            this.descView.setText(this.context.getString(R.string.batch_free_sections));
            this.retryTimes = 0;
            if (this.hasOrderedSections) {
                this.orderedSelection.setVisibility(0);
            } else {
                this.orderedSelection.setVisibility(8);
            }
            this.orderedDividerSpace.setVisibility(8);
        } else if (this.isInitialized) {
            if (isLoggedIn()) {
                this.descView.setText(this.context.getString(R.string.batch_free_sections_hasvip));
                this.retryTimes = 1;
            } else {
                this.descView.setText(this.context.getString(R.string.batch_free_sections));
                this.retryTimes = 0;
            }
            if (this.hasOrderedSections) {
                this.orderedSelection.setVisibility(0);
            } else {
                this.orderedSelection.setVisibility(8);
            }
            this.orderedDividerSpace.setVisibility(0);
        } else {
            this.descView.setText(this.context.getString(R.string.batch_free_sections));
            this.retryTimes = 0;
            if (this.hasOrderedSections) {
                this.orderedSelection.setVisibility(0);
            } else {
                this.orderedSelection.setVisibility(8);
            }
            this.orderedDividerSpace.setVisibility(0);
        }
    }

    private void updateBalanceText() {
        String balanceStr;
        // The balance shows as a number only when logged in with a non-negative chargeMode;
        // otherwise it shows as "--".
        if (isLoggedIn() && this.chargeMode >= 0) {
            balanceStr = String.valueOf(this.chargeMode);
        } else {
            balanceStr = "--";
        }
        String text = this.context.getString(R.string.batch_yue, new Object[]{balanceStr});
        int end = text.length() - 2;
        SpannableString ss = new SpannableString(text);
        // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE and 33 is SPAN_EXCLUSIVE_EXCLUSIVE; the red span
        // runs from character 3 to two characters before the end, fixed offsets into the batch_yue
        // text.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.batch_order_text_nomal)), 0, text.length(), 18);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.batch_order_selected_red)), 3, end, 33);
        ss.setSpan(new StyleSpan(1), 0, text.length(), 18);
        this.quickChargeView.setDeepText(ss);
        this.rechargeBar.setDeepText(ss);
        this.selectedChargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
        this.quickChargeView.showOtherCharge(this.selectedChargeWay);
        // With a known balance, the quick charge button shows the shortfall, for example 280 minus
        // 50 as 2.3; a chargeMode of -1 shows only the charge way name.
        if (this.chargeMode != -1) {
            this.quickChargeView.setQuickChargeText(this.selectedChargeWay.Name + " ¥ " + ChargeHelper.roundDouble(((double) (this.amountIndex - this.chargeMode)) / 100.0d, 2));
        } else {
            this.quickChargeView.setQuickChargeText(this.selectedChargeWay.Name);
        }
    }

    private void updateSelectionState() {
        // Options 0 and 1 both highlight the ordered row; unknown codes leave the highlights
        // unchanged.
        switch (this.lastSelectedIndex) {
            case 0:
                this.balanceLayout.setSelected(false);
                this.orderedSelection.setSelected(true);
                this.ticketLayout.setSelected(false);
                return;
            case 1:
                this.balanceLayout.setSelected(false);
                this.orderedSelection.setSelected(true);
                this.ticketLayout.setSelected(false);
                return;
            case 5:
                this.balanceLayout.setSelected(true);
                this.orderedSelection.setSelected(false);
                this.ticketLayout.setSelected(false);
                return;
            case 20:
                this.balanceLayout.setSelected(false);
                this.orderedSelection.setSelected(false);
                this.ticketLayout.setSelected(true);
                return;
            default:
                return;
        }
    }

    /**
     * Collects the selected sections in list order and sums the prices of the unpaid PayType 1
     * ones before handing them to startBuy. Nothing happens while the activity is finishing; no
     * network or an empty selection only queues a toast.
     */
    private void buySelectedChapters() {
        Logger.e("buySomeChapter");
        if (!isActivityFinishing()) {
            if (NetworkUtil.isNetworkAvailable()) {
                int i;
                ArrayList<ComicSectionInfo> selectedSection = new ArrayList();
                int totalCount = 0;
                int totalPrice = 0;
                for (i = 0; i < this.sectionInfos.size(); i++) {
                    ComicSectionInfo section = (ComicSectionInfo) this.sectionInfos.get(i);
                    if (this.selectedSectionIds.contains(section.getSectionId())) {
                        totalCount++;
                        if (section.getPayType() == 1 && section.getBuyStatus() != null && !section.getBuyStatus().isSectionPaid()) {
                            totalPrice += section.getBuyStatus() != null ? section.getBuyStatus().price : 0;
                        }
                        selectedSection.add(section);
                    }
                }
                if (totalCount == 0) {
                    Message msg2 = new Message();
                    msg2.obj = this.context.getString(R.string.qing_xuanzhe_section);
                    msg2.what = 1;
                    this.handler.sendMessage(msg2);
                    return;
                }
                startBuy(1, selectedSection, totalPrice);
                return;
            }
            Message msg3 = new Message();
            msg3.obj = ErrorCode.getResultMessage(-10004);
            msg3.what = 1;
            this.handler.sendMessage(msg3);
        }
    }

    /**
     * Records the batch in pendingDownloads, then buys the selected sections that are unpaid
     * PayType 1 with a price above zero. With nothing to buy it goes straight to downloading;
     * otherwise the download starts only after a successful buy response.
     */
    private void startBuy(int buyMode, final ArrayList<ComicSectionInfo> selectedSection, int totalPrice) {
        Logger.e("startBuy");
        if (NetworkUtil.isNetworkAvailable()) {
            // waitingView is shown by retryLoadStatus and hidden here once the buy starts.
            if (this.waitingView.getVisibility() == 0) {
                this.waitingView.setVisibility(8);
            }
            this.isProcessing = true;
            this.rechargeBar.setActionEnable(false);
            this.rechargeBar.setProgressBarStatus(true);
            this.pendingDownloads.clear();
            this.pendingDownloads.addAll(selectedSection);
            this.offsetIndex = 0;
            this.columnCount = 0;
            final ArrayList<String> sectionIds = new ArrayList();
            for (ComicSectionInfo section : selectedSection) {
                if (section.getPayType() == 1 && section.getBuyStatus() != null && !section.getBuyStatus().isSectionPaid()) {
                    int price = section.getBuyStatus() != null ? section.getBuyStatus().price : 0;
                    if (price > 0) {
                        sectionIds.add(section.getSectionId());
                    }
                }
            }
            if (sectionIds.size() > 0) {
                new QDHttpClient.Builder().build().enqueueGet(toString(), Urls.getBuyComicUrl(this.comicId, sectionIds, 1), new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp result) {
                        try {
                            boolean ISVIP;
                            ServerResponse response = (ServerResponse) new Gson().fromJson(result.getData(), new TypeToken<ServerResponse<QDBuyComicSectionResult>>() {
                            }.getType());
                            // Code 0 records the purchase and the bookshelf entry before
                            // downloading; any other code or a parse exception goes to onFailure.
                            if (response != null && response.code == 0) {
                                handler.sendEmptyMessage(2);
                                addComicToBookshelf(comicId);
                                QDBuyComicSectionResult model = (QDBuyComicSectionResult) response.data;
                                // buyType 2 is passed on as buyAll, which makes mergeBuyResult set
                                // the buyAll flag instead of merging section ids.
                                if (model.buyType == 2) {
                                    ISVIP = true;
                                } else {
                                    ISVIP = false;
                                }
                                mergeBuyResult(model, ISVIP);
                                notifyBuyResult(buyResult, ISVIP);
                                isCharging = true;
                                ArrayList<String> waitDownloads = new ArrayList();
                                Iterator iterator = selectedSection.iterator();
                                while (iterator.hasNext()) {
                                    ComicSectionInfo selectSectionInfo = (ComicSectionInfo) iterator.next();
                                    // Sections already downloaded are skipped; offsetIndex counts
                                    // the ones queued.
                                    if (!isSectionDownloaded(selectSectionInfo.getSectionId())) {
                                        waitDownloads.add(selectSectionInfo.getSectionId());
                                        offsetIndex++;
                                    }
                                }
                                startDownload(waitDownloads, true);
                            } else {
                                onFailure(result);
                                rechargeBar.setActionEnable(true);
                                rechargeBar.setProgressBarStatus(false);
                            }
                        } catch (Exception e) {
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp result) {
                        // Drops the sections that failed to buy from pendingDownloads. If any
                        // selected section was free or already paid, isExist keeps isCharging set;
                        // otherwise the action bar is restored. Message 3 only ends processing,
                        // and its text is not shown.
                        boolean isExist = false;
                        Iterator iterator = selectedSection.iterator();
                        while (iterator.hasNext()) {
                            ComicSectionInfo model = (ComicSectionInfo) iterator.next();
                            if (model.getPayType() == 1 && model.getBuyStatus() != null && !model.getBuyStatus().isSectionPaid()) {
                                BatchOrderPopup.this.pendingDownloads.remove(model);
                            } else {
                                isExist = true;
                            }
                        }
                        if (isExist) {
                            isCharging = true;
                        } else {
                            rechargeBar.setActionEnable(true);
                            rechargeBar.setProgressBarStatus(false);
                        }
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = result.getErrorMessage();
                        handler.sendMessage(msg);
                    }
                });
                return;
            }
            // Every selected section is free, owned or priced at 0, so only downloading is needed,
            // and message 2 ends processing.
            this.isCharging = true;
            ArrayList<String> waitDownloads = new ArrayList();
            for (ComicSectionInfo selectSectionInfo : selectedSection) {
                if (!isSectionDownloaded(selectSectionInfo.getSectionId())) {
                    waitDownloads.add(selectSectionInfo.getSectionId());
                    this.offsetIndex++;
                }
            }
            startDownload(waitDownloads, false);
            this.handler.sendEmptyMessage(2);
            return;
        }
        Message msg2 = new Message();
        msg2.obj = ErrorCode.getResultMessage(-10004);
        msg2.what = 1;
        this.handler.sendMessage(msg2);
    }

    private void startDownload(ArrayList<String> waitDownloads, boolean showDownloadToast) {
        // An empty list means every section is already downloaded, so a toast says so and message
        // 5 finishes the batch. A non-empty list becomes ComicSection entries keyed by comic and
        // section id, and a null list only clears isCharging.
        if (waitDownloads != null && waitDownloads.size() == 0) {
            QDToast.show(this.context, this.context.getString(R.string.comic_downloaded), 0);
            Message message = new Message();
            this.handler.sendMessage(message);
            this.handler.sendEmptyMessage(5);
        } else {
            LinkedList<ComicSection> pendingComics = new LinkedList();
            if (waitDownloads != null && waitDownloads.size() > 0) {
                int startPosition = 0;
                while (startPosition < waitDownloads.size()) {
                    ComicSection section = new ComicSection();
                    section.setComicId(this.comicId);
                    section.setSectionId(waitDownloads.get(startPosition));
                    pendingComics.add(section);
                    startPosition++;
                }
                confirmDownload(pendingComics, showDownloadToast);
            } else {
                this.isCharging = false;
            }
        }
    }

    private void confirmDownload(final LinkedList<ComicSection> pendingComics, final boolean showDownloadToast) {
        // Without a network only a toast shows; on Wi-Fi the download starts at once, and on other
        // networks a confirmation is asked. Cancelling restores the action bar so the user can try
        // again.
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(this.context, this.context.getResources().getString(R.string.no_network_msg), 0);
        } else if (NetworkUtil.isWifiConnected()) {
            doDownload(pendingComics, showDownloadToast);
        } else {
            DialogUtils.showConfirmDialog(this.context, this.context.getResources().getString(R.string.mobile_download), "", this.context.getResources().getString(R.string.queding), this.context.getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doDownload(pendingComics, showDownloadToast);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isCharging = true;
                    rechargeBar.setActionEnable(true);
                    rechargeBar.setProgressBarStatus(false);
                    dialog.dismiss();
                }
            });
        }
    }

    @TargetApi(9)
    private void doDownload(final LinkedList<ComicSection> pendingComics, boolean showDownloadToast) {
        this.rechargeBar.setActionEnable(true);
        // Queueing runs on ComicExecutor off the UI thread; progress then comes back through
        // downloadListener. The toast says whether a purchase came before the download.
        ComicExecutor.getInstance().execute(new DownloadTask() {
            @Override
            public void run() {
                ComicDownloadManager.getInstance().addSections(pendingComics, false);
                ComicDownloadManager.getInstance().refreshComic(comicId);
            }
        });
        String msg = showDownloadToast ? this.context.getString(R.string.audio_buy_and_downloading) : this.context.getString(R.string.audio_start_download);
        QDToast.show(this.context, msg, 0);
    }

    /**
     * Saves the accumulated buyResult rather than the latest response, so ids from earlier
     * purchases in this popup are saved again with the new ones; buyAll comes from the latest
     * buyType.
     */
    private void notifyBuyResult(final QDBuyComicSectionResult result, final boolean buyAll) {
        // The buy result is saved on a pool thread.
        MainThreadPoster.executeTask(new Runnable() {
            @Override
            public void run() {
                if (comicApp != null && result != null) {
                    ((DalsaTorManager) comicApp.getManager(1)).saveBuyResult(buyAll, comicApp.getUserId(), result.comicId, result.sectionIdListSuccess);
                }
            }
        });
    }

    /**
     * Copies buyType and comicId from the latest response and merges ids without duplicates, so
     * buying [a,b] and then [b,c] leaves [a,b,c]. When buyAll is true, the ids are not merged.
     */
    private void mergeBuyResult(QDBuyComicSectionResult result, boolean buyAll) {
        this.buyResult.buyType = result.buyType;
        this.buyResult.comicId = result.comicId;
        if (buyAll) {
            this.buyResult.buyAll = true;
        } else if (result.sectionIdListSuccess != null) {
            for (String sectionId : result.sectionIdListSuccess) {
                if (!this.buyResult.sectionIdListSuccess.contains(sectionId)) {
                    this.buyResult.sectionIdListSuccess.add(sectionId);
                }
            }
        }
    }

    /**
     * Removes the finished section from pendingDownloads by case-insensitive id and updates the
     * count and percent text. Once nothing is pending, it queues a toast with the map size and
     * sends message 5.
     */
    private void onSectionDownloaded(ComicSection section) {
        DownloadProgress downloadProgress;
        for (int i = 0; i < this.pendingDownloads.size(); i++) {
            if (this.pendingDownloads.get(i).getSectionId().equalsIgnoreCase(section.getSectionId())) {
                this.pendingDownloads.remove(i);
            }
        }
        downloadProgress = ComicDownloadManager.getInstance().getDownloadProgress(this.comicId);
        updateDownloadProgress(downloadProgress, false);
        if (this.comicSectionMap != null && this.comicSectionMap.size() > 0) {
            // The percent comes from comicSectionMap: 10 sections with 3 finished or failed gives
            // (10-3)*100/10 = 70.
            this.rechargeBar.setActionText(String.format(this.context.getString(R.string.batch_download_persent), new Object[]{Integer.valueOf(((this.comicSectionMap.size() - this.downloadedCount) * 100) / this.comicSectionMap.size())}));
        }
        if (this.pendingDownloads.size() == 0) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = String.format(this.context.getString(R.string.batch_order_download_sucess_xiazai_zhang), new Object[]{Integer.valueOf(this.comicSectionMap.size())});
            this.handler.sendMessage(msg);
            this.handler.sendEmptyMessage(5);
        }
    }

    /**
     * downloadedCount is finished plus failed. With init true and a non-zero count,
     * pendingDownloads is rebuilt from the map entries whose history exists and is not status 104;
     * if any remain, message 10 shows progress with the percent text. With init true and a zero
     * count, message 4 ends progress. With init false, only the count changes.
     */
    private void updateDownloadProgress(DownloadProgress progress, boolean init) {
        if (progress != null) {
            int finishedCount = progress.finishedCount;
            int failedCount = progress.failedCount;
            int waitingCount = progress.waitingCount;
            int totalCount = progress.totalCount;
            this.downloadedCount = finishedCount;
            this.downloadedCount += failedCount;
        } else {
            this.downloadedCount = 0;
        }
        if (this.downloadedCount == 0 || !init) {
            if (this.downloadedCount == 0 && init) {
                this.handler.sendEmptyMessage(4);
            }
        } else {
            this.pendingDownloads.clear();
            if (this.comicSectionMap != null) {
                for (ComicSection section : this.comicSectionMap.values()) {
                    if (!(section == null || section.downloadHistory == null || section.downloadHistory.getStatus() == 104)) {
                        ComicSectionInfo comicSectionInfo = new ComicSectionInfo();
                        comicSectionInfo.setComicId(section.comicId);
                        comicSectionInfo.setSectionId(section.sectionId);
                        comicSectionInfo.setSectionName(section.name);
                        this.pendingDownloads.add(comicSectionInfo);
                    }
                }
            }
            if (this.pendingDownloads.size() > 0 && this.comicSectionMap != null && this.comicSectionMap.size() > 0) {
                Message msg = new Message();
                msg.what = 10;
                this.handler.sendMessage(msg);
                this.rechargeBar.setActionText(String.format(this.context.getString(R.string.batch_download_persent), new Object[]{Integer.valueOf(((this.comicSectionMap.size() - this.downloadedCount) * 100) / this.comicSectionMap.size())}));
            }
        }
    }

    @Override
    public void dismiss() {
        // Removing the listener pairs with its registration in show, so a dismissed popup stops
        // receiving download events.
        if (this.comicApp != null) {
            this.comicApp.removeDownloadListener(this.downloadListener);
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Both the listener registration and the open tracking event need comicApp.
        if (this.comicApp != null) {
            this.comicApp.addDownloadListener(this.downloadListener, false);
            UedasUidLoader.track("qd_P_batchorder_popup", false, new IdNamePair(20161017, this.comicId));
        }
        super.show();
    }

    /**
     * Only replaces the ids; reload must follow to fetch data for the new comic.
     */
    public void updateComic(String comicId, String sectionId) {
        this.comicId = comicId;
        this.sectionId = sectionId;
    }

    /**
     * Shows the balance loading state and restarts the chain from the section list.
     */
    public void reload() {
        setBalanceVisible(true);
        loadSectionList();
    }

    /**
     * Retries a purchase, and acts only while showing: it sets isPaying and the waiting view, and
     * loadBuyStatus runs after 500 ms. Its refreshUi ends in refreshViews, whose message 6 calls
     * buySelectedChapters while isPaying is still set. A failed status load clears isPaying first,
     * so no purchase follows.
     */
    public void retryLoadStatus() {
        if (isShowing()) {
            this.isPaying = true;
            this.waitingView.setVisibility(0);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBuyStatus();
                }
            }, 500);
        }
    }

    /**
     * Downloaded means a download history for this comic, section and current user with status
     * 104; a null comicManager or a missing history gives false.
     */
    private boolean isSectionDownloaded(String sectionId) {
        DownloadHistory history = null;
        if (this.comicManager != null) {
            history = this.comicManager.getDownloadHistory(this.comicId, sectionId, ComicManager.getInstance().getAppContext().getUserId());
        }
        return history != null && history.status == 104;
    }

    /**
     * Fetches comic details, adds the comic to the bookshelf if it is absent, and adds or touches
     * its browse history. It uses a lazy-load client and ignores every failure; the comic id must
     * parse as a long.
     */
    private void addComicToBookshelf(final String comicId) {
        new QDHttpClient.Builder().setLazyLoad(true).build().enqueueGet(toString(), Urls.getComicInfoUrl(String.valueOf(comicId)), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
                if (result != null && result.getCode() == 200) {
                    try {
                        ServerResponse<ComicBase> response = (ServerResponse) new Gson().fromJson(result.getData(), new TypeToken<ServerResponse<ComicBase>>() {
                        }.getType());
                        if (response.code == 0) {
                            ComicBase model = response.data;
                            BookItem mBookItem = new BookItem();
                            mBookItem.Type = "comic";
                            mBookItem.QDBookId = Long.valueOf(comicId);
                            mBookItem.CategoryId = 0;
                            mBookItem.Author = TextUtils.isEmpty(model.getAuthor()) ? "" : model.getAuthor();
                            mBookItem.BookName = TextUtils.isEmpty(model.getComicName()) ? "" : model.getComicName();
                            mBookItem.LastChapterTime = model.getLastUpdateSectionUpdateTime();
                            mBookItem.LastChapterName = TextUtils.isEmpty(model.getComicName()) ? "" : model.getComicName();
                            mBookItem.LastChapterId = model.getLastUpdateSectionId();
                            // Action status 1 and 2 map to the lianzai and wanben strings; other
                            // values leave BookStatus unset.
                            if (model.getActionStatus() == 1) {
                                mBookItem.BookStatus = context.getResources().getString(R.string.lianzai);
                            } else if (model.getActionStatus() == 2) {
                                mBookItem.BookStatus = context.getResources().getString(R.string.wanben);
                            }
                            if (!BookShelfManager.getInstance().isInShelf(Long.valueOf(comicId).longValue())) {
                                BookShelfManager.getInstance().addBook(mBookItem, false);
                            }
                            if (BrowseHistoryDao.hasBrowseHistory(Long.valueOf(comicId))) {
                                BrowseHistoryDao.touchBrowseHistory(Long.valueOf(comicId));
                            } else {
                                BrowseHistoryDao.addBrowseHistory(mBookItem, mBookItem.Type);
                            }
                        } else {
                            onFailure(result);
                        }
                    } catch (Exception e) {
                        onFailure(result);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp result) {
            }
        });
    }

    public void setListener(BatchOrderListener listener) {
        this.listener = listener;
    }

    public interface BatchOrderListener {
        void onNoticeClick();
    }
}
