/*
 * Drives a screen where the user picks sections of one comic, buys the unpaid ones and queues them
 * for download. On creation it loads the full section list and then each section's buy status,
 * which includes the account balance. Taps and the filter menu edit a shared list of selected
 * section ids, and refreshPriceSummary turns that list into a count, a price and a choice between
 * the buy button and the quick-charge bar. Buying sends one request for the priced unpaid sections
 * and then hands every selected section to the download manager. Download events arrive through a
 * listener and update the progress text. Most UI changes are routed through message codes handled
 * on a single Handler callback.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.audiobook.util.MainThreadPoster;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicExecutor;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.ComicDownloadListener;
import com.jaltelio.QDReader.comic.download.ComicDownloadManager;
import com.jaltelio.QDReader.comic.download.DownloadProgress;
import com.jaltelio.QDReader.comic.download.DownloadTask;
import com.jaltelio.QDReader.comic.entity.Comic;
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
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.progressbar.CircleProgressBar;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScroller;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScrollerViewProvider;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicBatchOrderAdapter;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.ui.widget.PopupMenu;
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

/**
 * Activity that also serves as the callback for its own UiHandler. Network and download callbacks
 * post message codes rather than editing the list adapter directly, so list refreshes and state
 * resets all run in handleMessage.
 */
public class DalsaTorDownloadActivity extends BaseActivity implements Handler.Callback
{
  private Comic comic = null;
  /**
   * Map of queued download sections, replaced whole by the download listener when it reports a
   * loaded batch. It is read when counting sections that are not yet finished and when building
   * the progress text.
   */
  public volatile Map<String, ComicSection> sectionMap = null;
  /**
   * All sections of the comic, in server order. Positions in this list are the adapter positions
   * used by clicks and scrolling.
   */
  private ArrayList<ComicSectionInfo> sections = new ArrayList();
  /**
   * Sections of the current batch that have not reported back yet. When it becomes empty,
   * onSectionDownloadDone shows the final toast and resets the screen.
   */
  private ArrayList<ComicSectionInfo> downloadingSections = new ArrayList();

  private ComicBatchOrderAdapter sectionAdapter;

  /**
   * Ids of the checked sections. This is the only selection state; the adapter receives it on each
   * message 0, and the price summary and buying both read it.
   */
  private ArrayList<String> selectedSectionIds = new ArrayList();
  private String comicId = null;
  /**
   * Price of the selected unpaid sections, set by refreshPriceSummary. It holds -1 until the first
   * summary runs.
   */
  private int totalPrice = -1;
  private int batchTotalCount = 0;
  /**
   * Compared with sections.size() in handleMessage 0; when the two are equal, the filter button is
   * hidden.
   */
  private int completedSectionCount = 0;
  /**
   * Index of the current filter menu entry, used to highlight that entry when the popup reopens.
   * It is reset to 0 after a batch finishes.
   */
  private int filterType = 0;

  /**
   * Time of the last toast shown at once. Message 1 uses it to hold back a second toast that
   * arrives within 2000 ms.
   */
  private long lastToastTime = 0L;

  /**
   * Set once the buy-status request has answered, whether it succeeded or failed. Until then the
   * order button shows the loading text.
   */
  private boolean sectionsLoaded = false;

  /**
   * True from the moment a batch starts until the buy request answers (message 2 or 3) or the
   * batch is reset. While it is true, item clicks are ignored and the buy button stays disabled.
   */
  private boolean buyInProgress = false;

  /**
   * True while sections are being queued or downloaded. Item clicks and the buy button are locked
   * while it is set.
   */
  private boolean downloadInProgress = false;

  private boolean batchSucceeded = true;

  /**
   * Checked by message 6, which refreshPriceSummary sends each time it runs. When true, a buy
   * starts right after the summary is rebuilt. It is cleared after every check and on a buy-status
   * failure.
   */
  private boolean buyAfterLoad = false;

  /**
   * True while the list is being dragged or is settling. Message 0 skips the adapter refresh while
   * it is set.
   */
  private boolean userScrolling = false;

  private TextView btnBack;

  private TextView btnFilter;

  private TextView titleView;

  private View emptyView;

  private RecyclerView recyclerView;

  private LinearLayoutManager layoutManager;

  private LinearLayout priceBottomLayout;

  private TextView buyCountView;

  private TextView buyPriceView;

  private View priceDotView;

  private View mtmPriceView;

  private TextView balanceView;

  private LinearLayout buyButtonLayout;

  private TextView batchOrderTextView;

  private ProgressBar batchOrderProgress;

  private QuickChargeView quickChargeView;

  private ChargeWayItem chargeWayItem;

  private FastScroller fastScroller;

  private PopupMenu filterPopup;

  /**
   * Height of 30 dp in pixels, used as the fallback scroll distance when a pending jump cannot
   * find its target view.
   */
  private int headerHeightPx;

  private UiHandler uiHandler;
  /**
   * Buy results gathered across the lifetime of the screen. Its id lists are created in onCreate
   * so that mergeBuyResult can add to them without null checks.
   */
  private QDBuyComicSectionResult buyResult;
  public ComicAppContext comicAppManager;
  private DalsaTorManager comicManager;
  private ComicDataLoader comicDataSource;
  /**
   * Account balance from the buy-status response, in the same integer units as section prices. -1
   * means it has not been loaded yet, and the price summary then hides the charge amount.
   */
  protected int balance = -1;

  /**
   * Price of the whole comic from the buy-status response. When buyType is 1 and a selected
   * section is unpaid, this price is shown instead of the summed section prices.
   */
  private int fullBookPrice = 0;

  /**
   * Read from the "comicBuyType" intent extra. The value 1 switches the code to whole-comic
   * selection, whole-comic pricing and buy mode 2 in the purchase request.
   */
  protected int buyType;

  /**
   * Number of queued sections whose history status is not 104, counted when the download manager
   * reports a loaded batch. It is the denominator of the percentage text.
   */
  private int totalDownloadCount;

  /**
   * Set to waiting plus downloading sections from the latest progress snapshot, so it is the
   * number still outstanding. The percentage is computed as (totalDownloadCount - finishedCount) *
   * 100 / totalDownloadCount.
   */
  private int finishedCount;

  private int failedCount;

  private CircleProgressBar chargeProgressBar;

  private BroadcastReceiver networkReceiver2;

  /**
   * Section id from the intent. When it is present, the list opens at that section instead of at
   * the first section that is not downloaded.
   */
  private String initialSectionId;

  /**
   * Adapter position to bring into view. It is -1 when selectInitialSection finds no match;
   * onScrolled clamps it to the valid range before using it.
   */
  private int targetPosition;

  /**
   * Set when scrollToPosition jumps to a position beyond the visible range. The next onScrolled
   * callback then makes a second, finer adjustment once the target's views exist.
   */
  private boolean scrollPending = false;

  /**
   * Keeps userScrolling in step with the RecyclerView scroll state: dragging (1) and settling (2)
   * set it, idle (0) clears it. The onScrolled half finishes any jump left pending by
   * scrollToPosition.
   */
  private RecyclerView.OnScrollListener scrollStateListener=new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
      switch (newState) {
      case 0:
        Logger.d("SCROLL_STATE_IDLE");
        DalsaTorDownloadActivity.this.userScrolling = false;
        break;
      case 1:
        Logger.d("SCROLL_STATE_DRAGGING");
        DalsaTorDownloadActivity.this.userScrolling = true;
        break;
      case 2:
        Logger.d("SCROLL_STATE_SETTLING");
        DalsaTorDownloadActivity.this.userScrolling = true;
        break;
      default:
        Logger.d("SCROLL_STATE_DEFAULT");
      }
      super.onScrollStateChanged(view, newState);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
      // finish a jump to a position that was still off screen
      if (DalsaTorDownloadActivity.this.scrollPending) {
        DalsaTorDownloadActivity.this.scrollPending = false;
        // The target is clamped into [0, size - 1]. For example, with 50 sections a target of 60
        // becomes 49 and a target of -1 becomes 0.
        int i = DalsaTorDownloadActivity.this.targetPosition;
        int j = i;
        int k;
        if (i >= DalsaTorDownloadActivity.this.sections.size()) {
          j = DalsaTorDownloadActivity.this.sections.size() - 1;
        }
        if (j < 0) {
          k = 0;
        }
        else
        {
          k = j;
        }
        // Converts the adapter position to a child index one below its offset from the first
        // visible item. For example, target 20 with first visible 15 gives child index 4.
        k = k - DalsaTorDownloadActivity.this.layoutManager.findFirstVisibleItemPosition() - 1;
        // Scrolls by that child's top when the index falls inside the attached children. Otherwise
        // it scrolls up by the header height, since the view cannot be measured.
        if ((k >= 0) && (k < DalsaTorDownloadActivity.this.recyclerView.getChildCount())) {
          j = DalsaTorDownloadActivity.this.recyclerView.getChildAt(k).getTop();
        }
        else {
          j = 0 - DalsaTorDownloadActivity.this.headerHeightPx;
        }
        DalsaTorDownloadActivity.this.recyclerView.scrollBy(0, j);
      }
    }
  };

  /**
   * Handles taps on list rows. The row's tag carries the adapter position and view holder, and the
   * position indexes sections.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId())
      {
      default:
        break;
      case R.id.layoutRoot:
        // The tap is ignored while a buy or download runs, and also before any sections or buy
        // status have arrived.
        if (DalsaTorDownloadActivity.this.initRiskHandler()) {
          ComicBatchOrderAdapter.BatchOrderTag tag = (ComicBatchOrderAdapter.BatchOrderTag)view.getTag();
          int position = tag.position;
          ComicBatchOrderAdapter.BatchOrderViewHolder holder = tag.viewHolder;
          ComicSectionInfo info = (ComicSectionInfo)DalsaTorDownloadActivity.this.sections.get(position);
          // Sections that are already downloaded cannot be toggled.
          if (!DalsaTorDownloadActivity.this.isSectionDownloaded(info.getSectionId())) {
            // The checkbox is flipped by animating it to the opposite of its current state, and
            // the new state is then read back to decide whether to add or remove the id.
            if (holder.checkBox.isChecked())
              holder.checkBox.setCheckAnimation(false);
            else {
              holder.checkBox.setCheckAnimation(true);
            }
            boolean checked = holder.checkBox.isChecked();
            // When buyType is 1, tapping a priced section checks or unchecks every section at
            // once, because the purchase covers the whole comic.
            if ((DalsaTorDownloadActivity.this.buyType == 1) && (info.getBuyStatus() != null) && (info.getBuyStatus().price > 0)) {
              DalsaTorDownloadActivity.this.selectAllSections(checked);
              DalsaTorDownloadActivity.this.refreshPriceSummary();
              DalsaTorDownloadActivity.this.uiHandler.sendEmptyMessage(0);
            }
            else
            {
              // Ordinary toggle: only this section's id is added or removed. The summary and the
              // list are then refreshed.
              if (checked)
                DalsaTorDownloadActivity.this.selectedSectionIds.add(info.getSectionId());
              else {
                DalsaTorDownloadActivity.this.selectedSectionIds.remove(info.getSectionId());
              }
              DalsaTorDownloadActivity.this.refreshPriceSummary();
              DalsaTorDownloadActivity.this.uiHandler.sendEmptyMessage(0);
            }
          }
        }
        break;
      }
    }
  };

  /**
   * Handles the back button, the filter button and the buy button. The buy button goes through
   * buySelected, which checks the network and the selection before anything is bought.
   */
  private View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId())
      {
      default:
        break;
      case R.id.btn_back:
        DalsaTorDownloadActivity.this.finish();
        break;
      case R.id.btn_filter:
        // The popup is rebuilt before each show, and its highlighted entry is set from filterType.
        // The arrow drawable flips upward here and back downward in the dismiss listener.
        DalsaTorDownloadActivity.this.showPrepare();
        DalsaTorDownloadActivity.this.filterPopup.setSelectedIndex(DalsaTorDownloadActivity.this.filterType);

        DalsaTorDownloadActivity.this.filterPopup.show(view, true);
        DalsaTorDownloadActivity.this.btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_shangjiantou_huise, 0);
        break;
      case R.id.buy_chapter_buy:
        DalsaTorDownloadActivity.this.buySelected();
      }
    }
  };

  /**
   * Sets up the screen in a fixed order. Views and listeners are bound before any request is made,
   * because the response callbacks write to those views. The comic context is initialised on
   * demand, and the download listener is registered before refreshComic so that the current queue
   * state can reach this screen.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comic_download);
    this.uiHandler = new UiHandler(this);
    // ComicHelper is initialised only when no comic app context exists yet. The manager and loader
    // lookups below depend on that context.
    if (ComicManager.getInstance().getAppContext() == null) {
      ComicHelper.getInstance().init(this);
    }
    this.comicAppManager = ComicManager.getInstance().getAppContext();
    this.comicManager = ((DalsaTorManager)this.comicAppManager.getManager(1));
    this.comicDataSource = ((ComicDataLoader)this.comicAppManager.getLoader(1));

    Intent intent = getIntent();
    this.comicId = intent.getStringExtra("comicID");
    this.initialSectionId = intent.getStringExtra("sectionId");
    this.buyType = intent.getIntExtra("comicBuyType", 0);

    // Binds the views, then starts the section-list request, then resets the bottom bar.
    // showHeader issues an asynchronous request, so its callbacks run after showLoadingMore.
    onNoticeClick();
    showHeader();
    showLoadingMore();
    this.buyResult = new QDBuyComicSectionResult();
    this.buyResult.sectionIdListSuccess = new ArrayList();
    this.buyResult.sectionIdListRemain = new ArrayList();

    // Must be paired with removeDownloadListener in onDestroy; both are called with the same
    // downloadListener field.
    this.comicAppManager.addDownloadListener(this.downloadListener, false);
    ComicDownloadManager.getInstance().refreshComic(this.comicId);
    Map<String, Object> params = new HashMap<>();
    params.put("comicId", String.valueOf(this.comicId));
    withParams(this, params);
  }

  @Override
  protected void onStart()
  {
    // The receiver returned here is unregistered in onDestroy. Its callback triggers a delayed
    // reload of the buy status after a payment.
    super.onStart();
    this.networkReceiver2 = ChargeHelper.registerChargeReceiver(this, this.chargeListener);
  }

  /**
   * Looks up every view, sets up the fast scroller against the list and attaches the click
   * listeners. The quick-charge bar gets two actions: recharge the missing amount, or open the
   * full recharge screen.
   */
  private void onNoticeClick() {
    // Unit 1 for applyDimension is density-independent pixels, so this converts 30 dp into pixels
    // for the current screen.
    this.headerHeightPx = ((int)TypedValue.applyDimension(1, 30.0F, getResources().getDisplayMetrics()));
    this.btnBack = ((TextView)findViewById(R.id.btn_back));
    this.btnFilter = ((TextView)findViewById(R.id.btn_filter));
    this.titleView = ((TextView)findViewById(R.id.title));
    this.emptyView = findViewById(R.id.emptyView);
    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler_list));
    this.fastScroller = ((FastScroller)findViewById(R.id.fastScrollBar));
    this.fastScroller.setBubbleColor(-65536);
    this.fastScroller.setHandleColor(-65536);
    this.fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);
    this.fastScroller.setRecyclerView(this.recyclerView);
    FastScrollerViewProvider viewProvider = new FastScrollerViewProvider();
    this.fastScroller.setViewProvider(viewProvider);

    this.priceBottomLayout = ((LinearLayout)findViewById(R.id.buy_chapter_price_bottom));
    this.buyCountView = ((TextView)findViewById(R.id.buy_chapter_count));
    this.buyPriceView = ((TextView)findViewById(R.id.buy_chapter_price));
    this.mtmPriceView = findViewById(R.id.buy_mtm_chapter_price);
    this.priceDotView = findViewById(R.id.buy_chapter_price_dian);
    this.buyButtonLayout = ((LinearLayout)findViewById(R.id.buy_chapter_buy));
    this.batchOrderTextView = ((TextView)findViewById(R.id.batch_order_tv));
    this.balanceView = ((TextView)findViewById(R.id.buy_chapter_banlance));
    this.quickChargeView = ((QuickChargeView)findViewById(R.id.quick_charge_view));
    this.chargeProgressBar = ((CircleProgressBar)findViewById(R.id.charge_progressbar));
    this.batchOrderProgress = ((ProgressBar)findViewById(R.id.batch_order_loading_Progress));

    this.btnFilter.setOnClickListener(this.buttonClickListener);
    this.btnBack.setOnClickListener(this.buttonClickListener);
    this.buyButtonLayout.setOnClickListener(this.buttonClickListener);
    this.quickChargeView.setQuickChargeListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        double amount;
        // Prices are integers divided by 100 to give the charge amount. For example, with
        // totalPrice 250 and balance 100 the charge is 1.5; with buyType 1 the whole fullBookPrice
        // is charged.
        if (DalsaTorDownloadActivity.this.buyType == 1)
          amount = DalsaTorDownloadActivity.this.fullBookPrice / 100.0D;
        else {
          amount = (DalsaTorDownloadActivity.this.totalPrice - DalsaTorDownloadActivity.this.balance) / 100.0D;
        }
        amount = ChargeHelper.roundDouble(amount, 2);
        ChargeHelper.startRecharge(DalsaTorDownloadActivity.this, amount, DalsaTorDownloadActivity.this.chargeWayItem, null);
      }
    });
    this.quickChargeView.setOtherChargeListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        DalsaTorDownloadActivity.this.notifyLanguageChanged();
      }
    });
  }

  /**
   * Puts the bottom bar into its waiting state: the quick-charge bar and spinner are hidden and
   * the buy button is disabled. The last used charge method is shown as the alternative option.
   */
  private void showLoadingMore()
  {
    this.quickChargeView.setVisibility(8);
    this.buyButtonLayout.setEnabled(false);
    this.batchOrderProgress.setVisibility(8);

    ChargeWayItem item = ChargeInfoSetManager.getIntence().getLastChargeWay();
    this.quickChargeView.showOtherCharge(item);
  }

  /**
   * Requests the full section list. A reply with Result 0 replaces sections, builds the adapter
   * and then requests the buy status. Any other Result value leaves the list empty and sends no
   * follow-up request.
   */
  private void showHeader() {
    this.sections.clear();
    new QDHttpClient.Builder().build().enqueueGet(toString(), Urls.getFullSectionListUrl(this.comicId), new ResponseListener()
    {
      @Override
      public void onSuccess(QDHttpResp resp)
      {
        JSONObject json = resp.toJson();
        if (json.optInt("Result") == 0) {
          JSONArray array = json.optJSONArray("Data");
          if ((array != null) && (array.length() > 0)) {
            // The list is cleared again right before filling it, because clear() in the outer
            // method ran before the request was sent.
            DalsaTorDownloadActivity.this.sections.clear();
            for (int i = 0; i < array.length(); i++) {
              try {
                JSONObject item = array.getJSONObject(i);
                ComicSectionInfo info = new ComicSectionInfo(item);
                DalsaTorDownloadActivity.this.sections.add(info);
                // Downloaded sections are counted as they are parsed. An entry that fails to parse
                // is skipped without stopping the loop.
                if (DalsaTorDownloadActivity.this.isSectionDownloaded(info.getSectionId()))
                  DalsaTorDownloadActivity.this.completedSectionCount += 1;
              }
              catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
              }
            }
          }
          // The adapter is built before the buy status is fetched, so rows appear first and their
          // prices are filled in later.
          DalsaTorDownloadActivity.this.showFooter();
          DalsaTorDownloadActivity.this.loadBuyStatus(true);
        }
      }

      // A failed request only posts a toast. The list stays empty, and sectionsLoaded is never
      // set.
      @Override
      public void onFailure(QDHttpResp resp) {
        Message message = new Message();
        message.what = 1;
        message.obj = DalsaTorDownloadActivity.this.getString(R.string.huoqu_shuji_xinxi_shibai);
        DalsaTorDownloadActivity.this.uiHandler.sendMessage(message);
      }
    });
  }

  /**
   * Fetches the balance, the whole-comic price and each section's buy status. The parsing callback
   * writes these onto the matching entries in sections; the success and failure callbacks update
   * the UI and rebuild the price summary.
   */
  private void loadBuyStatus(final boolean showProgress) {
    new QDHttpClient.Builder().build().enqueueGet(toString(), Urls.getComicSubscriptionInfoUrl(this.comicId, (List) null), new ResponseListener()
    {
      // Runs the parsing before calling super. A status whose SectionId matches no loaded section
      // is dropped, and a section the server does not list keeps its previous status.
      @Override
      public void onResponse(QDHttpResp resp) {
        super.onResponse(resp);

        JSONObject json = resp.toJson();
        if (json.optInt("Result") == 0) {
          JSONObject data = json.optJSONObject("Data");
          if (data != null) {
            DalsaTorDownloadActivity.this.balance = data.optInt("Balance");
            DalsaTorDownloadActivity.this.fullBookPrice = data.optInt("FullBookPrice");
            JSONArray array = data.optJSONArray("SectionBuyStatusList");
            if ((array != null) && (array.length() > 0)) {
              for (int i = 0; i < array.length(); i++) {
                try {
                  JSONObject item = array.getJSONObject(i);
                  String sectionId = item.optString("SectionId");
                  int buyStatus = item.optInt("BuyStatus");
                  int price = item.optInt("QdPrice");
                  // Linear search per status entry, so a list of n sections with n status entries
                  // costs n squared comparisons. Every matching section receives the new status
                  // object.
                  Iterator iterator = DalsaTorDownloadActivity.this.sections.iterator();
                  while (iterator.hasNext()) {
                    ComicSectionInfo info = (ComicSectionInfo)iterator.next();
                    if (sectionId.equals(info.getSectionId())) {
                      QDSectionBuyStatus status = new QDSectionBuyStatus(sectionId, buyStatus);
                      status.price = price;
                      info.setBuyStatus(status);
                    }
                  }
                }
                catch (JSONException e) {
                  ThrowableExtension.printStackTrace(e);
                }
              }
            }
          }
        }
      }

      // Turns prices on in the adapter and hides the charge spinner shown after a payment. The
      // spinner below the order button is hidden only for the initial load.
      @Override
      public void onSuccess(QDHttpResp resp) {
        if (DalsaTorDownloadActivity.this.sectionAdapter != null) {
          DalsaTorDownloadActivity.this.sectionAdapter.setShowPrice(true);
        }
        DalsaTorDownloadActivity.this.chargeProgressBar.setVisibility(8);

        if (showProgress) {
          DalsaTorDownloadActivity.this.batchOrderProgress.setVisibility(8);
        }
        DalsaTorDownloadActivity.this.uiHandler.sendEmptyMessage(0);

        // Both outcomes mark the data as loaded, so the order button leaves its loading state even
        // when the status request fails.
        if (!DalsaTorDownloadActivity.this.sectionsLoaded) {
          DalsaTorDownloadActivity.this.sectionsLoaded = true;
        }
        DalsaTorDownloadActivity.this.refreshPriceSummary();
      }

      // On failure, any pending buy is cancelled and the error text is posted as a toast before
      // the summary is rebuilt with whatever status was already known.
      @Override
      public void onFailure(QDHttpResp resp) {
        DalsaTorDownloadActivity.this.buyAfterLoad = false;
        if (showProgress) {
          DalsaTorDownloadActivity.this.batchOrderProgress.setVisibility(8);
        }
        Message message = new Message();
        message.obj = resp.getErrorMessage();
        message.what = 1;
        DalsaTorDownloadActivity.this.uiHandler.sendMessage(message);

        if (!DalsaTorDownloadActivity.this.sectionsLoaded) {
          DalsaTorDownloadActivity.this.sectionsLoaded = true;
        }
        DalsaTorDownloadActivity.this.refreshPriceSummary();
      }
    });
  }

  /**
   * Attaches the adapter to the list on every call, picks the initial section and then scrolls to
   * it. The adapter is created only once and reused afterwards.
   */
  private void showFooter()
  {
    if (this.sectionAdapter == null) {
      this.sectionAdapter = new ComicBatchOrderAdapter(this);
    }
    this.sectionAdapter.setChapters(this.sections);
    this.sectionAdapter.setItemClickListener(this.itemClickListener);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setAdapter(this.sectionAdapter);
    this.recyclerView.addOnScrollListener(this.scrollStateListener);

    if ((this.sections != null) && (this.sections.size() > 0)) {
      this.recyclerView.setVisibility(0);
      this.emptyView.setVisibility(8);

      // The initial selection is applied before message 0 is sent, so the first list refresh
      // already shows it checked.
      this.targetPosition = selectInitialSection();
    }
    else {
      this.recyclerView.setVisibility(8);
      this.emptyView.setVisibility(0);
    }
    this.uiHandler.sendEmptyMessage(0);

    // The scroll is issued only after a non-empty list has been attached, because scrollToPosition
    // reads visible positions from layoutManager.
    if ((this.sections != null) && (this.sections.size() > 0))
      scrollToPosition(this.targetPosition);
  }

  /**
   * Returns the index to scroll to and may select one section. Without an initial id, the first
   * section that is not downloaded is selected. With an id, that section is selected only when it
   * is not downloaded, but its index is returned either way. -1 means no section matched.
   */
  private int selectInitialSection()
  {
    for (int i = 0; i < this.sections.size(); i++) {
      ComicSectionInfo info = this.sections.get(i);
      if (this.initialSectionId == null) {
        if (!isSectionDownloaded(info.getSectionId())) {
          this.selectedSectionIds.add(info.getSectionId());
          this.uiHandler.sendEmptyMessage(0);
          return i;
        }
      }
      else if (info.getSectionId().equals(this.initialSectionId)) {
        if (!isSectionDownloaded(info.getSectionId())) {
          this.selectedSectionIds.add(info.getSectionId());
          this.uiHandler.sendEmptyMessage(0);
        }
        return i;
      }
    }

    return -1;
  }

  /**
   * Brings a position into view in three ways, depending on where it lies. At or above the first
   * visible item, the list jumps there directly. Inside the visible range, it scrolls so the row
   * three above the target reaches the top. Below the visible range, it jumps first and leaves a
   * correction for onScrolled.
   */
  public void scrollToPosition(int position) {
    int i = this.layoutManager.findFirstVisibleItemPosition();
    int j = this.layoutManager.findLastVisibleItemPosition();
    int m;
    if (position <= i) {
      this.recyclerView.scrollToPosition(position);
    }
    else if (position <= j) {
      // The child index is the target minus 3 minus the first visible position, floored at 0. For
      // example, target 10 with first visible 5 uses child 2, whose top becomes the scroll
      // distance.
      int k = position - 3 - i;
      m = k;
      if (k < 0) {
        m = 0;
      }
      k = this.recyclerView.getChildAt(m).getTop();
      this.recyclerView.scrollBy(0, k);
    }
    else {
      this.recyclerView.scrollToPosition(position);
      this.scrollPending = true;
    }
  }

  /**
   * Gate for row taps. No buy or download may be running, and either the buy status has loaded or
   * the section list is non-empty.
   */
  private boolean initRiskHandler()
  {
    return (!this.buyInProgress) && ((this.sectionsLoaded) || (this.sections.size() > 0)) && (!this.downloadInProgress);
  }

  private void selectAllSections(boolean select) {
    updateSelection(select);
  }

  /**
   * With true, every section id is appended to the selection without checking for ids already
   * present. With false, only sections known to be unpaid are removed; paid sections and sections
   * with no status stay selected.
   */
  private void updateSelection(boolean select) {
    ComicSectionInfo info;
    if (select)
    {
      for (int i = 0; i < this.sections.size(); i++) {
        info = (ComicSectionInfo)this.sections.get(i);
        this.selectedSectionIds.add(info.getSectionId());
      }
    }
    else
    {
      int i = 0;
      while (i < this.sections.size()) {
        info = (ComicSectionInfo)this.sections.get(i);
        if ((info.getBuyStatus() != null) && (!info.getBuyStatus().isSectionPaid())) {
          this.selectedSectionIds.remove(info.getSectionId());
        }
        i++;
      }
    }
  }

  /**
   * Opens the recharge screen with a fixed source tag and request code 119.
   */
  private void notifyLanguageChanged()
  {
    openRechargeWithSource("BuyActivity", 119);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 111 with RESULT_OK (-1) passes the OK result back to the caller and closes this
    // screen. Request 100 closes it unless isRefreshing() reports true.
    if ((requestCode == 111) && (resultCode == -1)) {
      setResult(-1);
      finish();
    }
    else if ((requestCode == 100) && 
      (!isRefreshing()))
      finish();
  }

  /**
   * Applies the chosen filter, relabels the filter button and rebuilds the summary. Indexes 0 to 3
   * follow the order in which showPrepare adds the menu entries.
   */
  private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
    @Override
    public void onItemClick(int index) {
      // Stored before applying, so the next time the popup opens it highlights this entry.
      DalsaTorDownloadActivity.this.filterType = index;
      switch (index) {
      case 0:
        DalsaTorDownloadActivity.this.applyFilter(0);
        DalsaTorDownloadActivity.this.btnFilter.setText(DalsaTorDownloadActivity.this.getString(R.string.batch_filter_none));
        break;
      case 1:
        DalsaTorDownloadActivity.this.applyFilter(1);
        DalsaTorDownloadActivity.this.btnFilter.setText(DalsaTorDownloadActivity.this.getString(R.string.batch_filter_all));
        break;
      case 2:
        DalsaTorDownloadActivity.this.applyFilter(2);
        DalsaTorDownloadActivity.this.btnFilter.setText(DalsaTorDownloadActivity.this.getString(R.string.audio_filter_free));
        break;
      case 3:
        DalsaTorDownloadActivity.this.applyFilter(3);
        DalsaTorDownloadActivity.this.btnFilter.setText(DalsaTorDownloadActivity.this.getString(R.string.audio_filter_unbuy));
        break;
      default:
        break;
      }
      // The refresh is skipped until the adapter exists; applyFilter itself also does nothing
      // while sections is empty.
      if (DalsaTorDownloadActivity.this.sectionAdapter != null) {
        DalsaTorDownloadActivity.this.uiHandler.sendEmptyMessage(0);
        DalsaTorDownloadActivity.this.refreshPriceSummary();
      }
    }
  };

  /**
   * Creates the filter popup once and then clears and refills it before each show. The four
   * entries are added in the index order that menuItemClickListener expects.
   */
  private void showPrepare()
  {
    if (this.filterPopup == null)
      this.filterPopup = new PopupMenu(this);
    else
      this.filterPopup.clear();
    this.filterPopup.setBoldSelected(true);
    this.filterPopup.setSelectedColor(ContextCompat.getColor(this, R.color.color_3b3f47));
    this.filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss() {
        DalsaTorDownloadActivity.this.btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_xiajiantou_huise, 0);
      }
    });
    this.filterPopup.addItem(getString(R.string.batch_filter_none));
    this.filterPopup.addItem(getString(R.string.batch_filter_all));
    this.filterPopup.addItem(getString(R.string.audio_filter_free));
    this.filterPopup.addItem(getString(R.string.audio_filter_unbuy));
    this.filterPopup.setOnMenuItemClickListener(this.menuItemClickListener);
  }

  /**
   * Rebuilds the bottom bar from the current selection. j counts the selected sections, k sums the
   * prices of selected unpaid pay-type-1 sections, and m tells whether any of those sections are
   * unpaid. Example: three selected sections, one free and two unpaid at 30 and 50, with balance
   * 60, give count 3, price 80 and a quick charge of 0.2 instead of the buy button.
   */
  private void refreshPriceSummary()
  {
    int j = 0;
    int k = 0;
    // stays 1 while no selected section still has to be bought
    int m = 1;
    for (int n = 0; n < this.sections.size(); n++) {
      ComicSectionInfo info = (ComicSectionInfo)this.sections.get(n);
      if (this.selectedSectionIds.contains(info.getSectionId())) {
        j++;
        // Only sections with pay type 1 and a known unpaid status add to the price; free, paid and
        // not-yet-loaded sections add 0.
        if ((info.getPayType() == 1) && (info.getBuyStatus() != null) && (!info.getBuyStatus().isSectionPaid())) {
          k += info.getBuyStatus().price;
        }
        if ((info.getPayType() != 1) || (info.getBuyStatus() == null) || (info.getBuyStatus().isSectionPaid()))
        {
          continue;
        }

        m = 0;
      }
    }

    // Negative totals, which only negative server prices could produce, are shown as 0.
    k = k >= 0 ? k : 0;

    this.buyCountView.setText(String.valueOf(j));
    this.totalPrice = k;

    // The last used charge method is read again on every refresh. Its name is used as the
    // quick-charge label, with the missing amount appended once the balance is known.
    this.chargeWayItem = ChargeInfoSetManager.getIntence().getLastChargeWay();
    this.quickChargeView.showOtherCharge(this.chargeWayItem);
    if (this.balance != -1) {
      double amount = (k - this.balance) / 100.0D;
      amount = ChargeHelper.roundDouble(amount, 2);
      String chargeText = this.chargeWayItem.Name + " ¥ " + amount;
      this.quickChargeView.setQuickChargeText(chargeText);
      this.balanceView.setText(String.valueOf(this.balance));
    } else {
      this.quickChargeView.setQuickChargeText(this.chargeWayItem.Name);
    }
    // The order button reads "download" when the selection costs nothing or is empty, "subscribe
    // and download" when something must be bought, and shows loading text until the buy status
    // arrives.
    if (this.sectionsLoaded) {
      if (j > 0) {
        if (k == 0)
          this.batchOrderTextView.setText(R.string.xiazai);
        else
          this.batchOrderTextView.setText(R.string.dingyue_xiazai);
      }
      else {
        this.batchOrderTextView.setText(R.string.xiazai);
      }
    }
    else {
      this.batchOrderTextView.setText(R.string.loading_title);
    }

    // For whole-comic buying with an unpaid selection, the whole-comic price is shown and compared
    // with the balance instead of the summed section prices.
    if ((this.buyType == 1) && (m == 0)) {
      this.buyPriceView.setVisibility(0);
      this.priceDotView.setVisibility(0);
      this.mtmPriceView.setVisibility(8);
      this.buyPriceView.setText(String.valueOf(this.fullBookPrice));
      if (this.fullBookPrice > this.balance) {
        this.quickChargeView.setVisibility(0);
        this.buyButtonLayout.setVisibility(8);
      } else {
        this.buyButtonLayout.setVisibility(0);
        this.quickChargeView.setVisibility(8); }
    }
    else {
      this.buyPriceView.setVisibility(0);
      this.buyPriceView.setText(String.valueOf(k));
      this.priceDotView.setVisibility(0);
      this.mtmPriceView.setVisibility(8);

      // The quick-charge bar replaces the buy button only when the balance is known and too low.
      // With balance -1, the buy button stays visible.
      if (k > this.balance) {
        if (this.balance != -1) {
          this.quickChargeView.setVisibility(0);
          this.buyButtonLayout.setVisibility(8); } else {
          this.buyButtonLayout.setVisibility(0);
          this.quickChargeView.setVisibility(8); }
      }
      else {
        this.buyButtonLayout.setVisibility(0);
        this.quickChargeView.setVisibility(8);
      }
    }

    // The buy button is enabled only when nothing is running, no buy is waiting, the status has
    // loaded and at least one section is selected.
    if ((!this.downloadInProgress) && (!this.buyInProgress) && (!this.buyAfterLoad) && (this.sectionsLoaded)) {
      if (j > 0)
        this.buyButtonLayout.setEnabled(true);
      else this.buyButtonLayout.setEnabled(false);
    }
    else {
      this.buyButtonLayout.setEnabled(false);
    }
    // Message 6 starts a waiting buy only now, after the summary reflects the latest prices.
    this.uiHandler.sendEmptyMessage(6);
  }

  /**
   * Replaces the selection according to a filter index. Index 0 leaves it empty. With no sections
   * loaded, the current selection is kept untouched.
   */
  private void applyFilter(int filter) {
    if (this.sections.size() == 0) {
      return;
    }
    this.selectedSectionIds.clear();
    for (int i = 0; i < this.sections.size(); i++) {
      ComicSectionInfo info = (ComicSectionInfo)this.sections.get(i);

      switch (filter) {
      // Filter 1: every section that is not downloaded.
      case 1:
        if (!isSectionDownloaded(info.getSectionId())) {
          this.selectedSectionIds.add(info.getSectionId());
        }
        break;
      // Filter 2: sections that are not downloaded and need no payment, meaning pay type other
      // than 1, or pay type 1 already paid.
      case 2:
        if (((info.getPayType() != 1) && (!isSectionDownloaded(info.getSectionId()))) || ((info.getPayType() == 1) && (info.getBuyStatus() != null) && (info.getBuyStatus().isSectionPaid()) && (!isSectionDownloaded(info.getSectionId()))))
        {
          this.selectedSectionIds.add(info.getSectionId());
        }
        break;
      // Filter 3: every unpaid pay-type-1 section with a known status, whether or not it is
      // downloaded.
      case 3:
        if ((info.getPayType() == 1) && (info.getBuyStatus() != null) && (!info.getBuyStatus().isSectionPaid()))
        {
          this.selectedSectionIds.add(info.getSectionId());
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Looks up the download history for this comic, section and current user; a missing history
   * counts as not downloaded.
   */
  public boolean isSectionDownloaded(String sectionId)
  {
    DownloadHistory history = this.comicManager.getDownloadHistory(this.comicId, sectionId, ComicManager.getInstance().getAppContext().getUserId());
    // status 104 marks a finished download
    return (history != null) && (history.status == 104);
  }

  /**
   * Entry point for the buy button and for message 6. It does nothing while the activity is
   * finishing, shows a network error when offline, and shows a prompt when the selection is empty.
   * Otherwise it collects the selected sections in list order and starts the batch.
   */
  private void buySelected()
  {
    Logger.e("buySomeChapter");
    if (isFinishing()) {
      return;
    }
    if (!NetworkUtil.isNetworkAvailable()) {
      Message message = new Message();
      message.obj = ErrorCode.getResultMessage(-10004);
      message.what = 1;
      this.uiHandler.sendMessage(message);
      return;
    }
    ArrayList<ComicSectionInfo> selected = new ArrayList();
    int i = 0;
    int k = 0;
    // Sections are collected by walking sections, not selectedSectionIds, so the batch follows
    // list order and ignores ids that match no loaded section.
    for (int j = 0; j < this.sections.size(); j++) {
      ComicSectionInfo info = (ComicSectionInfo)this.sections.get(j);
      if (this.selectedSectionIds.contains(info.getSectionId())) {
        i++;

        if ((info.getPayType() == 1) && (info.getBuyStatus() != null) && (!info.getBuyStatus().isSectionPaid()))
          k += info.getBuyStatus() != null ? info.getBuyStatus().price : 0;

        selected.add(info);
      }
    }
    if (i == 0) {
      Message message = new Message();
      message.obj = getString(R.string.qing_xuanzhe_section);
      message.what = 1;
      this.uiHandler.sendMessage(message);
      return;
    }
    startBatchBuy(selected, k);
  }

  /**
   * Locks the filter and buy controls, records the batch and then takes one of two paths. If any
   * selected section is priced and unpaid, a purchase request is sent first; otherwise the
   * download starts at once. In both paths every selected section is downloaded, not only the
   * bought ones.
   */
  private void startBatchBuy(final ArrayList<ComicSectionInfo> sectionList, int price) {
    this.btnFilter.setClickable(false);
    this.buyButtonLayout.setEnabled(false);
    this.buyButtonLayout.setClickable(false);
    this.batchOrderProgress.setVisibility(0);
    // Set before any request so that row taps and the buy button are blocked during the purchase.
    this.buyInProgress = true;

    // The batch list is filled before any download starts, so onSectionDownloadDone can remove
    // sections from it as they report back.
    this.downloadingSections.clear();
    this.downloadingSections.addAll(sectionList);

    this.batchTotalCount = sectionList.size();
    this.completedSectionCount = 0;

    // sections that still have to be bought before downloading
    ArrayList<String> unpaidSectionIds = new ArrayList();
    // Only pay-type-1 sections with a known unpaid status and a price above 0 are sent for
    // purchase; zero-priced unpaid sections are downloaded without buying.
    for (ComicSectionInfo info : sectionList) {
      if ((info.getPayType() == 1) && (info.getBuyStatus() != null) && (!info.getBuyStatus().isSectionPaid()))
      {
        int j = 0;
        if (info.getBuyStatus() != null)
          j = info.getBuyStatus().price;
        if (j > 0) {
          unpaidSectionIds.add(info.getSectionId());
        }
      }
    }

    // A single request covers all unpaid sections. Buy mode 2 is sent when buyType is 1, otherwise
    // mode 1.
    if (unpaidSectionIds.size() > 0) {
      QDHttpClient client = new QDHttpClient.Builder().build();
      String url = Urls.getBuyComicUrl(this.comicId, unpaidSectionIds, this.buyType == 1 ? 2 : 1);
      client.enqueueGet(toString(), url, new ResponseListener()
      {
        @Override
        public void onSuccess(QDHttpResp resp) {
          try
          {
            ServerResponse response = (ServerResponse)new Gson().fromJson(resp.getData(), new TypeToken<ServerResponse<QDBuyComicSectionResult>>()
            {
            }
            .getType());
            // On server code 0 the buy is recorded locally and the comic is added to the shelf.
            // All selected sections are then queued with buyFirst true. Any parsing exception is
            // handled by the failure path.
            if ((response != null) && (response.code == 0)) {
              DalsaTorDownloadActivity.this.uiHandler.sendEmptyMessage(2);

              DalsaTorDownloadActivity.this.fetchComicInfoAndAddToShelf(DalsaTorDownloadActivity.this.comicId);
              QDBuyComicSectionResult data = (QDBuyComicSectionResult)response.data;
              boolean buyAll;
              if (data.buyType == 2)
                buyAll = true;
              else {
                buyAll = false;
              }
              // Whole-comic purchases (response buyType 2) are saved as buy-all; otherwise the
              // successful section ids are merged into buyResult before it is saved.
              DalsaTorDownloadActivity.this.mergeBuyResult(data, buyAll);
              DalsaTorDownloadActivity.this.notifyBuyResult(DalsaTorDownloadActivity.this.buyResult, buyAll);
              DalsaTorDownloadActivity.this.downloadInProgress = true;

              ArrayList<String> sectionIds = new ArrayList();
              for (ComicSectionInfo info : sectionList) {
                sectionIds.add(info.getSectionId());
              }
              DalsaTorDownloadActivity.this.downloadSections(sectionIds, true);
            }
          } catch (Exception e) {
            onFailure(resp);
          }
        }

        // Removes from the batch every section with pay type other than 2 whose status is unpaid.
        // If any section stays in the batch, the download flag is set; if none stays, the controls
        // are unlocked. In both cases the error is posted as message 3, which clears
        // buyInProgress.
        @Override
        public void onFailure(QDHttpResp resp) {
          DalsaTorDownloadActivity.this.chargeProgressBar.setVisibility(8);
          int i = 0;
          Iterator iterator = sectionList.iterator();
          while (iterator.hasNext()) {
            ComicSectionInfo info = (ComicSectionInfo)iterator.next();
            if ((info.getPayType() != 2) && (!info.getBuyStatus().isSectionPaid())) {
              DalsaTorDownloadActivity.this.downloadingSections.remove(info);
            }
            else
            {
              i = 1;
            }
          }
          if (i != 0) {
            DalsaTorDownloadActivity.this.downloadInProgress = true;
          } else {
            DalsaTorDownloadActivity.this.buyInProgress = false;
            DalsaTorDownloadActivity.this.batchSucceeded = true;
            DalsaTorDownloadActivity.this.btnFilter.setClickable(true);
            DalsaTorDownloadActivity.this.buyButtonLayout.setEnabled(true);
            DalsaTorDownloadActivity.this.buyButtonLayout.setClickable(true);
            DalsaTorDownloadActivity.this.batchOrderTextView.setText(DalsaTorDownloadActivity.this.getString(R.string.batch_download));
            DalsaTorDownloadActivity.this.batchOrderProgress.setVisibility(8);
          }

          Message message = new Message();
          message.what = 3;
          message.obj = resp.getErrorMessage();
          DalsaTorDownloadActivity.this.uiHandler.sendMessage(message);
        }
      });
    }
    else {
      // No purchase is needed, so the download is queued directly and message 2 clears
      // buyInProgress.
      this.downloadInProgress = true;

      ArrayList<String> sectionIds = new ArrayList();
      for (ComicSectionInfo info : sectionList) {
        sectionIds.add(info.getSectionId());
      }
      downloadSections(sectionIds, false);
      this.uiHandler.sendEmptyMessage(2);
    }
  }

  /**
   * Wraps each id in a ComicSection bound to this comic and passes the list on for the network
   * check. An empty or null id list clears downloadInProgress and starts nothing.
   */
  private void downloadSections(ArrayList<String> sectionIds, boolean buyFirst) {
    LinkedList<ComicSection> sectionList = new LinkedList();
    if ((sectionIds != null) && (sectionIds.size() > 0)) {
      for (String sectionId : sectionIds) {
        ComicSection section = new ComicSection();
        section.setComicId(this.comicId);
        section.setSectionId(sectionId);
        sectionList.add(section);
      }
      checkNetworkAndDownload(sectionList, buyFirst);
    } else {
      this.downloadInProgress = false;
    }
  }

  /**
   * Chooses how to start the download based on the network. With no network it only shows a toast.
   * On a non-Wi-Fi connection it asks for confirmation before starting. On Wi-Fi it starts at
   * once.
   */
  public void checkNetworkAndDownload(final LinkedList<ComicSection> sectionList, final boolean buyFirst) {
    if (!NetworkUtil.isNetworkAvailable()) {
      QDToast.show(this, getResources().getString(R.string.no_network_msg), 0);
    } else if (!NetworkUtil.isWifiAvailable()) {
      DialogUtils.showConfirmDialog(this, getResources().getString(R.string.mobile_download), "", getResources().getString(R.string.queding), getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          DalsaTorDownloadActivity.this.startDownloadTask(sectionList, buyFirst);
        }
      }
      , new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Cancelling the dialog unlocks the buttons and clears the download flag.
          DalsaTorDownloadActivity.this.downloadInProgress = false;
          DalsaTorDownloadActivity.this.buyInProgress = false;
          DalsaTorDownloadActivity.this.batchSucceeded = true;
          DalsaTorDownloadActivity.this.btnFilter.setClickable(true);
          DalsaTorDownloadActivity.this.buyButtonLayout.setEnabled(true);
          DalsaTorDownloadActivity.this.buyButtonLayout.setClickable(true);
          DalsaTorDownloadActivity.this.batchOrderTextView.setText(DalsaTorDownloadActivity.this.getString(R.string.batch_download));
          DalsaTorDownloadActivity.this.batchOrderProgress.setVisibility(8);
          dialog.dismiss();
        }
      });
    } else {
      startDownloadTask(sectionList, buyFirst);
    }
  }

  /**
   * Adds the sections to the download manager on the comic executor thread and then refreshes the
   * comic, which lets the manager report the batch through downloadListener. The toast is shown
   * right away on the calling thread, without waiting for the queue.
   */
  @TargetApi(9)
  private void startDownloadTask(final LinkedList<ComicSection> sectionList, final boolean buyFirst)
  {
    ComicExecutor.getInstance().execute(new DownloadTask()
    {
      @Override
      public void run()
      {
        ComicDownloadManager.getInstance().addSections(sectionList, false);
        ComicDownloadManager.getInstance().refreshComic(DalsaTorDownloadActivity.this.comicId);
      }
    }
    );

    // The toast wording depends on whether a purchase came first.
    QDToast.show(this, buyFirst ? getString(R.string.audio_buy_and_downloading) : getString(R.string.audio_start_download), 0);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Drops queued messages and delayed runnables, including held-back toasts and the 5 s
    // buy-status reload, so none of them run after destruction.
    this.uiHandler.removeCallbacksAndMessages(null);
    this.comicAppManager.removeDownloadListener(this.downloadListener);
    unregisterReceiver(this.networkReceiver2);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // 0 refresh list, 1 toast, 2/3 buy request done, 5 reset after download,
    // 6 run a pending buy, 7 download running
    switch (msg.what)
    {
    case 0:
      // A refresh requested during a drag or fling is dropped, not deferred; the adapter picks up
      // the selection on the next message 0.
      if (!this.userScrolling) {
        if (this.sectionAdapter != null) {
          this.sectionAdapter.setSelectedIds(this.selectedSectionIds);
          this.sectionAdapter.notifyDataSetChanged();
        }
      }
      // Hides the filter button, keeping its layout space, once every section counts as completed.
      if (this.completedSectionCount == this.sections.size())
        this.btnFilter.setVisibility(4);
      break;
    case 1:
      final String text = (String)msg.obj;
      long now = System.currentTimeMillis();
      // Toasts are throttled: a toast arriving within 2000 ms of the last immediate one is shown
      // 2000 ms later. For example, toasts at t=0 and t=500 ms appear at 0 and 2500 ms. Delayed
      // toasts do not update lastToastTime.
      if (now - this.lastToastTime > 2000L) {
        this.lastToastTime = now;
        QDToast.show(this, text, 1);
      } else {
        this.uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            QDToast.show(DalsaTorDownloadActivity.this, text, 1);
          }
        }
        , 2000L);
      }
      break;
    // Resets the screen after a batch ends: filter index 0, controls unlocked, default labels. The
    // buy status is then reloaded without the spinner so that newly paid sections show as paid.
    case 5:
      this.filterType = 0;
      this.downloadInProgress = false;
      this.batchSucceeded = true;
      this.btnFilter.setClickable(true);
      this.buyButtonLayout.setClickable(true);
      this.buyButtonLayout.setEnabled(true);
      this.btnFilter.setText(getString(R.string.shaixuan));
      this.batchOrderTextView.setText(getString(R.string.batch_download));
      this.batchOrderProgress.setVisibility(8);

      loadBuyStatus(false);
      break;
    // Sent at the end of each price summary; a waiting buy runs at most once because the flag is
    // cleared here.
    case 6:
      if (this.buyAfterLoad) {
        buySelected();
      }
      this.buyAfterLoad = false;
      break;
    case 2:
      this.buyInProgress = false;
      break;
    case 3:
      this.buyInProgress = false;
      break;
    // Sent when the manager reports sections still queued for this comic, for example when the
    // screen opens during a running download. It locks the controls as during a batch.
    case 7:
      this.downloadInProgress = true;
      this.btnFilter.setClickable(false);
      this.buyButtonLayout.setEnabled(false);
      this.buyButtonLayout.setClickable(false);
      this.batchOrderProgress.setVisibility(0);
      break;
    default:
      break;
    }

    return true;
  }

  /**
   * Saves the purchase through the manager on the main thread. It is skipped when the app context
   * or the result is null.
   */
  private void notifyBuyResult(final QDBuyComicSectionResult result, final boolean buyAll)
  {
    MainThreadPoster.executeTask(new Runnable() {
      @Override
      public void run() {
        if ((DalsaTorDownloadActivity.this.comicAppManager != null) && (result != null))
          ((DalsaTorManager)DalsaTorDownloadActivity.this.comicAppManager.getManager(1)).saveBuyResult(buyAll, DalsaTorDownloadActivity.this.comicAppManager.getUserId(), result.comicId, result.sectionIdListSuccess);
      }
    });
  }

  /**
   * Copies the type and comic id into buyResult and adds new successful section ids, skipping ids
   * already present. A buy-all result only sets the buyAll flag and adds no ids.
   */
  private void mergeBuyResult(QDBuyComicSectionResult result, boolean buyAll) {
    this.buyResult.buyType = result.buyType;
    this.buyResult.comicId = result.comicId;
    if (buyAll) {
      this.buyResult.buyAll = true;
    } else if (result.sectionIdListSuccess != null) {
      Iterator iterator = result.sectionIdListSuccess.iterator();
      while (iterator.hasNext()) {
        String sectionId = (String)iterator.next();
        if (!this.buyResult.sectionIdListSuccess.contains(sectionId))
          this.buyResult.sectionIdListSuccess.add(sectionId);
      }
    }
  }

  /**
   * Reads the download counts for this comic. A null snapshot counts as 0 for waiting and
   * downloading and leaves failedCount unchanged. When called from the queue listener with
   * outstanding sections, it locks the UI, rebuilds the batch from sectionMap and shows the
   * percentage.
   */
  private void updateDownloadProgress(DownloadProgress progress, boolean fromList)
  {
    int i = 0;
    int j = 0;
    int k = 0;
    int m = 0;
    if (progress != null) {
      i = progress.waitingCount;
      j = progress.downloadingCount;
      k = progress.pausedCount;
      m = progress.finishedCount;
      this.failedCount = progress.failedCount;
    }
    // Outstanding means waiting plus downloading. Example: totalDownloadCount 10 with 3 waiting
    // and 1 downloading gives 4, so the text shows (10 - 4) * 100 / 10 = 60 percent.
    this.finishedCount = (i + j);
    if ((this.finishedCount != 0) && (fromList)) {
      Message message = new Message();
      message.what = 7;
      this.uiHandler.sendMessage(message);

      // The batch is rebuilt from the manager's map, so it includes every unfinished section of
      // this comic, not only those picked on this screen.
      this.downloadingSections.clear();
      if (this.sectionMap != null) {
        Iterator iterator = this.sectionMap.values().iterator();
        while (iterator.hasNext()) {
          ComicSection section = (ComicSection)iterator.next();
          if ((section != null) && (section.downloadHistory != null) && (section.downloadHistory.getStatus() != 104)) {
            ComicSectionInfo info = new ComicSectionInfo();
            info.setComicId(section.comicId);
            info.setSectionId(section.sectionId);
            info.setSectionName(section.name);
            this.downloadingSections.add(info);
          }
        }
      }

      if ((this.downloadingSections.size() > 0) && (this.sectionMap != null) && (this.sectionMap.size() > 0))
        this.batchOrderTextView.setText(String.format(getString(R.string.batch_download_persent), new Object[] { Integer.valueOf((this.totalDownloadCount - this.finishedCount) * 100 / this.totalDownloadCount) }));
    }
  }

  /**
   * Handles one section finishing or failing. It drops the section from the batch by
   * case-insensitive id, updates the counts and selection, and refreshes the percentage. When the
   * batch is empty it posts a result toast and the reset message 5; otherwise it keeps the
   * controls locked.
   */
  public void onSectionDownloadDone(boolean success, ComicSection section)
  {
    String text;
    for (int i = 0; i < this.downloadingSections.size(); i++) {
      if (this.downloadingSections.get(i).getSectionId().equalsIgnoreCase(section.getSectionId())) {
        this.downloadingSections.remove(i);
      }
    }
    // A finished section is unselected so that it is not bought or downloaded again; a failed one
    // stays selected.
    if (success) {
      this.completedSectionCount += 1;
      this.selectedSectionIds.remove(section.getSectionId());
    } else {
      this.batchSucceeded = false;
    }
    this.uiHandler.sendEmptyMessage(0);
    DownloadProgress progress = ComicDownloadManager.getInstance().getDownloadProgress(this.comicId);
    updateDownloadProgress(progress, false);
    if ((this.sectionMap != null) && (this.sectionMap.size() > 0)) {
      this.batchOrderTextView.setText(String.format(getString(R.string.batch_download_persent), new Object[] { Integer.valueOf((this.totalDownloadCount - this.finishedCount) * 100 / this.totalDownloadCount) }));
    }

    // Which toast is shown depends on the outcome of the section that emptied the batch: success
    // reports totalDownloadCount, failure reports failedCount.
    if (this.downloadingSections.size() == 0) {
      if (success)
        text = String.format(getString(R.string.batch_order_download_sucess_xiazai_zhang), new Object[] { Integer.valueOf(this.totalDownloadCount) });
      else {
        text = String.format(getString(R.string.batch_order_download_failed_xiazai_zhang), new Object[] { Integer.valueOf(this.failedCount) });
      }

      Message message = new Message();
      message.what = 1;
      message.obj = text;
      this.uiHandler.sendMessage(message);
      this.uiHandler.sendEmptyMessage(5);
    } else {
      this.downloadInProgress = true;
      this.btnFilter.setClickable(false);
      this.buyButtonLayout.setEnabled(false);
      this.buyButtonLayout.setClickable(false);
      this.batchOrderProgress.setVisibility(0);
    }
  }

  /**
   * Receives download manager events for all comics. Finish and fail events are filtered by
   * case-insensitive comicId before they reach onSectionDownloadDone, and the end of all downloads
   * triggers the reset message 5.
   */
  private ComicDownloadListener downloadListener = new ComicDownloadListener()
  {
    @Override
    public void onSectionsAdded(HashMap<String, ComicSection> map, boolean loaded)
    {
      // Only a loaded batch is counted. totalDownloadCount is restarted at 0 and counts sections
      // whose history is not 104. An empty map keeps the previous sectionMap and skips the
      // progress update.
      if (loaded) {
        DalsaTorDownloadActivity.this.totalDownloadCount = 0;
        if (map.size() > 0) {
          DalsaTorDownloadActivity.this.sectionMap = map;

          Iterator iterator = map.values().iterator();
          while (iterator.hasNext()) {
            ComicSection section = (ComicSection)iterator.next();
            if ((section != null) && (section.downloadHistory != null) && (section.downloadHistory.status != 104)) {
              DalsaTorDownloadActivity activity = DalsaTorDownloadActivity.this;
              activity.totalDownloadCount += 1;
            }
          }
          DownloadProgress progress = ComicDownloadManager.getInstance().getDownloadProgress(DalsaTorDownloadActivity.this.comicId);
          DalsaTorDownloadActivity.this.updateDownloadProgress(progress, true);
        }
      }
    }

    @Override
    public void onSectionStart(ComicSection section) {
    }

    @Override
    public void onSectionFinished(ComicSection section, long size) {
      if ((section != null) && (section.comicId.equalsIgnoreCase(DalsaTorDownloadActivity.this.comicId)))
        DalsaTorDownloadActivity.this.onSectionDownloadDone(true, section);
    }

    @Override
    public void onSectionProgress(ComicSection section, int progress, long current, long total)
    {
    }

    // Message 5 may arrive twice per batch, here and from onSectionDownloadDone; the reset it runs
    // can be repeated without harm to the state it sets.
    @Override
    public void onAllFinished() {
      DalsaTorDownloadActivity.this.uiHandler.sendEmptyMessage(5);
    }

    @Override
    public void onSectionFailed(ComicSection section, int errorCode, String errorMessage) {
      if ((section != null) && (section.comicId.equalsIgnoreCase(DalsaTorDownloadActivity.this.comicId)))
        DalsaTorDownloadActivity.this.onSectionDownloadDone(false, section);
    }

    @Override
    public void onSectionQueued(ComicSection section, boolean state)
    {
    }
  };

  /**
   * Called with any payment result, whatever its value. It places the charge spinner above the
   * bottom bar and reloads the buy status after 5000 ms; the success path of that reload hides the
   * spinner again.
   */
  private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback() {
    @Override
    public void onPayResult(int result) {
      // The bottom margin is the price bar height minus 18 dp, which lifts the spinner to overlap
      // the top of the bar.
      int i = DalsaTorDownloadActivity.this.priceBottomLayout.getHeight() - DensityUtil.dp2px(18.0F);
      // Wrap-content size (-2), aligned to the parent's bottom (rule 12) and centred horizontally
      // (rule 14).
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
      layoutParams.addRule(12);
      layoutParams.addRule(14);
      layoutParams.setMargins(0, 0, 0, i);
      DalsaTorDownloadActivity.this.chargeProgressBar.setLayoutParams(layoutParams);
      DalsaTorDownloadActivity.this.chargeProgressBar.setVisibility(0);
      DalsaTorDownloadActivity.this.uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          DalsaTorDownloadActivity.this.loadBuyStatus(false);
        }
      }
      , 5000L);
    }
  };

  /**
   * Fetches comic details, with the response cache allowed, and records the comic on the shelf and
   * in the browse history. Failures, non-200 responses and parsing errors all end in an empty
   * failure callback, so nothing is recorded in those cases.
   */
  public void fetchComicInfoAndAddToShelf(final String comicId)
  {
    new QDHttpClient.Builder().setCacheEnabled(true).build().enqueueGet(toString(), Urls.getComicInfoUrl(String.valueOf(comicId)), new ResponseListener()
    {
      @Override
      public void onSuccess(QDHttpResp resp) {
        if ((resp != null) && (resp.getCode() == 200))
          try {
            ServerResponse response = (ServerResponse)new Gson().fromJson(resp.getData(), new TypeToken<ServerResponse<ComicBase>>()
            {
            }
            .getType());
            if (response.code == 0) {
              ComicBase data = (ComicBase)response.data;
              BookItem bookItem = new BookItem();
              bookItem.Type = "comic";
              // Long.valueOf throws NumberFormatException for a non-numeric id; the surrounding
              // catch sends that to onFailure.
              bookItem.QDBookId = Long.valueOf(comicId);
              bookItem.CategoryId = 0;
              bookItem.Author = (TextUtils.isEmpty(data.getAuthor()) ? "" : data.getAuthor());
              bookItem.BookName = (TextUtils.isEmpty(data.getComicName()) ? "" : data.getComicName());
              bookItem.LastChapterTime = data.getLastUpdateSectionUpdateTime();
              bookItem.LastChapterName = (TextUtils.isEmpty(data.getComicName()) ? "" : data.getComicName());
              bookItem.LastChapterId = data.getLastUpdateSectionId();
              // Action status 1 and 2 map to two status strings; any other value leaves BookStatus
              // unset.
              if (data.getActionStatus() == 1) {
                bookItem.BookStatus = DalsaTorDownloadActivity.this.getResources().getString(R.string.lianzai);
              }
              else if (data.getActionStatus() == 2)
                bookItem.BookStatus = DalsaTorDownloadActivity.this.getResources().getString(R.string.wanben);
              // The comic is added to the shelf only when it is not already there, so repeated
              // purchases do not create duplicate entries.
              if (!BookShelfManager.getInstance().isInShelf(Long.valueOf(comicId).longValue())) {
                BookShelfManager.getInstance().addBook(bookItem, false);
              }
              // An existing browse-history entry is touched; otherwise a new entry is created from
              // the same BookItem.
              if (BrowseHistoryDao.hasBrowseHistory(Long.valueOf(comicId)))
                BrowseHistoryDao.touchBrowseHistory(Long.valueOf(comicId));
              else
                BrowseHistoryDao.addBrowseHistory(bookItem, bookItem.Type);
            }
            else {
              onFailure(resp);
            }
          } catch (Exception e) {
            onFailure(resp);
          }
      }

      @Override
      public void onFailure(QDHttpResp resp)
      {
      }
    });
  }
}
