/*
 * Shows an audiobook's chapter list so the user can pick chapters, buy them and download them in
 * one batch. The constructor first lists chapters through ChapterLoader, then requestChapterList
 * fetches the catalog with prices, balance and the WholeSale flag. Every selection change goes
 * through selectedChapterIds and updateSelection, which works out the price and sets up the bottom
 * bar and the quick charge view. A buy runs buyOrDownload, then purchaseChapters, then
 * BookApi.buyChapters, then downloadChapters. Downloads form a chain: autoBuyChapter requests one
 * chapter, AudioDownloadManager reports back through onSuccess or onFailure, and downloadNext
 * starts the next one. UI refreshes are posted to handleMessage by message code, and the host must
 * call onDetach to unregister the cancel receiver.
 */
package com.jaltelio.QDReader.ui.view.buy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.audiobook.AudioModels;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.download.DownloadRequest;
import com.jaltelio.QDReader.audiobook.util.AudioBookFileUtils;
import com.jaltelio.QDReader.bll.helper.AudioDownloadManager;
import com.jaltelio.QDReader.bll.helper.ChapterLoader;
import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.checkbox.QDCircleCheckBox;
import com.jaltelio.QDReader.framework.widget.progressbar.CircleProgressBar;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScroller;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScrollerViewProvider;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BatchOrderAdapter2;
import com.jaltelio.QDReader.ui.activity.AudioBuyActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.ui.view.RechargeBarView;
import com.jaltelio.QDReader.ui.widget.PopupMenu;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.DialogUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Handler.Callback for its own UiHandler and as the AudioDownloadManager callback.
 * Many paths cast the context to AudioBuyActivity or BaseActivity, so it must be built with such
 * an activity.
 */
public class AudioBuyChapterView extends RelativeLayout implements Handler.Callback, AudioDownloadManager.DownloadCallback
{
  private QuickChargeView quickChargeView;
  private View emptyView;
  private UiHandler handler;
  private RelativeLayout rootLayout;
  /**
   * The full catalog in display order; the adapter is handed this same list, and checkbox tags and
   * ChapterTag positions index into it.
   */
  private ArrayList<ChapterItem> chapters = new ArrayList();
  /**
   * The chapters of the batch now being bought or downloaded; onSongFinished removes each one as
   * it ends, and an empty list means the batch is done.
   */
  private ArrayList<ChapterItem> pendingChapters = new ArrayList();
  /**
   * Ids of the checked chapters; updateSelection and buyOrDownload rebuild counts and prices by
   * matching these ids against chapters.
   */
  private ArrayList<Long> selectedChapterIds = new ArrayList();
  private BatchOrderAdapter2 chapterAdapter;
  private CircleProgressBar progressBar;
  private long bookId;
  private long chapterId;
  /**
   * Set by the first catalog response, success or failure; until then the action button reads as
   * loading and canSelect needs a non-empty chapter list.
   */
  private boolean dataLoaded = false;
  /**
   * True while a buy request is in flight; it blocks selection and the action buttons until a
   * callback or message 2, 3 or 5 clears it.
   */
  private boolean busy = false;
  /**
   * True from the start of a download chain until message 5 resets the view; while set, selection
   * and the buttons stay locked.
   */
  private boolean downloadPending = false;
  /**
   * Set by showBuyTip; while true, the message 6 that each updateSelection sends retries
   * buyOrDownload(false) once.
   */
  private boolean tipShowing = false;
  /**
   * True after the user picks the other-charge option; showBuyTip does nothing while it is set.
   */
  private boolean otherChargeMode = false;
  /**
   * Sum of Price over selected chapters that still need buying, written by updateSelection; it
   * stays -1 until the first call.
   */
  private int selectedPrice = -1;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private LinearLayout bottomLayout;
  private RechargeBarView rechargeBarView;
  protected LayoutInflater inflater;
  private FastScroller fastScroller;
  private Context context;
  private PopupMenu filterPopup;
  private TextView btnFilter;
  private TextView btnBack;
  private TextView titleView;
  private boolean toasting = false;
  private ArrayList<String> toastQueue = new ArrayList();
  private long lastToastTime = 0L;
  /**
   * -1 means the balance is unknown; the catalog's "Balance" key replaces it, and several branches
   * test for -1 explicitly.
   */
  protected int balance = -1;
  /**
   * Refreshed from ChargeInfoSetManager in updateChargeInfo and passed to
   * ChargeHelper.startRecharge by the quick charge button.
   */
  private ChargeWayItem chargeWay;
  private int pendingCount = 0;
  /**
   * Seeded with the downloaded chapters at load time, reset to 0 by purchaseChapters, then counted
   * up per successful download for the result toasts.
   */
  private int downloadedCount = 0;
  /**
   * Index of the chosen filter menu item; it marks the popup's selected row and is reset to 0
   * after a purchase or a reset.
   */
  private int filterType = 0;
  private ChapterLoader chapterLoader;
  /**
   * Tracks the RecyclerView scroll state so that message 0 skips rebinding the adapter mid-scroll.
   */
  private boolean scrolling = false;
  /**
   * Whole-book price from the catalog's "TotalPrice"; when wholeSale is 1, it replaces the summed
   * selectedPrice for payment and charge amounts.
   */
  private int totalPrice;
  private AudioDownloadManager downloadManager;
  /**
   * On the cancel-all broadcast it drops the selection, refreshes the list (0) and resets the view
   * (5), which also reloads the catalog.
   */
  private BroadcastReceiver cancelReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals("ACTION_CANCEL_ALL_DOWNLOADN"))
      {
        AudioBuyChapterView.this.selectedChapterIds.clear();
        AudioBuyChapterView.this.handler.sendEmptyMessage(0);
        AudioBuyChapterView.this.handler.sendEmptyMessage(5);
      }
    }
  };
  private QDCircleCheckBox.OnCheckedChangeListener checkListener = new QDCircleCheckBox.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(QDCircleCheckBox checkBox, boolean isChecked)
    {
      if (!AudioBuyChapterView.this.canSelect())
      {
        // XOR with true negates, so a toggle made while selection is locked is flipped straight
        // back.
        checkBox.setCheck(checkBox.isChecked() ^ true);
        return;
      }
      int position = ((Integer)checkBox.getTag()).intValue();
      ChapterItem chapter = AudioBuyChapterView.this.chapters.get(position);
      if (chapter.isDownLoad)
        return;
      // In whole-sale mode a paid chapter can't be chosen alone: checking one selects every
      // chapter not yet downloaded, and unchecking removes every chapter that still needs buying.
      if ((AudioBuyChapterView.this.wholeSale == 1) && (chapter.Price > 0))
      {
        AudioBuyChapterView.this.selectAllBuyable(isChecked);
        AudioBuyChapterView.this.updateSelection();
        AudioBuyChapterView.this.handler.sendEmptyMessage(0);
        return;
      }
      if (isChecked)
        AudioBuyChapterView.this.selectedChapterIds.add(Long.valueOf(chapter.ChapterId));
      else
        AudioBuyChapterView.this.selectedChapterIds.remove(Long.valueOf(chapter.ChapterId));
      AudioBuyChapterView.this.updateSelection();
      AudioBuyChapterView.this.handler.sendEmptyMessage(0);
    }
  };
  /**
   * Set on the adapter as the row click handler; a whole-row tap toggles the row's checkbox with
   * an animation and updates the selection.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      switch (view.getId())
      {
      case R.id.layoutRoot:
        if (!AudioBuyChapterView.this.canSelect())
          break;
        BatchOrderAdapter2.ChapterTag tag = (BatchOrderAdapter2.ChapterTag)view.getTag();
        int position = tag.position;
        BatchOrderAdapter2.ChapterViewHolder holder = tag.holder;
        ChapterItem chapter = AudioBuyChapterView.this.chapters.get(position);
        // Downloaded rows ignore taps, so their ids never enter the selection here.
        if (chapter.isDownLoad)
          break;
        if (holder.checkBox.isChecked())
          holder.checkBox.setCheckAnimation(false);
        else
          holder.checkBox.setCheckAnimation(true);
        // The checkbox state is read before it changes, so wasChecked is the old state. This handler
        // therefore adds on a click of an already-checked row and removes on an unchecked one, the
        // reverse of checkListener.
        boolean wasChecked = holder.checkBox.isChecked();
        if ((AudioBuyChapterView.this.wholeSale == 1) && (chapter.Price > 0))
        {
          AudioBuyChapterView.this.selectAllBuyable(wasChecked);
          AudioBuyChapterView.this.updateSelection();
          AudioBuyChapterView.this.handler.sendEmptyMessage(0);
          break;
        }
        if (wasChecked)
          AudioBuyChapterView.this.selectedChapterIds.add(Long.valueOf(chapter.ChapterId));
        else
          AudioBuyChapterView.this.selectedChapterIds.remove(Long.valueOf(chapter.ChapterId));
        AudioBuyChapterView.this.updateSelection();
        AudioBuyChapterView.this.handler.sendEmptyMessage(0);
        break;
      default:
        break;
      }
    }
  };
  private View.OnClickListener toolbarClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      switch (view.getId())
      {
      case R.id.btn_back:
        // Back only finishes the screen when the host is an AudioBuyActivity; other contexts
        // ignore the tap.
        if ((AudioBuyChapterView.this.context instanceof AudioBuyActivity))
        {
          AudioBuyActivity activity = (AudioBuyActivity)AudioBuyChapterView.this.context;
          activity.finish();
        }
        break;
      case R.id.btn_filter:
        // The menu is rebuilt on each open, then marked with the current filterType; the arrow
        // turns up here and back down in the popup's dismiss listener.
        AudioBuyChapterView.this.showFilterMenu();
        AudioBuyChapterView.this.filterPopup.setSelectedIndex(AudioBuyChapterView.this.filterType);
        AudioBuyChapterView.this.filterPopup.show(view, true);
        AudioBuyChapterView.this.btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_shangjiantou_huise, 0);
        break;
      default:
        break;
      }
    }
  };
  /**
   * The ordered batch being downloaded; downloadNext finds the finished chapter in it to choose
   * the next one.
   */
  private ArrayList<ChapterItem> autoDownloadList = new ArrayList();
  /**
   * Set by scrollToPosition when the target row was off screen; the next onScrolled call finishes
   * the positioning.
   */
  private boolean pendingScroll = false;
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
  {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
      switch (newState)
      {
      case RecyclerView.SCROLL_STATE_IDLE:
        Logger.d("SCROLL_STATE_IDLE");
        // While this flag is true, message 0 skips notifyDataSetChanged; the next message 0 after
        // the list goes idle picks up the changes.
        AudioBuyChapterView.this.scrolling = false;
        break;
      case RecyclerView.SCROLL_STATE_DRAGGING:
        Logger.d("SCROLL_STATE_DRAGGING");
        AudioBuyChapterView.this.scrolling = true;
        break;
      case RecyclerView.SCROLL_STATE_SETTLING:
        Logger.d("SCROLL_STATE_SETTLING");
        AudioBuyChapterView.this.scrolling = true;
        break;
      default:
        Logger.d("SCROLL_STATE_DEFAULT");
        break;
      }
      super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
      // finishes a jump started in scrollToPosition once the target rows are laid out
      if (AudioBuyChapterView.this.pendingScroll)
      {
        // Cleared before scrollBy because scrollBy fires onScrolled again; without this the
        // adjustment would repeat.
        AudioBuyChapterView.this.pendingScroll = false;
        int targetPos = AudioBuyChapterView.this.currentPosition;
        if (targetPos >= AudioBuyChapterView.this.chapters.size())
          targetPos = -1 + AudioBuyChapterView.this.chapters.size();
        // Targets the child one row above the target. Example: currentPosition 40 with first
        // visible 38 gives child 1 (row 39), and scrolling by its top brings that row to the top.
        int childIndex = (targetPos < 0 ? 0 : targetPos) - AudioBuyChapterView.this.layoutManager.findFirstVisibleItemPosition() - 1;
        int distance;
        if ((childIndex >= 0) && (childIndex < AudioBuyChapterView.this.recyclerView.getChildCount()))
          distance = AudioBuyChapterView.this.recyclerView.getChildAt(childIndex).getTop();
        else
          distance = 0 - AudioBuyChapterView.this.headerOffset;
        AudioBuyChapterView.this.recyclerView.scrollBy(0, distance);
      }
    }
  };
  /**
   * Index of the requested chapter from getCurrentChapterPosition, or -1 when it isn't in the
   * list.
   */
  private int currentPosition;
  /**
   * 1 when the catalog's "WholeSale" says the book is sold whole; it switches pricing to
   * totalPrice and the adapter's mode.
   */
  protected int wholeSale;
  /**
   * 30dp in pixels, set in initViews; used by the deferred scroll as a fallback offset.
   */
  private int headerOffset;

  /**
   * The order matters: views must exist before bindListeners and initCharge use them, and
   * rechargeBarView must exist before loadChapters sets its text.
   */
  public AudioBuyChapterView(Context context, long bookId, long chapterId)
  {
    super(context);
    this.context = context;
    this.bookId = bookId;
    this.chapterId = chapterId;
    this.handler = new UiHandler(this);
    this.inflater = LayoutInflater.from(getContext());
    this.inflater.inflate(R.layout.audio_buy_chapter_view, this, true);
    this.rootLayout = this;
    initViews();
    bindListeners();
    initCharge();
    // The loader shares this view's handler, so its work reports on the UI thread.
    this.chapterLoader = new ChapterLoader(this.handler);
    this.downloadManager = new AudioDownloadManager(context);
    this.downloadManager.setCallback(this);
    // Shows locally known chapters first; its callback then requests the priced catalog.
    loadChapters(true);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ACTION_CANCEL_ALL_DOWNLOADN");
    // The receiver stays registered until onDetach, which must be called to unregister it.
    this.context.registerReceiver(this.cancelReceiver, intentFilter);
  }

  public void refreshChapters()
  {
    // Does nothing before the first chapter load has created the adapter.
    if (this.chapterAdapter != null)
    {
      this.chapterAdapter.setChapters(this.chapters);
      this.handler.sendEmptyMessage(0);
    }
  }

  private void initViews()
  {
    // Converts 30dp into pixels for the current screen; at density 3 this gives 90.
    this.headerOffset = ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F, this.context.getResources().getDisplayMetrics()));
    this.btnBack = this.rootLayout.findViewById(R.id.btn_back);
    this.btnFilter = this.rootLayout.findViewById(R.id.btn_filter);
    this.titleView = this.rootLayout.findViewById(R.id.title);
    this.emptyView = this.rootLayout.findViewById(R.id.emptyView);
    this.recyclerView = this.rootLayout.findViewById(R.id.recycler_list);
    this.fastScroller = this.rootLayout.findViewById(R.id.fastScrollBar);
    this.fastScroller.setBubbleColor(0xFFFF0000);
    this.fastScroller.setHandleColor(0xFFFF0000);
    this.fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);
    // The fast scroller must be bound to the RecyclerView before its view provider is set.
    this.fastScroller.setRecyclerView(this.recyclerView);
    FastScrollerViewProvider viewProvider = new FastScrollerViewProvider();
    this.fastScroller.setViewProvider(viewProvider);
    this.bottomLayout = this.rootLayout.findViewById(R.id.buy_chapter_price_bottom);
    this.quickChargeView = this.rootLayout.findViewById(R.id.quick_charge_view);
    this.rechargeBarView = this.rootLayout.findViewById(R.id.rechargeBarView);
    this.progressBar = this.rootLayout.findViewById(R.id.charge_progressbar);
  }

  private void bindListeners()
  {
    this.btnFilter.setOnClickListener(this.toolbarClickListener);
    this.btnBack.setOnClickListener(this.toolbarClickListener);
    this.rechargeBarView.setActionListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Sends the tracking event before the action; buyOrDownload(true) downloads after buying,
        // and the only-buy button below passes false.
        UedasUidLoader.track("qd_Z36", false, new IdNamePair(20161017, String.valueOf(AudioBuyChapterView.this.bookId)));
        AudioBuyChapterView.this.buyOrDownload(true);
      }
    });
    this.rechargeBarView.setOnlyBuyListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        UedasUidLoader.track("qd_Z35", false, new IdNamePair(20161017, String.valueOf(AudioBuyChapterView.this.bookId)));
        AudioBuyChapterView.this.buyOrDownload(false);
      }
    });
    this.quickChargeView.setQuickChargeListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AudioBuyChapterView.this.otherChargeMode = false;
        // Amounts are kept in hundredths and shown divided by 100. Whole-sale charges the full
        // totalPrice; otherwise only the shortfall, e.g. selectedPrice 350 and balance 120 give
        // 2.3.
        double amount = ChargeHelper.roundDouble(AudioBuyChapterView.this.wholeSale == 1 ? AudioBuyChapterView.this.totalPrice / 100.0D : (AudioBuyChapterView.this.selectedPrice - AudioBuyChapterView.this.balance) / 100.0D, 2);
        // Tracks the amount scaled back to hundredths.
        UedasUidLoader.track("qd_Z40", false, new IdNamePair(20161017, String.valueOf(AudioBuyChapterView.this.bookId)), new IdNamePair(20161036, String.valueOf(100.0D * amount)));
        if ((AudioBuyChapterView.this.context instanceof AudioBuyActivity))
          ChargeHelper.startRecharge((AudioBuyActivity)AudioBuyChapterView.this.context, amount, AudioBuyChapterView.this.chargeWay, null);
      }
    });
    this.quickChargeView.setOtherChargeListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        UedasUidLoader.track("qd_Z41", false, new IdNamePair(20161017, String.valueOf(AudioBuyChapterView.this.bookId)));
        AudioBuyChapterView.this.otherChargeMode = true;
        AudioBuyChapterView.this.openOtherCharge();
      }
    });
  }

  private void initCharge()
  {
    // Until the catalog arrives, the bar shows "--" placeholders with the action disabled, and the
    // quick charge view stays hidden.
    this.quickChargeView.setVisibility(View.GONE);
    this.rechargeBarView.setViewType(1);
    this.rechargeBarView.setActionEnable(false);
    this.rechargeBarView.setProgressBarStatus(false);
    this.rechargeBarView.setLightText(this.context.getString(R.string.batch_order_actual_payment, new Object[] { "--" }));
    this.rechargeBarView.setDeepText(this.context.getString(R.string.batch_order_yu_e, new Object[] { "--" }));
    ChargeWayItem chargeWayItem = ChargeInfoSetManager.getIntence().getLastChargeWay();
    this.quickChargeView.showOtherCharge(chargeWayItem);
    showSelectedFee(0);
  }

  // 0: refresh list, 1: queue a toast, 2: purchase done, 3: purchase failed, 5: reset state, 6: retry after charge
  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0:
      // Pushes the wholeSale mode and the current selection into the adapter before notifying it,
      // so rows redraw with the latest checks.
      if ((!this.scrolling) && (this.chapterAdapter != null))
      {
        this.chapterAdapter.setMode(this.wholeSale);
        this.chapterAdapter.setSelectedIds(this.selectedChapterIds);
        this.chapterAdapter.notifyDataSetChanged();
      }
      // Hides the filter once every chapter is downloaded, since nothing is left to pick.
      if (this.downloadedCount == this.chapters.size())
        this.btnFilter.setVisibility(View.INVISIBLE);
      break;
    case 1:
    {
      String toastText = (String)msg.obj;
      this.toastQueue.add(toastText);
      // While a toast chain is running, new texts only join the queue, and the running chain shows
      // them in turn.
      if (!this.toasting)
        showNextToast();
      break;
    }
    case 2:
      this.busy = false;
      // A finished purchase or a started download sets the activity result.
      setActivityResult();
      break;
    case 3:
      this.busy = false;
      break;
    case 5:
      // Returns the view to idle: filter cleared, locks released, button relabelled, then the
      // catalog is reloaded to refresh prices and the balance.
      this.filterType = 0;
      this.busy = false;
      this.downloadPending = false;
      this.btnFilter.setClickable(true);
      this.rechargeBarView.setActionEnable(true);
      this.rechargeBarView.setProgressBarStatus(false);
      this.rechargeBarView.setActionText(this.context.getString(R.string.batch_download));
      this.btnFilter.setText(this.context.getString(R.string.shaixuan));
      requestChapterList(false);
      break;
    case 6:
      // Every updateSelection ends with this message; after showBuyTip, the first one retries a
      // buy-only purchase, and the flag is cleared so it runs once.
      if (this.tipShowing)
        buyOrDownload(false);
      this.tipShowing = false;
      this.progressBar.setVisibility(8);
      break;
    default:
      break;
    }
    return true;
  }

  // shows queued toasts at least two seconds apart
  private void showNextToast()
  {
    try
    {
      // The flag stays true for the whole chain, from the first toast until the queue empties.
      this.toasting = true;
      long now = System.currentTimeMillis();
      if (this.toastQueue.size() <= 0)
      {
        this.toasting = false;
      }
      else
      {
        final String toastText = this.toastQueue.get(0);
        // Shows the head now if more than 2 seconds have passed. Two toasts queued at once: the
        // first shows, then the recursive call finds no gap and defers the second by 2000 ms.
        if (now - this.lastToastTime > 2000L)
        {
          QDToast.show(this.context, toastText, 1);
          this.toastQueue.remove(0);
          this.lastToastTime = now;
          showNextToast();
        }
        else
        {
          // The deferred runnable shows the head captured now, removes index 0 and carries the
          // chain on from a fresh timestamp.
          this.handler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              QDToast.show(AudioBuyChapterView.this.context, toastText, 1);
              AudioBuyChapterView.this.toastQueue.remove(0);
              AudioBuyChapterView.this.lastToastTime = System.currentTimeMillis();
              AudioBuyChapterView.this.showNextToast();
            }
          }
          , 2000L);
        }
      }
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
  }

  private void loadChapters(boolean paramBoolean)
  {
    this.rechargeBarView.setActionText(this.context.getString(R.string.loading_title));
    this.chapterLoader.load(this.bookId, new ChapterLoader.LoadCallback()
    {
      @Override
      public void onLoaded(ArrayList<ChapterItem> paramAnonymousArrayList)
      {
        // The list is cleared in place because the adapter holds a reference to this same list.
        AudioBuyChapterView.this.chapters.clear();
        for (int i = 0; i < paramAnonymousArrayList.size(); i++)
        {
          ChapterItem localChapterItem = (ChapterItem)paramAnonymousArrayList.get(i);
          AudioBuyChapterView.this.chapters.add(localChapterItem);
          if (localChapterItem.isDownLoad)
          {
            AudioBuyChapterView localAudioBuyChapterView = AudioBuyChapterView.this;
            localAudioBuyChapterView.downloadedCount = (1 + localAudioBuyChapterView.downloadedCount);
          }
        }
        // The adapter is built before the network call so the local list shows at once; the priced
        // catalog updates it later.
        AudioBuyChapterView.this.setupAdapter();
        AudioBuyChapterView.this.requestChapterList(true);
      }

      @Override
      public void onEmpty()
      {
        // With no local chapters, only a failure toast is queued, and the catalog is not
        // requested.
        Message localMessage = new Message();
        localMessage.what = 1;
        localMessage.obj = AudioBuyChapterView.this.context.getString(R.string.huoqu_shuji_xinxi_shibai);
        AudioBuyChapterView.this.handler.sendMessage(localMessage);
      }
    });
  }

  public void requestChapterList(boolean paramBoolean)
  {
    BookApi.requestBookCatalog(this.context, this.bookId, new ResponseListener()
    {
      @Override
      public void onResponse(QDHttpResp paramAnonymousQDHttpResp)
      {
        // The parsing runs in onResponse, so fields such as balance are set before onSuccess reads
        // them.
        super.onResponse(paramAnonymousQDHttpResp);
        JSONObject localJSONObject1 = paramAnonymousQDHttpResp.toJson();
        if (localJSONObject1 != null)
        {
          JSONObject localJSONObject2 = localJSONObject1.optJSONObject("Data");
          if (localJSONObject2 != null)
          {
            JSONArray localJSONArray = localJSONObject2.optJSONArray("ChapterList");
            if ((localJSONArray != null) && (localJSONArray.length() > 0))
            {
              ArrayList<ChapterItem> localArrayList = new ArrayList<ChapterItem>();
              int i = localJSONArray.length();
              for (int j = 0; j < i; j++)
                try
                {
                  localArrayList.add(new ChapterItem(localJSONArray.getJSONObject(j), true));
                }
                catch (JSONException localJSONException)
                {
                  localJSONException.printStackTrace();
                }
              // Hands the parsed server chapters and the current list to
              // chapterLoader.markPurchased for the book.
              AudioBuyChapterView.this.chapterLoader.markPurchased(AudioBuyChapterView.this.bookId, localArrayList, AudioBuyChapterView.this.chapters);
            }
            else if ((AudioBuyChapterView.this.chapters != null) && (AudioBuyChapterView.this.chapters.size() > 0))
            {
              for (ChapterItem localChapterItem : AudioBuyChapterView.this.chapters)
              {
                if (localChapterItem.IsVip == 1)
                  localChapterItem.needBuy = false;
              }
            }
            // Each key overwrites its field only when present, so values from an earlier response
            // survive.
            if (localJSONObject2.has("Balance"))
              AudioBuyChapterView.this.balance = localJSONObject2.optInt("Balance");
            if (localJSONObject2.has("WholeSale"))
              AudioBuyChapterView.this.wholeSale = localJSONObject2.optInt("WholeSale", 0);
            if (localJSONObject2.has("TotalPrice"))
              AudioBuyChapterView.this.totalPrice = localJSONObject2.optInt("TotalPrice");
          }
        }
      }

      @Override
      public void onSuccess(QDHttpResp paramAnonymousQDHttpResp)
      {
        // Assumes chapterAdapter exists, which setupAdapter ensures before the first request.
        AudioBuyChapterView.this.chapterAdapter.setShowPrice(true);
        // A paid whole-sale book starts with every not-downloaded chapter selected, since it can
        // only be bought as a whole.
        if ((AudioBuyChapterView.this.wholeSale == 1) && (AudioBuyChapterView.this.totalPrice > 0))
        {
          AudioBuyChapterView.this.applyFilter(1);
          AudioBuyChapterView.this.btnFilter.setText(AudioBuyChapterView.this.context.getString(R.string.batch_filter_all));
        }
        AudioBuyChapterView.this.handler.sendEmptyMessage(0);
        if (!AudioBuyChapterView.this.dataLoaded)
          AudioBuyChapterView.this.dataLoaded = true;
        AudioBuyChapterView.this.updateSelection();
      }

      @Override
      public void onFailure(QDHttpResp paramAnonymousQDHttpResp)
      {
        // Clears the tip flag so message 6 won't retry a purchase after the failed refresh;
        // dataLoaded is still set so the bar leaves the loading state.
        AudioBuyChapterView.this.tipShowing = false;
        Message localMessage = new Message();
        localMessage.obj = paramAnonymousQDHttpResp.getErrorMessage();
        localMessage.what = 1;
        AudioBuyChapterView.this.handler.sendMessage(localMessage);
        if (!AudioBuyChapterView.this.dataLoaded)
          AudioBuyChapterView.this.dataLoaded = true;
        AudioBuyChapterView.this.updateSelection();
      }
    });
  }

  private void updateSelection()
  {
    // k sums prices of selected chapters that need buying, and j counts selected chapters.
    // Example: three selected priced 0, 30 and 50 with the 30 one bought give j 3 and k 50.
    int k = 0;
    int j = 0;
    for (int i = 0; i < this.chapters.size(); i++)
    {
      ChapterItem localChapterItem = (ChapterItem)this.chapters.get(i);
      if (this.selectedChapterIds.contains(localChapterItem.ChapterId))
      {
        j++;
        if (localChapterItem.needBuy)
          k += localChapterItem.Price;
      }
    }
    if (k < 0)
      k = 0;
    this.selectedPrice = k;
    showSelectedFee(j);
    updateChargeInfo();
    if (this.dataLoaded)
    {
      if (j > 0)
      {
        // A free selection shows the plain download label and disables only-buy; so does a
        // whole-sale book whose totalPrice is 0.
        if ((k == 0) && (this.wholeSale == 0))
        {
          this.rechargeBarView.setActionText(this.context.getString(R.string.xiazai));
          this.rechargeBarView.setTvOnlyBuyEnable(false);
        }
        else if ((this.wholeSale == 1) && (this.totalPrice == 0))
        {
          this.rechargeBarView.setActionText(this.context.getString(R.string.xiazai));
          this.rechargeBarView.setTvOnlyBuyEnable(false);
        }
        else
        {
          this.rechargeBarView.setActionText(this.context.getString(R.string.dingyue_xiazai));
          this.rechargeBarView.setTvOnlyBuyEnable(true);
        }
      }
      else
      {
        this.rechargeBarView.setActionText(this.context.getString(R.string.xiazai));
        this.rechargeBarView.setTvOnlyBuyEnable(false);
      }
    }
    else
    {
      this.rechargeBarView.setActionText(this.context.getString(R.string.loading_title));
    }
    this.rechargeBarView.setVisibility(0);
    // With a known balance below the price, the quick charge view replaces both buttons. With
    // balance -1, any k of 0 or more passes this test, so quick charge shows while the action
    // stays.
    if (k > this.balance)
    {
      if (this.balance != -1)
      {
        this.quickChargeView.setVisibility(0);
        this.rechargeBarView.setActionVisible(false);
        this.rechargeBarView.setTvOnlyBuyVisible(false);
      }
      else
      {
        this.quickChargeView.setVisibility(0);
        this.rechargeBarView.setActionVisible(true);
        this.rechargeBarView.setTvOnlyBuyVisible(false);
      }
    }
    else
    {
      this.quickChargeView.setVisibility(8);
      this.rechargeBarView.setActionVisible(true);
      this.rechargeBarView.setTvOnlyBuyVisible(true);
    }
    // Buttons are only enabled when nothing is pending, the catalog has loaded, and at least one
    // chapter is selected.
    if ((!this.downloadPending) && (!this.busy) && (!this.tipShowing) && (this.dataLoaded))
    {
      if (j > 0)
      {
        this.rechargeBarView.setActionEnable(true);
      }
      else
      {
        this.rechargeBarView.setActionEnable(false);
        this.rechargeBarView.setTvOnlyBuyEnable(false);
      }
    }
    else
    {
      this.rechargeBarView.setActionEnable(false);
      this.rechargeBarView.setTvOnlyBuyEnable(false);
    }
    this.handler.sendEmptyMessage(6);
  }

  private void showSelectedFee(int count)
  {
    String title = this.context.getString(R.string.batch_order_select_fee, new Object[] { String.valueOf(count) });
    this.titleView.setText(title);
  }

  private void updateChargeInfo()
  {
    // An unknown balance (-1) is shown as " -- ".
    String balanceText = this.balance >= 0 ? String.valueOf(this.balance) : " -- ";
    StringBuilder paymentBuilder = new StringBuilder();
    // Whole-sale shows totalPrice followed by a bracketed whole-book label; otherwise the summed
    // selectedPrice.
    if (this.wholeSale == 1)
      paymentBuilder.append(this.context.getString(R.string.batch_order_actual_payment, new Object[] { String.valueOf(this.totalPrice) })).append(" (").append(this.context.getString(R.string.zhengben)).append(")");
    else
      paymentBuilder.append(this.context.getString(R.string.batch_order_actual_payment, new Object[] { String.valueOf(this.selectedPrice) }));
    String balanceLine = String.format(this.context.getString(R.string.batch_order_yu_e), new Object[] { balanceText });
    int balanceLength = balanceLine.length();
    SpannableString balanceSpan = new SpannableString(balanceLine);
    // Colors the balance red from index 2 up to the last character, so the format string must have
    // a two-character prefix and at least one character after the amount.
    balanceSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.batch_order_selected_red)), 2, balanceLength - 1, 34);
    // The end of the red amount span is located by a localized marker; if the marker is missing, markerIndex
    // is -1 and the span calls below throw.
    int markerIndex = paymentBuilder.indexOf(this.context.getString(R.string.dian));
    int bracketIndex = paymentBuilder.indexOf("(");
    SpannableString paymentSpan = new SpannableString(paymentBuilder);
    // The first three characters stay dark, and the amount runs red from index 3 up to the marker.
    paymentSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.color_3b3f47)), 0, 3, 17);
    paymentSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.batch_order_selected_red)), 3, markerIndex, 18);
    paymentSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.color_3b3f47)), markerIndex, paymentBuilder.length(), 34);
    // bracketIndex is positive only when the bracketed suffix appended in whole-sale mode is
    // present, and then the text after the marker turns red as well.
    if (bracketIndex > 0)
    {
      ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.batch_order_selected_red));
      paymentSpan.setSpan(redSpan, markerIndex + 1, paymentBuilder.length(), 18);
    }
    paymentSpan.setSpan(new StyleSpan(1), 0, paymentBuilder.length(), 18);
    this.rechargeBarView.setDeepText(balanceSpan);
    this.rechargeBarView.setLightText(paymentSpan);
    this.chargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
    this.quickChargeView.showOtherCharge(this.chargeWay);
    if (this.balance != -1)
    {
      if (this.wholeSale == 1)
      {
        // Shows the shortfall rounded to two places, e.g. totalPrice 500 and balance 120 give 3.8.
        double shortfall = ChargeHelper.roundDouble((this.totalPrice - this.balance) / 100.0D, 2);
        String chargeText = this.chargeWay.Name + " ¥ " + shortfall;
        this.quickChargeView.setQuickChargeText(chargeText);
      }
      else
      {
        double shortfall = ChargeHelper.roundDouble((this.selectedPrice - this.balance) / 100.0D, 2);
        String chargeText = this.chargeWay.Name + " ¥ " + shortfall;
        this.quickChargeView.setQuickChargeText(chargeText);
      }
    }
    else
    {
      // With an unknown balance, only the charge way's name is shown.
      this.quickChargeView.setQuickChargeText(this.chargeWay.Name);
    }
  }

  private void setupAdapter()
  {
    // The adapter is reused when this runs again, but a new layout manager is attached each time.
    if (this.chapterAdapter == null)
      this.chapterAdapter = new BatchOrderAdapter2(this.context);
    this.chapterAdapter.setChapters(this.chapters);
    this.chapterAdapter.setItemClickListener(this.itemClickListener);
    this.layoutManager = new LinearLayoutManager(this.context);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setAdapter(this.chapterAdapter);
    this.recyclerView.addOnScrollListener(this.scrollListener);
    if ((this.chapters != null) && (this.chapters.size() > 0))
    {
      this.recyclerView.setVisibility(View.VISIBLE);
      this.emptyView.setVisibility(View.GONE);
      // Also preselects the requested chapter, as a side effect of getCurrentChapterPosition.
      this.currentPosition = getCurrentChapterPosition();
    }
    else
    {
      this.recyclerView.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.VISIBLE);
    }
    this.handler.sendEmptyMessage(0);
    if ((this.chapters != null) && (this.chapters.size() > 0))
      scrollToPosition(this.currentPosition);
  }

  // selects the requested chapter, or the first not yet downloaded one, and returns its position
  private int getCurrentChapterPosition()
  {
    for (int i = 0; i < this.chapters.size(); i++)
    {
      ChapterItem chapter = this.chapters.get(i);
      // A chapterId of 0 or less means no chapter was requested, so the first chapter not yet
      // downloaded is chosen.
      if (this.chapterId <= 0L)
      {
        if (!chapter.isDownLoad)
        {
          this.selectedChapterIds.add(Long.valueOf(chapter.ChapterId));
          this.handler.sendEmptyMessage(0);
          return i;
        }
      }
      else if (chapter.ChapterId == this.chapterId)
      {
        // A requested chapter that is already downloaded still gives its position for scrolling
        // but isn't selected.
        if (!chapter.isDownLoad)
        {
          this.selectedChapterIds.add(Long.valueOf(chapter.ChapterId));
          this.handler.sendEmptyMessage(0);
        }
        return i;
      }
    }
    return -1;
  }

  private void openOtherCharge()
  {
    if ((this.context instanceof AudioBuyActivity))
      ((AudioBuyActivity)this.context).openRechargeWithSource("BuyActivity", 119);
  }

  private void selectAllBuyable(boolean paramBoolean)
  {
    setAllSelected(paramBoolean);
  }

  private void setAllSelected(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      // Selecting adds every chapter not yet downloaded or selected; clearing removes only chapters
      // that still need buying, so free selections survive.
      for (int j = 0; j < this.chapters.size(); j++)
      {
        ChapterItem localChapterItem2 = (ChapterItem)this.chapters.get(j);
        if ((!localChapterItem2.isDownLoad) && (!this.selectedChapterIds.contains(Long.valueOf(localChapterItem2.ChapterId))))
          this.selectedChapterIds.add(Long.valueOf(localChapterItem2.ChapterId));
      }
    }
    else
    {
      for (int i = 0; i < this.chapters.size(); i++)
      {
        ChapterItem localChapterItem1 = (ChapterItem)this.chapters.get(i);
        if (localChapterItem1.needBuy)
          this.selectedChapterIds.remove(Long.valueOf(localChapterItem1.ChapterId));
      }
    }
  }

  private void showFilterMenu()
  {
    // The popup is built once and cleared on reuse; the cast requires a BaseActivity context.
    if (this.filterPopup == null)
      this.filterPopup = new PopupMenu((BaseActivity)this.context);
    else
      this.filterPopup.clear();
    this.filterPopup.setCheckable(true);
    this.filterPopup.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3b3f47));
    this.filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss()
      {
        AudioBuyChapterView.this.btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_xiajiantou_huise, 0);
      }
    });
    // The item order must match the case numbers in onItemClick and applyFilter.
    this.filterPopup.addItem(this.context.getString(R.string.batch_filter_none));
    this.filterPopup.addItem(this.context.getString(R.string.batch_filter_all));
    this.filterPopup.addItem(this.context.getString(R.string.audio_filter_free));
    this.filterPopup.addItem(this.context.getString(R.string.audio_filter_unbuy));
    this.filterPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public void onItemClick(int position)
      {
        AudioBuyChapterView.this.filterType = position;
        IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(AudioBuyChapterView.this.bookId));
        switch (position)
        {
        case 0:
          AudioBuyChapterView.this.applyFilter(0);
          AudioBuyChapterView.this.btnFilter.setText(AudioBuyChapterView.this.context.getString(R.string.batch_filter_none));
          break;
        case 1:
          UedasUidLoader.track("qd_Z37", false, idNamePair);
          AudioBuyChapterView.this.applyFilter(1);
          AudioBuyChapterView.this.btnFilter.setText(AudioBuyChapterView.this.context.getString(R.string.batch_filter_all));
          break;
        case 2:
          UedasUidLoader.track("qd_Z38", false, idNamePair);
          AudioBuyChapterView.this.applyFilter(2);
          AudioBuyChapterView.this.btnFilter.setText(AudioBuyChapterView.this.context.getString(R.string.audio_filter_free));
          break;
        case 3:
          UedasUidLoader.track("qd_Z39", false, idNamePair);
          AudioBuyChapterView.this.applyFilter(3);
          AudioBuyChapterView.this.btnFilter.setText(AudioBuyChapterView.this.context.getString(R.string.audio_filter_unbuy));
          break;
        default:
          break;
        }
        // Refreshes rows and recomputes the price only once the adapter exists.
        if (AudioBuyChapterView.this.chapterAdapter != null)
        {
          AudioBuyChapterView.this.handler.sendEmptyMessage(0);
          AudioBuyChapterView.this.updateSelection();
        }
      }
    });
  }

  // 0: none, 1: all not downloaded, 2: free or already bought, 3: not yet bought
  private void applyFilter(int paramInt)
  {
    // With no chapters, the selection is left as it was; otherwise it is cleared first, so each
    // filter replaces the selection rather than adding to it, and 0 simply empties it.
    if (this.chapters.size() != 0)
    {
      this.selectedChapterIds.clear();
      for (int i = 0; i < this.chapters.size(); i++)
      {
        ChapterItem localChapterItem = (ChapterItem)this.chapters.get(i);
        switch (paramInt)
        {
        case 1:
          if (!localChapterItem.isDownLoad)
            this.selectedChapterIds.add(Long.valueOf(localChapterItem.ChapterId));
          break;
        case 2:
          // Chooses non-VIP chapters and VIP chapters already bought, skipping anything already
          // downloaded.
          if (((localChapterItem.IsVip != 1) && (!localChapterItem.isDownLoad)) || ((localChapterItem.IsVip == 1) && (!localChapterItem.needBuy) && (!localChapterItem.isDownLoad)))
            this.selectedChapterIds.add(Long.valueOf(localChapterItem.ChapterId));
          break;
        case 3:
          // Chooses VIP chapters still needing purchase, without checking isDownLoad.
          if ((localChapterItem.IsVip == 1) && (localChapterItem.needBuy))
            this.selectedChapterIds.add(Long.valueOf(localChapterItem.ChapterId));
          break;
        default:
          break;
        }
      }
    }
  }

  private boolean canSelect()
  {
    // Selection is allowed once data has loaded or any chapters are listed, but not during a buy
    // or a download chain.
    return (!this.busy) && ((this.dataLoaded) || (this.chapters.size() > 0)) && (!this.downloadPending);
  }

  public void onDetach(Context context)
  {
    // Drops queued messages and delayed runnables such as pending toasts and the buy-tip refresh,
    // then removes the receiver registered in the constructor.
    this.handler.removeCallbacksAndMessages(null);
    this.context.unregisterReceiver(this.cancelReceiver);
  }

  private void buyOrDownload(boolean paramBoolean)
  {
    // Requires an AudioBuyActivity host; a finishing activity ignores the request.
    if (((AudioBuyActivity)this.context).isFinishing())
      return;
    if (!NetworkUtil.isNetworkAvailable())
    {
      Message localMessage = new Message();
      localMessage.what = 1;
      localMessage.obj = ErrorCode.getResultMessage(-10004);
      this.handler.sendMessage(localMessage);
      this.progressBar.setVisibility(8);
      return;
    }
    ArrayList<ChapterItem> localArrayList = new ArrayList<ChapterItem>();
    int i = 0;
    int k = 0;
    // Recomputes the count and price from scratch the same way updateSelection does, so a stale
    // selectedPrice can't be used.
    for (int j = 0; j < this.chapters.size(); j++)
    {
      ChapterItem localChapterItem = (ChapterItem)this.chapters.get(j);
      if (this.selectedChapterIds.contains(localChapterItem.ChapterId))
      {
        i++;
        if (localChapterItem.needBuy)
          k += localChapterItem.Price;
        localArrayList.add(localChapterItem);
      }
    }
    if (i == 0)
    {
      Message localMessage = new Message();
      localMessage.obj = this.context.getString(R.string.qing_xuanzhe_zhangjie);
      localMessage.what = 1;
      this.handler.sendMessage(localMessage);
      this.progressBar.setVisibility(8);
      return;
    }
    // Whole-sale pays totalPrice no matter what is selected. A zero amount or a per-chapter sale
    // passes type 3, and a paid whole-sale book passes type 1; e.g. wholeSale 1 with totalPrice 0
    // gives m 0 and type 3.
    int m = k;
    if (this.wholeSale == 1)
      m = this.totalPrice;
    if (m == 0)
      purchaseChapters(3, localArrayList, m, paramBoolean);
    else if (this.wholeSale == 1)
      purchaseChapters(1, localArrayList, m, paramBoolean);
    else
      purchaseChapters(3, localArrayList, m, paramBoolean);
  }

  private void purchaseChapters(int paramInt1, final ArrayList<ChapterItem> paramArrayList, int paramInt2, final boolean paramBoolean)
  {
    // Locks the filter and the buttons and sets busy before any request, so no second purchase can
    // start.
    this.btnFilter.setClickable(false);
    this.rechargeBarView.setActionEnable(false);
    this.rechargeBarView.setProgressBarStatus(false);
    this.rechargeBarView.setTvOnlyBuyEnable(false);
    this.busy = true;
    this.pendingChapters.clear();
    this.pendingChapters.addAll(paramArrayList);
    this.pendingCount = paramArrayList.size();
    this.downloadedCount = 0;
    // Builds a comma list of ids that need buying; ids 11 and 12 give "11,12," and the trailing
    // comma is cut off below.
    StringBuilder localStringBuilder = new StringBuilder();
    for (ChapterItem localChapterItem : paramArrayList)
    {
      if (localChapterItem.needBuy)
        localStringBuilder.append(localChapterItem.ChapterId).append(",");
    }
    String str = localStringBuilder.toString();
    if (str.length() > 0)
    {
      // A free whole-sale book skips the buy call and goes straight to downloading.
      if ((this.wholeSale == 1) && (this.totalPrice == 0))
      {
        this.downloadPending = true;
        this.rechargeBarView.setActionEnable(false);
        downloadChapters(paramArrayList);
        QDToast.show(this.context, R.string.audio_start_download, 0);
        this.handler.sendEmptyMessage(2);
      }
      else
      {
        BookApi.buyChapters(getContext(), this.bookId, str.substring(0, -1 + str.length()), paramInt1, new BookApi.BuyResultCallback()
        {
          @Override
          public void onBuyFailed(int paramAnonymousInt, String paramAnonymousString)
          {
            boolean bool = false;
            // After a failed buy only free chapters stay pending; if any exist and a download was
            // asked for, they are downloaded and the view stays locked meanwhile.
            for (ChapterItem localChapterItem : paramArrayList)
            {
              if (!localChapterItem.needBuy)
              {
                bool = true;
                continue;
              }
              // Paid chapters leave the pending batch, so only the free ones are downloaded
              // afterwards.
              AudioBuyChapterView.this.pendingChapters.remove(localChapterItem);
            }
            if ((bool) && (paramBoolean))
            {
              AudioBuyChapterView.this.downloadPending = true;
              AudioBuyChapterView.this.downloadChapters(new ArrayList<ChapterItem>(AudioBuyChapterView.this.pendingChapters));
            }
            else
            {
              AudioBuyChapterView.this.btnFilter.setClickable(true);
              AudioBuyChapterView.this.rechargeBarView.setActionEnable(true);
              AudioBuyChapterView.this.rechargeBarView.setProgressBarStatus(false);
              AudioBuyChapterView.this.rechargeBarView.setActionText(AudioBuyChapterView.this.context.getString(R.string.batch_download));
            }
            // Message 3 clears busy again on the UI thread; the text in obj is not used there.
            AudioBuyChapterView.this.busy = false;
            Message localMessage = new Message();
            localMessage.what = 3;
            localMessage.obj = paramAnonymousString;
            AudioBuyChapterView.this.handler.sendMessage(localMessage);
            // Each failure code opens its own dialog; -10004 reuses the offline message that
            // buyOrDownload shows.
            if (paramAnonymousInt == -2)
            {
              ((AudioBuyActivity)AudioBuyChapterView.this.context).showMessageDialog(paramAnonymousString, false, true);
            }
            else if (paramAnonymousInt == -4)
            {
              ((AudioBuyActivity)AudioBuyChapterView.this.context).showMessageDialog(paramAnonymousString, true, false);
            }
            else if (paramAnonymousInt == -10004)
            {
              Message localMessage2 = new Message();
              localMessage2.what = 1;
              localMessage2.obj = ErrorCode.getResultMessage(-10004);
              AudioBuyChapterView.this.handler.sendMessage(localMessage2);
            }
            else if (paramAnonymousInt == 401)
            {
              ((BaseActivity)AudioBuyChapterView.this.context).showRewardDialog();
            }
            else if (paramAnonymousInt == -20030)
            {
              ((BaseActivity)AudioBuyChapterView.this.context).showRewardDialog();
            }
            else
            {
              ((AudioBuyActivity)AudioBuyChapterView.this.context).showMessageDialog(paramAnonymousString, false, false);
            }
          }

          @Override
          public void onBuySucceeded(String paramAnonymousString)
          {
            // Message 2 sets the activity result, and the book is added to the shelf if it is
            // missing.
            AudioBuyChapterView.this.handler.sendEmptyMessage(2);
            AudioBuyChapterView.this.btnFilter.setClickable(true);
            AudioBuyChapterView.this.filterType = 0;
            AudioBuyChapterView.this.btnFilter.setText(AudioBuyChapterView.this.context.getString(R.string.shaixuan));
            AudioBuyChapterView.this.updateBookShelf();
            if (paramBoolean)
            {
              AudioBuyChapterView.this.downloadPending = true;
              AudioBuyChapterView.this.rechargeBarView.setActionEnable(false);
              AudioBuyChapterView.this.rechargeBarView.setTvOnlyBuyEnable(false);
              // On a mobile network the user confirms first, with the summed chapter sizes
              // formatted "#.00", e.g. 12.5 and 3.25 give "15.75"; cancelling resets via message
              // 5.
              if (NetworkUtil.isMobileNetwork())
              {
                double d1 = 0.0D;
                for (ChapterItem localChapterItem : paramArrayList)
                  d1 = localChapterItem.Size + d1;
                String str1 = new DecimalFormat("#.00").format(d1);
                String str2 = String.format(AudioBuyChapterView.this.context.getResources().getString(R.string.audio_mobile_download), new Object[] { str1 });
                DialogUtils.showConfirmDialog(AudioBuyChapterView.this.context, str2, "", AudioBuyChapterView.this.context.getResources().getString(R.string.xiazai), AudioBuyChapterView.this.context.getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
                  {
                    AudioBuyChapterView.this.downloadChapters(paramArrayList);
                  }
                }
                , new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
                  {
                    AudioBuyChapterView.this.handler.sendEmptyMessage(5);
                    paramAnonymous2DialogInterface.dismiss();
                  }
                });
              }
              else
              {
                AudioBuyChapterView.this.downloadChapters(paramArrayList);
                QDToast.show(AudioBuyChapterView.this.context, R.string.audio_buy_and_downloading, 0);
              }
            }
            else
            {
              // Buy-only marks the bought chapters as not needing purchase, clears the selection,
              // then reloads the catalog for fresh prices and balance.
              AudioBuyChapterView.this.rechargeBarView.setActionText(AudioBuyChapterView.this.context.getString(R.string.batch_download));
              AudioBuyChapterView.this.rechargeBarView.setActionEnable(false);
              AudioBuyChapterView.this.rechargeBarView.setTvOnlyBuyEnable(false);
              AudioBuyChapterView.this.rechargeBarView.setProgressBarStatus(false);
              QDToast.show(AudioBuyChapterView.this.context, R.string.dingyue_chenggong, 0);
              for (ChapterItem localChapterItem1 : AudioBuyChapterView.this.chapters)
              {
                for (ChapterItem localChapterItem2 : AudioBuyChapterView.this.pendingChapters)
                {
                  if (localChapterItem1.ChapterId == localChapterItem2.ChapterId)
                    localChapterItem1.needBuy = false;
                }
              }
              AudioBuyChapterView.this.pendingChapters.clear();
              AudioBuyChapterView.this.selectedChapterIds.clear();
              AudioBuyChapterView.this.handler.sendEmptyMessage(0);
              AudioBuyChapterView.this.requestChapterList(false);
            }
          }
        });
      }
    }
    else if (NetworkUtil.isMobileNetwork())
    {
      double d1 = 0.0D;
      for (ChapterItem localChapterItem : paramArrayList)
        d1 = localChapterItem.Size + d1;
      String str1 = new DecimalFormat("#.00").format(d1);
      String str2 = String.format(this.context.getResources().getString(R.string.audio_mobile_download_free), new Object[] { str1 });
      DialogUtils.showConfirmDialog(this.context, str2, "", this.context.getResources().getString(R.string.xiazai), this.context.getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          AudioBuyChapterView.this.downloadPending = true;
          AudioBuyChapterView.this.rechargeBarView.setActionEnable(false);
          AudioBuyChapterView.this.rechargeBarView.setProgressBarStatus(true);
          AudioBuyChapterView.this.downloadChapters(paramArrayList);
          QDToast.show(AudioBuyChapterView.this.context, R.string.audio_start_download, 0);
          AudioBuyChapterView.this.handler.sendEmptyMessage(2);
        }
      }
      , new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          // Cancelling returns the view to idle through message 5.
          AudioBuyChapterView.this.handler.sendEmptyMessage(5);
          paramAnonymousDialogInterface.dismiss();
        }
      });
    }
    else
    {
      this.downloadPending = true;
      this.rechargeBarView.setActionEnable(false);
      this.rechargeBarView.setProgressBarStatus(true);
      downloadChapters(paramArrayList);
      QDToast.show(this.context, R.string.audio_start_download, 0);
      this.handler.sendEmptyMessage(2);
    }
  }

  // chapters are fetched one after another; the next starts when the previous one finishes
  private void downloadChapters(ArrayList<ChapterItem> chapterList)
  {
    // Needs a non-empty list, since the chain starts from element 0; each later chapter is started
    // from downloadNext.
    this.rechargeBarView.setProgressBarStatus(true);
    this.rechargeBarView.setActionText(this.context.getString(R.string.xiazaizhong));
    this.autoDownloadList.clear();
    this.autoDownloadList = chapterList;
    autoBuyChapter(chapterList.get(0));
  }

  @Override
  public void onSuccess(DownloadRequest request)
  {
    SongInfo songInfo = request.getSongInfo();
    // The next chapter is requested before this one's bookkeeping, so the chain keeps going while
    // the UI updates.
    downloadNext(songInfo);
    onSongFinished(songInfo, true);
  }

  private void onSongFinished(SongInfo paramSongInfo, boolean paramBoolean)
  {
    // Removes the finished chapter from the batch and the selection, and counts it only when it
    // succeeded.
    for (int i = 0; i < this.pendingChapters.size(); ++i)
      if (((ChapterItem)this.pendingChapters.get(i)).ChapterId == paramSongInfo.getId())
      {
        this.pendingChapters.remove(i);
        this.selectedChapterIds.remove(Long.valueOf(paramSongInfo.getId()));
        if (paramBoolean)
        {
          AudioBuyChapterView localAudioBuyChapterView = this;
          localAudioBuyChapterView.downloadedCount = (1 + localAudioBuyChapterView.downloadedCount);
        }
      }
    // A finished chapter is marked as not needing purchase, and its downloaded flag takes the
    // outcome.
    for (int j = 0; j < this.chapters.size(); ++j)
      if (((ChapterItem)this.chapters.get(j)).ChapterId == paramSongInfo.getId())
      {
        ((ChapterItem)this.chapters.get(j)).needBuy = false;
        ((ChapterItem)this.chapters.get(j)).isDownLoad = paramBoolean;
      }
    this.chapterAdapter.setChapters(this.chapters);
    this.handler.sendEmptyMessage(0);
    // When the last chapter succeeds, a toast with the count goes out, DownloadFinishedEvent is
    // posted and the view resets; a failure ends the chain with the count so far.
    if ((this.pendingChapters.size() == 0) && (paramBoolean))
    {
      Message localMessage = new Message();
      localMessage.what = 1;
      localMessage.obj = String.format(this.context.getString(R.string.batch_order_download_sucess_xiazai_zhang), new Object[] { Integer.valueOf(this.downloadedCount) });
      AudioModels.DownloadFinishedEvent localEvent = new AudioModels.DownloadFinishedEvent();
      EventBus.getInstance().post(localEvent);
      this.handler.sendMessage(localMessage);
      this.handler.sendEmptyMessage(5);
    }
    else if (!paramBoolean)
    {
      Message localMessage = new Message();
      localMessage.what = 1;
      localMessage.obj = String.format(this.context.getString(R.string.batch_order_download_failed_xiazai_zhang), new Object[] { Integer.valueOf(this.downloadedCount) });
      this.handler.sendMessage(localMessage);
      this.handler.sendEmptyMessage(5);
    }
  }

  @Override
  public void onFailure(DownloadRequest request)
  {
    SongInfo songInfo = request.getSongInfo();
    // Partial files live under the audiobook path, then the user id, book id and chapter id; they
    // are deleted so a retry starts clean.
    String path = StoragePaths.getAudioBookPath() + QDUserManager.getInstance().getUserId() + "/" + songInfo.getBookId() + "/" + songInfo.getId();
    File file = new File(path);
    if (file.exists())
      AudioBookFileUtils.deleteRecursively(file);
    onSongFinished(songInfo, false);
  }

  /**
   * Finds the finished chapter in the batch and starts the one after it; for [A, B, C], B
   * finishing starts C, and C finishing stops the chain.
   */
  private void downloadNext(SongInfo songInfo)
  {
    if ((songInfo == null) || (this.autoDownloadList == null))
      return;
    for (int i = 0; i < this.autoDownloadList.size(); ++i)
    {
      if (this.autoDownloadList.get(i).ChapterId != songInfo.getId())
        continue;
      if ((i == -1) || (i == -1 + this.autoDownloadList.size()))
        return;
      autoBuyChapter(this.autoDownloadList.get(i + 1));
    }
  }

  private void autoBuyChapter(final ChapterItem paramChapterItem)
  {
    // The auto-buy setting is read as an int, default "0", and passed to the chapter info request.
    int i = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0")).intValue();
    BookApi.requestChapterInfo(this.context, this.bookId, paramChapterItem.ChapterId, i, new BookApi.ChapterInfoCallback()
    {
      @Override
      public void onChapterInfo(String paramAnonymousString, int paramAnonymousInt)
      {
        // Builds a SongInfo from the returned string and this chapter's id; success or failure
        // returns through onSuccess or onFailure.
        SongInfo localSongInfo = new SongInfo(paramAnonymousString, paramChapterItem.ChapterId);
        localSongInfo.setSongName(paramChapterItem.ChapterName);
        localSongInfo.setBookId(AudioBuyChapterView.this.bookId);
        AudioBuyChapterView.this.downloadManager.download(localSongInfo);
      }

      @Override
      public void onInsufficientBalance(Bundle paramAnonymousBundle)
      {
        // An insufficient balance stops the chain and reports how many chapters were already
        // downloaded.
        AudioBuyChapterView.this.stopDownloadChain(String.format(AudioBuyChapterView.this.context.getString(R.string.batch_order_download_failed_xiazai_zhang), new Object[] { Integer.valueOf(AudioBuyChapterView.this.downloadedCount) }));
      }

      @Override
      public void onMessage(String paramAnonymousString)
      {
        AudioBuyChapterView.this.stopDownloadChain(paramAnonymousString);
      }
    });
  }

  /**
   * Shows the message and resets the view; chapters not yet reached are left undownloaded.
   */
  private void stopDownloadChain(String paramString)
  {
    Message localMessage = new Message();
    localMessage.what = 1;
    localMessage.obj = paramString;
    this.handler.sendMessage(localMessage);
    this.handler.sendEmptyMessage(5);
  }

  private void setActivityResult()
  {
    Intent intent = new Intent();
    intent.putExtra("chapterid", this.chapterId);
    ((AudioBuyActivity)this.context).setResult(-1, intent);
  }

  public void showBuyTip()
  {
    if (!this.otherChargeMode)
    {
      this.tipShowing = true;
      // Places the spinner above the bottom bar, lowered by 18dp; a 150px bar at density 2 gives a
      // 114px margin.
      int bottomMargin = this.bottomLayout.getHeight() - DensityUtil.dip2px(18.0F);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      layoutParams.setMargins(0, 0, 0, bottomMargin);
      this.progressBar.setLayoutParams(layoutParams);
      this.progressBar.setVisibility(View.VISIBLE);
      // After 5 seconds the catalog is reloaded; its onSuccess calls updateSelection, which sends
      // message 6, and with tipShowing set that retries the buy-only purchase.
      this.handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          AudioBuyChapterView.this.requestChapterList(false);
        }
      }
      , 5000L);
    }
  }

  /**
   * Needs layoutManager, so it only works after setupAdapter.
   */
  public void scrollToPosition(int position)
  {
    int firstVisible = this.layoutManager.findFirstVisibleItemPosition();
    int lastVisible = this.layoutManager.findLastVisibleItemPosition();
    if (position <= firstVisible)
    {
      this.recyclerView.scrollToPosition(position);
    }
    else if (position <= lastVisible)
    {
      // A visible target is scrolled to sit about three rows below the top: first visible 10 and
      // target 15 give child 2, and the list scrolls by that row's top.
      int offset = position - 3 - firstVisible;
      int childIndex = offset < 0 ? 0 : offset;
      int distance = this.recyclerView.getChildAt(childIndex).getTop();
      this.recyclerView.scrollBy(0, distance);
    }
    else
    {
      // A target below the screen is brought into view first, and onScrolled then finishes the
      // positioning using pendingScroll.
      this.recyclerView.scrollToPosition(position);
      this.pendingScroll = true;
    }
  }

  private void updateBookShelf()
  {
    BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(this.bookId);
    // Adds the bought book to the shelf only when it is known to BookShelfManager and not already
    // shelved.
    if ((bookItem != null) && (!BookShelfManager.getInstance().isInShelf(this.bookId)))
      BookShelfManager.getInstance().addBook(bookItem, false, false);
  }
}
