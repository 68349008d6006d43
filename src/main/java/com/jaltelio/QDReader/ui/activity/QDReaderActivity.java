/*
 * Hosts the book reader screen. It works out which book to open from the launching intent, the
 * local shelf or the server, prepares the book's chapter list, and then builds and shows a reader
 * view that draws the pages. Loading steps run on thread pools and network callbacks and report
 * back through the UiHandler; handleMessage turns message codes 618 to 621 and 1027 to 1029 into
 * the next step. Once a page is up, menu and reader actions arrive as DownloadEvent and
 * PositionEvent on the event bus and become dialogs, activity launches, shares, purchases and
 * setting changes. Lifecycle callbacks register and release receivers, the message service
 * binding, the download callback and the reading-duration reporter, and save and restore the
 * system screen timeout around each pause. Shared flags such as tipShown, chaptersLoaded and
 * pendingFullScreenRestore link these paths, so the order in which they are set matters.
 */
package com.jaltelio.QDReader.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.bll.helper.RemoteNotifyHelp;
import com.jaltelio.QDReader.bll.splash.AppShortcuts;
import com.jaltelio.QDReader.component.api.BookDetailApi;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.ReadingTimeReward;
import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.AuthorCommentsManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.ParagraphCommentManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.bll.manager.ReadDurationReporter;
import com.jaltelio.QDReader.component.bll.manager.ReadingSessionManager;
import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.AuthorCommentsInfo;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.HongBaoItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentListEntry;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.event.ChapterEvent;
import com.jaltelio.QDReader.component.event.DownloadEvent;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.jaltelio.QDReader.component.msg.MsgServiceComponents;
import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.tracking.AppsFlyerEvents;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.thread.AsyncTaskRunner;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.storage.SdCardHelper;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.PopupWindowUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.other.ShareHelper;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.callback.ReadCallback;
import com.jaltelio.QDReader.readerengine.callback.ReadyCheck;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.ReminderTips;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.view.BaseReaderView;
import com.jaltelio.QDReader.readerengine.view.QDHitAreaHelpView;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.readerengine.view.loading.LoadingDialog;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.TabListener;
import com.jaltelio.QDReader.ui.dialog.BookListLimitDialog;
import com.jaltelio.QDReader.ui.dialog.HongbaoDialog;
import com.jaltelio.QDReader.ui.dialog.InteractionDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderBaseDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.VolumeBookDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.WholeBookDialog;
import com.jaltelio.QDReader.ui.view.ReaderHongBaoView;
import com.jaltelio.QDReader.ui.widget.dialog.OnNegativeClickListener;
import com.jaltelio.QDReader.ui.widget.dialog.OnPositiveClickListener;
import com.jaltelio.QDReader.ui.widget.dialog.TipDialogBuilder;
import com.jaltelio.QDReader.ui.widget.snakebar.QDSnackbar;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.CommentReportHelper;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.HongBaoHelper;
import com.jaltelio.QDReader.util.ReaderCommentActionHelper;
import com.jaltelio.QDReader.util.SafePhoneHelper;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the UiHandler's Handler.Callback, so every message posted to handler comes
 * back into handleMessage. It is also the BatchOrderDialog callback, so the batch order dialog
 * reports a new start chapter straight to onStartChapterChanged.
 */
public class QDReaderActivity extends BaseActivity implements Handler.Callback, BatchOrderDialog.BatchOrderCallback
{
  public static final String TAG = QDReaderActivity.class.getSimpleName();
  /**
   * The interaction dialog built by openReaderMenu. A new instance replaces the old one on each
   * opening, and the lifecycle methods pause, resume and stop it.
   */
  private InteractionDialog readerDialog;
  /**
   * The red packet list dialog from the most recent showHongbaoList call. onResume dismisses it
   * when hongbaoPending was set while another screen was in front.
   */
  private HongbaoDialog hongbaoPopup;
  private MsgService msgService;
  private BookItem bookItem;
  private Intent intent;
  /**
   * Book id used for chapter lookup, downloads and server calls. It comes first from the QDBookId
   * extra (-1 if absent) and is replaced by the shelf item's value once the book is found.
   */
  private long qdBookId;
  private int bookId;
  /**
   * Read from the CheckLevel extra, default 0. The value 7 builds the book in memory without a
   * server request and makes showBuyDialog and the comment tab refuse with a toast.
   */
  private int checkLevel;
  /**
   * Starts as the ChapterId extra (default -10000), but loadBookFromIntent overwrites it with the
   * shelf item's saved Position.
   */
  private long chapterId;
  /**
   * The system screen-off timeout as it was when the reader opened. onPause writes it back, so the
   * timeouts set by applyKeepScreenOn only last while the reader is in front. A value of 0 means
   * reading the setting failed, and onResume tries again.
   */
  private int savedScreenOffTimeout;
  private int batteryPercent;
  /**
   * Set in onPause and cleared in onResume. The load-error path checks it so that the lost-book
   * screen is only opened while the reader is in front.
   */
  private boolean isPaused;
  /**
   * True once a non-empty chapter list is known. When the first download succeeds while this is
   * still false, onDownloadUpdated sends 620 once and sets it, so later updates only refresh the
   * list.
   */
  private boolean chaptersLoaded;
  /**
   * True after showReaderView has called init on a reader view. The 619 error path uses it to
   * choose between showing the view for the first time and asking it to show a load error.
   */
  private boolean contentShown;
  /**
   * One-shot guard so that only the first load outcome, success or failure, is reported by
   * reportReaderShow.
   */
  private boolean readerShowReported;
  private boolean hongbaoPending;
  /**
   * Set before leaving the reader for share, more and similar screens. onResume then restores
   * full-screen mode once and clears it.
   */
  private boolean pendingFullScreenRestore;
  private RemoteNotifyHelp remoteNotifyHelper;
  private BatchOrderDialog readingDialog;
  private BatchOrderBaseDialog seriesDialog;
  /**
   * No code here resets this flag. So at most one of the toasts it guards (an updated earlier
   * chapter, the remaining free time, the subscription notice) appears per activity instance, and
   * no new checkUpdatedChapters scan starts after it is set.
   */
  private boolean tipShown;
  /**
   * A ReadingTimeReward created by onNoticeClick only when no book is known yet or the book type
   * is "qd". It stays null otherwise, which is why every use is null-checked.
   */
  private ReadingTimeReward networkStatusHelper;
  /**
   * Created on the first onReadStart for a known book. While it exists, onResume starts the 1029
   * heartbeat that calls it every three minutes.
   */
  private ReadDurationReporter readTimer;
  private ContentObserver navBarObserver;
  private View loadingLayout;
  private TextView topTipText;
  private RelativeLayout notchLayout;
  /**
   * Height of the display cutout in pixels. It stays 0 when there is no notch or measuring fails;
   * a positive value sizes the notch placeholder and pads the reminder tip below it.
   */
  private int notchHeight;
  private BroadcastReceiver chargeReceiver;
  /**
   * Null before a book is known and after removeReaderView, so most callers check it first.
   * Several event handlers cast it to ReaderView.
   */
  public BaseReaderView readerView;
  public UiHandler handler;
  private RelativeLayout rootLayout;
  private LoadingDialog loadingDialog;
  /**
   * 1 for "qd" books and 2 otherwise, set in loadBookFromIntent. sourceType is never changed in
   * this class and stays 1; both go into the tracking parameters built at the end of onCreate.
   */
  private int bookType = 1;
  private int sourceType = 1;
  private String fromSource = "";
  private ReaderCommentActionHelper commentHelper = new ReaderCommentActionHelper();
  /**
   * One-shot guard for skipAuthorNote, which runs on every onReadStart but acts only once.
   */
  private boolean authorNoteSkipped = false;
  /**
   * Per-instance guard so that showHitAreaGuide refreshes the page at most once, even before the
   * persisted flag is written.
   */
  private boolean guideShown = false;
  private boolean impressionTracked = false;
  /**
   * While the screen is off in landscape mode, the reader is covered by the loading layout painted
   * with the reader background. After unlock it is uncovered again.
   */
  private final BroadcastReceiver screenReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      try
      {
        // Screen orientation setting 2 is the landscape choice that applyOrientation maps to
        // landscape. Any exception, including a null action, is caught and printed, so the
        // receiver never crashes the activity.
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF"))
        {
          Logger.d("DailyWorksService", "screen off:");
          if (QDReaderUserSetting.getInstance().getScreenOrientation() == 2)
          {
            QDReaderActivity.this.loadingLayout.setVisibility(View.VISIBLE);
            QDReaderActivity.this.setReaderBackground(QDReaderActivity.this.getBackgroundType(), QDReaderActivity.this.loadingLayout);
            Logger.e("yw.qd", "run: onLock");
          }
        }
        // USER_PRESENT arrives once the user has unlocked. The cover is removed 1.5 s later,
        // giving the reader time to lay out again before it shows.
        if ((intent.getAction().equals("android.intent.action.USER_PRESENT")) && (Build.VERSION.SDK_INT >= 16))
        {
          Logger.e("yw.qd", "run: onUnlock");
          new Handler().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              QDReaderActivity.this.loadingLayout.setVisibility(View.GONE);
            }
          }, 1500L);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  };
  /**
   * Receives chapter-list download results for any book. The checks below drop results for other
   * book ids and for an activity that is finishing.
   */
  private QDBookDownloadCallback downloadCallback = new QDBookDownloadCallback()
  {
    @Override
    protected void onDownloadUpdated(long id, int result)
    {
      if ((!QDReaderActivity.this.isFinishing()) && (id == QDReaderActivity.this.qdBookId))
      {
        // No reader view yet means the book was never set up, so 621 only shows the initialisation
        // error toast.
        if (QDReaderActivity.this.readerView == null)
        {
          QDReaderActivity.this.handler.sendEmptyMessage(621);
        }
        else
        {
          // The updating flag is cleared before the result is handled, so the reader view stops
          // showing an update in progress whatever the outcome.
          QDReaderActivity.this.readerView.setIsUpdateChapters(false);
          if (result == 0)
          {
            Logger.d(QDReaderActivity.TAG, "\u7ae0\u8282\u66f4\u65b0\u5b8c\u6210 result:" + result);
            // The first success after loadChapters found an empty list: 620 shows the reader now
            // that chapters exist, and chaptersLoaded stops it from being sent again.
            if (!QDReaderActivity.this.chaptersLoaded)
            {
              QDReaderActivity.this.handler.sendEmptyMessage(620);
              QDReaderActivity.this.chaptersLoaded = true;
            }
            else if (ChapterManager.getInstance(id, true).hasNewChaptersFlag())
            {
              // Later successes refresh the list only when ChapterManager flags new chapters. The
              // scan for updated earlier chapters runs only while no tip has been shown yet.
              QDReaderActivity.this.readerView.refreshChapterList();
              if (!QDReaderActivity.this.tipShown)
                QDReaderActivity.this.checkUpdatedChapters();
            }
          }
          else if (result != -20020)
          {
            // A result of -20020 skips this whole block and is ignored. -10022 refreshes the
            // reader with chapter id -10000 and shows a section message instead of the error path.
            if (result == -10022)
            {
              Logger.d(QDReaderActivity.TAG, "\u7ae0\u8282\u66f4\u65b0\u5b8c\u6210\uff0c\u6709\u7ae0\u8282\u88ab\u5220\u9664 result:" + result);
              if (QDReaderActivity.this.readerView != null)
                ((ReaderView)QDReaderActivity.this.readerView).refreshChapter(-10000L, true);
              QDReaderActivity.this.showSection(QDReaderActivity.this.getString(R.string.zhangjieweizhaodao));
            }
            else
            {
              // -7007 shows its own section message and then still continues into the generic 619
              // error below.
              if (result == -7007)
                QDReaderActivity.this.showSection(QDReaderActivity.this.getString(R.string.error_checklvl_offline));
              Message message = new Message();
              message.what = 619;
              // The error text is ErrorCode's message for the result, or the generic failure
              // string with the code appended. For example, result -3 with no mapped message gives
              // "<string>(-3)". arg1 stays 0, so handleMessage does not take its login branch.
              String resultMessage = ErrorCode.getResultMessage(result);
              message.obj = TextUtils.isEmpty(resultMessage)
                  ? QDReaderActivity.this.getString(R.string.dakaishujishibai_qingchongshi) + "(" + result + ")"
                  : resultMessage;
              QDReaderActivity.this.handler.sendMessage(message);
            }
          }
        }
      }
    }

    @Override
    protected void onDownloadProgress(long id, int progress)
    {
    }

    @Override
    protected void onDownloadFinished(long id)
    {
      // Sent for any book id. reloadJingPaiBook then does nothing unless the current book is
      // JingPai.
      QDReaderActivity.this.handler.sendEmptyMessage(1027);
    }

    @Override
    protected void onDownloadStarted(long id)
    {
    }

    @Override
    protected void onDownloadError(long id, int code, String errorMessage)
    {
      // -10016 sends the reader to the lost-book screen, which also finishes this activity. Any
      // other code is passed as arg1, so a 401 here leads to the login dialog and finish.
      if (code == -10016)
      {
        QDReaderActivity.this.showLostBook();
      }
      else
      {
        Message message = new Message();
        message.what = 619;
        message.obj = errorMessage;
        message.arg1 = code;
        QDReaderActivity.this.handler.sendMessage(message);
      }
    }
  };
  private ServiceConnection msgServiceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      QDReaderActivity.this.msgService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      try
      {
        // The binder is cast to this service's binder type, and on success the book's messages are
        // marked read right away.
        QDReaderActivity.this.msgService = (MsgService)((MsgServiceComponents.MsgServiceBinder)binder).getService();
        if (QDReaderActivity.this.bookItem != null)
          QDReaderActivity.this.msgService.markMessageRead(QDReaderActivity.this.bookItem.BookId, QDReaderActivity.this.bookItem.QDBookId);
      }
      catch (Exception e)
      {
        // If the cast or the call throws, the book's "BookExtraUpdateNoticeCount" setting is reset
        // to "0" on a new thread instead, keeping the shelf write off the main thread.
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            if (QDReaderActivity.this.bookItem != null)
              BookShelfManager.getInstance().setBookSetting(QDReaderActivity.this.bookItem.BookId, "BookExtraUpdateNoticeCount", "0");
          }
        }).start();
      }
    }
  };
  private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction()))
      {
        // Battery percent is level scaled to 100 using integer division. For example, level 45
        // with scale 50 gives 45*100/50 = 90, and level 1 with scale 3 gives 33. scale defaults to
        // 100 when the extra is missing.
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        QDReaderActivity.this.batteryPercent = level * 100 / scale;
        if (QDReaderActivity.this.readerView != null)
          QDReaderActivity.this.readerView.setBatteryPercent(QDReaderActivity.this.batteryPercent);
      }
    }
  };
  /**
   * Payment results from the charge receiver are forwarded to onChargeState, which refreshes the
   * reader and any open purchase dialogs.
   */
  private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback()
  {
    @Override
    public void onPayResult(int result)
    {
      QDReaderActivity.this.onChargeState(result);
    }
  };
  private BroadcastReceiver audioBookReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ((intent != null) && (intent.getAction().equals(AudioActions.ACTION_PLAYSTATE_CHANGED)) && (QDReaderActivity.this.readerView != null))
        QDReaderActivity.this.readerView.onAudioPlayStatusChanged();
    }
  };

  /**
   * Returns true for each handled code. The 401 branch of 619 breaks out of the switch after
   * finishing, so that path returns false.
   */
  @Override
  public boolean handleMessage(Message message)
  {
    switch (message.what)
    {
    // book info is available
    case 618:
      // On the server path no reader view exists yet, so one is built here from the freshly parsed
      // bookItem before chapters are loaded.
      if (this.readerView == null)
        createReaderView();
      loadChapters();
      return true;
    // loading failed
    case 619:
      if (this.loadingDialog != null)
        this.loadingDialog.dismiss();
      // 401 arrives when a JingPai book needs a login, or when a request failed with that code.
      // The login dialog opens and the reader closes.
      if (message.arg1 == 401)
      {
        openLoginDialog();
        finish();
        break;
      }
      // The reader view is needed to show the failure. If it was never initialised, showReaderView
      // initialises it; otherwise it is asked to show its load error.
      if (this.readerView == null)
        createReaderView();
      if (!this.contentShown)
        showReaderView();
      else
        this.readerView.showLoadError();
      // An offline book whose load failed while the reader is in front goes to the lost-book
      // screen, which finishes this activity.
      if ((!this.isPaused) && (this.bookItem != null) && (this.bookItem.isOffline()))
        showLostBook();
      // Reports the failure only if nothing has been reported yet; a success reported earlier by
      // 620 wins.
      reportReaderShow(false, "");
      return true;
    // chapters are ready to be shown
    case 620:
      // JingPai books are not shown in landscape, so the orientation is switched to portrait and
      // that choice is saved for later sessions.
      if ((this.bookItem != null) && (this.bookItem.isJingPai()) && (QDReaderUserSetting.getInstance().getScreenOrientation() == 2))
      {
        setRequestedOrientation(1);
        QDReaderUserSetting.getInstance().setScreenOrientation(1);
      }
      if (this.readerView == null)
        createReaderView();
      showReaderView();
      reportReaderShow(true, "");
      // After the first page is shown, whole-sale books check subscription status and other books
      // check for a free-reading offer. Both only act for "qd" books and share the tipShown guard.
      if (BookShelfManager.getInstance().isWholeSale(this.qdBookId))
        checkSubscription();
      else
        checkReadingInfo();
      return true;
    case 621:
      QDToast.show(this, getString(R.string.init_textread_error), false, ToastUtil.getToastAnchor(this));
      return true;
    // book download finished
    case 1027:
      reloadJingPaiBook();
      return true;
    // an earlier chapter was updated by the author
    case 1028:
    {
      ChapterItem chapterItem = (ChapterItem)message.obj;
      // Only the first updated-chapter notice is shown, and it also blocks the remaining-time and
      // subscription toasts.
      if ((chapterItem != null) && (!this.tipShown))
      {
        this.tipShown = true;
        QDToast.show(this, getResources().getString(R.string.zuojia_gengxin_zhangjie, chapterItem.ChapterName), 1);
      }
      return true;
    }
    // periodic reading duration report
    case 1029:
      // Heartbeat every 180000 ms (three minutes) while a reporter exists. onPause removes the
      // pending message, and onResume starts the cycle again.
      if (this.readTimer != null)
      {
        this.readTimer.onHeartbeat();
        if (this.handler != null)
          this.handler.sendEmptyMessageDelayed(1029, 180000L);
      }
      return true;
    default:
      break;
    }
    return false;
  }

  /**
   * Maps a background choice to a colour or drawable. -999 uses the colour saved in the settings,
   * -1 is plain white, and 1 to 9 are drawables.
   */
  private void setReaderBackground(int backgroundType, View view)
  {
    try
    {
      switch (backgroundType)
      {
      case -999:
        view.setBackgroundColor(QDReaderUserSetting.getInstance().getBackColor());
        break;
      case -1:
        view.setBackgroundColor(Color.parseColor("#ffffff"));
        break;
      case 1:
        view.setBackgroundResource(R.drawable.readbg1);
        break;
      case 2:
        view.setBackgroundResource(R.drawable.readbg2_repeat);
        break;
      case 3:
        view.setBackgroundResource(R.drawable.readbg4_repeat);
        break;
      case 4:
        view.setBackgroundResource(R.drawable.readbg5);
        break;
      case 5:
        view.setBackgroundResource(R.drawable.readbg6_repeat);
        break;
      case 6:
        view.setBackgroundResource(R.drawable.readbg7_repeat);
        break;
      case 7:
        view.setBackgroundResource(R.drawable.readbg8_repeat);
        break;
      case 8:
        view.setBackgroundResource(R.drawable.readbg9_repeat);
        break;
      case 9:
        view.setBackgroundResource(R.drawable.readbg10_repeat);
        break;
      // Any other value, including 0, falls back to the first drawable.
      default:
        view.setBackgroundResource(R.drawable.readbg1);
        break;
      }
    }
    catch (OutOfMemoryError e)
    {
      Logger.exception(e);
    }
  }

  @Override
  protected void onCreate(Bundle bundle)
  {
    // The handler is created first because loadBookData and the registered callbacks post to it.
    // The loading dialog must exist before loadBookData, since an early 619 dismisses it.
    super.onCreate(bundle);
    this.handler = new UiHandler(this);
    initFullScreen(getWindow().getDecorView());
    // Orientation is requested before setContentView, so the layout inflates in the orientation
    // the user chose.
    applyOrientation();
    setContentView(R.layout.textread_activity_layout);
    this.intent = getIntent();
    this.fromSource = getIntent().getStringExtra("from");
    this.rootLayout = ((RelativeLayout)findViewById(R.id.qd_reader_layoutRoot));
    this.topTipText = ((TextView)findViewById(R.id.topTipView));
    this.notchLayout = ((RelativeLayout)findViewById(R.id.notchView));
    this.loadingLayout = findViewById(R.id.loading_layout);
    this.loadingDialog = new LoadingDialog(this, R.style.loadingDialog);
    showLoading();
    // Captured before applyKeepScreenOn can change it in onResume, so onPause can put the user's
    // own timeout back.
    this.savedScreenOffTimeout = getScreenOffTimeout();
    applyBackground();
    // Registered before loadBookData, because loadChapters may start a download whose result must
    // reach downloadCallback.
    this.downloadCallback.register(this);
    loadBookData();
    // Flag 1 is Context.BIND_AUTO_CREATE, so the message service is created if needed.
    // msgServiceConnection marks the book's messages read once it connects.
    bindService(new Intent(this, MsgService.class), this.msgServiceConnection, 1);
    EventBus.getInstance().register(this);
    this.chargeReceiver = ChargeHelper.registerChargeReceiver(this, this.chargeListener);
    initRemoteNotify();
    // Runs after loadBookData, so a shelf book that is not of type "qd" gets no reading-time
    // reward helper.
    onNoticeClick();
    registerReceiverSafely(this.audioBookReceiver, new IntentFilter(AudioActions.ACTION_PLAYSTATE_CHANGED));
    registerNavBarObserver();
    AppsFlyerEvents.trackFirstReadBook();
    showNewUserGuide();
    // The screen receiver is registered inside try, and onDestroy unregisters it inside try as
    // well, so a failed registration does not crash either step.
    try
    {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.SCREEN_OFF");
      filter.addAction("android.intent.action.USER_PRESENT");
      registerReceiver(this.screenReceiver, filter);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    markReaderOpened();
    // measure the notch off the main thread, then size the notch placeholder
    AsyncTaskRunner.executeWithCallback(() -> {
      try
      {
        this.notchLayout.setVisibility(View.GONE);
        if (DeviceUtil.isNotchScreen(this))
        {
          this.notchHeight = 0;
          int[] notchSize = DeviceUtil.getNotchSize(this);
          // The second element of the notch size is taken as the height. For example {100, 80}
          // gives 80; a null or one-element result leaves notchHeight at 0.
          if ((notchSize != null) && (notchSize.length > 1))
            this.notchHeight = notchSize[1];
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }, () -> {
      // Runs after the measurement; the placeholder is only resized when a cutout height was
      // found.
      if (this.notchHeight > 0)
      {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.notchLayout.getLayoutParams();
        layoutParams.height = this.notchHeight;
        this.notchLayout.setLayoutParams(layoutParams);
      }
    });
    // Tapping the tip only acts when it shows the night-mode suggestion string. It then posts
    // DownloadEvent 208 and hides the tip; other tips ignore taps.
    this.topTipText.setOnClickListener(view -> {
      String tipText = this.topTipText.getText().toString();
      if ((!TextUtils.isEmpty(tipText)) && (TextUtils.equals(tipText, getString(R.string.kaiqiyejianmoshi_baohuyanjing))))
      {
        postEvent(new DownloadEvent(208));
        this.topTipText.setVisibility(View.GONE);
      }
    });
    // Reminder scheduling starts one second after creation. onDestroy removes this activity's
    // callbacks from the ReminderTips handler, so no tip fires after the reader is gone.
    this.handler.postDelayed(() -> ReminderTips.schedule(this, new ReminderTips.TipCallback()
    {
      @Override
      public void onReminder(String tip)
      {
        QDReaderActivity.this.topTipText.setText(tip);
        QDReaderActivity.this.topTipText.setVisibility(View.VISIBLE);
        // On notched screens the placeholder is shown and padded by the cutout height, so the tip
        // is not drawn under the notch.
        if (QDReaderActivity.this.notchHeight > 0)
        {
          QDReaderActivity.this.notchLayout.setVisibility(View.VISIBLE);
          QDReaderActivity.this.notchLayout.setPadding(0, QDReaderActivity.this.notchHeight, 0, 0);
        }
        // Each reminder tip and the notch placeholder hide again after 5000 ms.
        QDReaderActivity.this.handler.postDelayed(() -> {
          QDReaderActivity.this.topTipText.setVisibility(View.GONE);
          QDReaderActivity.this.notchLayout.setVisibility(View.GONE);
        }, 5000L);
      }

      @Override
      public void onDayModeTip(String tip)
      {
        // The day-mode tip is a confirm dialog 290 dp wide. Its positive button posts the same
        // DownloadEvent 208 as tapping the night-mode tip text.
        new TipDialogBuilder(QDReaderActivity.this).setType(1).setMessage(tip)
            .setTitle((CharSequence)QDReaderActivity.this.getString(R.string.wenxin_tishi))
            .setNegativeText(QDReaderActivity.this.getString(R.string.quxiao))
            .setPositiveText(QDReaderActivity.this.getString(R.string.kaiqi))
            .setPositiveListener((OnPositiveClickListener)(dialog, which) -> QDReaderActivity.this.postEvent(new DownloadEvent(208)))
            .setNegativeListener((OnNegativeClickListener)(dialog, which) -> dialog.dismiss())
            .setWidth(DensityUtil.dp2px(290.0F)).create().show();
      }
    }), 1000L);
    // Tracking parameters are captured once, here. The ids are the shelf values when the book was
    // found locally; otherwise they are still the intent's values, because the server response
    // arrives later.
    Map<String, Object> params = new HashMap<>();
    params.put("qdBookId", String.valueOf(this.qdBookId));
    params.put("chapterId", String.valueOf(this.chapterId));
    params.put("bookType", String.valueOf(this.bookType));
    params.put("spdt", String.valueOf(this.sourceType));
    withParams(this, params);
    Map<String, Object> viewParams = new HashMap<>();
    viewParams.put("qdBookId", String.valueOf(this.qdBookId));
    // The comma-separated list names the view ids that get the book id as a tracking parameter.
    withIdParams(parseTrackIds("layoutPinglun,layoutYuepiao,layoutTuijianpiao,layoutDashang,layout_hongbao"), viewParams);
  }

  private void markReaderOpened()
  {
    // A persistent preference recording that the reader has been opened at least once.
    PreferenceUtil.putBoolean(this, "pref_open_reader_activity", true);
  }

  private void reportImpression()
  {
    // Sends one impression per activity instance. It is called from onReadStart, when bookItem and
    // readerView both exist, and records the current chapter and the remote-config "read_setting"
    // value.
    if (!this.impressionTracked)
    {
      this.impressionTracked = true;
      AutoTrackerItem item = new AutoTrackerItem();
      item.setEvent("impression");
      item.setPn("QDReaderActivity");
      item.setPdt("1");
      item.setPdid(String.valueOf(this.bookItem.QDBookId));
      item.setChapid(String.valueOf(this.readerView.getCurrentChapterId()));
      item.setEx2("abtest_read_setting_" + FirebaseRemoteConfig.getInstance().getString("read_setting"));
      AutoTracker.trackItem(item);
    }
  }

  private void showNewUserGuide()
  {
    // The guide appears once ever: ShowHelpReader is set to 1 here, and showHitAreaHelp checks the
    // same flag, so once either has run the other does nothing.
    if (QDReaderUserSetting.getInstance().getShowHelpReader() != 1)
    {
      findViewById(R.id.new_user_guide_layout).setVisibility(View.VISIBLE);
      QDReaderUserSetting.getInstance().setShowHelpReader(1);
      ImageView leftImage = (ImageView)findViewById(R.id.leftImageView);
      ImageView rightImage = (ImageView)findViewById(R.id.rightImageView);
      ImageView topImage = (ImageView)findViewById(R.id.topImageView);
      ImageView bottomImage = (ImageView)findViewById(R.id.bottomImageView);
      // The A/B variant chooses the hint arrows: 0 shows top and bottom, 1 shows none, 2 shows
      // left and right, and any other value keeps the layout's defaults.
      switch (AbTestSetting.getVariant())
      {
      case 0:
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        topImage.setVisibility(View.VISIBLE);
        bottomImage.setVisibility(View.VISIBLE);
        break;
      case 1:
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        topImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        break;
      case 2:
        leftImage.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        topImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // The reader view is only allowed to re-initialise while the window has focus, for example not
    // while a dialog covers it.
    if (this.readerView != null)
      this.readerView.setCanReInit(hasFocus);
  }

  private void showTopNews(long newsId, String news)
  {
    // Null or empty news does nothing, so no news id is stored for it.
    if ((news != null) && (!TextUtils.isEmpty(news)))
    {
      // The shown news id is saved as a per-book setting.
      BookShelfManager.getInstance().setBookSetting(this.qdBookId, "BOOK_NEWS_ID", String.valueOf(newsId));
      final View newsView = LayoutInflater.from(this).inflate(R.layout.view_top_message, null);
      TextView newsText = (TextView)newsView.findViewById(R.id.tv_top_news);
      LinearLayout layout = (LinearLayout)newsView.findViewById(R.id.layoutRoot);
      if (DeviceUtil.isNotchScreen(this))
      {
        int[] notchSize = DeviceUtil.getNotchSize(AppContext.getApp());
        if (notchSize != null)
          layout.setPadding(0, notchSize[1] + dpToPx(4.0F), 0, dpToPx(4.0F));
      }
      newsText.setText(news);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      // Gravity 48 is Gravity.TOP, so the banner is laid over the content at the top edge.
      params.gravity = 48;
      addContentView(newsView, params);
      ObjectAnimator animator = ObjectAnimator.ofFloat(newsView, "translationY", new float[] { newsView.getHeight(), 0.0F });
      // The banner slides for 2500 ms, and the listener removes it from its parent when the
      // animation ends, so each call leaves no view behind.
      animator.setDuration(2500L).start();
      animator.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationEnd(Animator animation)
        {
          if ((newsView != null) && (newsView.getParent() != null))
            ((ViewGroup)newsView.getParent()).removeView(newsView);
        }
      });
    }
  }

  private void registerNavBarObserver()
  {
    // Only on API 23 and higher. The observer watches the global "navigationbar_hide_bar_enabled"
    // setting and its descendants, and tells the reader view so it can re-lay the page. onDestroy
    // unregisters it.
    if (Build.VERSION.SDK_INT >= 23)
    {
      this.navBarObserver = new ContentObserver(this.handler)
      {
        @Override
        public void onChange(boolean selfChange)
        {
          super.onChange(selfChange);
          if (QDReaderActivity.this.readerView != null)
            QDReaderActivity.this.readerView.onNavigationBarChanged();
        }
      };
      if (getContentResolver() != null)
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_hide_bar_enabled"), true, this.navBarObserver);
    }
  }

  @Override
  public long getBookId()
  {
    return this.qdBookId;
  }

  @Override
  public long getChapterId()
  {
    // Returns the shelf item's saved reading position as the chapter id, or -1 before a book is
    // known.
    return this.bookItem != null ? this.bookItem.Position : -1L;
  }

  public void initFullScreen(View view)
  {
    // Immersive mode depends on both the full-screen setting (showHeader) and the hide-navigation
    // setting.
    SystemUiHelper.setImmersive(view, this, showHeader(), QDReaderUserSetting.getInstance().isNavHidden());
  }

  private void applyOrientation()
  {
    // Setting 2 requests landscape (0); any other value requests portrait (1).
    if (QDReaderUserSetting.getInstance().getScreenOrientation() == 2)
      setRequestedOrientation(0);
    else
      setRequestedOrientation(1);
  }

  protected boolean isToolbarEnabled()
  {
    // The reader uses no toolbar, so this override returns false.
    return false;
  }

  private void showLoading()
  {
    if (this.loadingDialog != null)
      this.loadingDialog.showMessage(getString(R.string.loading_title));
  }

  private void loadBookData()
  {
    // contentShown is cleared first, so a failure while reloading shows the reader view anew
    // instead of calling showLoadError.
    this.contentShown = false;
    if (loadBookFromIntent())
    {
      // A shelf JingPai book when isRefreshing() returns false takes the same 401 path as the
      // server: login dialog, then finish.
      if ((this.bookItem != null) && (this.bookItem.isJingPai()) && (!isRefreshing()))
      {
        Message message = new Message();
        message.what = 619;
        message.arg1 = 401;
        this.handler.sendMessage(message);
      }
      else
      {
        // Shelf books skip the server; chapters load and the browse history is updated right away.
        loadChapters();
        updateBookCache();
      }
    }
    else if (this.checkLevel == 7)
    {
      try
      {
        // With checkLevel 7 and no shelf entry, a minimal response of Result 0 and Data {BookId,
        // IsJingPai 1} is built in memory and parsed, so the book is added to the shelf and shown
        // without a network request.
        this.bookItem = new BookItem();
        this.bookItem.QDBookId = this.qdBookId;
        this.bookItem.IsJingPai = 1;
        JSONObject response = new JSONObject();
        response.put("Result", 0);
        JSONObject data = new JSONObject();
        data.put("BookId", this.qdBookId);
        data.put("IsJingPai", 1);
        response.put("Data", data);
        parseBookResponse(response);
      }
      catch (Exception e)
      {
        Logger.d("Exception e");
      }
    }
    else
    {
      // Anything else is fetched from the server; its result reaches handleMessage as 618 or 619.
      fetchBookFromServer();
    }
  }

  public void onNoticeClick()
  {
    // Creates the reward helper when no book is known yet or the book is of type "qd".
    // fetchBookFromServer calls this again when its request starts, replacing the earlier helper.
    if ((this.bookItem == null) || ("qd".equalsIgnoreCase(this.bookItem.Type)))
    {
      this.networkStatusHelper = new ReadingTimeReward(this, QDUserManager.getInstance().getUserId());
      this.networkStatusHelper.setTipsCallback(new ReadingTimeReward.TipsCallback()
      {
        @Override
        public void onTips(String tips)
        {
          QDSnackbar snackbar = QDSnackbar.make(QDReaderActivity.this.rootLayout, tips, 0);
          snackbar.setBackgroundColor(ContextCompat.getColor(QDReaderActivity.this, R.color.colorPrimaryDark));
          // The snackbar height is the 45-length dimension, plus the cutout height on notched
          // screens, so its text stays below the notch.
          int height = QDReaderActivity.this.getResources().getDimensionPixelSize(R.dimen.length_45);
          if (DeviceUtil.isNotchScreen(QDReaderActivity.this))
          {
            int[] notchSize = DeviceUtil.getNotchSize(AppContext.getApp());
            if (notchSize != null)
              height += notchSize[1];
          }
          ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.parseColor("#FFFFFF"));
          snackbar.getView().setLayoutParams(new ViewGroup.LayoutParams(-1, height));
          snackbar.show();
        }
      });
    }
  }

  private void applyBackground()
  {
    // Brightness mode 1 paints the root in the default text colour of the layout config instead of
    // a background image.
    if (QDReaderUserSetting.getInstance().getBrightnessMode() == 1)
      this.rootLayout.setBackgroundColor(ReaderLayoutConfig.getInstance().getDefaultTextColor());
    else
      setReaderBackground(getBackgroundType(), this.rootLayout);
  }

  // maps retired background choices onto their replacements
  private int getBackgroundType()
  {
    // For example, a stored 5 returns 1 and saves 1, so the remap is done only once per stored
    // value.
    int backgroundType = QDReaderUserSetting.getInstance().getBackImage();
    if ((backgroundType == 2) || (backgroundType == 5))
    {
      backgroundType = 1;
      QDReaderUserSetting.getInstance().setBackImage(1);
    }
    if (backgroundType == 7)
    {
      backgroundType = 3;
      QDReaderUserSetting.getInstance().setBackImage(3);
    }
    return backgroundType;
  }

  private void removeReaderViewIfNeeded()
  {
    // Only makes the root layout transparent when the reader view draws no background of its own;
    // no view is removed.
    if ((this.readerView != null) && (!this.readerView.hasBackground()))
      this.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
  }

  private boolean loadBookFromIntent()
  {
    boolean found = true;
    // Defaults are BookId -1, QDBookId -1, ChapterId -10000 and CheckLevel 0; a BookId of -1 means
    // the shelf is searched by QDBookId instead.
    this.bookId = this.intent.getIntExtra("BookId", -1);
    this.qdBookId = this.intent.getLongExtra("QDBookId", -1L);
    this.chapterId = this.intent.getLongExtra("ChapterId", -10000L);
    this.checkLevel = this.intent.getIntExtra("CheckLevel", 0);
    if (this.bookId == -1)
    {
      this.bookItem = BookShelfManager.getInstance().findByQdBookId(this.qdBookId);
      if (this.bookItem != null)
        this.bookId = this.bookItem.BookId;
    }
    else
    {
      this.bookItem = BookShelfManager.getInstance().findByBookId(this.bookId);
    }
    if (this.bookItem == null)
    {
      // Returns false when the shelf has no match, sending loadBookData to the checkLevel 7 path
      // or the server.
      found = false;
    }
    else
    {
      // All ids come from the shelf item. The intent's ChapterId is replaced by the saved
      // Position, so the saved reading position is used here.
      this.qdBookId = this.bookItem.QDBookId;
      this.bookId = this.bookItem.BookId;
      this.chapterId = this.bookItem.Position;
      this.bookType = showLoadingMore() ? 1 : 2;
      // An existing reader view, kept by onNewIntent, only gets the new book item instead of being
      // rebuilt.
      if (this.readerView == null)
        createReaderView();
      else
        this.readerView.setBookItem(this.bookItem);
    }
    return found;
  }

  private void loadChapters()
  {
    if (this.bookItem != null)
    {
      // JingPai books need no chapter list from ChapterManager, so 620 shows them directly.
      if ((this.bookItem.QDBookId > 0L) && (this.bookItem.isJingPai()))
      {
        this.handler.sendEmptyMessage(620);
      }
      else if ((this.bookItem.QDBookId > 0L) && ("qd".equalsIgnoreCase(this.bookItem.Type)))
      {
        // For "qd" books the local chapter list is read on a pool thread, away from the UI.
        ThreadPool.getInstance(0).submit(new Runnable()
        {
          @Override
          public void run()
          {
            ArrayList<ChapterItem> chapters = ChapterManager.getInstance(QDReaderActivity.this.qdBookId, true).getChapters();
            if ((chapters != null) && (chapters.size() != 0))
            {
              QDReaderActivity.this.chaptersLoaded = true;
              QDReaderActivity.this.handler.sendEmptyMessage(620);
              // With a non-empty list the reader shows at once. The update download starts
              // immediately when the last chapter was the reading position, otherwise 1.5 s later;
              // both are skipped if the reader view has gone.
              if (QDReaderActivity.this.isLastChapterRead())
              {
                QDReaderActivity.this.handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    if (QDReaderActivity.this.readerView != null)
                      QDBookDownloadManager.getInstance().startDownloadThread(QDReaderActivity.this.qdBookId, false);
                  }
                });
              }
              else
              {
                QDReaderActivity.this.handler.postDelayed(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    if (QDReaderActivity.this.readerView != null)
                      QDBookDownloadManager.getInstance().startDownloadThread(QDReaderActivity.this.qdBookId, false);
                  }
                }, 1500L);
              }
            }
            else
            {
              // With no local chapters, the download is started with true, and onDownloadUpdated
              // sends 620 when it succeeds.
              QDReaderActivity.this.chaptersLoaded = false;
              QDReaderActivity.this.handler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  QDBookDownloadManager.getInstance().startDownloadThread(QDReaderActivity.this.qdBookId, true);
                }
              });
            }
          }
        });
      }
      else if (this.bookItem.BookId > 0)
      {
        // Other book types with a positive BookId go straight to 620. A book matching no branch
        // sends nothing, and loading stays on screen.
        this.handler.sendEmptyMessage(620);
      }
    }
  }

  private boolean isLastChapterRead()
  {
    ArrayList<ChapterItem> chapters = ChapterManager.getInstance(this.qdBookId, true).getChapters();
    // Compares the saved position with the id of the final chapter. For example, chapters with ids
    // 11, 12 and 13 and Position 13 give true; an empty or null list gives false.
    if ((chapters != null) && (chapters.size() > 0))
    {
      int size = chapters.size();
      if (this.bookItem != null)
      {
        long position = this.bookItem.Position;
        size--;
        if (position == chapters.get(size).ChapterId)
          return true;
      }
    }
    return false;
  }

  private void fetchBookFromServer()
  {
    String url = Urls.getBookBasicInfoUrl(this.qdBookId, 0);
    // The request is tagged with this activity's toString(). Every outcome ends in
    // parseBookResponse or a 619 message.
    new QDHttpClient.Builder().build().enqueueGet(toString(), url, new ResponseListener()
    {
      @Override
      public void onSuccess(QDHttpResp resp)
      {
        JSONObject json = resp.toJson();
        if (json != null)
        {
          try
          {
            QDReaderActivity.this.parseBookResponse(json);
          }
          catch (Exception e)
          {
            // A parse exception is reported as code -20007, and a body that is not JSON as -20002.
            Logger.exception(e);
            Message message = new Message();
            message.what = 619;
            message.obj = QDReaderActivity.this.getString(R.string.dakaishujishibai_qingchongshi) + "(-20007)";
            message.arg1 = -20007;
            QDReaderActivity.this.handler.sendMessage(message);
          }
        }
        else
        {
          Message message = new Message();
          message.what = 619;
          message.obj = QDReaderActivity.this.getString(R.string.dakaishujishibai_qingchongshi) + "(-20002)";
          message.arg1 = -20002;
          QDReaderActivity.this.handler.sendMessage(message);
        }
      }

      @Override
      public void onStart()
      {
        // Recreates the reward helper when the request starts, while bookItem may still be null.
        QDReaderActivity.this.onNoticeClick();
      }

      @Override
      public void onFailure(QDHttpResp resp)
      {
        Message message = new Message();
        message.what = 619;
        // Network failures pass the server's code as arg1, so a 401 code opens the login dialog
        // and finishes the reader.
        message.obj = resp.getErrorMessage();
        message.arg1 = resp.getCode();
        QDReaderActivity.this.handler.sendMessage(message);
      }
    });
  }

  private void parseBookResponse(JSONObject response)
  {
    // Needs a response with Result 0 and a Data object; each failure below sends 619 with its own
    // code, and only full success sends 618.
    if ((response != null) && (response.optInt("Result") == 0))
    {
      JSONObject data = response.optJSONObject("Data");
      if (data == null)
      {
        Message message = new Message();
        message.what = 619;
        message.obj = getString(R.string.dakaishujishibai_qingchongshi) + "(-20002)";
        message.arg1 = -20002;
        this.handler.sendMessage(message);
      }
      else
      {
        BookItem item = new BookItem(data);
        // JingPai books need a login; the 401 message makes handleMessage open the login dialog
        // and finish.
        if ((item.isJingPai()) && (!QDUserManager.getInstance().isLogin()))
        {
          Message message = new Message();
          message.what = 619;
          message.arg1 = 401;
          this.handler.sendMessage(message);
        }
        else if (!BookShelfManager.getInstance().addBook(item, true))
        {
          // The book must be added to the shelf before it can be read; if adding fails, the code
          // is -20004.
          Message message = new Message();
          message.what = 619;
          message.obj = getString(R.string.dakaishujishibai_qingchongshi) + "(-20004)";
          message.arg1 = -20004;
          this.handler.sendMessage(message);
        }
        else
        {
          // bookItem is set before 618 is sent, so the reader view built in handleMessage uses
          // this item.
          this.bookItem = item;
          updateBookCache();
          // Only non-JingPai books carry a chapter list in the response. An absent or empty
          // Chapters array skips merging, and Volumes is then ignored.
          if (!item.isJingPai())
          {
            ArrayList<ChapterItem> chapters = new ArrayList<>();
            ArrayList<VolumeItem> volumes = new ArrayList<>();
            JSONArray chapterArray = data.optJSONArray("Chapters");
            if ((chapterArray != null) && (chapterArray.length() > 0))
            {
              for (int i = 0; i < chapterArray.length(); i++)
                chapters.add(new ChapterItem((JSONObject)chapterArray.opt(i)));
              JSONArray volumeArray = data.optJSONArray("Volumes");
              if (volumeArray != null)
              {
                for (int i = 0; i < volumeArray.length(); i++)
                  volumes.add(new VolumeItem(volumeArray.optJSONObject(i)));
              }
              // A non-zero merge result aborts with -20070 and returns before 618, so the reader
              // is not built from a partial list.
              if (ChapterManager.getInstance(this.qdBookId, true).mergeChapters(chapters, volumes) != 0)
              {
                Message message = new Message();
                message.what = 619;
                message.obj = getString(R.string.dakaishujishibai_qingchongshi) + "(-20070)";
                message.arg1 = -20070;
                this.handler.sendMessage(message);
                return;
              }
            }
          }
          this.handler.sendEmptyMessage(618);
        }
      }
    }
    else
    {
      Message message = new Message();
      message.what = 619;
      // The text shows the server's Result, for example Result 5 gives "<string>(5)", while arg1
      // is -20002 for every non-zero Result.
      int result = response == null ? -20002 : response.optInt("Result");
      message.obj = getString(R.string.dakaishujishibai_qingchongshi) + "(" + result + ")";
      message.arg1 = -20002;
      this.handler.sendMessage(message);
    }
  }

  private void updateBookCache()
  {
    // Only "qd" books are recorded in browse history. The work runs on pool 2 and re-reads
    // bookItem inside the task, because the field can change before it runs.
    if ((this.bookItem != null) && ("qd".equalsIgnoreCase(this.bookItem.Type)))
    {
      ThreadPool.getInstance(2).submit(new Runnable()
      {
        @Override
        public void run()
        {
          if (QDReaderActivity.this.bookItem != null)
          {
            if (BrowseHistoryDao.hasBrowseHistory(QDReaderActivity.this.bookItem.QDBookId))
              BrowseHistoryDao.touchBrowseHistory(QDReaderActivity.this.bookItem.QDBookId);
            else
              BrowseHistoryDao.addBrowseHistory(QDReaderActivity.this.bookItem, QDReaderActivity.this.bookItem.Type);
          }
        }
      });
    }
  }

  private void createReaderView()
  {
    // The reader view is built for the current bookItem, which may be null on the server path
    // until parsing finishes.
    this.readerView = new ReaderView(this, this.bookItem);
    ((ReaderView)this.readerView).setIScreenSettingChangeCallback(new ReaderView.IScreenSettingChangeCallback()
    {
      @Override
      public void onStart()
      {
        // While screen settings change, the loading layout painted with the reader background
        // covers the page. onFinish hides it 1.5 s later, after the page has been re-laid.
        QDReaderActivity.this.loadingLayout.setVisibility(View.VISIBLE);
        QDReaderActivity.this.setReaderBackground(QDReaderActivity.this.getBackgroundType(), QDReaderActivity.this.loadingLayout);
        Logger.e("yw.qd", "run: onStart");
      }

      @Override
      public void onFinish()
      {
        new Handler().postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            Logger.e("yw.qd", "run: onFinish");
            QDReaderActivity.this.loadingLayout.setVisibility(View.GONE);
          }
        }, 1500L);
      }
    });
    this.readerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    this.readerView.setOnLoadingFinishListener(new ReadCallbackImpl());
    // ExitCheck lets the reader view ask whether leaving should first offer the add-to-shelf
    // dialog.
    this.readerView.setRedirectListener(new ExitCheck());
    // AlgInfo is read from the current intent field, which onNewIntent replaces.
    String algInfo = this.intent.getStringExtra("AlgInfo");
    this.readerView.setAlgInfo(algInfo);
    this.readerView.setRootView(this.rootLayout);
  }

  private void showReaderView()
  {
    // All children are removed first, so a reader view built on an earlier load is detached before
    // the current one is added.
    this.rootLayout.removeAllViews();
    if (this.readerView != null)
    {
      this.readerView.setIntent(this.intent);
      this.readerView.setBatteryPercent(this.batteryPercent);
      // The intent and battery level are handed over before init, so the first page can use the
      // requested chapter and show the battery.
      this.readerView.init();
      this.contentShown = true;
    }
    this.rootLayout.addView(this.readerView);
  }

  private void removeReaderView()
  {
    if (this.readerView != null)
    {
      // The view is released before the reference is dropped, and onDestroy only releases a view
      // that is still referenced, so a released view is not released again.
      this.readerView.release();
      this.readerView = null;
    }
    this.rootLayout.removeAllViews();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.networkStatusHelper != null)
      this.networkStatusHelper.resetIfExpired();
    // On phones, returning while a dialog or comment popup is open, or after a screen that set
    // pendingFullScreenRestore, asks the reader to restore full-screen mode. The pending flag is
    // then cleared.
    if ((this.readerView != null) && (!ScreenUtil.isTablet()) && ((isDialogShowing()) || (isReaderDialogShowing()) || (isCommentShowing()) || (this.pendingFullScreenRestore)))
    {
      if (this.readerView != null)
        this.readerView.setResumeFullScreen(true);
      if (this.commentHelper.isPopupShowing())
        this.commentHelper.refreshPopup(this);
      this.pendingFullScreenRestore = false;
    }
    this.isPaused = false;
    // Without an SD card the reader shows a toast and finishes, and none of the resume work below
    // runs.
    if (checkSdCard())
    {
      // Retries reading the system timeout if the value saved at creation was 0.
      if (this.savedScreenOffTimeout == 0)
        this.savedScreenOffTimeout = getScreenOffTimeout();
      applyKeepScreenOn(QDReaderUserSetting.getInstance().getWakeLock());
      // The battery receiver is only registered while the reader is in front; onPause unregisters
      // it.
      registerReceiverSafely(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      if (this.readerView != null)
        this.readerView.onActivityResume();
      if (this.readerDialog != null)
        this.readerDialog.resume();
      if (isDialogShowing())
        this.readerDialog.resume();
      // A red packet result left pending while another screen was in front closes its dialog now.
      if (this.hongbaoPending)
      {
        this.hongbaoPending = false;
        if (this.hongbaoPopup != null)
          this.hongbaoPopup.dismiss();
      }
      // The reporter resumes, and the first heartbeat is scheduled three minutes later. The
      // reporter only exists after the first onReadStart, so the heartbeat begins on the next
      // resume after that.
      if ((this.readTimer != null) && (this.readerView != null))
      {
        this.readTimer.onResume();
        if (this.handler != null)
          this.handler.sendEmptyMessageDelayed(1029, 180000L);
      }
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    if (this.networkStatusHelper != null)
      this.networkStatusHelper.recordPauseTime();
    this.isPaused = true;
    if (checkSdCard())
    {
      // The user's original timeout is written back, undoing any timeout set by applyKeepScreenOn.
      setScreenOffTimeout(this.savedScreenOffTimeout);
      unregisterReceiverSafely(this.batteryReceiver);
      if (this.readerView != null)
        this.readerView.onActivityPause();
      if (this.readerDialog != null)
        this.readerDialog.pause();
      if ((this.readTimer != null) && (this.readerView != null))
      {
        // The reporter's pause work runs off the main thread, and pending heartbeats are removed
        // there as well.
        AsyncTaskRunner.execute(() -> {
          this.readTimer.onPause();
          if (this.handler != null)
            this.handler.removeMessages(1029);
        });
      }
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // Start and stop are only forwarded when a reader view exists.
    if (this.readerView != null)
      this.readerView.onActivityStart();
    new IntentFilter().addAction("com.jaltelio.QDReader.ACTION_CLOUD_CONFIG_COMPLETED");
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    if (this.readerView != null)
      this.readerView.onActivityStop();
  }

  @Override
  protected void onDestroy()
  {
    try
    {
      unregisterReceiver(this.screenReceiver);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    // The reward helper is stopped, and charge and audio receivers are released, before the reader
    // view is released.
    if (this.networkStatusHelper != null)
      this.networkStatusHelper.onStop();
    unregisterReceiverSafely(this.chargeReceiver);
    unregisterReceiverSafely(this.audioBookReceiver);
    if (this.loadingDialog != null)
    {
      this.loadingDialog.dismiss();
      this.loadingDialog = null;
    }
    // When the cloud config enables the free-reading policy, the read-award reminder alarm is set
    // on exit.
    if (CloudConfig.getInstance().isFreeReadDayPloyEnabled())
      new RemoteNotifyHelp(getApplicationContext()).initAlarms(Integer.valueOf(RemoteNotifyHelp.RemoteNotify.TYPE_READAWARD.getNotifyType()));
    if (this.readerView != null)
      this.readerView.release();
    this.downloadCallback.unregister(this);
    // Clears all pending messages and runnables, and this reader's reminder tips, so none run after destroy.
    this.handler.removeCallbacksAndMessages(null);
    ReminderTips.getHandler().removeCallbacksAndMessages(this);
    if (this.readingDialog != null)
      this.readingDialog.unregisterListener();
    if (this.seriesDialog != null)
      this.seriesDialog.closeDialog();
    if (this.readerDialog != null)
      this.readerDialog.stopTool();
    // Messages are marked read and the service unbound only when both the service and the book are
    // known.
    if ((this.msgService != null) && (this.bookItem != null))
    {
      this.msgService.markMessageRead(this.bookItem.BookId, this.bookItem.QDBookId);
      unbindService(this.msgServiceConnection);
    }
    // The last-read time is written first, so initReadNotify below sees a non-zero value and can
    // schedule the no-read reminder.
    QDConfig.getInstance().SetSetting("SettingLastReadTime", String.valueOf(System.currentTimeMillis()));
    initReadNotify();
    EventBus.getInstance().unregister(this);
    super.onDestroy();
    // The duration reporter is finished after the base class teardown, and the reading session is
    // reset.
    if (this.readTimer != null)
      this.readTimer.onDestroy();
    ReadingSessionManager.reset();
    // A shortcut for reopening this book is added as the reader closes.
    if (this.bookItem != null)
      AppShortcuts.addOpenBookShortcut(AppContext.getApp(), this.bookItem.QDBookId);
    if ((getContentResolver() != null) && (this.navBarObserver != null))
      getContentResolver().unregisterContentObserver(this.navBarObserver);
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    // The reader view re-lays for the new configuration before the base class handles it.
    // readingDialog is then dropped, so the next purchase builds a fresh dialog.
    if (this.readerView != null)
      this.readerView.onConfigChanged();
    super.onConfigurationChanged(configuration);
    this.readingDialog = null;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Only notifies the reader view and returns false, so no options menu is shown.
    if (this.readerView != null)
      this.readerView.onBackPressedHandled();
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Keys go to the reader view first; the activity handles them only when the view does not
    // consume them.
    return (this.readerView != null) && (this.readerView.onKeyDown(keyCode, event)) ? true : super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    return this.readerView == null ? super.dispatchKeyEvent(event)
        : this.readerView.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded to the reader view before this activity reacts to codes 100 and
    // 119.
    if (this.readerView != null)
      this.readerView.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    case 100:
      // -1 is RESULT_OK. The batch dialog reloads its chapters, and the volume or whole-book
      // dialog is dismissed and shown again to refresh its content.
      if (resultCode == -1)
      {
        if ((this.readingDialog != null) && (this.readingDialog.isShowing()))
          this.readingDialog.reloadChapters();
        if ((this.seriesDialog != null) && (this.seriesDialog.isShowing()))
        {
          this.seriesDialog.dismiss();
          this.seriesDialog.show();
        }
      }
      break;
    case 119:
      if (resultCode == -1)
      {
        // After a successful charge, the batch dialog reloads its batch info only if its checkbox
        // is checked, and the series dialog re-shows only if the other charge option was chosen.
        if ((this.readingDialog != null) && (this.readingDialog.isShowing()) && (this.readingDialog.isChecked))
          this.readingDialog.loadBatchInfo(false);
        if ((this.seriesDialog != null) && (this.seriesDialog.isShowing()) && (this.seriesDialog.otherChargeSelected))
        {
          this.seriesDialog.dismiss();
          this.seriesDialog.show();
        }
        break;
      }
      // 0 is RESULT_CANCELED; both dialogs still refresh so they show the current balance.
      if (resultCode == 0)
      {
        if ((this.readingDialog != null) && (this.readingDialog.isShowing()))
          this.readingDialog.refreshAll();
        if ((this.seriesDialog != null) && (this.seriesDialog.isShowing()))
        {
          this.seriesDialog.dismiss();
          this.seriesDialog.show();
        }
      }
      break;
    default:
      break;
    }
  }

  @Override
  protected void onNewIntent(Intent newIntent)
  {
    super.onNewIntent(newIntent);
    if (newIntent != null)
    {
      // The intent field is replaced, but getIntent() is not updated here, so code that reads
      // getIntent() still sees the launching intent.
      this.intent = newIntent;
      this.fromSource = newIntent.getStringExtra("from");
      // A different book tears the reader view down and loads from scratch.
      if (this.intent.getLongExtra("QDBookId", -1L) != this.qdBookId)
      {
        if (this.readerView != null)
          this.readerView.onNewIntentReset();
        removeReaderView();
        showLoading();
        loadBookData();
      }
      else if (this.intent.getLongExtra("ChapterId", -1L) == 0L)
      {
        if (this.readerView != null)
          this.readerView.onNewIntentReset();
        showLoading();
        loadBookData();
      }
      else if (this.readerView != null)
      {
        // A ReTry intent for the same book reloads it; any other intent is passed to the reader
        // view to jump within the book.
        if (this.intent.getBooleanExtra("ReTry", false))
        {
          showLoading();
          loadBookData();
        }
        else
        {
          this.readerView.handleNewIntent(newIntent);
        }
      }
    }
  }

  public void onNewUserGuideLayoutBeClicked(View view)
  {
    // Hides the guide overlay shown by showNewUserGuide.
    findViewById(R.id.new_user_guide_layout).setVisibility(View.GONE);
  }

  private void showHitAreaGuide()
  {
    // Runs at most once per instance, and only for A/B variant 1 while the menu guide flag is
    // unset. The flag is only saved once a reader view exists to refresh.
    if ((QDReaderUserSetting.getInstance().getShowMenuReader() != 1) && (!this.guideShown) && (AbTestSetting.getVariant() == 1))
    {
      this.guideShown = true;
      if (this.readerView != null)
      {
        this.readerView.refreshPage();
        QDReaderUserSetting.getInstance().setShowMenuReader(1);
      }
    }
  }

  private void skipAuthorNote()
  {
    if ((this.bookItem != null) && (!this.authorNoteSkipped))
    {
      this.authorNoteSkipped = true;
      long requestedChapterId;
      // -200000 marks an intent without a ChapterId extra. Only a first read opened without an
      // explicit chapter posts DownloadEvent 229.
      if (getIntent() != null)
        requestedChapterId = getIntent().getLongExtra("ChapterId", -200000L);
      else
        requestedChapterId = -200000L;
      Logger.e("skipAuthorNote", "chapterId: " + this.chapterId + ", real:" + this.readerView.getCurrentChapterId() + ",id:" + requestedChapterId);
      if ((isFirstRead()) && (requestedChapterId == -200000L))
        postEvent(new DownloadEvent(229));
    }
  }

  private boolean isFirstRead()
  {
    // A book counts as never read when either its saved position or its last read time is 0.
    return (this.bookItem.Position == 0L) || (this.bookItem.LastReadTime == 0L);
  }

  private int getScreenOffTimeout()
  {
    int timeout = 0;
    try
    {
      // Returns 0 when the setting cannot be read; callers treat 0 as not captured.
      timeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    return timeout;
  }

  private void setScreenOffTimeout(int timeout)
  {
    try
    {
      // Failures, such as a missing permission to write system settings, are swallowed, so the
      // reader keeps working with the current timeout.
      Settings.System.putInt(getContentResolver(), "screen_off_timeout", timeout);
    }
    catch (Exception ignored)
    {
    }
  }

  private void applyKeepScreenOn(int wakeLock)
  {
    // 0 clears the window keep-screen-on flag (128) and 1 sets it. 2, 5 and 10 set the system
    // timeout to 120000, 300000 and 600000 ms (two, five and ten minutes) and leave the window
    // flag as it is; other values get two minutes.
    switch (wakeLock)
    {
    case 0:
      getWindow().clearFlags(128);
      break;
    case 1:
      getWindow().setFlags(128, 128);
      break;
    case 2:
      setScreenOffTimeout(120000);
      break;
    case 5:
      setScreenOffTimeout(300000);
      break;
    case 10:
      setScreenOffTimeout(600000);
      break;
    default:
      setScreenOffTimeout(120000);
      break;
    }
  }

  private boolean checkSdCard()
  {
    boolean available = false;
    // If storage is unavailable, a toast is shown and the activity finishes; callers then skip
    // their lifecycle work.
    if (!SdCardHelper.isAvailable())
    {
      QDToast.show(this, getResources().getString(R.string.sd_error), 0, ToastUtil.getToastAnchor(this));
      finish();
    }
    else
    {
      available = true;
    }
    return available;
  }

  private void openDirectory(boolean goToBookmark, boolean isLandscape)
  {
    if (this.bookItem != null)
    {
      Intent directoryIntent = new Intent(this, QDDirectoryActivity.class);
      directoryIntent.putExtra("QDBookId", this.bookItem.QDBookId);
      directoryIntent.putExtra("QDUserId", this.bookItem.QDUserId);
      directoryIntent.putExtra("CategoryId", this.bookItem.CategoryId);
      directoryIntent.putExtra("GoToBookmark", goToBookmark);
      directoryIntent.putExtra("IsLandScape", isLandscape);
      directoryIntent.putExtra("fromReaderActivity", true);
      // Request code 1000 is not handled in onActivityResult here; the result only reaches the
      // reader view.
      startActivityForResult(directoryIntent, 1000);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  private void openEpubDirectory(boolean goToBookmark, boolean isLandscape)
  {
    if (this.bookItem != null)
    {
      Intent directoryIntent = new Intent(this, QDEpubDirectoryActivity.class);
      directoryIntent.putExtra("QDBookId", this.bookItem.QDBookId);
      directoryIntent.putExtra("QDUserId", this.bookItem.QDUserId);
      directoryIntent.putExtra("CategoryId", this.bookItem.CategoryId);
      directoryIntent.putExtra("GoToBookmark", goToBookmark);
      directoryIntent.putExtra("fromReaderActivity", true);
      // The EPUB directory gets the same extras minus the landscape flag, under the same request
      // code 1000.
      startActivityForResult(directoryIntent, 1000);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  private void openLocalDirectory(String[] directories, int chapterIndex, boolean goToBookmark, boolean isLandscape)
  {
    if (this.bookItem != null)
    {
      // The local directory receives the chapter names and the index to highlight, keyed by the
      // local BookId rather than QDBookId, under request code 1001.
      ArrayList list = new ArrayList<>();
      Collections.addAll(list, directories);
      Intent directoryIntent = new Intent(this, QDLocalDirectoryActivity.class);
      directoryIntent.putExtra("ChapterIndex", chapterIndex);
      directoryIntent.putExtra("BookId", this.bookId);
      directoryIntent.putStringArrayListExtra("DirectoryList", list);
      directoryIntent.putExtra("GoToBookmark", goToBookmark);
      directoryIntent.putExtra("IsLandScape", isLandscape);
      directoryIntent.putExtra("fromReaderActivity", true);
      startActivityForResult(directoryIntent, 1001);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  private void openSettings(boolean isQDReader, boolean isQDEpubReader)
  {
    Intent settingsIntent = new Intent(this, QDReaderSettingActivity.class);
    settingsIntent.putExtra("isQDReader", isQDReader);
    settingsIntent.putExtra("isQDEpubReader", isQDEpubReader);
    // Opens settings for result 1019 and says whether the book is a "qd" book or an EPUB file.
    startActivityForResult(settingsIntent, 1019);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  private void openPwdHongBao(long targetChapterId)
  {
    if (this.bookItem != null)
    {
      // A non-positive chapter id or a missing action URL only shows the not-available toast.
      if (targetChapterId <= 0L)
      {
        QDToast.show(this, R.string.kouling_hongbao_weikaifang, 0, ToastUtil.getToastAnchor(this));
      }
      else
      {
        // Author comments are loaded synchronously on the calling thread, and the red packet
        // action URL is handed to DeepLinkRouter.
        AuthorCommentsInfo info = AuthorCommentsManager.getInstance().loadAuthorComments(this.qdBookId, targetChapterId);
        if ((info.getPwdHonbBaoInfo() != null) && (!TextUtils.isEmpty(info.getPwdHonbBaoInfo().getActionUrl())))
        {
          DeepLinkRouter.updateConfig(this, Uri.parse(info.getPwdHonbBaoInfo().getActionUrl()));
          UedasUidLoader.track("qd_F133", false,
              new IdNamePair(20161017, String.valueOf(this.bookItem.QDBookId)),
              new IdNamePair(20161018, String.valueOf(targetChapterId)),
              new IdNamePair(20162012, String.valueOf(0)));
        }
        else
        {
          QDToast.show(this, R.string.kouling_hongbao_weikaifang, 0, ToastUtil.getToastAnchor(this));
        }
      }
    }
  }

  private void openNote(QDBookMarkItem item, long noteChapterId)
  {
    if (this.bookItem != null)
    {
      Intent noteIntent = new Intent(this, QDReaderNoteActivity.class);
      // The note screen gets the selected text, the existing note and the chapter, and returns
      // under request code 1006.
      noteIntent.putExtra("selectStr", item.MarkSelectedContent);
      noteIntent.putExtra("noteStr", item.Description);
      noteIntent.putExtra("chapterId", noteChapterId);
      noteIntent.putExtra("qdbookId", this.bookItem.QDBookId);
      startActivityForResult(noteIntent, 1006);
      overridePendingTransition(R.anim.activity_visible, R.anim.activity_gone);
    }
  }

  private void openComments(String source)
  {
    if (this.bookItem != null)
      ActivityLauncher.openBookCommentsForResult(this, 204, this.bookItem.QDBookId, this.bookItem.BookName, QDBookType.TEXT.getValue(), 1, false);
  }

  private void openLastPage()
  {
    // When the launching intent has BackToShelf, the main screen opens on tab 1 before this reader
    // finishes.
    if ((getIntent() != null) && (getIntent().hasExtra("BackToShelf")))
    {
      Intent mainIntent = new Intent();
      mainIntent.setClass(this, MainGroupActivity.class);
      mainIntent.putExtra("MainScreen", 1);
      startActivity(mainIntent);
    }
    UedasUidLoader.track("qd_F05", false,
        new IdNamePair(20161017, String.valueOf(this.qdBookId)),
        new IdNamePair(20162012, String.valueOf(showLoadingMore() ? 0 : 1)));
    finish();
  }

  private void showBuyDialog(long buyChapterId, int buyType, String buyReason)
  {
    if (this.bookItem != null)
    {
      // checkLevel 7 books cannot be bought, and no purchase dialog opens while the book is
      // downloading.
      if (this.checkLevel == 7)
      {
        QDToast.show(this, getString(R.string.zuopinbuzhichixiazai), 0);
      }
      else if (QDBookDownloadManager.getInstance().isDownloading(this.bookItem.QDBookId))
      {
        QDToast.show(this, getString(R.string.bookshelf_download_notify_txt), 1);
      }
      else
      {
        // On phones in full-screen mode, the status bar is shown while a purchase dialog is up;
        // each dismiss listener restores full screen.
        if ((showHeader()) && (!ScreenUtil.isTablet()))
          SystemUiHelper.setStatusBarMode(this, QDReaderUserSetting.getInstance().isNavHidden());
        // Series and whole-sale books always get a freshly built dialog, replacing and dismissing
        // any old one; other books reuse the batch dialog, pointed at the new chapter.
        if (this.bookItem.isSeriesBook())
        {
          if (this.seriesDialog != null)
          {
            this.seriesDialog.dismiss();
            this.seriesDialog = null;
          }
          this.seriesDialog = new VolumeBookDialog(this, this.qdBookId, this.bookItem.BookName);
          this.seriesDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
          {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
              if ((QDReaderActivity.this.showHeader()) && (!ScreenUtil.isTablet()))
                SystemUiHelper.setFullScreenView(QDReaderActivity.this.getWindow().getDecorView(), QDReaderUserSetting.getInstance().isNavHidden());
              if (QDReaderActivity.this.readerView != null)
                QDReaderActivity.this.readerView.setResumeFullScreen(true);
            }
          });
          if (!this.seriesDialog.isShowing())
            this.seriesDialog.show();
        }
        else if (this.bookItem.isWholeSale())
        {
          if (this.seriesDialog != null)
          {
            this.seriesDialog.dismiss();
            this.seriesDialog = null;
          }
          this.seriesDialog = new WholeBookDialog(this, this.qdBookId, this.bookItem.BookName);
          this.seriesDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
          {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
              if ((QDReaderActivity.this.showHeader()) && (!ScreenUtil.isTablet()))
                SystemUiHelper.setFullScreenView(QDReaderActivity.this.getWindow().getDecorView(), QDReaderUserSetting.getInstance().isNavHidden());
              if (QDReaderActivity.this.readerView != null)
                QDReaderActivity.this.readerView.setResumeFullScreen(true);
            }
          });
          if (!this.seriesDialog.isShowing())
            this.seriesDialog.show();
        }
        else
        {
          if (this.readingDialog == null)
          {
            this.readingDialog = new BatchOrderDialog(this, this.qdBookId, buyChapterId);
            this.readingDialog.setFromPage("QDReaderEngine");
            this.readingDialog.setCallback(this);
            this.readingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
              @Override
              public void onDismiss(DialogInterface dialog)
              {
                if ((QDReaderActivity.this.showHeader()) && (!ScreenUtil.isTablet()))
                  SystemUiHelper.setFullScreenView(QDReaderActivity.this.getWindow().getDecorView(), QDReaderUserSetting.getInstance().isNavHidden());
                if (QDReaderActivity.this.readerView != null)
                  QDReaderActivity.this.readerView.setResumeFullScreen(true);
              }
            });
          }
          else
          {
            this.readingDialog.setBookAndChapter(this.qdBookId, buyChapterId);
            this.readingDialog.reloadChapters();
          }
          if (!this.readingDialog.isShowing())
            this.readingDialog.show();
        }
      }
    }
  }

  @Override
  public void onStartChapterChanged(long startChapterId)
  {
    // The batch order dialog changed the start chapter, so the reader reloads from it.
    if (this.readerView != null)
      this.readerView.reloadFromChapter(startChapterId);
  }

  @Override
  public void onDownloadFinished(long selectedChapterId)
  {
  }

  private void openDirectoryOrDetail()
  {
    // When isRefreshing() returns false the login dialog opens instead. Otherwise the book is
    // shared, and pendingFullScreenRestore makes onResume restore full screen on return.
    if (!isRefreshing())
    {
      openLoginDialog();
    }
    else if (this.bookItem != null)
    {
      if ((showHeader()) && (!ScreenUtil.isTablet()))
        SystemUiHelper.setStatusBarMode(this, QDReaderUserSetting.getInstance().isNavHidden());
      this.pendingFullScreenRestore = true;
      ShareHelper.shareBookId = this.qdBookId;
      ShareHelper.shareBook(this, this.bookItem.QDBookId, null);
    }
  }

  private void shareNote(QDBookMarkItem item)
  {
    // Login-gated like the other share actions; shares a note's selected text and description.
    if (!isRefreshing())
    {
      openLoginDialog();
    }
    else if (this.bookItem != null)
    {
      if ((showHeader()) && (!ScreenUtil.isTablet()))
        SystemUiHelper.setStatusBarMode(this, QDReaderUserSetting.getInstance().isNavHidden());
      this.pendingFullScreenRestore = true;
      String selectedContent = item.MarkSelectedContent;
      String description = item.Description;
      ShareHelper.shareMarkDefault(this, this.bookItem.QDBookId, this.bookItem.BookName, selectedContent, description);
    }
  }

  private void shareText(String text)
  {
    // Shares a paragraph's text; null text or an unknown book does nothing.
    if (!isRefreshing())
    {
      openLoginDialog();
    }
    else if ((text != null) && (this.bookItem != null))
    {
      if ((showHeader()) && (!ScreenUtil.isTablet()))
        SystemUiHelper.setStatusBarMode(this, QDReaderUserSetting.getInstance().isNavHidden());
      this.pendingFullScreenRestore = true;
      ShareHelper.shareParagraph(this, this.bookItem.QDBookId, this.bookItem.BookName, text, null);
    }
  }

  private void shareBookmark(QDBookMarkItem item)
  {
    // Same flow as shareNote, used for bookmarks.
    if (!isRefreshing())
    {
      openLoginDialog();
    }
    else if (this.bookItem != null)
    {
      if ((showHeader()) && (!ScreenUtil.isTablet()))
        SystemUiHelper.setStatusBarMode(this, QDReaderUserSetting.getInstance().isNavHidden());
      this.pendingFullScreenRestore = true;
      String selectedContent = item.MarkSelectedContent;
      String description = item.Description;
      ShareHelper.shareMarkDefault(this, this.bookItem.QDBookId, this.bookItem.BookName, selectedContent, description);
    }
  }

  private void openLastPageAction()
  {
    if (this.bookItem != null)
    {
      Intent lastPageIntent = new Intent();
      lastPageIntent.putExtra("QDBookId", this.bookItem.QDBookId);
      lastPageIntent.putExtra("BookId", this.bookItem.BookId);
      lastPageIntent.putExtra("QDBookName", this.bookItem.BookName);
      lastPageIntent.putExtra("BookType", this.bookItem.Type);
      // Offline books go to the lost-book screen behind the login gate and finish this reader;
      // other books open the last page for result 203.
      if (this.bookItem.isOffline())
      {
        if (!isRefreshing())
        {
          openLoginDialog();
        }
        else
        {
          lastPageIntent.setClass(this, ShowLostBookActivity.class);
          startActivity(lastPageIntent);
          finish();
        }
      }
      else
      {
        lastPageIntent.setClass(this, BookLastPageActivity.class);
        startActivityForResult(lastPageIntent, 203);
      }
    }
  }

  private void retryChapter(long retryChapterId)
  {
    if (this.bookItem != null)
    {
      // Starts this activity again with ReTry set; when it arrives through onNewIntent for the
      // same book, the book is reloaded. AlgInfo is copied from the launching intent.
      Intent retryIntent = new Intent(this, QDReaderActivity.class);
      retryIntent.putExtra("ChapterId", retryChapterId);
      retryIntent.putExtra("QDBookId", this.bookItem.QDBookId);
      retryIntent.putExtra("ReTry", true);
      retryIntent.putExtra("AlgInfo", getIntent().getStringExtra("AlgInfo"));
      startActivity(retryIntent);
    }
  }

  private void showLostBook()
  {
    if (this.bookItem != null)
    {
      // The lost-book screen gets the book's ids, name and type, and this reader finishes.
      Intent lostIntent = new Intent();
      lostIntent.putExtra("QDBookId", this.bookItem.QDBookId);
      lostIntent.putExtra("BookId", this.bookItem.BookId);
      lostIntent.putExtra("QDBookName", this.bookItem.BookName);
      lostIntent.putExtra("BookType", this.bookItem.Type);
      lostIntent.setClass(this, ShowLostBookActivity.class);
      lostIntent.putExtra("QDBookId", this.bookItem.QDBookId);
      startActivity(lostIntent);
      finish();
    }
  }

  private void openFeedback()
  {
    Intent feedbackIntent = new Intent();
    feedbackIntent.setClass(this, SubmitFeedBackActivity.class);
    startActivity(feedbackIntent);
  }

  private void openMore()
  {
    this.pendingFullScreenRestore = true;
    // Request code 3; pendingFullScreenRestore makes onResume restore full screen on return.
    startActivityForResult(new Intent(this, MoreActivity.class), 3);
  }

  private void openBookDetail()
  {
    // A fixed token is set on the config holder before the book detail opens from the current
    // shelf item.
    AppConfigHolder.getInstance().setToken("\u9605\u8bfb\u5f15\u64ce");
    openBookDetailFromImage(null, null, new ShowBookDetailItem(this.bookItem));
  }

  private void openCommentList(String url)
  {
    openBrowserForResult(url, 107);
  }

  private void openParagraphCommentFromArgs(Object[] args, long commentChapterId)
  {
    // The source is the event's first argument when present, otherwise an empty string.
    String source = (args != null) && (args.length > 0) ? (String)args[0] : "";
    this.commentHelper.startChapterComment(this, this.bookItem, commentChapterId, source);
    AutoTracker.trackClick(TAG, "1", "layoutChapterComment", String.valueOf(this.qdBookId), null, null,
        String.valueOf(commentChapterId), null, null);
  }

  private void showHongbaoList(List<HongBaoItem> items, final BookItem book, final int xPos, final int yPos)
  {
    // Nothing is shown while finishing or for an empty list. Each call builds a new dialog and
    // stores it in hongbaoPopup.
    if ((!isFinishing()) && (items != null) && (items.size() != 0))
    {
      this.hongbaoPopup = new HongBaoHelper().showHongBaoListDialog(this, items, 0, book, getClass().getSimpleName(), new ReaderHongBaoView.HongBaoOpenCallBack()
      {
        @Override
        public void onResult(final int result, ReaderHongBaoView hongBaoView)
        {
          final List remainingItems = hongBaoView.getHongbaoItems();
          // When red packets remain, dismissing this dialog re-opens the list with the remaining
          // items after 100 ms. A result of 0 dismisses it now; other results set hongbaoPending,
          // and onResume dismisses it later.
          if ((remainingItems != null) && (remainingItems.size() != 0))
          {
            QDReaderActivity.this.hongbaoPopup.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
              @Override
              public void onDismiss(DialogInterface dialog)
              {
                QDReaderActivity.this.handler.postDelayed(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    QDReaderActivity.this.showHongbaoList(remainingItems, book, xPos, yPos);
                  }
                }, 100L);
              }
            });
            QDReaderActivity.this.handler.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                if (result == 0)
                  QDReaderActivity.this.hongbaoPopup.dismiss();
                else
                  QDReaderActivity.this.hongbaoPending = true;
              }
            }, 100L);
          }
          else if (result == 0)
          {
            // With none left, result 0 animates the view out towards the given point; other
            // results dismiss the dialog after 100 ms.
            hongBaoView.animateFlyOut(xPos, yPos);
          }
          else
          {
            QDReaderActivity.this.handler.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                QDReaderActivity.this.hongbaoPopup.dismiss();
              }
            }, 100L);
          }
        }

        @Override
        public void onOpenSuccess()
        {
        }
      });
    }
  }

  private void openReaderMenu(String tab)
  {
    // Opens a new interaction dialog only when none is showing. Vote tab changes become
    // ChapterEvent 301 and 302, each carrying the tab position.
    if ((this.bookItem != null) && ((this.readerDialog == null) || (!this.readerDialog.isShowing())))
    {
      if ((showHeader()) && (!ScreenUtil.isTablet()))
        SystemUiHelper.setStatusBarMode(this, QDReaderUserSetting.getInstance().isNavHidden());
      this.readerDialog = new InteractionDialog(this, this.bookItem.QDBookId, this.bookItem.BookName, getClass().getSimpleName());
      this.readerDialog.setVoteListener(new TabListener()
      {
        @Override
        public void onTabSelected(int position)
        {
          ChapterEvent chapterEvent = new ChapterEvent(301);
          chapterEvent.setArgs(new Object[] { Integer.valueOf(position) });
          QDReaderActivity.this.postEvent(chapterEvent);
        }

        @Override
        public void onTabUnselected(int position)
        {
          ChapterEvent chapterEvent = new ChapterEvent(302);
          chapterEvent.setArgs(new Object[] { Integer.valueOf(position) });
          QDReaderActivity.this.postEvent(chapterEvent);
        }
      });
      this.readerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          if ((QDReaderActivity.this.showHeader()) && (!ScreenUtil.isTablet()))
            SystemUiHelper.setFullScreenView(QDReaderActivity.this.getWindow().getDecorView(), QDReaderUserSetting.getInstance().isNavHidden());
          if (QDReaderActivity.this.readerView != null)
            QDReaderActivity.this.readerView.setResumeFullScreen(true);
        }
      });
      this.readerDialog.selectTab(tab);
      // Series books record which tab was opened, "tj" or "ds"; other tabs are not tracked.
      if ((this.bookItem != null) && (this.bookItem.isSeriesBook()))
      {
        if ("tj".equalsIgnoreCase(tab))
          UedasUidLoader.track("qd_F199", false);
        else if ("ds".equalsIgnoreCase(tab))
          UedasUidLoader.track("qd_F200", false);
      }
    }
  }

  private void showHitAreaHelp()
  {
    // Shares the ShowHelpReader flag with showNewUserGuide. The flag is saved as soon as the popup
    // is scheduled, before it appears.
    if ((QDReaderUserSetting.getInstance().getShowHelpReader() != 1) && (!isFinishing()))
    {
      final QDHitAreaHelpView helpView = new QDHitAreaHelpView(this);
      helpView.setTag("Reader");
      final QDPopupWindow popup = new QDPopupWindow(helpView, -1, -1);
      popup.setFocusable(true);
      popup.setBackgroundDrawable(new BitmapDrawable());
      popup.setOutsideTouchable(false);
      // Any touch dismisses the full-screen help popup and redraws the page; returning false lets
      // the touch continue.
      popup.setTouchInterceptor(new View.OnTouchListener()
      {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event)
        {
          PopupWindowUtil.dismissSafely(popup);
          helpView.hide();
          QDReaderActivity.this.readerView.refreshPage();
          return false;
        }
      });
      this.readerView.hideMenu();
      this.handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            // 81 is Gravity.BOTTOM combined with CENTER_HORIZONTAL. The popup appears 100 ms after
            // the menu hides, and failures to show it are only logged.
            popup.showAtLocation(QDReaderActivity.this.readerView, 81, 0, 0);
            QDReaderActivity.this.readerView.refreshPage();
          }
          catch (Exception e)
          {
            Logger.exception(e);
          }
        }
      }, 100L);
      QDReaderUserSetting.getInstance().setShowHelpReader(1);
    }
  }

  // offers to add the book to the shelf before leaving; true when the dialog was shown
  private boolean showAddShelfDialog()
  {
    boolean shown = false;
    // Only "qd" books not yet on the shelf get the dialog. Both buttons end in openLastPage, which
    // finishes the reader, so returning true means leaving is already handled.
    if ((this.bookItem != null) && ("qd".equalsIgnoreCase(this.bookItem.Type)) && (!BookShelfManager.getInstance().isInShelf(this.bookItem.QDBookId)))
    {
      IdNamePair bookPair = new IdNamePair(20161017, String.valueOf(this.qdBookId));
      IdNamePair typePair = new IdNamePair(20162012, String.valueOf(showLoadingMore() ? 0 : 1));
      DialogUtils.showConfirmDialogWithTracker(this, getResources().getString(R.string.shifou_jiaru_shujia),
          getResources().getString(R.string.txt_three),
          getResources().getString(R.string.jiaru_shujia),
          getResources().getString(R.string.buyongle),
          new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              // Choosing to add saves the book on pool 0 with the false flag, then leaves at once
              // without waiting for the save.
              ThreadPool.getInstance(0).submit(new Runnable()
              {
                @Override
                public void run()
                {
                  BookShelfManager.getInstance().addBook(QDReaderActivity.this.bookItem, false);
                }
              });
              dialog.dismiss();
              if (QDReaderActivity.this.readerView != null)
                QDReaderActivity.this.readerView.hideMenu();
              QDReaderActivity.this.openLastPage();
              String algInfo = QDReaderActivity.this.getIntent().getStringExtra("AlgInfo");
              UedasUidLoader.track("qd_F51", false,
                  new IdNamePair(20161017, String.valueOf(QDReaderActivity.this.qdBookId)),
                  new IdNamePair(20161024, algInfo),
                  new IdNamePair(20162012, String.valueOf(QDReaderActivity.this.showLoadingMore() ? 0 : 1)));
            }
          }, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              dialog.dismiss();
              if (QDReaderActivity.this.readerView != null)
                QDReaderActivity.this.readerView.hideMenu();
              QDReaderActivity.this.openLastPage();
            }
          }, new SingleTrackerItem(String.valueOf(this.qdBookId)));
      UedasUidLoader.track("qd_F50", false, bookPair, typePair);
      shown = true;
    }
    return shown;
  }

  private void initRemoteNotify()
  {
    ThreadPool.getInstance(1).submit(new Runnable()
    {
      @Override
      public void run()
      {
        if (!QDConfig.getInstance().GetSetting("SettingNewuserReadNotify", "0").equals("1"))
        {
          QDConfig.getInstance().SetSetting("SettingNewuserReadNotify", "1");
          if (QDReaderActivity.this.remoteNotifyHelper == null)
            QDReaderActivity.this.remoteNotifyHelper = new RemoteNotifyHelp(QDReaderActivity.this);
          QDReaderActivity.this.scheduleRemoteNotifyType(RemoteNotifyHelp.RemoteNotify.TYPE_NEWUSER_NO_READ_SEVENTH.getNotifyAction());
          QDReaderActivity.this.scheduleRemoteNotifyType(RemoteNotifyHelp.RemoteNotify.TYPE_NEWUSER_NO_READ_WEEK_REPEAT.getNotifyAction());
        }
        if (!QDConfig.getInstance().GetSetting("SettingNoReadNotify", "0").equals("0"))
        {
          QDConfig.getInstance().SetSetting("SettingNoReadNotify", "0");
          if (QDReaderActivity.this.remoteNotifyHelper == null)
            QDReaderActivity.this.remoteNotifyHelper = new RemoteNotifyHelp(QDReaderActivity.this);
          QDReaderActivity.this.scheduleRemoteNotifyType(RemoteNotifyHelp.RemoteNotify.TYPE_NO_READ_SEVENTH.getNotifyAction());
        }
      }
    });
  }

  private void initReadNotify()
  {
    // Runs at destroy, after SettingLastReadTime is written. When the no-read setting is "0", it
    // becomes "2" and the seven-day no-read reminder is scheduled, which the next initRemoteNotify
    // cancels again.
    long lastReadTime = Long.parseLong(QDConfig.getInstance().GetSetting("SettingLastReadTime", "0"));
    Logger.e("initReadNotify lastReadTime:" + lastReadTime);
    if ((lastReadTime != 0L) && (QDConfig.getInstance().GetSetting("SettingNoReadNotify", "0").equals("0")))
    {
      if (this.remoteNotifyHelper == null)
        this.remoteNotifyHelper = new RemoteNotifyHelp(this);
      QDConfig.getInstance().SetSetting("SettingNoReadNotify", "2");
      scheduleRemoteNotify(new Integer[] { Integer.valueOf(RemoteNotifyHelp.RemoteNotify.TYPE_NO_READ_SEVENTH.getNotifyType()) });
    }
  }

  private void scheduleRemoteNotify(Integer... notifyTypes)
  {
    if (this.remoteNotifyHelper == null)
      this.remoteNotifyHelper = new RemoteNotifyHelp(this);
    this.remoteNotifyHelper.initAlarms(notifyTypes);
  }

  private void scheduleRemoteNotifyType(String notifyAction)
  {
    if (this.remoteNotifyHelper == null)
      this.remoteNotifyHelper = new RemoteNotifyHelp(this);
    this.remoteNotifyHelper.cancelAlarm(notifyAction);
  }

  private void reportReaderShow(boolean success, String message)
  {
    if (!this.readerShowReported)
    {
      // Reports the first load outcome, with success meaning the reader was shown; later calls do
      // nothing.
      ChannelCodes.reportFailure(success, -1L, -1L, message, "DEV_ReaderShow");
      this.readerShowReported = true;
    }
  }

  /**
   * Handles the reader menu's actions: buying (the batch order dialog), the directory, closing, reading aloud, the settings that
   * re-lay the page (background, page switch, font size) and the settings screen.
   */
  @Subscribe
  public void handleMenuEvent(DownloadEvent event)
  {
    try
    {
      // Any exception, such as a bad argument cast or a null reader view, is logged and the event
      // dropped.
      Object[] args = event.getArgs();
      QDReaderUserSetting setting = QDReaderUserSetting.getInstance();
      switch (event.getType())
      {
      case 201:
        // The purchase dialog starts from the chapter the reader is on.
        showBuyDialog(((ReaderView)this.readerView).getCurrentChapterId(), 0, null);
        break;
      case 203:
        ((ReaderView)this.readerView).openDirectory(false);
        break;
      case 207:
        ((ReaderView)this.readerView).startReadAloud();
        break;
      case 202:
        finish();
        break;
      case 210:
      {
        // The paper takes the colour of the chosen background.
        int backgroundType = (Integer)args[0];
        setting.setBackImage(backgroundType);
        setReaderBackground(backgroundType, this.rootLayout);
        // The root background is drawn into a 1x1 bitmap, and that pixel's colour is saved as the
        // back colour the reader uses.
        android.graphics.Bitmap dot = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        this.rootLayout.getBackground().setBounds(0, 0, 1, 1);
        this.rootLayout.getBackground().draw(new android.graphics.Canvas(dot));
        setting.setBackColor(dot.getPixel(0, 0));
        this.readerView.onConfigChanged();
        break;
      }
      case 211:
        setting.setPageSwitch((Integer)args[0]);
        this.readerView.onConfigChanged();
        break;
      case 213:
        // Each step is one dp in pixels: true grows and false shrinks. For example, at 3x density
        // a 48 px size becomes 51 or 45.
        setting.setFontSize(setting.getFontSize() + DensityUtil.dp2px((Boolean)args[0] ? 1.0F : -1.0F));
        this.readerView.onConfigChanged();
        break;
      case 214:
        // An absolute size in dp, converted to pixels and then applied by re-laying the page.
        setting.setFontSize(DensityUtil.dp2px(((Integer)args[0]).floatValue()));
        this.readerView.onConfigChanged();
        break;
      case 228:
        // The settings screen is told whether the book is a "qd" book and whether its file path
        // ends in ".epub", ignoring case.
        openSettings("qd".equalsIgnoreCase(this.bookItem.Type), this.bookItem.FilePath != null && this.bookItem.FilePath.toLowerCase().endsWith(".epub"));
        break;
      default:
        break;
      }
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
  }

  @Subscribe
  public void handleReaderEvent(final PositionEvent event)
  {
    try
    {
      // Reader events carry their arguments in an array whose types depend on the event type; a
      // wrong argument is caught below and logged.
      Object[] args = event.getArgs();
      switch (event.getType())
      {
      case 12:
      {
        // The buy type and reason are passed along with the event's chapter id.
        int buyType = (Integer)args[0];
        String buyReason = (String)args[1];
        showBuyDialog(event.getChapterId(), buyType, buyReason);
        break;
      }
      case 101:
        openMore();
        break;
      case 102:
        openLastPage();
        break;
      case 103:
        openBookDetail();
        break;
      case 105:
        openDirectoryOrDetail();
        break;
      case 106:
        shareNote((QDBookMarkItem)args[0]);
        break;
      case 107:
        openLastPageAction();
        break;
      case 108:
        retryChapter(event.getChapterId());
        break;
      case 109:
        openFeedback();
        break;
      case 110:
        openCommentList((String)args[0]);
        break;
      case 113:
      {
        String tab = (String)args[0];
        // checkLevel 7 books refuse comments with a toast. The "pj" tab opens book comments; other
        // tabs open the interaction menu on that tab.
        if (this.checkLevel == 7)
        {
          QDToast.show(this, getString(R.string.zuopinbuzhichipinglun), 0);
          break;
        }
        if (tab.equals("pj"))
        {
          openComments(tab);
          break;
        }
        openReaderMenu(tab);
        break;
      }
      case 114:
        openNote((QDBookMarkItem)args[0], event.getChapterId());
        break;
      case 115:
      {
        boolean goToBookmark = (Boolean)args[0];
        boolean isLandscape = (Boolean)args[1];
        // JingPai books use the EPUB directory; other books use the chapter directory.
        if ((this.bookItem != null) && (this.bookItem.isJingPai()))
        {
          openEpubDirectory(goToBookmark, isLandscape);
          break;
        }
        openDirectory(goToBookmark, isLandscape);
        break;
      }
      case 116:
        openLocalDirectory((String[])args[0], ((Integer)args[1]).intValue(), ((Boolean)args[2]).booleanValue(),
            ((Boolean)args[3]).booleanValue());
        break;
      case 117:
      {
        // A first argument of true opens the reward dialog; a missing or false argument opens the
        // login dialog.
        boolean loginPage = (args != null) && (args.length > 0) && ((Boolean)args[0]).booleanValue();
        if (loginPage)
        {
          showRewardDialog();
          break;
        }
        openLoginDialog();
        break;
      }
      case 120:
      {
        ArrayList list = (ArrayList)args[0];
        int xPos = (Integer)args[1];
        int yPos = (Integer)args[2];
        showHongbaoList(list, this.bookItem, xPos, yPos);
        break;
      }
      case 121:
        showHitAreaHelp();
        break;
      case 125:
        scheduleRemoteNotify(new Integer[] { Integer.valueOf(RemoteNotifyHelp.RemoteNotify.TYPE_NEWUSER_NO_BALANCE_SEVENTH.getNotifyType()) });
        break;
      case 126:
        scheduleRemoteNotifyType(RemoteNotifyHelp.RemoteNotify.TYPE_NEWUSER_NO_BALANCE_SEVENTH.getNotifyAction());
        break;
      case 127:
        openUrl((String)args[0], null);
        break;
      case 128:
        // Page turns only count when a reporter and reader view exist.
        if ((this.readTimer != null) && (this.readerView != null))
          this.readTimer.onPageTurn();
        break;
      case 130:
        applyBackground();
        break;
      case 131:
        openSettings(((Boolean)args[0]).booleanValue(), ((Boolean)args[1]).booleanValue());
        break;
      case 132:
      {
        CommentReportHelper reportHelper = new CommentReportHelper(this);
        reportHelper.report(this.qdBookId, event.getChapterId());
        reportHelper.setCallback(new CommentReportHelper.ReportCallback()
        {
          @Override
          public void onFinished()
          {
          }
        });
        break;
      }
      case 133:
        openParagraphCommentFromArgs(args, event.getChapterId());
        break;
      case 135:
        // The new chapter comment only opens when the safe-phone check passes for this book.
        SafePhoneHelper.checkSafePhoneOrCallback(this, 2, this.qdBookId, new ConfigApi.ConfigCallback()
        {
          @Override
          public void onResult(boolean passed, JSONObject json)
          {
            if (passed)
              QDReaderActivity.this.commentHelper.openNewChapterComment(QDReaderActivity.this, QDReaderActivity.this.bookItem, event.getChapterId());
          }
        });
        break;
      case 136:
        openPwdHongBao(event.getChapterId());
        break;
      case 137:
      {
        toggleNightMode();
        IdNamePair bookPair = new IdNamePair(20161017, this.bookItem == null ? "" : String.valueOf(this.bookItem.QDBookId));
        IdNamePair typePair = new IdNamePair(20162012, String.valueOf(showLoadingMore() ? 0 : 1));
        // The event is tracked after toggling, so the name records the new eye-protection state.
        UedasUidLoader.track(ThemeSettings.getEyeProtection() == 1 ? "qd_F140" : "qd_F141", false, bookPair, typePair);
        break;
      }
      case 138:
        // Needs exactly two arguments, the paragraph's rectangle and item; the comment lookup
        // itself runs on a pool thread.
        if (args.length == 2)
        {
          try
          {
            loadParagraphComments(event.getChapterId(), (RectF)args[0], (ParaItem)args[1]);
          }
          catch (Exception e)
          {
            Logger.exception(e);
          }
        }
        break;
      case 139:
      {
        String url = "";
        if ((args != null) && (args.length > 0))
          url = (String)args[0];
        if (!FormatUtils.isBlank(url))
          openUrl(url, null);
        break;
      }
      case 141:
        if (args.length == 1)
        {
          try
          {
            long textChapterId = event.getChapterId();
            ParaItem paraItem = (ParaItem)args[0];
            if (paraItem != null)
            {
              // The shared text is the paragraph's slice of the cached chapter content. For
              // example, positions 10 and 25 share 15 characters; a missing cache or content
              // shares nothing.
              ChapterContent content = PageCache.getInstance().getChapterContent(textChapterId, this.qdBookId);
              if (content != null)
              {
                String text = content.getContent() == null ? null : content.getContent().toString();
                if (text != null)
                  shareText(text.substring(paraItem.getStartPos(), paraItem.getEndPos()));
              }
            }
          }
          catch (Exception e)
          {
            Logger.exception(e);
          }
        }
        break;
      case 142:
      {
        long audioChapterId = event.getChapterId();
        UedasUidLoader.track("qd_F189", false,
            new IdNamePair(20161017, String.valueOf(this.bookItem.QDBookId)),
            new IdNamePair(20161018, String.valueOf(audioChapterId)),
            new IdNamePair(20162012, String.valueOf(0)));
        // The event's chapter id value is passed as the id for audio playback, and only when
        // positive.
        long audioBookId = event.getChapterId();
        if (audioBookId > 0L)
          AudioPlayActivity.start(this, audioBookId, 0L);
        break;
      }
      case 143:
      {
        QDBookMarkItem item = (args != null) && (args.length > 0) ? (QDBookMarkItem)args[0] : null;
        ReaderCommentActionHelper.openBookMarkComment(this, this.bookItem, event.getChapterId(), item);
        break;
      }
      case 144:
        if (args.length == 2)
        {
          try
          {
            this.commentHelper.showBookMarkCommentList(this, this.bookItem, event.getChapterId(), (RectF)args[0], (QDBookMarkItem)args[1]);
          }
          catch (Exception e)
          {
            Logger.exception(e);
          }
        }
        break;
      case 145:
        shareBookmark((QDBookMarkItem)args[0]);
        break;
      case 146:
      {
        ParaItem paraItem = (args != null) && (args.length > 0) ? (ParaItem)args[0] : null;
        this.commentHelper.openParagraphComment(this, this.bookItem, event.getChapterId(), paraItem);
        break;
      }
      case 147:
        if (!isRefreshing())
        {
          openLoginDialog();
          break;
        }
        new BookListLimitDialog(this, 2, (JSONObject)args[0]).show();
        break;
      case 148:
      {
        UedasUidLoader.track("qd_A144", false,
            new IdNamePair(20161017, this.bookItem == null ? "" : String.valueOf(this.bookItem.QDBookId)));
        // The link is a string cached by ChapterManager under the event's chapter id; blank links
        // are ignored.
        String link = ChapterManager.getInstance(this.qdBookId, true).getCachedString(event.getChapterId());
        if (!FormatUtils.isBlank(link))
          openLink(link);
        break;
      }
      case 149:
        // Expects the news id as a Long first and the news text second.
        if ((args != null) && (args.length > 0))
          showTopNews(((Long)args[0]).longValue(), (String)args[1]);
        break;
      case 150:
        openReaderMenu(null);
        break;
      case 151:
        // Reloads the book through the same path as a finished download.
        this.handler.sendEmptyMessage(1027);
        break;
      case 152:
        showSection(getString(R.string.zhangjieweizhaodao));
        break;
      case 153:
        showLostBook();
        break;
      case 154:
        // The paragraph comment list passes on the editor's answer: the paragraph's count goes up.
        this.readerView.onActivityResult(1027, RESULT_OK, (Intent)args[0]);
        break;
      default:
        break;
      }
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
  }

  private void postEvent(BaseEvent event)
  {
    EventBus.getInstance().post(event);
  }

  private void onChargeState(int result)
  {
    // A successful charge (0) tells the reader view and refreshes open purchase dialogs; any other
    // result only tells the series dialog that charging was dismissed.
    if (result == 0)
    {
      if (this.readerView != null)
        this.readerView.dispatchEvent(107, -1, null);
      if (this.readingDialog != null)
        this.readingDialog.scheduleRefresh();
      if (this.seriesDialog != null)
        this.seriesDialog.onChargeReturn();
    }
    else if (this.seriesDialog != null)
    {
      this.seriesDialog.onChargeDismissed();
    }
  }

  public boolean showLoadingMore()
  {
    // True only for a known book whose type is "qd", ignoring case; this test picks the "qd" paths
    // throughout the activity.
    return (this.bookItem != null) && ("qd".equalsIgnoreCase(this.bookItem.Type));
  }

  private void loadParagraphComments(final long paraChapterId, final RectF rect, final ParaItem paraItem)
  {
    if ((this.bookItem != null) && (paraItem != null))
    {
      ThreadPool.getInstance(0).submit(new Runnable()
      {
        @Override
        public void run()
        {
          // The paragraph's comments are fetched off the UI thread, then shown on the UI thread at
          // the paragraph's rectangle.
          final ParagraphCommentListEntry entry = ParagraphCommentManager.getInstance()
              .getComment(QDReaderActivity.this.bookItem.QDBookId, paraChapterId, paraItem.getStartPos(), paraItem.getEndPos(), paraItem.getParaId(), 0);
          QDReaderActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              QDReaderActivity.this.commentHelper.showParagraphCommentList(QDReaderActivity.this, QDReaderActivity.this.bookItem, paraChapterId, rect, entry, paraItem);
            }
          });
        }
      });
    }
  }

  private void checkReadingInfo()
  {
    if (showLoadingMore())
    {
      BookDetailApi.fetchBookInfo(this, this.qdBookId, false, false, new BookDetailApi.BookDetailCallback()
      {
        @Override
        public void onSuccess(JSONObject json, JSONObject data)
        {
          if (data != null)
          {
            JSONObject readingInfo = data.optJSONObject("ReadingInfo");
            if (readingInfo != null)
            {
              int readingType = readingInfo.optInt("ReadingType");
              JSONObject favourableInfo = readingInfo.optJSONObject("FavourableInfo");
              if ((readingType == 1) && (favourableInfo != null))
              {
                long remainingTime = favourableInfo.optLong("RemainingTime");
                // Only a remaining free time of at least 60000 ms (one minute) is shown, and only
                // if no other tip has used tipShown.
                if ((remainingTime >= 60000L) && (!QDReaderActivity.this.tipShown))
                {
                  QDReaderActivity.this.tipShown = true;
                  String duration = DateFormatUtil.formatDaysHoursMinutes(remainingTime);
                  QDToast.show(QDReaderActivity.this,
                      QDReaderActivity.this.getString(R.string.reader_engine_remaining_time_toast, duration),
                      1, ToastUtil.getToastAnchor(QDReaderActivity.this));
                }
              }
            }
          }
        }

        @Override
        public void onError(String message)
        {
        }
      });
    }
  }

  public boolean showHeader()
  {
    // Full-screen setting 1 enables the status bar handling used around dialogs and shares.
    return QDReaderUserSetting.getInstance().getFullScreen() == 1;
  }

  private boolean isDialogShowing()
  {
    return (this.readerDialog != null) && (this.readerDialog.isShowing());
  }

  private boolean isReaderDialogShowing()
  {
    return (this.readingDialog != null) && (this.readingDialog.isShowing());
  }

  private boolean isCommentShowing()
  {
    return this.commentHelper.isPopupShowing();
  }

  private void checkSubscription()
  {
    if (showLoadingMore())
    {
      BookRequestApi.postBookStatus(this, this.qdBookId, new JsonCallback()
      {
        @Override
        public void onSuccess(JSONObject json, String message, int code)
        {
          // A missing Result counts as -1 and does nothing. Result 0 shows the subscription toast
          // once; 401 may show the remaining free time instead.
          int result = json.optInt("Result", -1);
          if (result == 0)
          {
            if (!QDReaderActivity.this.tipShown)
            {
              QDReaderActivity.this.tipShown = true;
              QDToast.show(QDReaderActivity.this,
                  QDReaderActivity.this.getString(R.string.zhengben_dingyue_toast),
                  1, ToastUtil.getToastAnchor(QDReaderActivity.this));
            }
            if (BookShelfManager.getInstance().isJingPai(QDReaderActivity.this.qdBookId))
            {
              // the full book is owned now: drop the trial file and reload
              ThreadPool.getInstance(1).submit(new Runnable()
              {
                @Override
                public void run()
                {
                  try
                  {
                    String bookDir = StoragePaths.getBookDir(QDReaderActivity.this.qdBookId, QDUserManager.getInstance().getUserId());
                    // The trial file is the book directory plus the book id and ".qteb". For
                    // example, book 123 gives "<dir>123.qteb", and the saved path then becomes
                    // "<dir>123.trial".
                    String trialFile = bookDir + QDReaderActivity.this.qdBookId + ".qteb";
                    if (new File(trialFile).exists())
                    {
                      FileUtil.deleteFile(trialFile);
                      String trialPath = bookDir + QDReaderActivity.this.qdBookId + ".trial";
                      BookShelfManager.getInstance().updateFilePath(QDReaderActivity.this.qdBookId, trialPath);
                      QDReaderActivity.this.handler.sendEmptyMessage(1027);
                    }
                  }
                  catch (Exception e)
                  {
                    Logger.exception(e);
                  }
                }
              });
            }
          }
          else if (result == 401)
          {
            JSONObject data = json.optJSONObject("Data");
            // The remaining-time toast needs activity type 1 and at least one minute left.
            if ((data != null) && (data.optInt("MTMActivityType", -1) == 1))
            {
              long remainingTime = data.optLong("RemainingTime");
              if ((remainingTime >= 60000L) && (!QDReaderActivity.this.tipShown))
              {
                QDReaderActivity.this.tipShown = true;
                String duration = DateFormatUtil.formatDaysHoursMinutes(remainingTime);
                QDToast.show(QDReaderActivity.this,
                    QDReaderActivity.this.getString(R.string.reader_engine_remaining_time_toast, duration),
                    1, ToastUtil.getToastAnchor(QDReaderActivity.this));
              }
            }
          }
        }

        @Override
        public void onFailure(QDHttpResp resp, String message)
        {
        }
      });
    }
  }

  private void reloadJingPaiBook()
  {
    // Only JingPai books reload. The series dialog is closed, and the reader view is paused and
    // removed, before loadBookData builds everything again.
    if ((this.bookItem != null) && (this.bookItem.isJingPai()))
    {
      if (this.seriesDialog != null)
      {
        this.seriesDialog.dismiss();
      }
      if (this.readerView != null)
      {
        this.readerView.onActivityPause();
        removeReaderView();
        loadBookData();
      }
      else
      {
        loadBookData();
      }
    }
  }

  public void setPendingFullScreenRestore(boolean pending)
  {
    this.pendingFullScreenRestore = pending;
  }

  // tells the reader when a chapter before the current position was updated since the last read
  private void checkUpdatedChapters()
  {
    ThreadPool.getInstance(1).submit(new Runnable()
    {
      @Override
      public void run()
      {
        if (QDReaderActivity.this.bookItem != null)
        {
          int currentIndex = ChapterManager.getInstance(QDReaderActivity.this.qdBookId, QDReaderActivity.this.showLoadingMore()).getChapterIndex(QDReaderActivity.this.bookItem.Position);
          ArrayList<ChapterItem> chapters = ChapterManager.getInstance(QDReaderActivity.this.qdBookId, QDReaderActivity.this.showLoadingMore()).getChapters();
          // Checks only chapters before the current one. For example, with 10 chapters and current
          // index 4, indexes 0 to 3 are compared with the last read time, and the first newer one
          // is sent as 1028 once.
          if (chapters.size() > currentIndex)
          {
            for (int i = 0; i < currentIndex; i++)
            {
              if (chapters.get(i).UpdateTime > QDReaderActivity.this.bookItem.LastReadTime)
              {
                Message message = new Message();
                message.what = 1028;
                message.obj = chapters.get(i);
                QDReaderActivity.this.handler.sendMessage(message);
                return;
              }
            }
          }
        }
      }
    });
  }

  private class ExitCheck implements ReadyCheck
  {
    @Override
    public boolean check()
    {
      // Returning true tells the reader view the add-to-shelf dialog took over leaving.
      return QDReaderActivity.this.showAddShelfDialog();
    }
  }

  private class ReadCallbackImpl implements ReadCallback
  {
    /**
     * The reader view reports loading text to the loading dialog, and the first page start through
     * onReadStart.
     */
    @Override
    public void onReadText(String text)
    {
      if (QDReaderActivity.this.loadingDialog != null)
        QDReaderActivity.this.loadingDialog.showMessage(text);
    }

    @Override
    public void onReadStart()
    {
      if (QDReaderActivity.this.networkStatusHelper != null)
      {
        // The reward helper counts the page turn, passing whether the current page is a pay page
        // when the view is a ReaderView.
        if ((QDReaderActivity.this.readerView != null) && (QDReaderActivity.this.readerView instanceof ReaderView))
          QDReaderActivity.this.networkStatusHelper.onPageTurn(QDReaderActivity.this.isRefreshing(), QDUserManager.getInstance().getUserId(),
              ((ReaderView)QDReaderActivity.this.readerView).isPayPage);
        else
          QDReaderActivity.this.networkStatusHelper.onPageTurn(QDReaderActivity.this.isRefreshing(), QDUserManager.getInstance().getUserId(), false);
      }
      if ((QDReaderActivity.this.loadingDialog != null) && (QDReaderActivity.this.loadingDialog.isShowing()))
        QDReaderActivity.this.loadingDialog.dismiss();
      QDReaderActivity.this.removeReaderViewIfNeeded();
      // The duration reporter is created on the first page start, with type 1 for "qd" books and 4
      // otherwise, and records whether the book is on the shelf.
      if ((QDReaderActivity.this.readTimer == null) && (QDReaderActivity.this.bookItem != null))
      {
        QDReaderActivity.this.readTimer = new ReadDurationReporter(QDReaderActivity.this, QDReaderActivity.this.showLoadingMore() ? 1 : 4,
            QDReaderActivity.this.bookItem.BookId, QDReaderActivity.this.bookItem.QDBookId,
            QDReaderActivity.this.bookItem.BookName, BookShelfManager.getInstance().isInShelf(QDReaderActivity.this.qdBookId));
      }
      // These one-shot steps run on each page start but act only once each: skipping the author
      // note, the hit-area guide and the impression.
      QDReaderActivity.this.skipAuthorNote();
      QDReaderActivity.this.showHitAreaGuide();
      QDReaderActivity.this.reportImpression();
    }
  }
}
