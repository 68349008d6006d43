/*
 * Shows a dialog that offers a whole comic for purchase and download. It shows the price and the
 * user's balance, and it tracks the download progress. `show` checks the network, registers a
 * download listener and calls `loadSectionList`; on success that chains into `loadBalance`, and
 * the balance result drives `updatePriceView`. That view then shows either a quick-charge panel or
 * the action button. Pressing the button either downloads straight away or buys first
 * (`buyWholeBook`, then `startDownload`). Download callbacks reach the UI through `handler`, as
 * posted runnables or as messages 1 (reset), 2 (failure) and 3 (completion toast). They shrink
 * `pendingSections` and update the percentage text, and `dismiss` unregisters the listener.
 */
package com.jaltelio.QDReader.ui.dialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.audiobook.util.MainThreadPoster;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicExecutor;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.ComicDownloadListener;
import com.jaltelio.QDReader.comic.download.ComicDownloadManager;
import com.jaltelio.QDReader.comic.download.DownloadProgress;
import com.jaltelio.QDReader.comic.download.DownloadTask;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionInfo;
import com.jaltelio.QDReader.comic.entity.DownloadHistory;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchOrderDialog extends BaseDialogBuilder implements Handler.Callback, View.OnClickListener {
    protected View loadingLayout; protected SpinKitView loadingSpinner;
    private TextView bookNameText, bookPriceText, balanceText, bottomActionText;
    private View bottomActionLayout;
    private ProgressBar loadingProgress;

    /**
     * Full section list from the server. It is replaced only when a non-empty Data array arrives,
     * and it is the source both for queuing downloads and for the completion count in message 3.
     */
    private ArrayList<ComicSectionInfo> sectionInfos = new ArrayList<>();

    /**
     * Sections still expected to finish. It is filled by cloning `sectionInfos` in `beginDownload`
     * or rebuilt from `comicSections` in `updateDownloadState`, and it is cleared on failure or on
     * a mobile-data cancel. Becoming empty in `onSectionDownloaded` triggers messages 1 and 3.
     */
    private ArrayList<ComicSectionInfo> pendingSections = new ArrayList<>();
    /**
     * First set to the section total in `beginDownload`, then overwritten with paused plus
     * finished counts; the percentage text is derived from it.
     */
    private int pendingCount;

    /**
     * Latest section map handed over by `onSectionsAdded`. It is volatile because it is written
     * inside the listener callback and read by code posted to `handler`.
     */
    public volatile Map<String, ComicSection> comicSections = null;

    /**
     * `fullBookPrice` and `balance` are combined as `(fullBookPrice - balance) / 100.0` to get a
     * charge amount, e.g. 500 and 120 give 3.8.
     */
    private int fullBookPrice;
    private long balance;
    /**
     * A value of 1 makes the action button download directly; any other value makes it buy first.
     */
    private int buyStatus;
    /**
     * Accumulates purchase results across buys; the constructor gives it empty id lists so
     * `mergeBuyResult` can call `contains` and `add`.
     */
    private QDBuyComicSectionResult buyResult;

    private boolean reloadScheduled = false;

    /**
     * Wraps this dialog as its `Handler.Callback`, so `sendMessage` calls end in `handleMessage`,
     * and `post` runs the listener's follow-up work.
     */
    private UiHandler handler;
    private String comicId;

    private QuickChargeView quickChargeView;
    private ChargeWayItem chargeWay;
    /**
     * True after the other-charge button was pressed, false after the quick-charge button; public
     * so callers can read it.
     */
    public boolean otherChargeSelected = false;

    private ComicAppContext comicApp;
    private DalsaTorManager comicManager;

    private String bookName;
    /**
     * Registered in `show` and removed in `dismiss`. The failure and finish callbacks act only
     * while the dialog is showing and the section belongs to `comicId`.
     */
    private final ComicDownloadListener downloadListener = new ComicDownloadListener() {

        @Override
        public void onSectionStart(ComicSection section) {
            Logger.d("onComicSectionTaskDownload");
        }

        @Override
        public void onSectionProgress(ComicSection section, int progress, long current, long total) {
            Logger.d("onComicSectionTaskProgress");
        }

        @Override
        public void onSectionQueued(ComicSection section, boolean paused) {
            Logger.d("onComicSectionTaskPause");
        }

        @Override
        public void onSectionFailed(ComicSection section, int errorType, String errorMsg) {
            if (isShowing() && section != null && section.getComicId().equals(comicId)) {
                Message message = new Message();
                // Message 2 clears the pending list, resets the button and shows the failure
                // toast.
                message.what = 2;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onSectionFinished(ComicSection section, long downloadPosition) {
            if (isShowing() && section != null && section.getComicId().equals(comicId)) {
                final ComicSection finishedSection = section;
                // `onSectionDownloaded` touches views and `pendingSections`, so it runs through
                // `handler` rather than inside the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSectionDownloaded(finishedSection);
                    }
                });
            }

        }

        @Override
        public void onSectionsAdded(HashMap<String, ComicSection> sections, boolean isStop) {
            // Only a stop notification updates state. An empty map keeps the previous
            // `comicSections` rather than wiping it.
            if (isStop) {
                // update comic sections, then refresh button state
                if (sections.size() > 0) {
                    BatchOrderDialog.this.comicSections = sections;
                }
                // The progress snapshot is taken in the callback, and `needCheck` is true so the
                // pending list is rebuilt from `comicSections`.
                final DownloadProgress progress = ComicDownloadManager.getInstance().getDownloadProgress(comicId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadState(progress, true);
                    }
                });

            }
        }

        @Override
        public void onAllFinished() {
            Logger.d("onComicSectionTaskPause");
            // Unlike the other callbacks, this sends message 1 without checking `isShowing` or the
            // comic id.
            Message msg_complete = new Message();
            msg_complete.what = 1;
            handler.sendMessage(msg_complete);
        }
    };

    public BatchOrderDialog(Context context, String comicId, String bookName) {
        super(context);
        // Initialises `ComicHelper` when no comic app context exists yet, before the context and
        // its manager 1 are read.
        if (ComicManager.getInstance().getAppContext() == null) {
            ComicHelper.getInstance().init(this.context);
        }
        comicApp = ComicManager.getInstance().getAppContext();
        comicManager = (DalsaTorManager)comicApp.getManager(1);
        handler = new UiHandler(this);
        this.comicId = comicId;
        this.bookName = bookName;

        // The purchase id lists start empty so later merges can de-duplicate against them.
        buyResult = new QDBuyComicSectionResult();
        buyResult.sectionIdListSuccess = new ArrayList<String>();
        buyResult.sectionIdListRemain = new ArrayList<String>();
    }

    @Override
    protected View createContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.batch_order_pop_layout_for_comic, null);
        // Views must be bound here before `show` runs, since later steps use `loadingLayout`,
        // `bottomActionLayout` and `quickChargeView`.
        bindViews();
        return contentView;
    }

    private void bindViews() {
        loadingLayout = contentView.findViewById(R.id.batch_order_loading_layout);
        loadingSpinner = (SpinKitView) contentView.findViewById(R.id.spinKitView);
        loadingSpinner.setColor(ContextCompat.getColor(context, R.color.color_d5d9e0));
        loadingSpinner.setIndeterminateDrawable(new ThreeBounceDrawable());
        // The spinner runs from creation; visibility of `loadingLayout` alone controls whether it
        // is seen.
        loadingSpinner.startSpin();

        bookNameText = (TextView) contentView.findViewById(R.id.tvBookName);
        bookPriceText = (TextView) contentView.findViewById(R.id.tvBookPrice);
        balanceText = (TextView) contentView.findViewById(R.id.tvBalance);

        bottomActionLayout = contentView.findViewById(R.id.layoutBottomActionBtn);
        loadingProgress = (ProgressBar) contentView.findViewById(R.id.batch_order_loading_Progress);
        // The progress bar stays hidden until `beginDownload` or `updateDownloadState` shows it.
        loadingProgress.setVisibility(View.GONE);

        bottomActionText = (TextView) contentView.findViewById(R.id.tvBottomActionBtn);
        bottomActionLayout.setOnClickListener(this);

        quickChargeView = (QuickChargeView) contentView.findViewById(R.id.quickChargeView);
        quickChargeView.setVisibility(View.GONE);
        // Charges exactly the shortfall in major units, rounded to 2 places, e.g. price 500 with
        // balance 120 gives 3.8. The context must be an `Activity` for the cast.
        quickChargeView.setQuickChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherChargeSelected = false;
                double chargeSum = (fullBookPrice - balance) / 100.0;
                chargeSum = ChargeHelper.roundDouble(chargeSum, 2);
                ChargeHelper.startRecharge((Activity) context, chargeSum, chargeWay, null);
            }
        });
        // Opens the general recharge screen with this dialog's source tag instead of charging a
        // fixed amount.
        quickChargeView.setOtherChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherChargeSelected = true;
                ((BaseActivity) context).openRechargeWithSource("BatchOrderDialog", 119);
            }
        });
    }

    @Override
    public void show() {
        // Without a network, only a toast appears; the dialog is neither shown nor registered as a
        // listener.
        if(!NetworkUtil.isAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        // The listener is registered before the dialog appears, and the download manager is asked
        // to refresh this comic's state; a popup event is tracked as well.
        if(comicApp != null){
            comicApp.addDownloadListener(downloadListener, false);
            ComicDownloadManager.getInstance().refreshComic(comicId);

            UedasUidLoader.track("qd_P_wholeorder_popup", false,
                    new IdNamePair(20161017, comicId));
        }

        super.show();
        // The section list is requested after `super.show()` so the loading layout is already on
        // screen.
        loadSectionList();
    }

    private void loadSectionList() {
        // When the login check fails, the reward dialog is shown and nothing is loaded, so the
        // dialog stays open without data.
        if (context instanceof BaseActivity && !((BaseActivity) context).checkLoginState(false)) {
            //auth fail
            ((BaseActivity) context).showRewardDialog();
        } else {
            setLoadingVisible(true);
            QDHttpClient httpClient = new QDHttpClient.Builder().build();
            // `toString()` of this dialog is passed as the request tag.
            httpClient.enqueueGet(toString(), Urls.getFullSectionListUrl(comicId), new JsonCallback() {
                @Override
                public void onSuccess(JSONObject resp, String rawData, int id) {
                    int result = resp.optInt("Result");
                    String message = resp.optString("Message", "");

                    // Result 0 parses the list, -2 shows the reward dialog, and 401 is dropped
                    // silently. Any other code goes to `onFailure` with a null response, which
                    // toasts the message or a generic failure.
                    if (result == 0) {
                        JSONArray listArray = resp.optJSONArray("Data");
                        // A missing or empty array keeps the previous `sectionInfos`, and the
                        // balance is still loaded.
                        if(listArray != null && listArray.length() > 0) {
                            sectionInfos.clear();
                            for (int i = 0; i < listArray.length(); i++) {
                                // A malformed entry is skipped and the remaining entries are still
                                // parsed.
                                try {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    ComicSectionInfo sectionInfo = new ComicSectionInfo(obj);
                                    sectionInfos.add(sectionInfo);
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                        // The balance request starts only after a successful list response, so the
                        // two requests run in sequence.
                        loadBalance();
                    } else if (result == -2) {
                        ((BaseActivity) context).showRewardDialog();
                    } else if (result != 401) {
                        onFailure(null, message);
                    }
                }

                @Override
                public void onFailure(QDHttpResp httpResp, String message) {
                    // Hides the loading layout, then prefers the server message and falls back to
                    // the text for the error code when it is blank.
                    setLoadingVisible(false);
                    if(httpResp != null) {
                        int code = httpResp.getCode();
                        if (code == 401) {
                            ((BaseActivity) context).showRewardDialog();
                            QDToast.show(context, ErrorCode.getResultMessage(code), 1);
                        } else {
                            QDToast.show(context, FormatUtils.isBlank(message)? ErrorCode.getResultMessage(code) : message, 1);
                        }
                    } else {
                        QDToast.show(context, FormatUtils.isBlank(message) ? context.getString(R.string.failure) : message, 1);
                    }
                }
            });
        }
    }

        /**
         * Fetches balance, purchase state and full price, then redraws via `updatePriceView`. A
         * non-zero Result or a transport failure is ignored, leaving the loading layout as it was.
         */
        public void loadBalance() {
            QDHttpClient httpClient = new QDHttpClient.Builder().build();
            httpClient.enqueueGet(toString(), Urls.getComicSubscriptionInfoUrl(comicId, null), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    JSONObject jsonObject = resp.toJson();
                    int result = jsonObject.optInt("Result");
                    if(result == 0) {
                        setLoadingVisible(false);
                        JSONObject data = jsonObject.optJSONObject("Data");
                        if(data != null) {
                            // `optInt` yields 0 for a missing key, so absent fields read as zero
                            // balance, status 0 and price 0.
                            balance = data.optInt("Balance");
                            buyStatus = data.optInt("BuyStatus");
                            fullBookPrice = data.optInt("FullBookPrice");
                            updatePriceView();
                        }
                    } else {
                        onFailure(resp);
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                    // ignore directly
                }
            });
        }

    private void updatePriceView() {
        bookNameText.setText(bookName);
        // The price is formatted with the `yue_dian` template and wrapped in parentheses; the
        // balance uses the same template without them.
        bookPriceText.setText(String.format("( %1$s )",String.format(context.getString(R.string.yue_dian), fullBookPrice)));
        balanceText.setText(String.format(context.getString(R.string.yue_dian), balance));

        // A shortfall on an unbought book shows the charge panel, e.g. balance 120 and price 500
        // show an amount of 3.8. An equal balance or status 1 shows the action button.
        if(balance < fullBookPrice && buyStatus != 1) {
            if(bottomActionLayout.getVisibility() != View.GONE) {
                bottomActionLayout.setVisibility(View.GONE);
            }
            if(quickChargeView.getVisibility() != View.VISIBLE) {
                quickChargeView.setVisibility(View.VISIBLE);
            }
            // The last used charge way supplies both the panel label and the later recharge call.
            chargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
            quickChargeView.showOtherCharge(chargeWay);
            double chargeSum = (fullBookPrice - balance) / 100.0;
            quickChargeView.setQuickChargeText(chargeWay.Name + " ¥ " + ChargeHelper.roundDouble(chargeSum, 2));
        } else {
            if(bottomActionLayout.getVisibility() != View.VISIBLE) {
                bottomActionLayout.setVisibility(View.VISIBLE);
            }
            if (quickChargeView.getVisibility() != View.GONE) {
                quickChargeView.setVisibility(View.GONE);
            }

            // The button text depends only on `buyStatus`: download-only when bought,
            // subscribe-and-download otherwise.
            if(buyStatus == 1) {
                bottomActionText.setText(context.getString(R.string.audio_download_wholesale));
            } else {
                bottomActionText.setText(context.getString(R.string.dingyue_xiazai));
            }
        }
    }

    /**
     * Only while showing, reloads the balance 500 ms later through `handler`, so the price view
     * reflects a completed recharge.
     */
    public void scheduleBalanceRefresh() {
        if (isShowing()) {
            reloadScheduled = true;
            // refresh the balance after a fixed 500 ms delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBalance();
                }
            }, 500);
        }
    }

    private void setLoadingVisible(boolean visible) {
        if(visible) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A logged-out user gets the reward dialog when the context is a `BaseActivity`; otherwise it
     * requests the purchase for this comic.
     */
    private void buyWholeBook() {
        if (!QDUserManager.getInstance().isLogin()) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showRewardDialog();
            }
        } else {
            QDHttpClient httpClient = new QDHttpClient.Builder().build();
            String buyUrl = Urls.getBuyComicUrl(comicId, null, 2);
            httpClient.enqueueGet(toString(), buyUrl, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    // A `TypeToken` keeps the generic type so Gson can fill
                    // `ServerResponse<QDBuyComicSectionResult>`.
                    ServerResponse<QDBuyComicSectionResult> serverResponse = new Gson().fromJson(resp.getData(), new TypeToken<ServerResponse<QDBuyComicSectionResult>>() {
                    }.getType());
                    // Only code 0 continues; any other code is dropped with no message.
                    if (serverResponse != null && serverResponse.code == 0) {
                        QDBuyComicSectionResult result = serverResponse.data;

                        // A `buyType` of 2 counts as a whole-book purchase. The result is merged
                        // into `buyResult`, which is then persisted.
                        boolean buyAll = result.buyType == 2;
                        mergeBuyResult(result, buyAll);
                        syncPurchaseResult(buyResult, buyAll);

                        // The labels are updated locally without refetching: the price becomes 0
                        // and the balance drops by the price, e.g. 800 - 500 shows 300.
                        bookPriceText.setText(String.format("( %1$s )",String.format(context.getString(R.string.yue_dian), 0)));
                        balanceText.setText(String.format(context.getString(R.string.yue_dian), (balance - fullBookPrice)));

                        // Passing true selects the "bought and downloading" toast.
                        startDownload(true);
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                    QDToast.show(context, FormatUtils.isBlank(resp.getErrorMessage()) ? ErrorCode.getResultMessage(resp.getCode())
                            : resp.getErrorMessage(), 1);
                }
            });
        }
    }

    /**
     * Queues every listed section whose history is not status 104. If nothing is left, it shows
     * the already-downloaded toast and resets the button. An empty `sectionInfos` does nothing.
     */
    private void startDownload(boolean isAfterBuyWholeBook) {
        LinkedList<ComicSection> list;
        list = new LinkedList<>();
        if(sectionInfos != null && sectionInfos.size() > 0){
            for(ComicSectionInfo sectionInfo : sectionInfos){
                ComicSection section = new ComicSection();
                section.setComicId(comicId);
                section.setSectionId(sectionInfo.getSectionId());
                if(!isSectionDownloaded(sectionInfo.getSectionId())){
                    list.add(section);
                }

            }
            if (list != null && list.size() == 0) {
                QDToast.show(context, context.getString(R.string.comic_downloaded), Toast.LENGTH_SHORT);
                resetDownloadButton();
            } else {
                downloadSections(list, isAfterBuyWholeBook);
            }
        }
    }

    /**
     * With no network, only a toast appears. On a non-Wi-Fi connection, the download waits for
     * confirmation; cancelling resets the button and clears the pending list.
     */
    public void downloadSections(final LinkedList<ComicSection> sections, final boolean isAfterBuyWholeBook) {
        if (!NetworkUtil.isAvailable()) {
            QDToast.show(context, context.getResources().getString(R.string.no_network_msg), Toast.LENGTH_SHORT);
            return;
        }

        if (!NetworkUtil.isWifi()) {
            DialogUtils.showConfirmDialog(context,
                    context.getResources().getString(R.string.mobile_download),
                    "",
                    context.getResources().getString(R.string.queding),
                    context.getResources().getString(R.string.quxiao),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            beginDownload(sections, isAfterBuyWholeBook);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetDownloadButton();
                            pendingSections.clear();
                            dialog.dismiss();
                        }
                    });

            return;
        }

        beginDownload(sections, isAfterBuyWholeBook);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void beginDownload(final LinkedList<ComicSection> sections, boolean isAfterBuyWholeBook) {
        // Pending tracking starts from the whole section list, including sections already
        // downloaded, and `pendingCount` starts at its size.
        pendingSections = (ArrayList<ComicSectionInfo>) sectionInfos.clone();
        pendingCount = sectionInfos.size();
        // The button stays disabled, with the progress bar showing, until `resetDownloadButton`
        // runs.
        bottomActionLayout.setEnabled(false);
        loadingProgress.setVisibility(View.VISIBLE);
        // Queuing and refreshing happen on the comic executor, not on the UI thread.
        ComicExecutor.getInstance().execute(new DownloadTask(){
            @Override
            public void run() {

                ComicDownloadManager.getInstance().addSections(sections, false);
                ComicDownloadManager.getInstance().refreshComic(comicId);
            }
        });

        String startMsg = (isAfterBuyWholeBook) ? context.getString(R.string.audio_buy_and_downloading) : context.getString(R.string.audio_start_download);
        QDToast.show(context, startMsg, Toast.LENGTH_SHORT);
    }

    /**
     * Persists through manager 1 under the current user id, skipping the save when the app context
     * or the result is null.
     */
    private void syncPurchaseResult(final QDBuyComicSectionResult  result, final boolean isAll) {
        // The purchase is saved on a pool thread, against the current user id and the ids of the
        // sections that succeeded.
        MainThreadPoster.executeTask(new Runnable() {
            @Override
            public void run() {
                if(comicApp != null && result != null){
                    DalsaTorManager manager = (DalsaTorManager)comicApp.getManager(1);
                    manager.saveBuyResult(isAll,comicApp.getUserId(), result.comicId, result.sectionIdListSuccess);
                }
            }
        });
    }

    /**
     * Type and comic id are overwritten on every merge. A whole-book result only sets `buyAll`;
     * otherwise new success ids are appended without duplicates, and a null list leaves the ids
     * unchanged.
     */
    private void mergeBuyResult(QDBuyComicSectionResult result, boolean isAll) {
        buyResult.buyType = result.buyType;
        buyResult.comicId = result.comicId;
        if (isAll) {
            buyResult.buyAll = true;
        } else {
            if (result.sectionIdListSuccess == null) return;

            for (String totalId : result.sectionIdListSuccess) {
                if (!buyResult.sectionIdListSuccess.contains(totalId)) {
                    buyResult.sectionIdListSuccess.add(totalId);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tracks the tap, then downloads directly when already bought (status 1) or buys first.
        switch (v.getId()) {
            case R.id.layoutBottomActionBtn:
                UedasUidLoader.track("qd_M_wholeorder_popup_order", false,
                        new IdNamePair(20161017, comicId));

                if(buyStatus == 1) {
                    startDownload(false);
                } else {
                    // 订阅并下载
                    buyWholeBook();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Unregisters the listener so later download callbacks stop referring to this dialog.
     */
    @Override
    public void dismiss() {
        if(comicApp != null) {
            comicApp.removeDownloadListener(downloadListener);
        }
        super.dismiss();
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                resetDownloadButton();
                break;
            case 2:
                resetDownloadButton();
                pendingSections.clear();
                QDToast.show(context, context.getString(R.string.xiazaishibai), Toast.LENGTH_SHORT);
                break;
            case 3:
                // The count shown is the size of the whole section list, not the number just
                // downloaded.
                QDToast.show(context, String.format(context.getString(R.string.batch_order_download_sucess_xiazai_section), sectionInfos.size()), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Always restores the download-only label, whatever `buyStatus` is.
     */
    public void resetDownloadButton() {
        bottomActionLayout.setEnabled(true);
        loadingProgress.setVisibility(View.GONE);
        bottomActionText.setText(context.getString(R.string.audio_download_wholesale));
    }

    /**
     * Sets `pendingCount` to paused plus finished. With zero, it returns before touching the UI.
     * When `needCheck` is set, it rebuilds the pending list from `comicSections` entries whose
     * status is not 104. The percentage is (total - `pendingCount`) * 100 / total in integer math,
     * e.g. 20 sections with 5 counted give 75.
     */
    private void updateDownloadState(DownloadProgress dp, boolean needCheck) {

       int pauseCount = 0;
        int finishedCount = 0;
        int waitingCount;
        int errorCount;

        if (dp != null) {
            finishedCount = dp.finishedCount;
            pauseCount = dp.pausedCount;
            waitingCount = dp.waitingCount;
            errorCount = dp.failedCount;
        }

        pendingCount = pauseCount + finishedCount;

        if (pendingCount == 0) {
            return;
        }

        if (needCheck) {
            pendingSections.clear();
            if(comicSections != null){
                for (ComicSection section : comicSections.values()) {
                    if (section != null && section.downloadHistory != null) {
                        if (section.downloadHistory.getStatus() != 104){
                            ComicSectionInfo sectionInfo = new ComicSectionInfo();
                            sectionInfo.setComicId(section.comicId);
                            sectionInfo.setSectionId(section.sectionId);
                            sectionInfo.setSectionName(section.name);
                            pendingSections.add(sectionInfo);
                        }
                    }
                }
            }

            if (pendingSections.size() > 0) {
                // The size check keeps the percentage division from dividing by zero.
                if(comicSections != null && comicSections.size() > 0) {
                    bottomActionText.setText(String.format(
                            context.getString(R.string.batch_download_persent),
                            (((comicSections.size() - pendingCount) * 100) / comicSections.size())));
                }
                bottomActionLayout.setEnabled(false);
                loadingProgress.setVisibility(View.VISIBLE);
            } else {
                // no pending sections any more, restore UI
                resetDownloadButton();
            }
        }
    }

    /**
     * Drops the finished section by id, ignoring case, then refreshes `pendingCount` without
     * rebuilding the list and rewrites the label as "download" plus the percentage.
     */
    public void onSectionDownloaded(ComicSection section) {
        for (int i = 0; i < pendingSections.size(); i++) {
            if (pendingSections.get(i).getSectionId().equalsIgnoreCase(section.getSectionId())){
                pendingSections.remove(i);
            }
        }
        DownloadProgress dp = ComicDownloadManager.getInstance().getDownloadProgress(comicId);
        updateDownloadState(dp, false);
        if(comicSections != null && comicSections.size() > 0) {
            bottomActionText.setText(AppContext.getInstance().getString(R.string.download) + (((comicSections.size() - pendingCount) * 100) / comicSections.size()) + "%");
        }

        // Message 1 resets the button, and message 3 then shows the completion toast.
        if (pendingSections.size() == 0) {
            // reset the button and show the download-completed tip
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * A section counts as downloaded only when its history for this comic, section and current
     * user has status 104.
     */
    public boolean isSectionDownloaded(String sectionId) {
        DownloadHistory history = comicManager.getDownloadHistory(comicId, sectionId, ComicManager.getInstance().getAppContext().getUserId());
        return history != null && history.status == 104;
    }



}
