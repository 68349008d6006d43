/*
 * Shows a comic's section list with a bottom panel for batch ordering or downloading. onCreate
 * resolves the manager, reads the launch extras, looks up the last-read section, wires the views
 * and then calls loadSections, which fills sectionInfos from the network or, when offline, from
 * the cached history. Later steps post messages to handleMessage: buy statuses come from
 * loadBuyStatus, and download flags are set by showFooter on a pool thread. Reversing changes only
 * the display order; sectionInfos stays ascending and positions are mapped with reverseIndex.
 * Scrolling to the last-read section happens in two steps, scrollToPosition and then onScrolled
 * while scrollPending is set.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.ComicDownloadListener;
import com.jaltelio.QDReader.comic.download.storage.ComicDownloadPaths;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicHistory;
import com.jaltelio.QDReader.comic.entity.ComicReadProgress;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionInfo;
import com.jaltelio.QDReader.comic.entity.QDSectionBuyStatus;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.customerview.SuspendPanelLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScroller;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScrollerViewProvider;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicDirectoryAdapter;
import com.jaltelio.QDReader.ui.dialog.BatchOrderDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderPopup;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DalsaTorDirectoryActivity extends BaseActivity implements Handler.Callback
		, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, SuspendPanelLayout.OnPanelButtonClickListener, QDOverScrollRefreshLayout.QDScrollListener, ComicDirectoryAdapter.OnItemClickListener, ComicDirectoryAdapter.OnItemLongClickListener, BatchOrderPopup.BatchOrderListener {
    private String bookId;
    /**
     * 1 selects the whole-book path, both for the panel label in showPrepare and for the dialog
     * opened from the panel button.
     */
    private int wholeSale;
    private boolean limitedFree;
    private FastScroller fastScroller;
    private SuspendPanelLayout suspendPanel;
    protected QDRefreshLayout refreshLayout;
    private TextView backView;
    private TextView titleView;
    private TextView reverseView;
    private Animation menuEnterAnim;
    private Animation menuExitAnim;
    private ComicDirectoryAdapter sectionAdapter;
    private UiHandler uiHandler;
    /**
     * Shared by the network callbacks, the pool thread in showFooter and the handler; it is held
     * in ascending section order even while the list is displayed reversed.
     */
    private List<ComicSectionInfo> sectionInfos = new ArrayList<>();
    private String comicName;
    private DalsaTorManager comicManager;
    private ComicAppContext comicManagerApp;
    /**
     * Book-level status from the subscription response, passed to the adapter as its display mode.
     */
    private int buyStatus;
    private String lastReadSectionId;
    /**
     * Ascending index of the last-read section; it stays 0 when no read progress exists.
     */
    private int lastReadIndex;
    /**
     * Gap in pixels left above a row that is scrolled to the top.
     */
    private int headerOffset;
    private BatchOrderPopup orderDialog;
    private BatchOrderDialog batchDialog;
    private boolean reversed;
    /**
     * Set when any loaded section has pay type 1; it decides whether the panel button opens the
     * download screen or an order dialog.
     */
    private boolean hasPaidSection;
    /**
     * Once set, later notifyLanguageChanged calls skip the scroll to the last-read section.
     */
    private boolean refreshing;
    /**
     * Tells onScrolled that scrollToPosition jumped to a row below the visible range and the
     * offset still has to be corrected.
     */
    private boolean scrollPending;

    /**
     * The extra keys must match the ones onCreate reads back.
     */
    public static void start(Context context, String bookId, int wholeSale, boolean limitedFree, String comicName) {
        Intent intent = new Intent(context, DalsaTorDirectoryActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("WholeSale", wholeSale);
        intent.putExtra("isLimitedFree", limitedFree);
        intent.putExtra("comicName", comicName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_directory);
        comicManagerApp = ComicManager.getInstance().getAppContext();
        // Without an app context, the helper is initialised first and its context is used.
        if (null != comicManagerApp) {
            // Manager slot 1 is cast to DalsaTorManager; every later lookup and save goes through
            // it.
            comicManager = (DalsaTorManager) comicManagerApp.getManager(1);
        } else {
            ComicHelper.getInstance().init(DalsaTorDirectoryActivity.this);
            comicManagerApp = ComicManager.getInstance().getAppContext();
            comicManager = (DalsaTorManager) comicManagerApp.getManager(1);
        }

        // Converts 62dp to pixels; on a density-3 screen this is 186px.
        headerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics());
        uiHandler = new UiHandler(this);
        Intent intent = getIntent();
        if (null != intent) {
            bookId = intent.getStringExtra("bookId");
            // Missing extras fall back to no whole-book sale and no limited-free state.
            wholeSale = intent.getIntExtra("WholeSale", 0);
            limitedFree = intent.getBooleanExtra("isLimitedFree", false);
            comicName = intent.getStringExtra("comicName");
        }

        // initRiskHandler must run before loadSections, because loadSections calls showLoadingView
        // on the refresh layout that initRiskHandler finds.
        showHeader();
        initRiskHandler();
        loadSections(true);
        // Lets a completed login reload the order popup if it is open.
        registerReceiverSafely(loginReceiver, new IntentFilter("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE"));
        UedasUidLoader.track("qd_P_comiccatalog", false, new IdNamePair(20161017, bookId));
        showLoadingMore();
        Map<String, Object> additionalInfo = new HashMap<>();
        additionalInfo.put("comicId", String.valueOf(bookId));
        withParams(this, additionalInfo);
    }

    /**
     * Registers tracking for the reverse button and the centre panel button, tagged with the book
     * id.
     */
    private void showLoadingMore() {
        withIds(new int[]{R.id.chapterReverse, R.id.btnCenterLayout},
                new SingleTrackerItem(String.valueOf(bookId)));
    }

    private void showHeader() {
        // Progress is keyed by the current user id, as a string, and the book id; without progress
        // both last-read fields keep their defaults.
        ComicReadProgress comicReadProgress = comicManager.getReadProgress(String.valueOf(QDUserManager.getInstance().getUserId()), bookId);
        if (null != comicReadProgress) {
            lastReadSectionId = comicReadProgress.getSectionId();
            // Resolves the section's position by id without passing a Comic object.
            lastReadIndex = comicManager.getSectionIndex((Comic) null, bookId, lastReadSectionId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every onStart; any receiver from an earlier onStart is unregistered first.
        unregisterReceiverSafely(chargeReceiver);
        chargeReceiver = ChargeHelper.registerChargeReceiver(this, chargeListener);
        // Added on each start and removed in onStop, so download events reach this screen only
        // while it is visible.
        if (null != comicManagerApp) {
            comicManagerApp.addDownloadListener(downloadListener, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiverSafely(chargeReceiver);
        unregisterReceiverSafely(loginReceiver);
        if (null != comicManagerApp) {
            comicManagerApp.removeDownloadListener(downloadListener);
        }

        if (null != uiHandler) {
            // Drops queued messages and posted scroll runnables so none of them touches views
            // after destruction.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != comicManagerApp) {
            comicManagerApp.removeDownloadListener(downloadListener);
        }
    }

    /**
     * Maps an ascending index to its position in the reversed display; with 10 sections, index 2
     * becomes 7.
     */
    private int reverseIndex(int index) {
        return null == sectionInfos ? 0 : sectionInfos.size() - 1 - index;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh re-fetches only buy statuses and download flags; the section list itself
        // is kept.
        refreshing = true;
        loadBuyStatus();
        showFooter();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Runs once after the jump in scrollToPosition, once the list has actually scrolled.
        if (scrollPending) {
            scrollPending = false;
            int index = reversed ? reverseIndex(lastReadIndex) : lastReadIndex;
            // Clamps the index into 0..size-1 so a stale lastReadIndex cannot point past the list.
            index = index >= sectionInfos.size() ? sectionInfos.size() - 1 : index;
            index = index < 0 ? 0 : index;
            // Converts the adapter position to a child index of the visible rows; index 40 with
            // the first visible at 38 gives child 1.
            int offset = index - refreshLayout.getLayoutManager().findFirstVisibleItemPosition() - 1;
            if (offset >= 0 && offset < refreshLayout.getQDRecycleView().getChildCount()) {
                // Scrolls so the target row's top sits headerOffset below the top of the list.
                int doff = refreshLayout.getQDRecycleView().getChildAt(offset).getTop() - headerOffset;
                refreshLayout.getQDRecycleView().scrollBy(0, doff);
            } else {
                // The target row is not among the attached children, so the list is only pulled
                // back by the header gap.
                refreshLayout.getQDRecycleView().scrollBy(0, -headerOffset);
            }
        }
    }

    @Override
    public void onButtonClick(View view, int pos) {
        // Position 1 is the panel's centre button, the only one handled here.
        switch (pos) {
            case 1:
                if (limitedFree) {
                    QDToast.show(DalsaTorDirectoryActivity.this, getString(R.string.audio_limit), Toast.LENGTH_SHORT);
                } else if (isRefreshing()) {
                    // With no paid sections the batch download screen opens for request code 120,
                    // starting from the last-read section.
                    if (!hasPaidSection) {
                        Intent intent = new Intent();
                        intent.setClass(DalsaTorDirectoryActivity.this, DalsaTorDownloadActivity.class);
                        intent.putExtra("comicID", bookId);
                        intent.putExtra("sectionId", lastReadSectionId);
                        intent.putExtra("comicBuyType", 0);
                        DalsaTorDirectoryActivity.this.startActivityForResult(intent, 120);
                    } else {
                        if (wholeSale == 1) {
                            if (isRefreshing()) {
                                // The whole-book dialog is created on the first press and reused
                                // afterwards.
                                if (null == batchDialog) {
                                    batchDialog = new BatchOrderDialog(DalsaTorDirectoryActivity.this, bookId, comicName);
                                }

                                if (!batchDialog.isShowing()) {
                                    batchDialog.show();
                                }
                            } else {
                                showRewardDialog();
                            }
                        } else {
                            // The popup is built once with the last-read section; on later presses
                            // it is pointed at the book with an empty section id and reloaded.
                            if (null == orderDialog) {
                                orderDialog = new BatchOrderPopup(DalsaTorDirectoryActivity.this, bookId, lastReadSectionId);
                                orderDialog.setListener(this);
                            } else {
                                orderDialog.updateComic(bookId, "");
                                orderDialog.reload();
                            }
                            if (null != orderDialog && !orderDialog.isShowing()) {
                                orderDialog.show();
                            }
                        }
                        UedasUidLoader.track("qd_M_comiccatalog_order_down", false, new IdNamePair(20161017, bookId));
                    }
                } else {
                    showRewardDialog();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;

            case R.id.chapterReverse:
                if (null != sectionAdapter) {
                    // Only the display flag flips; sectionInfos keeps its order.
                    reversed = !reversed;
                    ((TextView) v).setText(reversed ? getString(R.string.zhengxu) : getString(R.string.daoxu));
                    if (null != sectionAdapter) sectionAdapter.setReversed(reversed);
                    // Pushes the sections to the adapter again and, unless a refresh has happened,
                    // scrolls to the last-read row in the new order.
                    notifyLanguageChanged();
                    UedasUidLoader.track("qd_M_comiccatalog_daoxu_shunxu", false, new IdNamePair(20161017, bookId));
                }
                break;

        }
    }

    private void initRiskHandler() {
        fastScroller = (FastScroller) findViewById(R.id.fastScrollBar);
        suspendPanel = (SuspendPanelLayout) findViewById(R.id.layoutBottomPanel);

        refreshLayout = (QDRefreshLayout) findViewById(R.id.listDirectory);
        backView = (TextView) findViewById(R.id.tvBack);
        reverseView = (TextView) findViewById(R.id.chapterReverse);
        titleView = (TextView) findViewById(R.id.tvTitle);

        backView.setOnClickListener(this);
        titleView.setText(R.string.mulu);
        sectionAdapter = new ComicDirectoryAdapter(this);
        sectionAdapter.setItemClickListener(this);
        sectionAdapter.setItemLongClickListener(this);
        // When the comic is limited free the adapter hides its lock markers.
        sectionAdapter.setHideLock(limitedFree);
        refreshLayout.setAdapter(sectionAdapter);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setRefreshEnable(true);
        FastScrollerViewProvider viewProvider = new FastScrollerViewProvider();
        fastScroller.setViewProvider(viewProvider);
        fastScroller.setRecyclerView(refreshLayout.getQDRecycleView());
        refreshLayout.setOnQDScrollListener(this);

        refreshLayout.getQDRecycleView().setClipToPadding(true);
        // Keeps the last rows 50dp clear of the bottom edge, where the panel sits.
        refreshLayout.getQDRecycleView().setPadding(0, 0, 0, DensityUtil.dp2px(50F));
        menuEnterAnim = AnimationUtils.loadAnimation(this, R.anim.reader_menu_enter_alpha);
        menuExitAnim = AnimationUtils.loadAnimation(this, R.anim.reader_menu_exit_alpha);
        String btnText = getString(R.string.piliangxiazai);
        SpannableString content = new SpannableString(btnText);
        content.setSpan(new TextAppearanceSpan(this, R.style.batch_order_text), 0, btnText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This first label is replaced by showPrepare once sections exist.
        suspendPanel.setButtonContents(null, null, content,
                ContextCompat.getDrawable(DalsaTorDirectoryActivity.this, R.drawable.v7_ic_xiazai_hongse), null, null);
        suspendPanel.setOnQDSuspendPanelClickListener(this);
        suspendPanel.setBtnLeftVisible(false);
        suspendPanel.setBtnRightVisible(false);
        // The panel stays hidden until a non-empty section list is loaded.
        suspendPanel.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(this);
        reverseView.setOnClickListener(this);
        reverseView.setText(reversed ? getString(R.string.zhengxu) : getString(R.string.daoxu));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1 and 2 show or hide the panel with its animation, 3 pushes sections and the buy
        // status to the adapter, 4 finishes a section-list fetch, and 5 redraws after the download
        // scan.
        switch (msg.what) {
            case 1:
                if (suspendPanel.getVisibility() == View.GONE) {
                    suspendPanel.setVisibility(View.VISIBLE);
                    showPrepare();
                    suspendPanel.startAnimation(menuEnterAnim);
                }
                break;

            case 2:
                if (suspendPanel.getVisibility() == View.VISIBLE) {
                    suspendPanel.setVisibility(View.GONE);
                    suspendPanel.startAnimation(menuExitAnim);
                }
                break;

            case 3:
                refreshLayout.setRefreshing(false);
                // Also stops the pull-to-refresh spinner that started the buy-status reload.
                sectionAdapter.setSections(sectionInfos, isRefreshing());
                if (null != sectionAdapter && sectionInfos.size() > 0) {
                    sectionAdapter.setDisplayMode(buyStatus);
                    sectionAdapter.notifyDataSetChanged();
                }
                break;

            case 4:
                // After a non-empty fetch the button is styled, buy statuses and download flags
                // are requested, and the list is saved so it can be shown offline.
                if (sectionInfos.size() > 0) {
                    showPrepare();
                    loadBuyStatus();
                    showFooter();
                    suspendPanel.setVisibility(View.VISIBLE);
                    comicManager.saveSectionInfos(bookId, sectionInfos);
                } else {
                    suspendPanel.setVisibility(View.GONE);
                    refreshLayout.setEmptyLayoutPadingTop(0);
                }
                break;

            case 5:
                if (null != sectionAdapter) {
                    sectionAdapter.notifyDataSetChanged();
                }
        }
        // Returns true so the handler treats every code as consumed.
        return true;
    }

    private void notifyLanguageChanged() {
        // Computed before any state changes; with an empty list reversed, reverseIndex(0) gives
        // -1, which the runnable clamps to 0.
        int pos = reversed ? reverseIndex(lastReadIndex) : lastReadIndex;
        if (null != sectionAdapter) {
            if (sectionInfos.size() > 0) {
                sectionAdapter.setSections(sectionInfos, isRefreshing());
                sectionAdapter.setHighlightSectionId(lastReadSectionId);
                showPrepare();
                suspendPanel.setVisibility(View.VISIBLE);
            } else {
                suspendPanel.setVisibility(View.GONE);
                refreshLayout.setEmptyLayoutPadingTop(0);
            }

            // The adapter refresh goes through message 3, the same path the buy-status reload
            // uses.
            uiHandler.sendEmptyMessage(3);
        }

        if (!refreshing) {
            final int position = pos;
            // Posted after message 3 on the same handler, so the scroll runs after the adapter has
            // been given the sections.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(position < 0 ? 0 : position);
                }
            });
            refreshing = false;
        }
    }

    private void showPrepare() {
        String btnText = getString(R.string.piliang_dingyue);
        // The label reads zhengben_dingyue for whole-book sale and piliang_dingyue otherwise.
        if (wholeSale == 1) {
            btnText = getString(R.string.zhengben_dingyue);
        }
        SpannableString content = new SpannableString(btnText);
        if (wholeSale == 1) {
            // Limited free selects color_a3abb8 with the _huise icon; otherwise color_ed424b with
            // the _hongse icon is used.
            if (limitedFree) {
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(DalsaTorDirectoryActivity.this,
                                R.color.color_a3abb8)), 0, btnText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                suspendPanel.setButtonContents(null, null, content,
                        ContextCompat.getDrawable(DalsaTorDirectoryActivity.this, R.drawable.v7_ic_xiazai_huise), null, null);
            } else {
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(DalsaTorDirectoryActivity.this,
                                R.color.color_ed424b)), 0, btnText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                suspendPanel.setButtonContents(null, null, content,
                        ContextCompat.getDrawable(DalsaTorDirectoryActivity.this, R.drawable.v7_ic_xiazai_hongse), null, null);
            }
        } else {
            if (limitedFree) {
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(DalsaTorDirectoryActivity.this,
                                R.color.color_a3abb8)), 0, btnText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                suspendPanel.setButtonContents(null, null, content,
                        ContextCompat.getDrawable(DalsaTorDirectoryActivity.this, R.drawable.v7_ic_xiazai_huise), null, null);
            } else {
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(DalsaTorDirectoryActivity.this,
                                R.color.color_ed424b)), 0, btnText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                suspendPanel.setButtonContents(null, null, content,
                        ContextCompat.getDrawable(DalsaTorDirectoryActivity.this, R.drawable.v7_ic_xiazai_hongse), null, null);
            }
        }
    }

    private void loadSections(boolean animation) {
        if (animation) refreshLayout.showLoadingView();
        // Clearing first stops a reload from appending duplicates to the shared list.
        sectionInfos.clear();

        if (!NetworkUtil.isNetworkAvailable()) {
            ComicHistory comicHistory = comicManager.getComicHistory(bookId);
            if (null != comicHistory && null != comicHistory.sectionInfos) {
                // Offline, the cached list object replaces the field itself rather than being
                // copied into it.
                sectionInfos = comicHistory.sectionInfos;
                if (sectionInfos.size() > 0) {
                    showPrepare();
                    suspendPanel.setVisibility(View.VISIBLE);
                    // The cached list is saved again through the manager, the same way a fresh
                    // fetch is.
                    comicManager.saveSectionInfos(bookId, sectionInfos);
                } else {
                    suspendPanel.setVisibility(View.GONE);
                    refreshLayout.setEmptyLayoutPadingTop(0);
                }
                refreshLayout.setRefreshing(false);
                notifyLanguageChanged();
            }
        } else {
            QDHttpClient httpTask = new QDHttpClient.Builder().build();
            // Requests are tagged with this activity's toString value.
            httpTask.enqueueGet(this.toString(), Urls.getFullSectionListUrl(bookId), new ResponseListener() {

                @Override
                public void onResponse(QDHttpResp resp) {
                    if (null != resp) {
                        JSONObject result = resp.toJson();
                        int responseStatus = result.optInt("Result");
                        // Only Result 0 is parsed; any other status adds no sections.
                        if (responseStatus == 0) {
                            JSONArray data = result.optJSONArray("Data");
                            if (null != data && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject section = data.optJSONObject(i);
                                    if (null != section) {
                                        ComicSectionInfo sectionInfo = new ComicSectionInfo(section);
                                        // A single section with pay type 1 is enough to switch the
                                        // panel button to the order dialogs.
                                        if (sectionInfo.getPayType() == 1) {
                                            hasPaidSection = true;
                                        }
                                        sectionInfos.add(sectionInfo);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(QDHttpResp resp) {
                    // Renders whatever the response step added, then message 4 starts the
                    // buy-status and download checks.
                    notifyLanguageChanged();
                    uiHandler.sendEmptyMessage(4);
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                }
            });
        }
    }

    private void showFooter() {
        if (null != sectionInfos && sectionInfos.size() > 0) {
            // File-existence checks run on pool 0, off the UI thread, and message 5 then redraws
            // on the handler.
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < sectionInfos.size(); i++) {
                        ComicSectionInfo p = sectionInfos.get(i);
                        p.setDownload(isSectionDownloaded(p.getSectionId()));
                    }

                    uiHandler.sendEmptyMessage(5);
                }
            });

        }
    }

    private void loadBuyStatus() {
        QDHttpClient httpTask = new QDHttpClient.Builder().build();
        httpTask.enqueueGet(this.toString(), Urls.getComicSubscriptionInfoUrl(bookId, null), new ResponseListener() {
            @Override
            public void onResponse(QDHttpResp resp) {
                if (null != resp) {
                    JSONObject result = resp.toJson();
                    int responseStatus = result.optInt("Result");
                    if (responseStatus == 0) {

                        JSONObject data = result.optJSONObject("Data");
                        if (null != data) {
                            // The book-level status is stored even when the response has no
                            // per-section list.
                            buyStatus = data.optInt("BuyStatus");
                            JSONArray array = data.optJSONArray("SectionBuyStatusList");
                            if (null != array && array.length() > 0) {
                                // Matches each section against every response entry by id, so 200
                                // sections and 200 entries mean 40,000 comparisons; sections with
                                // no matching entry keep their previous status.
                                for (int i = 0; i < sectionInfos.size(); i++) {
                                    ComicSectionInfo p = sectionInfos.get(i);
                                    if (p != null) {
                                        for (int ii = 0; ii < array.length(); ii++) {
                                            JSONObject item = array.optJSONObject(ii);
                                            if (null != item) {
                                                String sectionId = item.optString("SectionId");
                                                int status = item.optInt("BuyStatus");
                                                if (sectionId.equals(p.getSectionId())) {
                                                    p.setBuyStatus(new QDSectionBuyStatus(sectionId, status));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                // Message 3 pushes the updated statuses and display mode to the adapter.
                uiHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(QDHttpResp resp) {
            }
        });
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE".equals(intent.getAction())) {
                // Only a popup that is currently showing is reloaded after login.
                if (null != orderDialog && orderDialog.isShowing()) {
                    orderDialog.reload();
                }
            }
        }
    };

    /**
     * Assigned in onStart; it is unregistered before each re-registration and again in onDestroy.
     */
    private BroadcastReceiver chargeReceiver;

    private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback() {
        @Override
        public void onPayResult(int result) {
            onChargeChanged(result);
        }
    };

    private void onChargeChanged(final int result) {
        // Result 0 refreshes the popup's buy status and the dialog's balance; any other result is
        // ignored.
        if (result == 0) {
            if (null != orderDialog) orderDialog.loadBuyStatus();
            if (null != batchDialog) batchDialog.scheduleBalanceRefresh();
        }
    }


    private final ComicDownloadListener downloadListener = new ComicDownloadListener() {

        @Override
        public void onAllFinished() {
        }

        @Override
        public void onSectionStart(ComicSection section) {
        }

        @Override
        public void onSectionsAdded(HashMap<String, ComicSection> list, boolean onlyWifi) {
        }

        @Override
        public void onSectionProgress(ComicSection section, int percent, long current, long total) {
        }

        @Override
        public void onSectionFailed(ComicSection section, int code, String message) {
        }

        @Override
        public void onSectionQueued(ComicSection section, boolean onlyWifi) {
        }

        @Override
        public void onSectionFinished(ComicSection section, long size) {
            // Only finished sections of this book, with ids compared case-insensitively, trigger a
            // refresh of buy statuses and download flags.
            if (null != section && bookId.equalsIgnoreCase(section.comicId)) {
                loadBuyStatus();
                showFooter();
            }
        }
    };


    @Override
    public void onItemLongClick(View v, int pos) {
    }

    @Override
    public void onItemClick(View v, int pos) {
        if (null != sectionInfos) {
            // Maps the displayed position back to an ascending index; with 10 sections, reversed
            // position 0 is index 9.
            int index = reversed ? sectionInfos.size() - 1 - pos : pos;
            ComicSectionInfo comicSection = sectionInfos.get(index);
            // Opens the reader at the tapped section and then closes the directory.
            ComicHelper.getInstance().openComic(DalsaTorDirectoryActivity.this, bookId, comicSection.getSectionId(), comicSection.getSectionIndex(), "", 0, true);
            UedasUidLoader.track("qd_M_comiccatalog_hclick", false, new IdNamePair(20161017, bookId));
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {

    }

    public boolean isSectionDownloaded(String sectionId) {
        // A section counts as downloaded exactly when its download path exists on disk; this
        // relies on the manager's app context set up in onCreate.
        File f = new File(ComicDownloadPaths.getSectionPath(
                ComicManager.getInstance().getAppContext().getContext(), bookId, sectionId));
        return f.exists();
    }

    public void scrollToPosition(int pos) {
        int fp = refreshLayout.getLayoutManager().findFirstVisibleItemPosition();
        int lp = refreshLayout.getLayoutManager().findLastVisibleItemPosition();
        // A target at or above the first visible row is scrolled to directly.
        if (pos <= fp) {
            refreshLayout.getQDRecycleView().scrollToPosition(pos);
        } else if (pos <= lp) {
            // The child index is pos - 3 - fp, clamped to 0; pos 20 with fp 12 gives child 5,
            // whose top is then scrolled to headerOffset.
            int offset = pos - 3 - fp;
            offset = offset < 0 ? 0 : offset;
            int doff = refreshLayout.getQDRecycleView().getChildAt(offset).getTop() - headerOffset;
            refreshLayout.getQDRecycleView().scrollBy(0, doff);
        } else {
            // Target is below the visible range: jump there and fine-tune the offset in onScrolled
            refreshLayout.getQDRecycleView().scrollToPosition(pos);
            scrollPending = true;
        }
    }

    @Override
    public void onNoticeClick() {
        // Does the same work as a pull-to-refresh but does not set the refreshing flag.
        loadBuyStatus();
        showFooter();
    }
}
