/*
 * Runs a comic reader screen. It reads an Intent into a fresh ComicReaderContext (readState),
 * starts that context's buy thread and data load, and then reacts to the context's Observer
 * notifications by reposting them to uiHandler. On the main thread, handleMessage and
 * handleObserverMessage switch on integer codes to show pages, the loading or failure view, pay
 * pages, and the end page or begin toast. Subclasses supply the layout, menus, system-bar handling
 * and page rendering through the abstract hooks. This class owns touch and long-press detection,
 * key paging, pay results from onActivityResult, progress saves, the night and eye-care overlay,
 * and moving bitmaps between the memory and active caches.
 */
package com.jaltelio.QDReader.comic.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerBinder;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.autotracker.TrackingWindowCallback;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.comic.ComicMenuEvent;
import com.jaltelio.QDReader.comic.R;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicExecutor;
import com.jaltelio.QDReader.comic.app.ComicReaderContext;
import com.jaltelio.QDReader.comic.app.DalsaTorReadPageDirector;
import com.jaltelio.QDReader.comic.app.ReadPageOptions;
import com.jaltelio.QDReader.comic.app.action.ReaderActionFactory;
import com.jaltelio.QDReader.comic.bitmap.CachedBitmap;
import com.jaltelio.QDReader.comic.bll.BuyCallback;
import com.jaltelio.QDReader.comic.bll.ComicObserver;
import com.jaltelio.QDReader.comic.bll.PicLoadCallback;
import com.jaltelio.QDReader.comic.bll.ReaderTouchListener;
import com.jaltelio.QDReader.comic.bll.SectionLoadCallback;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.bll.manager.ComicBookManager;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.config.ComicConfig;
import com.jaltelio.QDReader.comic.download.ComicBuyThread;
import com.jaltelio.QDReader.comic.download.ComicDownloadManager;
import com.jaltelio.QDReader.comic.download.ComicPicDownloader;
import com.jaltelio.QDReader.comic.download.DownloadTask;
import com.jaltelio.QDReader.comic.download.cache.key.PicCacheKey;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicReadProgress;
import com.jaltelio.QDReader.comic.entity.ComicRecommendPageInfo;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;
import com.jaltelio.QDReader.comic.entity.DalsaTorBuyReqInfo;
import com.jaltelio.QDReader.comic.entity.RecommendComicInfo;
import com.jaltelio.QDReader.comic.host.ComicPayInfo;
import com.jaltelio.QDReader.comic.host.HostBookshelfProvider;
import com.jaltelio.QDReader.comic.host.HostEntryProvider;
import com.jaltelio.QDReader.comic.host.HostSettingProvider;
import com.jaltelio.QDReader.comic.observer.BgStateListener;
import com.jaltelio.QDReader.comic.observer.NetworkObservable;
import com.jaltelio.QDReader.comic.screenshot.detector.HomeKeyWatcher;
import com.jaltelio.QDReader.comic.screenshot.detector.ScreenshotObserver;
import com.jaltelio.QDReader.comic.scroller.ComicScrollAdapter;
import com.jaltelio.QDReader.comic.scroller.DalsaTorScrollReaderListView;
import com.jaltelio.QDReader.comic.ui.widget.LoadingDialog;
import com.jaltelio.QDReader.comic.ui.widget.ComicPicDrawable;
import com.jaltelio.QDReader.comic.ui.widget.DalsaTorReaderBottomBar;
import com.jaltelio.QDReader.comic.util.ComicUtil;
import com.jaltelio.QDReader.comic.util.ComicValueAnimation;
import com.jaltelio.QDReader.comic.util.DebugLog;
import com.jaltelio.QDReader.comic.util.TimeUtil;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookHttpManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.codec.BytesEncoder;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.BrightnessHelper;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so uiHandler delivers its integer-coded messages to handleMessage,
 * and java.util.Observer so readState notifications arrive through update. The AutoTrackerBinder
 * methods near the end forward to autoTracker.
 */
public abstract class DalsaTorReadingBaseActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener, AutoTrackerBinder, Observer {

    /**
     * Taken from the runtime class, so debug logs from a subclass carry that subclass's simple
     * name rather than this base class's.
     */
    private String logTag = getClass().getSimpleName();

    protected SeekBar pageSeekBar;
    protected TextView pageIndexText;
    public DalsaTorReaderBottomBar bottomBar;
    public ComicReaderMenu readerDialog;

    /**
     * When the fade-in ends with the bars hiding, barsPinned or drawerOpen keeps the system bar
     * shown. barsPinned with a non-null readerDialog also reopens the dialog menu instead of
     * fading in the bottom bar. Both flags are reset to false at that point.
     */
    protected boolean barsPinned;
    protected boolean drawerOpen;
    protected ImageView backIcon;
    protected View loadingView;
    /**
     * Set by switchReadingActivity just before finish, marking a close that came from switching
     * reader classes.
     */
    public boolean isFinishingByUser = false;

    protected int selectedIndex = -1;
    /**
     * Consumed with getAndSet(false) when message 1 (all data ready) arrives. Each time it is set
     * to true, at most one progress save follows on the next message 1.
     */
    protected AtomicBoolean needSaveProgress = new AtomicBoolean(false);
    /**
     * The animation listener identifies fadeInAnim and fadeOutAnim by reference, so these fields
     * must hold the very instances that are started on the views.
     */
    protected ComicValueAnimation<Integer> fadeInAnim, refreshProgress,
            onProgressUpdated, fadeOutAnim;
    /**
     * Numeric form of key_comic_id. It is used for the update-flag request, the end page, the
     * update-row requests and the add-to-shelf tracker item, and it is 0 when the id does not
     * parse.
     */
    protected long comicIdNum;
    /**
     * turnPage moves the vertical pager to pagerOffset + 1 or pagerOffset - 1, so the pager's
     * current item is expected to sit at this position.
     */
    public int pagerOffset = 8888;
    /**
     * scrollOffsetA to scrollOffsetD are zeroed when fadeInAnim starts, and scrollOffsetE when
     * fadeOutAnim starts.
     */
    public int scrollOffsetA = 0;
    public int scrollOffsetB = 0;
    public int scrollOffsetC = 0;
    public int scrollOffsetD = 0;
    public int scrollOffsetE = 0;

    protected int pageOffsetA;
    protected int pageOffsetB;
    protected int pageOffsetC;
    protected int pageOffsetD;
    /**
     * Stays 0 unless checkNavigationBar reported a navigation bar during onCreate.
     */
    public int navigationBarHeight = 0;

    public boolean hasNavigationBar = false;

    /**
     * Movement threshold in pixels for cancelling a pending long press. onCreate sets it to the
     * display density cast to int, so a density of 2.75 gives 2 px.
     */
    private int touchSlop = 0;

    /**
     * Looked up from the app context by index in onCreate. They stay null when the app context was
     * missing, in which case onCreate closes the reader.
     */
    protected ComicBookManager bookManager;
    protected DalsaTorManager comicManager;
    protected ComicDataLoader dataLoader;
    protected ComicDownloadManager downloader;

    /**
     * readState is rebuilt on every initFromIntent. onNewIntent keeps the old one in
     * previousState, which handlePayFailed uses to return to the earlier position when paying for
     * the new entry section fails.
     */
    public ComicReaderContext readState;
    public ComicReaderContext previousState;

    /**
     * pageViewCount is reset to 1 in onResume and incremented for each picture change and each
     * section load. resumeTime is the base for the reading duration reported in onPause.
     */
    public int pageTurnCount = 0;
    public long openTime = 0L, resumeTime = 0L;
    public long pageViewCount = 0L;
    /**
     * Current reading session for statistics, maintained by startReadingRecord and
     * updateReadingRecord.
     */
    ReadingSession readingRecord = new ReadingSession();

    public Activity activity;
    public boolean fromNewIntent = false;
    /**
     * finishIfReady finishes the activity only while this is true.
     */
    protected boolean dataReady = false;

    /**
     * touchDown is set on a touch down the reader keeps and cleared on up, cancel and scroll stop.
     * longPressPending is true while longPressRunnable is queued on uiHandler.
     */
    public boolean touchDown = false;
    public boolean scrolling = false;
    public boolean longPressPending = false;

    /**
     * Runnable that also carries the MotionEvent of the touch down that scheduled it.
     */
    private abstract static class LongPressTask implements Runnable {
        MotionEvent downEvent = null;
    }

    /**
     * Scheduled 750 ms after a single-pointer touch down. It is removed by a touch up, a drag
     * beyond touchSlop, a second pointer or onResume. When it runs it sets longPressTriggered, and
     * outside the recommendation page it vibrates for 30 ms and clears longPressPending.
     */
    private LongPressTask longPressRunnable = new LongPressTask() {
        @Override
        public void run() {
            longPressTriggered = true;
            if (!readState.onRecommendPage) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30L);
                longPressPending = false;
            }
        }
    };
    /**
     * Static, so the value is shared by every reader activity instance; onTouchUp resets it.
     */
    public static boolean longPressTriggered = false;

    // 0: scroll reading, otherwise page reading
    public int readingType = 0;
    /**
     * 1 while the host reports night mode, otherwise 0. It is refreshed by toggleNightMode and
     * updateNightText.
     */
    public int nightMode = 0;
    /**
     * The 1 or 0 state behind the update row of the more menu. It is loaded from the Data field of
     * fetchBook, set by ComicMenuEvent types 2 and 3, and flipped after successful update-row
     * requests.
     */
    protected int updateFlag;
    /**
     * Reset to true for each new intent. handleMessage case 4 clears it the first time it
     * auto-buys a section opened from the directory, so that path runs once per intent.
     */
    public boolean firstLoad = true;
    /**
     * Background-state listener, added in onCreate and removed in onDestroy. Every notification is
     * posted to uiHandler as message 6, which turns it into a failure view. A two-item Object[]
     * whose second item starts with Integer 1004 also removes the comic from the shelf and clears
     * its stored data on ComicExecutor.
     */
    private BgStateListener bgStateListener = new BgStateListener() {
        @Override
        public void onNotify(Object notify) {
            // Posted before the shelf check, so the failure view appears even if the nested cast
            // below throws; that exception is caught and printed.
            Message.obtain(uiHandler, 6, notify).sendToTarget();
            try {
                if (notify instanceof Object[]) {
                    Object[] mNotify = (Object[]) notify;
                    if (mNotify.length == 2) {
                        // Throws ClassCastException when the second item is not an Object[], which
                        // the catch below absorbs.
                        Object[] data = (Object[]) mNotify[1];
                        if (data[0] instanceof Integer && ((Integer) data[0]).intValue() == 1004) {
                            app.getHost().getBookshelfProvider().removeFromShelf(readState.comicId, getApplicationContext());
                            ComicExecutor.getInstance().submitTask(new DownloadTask() {
                                @Override
                                public void run() {
                                    comicManager.clearComicData(readState.comicId, true);
                                }
                            }, null);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };
    /**
     * Network observer added to the app's NetworkObservable in initFromIntent and deleted in
     * onDestroy; onResume and onStop resume and pause that observable.
     */
    private NetworkObservable.NetworkObserver downloadObserver = new NetworkObservable.NetworkObserver() {
        @Override
        protected void onConnected() {
        }

        @Override
        protected void onMobileConnected() {
            // On a switch to mobile data a toast is shown. If the buy request has not finished,
            // the pay listener gets a network warning, or reader action 0 runs when no listener is
            // set.
            QDToast.show(DalsaTorReadingBaseActivity.this, getResources().getString(R.string.mobile_net), 0);
            if (!readState.buyRequestDone) {
                if (readState.payListener != null) {
                    readState.payListener.onNetworkWarn(readState, null, true);
                } else {
                    ReaderActionFactory.create(0, readState).perform(null);
                }
            }
            // finishReading does not close the activity: it re-requests the pictures shown by
            // whichever reader view is visible.
            finishReading();
        }

        @Override
        protected void onMobileAllowed() {
            // When mobile use is allowed and the buy request is still pending, a buy request for
            // this comic id goes to the pay listener, or action 0 runs when there is no listener.
            if (!readState.buyRequestDone) {
                if (readState.payListener != null) {
                    ArrayList<DalsaTorBuyReqInfo> list = new ArrayList<DalsaTorBuyReqInfo>();
                    list.add(new DalsaTorBuyReqInfo(readState.comicId));
                    readState.payListener.onBuyRequest(readState, list);
                } else {
                    ReaderActionFactory.create(0, readState).perform(null);
                }
            }
            finishReading();
        }

        @Override
        protected void onStateChanged() {
            super.onStateChanged();
        }
    };

    HomeKeyWatcher screenshotObserver;
    private ScreenshotObserver screenshotHelper;
    private LoadingDialog exitDialog;

    public boolean isAnimatingIn;
    public boolean isAnimatingOut;
    /**
     * Drives bar visibility from the fade animations. When fade-in starts it marks isAnimatingIn,
     * zeroes the offsets and, if the bars are about to appear, shows the system bar first. When
     * fade-in ends it flips barsVisible: it hides the top and system bars if they were visible, or
     * shows the bottom-bar guide once if they were hidden.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == fadeInAnim) {
                isAnimatingIn = true;
                scrollOffsetA = scrollOffsetB = scrollOffsetC = scrollOffsetD = 0;
                if (!barsVisible && readState != null) {
                    showSystemBar(getWindow().getDecorView());
                }
            }
            if (animation == fadeOutAnim) {
                isAnimatingOut = true;
                scrollOffsetE = 0;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == fadeInAnim) {
                isAnimatingIn = false;
                updateProgress();
                // barsVisible still holds the state from before the animation here; it is flipped
                // only at the end of this method.
                if (barsVisible) {
                    hideTopBar();
                    // The system bar stays visible while barsPinned or drawerOpen is set.
                    if (readState != null && !barsPinned && !drawerOpen) {
                        hideSystemBar(getWindow().getDecorView());
                    }
                }
            }
            if (animation == fadeInAnim) {
                if (barsVisible) {
                    if (readerDialog != null && barsPinned) {
                        readerDialog.showMenu();
                    } else {
                        bottomBar.animateAlpha(255, true, 0, 150L);
                    }
                    barsPinned = false;
                    drawerOpen = false;
                } else {
                    // The guide appears only on the first bar opening. The flag is written with
                    // commit, so the write is done before the next opening reads it, and
                    // MODE_MULTI_PROCESS makes the preference file reload across processes.
                    SharedPreferences prefs = getSharedPreferences(ComicConfig.getPrefsName(), Context.MODE_MULTI_PROCESS);
                    if (prefs.getBoolean("is_reader_bottom_bar_first_show", true)) {
                        bottomBar.showFirstGuide();
                        prefs.edit().putBoolean("is_reader_bottom_bar_first_show", false).commit();
                    }
                }
                // Flipped only when the fade-in ends, so during the animation barsVisible still
                // describes the old state.
                barsVisible = !barsVisible;
            }
        }
    };

    public boolean hideBars;
    public boolean hasShareFlag;

    /**
     * Callbacks from the scroll list. Reaching the top or bottom loads the previous or next
     * section with the list refreshed, and each picture change updates the reading position.
     */
    DalsaTorScrollReaderListView.OnPicChangeListener scrollListener = new DalsaTorScrollReaderListView.OnPicChangeListener() {
        @Override
        public void onReachTop() {
            ReadPageOptions readPageOptions = ReadPageOptions.newBuilder().withRefreshList().build();
            readState.loadPrevSection(readPageOptions, null);
        }

        @Override
        public void onReachBottom() {
            ReadPageOptions readPageOptions = ReadPageOptions.newBuilder().withRefreshList().build();
            readState.loadNextSection(readPageOptions, null);
        }

        @Override
        public void onPicChanged(ComicSectionPicInfo picInfo) {
            // A recommendation picture only sets onRecommendPage. A normal picture counts a page
            // view, records its id and compares its section's index with the current one.
            if (picInfo != null) {
                try {
                    if (picInfo.mComicRecommendPageInfo != null) {
                        readState.onRecommendPage = true;
                    } else {
                        readState.onRecommendPage = false;
                        pageViewCount++;
                        readState.currentPicId = picInfo.picId;
                        // Unboxing throws if sectionIndexMap has no entry for the section, and the
                        // catch below then skips the rest of the update. Example: with current
                        // index 4, a picture from the section mapped to 5 gives mDir 1 and loads
                        // the next section; one from 3 gives mDir 0.
                        int savedIndex = readState.sectionIndexMap.get(picInfo.sectionId).intValue();
                        if (savedIndex != readState.currentSectionIndex) {
                            int mDir = savedIndex > readState.currentSectionIndex ? 1 : 0;
                            loadAdjacentSection(mDir);
                        } else if (readState.picList != null) {
                            // Within the same section only the picture index moves, and only when
                            // picList exists.
                            readState.setCurrentPicIndex(picInfo.index);
                        }
                        updateReadingRecord(readState.comicId, picInfo.sectionId);
                        updateProgressBar();
                    }

                    // Runs for recommendation pages too, so the bottom bar reflects
                    // onRecommendPage.
                    if (bottomBar != null) {
                        bottomBar.refreshState();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

    };

    /**
     * Touch handling shared by the reader views. It toggles bars, schedules and cancels the
     * long-press runnable, and turns over-scroll at the list ends into pay checks.
     */
    ReaderTouchListener touchListener = new ReaderTouchListener() {

        @Override
        public boolean onTouchDown(MotionEvent e) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(logTag, DebugLog.LEVEL, "scrollReaderTouchListener onTouchDown");
            }

            boolean handled = false;
            // While isSwipeEnabled() is true, a touch down only toggles the bars and reports
            // itself handled, so no long press is scheduled.
            if (isSwipeEnabled()) {
                toggleBars();
                handled = true;
            }

            if (!handled) {
                touchDown = true;
                // Only a single-pointer touch schedules the long press; a multi-pointer down
                // removes any pending one. removeCallbacks before postDelayed keeps at most one
                // runnable queued.
                if (e.getPointerCount() == 1) {
                    longPressRunnable.downEvent = e;
                    uiHandler.removeCallbacks(longPressRunnable);
                    uiHandler.postDelayed(longPressRunnable, 750L);
                    longPressPending = true;
                } else {
                    uiHandler.removeCallbacks(longPressRunnable);
                    longPressPending = false;
                }
            }
            return handled;
        }

        @Override
        public void onTouchMove(MotionEvent e) {
        }

        @Override
        public void onTouchUp(float touchX, float resumeX) {
            // Pay checks from over-scrolling happen only in scroll reading (readingType 0) and not
            // while auto-buy is on.
            if (!isSwipeEnabled()) {
                if (readingType == 0) {
                    // flingX is touchX minus resumeX, and a value past 30 px toward the list end
                    // triggers a pay check. Example: at the top with touchX 100 and resumeX 140,
                    // flingX is -40, so the previous section is checked. At the bottom with touchX
                    // 200 and resumeX 150, flingX is 50, so the next section is checked.
                    float flingX = touchX - resumeX;
                    ComicSection section = null;
                    if (readState.autoBuy) {
                    } else if (scrollReaderList.isAtTop() && flingX < -30.0F) {
                        section = readState.prevSection;
                    } else if (scrollReaderList.isAtBottom() && flingX > 30.0F) {
                        section = readState.nextSection;
                    }
                    // Free sections need nothing. For other sections, needBuy false leads to
                    // handleUnpaidSection; otherwise the pay page opens with status 1 from the top
                    // or 2 from the bottom.
                    if (section != null && !readState.isSectionFree(section)) {
                        if (!readState.needBuy(section)) {
                            readState.handleUnpaidSection();
                        } else {
                            openPayPage(section, scrollReaderList.isAtTop() ? 1 : 2);
                        }
                    }
                }
            }

            // Runs on every release: the pending long press is dropped and the triggered flag is
            // cleared for the next gesture.
            touchDown = false;
            if (longPressPending) {
                uiHandler.removeCallbacks(longPressRunnable);
                longPressPending = false;
            }
            if (longPressTriggered) {
                longPressTriggered = false;
            }
        }

        @Override
        public void onDrag(int dX, int dY) {
            if (longPressPending) {
                if (DebugLog.isEnabled()) {
                    DebugLog.info(logTag, DebugLog.LEVEL, "dX:" + dX + ", dY:" + dY);
                }
                // Either axis reaching touchSlop counts as a drag. With touchSlop 3, a move of (1,
                // 3) cancels the long press and (2, 2) keeps it.
                if (Math.abs(dX) >= touchSlop || Math.abs(dY) >= touchSlop) {
                    uiHandler.removeCallbacks(longPressRunnable);
                    longPressPending = false;
                }
            }
        }

        @Override
        public void onTouchCancel() {
            touchDown = false;
        }

        @Override
        public void onScrollStop() {
            touchDown = false;
        }

        @Override
        public void onPointerChanged(MotionEvent e) {
            if (DebugLog.isEnabled()) {
                DebugLog.info(logTag, DebugLog.LEVEL, "Pointer Count: " + e.getPointerCount());
            }
            // A second finger during the wait cancels the long press, matching the single-pointer
            // rule in onTouchDown.
            if (longPressPending && e.getPointerCount() > 1) {
                uiHandler.removeCallbacks(longPressRunnable);
                longPressPending = false;
            }
        }

        @Override
        public void onSingleTap() {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(logTag, DebugLog.LEVEL, "scrollReaderTouchListener singleTab");
            }
            // Single taps go through toggleBars, which ignores them during the fade-in or while
            // the dialog menu is showing.
            toggleBars();
        }

    };
    /**
     * Display size in pixels, read in onCreate. screenWidth sizes the picture and placeholder
     * views in refreshVisibleItems.
     */
    public int screenWidth;
    public int screenHeight;
    DisplayMetrics displayMetrics;
    public DalsaTorReaderViewPager verticalPager;
    public DalsaTorScrollReaderListView scrollReaderList;
    public ComicScrollAdapter scrollAdapter;
    public ComicAppContext app;

    protected float screenDensity;
    public Dialog loadingDialog;
    /**
     * Bound to the main looper with this activity as callback, so handleMessage runs on the UI
     * thread whichever thread sends the message. Codes handled: 0 section shown, 1 all data ready,
     * 2 failure view, 4 need-buy, 6 background error, 7 no more section, 8 mobile-network check, 9
     * section tip, 10 observer notification, 11 progress save.
     */
    protected Handler uiHandler = new UiHandler(Looper.getMainLooper(), this);
    /**
     * Used by the previous and next chapter buttons. On load it counts a page view, moves the
     * reading record, resets to the first picture and records timing. With switchStartTime 1000
     * and a load at 1350, sectionLoadCost is 350 ms.
     */
    SectionLoadCallback sectionLoadCallback = new SectionLoadCallback() {
        @Override
        public void onNoMoreSection() {

        }

        @Override
        public void onLoaded() {
            pageViewCount++;
            updateReadingRecord(readState.comicId, readState.currentSection.sectionId);
            readState.setCurrentPicIndex(0);
            // Reads picList[0], so it relies on the loaded section having at least one picture.
            readState.currentPicId = readState.picList.get(readState.currentPicIndex).picId;
            readState.sectionLoadedTime = System.currentTimeMillis();
            readState.sectionLoadCost = (int) (readState.sectionLoadedTime - readState.switchStartTime);
            // A section with non-zero payFlag under auto-buy is shown at once (message 0) without
            // loading its pictures. Otherwise the pictures are fetched first, and message 0 is
            // sent on both success and error so the section is shown either way.
            if (readState.currentSection.payFlag != 0 && readState.autoBuy) {
                uiHandler.sendEmptyMessage(0);
            } else {
                bookManager.loadSectionPics(readState, new PicLoadCallback() {
                    @Override
                    public void onSuccess() {
                        readState.picLoadedTime = System.currentTimeMillis();
                        // Timings share one start. From a switch start of 1000, with
                        // sectionLoadedTime 1350 and picLoadedTime 1900, picLoadCost is 550 and
                        // totalLoadCost is 900.
                        readState.picLoadCost = (int) (readState.picLoadedTime - readState.sectionLoadedTime);
                        readState.totalLoadCost = (int) (readState.picLoadedTime - readState.switchStartTime);
                        uiHandler.sendEmptyMessage(0);
                        onPageProgressUpdated();
                    }

                    @Override
                    public void onError(ComicSectionPicInfo picInfo) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug(logTag, DebugLog.LEVEL, "request comics error, sectionId is " + picInfo.sectionId + ", picId is" + picInfo.picId);
                        }
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        }

        @Override
        public void onNeedBuy() {

        }
    };

    /**
     * Handed to the buy thread created in initFromIntent; it reports purchase results from that
     * thread.
     */
    BuyCallback buyCallback = new BuyCallback() {

        @Override
        public void onBuySuccess(QDBuyComicSectionResult buyComicSectionResult) {
            // The section treated as paid is the first succeeded id, or the first remaining id
            // when none succeeded: succeeded [] and remaining ["s7"] picks s7. handlePaySuccess
            // gets autoBuy 0, so the visible pictures reload in place.
            List<String> mSuccessedList = buyComicSectionResult.sectionIdListSuccess;
            List<String> mFailedList = buyComicSectionResult.sectionIdListRemain;
            String sectionId = "";

            if (mSuccessedList != null && mSuccessedList.size() > 0) {
                sectionId = mSuccessedList.get(0);
            }
            if (TextUtils.isEmpty(sectionId) && mFailedList != null && mFailedList.size() > 0) {
                sectionId = mFailedList.get(0);
            }
            if (!TextUtils.isEmpty(sectionId)) {
                ComicSection section = readState.findSection(sectionId);
                handlePaySuccess(section, 0);
            }

            hideLoading();
        }

        @Override
        public void onBuyFailed(final ComicDataLoader.BuyFailInfo buyInfo) {
            try {
                // Only the first section id is used; an empty list throws and is caught below. The
                // section is first marked failed with freeFlag 1, which updateSectionPayFailed
                // maps to payFlag 2.
                ArrayList<String> successSectionList = buyInfo.sectionIds;
                ComicSection section = readState.findSection(successSectionList.get(0));
                if (section != null) {
                    updateSectionPayFailed(section, 1);
                    // Code 1006 shows a toast, using the pay_fail_by_permission string when the
                    // message is empty. 1005 shows the failure view without quitting. Any other
                    // code opens the pay page, and in readMode 1 the loading view is hidden half a
                    // second later.
                    if (buyInfo.code == 1006) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context context = ComicManager.getInstance().getAppContext().getContext();
                                if (TextUtils.isEmpty(buyInfo.message)) {
                                    buyInfo.message = context.getResources().getString(R.string.pay_fail_by_permission);
                                }
                                QDToast.show(DalsaTorReadingBaseActivity.this, buyInfo.message, 0);
                            }
                        });
                    } else if (buyInfo.code == 1005) {
                        showLoadingFail(buyInfo.message, buyInfo.code, false);
                    } else {
                        openPayPage(section, 0);
                        if (readState.readMode == 1) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            }, 500L);
                        }
                    }

                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Empty hook for subclasses.
     */
    public void initReader() {
    }

    /**
     * Order matters in onCreate. activity is assigned before checkNavigationBar reads it, and the
     * managers are fetched before initFromIntent starts loading through comicManager.
     * loadUpdateFlag runs after initFromIntent has set comicIdNum. A missing app context only
     * shows a toast and closes the reader, leaving the later fields unset.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        initAutoTracker();
        super.onCreate(savedInstanceState);
        activity = this;
        screenshotHelper = new ScreenshotObserver();
        EventBus.getInstance().register(this);
        app = ComicManager.getInstance().getAppContext();
        if (app == null) {
            Toast.makeText(this, "出现错误，请重试", Toast.LENGTH_SHORT).show();
            // With app and readState still null, closeReader skips its host and cache steps and
            // here just finishes.
            closeReader();
        } else {
            screenDensity = getResources().getDisplayMetrics().density;
            app = ComicManager.getInstance().getAppContext();
            dismissMoreMenu = new BrightnessHelper(this);
            bookManager = (ComicBookManager) app.getManager(3);
            comicManager = (DalsaTorManager) app.getManager(1);
            dataLoader = (ComicDataLoader) app.getLoader(1);
            downloader = ComicDownloadManager.getInstance();

            displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // One pixel per density unit: a density of 3.0 gives a 3 px drag threshold for
            // cancelling a long press.
            touchSlop = (int) displayMetrics.density;
            initFromIntent(getIntent(), false);

            if (android.os.Build.VERSION.SDK_INT >= 11) {
                // Hardware acceleration is requested only on API 11 and later, where the flag
                // exists.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            // Lets the content lay out across the whole screen, including under the system bars.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // The navigation bar height is measured only when a bar is detected, using
            // displayMetrics set above.
            hasNavigationBar = checkNavigationBar();

            if (hasNavigationBar) {
                navigationBarHeight = getNavigationBarHeight(this);
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, DebugLog.LEVEL, "mNavigationBarHeight = " + navigationBarHeight);
                }
            }

            // Marked true here and false again in onDestroy.
            app.setReadingComic(readState.comicId, true);

            screenshotObserver = new HomeKeyWatcher(this);

            screenshotObserver.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomePressed() {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(logTag, DebugLog.LEVEL, " 用户点击home键");
                    }
                }

                @Override
                public void onHomeLongPressed() {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(logTag, DebugLog.LEVEL, " home 键长按。。。");
                    }
                }
            });

            // Unregistered in onDestroy, where an IllegalArgumentException from unregistering is
            // caught.
            screenshotHelper.register(this, app.getNetworkObservable());

            exitDialog = new LoadingDialog(this);

            app.addStateListener(bgStateListener);
            nightMode = app.getHost().getSettingProvider().isNightMode() ? 1 : 0;
            loadUpdateFlag();

            // The saved brightness is applied unless the stored brightness mode is 1;
            // applyBrightness accepts only 1 to 255.
            if (QDReaderUserSetting.getInstance().getBrightnessMode() != 1) {
                int _brightness = QDReaderUserSetting.getInstance().getBrightness();
                applyBrightness(_brightness);
            }

            if (readState.comicId != null) {
                // Sends a page tracking event with the comic id and the section id, which at this
                // point is still the entry section.
                UedasUidLoader.track("qd_P_comicread", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
            }
        }
    }

    /**
     * Refreshes the night/day label and impression tracking each time the activity becomes
     * visible; both need the app context.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (app != null) {
            updateNightText();
            if (autoTracker != null) {
                ((TrackingWindowCallback) autoTracker).trackActivityImpression();
            }
        }
    }

    /**
     * Reuses this activity for a new intent. The old context is kept as previousState and a new
     * one is built and loaded. The old context stops notifying this activity, and its buy thread
     * is quit if still running.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        fromNewIntent = true;
        // Must be saved before initFromIntent replaces readState.
        previousState = readState;
        initFromIntent(intent, true);
        if (previousState != null) {
            previousState.deleteObserver(this);
        }

        if (previousState != null && previousState.buyThread != null && !previousState.buyThread.isInterrupted()) {
            previousState.buyThread.quit();
        }
    }

    boolean fromComicDir;

    /**
     * Builds a fresh ComicReaderContext from intent extras, registers the observers, starts the
     * buy thread and begins loading; the data then arrives through update and
     * handleObserverMessage. An empty comic id finishes the activity without loading.
     */
    private void initFromIntent(Intent intent, boolean isNewIntent) {
        readState = new ComicReaderContext();
        readState.switchFlag = intent.getBooleanExtra("key_switch_flag", false);

        // Only a switch between reader classes carries the paid section list and a recommendation
        // page; an invalid recommendation page is dropped.
        if (readState.switchFlag) {
            ArrayList sectionList = null;
            try {
                sectionList = (ArrayList) intent.getSerializableExtra("key_pay_section_list");
            } catch (Exception e) {
                Logger.exception(e);
            }

            if (sectionList != null && !sectionList.isEmpty()) {
                readState.paidSectionIds.clear();
                readState.paidSectionIds.addAll(sectionList);
            }

            Parcelable parcelable = intent.getParcelableExtra("comic_recommend_page_info");
            if (parcelable != null && parcelable instanceof ComicRecommendPageInfo) {
                readState.recommendPageInfo = (ComicRecommendPageInfo) parcelable;
                if (!readState.recommendPageInfo.isValid()) {
                    readState.recommendPageInfo = null;
                }
            }
        }
        // Observers are attached before loadData below, so notifications sent during the load
        // reach this activity.
        app.getNetworkObservable().addObserver(downloadObserver);
        readState.addObserver(this);
        readState.comicId = intent.getStringExtra("key_comic_id");
        // A missing or non-numeric comic id sets comicIdNum to 0 instead of throwing, so the
        // empty-id check below can still finish the activity.
        try {
            comicIdNum = Long.valueOf(intent.getStringExtra("key_comic_id"));
        } catch (NumberFormatException e) {
            comicIdNum = 0L;
        }
        fromComicDir = intent.getBooleanExtra("from_comic_dir", false);
        firstLoad = true;
        readState.entrySectionId = intent.getStringExtra("key_section_id");

        // "0" is treated the same as no entry section.
        if ("0".equals(readState.entrySectionId)) {
            readState.entrySectionId = "";
        }

        readState.entryPayFlag = intent.getIntExtra("key_pay_flag", 0);
        readState.currentPicId = intent.getStringExtra("key_pic_id");
        readState.currentSectionIndex = intent.getIntExtra("key_section_index", -1);
        readState.currentSectionId = readState.entrySectionId;
        // hideBars comes from key_pay_req_from_land. When set, pay results are copied into this
        // intent and returned with setResult instead of being applied here.
        hideBars = intent.getBooleanExtra("key_pay_req_from_land", false);
        hasShareFlag = !TextUtils.isEmpty(intent.getStringExtra("key_share_flag"));

        if (TextUtils.isEmpty(readState.comicId)) {
            if (DebugLog.isEnabled()) {
                DebugLog.info(logTag, DebugLog.LEVEL, "user :" + app.getUin() + ", errMsg: comicId is null");
            }
            finish();
        } else {

            // showLoading dereferences the loading views, so it is skipped until initLoadingView
            // has created them.
            if (loadingView != null) {
                showLoading();
            }
            if (DebugLog.isEnabled()) {
                DebugLog.info(logTag, DebugLog.LEVEL, "user :" + app.getUin() + ", comicId:" + readState.comicId + ", sectionId:" + readState.entrySectionId);
            }
            openTime = System.currentTimeMillis();
            // Each context gets its own buy thread reporting to buyCallback; onNewIntent and
            // onDestroy quit it.
            readState.buyThread = new ComicBuyThread(readState, buyCallback);
            readState.buyThread.start();
            // The read mode and stored scroll type are left alone when hideBars or a share flag is
            // set.
            if (!hideBars && !hasShareFlag) {
                updateReadMode();
            }
            boolean forceNetLoadData = intent.getBooleanExtra("key_load_data_force_net", false);
            readState.loadData(app, comicManager, forceNetLoadData);

            // Network mode checks for mobile data right away (message 8); local mode checks per
            // uncached section in checkMobileNetwork.
            if (!readState.isLocalMode) {
                uiHandler.sendEmptyMessage(8);
            }
        }

        // Also runs after finish() above, so the tracker receives the page parameters even with an
        // empty comic id.
        HashMap<String, Object> values = new HashMap<>();
        values.put("comicId", readState.comicId);
        withParams(getClass().getSimpleName(), values);
    }

    /**
     * Returns false here; subclasses may override it.
     */
    public boolean isPreviewMode() {
        return false;
    }

    protected abstract void initData();

    /**
     * Re-requests pictures after a network change. In the scroll list it loads the visible
     * pictures; in a visible vertical pager of DalsaTorReadingVerticalActivity it loads the
     * current picture when the index is in range.
     */
    private void finishReading() {
        if (scrollReaderList != null && scrollReaderList.getVisibility() == View.VISIBLE && scrollAdapter != null) {
            scrollAdapter.loadVisiblePics();
        }

        if (verticalPager != null && verticalPager.getVisibility() == View.VISIBLE && this instanceof DalsaTorReadingVerticalActivity) {
            if (readState.picList != null && readState.currentPicIndex >= 0 && readState.currentPicIndex < readState.picList.size()) {
                ComicSectionPicInfo picInfo = readState.picList.get(readState.currentPicIndex);
                ((DalsaTorReadingVerticalActivity) this).loadPic(picInfo);
            }
        }
    }

    /**
     * Records 2 for DalsaTorReadingLandActivity and 1 for DalsaTorReadingVerticalActivity, and
     * stores it as the global scroll type. openReadingActivity uses that type to pick the class
     * next time: 1 opens the vertical reader, anything else the land reader.
     */
    public void updateReadMode() {
        if (this instanceof DalsaTorReadingLandActivity) {
            readState.readMode = 2;
        } else if (this instanceof DalsaTorReadingVerticalActivity) {
            readState.readMode = 1;
        }

        ComicUtil.ScrollTypeSetter.setScrollType(readState.readMode);
    }

    protected abstract void onSectionLoaded();

    /**
     * Plain save that does not mark the record dirty.
     */
    private void saveCurrentProgress() {
        saveProgress(false);
    }

    @TargetApi(19)
    public abstract void hideSystemBar(View onScreenView);

    @TargetApi(19)
    public abstract void showSystemBar(View onScreenView);

    /**
     * Saves the position only for a loaded, paid section: comic, section, picture list and picture
     * id must exist and payFlag must be 0. Values are captured on the calling thread before the
     * background task runs. The picture top is truncated (123.7 becomes 123), and an out-of-range
     * index saves 0.
     */
    private void saveProgress(boolean markDirty) {
        try {
            if (readState.comic == null || readState.currentSection == null || readState.picList == null || readState.currentPicId == null || readState.currentSection.payFlag != 0)
                return;
            final String comicId = readState.comicId;
            final String comicName = readState.comic.comicName;
            final String sectionId = readState.currentSection.sectionId;
            final int sectionIndex = readState.currentSectionIndex;
            final String sectionName = readState.currentSection.name;
            final String picId = readState.currentPicId;
            final float top;
            final int snapshot = markDirty ? 1 : 0;
            if (readState.currentPicIndex >= 0 && readState.currentPicIndex < readState.picList.size()) {
                top = readState.picList.get(readState.currentPicIndex).top;
            } else {
                top = 0.0F;
            }
            final int picIndex = readState.currentPicIndex;
            final int f = (int) top;

            // On the worker, the shelf position is currentSectionIndex + 1 with chapterCount -
            // currentSectionIndex - 1 chapters left, both read from readState when the task runs.
            // chapterCount 20 and index 4 give position 5 and 15 left.
            ComicExecutor.runInBackground(new DownloadTask() {
                @Override
                public void run() {
                    if (comicManager != null && app != null && readState != null && readState.comic != null) {
                        comicManager.saveReadProgress(app.getUin(), comicId, comicName, sectionId, sectionIndex, sectionName, picId, f, TimeUtil.now(), picIndex, readState.comic.type, snapshot == 1);
                        BookShelfManager.getInstance().updateReadPosition(Long.valueOf(comicId).longValue(), readState.currentSectionIndex + 1, 0, 0.0F, (readState.comic.chapterCount - readState.currentSectionIndex - 1));
                    }
                }
            });
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Closes the more-menu popup if it exists and is showing.
     */
    protected void dismissMoreMenuPopup() {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    /**
     * Ignored during the fade-in and while the dialog menu is showing; otherwise isSwipeEnabled()
     * decides between hideMenu and showMenu.
     */
    public void toggleBars() {
        if (!isAnimatingIn && (readerDialog == null || !readerDialog.isMenuShowing())) {
            if (isSwipeEnabled()) {
                hideMenu();
            } else {
                showMenu();
            }
        }
    }

    /**
     * Reads the platform status_bar_height dimension. If the lookup throws, it falls back to 25
     * dp: density 3.0 gives 75.5, truncated to 75.
     */
    public int getStatusBarHeight() {
        int height;

        try {
            height = Resources.getSystem().getDimensionPixelSize(
                    Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        } catch (Exception e1) {
            height = (int) (displayMetrics.density * 25.0F + 0.5);
        }

        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, DebugLog.LEVEL, "获取系统状态栏高度 = " + height);
        }
        return height;
    }

    /**
     * updateBrightnessOverlay needs a window token, so it runs again here once the window exists.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBrightnessOverlay();
    }

    /**
     * Without a current section only the subclass UI is refreshed. A one-picture section gets max
     * 1 so the bar still has a range; otherwise max is size - 1. Example: 10 pictures at index 3
     * give max 9, progress 3 and "4/10". An index of 10 or more pins progress to 9 and shows
     * "10/10".
     */
    public void updateProgressBar() {
        if (readState == null || readState.currentSection == null) {
            refreshReaderUi();
            return;
        }
        if (readState != null && readState.picList != null) {
            if (readState.picList.size() == 1) {
                pageSeekBar.setMax(1);
            } else {
                pageSeekBar.setMax(readState.picList.size() - 1);
            }

            if (readState.currentPicIndex >= readState.picList.size()) {
                pageSeekBar.setProgress(readState.picList.size() - 1);
                currentImageText.setText(readState.picList.size() + "/" + readState.picList.size());
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, DebugLog.LEVEL, " mCurrentImageTv " + currentImageText.getText());
                }
            } else {
                pageSeekBar.setProgress(readState.currentPicIndex);
                sectionNameText.setText(readState.currentSection.name);
                // The section name is refreshed only in this branch, not when the index is past
                // the end.
                currentImageText.setText((readState.currentPicIndex + 1) + "/" + readState.picList.size());
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, DebugLog.LEVEL, " mCurrentImageTv " + currentImageText.getText());
                }
            }
            onPageProgressUpdated();
        }
        refreshReaderUi();
    }

    public void onPageProgressUpdated() {
    }

    protected abstract void hideTopBar();

    public void showSectionTip(String tip) {
    }

    protected abstract void initView();

    /**
     * Starts the reader class chosen by the stored scroll type and returns that type, or -1 when
     * the comic id is empty and nothing starts. Stored progress is looked up unless fCDir is set,
     * and it replaces the given ids only when saveTask is true.
     */
    public static int openReadingActivity(Context context, String comicID, String sectionID, int index, String picID, int payFlag, boolean mSwitchFlag, boolean clearTask, List<String> payList, boolean mForceReLoad, int backToRoot, boolean fCDir, boolean saveTask) {
        int scrollType = -1;
        if (TextUtils.isEmpty(comicID)) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("DalsaTor", DebugLog.LEVEL, "openReadingActivity fail: comicId is null");
            }
        } else {
            scrollType = ComicUtil.ScrollTypeSetter.getScrollType();
            Class<?> cls = scrollType == 1 ? DalsaTorReadingVerticalActivity.class
                    : DalsaTorReadingLandActivity.class;
            ComicReadProgress order = null;
            DalsaTorManager mComicMgr = (DalsaTorManager) ComicManager.getInstance().getAppContext().getManager(1);
            if (!fCDir) {
                // fCDir true skips this lookup, so a section chosen in the directory is used as
                // given.
                order = mComicMgr.getReadProgress(ComicManager.getInstance().getAppContext().getUin(), comicID);
            }
            Intent intent = new Intent(context, cls);
            intent.putExtra("key_comic_id",
                    order != null && saveTask ? order.comicId : comicID);
            intent.putExtra("key_section_id",
                    order != null && saveTask ? order.sectionId : sectionID);
            intent.putExtra("key_section_index",
                    order != null && saveTask ? order.mSectionIndex : index);
            intent.putExtra("key_pic_id",
                    order != null && saveTask ? order.picId : picID);
            intent.putExtra(
                    "params_remote_connect_at_launch", true);
            intent.putExtra(
                    "key_switch_flag", mSwitchFlag);
            intent.putExtra(
                    "key_pay_section_list", (Serializable) payList);
            intent.putExtra(
                    "key_load_data_force_net",
                    mForceReLoad);

            intent.putExtra("key_back_to_root_activity",
                    backToRoot);

            intent.putExtra("from_comic_dir", fCDir);

            // CLEAR_TOP is added for an explicit clear or a non-Activity context. A non-Activity
            // context also needs NEW_TASK, which Android requires to start an activity from
            // outside an activity.
            if (clearTask || !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
        return scrollType;
    }

    public boolean sectionOpening = false;

    /**
     * Hands the current position and paid section list to another reader class with
     * key_switch_flag true, so the new instance's initFromIntent restores the paid ids. The dialog
     * menu is dismissed and this activity finishes.
     */
    public void switchReadingActivity(Class<?> targetClass, String comicId, String sectionId, int sectionIndex, String picId, int payFlag) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("key_comic_id", comicId);
        intent.putExtra("key_section_id", sectionId);
        intent.putExtra("key_section_index", sectionIndex);
        intent.putExtra("key_pic_id", picId);
        intent.putExtra("key_pay_flag", payFlag);
        intent.putExtra(
                "params_remote_connect_at_launch", true);
        intent.putExtra(
                "key_switch_flag", true);
        if (readState != null) {
            intent.putExtra(
                    "key_pay_section_list", (Serializable) readState.paidSectionIds);
        }
        startActivity(intent);

        if (readerDialog != null) {
            readerDialog.dismissMenu();
        }
        isFinishingByUser = true;
        finish();
    }

    /**
     * Restarts the reader at the current position with clearTask and a forced network load.
     * saveTask false keeps the current ids over any stored progress; reopenReader below does the
     * same.
     */
    protected void reloadReader() {
        openReadingActivity(activity, readState.comicId, readState.currentSectionId, readState.currentSectionIndex, readState.currentPicId, 0,
                false, true, null, true,
                getIntent().getIntExtra("key_back_to_root_activity", 0), false,
                false);
    }

    protected void reopenReader() {
        openReadingActivity(activity, readState.comicId, readState.currentSectionId, readState.currentSectionIndex, readState.currentPicId, 0,
                false, true, null, true,
                getIntent().getIntExtra("key_back_to_root_activity", 0), false,
                false);
    }

    /**
     * Saves the last-read section when one is loaded, tells the host the reader is closing, clears
     * the memory bitmap cache and stops downloads before finishing. Any Throwable from stopping
     * downloads is printed and does not prevent the finish.
     */
    public void closeReader() {
        if (readState != null && readState.currentSection != null && app != null) {
            app.getHost().getBookshelfProvider().saveLastRead(readState.currentSection, readState.comic);
        }

        if (app != null) {
            app.getHost().getBookshelfProvider().onReaderClose(readState, activity);
            app.memCache.clear();
        }

        try {
            if (downloader != null) {
                downloader.stopAll();
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        finish();
    }

    /**
     * For a comic not on the shelf the host dialog decides: both buttons close the reader, and the
     * positive one adds the comic to the shelf first. With no entry provider nothing happens and
     * the reader stays open.
     */
    public void back() {
        final HostBookshelfProvider mBookMgr = app.getHost().getBookshelfProvider();
        if (!isInBookShelf(readState.comicId)) {
            HostEntryProvider mEntryMgr = app.getHost().getEntryProvider();
            if (mEntryMgr != null) {
                mEntryMgr.showAddShelfDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBookMgr.addToShelf(readState, activity);

                        closeReader();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeReader();
                    }
                }, new SingleTrackerItem(String.valueOf(comicIdNum)));
            }
        } else {
            closeReader();
        }
    }

    /**
     * isBackHandled holds the loading_gif image, whose background animation is started by
     * showLoading and stopped by hideLoading and the failure view. buildBuyCallbackInfo holds the
     * loading_msg text.
     */
    protected ImageView isBackHandled;
    protected TextView buildBuyCallbackInfo;
    protected TextView nextChapterText;
    protected TextView prevChapterText;
    /**
     * initOverlay holds the night/day toggle label: reader_brightness_mode_day while night mode is
     * on, reader_yejian otherwise.
     */
    protected TextView initOverlay;
    protected ImageView hasPrevSection;
    protected ImageView hasNextSection;
    protected RelativeLayout topBarLayout;
    protected View topBarView;
    protected View bottomBarView;
    /**
     * Page counter and section title written by updateProgressBar.
     */
    protected TextView currentImageText;
    protected TextView sectionNameText;

    /**
     * Creates the loading overlay once and stacks it over the content at full size. Its reload
     * link reopens the reader at the current position, and its back link closes it.
     */
    protected void initLoadingView() {
        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(R.layout.comic_loading_view, null);
            loadingView.setVisibility(View.GONE);

            isBackHandled = (ImageView) loadingView.findViewById(R.id.loading_gif);
            buildBuyCallbackInfo = (TextView) loadingView.findViewById(R.id.loading_msg);
            loadingBackText = (TextView) loadingView.findViewById(R.id.loading_back);
            loadingReloadText = (TextView) loadingView.findViewById(R.id.loading_reload);

            loadingReloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reopenReader();
                }
            });

            loadingBackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeReader();
                }
            });
            addContentView(loadingView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected TextView loadingBackText;
    protected TextView loadingReloadText;

    public void showLoading() {
        // With swipe enabled, the back link is pushed below the status bar by the platform
        // status-bar height.
        if (isSwipeEnabled()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingBackText.getLayoutParams();
            lp.topMargin = (int) getResources().getDimension(R.dimen.loading_back_top_offset) + getStatusBarHeight();
            loadingBackText.setLayoutParams(lp);
        }

        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // The reload link is hidden and made unclickable here; only the failure view with code -6
        // shows it again.
        if (loadingReloadText.getVisibility() == View.VISIBLE) {
            loadingReloadText.setVisibility(View.INVISIBLE);
            loadingReloadText.setClickable(false);
        }

        buildBuyCallbackInfo.setText(R.string.comic_reader_loading_msg);

        Drawable drawable = isBackHandled.getBackground();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) drawable;
            // setOneShot(false) makes the frame animation loop until hideLoading or the failure
            // view sets one-shot and stops it.
            mAnimationDrawable.setOneShot(false);
            mAnimationDrawable.start();
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, DebugLog.LEVEL, "show loading view ");
        }
    }

    /**
     * Stops the animation and hides the view; does nothing before the view exists or while it is
     * hidden.
     */
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            Drawable drawable = isBackHandled.getBackground();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable mAnimationDrawable = (AnimationDrawable) drawable;
                mAnimationDrawable.setOneShot(true);
                mAnimationDrawable.stop();
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the failure view 100 ms later through message 2. Any pending failure is removed first,
     * so only the latest one is shown. arg1 carries the code, and arg2 is 1 when the reader should
     * quit.
     */
    public void showLoadingFail(String message, int errorCode, boolean needQuit) {
        uiHandler.removeMessages(2);
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = message;
        msg.arg1 = errorCode;
        msg.arg2 = needQuit ? 1 : 0;
        uiHandler.sendMessageDelayed(msg, 100L);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, DebugLog.LEVEL, "showLoadingFail comicMsg = " + message);
        }
    }

    /**
     * Reports a navigation bar only on API 19 and later with ComicAppContext.handleNavigationBar
     * set. It also requires no permanent menu key and a platform config that shows a bar; the
     * back-key check is only logged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkNavigationBar() {
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ComicAppContext.handleNavigationBar) {

            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            boolean _hasNavigationBar = hasNavigationBarConfig(this);
            if (!hasMenuKey && _hasNavigationBar) {
                hasNavigationBar = true;
            }

            if (DebugLog.isEnabled()) {
                DebugLog.debug(logTag, DebugLog.LEVEL, "hasMenuKey = " + hasMenuKey + " , hasBackKey = " + hasBackKey + " , hasNavigationBar = " + _hasNavigationBar
                        + " , ishasNavigationBar = " + hasNavigationBar);
            }
        } else if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, DebugLog.LEVEL, "API = " + Build.VERSION.SDK_INT + " , isHandleNavigationBar = " + ComicAppContext.handleNavigationBar);
        }
        return hasNavigationBar;
    }

    /**
     * Starts from the platform config_showNavigationBar boolean, then lets the qemu.hw.mainkeys
     * system property override it. "1" means no bar, "0" means a bar, and anything else keeps the
     * config value. SystemProperties is a hidden class, hence the reflection, and any failure
     * keeps the config value.
     */
    private boolean hasNavigationBarConfig(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);

            if (DebugLog.isEnabled()) {
                DebugLog.debug(logTag, DebugLog.LEVEL, "hasNavigationBar one = " + hasNavigationBar);
            }
        }

        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            m.setAccessible(true);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            if (DebugLog.isEnabled()) {
                DebugLog.debug(logTag, DebugLog.LEVEL, "navBarOverride =  " + navBarOverride);
            }

            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, DebugLog.LEVEL, "hasNavigationBar two = " + hasNavigationBar);
        }
        return hasNavigationBar;
    }

    /**
     * Defaults to 48 dp (density 2.0 gives 96.5, truncated to 96) and uses the platform
     * navigation_bar_height dimension when it exists.
     */
    protected int getNavigationBarHeight(Context context) {
        int result = (int) (displayMetrics.density * 48.0F + 0.5);
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, DebugLog.LEVEL, "getNavigationBarHeight = " + result);
        }
        return result;
    }

    /**
     * Opens the host pay activity for one section with request code 4097, which onActivityResult
     * handles. The activity starts only once the comic is loaded, but sectionOpening and the
     * disabled list touches are set either way. onActivityResult undoes both.
     */
    public void openPayPage(ComicSection section, int payBackStatus) {
        if (section == null) {
            return;
        }
        // Only one pay page may be open at a time. onActivityResult clears the flag when the
        // result comes back.
        if (sectionOpening) {
            return;
        }

        List<String> sectionList = new ArrayList<String>();
        sectionList.add(section.sectionId);
        if (readState.comic != null) {
            // readingType is refreshed first because it is passed to the pay page.
            updateReadingType();
            DalsaTorManager.openPayActivity(this, readState.comicId, readState.comic.comicName,
                    section.sectionId, section.name, section.name, section.coverUrl,
                    4097, 4098, readState.comic.buyType, readingType, readState.readMode == 2, createPayInfo());
        }

        sectionOpening = true;
        if (scrollReaderList != null) {
            scrollReaderList.setTouchEventEnabled(false);
        }
    }

    /**
     * Type 1 comics read in scroll mode (0); others use the stored page reading type.
     */
    protected void updateReadingType() {
        if (readState != null && readState.comic != null) {
            if (readState.comic.type == 1) {
                readingType = 0;
            } else {
                readingType = ComicUtil.ScrollTypeSetter.getPageReadingType();
            }
        }
    }

    /**
     * Key presses without window focus are ignored. Back saves progress, marked dirty when the
     * comic is on the shelf, then goes through back().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!this.hasWindowFocus()) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveProgress(isCurrentComicInShelf());
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing while finishing or before dataReady is true.
     */
    public void finishIfReady() {
        if (isFinishing()) {
            return;
        }

        if (!dataReady) {
        } else if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Runs on the main thread for every uiHandler message. Unknown codes fall through, and every
     * message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger.d("comicdev", "msg.what" + msg.what);
        switch (msg.what) {
            case 0:
                // The subclass renders the loaded section; the loading view stays up while the
                // section's payFlag is 1.
                onSectionLoaded();
                if (readState.currentSection.payFlag != 1) {
                    hideLoading();
                }
                break;

            case 1:
                // Comics with checkLevel 7 (restricted, as in the book reader) are refused and the reader finishes.
                if (readState != null && readState.comic != null && readState.comic.checkLevel == 7) {
                    QDToast.show(this, getString(R.string.comic_check_lvl), 0);
                    finish();
                } else {
                    onDataReady();
                }
                // A section with payFlag 2 or 3 shows a toast and skips the pending progress save.
                if (readState.currentSection != null && (readState.currentSection.payFlag == 3 || readState.currentSection.payFlag == 2)) {
                    QDToast.show(this, "当前话别付费失败", 0);
                    break;
                }
                // getAndSet consumes the request, so each true value saves once.
                if (!skipProgressSave && needSaveProgress.getAndSet(false)) {
                    saveCurrentProgress();
                }
                break;
            // Turns the loading view into a failure view: the animation is stopped and the error
            // icon and message are shown. The reload link appears only for code -6.
            case 2: {
                String comicMsgs = (String) msg.obj;
                int errorCodes = msg.arg1;
                boolean needQuit = msg.arg2 == 1;
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    Drawable drawable = isBackHandled.getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        AnimationDrawable mAnimationDrawable = (AnimationDrawable) drawable;
                        mAnimationDrawable.setOneShot(true);
                        mAnimationDrawable.stop();
                    }
                    isBackHandled.setImageResource(R.drawable.ic_comic_loading_error);
                }
                if (buildBuyCallbackInfo != null) {
                    buildBuyCallbackInfo.setText(comicMsgs);
                }
                if (loadingView != null && loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (loadingReloadText != null && errorCodes == -6) {
                    loadingReloadText.setVisibility(View.VISIBLE);
                    loadingReloadText.setClickable(true);
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.error(logTag, DebugLog.LEVEL, " needQuit=" + needQuit + " msg = " + msg);
                }
                // Codes 1001 and 1004 also remove the comic from the host shelf.
                if (errorCodes == 1001 || errorCodes == 1004) {
                    app.getHost().getBookshelfProvider().removeFromShelf(readState.comicId, this);
                }

                // Quitting shows the exit dialog, which closes the reader a second later.
                if (needQuit) {
                    showExitDialog(comicMsgs + "，正在退出…");
                }
                break;
            }
            // Need-buy result. An arg1 other than 1 only hides loading. A first load from the
            // directory with auto-buy on buys the current section through the buy thread once. Any
            // other case shows the failure text with code -4, which has no reload link, and opens
            // the pay page.
            case 4: {
                if (msg.arg1 != 1) {
                    hideLoading();
                    break;
                }
                boolean isAutoBuy = ComicUtil.ComicAutoBuy.isAutoBuy(readState.comic.getComicId(), app.getUin());
                if (fromComicDir && firstLoad && isAutoBuy) {
                    firstLoad = false;
                    readState.buyThread.autoBuy(readState.currentSectionId);
                    break;
                }
                showLoadingFail("需要购买", -4, false);
                openPayPage(readState.currentSection, 0);
                break;
            }
            // Background errors, with defaults code 1001 and comic_error. A nested array is
            // unwrapped, then items 0, 1 and 2 supply code, message and quit flag when their types
            // match. {x, {1004, "m", true}} becomes showLoadingFail("m", 1004, true). A payload
            // that is not an Object[] keeps 1001, which case 2 treats as a shelf removal.
            case 6:
                try {
                    Integer errorCode = 1001;
                    String errorMsg = getResources().getString(R.string.comic_error);
                    boolean needQuit = false;
                    if (msg.obj instanceof Object[]) {
                        Object[] data = (Object[]) msg.obj;
                        if (data.length >= 2 && data[1] instanceof Object[]) {
                            data = (Object[]) data[1];
                        }
                        if (data.length > 0 && data[0] instanceof Integer) {
                            errorCode = (Integer) data[0];
                        }
                        if (data.length > 1 && data[1] instanceof String) {
                            errorMsg = String.valueOf(data[1]);
                        }
                        if (data.length > 2 && data[2] instanceof Boolean) {
                            needQuit = (Boolean) data[2];
                        }
                    }
                    showLoadingFail(errorMsg, errorCode.intValue(), needQuit);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            // msg.obj must be the SectionLoadCallback to notify.
            case 7:
                ((SectionLoadCallback) msg.obj).onNoMoreSection();
                break;
            // Toasts when mobile data is connected and Wi-Fi is not, and sets mobileNetWarned so
            // checkMobileNetwork stops asking. A null NetworkInfo throws and is caught.
            case 8:
                try {
                    ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo.State wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    NetworkInfo.State gprs = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                    if ((wifi != null) && (gprs != null)) {
                        if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == gprs) {
                            readState.mobileNetWarned = true;
                            QDToast.show(this, getString(R.string.mobile_net), 0);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 9:
                showSectionTip((String) msg.obj);
                break;
            // Observer notifications reposted by update are handled here on the main thread.
            case 10:
                handleObserverMessage(msg.obj);
                break;
            case 11:
                saveCurrentProgress();
                break;
            default:
                break;
        }
        return true;
    }

    @Subscribe
    public void handleMenuEvent(ComicMenuEvent event) {
        switch (event.getType()) {
            case 2:
                updateFlag = 1;
                break;
            case 3:
                updateFlag = 0;
                break;
            default:
                break;
        }
    }

    public void showBeginToast() {
        QDToast.show(this, getResources().getString(R.string.the_begin_msg), 0);
    }

    /**
     * Needs the comic loaded; passes the numeric comic id and the current readingType to the host.
     */
    public void openEndPage() {
        if (readState != null && readState.comic != null) {
            app.getHost().getEntryProvider().openComicEndPage(this, comicIdNum, readState.comic.comicName, readState.comic.comicStatus, readingType);
        }
    }

    protected abstract void updateProgress();

    /**
     * Maps freeFlag 0 to payFlag 3 and 1 to payFlag 2; other values only hide loading. Views
     * refresh only when the flag actually changed: the visible list rows in scroll mode, or the
     * current page of a vertical reader when the section is the current one.
     */
    protected void updateSectionPayFailed(ComicSection section, int freeFlag) {
        int newPayFlg;
        if (freeFlag == 0) {
            newPayFlg = 3;
        } else if (freeFlag == 1) {
            newPayFlg = 2;
        } else {
            hideLoading();
            return;
        }

        boolean needUpdate = section.payFlag != newPayFlg;
        section.payFlag = newPayFlg;
        if (needUpdate) {
            if (scrollReaderList != null && scrollReaderList.getVisibility() == View.VISIBLE) {
                refreshVisibleItems();
            } else if (verticalPager != null && verticalPager.getVisibility() == View.VISIBLE) {
                if (readState.currentSection.sectionId.equals(section.sectionId) &&
                        activity instanceof DalsaTorReadingVerticalActivity) {
                    ((DalsaTorReadingVerticalActivity) activity).refreshCurrentPage();
                }
            }
        }
        hideLoading();
    }

    /**
     * A failed pay for the entry section while entryPayFlag is 0 leaves this screen. With hideBars
     * the caller gets result 4098 with key_pay_ressult 0. The reader then returns to the previous
     * position of the same comic, or finishes. Other failures notify the buy thread and mark the
     * section failed.
     */
    public void handlePayFailed(ComicSection section, int freeFlag) {
        if (section == null) {
            return;
        }

        if (section.sectionId.equals(readState.entrySectionId) && readState.entryPayFlag == 0) {
            if (hideBars) {
                getIntent().putExtra("key_pay_ressult", 0);
                setResult(4098, getIntent());
            }
            // Going back needs a previousState for the same comic and a section index other than
            // 0. saveTask true lets stored progress, when present, replace previousState's ids.
            if (previousState != null && section.sectionIndex != 0 && TextUtils.equals(readState.comicId, previousState.comicId)) {
                openReadingActivity(this, previousState.comicId, previousState.currentSectionId,
                        previousState.currentSectionIndex, previousState.currentPicId, 0,
                        previousState.switchFlag, true, previousState.paidSectionIds,
                        false,
                        getIntent().getIntExtra("key_back_to_root_activity", 0),
                        false,
                        true);
                previousState = null;
            } else {
                finish();
            }
            return;
        }

        if (readState.buyThread != null) {
            readState.buyThread.notifyPayResult();
        }

        if (section.sectionId.equals(readState.currentSection.sectionId)) {
        }
        updateSectionPayFailed(section, freeFlag);
    }

    /**
     * Returns null without a context. The getters read readState when called, so they follow
     * whichever context is current and need readState.comic to be set.
     */
    protected ComicPayInfo createPayInfo() {
        return readState == null ? null : new ComicPayInfo() {
            Comic comic = readState.comic;

            @Override
            public String getComicId() {
                return readState.comicId;
            }

            @Override
            public String getSectionId() {
                return readState.currentSectionId;
            }

            @Override
            public int getBuyType() {
                return readState != null ? readState.comic.buyType : 0;
            }

            @Override
            public String getComicName() {
                return readState != null ? readState.comic.getComicName() : "";
            }

            @Override
            public int getIsVip() {
                return readState != null ? readState.comic.getIsVip() : 0;
            }
        };
    }

    /**
     * Rebinds only the list rows currently attached to the list view, since those are the visible
     * ones.
     */
    private void refreshVisibleItems() {
        if (scrollReaderList == null ||
                scrollReaderList.getVisibility() != View.VISIBLE) {
            return;
        }

        int count = scrollReaderList.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = scrollReaderList.getChildAt(i);
            if (child.getTag() instanceof ComicScrollAdapter.ViewHolder) {
                ComicScrollAdapter.ViewHolder holder = (ComicScrollAdapter.ViewHolder) child.getTag();
                if (holder.picInfo == null) {
                    continue;
                }

                ComicSectionPicInfo cachedPic = holder.picInfo;
                if (cachedPic.mComicRecommendPageInfo != null && holder.recommendView != null && scrollAdapter != null) {
                    // The adapter is used as the recommendation click listener when it implements
                    // OnClickListener; otherwise null is passed.
                    View.OnClickListener readRcdClickListener = scrollReaderList.getAdapter() instanceof View.OnClickListener ? (View.OnClickListener) scrollReaderList.getAdapter() : null;
                    scrollAdapter.bindRecommendPage(holder.recommendView, cachedPic.mComicRecommendPageInfo, readRcdClickListener);
                    continue;
                }

                if (holder.picView == null || holder.placeholderView == null) {
                    continue;
                }

                // Both views are hidden first and the right one shown below, sized to the screen
                // width and the picture's dstHeight.
                holder.picView.setVisibility(View.GONE);
                holder.placeholderView.setVisibility(View.GONE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, cachedPic.dstHeight);
                if (cachedPic.bitmap != null && !cachedPic.bitmap.isRecycled()) {
                    holder.picView.setVisibility(View.VISIBLE);
                    holder.picView.setLayoutParams(lp);
                    // toPic is null, so bindPicture only moves this bitmap into the active cache.
                    bindPicture(cachedPic, null, holder.picView);
                    continue;
                }

                // The page label uses index + 1, so index 0 shows 第1页. The section's payFlag picks
                // the texts for values 1, 2 and 3; otherwise a picture with mState 1 gets the
                // retry message.
                String title = "第" + (cachedPic.index + 1) + "页";
                String message = "图片加载中";
                ComicSection section = readState.findSection(cachedPic.sectionId);

                if (section != null) {
                    if (section.payFlag == 1) {
                        title = "正在购买" + section.name;
                    } else if (section.payFlag == 2) {
                        title = section.name + "购买失败";
                        message = "付费失败, 重新购买";
                    } else if (section.payFlag == 3) {
                        title = section.name + "购买已取消";
                        message = "付费失败, 重新购买";
                    } else if (cachedPic.mState == 1) {
                        message = "加载失败, 点击重试";
                    }
                } else if (DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, DebugLog.LEVEL, "getView section = null, sectionId=" + cachedPic.sectionId + ", comicId = " + readState.comicId);
                }

                holder.placeholderView.setLayoutParams(lp);
                holder.placeholderView.setMainText(title);
                holder.placeholderView.setSubText(message);
                holder.placeholderView.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Reloads the auto-buy setting, then marks the section paid: payFlag 0 and its id added once
     * to paidSectionIds. The entry section goes to the pay listener or action 3 and nothing more
     * happens. Otherwise autoBuy 1 loads an adjacent section or refreshes the current one, and
     * autoBuy 0 reloads the visible pictures.
     */
    public void handlePaySuccess(ComicSection section, int autoBuy) {
        if (section == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(logTag, DebugLog.LEVEL, "handleSectionPayedSuccess section=null");
            }
            return;
        }

        readState.autoBuy = ComicUtil.ComicAutoBuy.isAutoBuy(readState.comicId, app.getUin());

        section.payFlag = 0;
        if (!readState.paidSectionIds.contains(section.sectionId)) {
            readState.paidSectionIds.add(section.sectionId);
        }

        if (section.sectionId.equals(readState.entrySectionId)) {
            if (readState.payListener != null) {
                readState.payListener.onEntrySectionPaid(readState);
            } else {
                ReaderActionFactory.create(3, readState).perform(null);
            }
            return;
        }

        // Only sections next to or equal to the current index act. With current index 5, a paid
        // index 4 loads the previous section, 6 loads the next, and 5 refreshes in place. Index 8
        // only hides loading.
        if (autoBuy == 1) {
            ReadPageOptions sliceOptions = ReadPageOptions.newBuilder().withRefreshList().withSwitchSection().withUpdateProgress().build();

            if (section.sectionIndex == readState.currentSectionIndex - 1) {
                readState.loadPrevSection(sliceOptions, new SectionLoadCallback() {
                    @Override
                    public void onNoMoreSection() {
                    }

                    @Override
                    public void onLoaded() {
                        updateProgressBar();
                        if (scrollReaderList != null && scrollReaderList.getVisibility() == View.VISIBLE && scrollAdapter != null) {
                            scrollAdapter.scrollTo(readState.currentSection.sectionId, readState.currentPicIndex);
                        } else if (verticalPager != null && verticalPager.getVisibility() == View.VISIBLE) {
                            ((DalsaTorReadingVerticalActivity) activity).refreshCurrentPage();
                        }
                    }

                    @Override
                    public void onNeedBuy() {
                    }
                });
            } else if (section.sectionIndex == readState.currentSectionIndex + 1) {
                readState.loadNextSection(sliceOptions, new SectionLoadCallback() {
                    @Override
                    public void onNoMoreSection() {
                    }

                    @Override
                    public void onLoaded() {
                        if (scrollReaderList != null && scrollReaderList.getVisibility() == View.VISIBLE && scrollAdapter != null) {
                            scrollAdapter.scrollTo(readState.currentSection.sectionId, readState.currentPicIndex);
                        } else if (verticalPager != null && verticalPager.getVisibility() == View.VISIBLE) {
                            ((DalsaTorReadingVerticalActivity) activity).refreshCurrentPage();
                        }
                    }

                    @Override
                    public void onNeedBuy() {

                    }
                });
            } else if (section.sectionIndex == readState.currentSectionIndex) {
                if (scrollReaderList != null && scrollReaderList.getVisibility() == View.VISIBLE && scrollAdapter != null) {
                    scrollAdapter.scrollTo(readState.currentSection.sectionId, readState.currentPicIndex);
                } else if (verticalPager != null && verticalPager.getVisibility() == View.VISIBLE) {
                    ((DalsaTorReadingVerticalActivity) activity).refreshCurrentPage();
                }
                saveCurrentProgress();
            }

        } else if (autoBuy == 0) {
            if (scrollReaderList != null && scrollReaderList.getVisibility() == View.VISIBLE && scrollAdapter != null) {
                scrollAdapter.loadVisiblePics();
            } else if (verticalPager != null && verticalPager.getVisibility() == View.VISIBLE) {
                ((DalsaTorReadingVerticalActivity) activity).refreshCurrentPage();
            }
            saveCurrentProgress();
        }
        hideLoading();
    }

    /**
     * Sends the mobile-network check (message 8) only in local mode, only until the user has been
     * warned once, and only for sections not yet cached.
     */
    public void checkMobileNetwork(ComicSection section) {
        if (section == null) {
            return;
        }

        if (!readState.isLocalMode) {
            return;
        }

        if (readState.mobileNetWarned) {
            return;
        }

        if (readState.isSectionCached(section)) {
            return;
        }

        uiHandler.sendEmptyMessage(8);
    }

    /**
     * Gives the adapter the current picture list, detaches it from the list view, and asks it to
     * scroll to the last picture of the current section: 12 pictures give index 11.
     */
    public void resetScrollAdapter() {
        if (scrollReaderList != null && scrollAdapter != null) {
            scrollAdapter.setData(readState.picList);
            scrollReaderList.setAdapter(null);
            int lastIndex = readState.picList.size() - 1;
            scrollAdapter.scrollTo(readState.currentSection.sectionId,
                    lastIndex);
        }
    }

    /**
     * Observer callback from readState. Non-null payloads are reposted as message 10 and handled
     * in handleObserverMessage on the main thread; null payloads are dropped.
     */
    @Override
    public void update(Observable observable, Object object) {
        Logger.d("comicdev", "update");
        if (object != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.info(logTag, DebugLog.LEVEL, "QRComicReadingBaseActivity update data is null");
            }
        } else {
            return;
        }
        Message.obtain(uiHandler, 10, object).sendToTarget();
    }

    /**
     * The payload is {Integer code, Object[] data}. Anything not an Object[] is ignored, and a
     * wrong inner shape throws ClassCastException here.
     */
    protected void handleObserverMessage(Object notify) {
        if (!(notify instanceof Object[])) {
            return;
        }
        Object[] notifyArray = (Object[]) notify;
        int code = (Integer) notifyArray[0];
        Object[] data = (Object[]) notifyArray[1];
        Logger.d("comicdev", "MESSAGE_RECEIVE_OBSERVER" + code);
        switch (code) {
            // 0: prepend the given picture list to the scroll adapter.
            case 0:
                if (scrollReaderList != null && scrollAdapter != null) {
                    scrollAdapter.addPrevData((List) data[0]);
                }
                break;
            // 1: the section needs buying. data[1] becomes arg1 of message 4, and the optional
            // callback receives onNeedBuy.
            case 1:
                Message.obtain(uiHandler, 4, ((Integer) data[1]).intValue(), 0).sendToTarget();
                if (data[0] != null) {
                    ((SectionLoadCallback) data[0]).onNeedBuy();
                }
                break;
            // 2: slice loaded. data holds freeFlag, options, callback and a Boolean that resets
            // the adapter first.
            case 2: {
                int freeFlag = (Integer) data[0];
                ReadPageOptions options = data[1] != null ? (ReadPageOptions) data[1] : null;
                SectionLoadCallback callback = data[2] != null ? (SectionLoadCallback) data[2] : null;
                if ((Boolean) data[3]) {
                    resetScrollAdapter();
                }
                onSliceLoaded(freeFlag, options, callback);
                break;
            }
            // 3: no more sections. A data[1] of 0 shows the begin toast and any other value opens
            // the end page; a one-item array does neither.
            case 3:
                if (data[0] != null) {
                    ((SectionLoadCallback) data[0]).onNoMoreSection();
                }
                hideLoading();
                if (data.length > 1) {
                    if (((Integer) data[1]).intValue() == 0) {
                        showBeginToast();
                        break;
                    }
                    openEndPage();
                }
                break;
            // 4: preloaded neighbour pictures. A data[0] of 0 prepends prevPics, and anything else
            // appends nextPics. A true data[1] then loads the visible pictures in the list, or the
            // current picture in the vertical pager.
            case 4:
                if (((Integer) data[0]).intValue() == 0) {
                    if (scrollReaderList != null && scrollAdapter != null) {
                        scrollAdapter.addPrevData(readState.prevPics);
                    }
                } else if (scrollReaderList != null && scrollAdapter != null) {
                    scrollAdapter.addNextData(readState.nextPics);
                }

                boolean isScroolLater = data.length >= 2 && data[1] != null && ((Boolean) data[1]).booleanValue();
                if (isScroolLater) {
                    if (scrollReaderList != null && scrollReaderList.getVisibility() == View.VISIBLE && scrollAdapter != null) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug(logTag, DebugLog.LEVEL, "预加载后,主动下载图片 - - - good");
                        }
                        scrollAdapter.loadVisiblePics();
                        break;
                    }
                    if (verticalPager != null && verticalPager.getVisibility() == View.VISIBLE && this instanceof DalsaTorReadingVerticalActivity
                            && readState.picList != null && readState.currentPicIndex >= 0 && readState.currentPicIndex < readState.picList.size()) {
                        ComicSectionPicInfo picInfo = readState.picList.get(readState.currentPicIndex);
                        ((DalsaTorReadingVerticalActivity) this).loadPic(picInfo);
                    }
                }
                break;
            // 5: reposted as message 6 with the inner data array, so case 6 reads code, message
            // and quit flag directly.
            case 5:
                uiHandler.obtainMessage(6, data).sendToTarget();
                break;
            case 6:
                if (data[0] != null) {
                    ComicSectionPicInfo picInfo = (ComicSectionPicInfo) data[0];
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(logTag, DebugLog.LEVEL, "comic image fetch error: picId:" +
                                picInfo.picId + ",sectionId:" + picInfo.sectionId +
                                ", comicId:" + picInfo.comicId);
                    }
                }
                break;
            // 7: all data ready, handled by message 1.
            case 7:
                Logger.d("comicdev", "CODE_ALL_DATA_IS_READY");
                uiHandler.sendEmptyMessage(1);
                break;
            // 8: result 1 with a true second item shows recommendation mask 1 and the end page.
            // Result 1 with a false second item shows nothing, and result 0 shows the begin toast.
            // Any other result, including 1 alone, opens the end page. Loading is hidden in every
            // case.
            case 8: {
                int result = (Integer) data[0];
                if (result == 1 && data.length >= 2) {
                    if ((Boolean) data[1]) {
                        showRecommendPage(1);
                        openEndPage();
                    }
                } else if (result == 0) {
                    showBeginToast();
                } else {
                    openEndPage();
                }
                hideLoading();
                break;
            }
            case 10:
                Logger.d("comicdev", "CODE_FINIASH_ACTIVITY");
                closeReader();
                break;
            // 11: pay prompt. Status 1 opens the pay page with 2 and other values with 1. In
            // readMode 1 loading hides after a second, and a true data[2] resets the adapter.
            case 11: {
                int status = (Integer) data[0];
                boolean flag = status == 1;
                ComicSection section = (ComicSection) data[1];
                openPayPage(section, flag ? 2 : 1);
                if (readState.readMode == 1) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    }, 1000L);
                }
                boolean update = (Boolean) data[2];
                if (update) {
                    resetScrollAdapter();
                }
                break;
            }
            // 14: load exception. Only a comic-info error 1004 quits. 1005 keeps its code and 1001
            // becomes -6; every other case uses 0, which is sent as -6 so the reload link appears.
            // Example: error 1004 calls showLoadingFail(msg, 1004, true), so case 2 removes the
            // comic from the shelf and the exit dialog closes the reader.
            case 14:
                if (data.length > 0 && data[0] != null) {
                    int errorCode;
                    String comicMsg = "";
                    boolean shouldQuit = true;
                    Throwable throwable = (Throwable) data[0];
                    if (throwable instanceof DalsaTorReadPageDirector.QueryUserBuyInfoException) {
                        comicMsg = "出错啦，请重新加载";
                        shouldQuit = false;
                        errorCode = 0;
                    } else if (throwable instanceof DalsaTorReadPageDirector.QueryComicAndSectionListInfoException) {
                        comicMsg = "出错啦，请重新加载";
                        DalsaTorReadPageDirector.QueryComicAndSectionListInfoException comicAndSectionList = (DalsaTorReadPageDirector.QueryComicAndSectionListInfoException) throwable;
                        if (comicAndSectionList.mInfo instanceof DalsaTorReadPageDirector.ComicInfoResult) {
                            Comic localComic = ((DalsaTorReadPageDirector.ComicInfoResult) comicAndSectionList.mInfo).comic;
                            if (localComic != null) {
                                if (localComic.errorCode == 1004) {
                                    errorCode = localComic.errorCode;
                                    comicMsg = localComic.errorMsg;
                                } else if (localComic.errorCode == 1005) {
                                    errorCode = localComic.errorCode;
                                    comicMsg = localComic.errorMsg;
                                    shouldQuit = false;
                                } else if (localComic.errorCode == 1001) {
                                    comicMsg = localComic.errorMsg;
                                    shouldQuit = false;
                                    errorCode = -6;
                                } else {
                                    shouldQuit = false;
                                    errorCode = 0;
                                }
                            } else {
                                shouldQuit = false;
                                errorCode = 0;
                            }
                        } else {
                            shouldQuit = false;
                            errorCode = 0;
                        }
                    } else if (throwable instanceof DalsaTorReadPageDirector.QuerySectionPicInfoException) {
                        comicMsg = "出错啦，请重新加载";
                        shouldQuit = false;
                        errorCode = 0;
                    } else if (throwable instanceof DalsaTorReadPageDirector.QuerySectionListInfoException) {
                        comicMsg = "出错啦，请重新加载";
                        shouldQuit = false;
                        errorCode = 0;
                    } else {
                        shouldQuit = false;
                        errorCode = 0;
                    }
                    // Checked last, so a missing network replaces whatever message was chosen
                    // above while the code stays.
                    if (!NetworkUtil.isNetworkAvailable(app.getContext())) {
                        comicMsg = "网络异常，请重新加载";
                    }
                    if (DebugLog.isEnabled()) {
                        StringBuilder sb = new StringBuilder();
                        StackTraceElement[] arrayOfStackTraceElement = throwable.getStackTrace();
                        int m = arrayOfStackTraceElement.length;
                        for (int i = 0; i < m; i++) {
                            StackTraceElement localStackTraceElement = arrayOfStackTraceElement[i];
                            sb.append(localStackTraceElement.toString()).append("\n");
                        }
                        DebugLog.error(logTag, DebugLog.LEVEL, " 漫画出错了，需要退出 出现了异常 " + sb);
                    }
                    showLoadingFail(comicMsg, errorCode != 0 ? errorCode : -6, shouldQuit);
                }
                break;
            case 15:
                if (readState.recommendPageInfo != null) {
                    showRecommendPage(2);
                }
                break;
            // 16: list divider of 10 px for comics whose type is not 1, and none for type 1.
            case 16:
                if (scrollReaderList != null) {
                    int dividerHeight = readState.comic.type != 1 ? 10 : 0;
                    scrollReaderList.setDividerHeight(dividerHeight);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the dialog, then a second later dismisses it and closes the reader. Nothing is shown
     * or scheduled once the activity is finishing.
     */
    private void showExitDialog(String comicMsg) {
        if (!TextUtils.isEmpty(comicMsg)) {
            exitDialog.setMessage(comicMsg);
        }

        if (!isFinishing()) {
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    closeReader();
                }
            }, 1000L);
        }
    }

    /**
     * True in scroll reading over the network on the last section, such as index 9 of 10 sections.
     */
    public boolean isLastSectionInScroll() {
        if (readState == null || readState.sectionList == null) {
            return false;
        }

        return readingType == 0 && !readState.isLocalMode
                && readState.currentSectionIndex + 1 >= readState.sectionList.size();
    }

    /**
     * True in page reading over the network when the picture index is one past the last picture of
     * the last section, such as index 8 with 8 pictures.
     */
    public boolean isLastPageInPager() {
        if (readState == null || readState.picList == null || readState.sectionList == null) {
            return false;

        }
        return readingType == 1 && !readState.isLocalMode
                && readState.currentPicIndex == readState.picList.size() &&
                readState.currentSectionIndex + 1 >= readState.sectionList.size();
    }

    /**
     * Hook for subclasses; called with mask 1 from observer code 8 and mask 2 from code 15.
     */
    protected void showRecommendPage(int mask) {

    }

    protected abstract void onDataReady();

    public abstract void hideMenu();

    public abstract void showMenu();

    public abstract boolean isSwipeEnabled();

    /**
     * Binds one recommendation slot: mIndex is stored 1-based (slot 0 becomes 1) and the info
     * becomes the image view's tag. Without a cover URL the view shows the placeholder color. With
     * one it shows a state list that switches to the pressed color, cached for slots 0 to 2 and
     * built fresh for later slots. A failure falls back to the placeholder.
     */
    public void bindRecommendComic(TextView textView, ImageView imageView, RecommendComicInfo recommendComicInfo, int index) {
        if (textView == null || imageView == null || recommendComicInfo == null) {
            return;
        }
        recommendComicInfo.mIndex = index + 1;
        imageView.setTag(recommendComicInfo);

        final String title = recommendComicInfo.mComicName;
        if (TextUtils.isEmpty(title)) {
            textView.setText("");
        } else {
            textView.setText(title);
        }
        if (placeholderDrawable == null) {
            placeholderDrawable = new ColorDrawable(-1513240);
        }
        final String url = recommendComicInfo.mCoverImgUrl;
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(placeholderDrawable);
        } else {
            try {
                // 增加点击效果
                if (normalDrawable == null) {
                    normalDrawable = new ColorDrawable(16777215);
                }
                if (pressedDrawable == null) {
                    pressedDrawable = new ColorDrawable(-2130706433);
                }
                if (index == 0) {
                    if (stateDrawableA == null) {
                        stateDrawableA = new StateListDrawable();
                        stateDrawableA.addState(
                                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
                        stateDrawableA.addState(new int[]{}, normalDrawable);
                    }
                    imageView.setImageDrawable(stateDrawableA);
                } else if (index == 1) {
                    if (stateDrawableB == null) {
                        stateDrawableB = new StateListDrawable();
                        stateDrawableB.addState(
                                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
                        stateDrawableB.addState(new int[]{}, normalDrawable);
                    }
                    imageView.setImageDrawable(stateDrawableB);
                } else if (index == 2) {
                    if (stateDrawableC == null) {
                        stateDrawableC = new StateListDrawable();
                        stateDrawableC.addState(
                                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
                        stateDrawableC.addState(new int[]{}, normalDrawable);
                    }
                    imageView.setImageDrawable(stateDrawableC);
                } else {
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(
                            new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
                    stateDrawable.addState(new int[]{}, normalDrawable);
                    imageView.setImageDrawable(stateDrawable);
                }
            } catch (Exception e) {
                imageView.setImageDrawable(placeholderDrawable);
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Applies a loaded slice in a fixed order: list data, then the section switch with its
     * progress save, then the progress bar, which reads the switched section. The caller's
     * callback comes next and notifySliceLoaded last. A finishing activity ignores the slice.
     */
    private void onSliceLoaded(int freeFlag, ReadPageOptions sliceOptions, SectionLoadCallback sliceLoadCallback) {
        if (isFinishing()) {
            return;
        }

        if (sliceOptions.shouldRefreshList()) {
            if (scrollReaderList != null && scrollAdapter != null) {
                if (freeFlag == 0) {
                    scrollAdapter.addPrevData(readState.prevPics);
                } else {
                    scrollAdapter.addNextData(readState.nextPics);
                }
            }
        }

        if (sliceOptions.shouldSwitchSection()) {
            readState.switchSection(freeFlag);
            // Saved after switchSection so the stored position is the new section.
            saveCurrentProgress();
            Message.obtain(uiHandler, 12).sendToTarget();
        }

        if (sliceOptions.shouldUpdateProgress()) {
            updateProgressBar();
        }

        if (sliceLoadCallback != null) {
            sliceLoadCallback.onLoaded();
        }
        readState.notifySliceLoaded();

    }

    /**
     * Called when the scroll list shows a picture from another section. It switches the context to
     * the previous (mDir 0) or next section without refreshing the list, then shows the new
     * section name as a tip and checks mobile data.
     */
    private void loadAdjacentSection(int mDir) {
        ReadPageOptions sliceOptions = ReadPageOptions.newBuilder().withSwitchSection().build();
        if (mDir == 0) {
            readState.loadPrevSection(sliceOptions, new SectionLoadCallback() {
                @Override
                public void onNoMoreSection() {
                }

                @Override
                public void onLoaded() {
                    Message.obtain(uiHandler, 9, readState.currentSection.name).sendToTarget();
                    checkMobileNetwork(readState.currentSection);
                }

                @Override
                public void onNeedBuy() {

                }
            });
        } else {
            readState.loadNextSection(sliceOptions, new SectionLoadCallback() {
                @Override
                public void onNoMoreSection() {
                }

                @Override
                public void onLoaded() {
                    Message.obtain(uiHandler, 9, readState.currentSection.name).sendToTarget();
                    checkMobileNetwork(readState.currentSection);
                }

                @Override
                public void onNeedBuy() {

                }
            });
        }
    }

    /**
     * Shows the success toast; onActivityResult calls it after handlePaySuccess, and subclasses
     * may override it.
     */
    public void onBuySuccess(Intent data, ComicSection section) {
        data.getIntExtra("comicExtraCode", 1);
        QDToast.show(this, "购买成功", 0);
    }

    /**
     * Statistics record for the current section: ids, start and end times, and how many pictures
     * were counted in it.
     */
    public class ReadingSession {
        String comicId;
        String sectionId;
        long startTime;
        long endTime;
        long readCount;
    }

    /**
     * Reapplies the system bar state on every focus change: shown while the bars are visible,
     * hidden otherwise unless the dialog menu is showing.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (barsVisible) {
            showSystemBar(getWindow().getDecorView());
        } else if (readerDialog == null || !readerDialog.isMenuShowing()) {
            hideSystemBar(getWindow().getDecorView());
        }
    }

    /**
     * Every result re-enables the list touches disabled by openPayPage. Request 4097 is the pay
     * page, 4100 the directory, 4101 purchase updates, and 203 resumes scrolling after half a
     * second.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (scrollReaderList != null) {
            scrollReaderList.setTouchEventEnabled(true);
        }
        if (requestCode == 4097) {
            sectionOpening = false;
            if (data != null) {
                // Result 4098 carries key_section_id and a status in key_pay_ressult: 0 or 1
                // failed, 2 succeeded, 3 or 4 need the buy info refreshed. payFlag is set to 0
                // first, so a failure mark afterwards counts as a change and refreshes the views.
                if (resultCode == 4098) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        sectionOpening = false;
                    }
                    String sectionId = data.getExtras().getString("key_section_id");
                    ComicSection section = readState.findSection(sectionId);
                    if (section != null) {
                        section.payFlag = 0;
                        int status = data.getIntExtra("key_pay_ressult", 0);
                        if (status == 0 || status == 1) {
                            data.getExtras().getString("key_pay_error_msg", "");
                            handlePayFailed(section, status);
                        } else if (status == 2) {
                            int comicBegin = data.getIntExtra("comicExtraCode", 1);
                            // auto_buy_new 0 means auto-buy on. The default keeps the current
                            // setting: autoBuy true gives a default of 0.
                            int autoBuy = data.getIntExtra("auto_buy_new", readState.autoBuy ? 0 : 1);
                            ComicUtil.ComicAutoBuy.setAutoBuy(autoBuy == 0, readState.comicId, app.getUin());
                            readState.autoBuy = autoBuy == 0;
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug(logTag, DebugLog.LEVEL, " 购买成功，花费 的数据为 点券=" + data.getExtras().getInt("section_cost"));
                            }
                            // Buy type 1 adds the returned section ids to paidSectionIds and saves
                            // them on a worker; any other type marks every section bought.
                            int buyType = data.getExtras().getInt("key_buy_type", readState.comic.buyType);
                            if (buyType == 1) {
                                final List<String> sectionIdList = (List<String>) data.getSerializableExtra("sectionIdList");
                                if (sectionIdList != null) {
                                    for (String sectionId2 : sectionIdList) {
                                        if (!readState.paidSectionIds.contains(sectionId2)) {
                                            readState.paidSectionIds.add(sectionId2);
                                        }
                                    }
                                    ComicExecutor.getInstance().execute(new DownloadTask() {
                                        @Override
                                        public void run() {
                                            comicManager.saveBuyResult(false, app.getUin(), readState.comicId, sectionIdList);
                                        }
                                    });
                                }
                            } else {
                                readState.allSectionsBought = true;
                                ComicExecutor.getInstance().execute(new DownloadTask() {
                                    @Override
                                    public void run() {
                                        comicManager.saveBuyResult(true, app.getUin(), readState.comicId, null);
                                    }
                                });
                            }

                            // comicExtraCode is passed as handlePaySuccess's autoBuy argument,
                            // defaulting to 1.
                            handlePaySuccess(section, comicBegin);
                            onBuySuccess(data, section);
                        } else if (status == 4 || status == 3) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug(logTag, DebugLog.LEVEL, " 用户购买状态需要刷新了。。。。");
                            }
                            // The reader restarts from the current position, and the stored buy
                            // info is refreshed.
                            reloadReader();
                            comicManager.refreshBuyInfo(readState.comicId, app.getUin());
                        }
                    }
                } else {
                    // Other result codes name the section through sectionIdList[0]. Codes 0 and 1
                    // fail with the optional error toast, 2 succeeds, and 3 or 4 refresh. With
                    // hideBars, success and refresh results go back to the caller with 4098
                    // instead.
                    final List<String> sectionIdList = (List<String>) data.getExtras().getSerializable("sectionIdList");
                    ComicSection section;
                    if (sectionIdList != null && sectionIdList.size() > 0) {
                        section = readState.findSection(sectionIdList.get(0));
                    } else {
                        section = null;
                    }
                    if (section != null) {
                        section.payFlag = 0;
                        if (resultCode == 0 || resultCode == 1) {
                            String errMsg = data.getExtras().getString("key_pay_error_msg", "");
                            if (!TextUtils.isEmpty(errMsg)) {
                                QDToast.show(this, errMsg, 0);
                            }
                            handlePayFailed(section, resultCode);
                        } else if (resultCode == 2) {
                            int comicBegin = data.getExtras().getInt("comicExtraCode", 1);
                            int autoBuy = data.getExtras().getInt("auto_buy_new", readState.autoBuy ? 0 : 1);
                            final int buyType = data.getExtras().getInt("key_buy_type", readState.comic.buyType);
                            ComicUtil.ComicAutoBuy.setAutoBuy(autoBuy == 0, readState.comicId, app.getUin());
                            readState.autoBuy = autoBuy == 0;
                            // With hideBars the result is copied into this activity's intent,
                            // returned with 4098, and the reader finishes.
                            if (hideBars) {
                                getIntent().putExtra("key_pay_ressult", resultCode);
                                getIntent().putExtra("comicExtraCode", comicBegin);
                                getIntent().putExtra("auto_buy_new", autoBuy);
                                getIntent().putExtra("sectionIdList", (Serializable) sectionIdList);
                                setResult(4098, getIntent());
                                finish();
                            } else {
                                if (buyType == 1) {
                                    for (String sectionId2 : sectionIdList) {
                                        if (!readState.paidSectionIds.contains(sectionId2)) {
                                            readState.paidSectionIds.add(sectionId2);
                                        }
                                    }
                                    ComicExecutor.getInstance().execute(new DownloadTask() {
                                        @Override
                                        public void run() {
                                            comicManager.saveBuyResult(false, app.getUin(), readState.comicId, sectionIdList);
                                        }
                                    });
                                } else {
                                    readState.allSectionsBought = true;
                                    ComicExecutor.getInstance().execute(new DownloadTask() {
                                        @Override
                                        public void run() {
                                            comicManager.saveBuyResult(true, app.getUin(), readState.comicId, null);
                                        }
                                    });
                                }
                                handlePaySuccess(section, comicBegin);
                                onBuySuccess(data, section);
                            }
                        } else if (resultCode == 4 || resultCode == 3) {
                            if (hideBars) {
                                int comicBegin = data.getExtras().getInt("comicExtraCode", 1);
                                int autoBuy = data.getExtras().getInt("auto_buy_new");
                                getIntent().putExtra("key_pay_ressult", resultCode);
                                getIntent().putExtra("comicExtraCode", comicBegin);
                                getIntent().putExtra("auto_buy_new", autoBuy);
                                getIntent().putExtra("sectionIdList", (Serializable) sectionIdList);
                                setResult(4098, getIntent());
                                finish();
                                return;
                            }
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug(logTag, DebugLog.LEVEL, " 用户购买状态需要刷新了。。。。");
                            }
                            comicManager.refreshBuyInfo(readState.comicId, app.getUin());
                            reloadReader();
                        }
                    }
                }
            }
        } else if (requestCode == 4100) {
            // Reopens the reader at the section chosen in the directory with fCDir true, so stored
            // progress is not consulted.
            if (data != null) {
                String newSectionId = data.getStringExtra("sectionId");
                int newSectionIndex = data.getIntExtra("sectionIndex", 0);
                openReadingActivity(activity, readState.comicId, newSectionId, newSectionIndex, "", 0, false, false, null, false,
                        0, true, false);
            }
        } else if (requestCode == 4101) {
            if (data != null) {
                // Updates paid state in memory only. Buy type 1 marks each new id paid and sets
                // its section's payFlag to 0; other types mark every section bought.
                int buyType = data.getIntExtra("key_buy_type", readState.comic.buyType);
                List<String> localSectionIdList = (List<String>) data.getExtras().getSerializable("sectionIdList");
                if (buyType == 1) {
                    for (String sectionId2 : localSectionIdList) {
                        if (!readState.paidSectionIds.contains(sectionId2)) {
                            readState.paidSectionIds.add(sectionId2);
                            ComicSection section = readState.findSection(sectionId2);
                            if (section != null) {
                                section.payFlag = 0;
                            }

                        }
                    }
                } else {
                    readState.allSectionsBought = true;
                }
            }

        } else if (requestCode == 203 && uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollReaderList != null) {
                        scrollReaderList.resumeScroll();
                    }
                }
            }, 500L);
        }
    }

    /**
     * Restarts the per-resume counters, the home-key watcher and the reading record at the current
     * section, or at the entry section before one loads. It also drops a pending long press and
     * resumes the network observable paused in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();

        resumeTime = System.currentTimeMillis();
        pageViewCount = 1L;
        if (screenshotObserver != null) {
            screenshotObserver.start();
        }
        if (readState != null) {
            String sId = readState.entrySectionId;
            if (readState.currentSection != null && readState.currentSection.sectionId != null) {
                sId = readState.currentSection.sectionId;
            }
            startReadingRecord(readState.comicId, sId);
        }
        if (app != null) {
            cancelLongPress();
        }
        if (app != null) {
            app.getNetworkObservable().resume();
        }
        updateBrightnessOverlay();
    }

    // Adds or removes a window-level color mask for night / eye-care modes
    private void updateBrightnessOverlay() {
        // Returns until the decor view has a window token, which is why onAttachedToWindow calls
        // it again. Night mode takes priority over eye-care mode. The overlay is created once,
        // neither focusable nor touchable so input passes through, with translucent bar flags from
        // API 19 and 21; its color is updated on every call.
        final ViewGroup mContentView = (ViewGroup) getWindow().getDecorView();
        if (mContentView != null) {
            if (mContentView.getWindowToken() == null) {
                return;
            }

            HostSettingProvider mode = app.getHost().getSettingProvider();
            if (mode != null) {
                int brDiff = 0;
                boolean needCover = false;
                if (mode.isNightMode()) {
                    brDiff = mode.getNightMaskColor();
                    needCover = true;
                } else if (mode.isEyeCareMode()) {
                    brDiff = mode.getEyeCareMaskColor();
                    needCover = true;
                }

                if (needCover) {
                    if (brightnessOverlay == null) {
                        brightnessOverlay = new View(this);
                        overlayParams = new WindowManager.LayoutParams(mode.getMaskWindowType());
                        overlayParams.token = mContentView.getWindowToken();
                        overlayParams.format = PixelFormat.TRANSLUCENT;
                        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                        if (android.os.Build.VERSION.SDK_INT >= 19) {
                            overlayParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                        }
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            overlayParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                        }

                    }
                    brightnessOverlay.setBackgroundColor(brDiff);
                    // overlayAdded and the attach check together keep the view from being added
                    // twice.
                    if (!overlayAdded && !ViewCompat.isAttachedToWindow(brightnessOverlay)) {
                        getWindowManager().addView(brightnessOverlay, overlayParams);
                        overlayAdded = true;
                    }
                } else if (brightnessOverlay != null && overlayAdded && ViewCompat.isAttachedToWindow(brightnessOverlay)) {
                    getWindowManager().removeViewImmediate(brightnessOverlay);
                    overlayAdded = false;
                }
            }
        }
    }

    /**
     * Pairs with the resume in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (app != null) {
            app.getNetworkObservable().pause();
        }
    }

    private boolean overlayAdded;
    private WindowManager.LayoutParams overlayParams;

    protected View brightnessOverlay;

    /**
     * Same cancellation as in onTouchUp, used when the activity resumes.
     */
    private void cancelLongPress() {
        if (longPressPending) {
            uiHandler.removeCallbacks(longPressRunnable);
            longPressPending = false;
        }
    }

    /**
     * Reports the session to the daily reading statistics URL, saves progress, and tells the host
     * whether the reader is pausing or exiting.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (screenshotObserver != null) {
            screenshotObserver.stop();
        }
        StringBuffer readRecord = new StringBuffer();
        String comicID = readState != null ? readState.comicId : "";
        String comicSectionID = readState != null ? readState.currentSectionId : "";
        String comicSectionName = readState != null && readState.comic != null ? readState.comic.comicName : "";
        // Comma-separated record: comic id, section id, a fixed 3, comic name, milliseconds since
        // resume, resume time and the class name. resumeTime 1000 and now 61000 give 60000. It is
        // encoded with BytesEncoder and posted as multiPart, with the user's GUID in both uid and
        // guid.
        readRecord.append(comicID).append(",").append(comicSectionID).append(",").append("3").append(",").append(comicSectionName).append(",")
                .append(System.currentTimeMillis() - resumeTime).append(",").append(resumeTime).append(",").append("DalsaTorReadingBaseActivity");
        String data = BytesEncoder.encode(readRecord.toString().getBytes());
        String v4 = Urls.getStatisticsDailyReadingUrl();

        QDHttpClient client = new QDHttpClient.Builder().build();
        ContentValues p = new ContentValues();
        p.put("multiPart", data);
        p.put("uid", QDUserManager.getInstance().getGUID());
        p.put("guid", QDUserManager.getInstance().getGUID());
        p.put("qimei", AppConfig.getQimei());
        client.enqueuePost(this.toString(), v4, p, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                Logger.d("onSuccess");
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                Logger.d("onError");
            }
        });

        // Progress is saved on every pause, marked dirty when the comic is on the shelf.
        saveProgress(isCurrentComicInShelf());
        // A pause without finishing calls onReaderPause with the comic id added as comicID; a
        // finishing pause calls onReaderExit. Both run on a worker.
        if (!this.isFinishing()) {
            if (app != null) {
                final Intent intent = getIntent();
                intent.putExtra("comicID", getIntent().getStringExtra("key_comic_id"));
                ComicExecutor.runInBackground(new DownloadTask() {
                    @Override
                    public void run() {
                        if (app != null) {
                            app.getHost().getEntryProvider().onReaderPause(intent, getApplicationContext());
                        }
                    }
                });
            }
        } else if (app != null) {
            ComicExecutor.runInBackground(new DownloadTask() {
                @Override
                public void run() {
                    if (app != null) {
                        app.getHost().getEntryProvider().onReaderExit(getApplicationContext());
                    }
                }
            });
        }

    }

    /**
     * Undoes the setup: overlay, event bus, pending messages, buy thread, network and context
     * observers, the reading flag, screenshot observer and state listener. With debug logging, any
     * observers still registered are dumped as JSON. key_back_to_root_activity 1 sends the host
     * back to its root.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (brightnessOverlay != null && overlayAdded && ViewCompat.isAttachedToWindow(brightnessOverlay)) {
            try {
                getWindowManager().removeViewImmediate(brightnessOverlay);
                overlayAdded = false;
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        EventBus.getInstance().unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
        // The field is dropped here, and the buy thread is quit just below.
        buyCallback = null;
        if (readState != null && readState.buyThread != null) {
            readState.buyThread.quit();
        }

        if (app != null) {
            app.getNetworkObservable().deleteObserver(downloadObserver);
            app.getNetworkObservable().release();
        }
        if (readState != null) {
            readState.deleteObserver(this);
            readState.release();
        }

        if (!hasShareFlag && !hideBars && !isFinishingByUser) {
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (readState != null && readState.readStartIndex >= 0 && readState.readEndIndex >= 0 && readState.readEndIndex >= readState.readStartIndex) {
        }

        if (openTime > 0L) {
        }

        if (app != null) {
            app.setReadingComic(readState.comicId, false);
        }
        try {
            if (screenshotHelper != null) {
                screenshotHelper.unregister(this);
            }
        } catch (IllegalArgumentException ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        if (app != null) {
            app.removeStateListener(bgStateListener);
        }

        if (DebugLog.isEnabled() && app != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("开始遍历多余的观察者\n");
            List<ComicObserver> bgs = app.bgObservers;
            sb.append(" app.bgObservers.size = ").append(bgs.size()).append("\n");
            for (ComicObserver b : bgs) {
                sb.append(" bg item = ").append(new Gson().toJson(b)).append("\n");
            }
            sb.append("------------------------\n");
            List<ComicObserver> uis = app.uiObservers;
            sb.append(" app.uiObservers.size = ").append(uis.size()).append("\n");
            for (ComicObserver u : uis) {
                sb.append(" ui item = ").append(new Gson().toJson(u)).append("\n");
            }

            DebugLog.error(logTag, DebugLog.LEVEL, sb.toString());
        }

        if (app != null && app.getHost() != null && app.getHost().getEntryProvider() != null
                && getIntent().getExtras().getInt("key_back_to_root_activity") == 1) {
            app.getHost().getEntryProvider().backToRoot(this);
        }
    }

    /**
     * Starts a session only for non-empty ids, with readCount 1 and the current time.
     */
    protected boolean startReadingRecord(String comicId, String sectionId) {
        if (readingRecord != null && !TextUtils.isEmpty(comicId) && !TextUtils.isEmpty(sectionId)) {
            readingRecord.comicId = comicId;
            readingRecord.sectionId = sectionId;
            readingRecord.readCount = 1L;
            readingRecord.startTime = TimeUtil.currentMillis();
            return true;
        }
        return false;
    }

    /**
     * Starts a session from readState when none exists, then either counts pictures in the same
     * section or closes the session and starts another. Three pictures in section A give readCount
     * 3; a picture from B sets endTime and restarts the count at 1.
     */
    protected boolean updateReadingRecord(String comicId, String sectionId) {
        if (TextUtils.isEmpty(readingRecord.sectionId)) {
            startReadingRecord(readState.comicId, readState.currentSectionId);
        }
        if (readingRecord != null && !TextUtils.isEmpty(comicId) && !TextUtils.isEmpty(sectionId)) {
            if (comicId.equals(readingRecord.comicId) && sectionId.equals(readingRecord.sectionId)) {
                readingRecord.readCount += 1L;
            } else {
                readingRecord.endTime = TimeUtil.currentMillis();

                if (app != null) {
                }

                readingRecord.comicId = comicId;
                readingRecord.sectionId = sectionId;
                readingRecord.readCount = 1L;
                readingRecord.startTime = TimeUtil.currentMillis();
            }
            return true;
        }
        return false;
    }

    /**
     * Flips the host's night mode from its current value and relabels the toggle with the other
     * mode. It then shows a toast, tracks the change and updates the overlay.
     */
    public void toggleNightMode() {
        nightMode = app.getHost().getSettingProvider().isNightMode() ? 1 : 0;
        if (nightMode == 0) {
            app.getHost().getSettingProvider().setNightMode(this, true);
            initOverlay.setText(getResources().getString(R.string.reader_brightness_mode_day));
            QDToast.show(this, "进入夜间模式", 0);
            UedasUidLoader.track("qd_F_comicread_nightmode", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
        } else {
            app.getHost().getSettingProvider().setNightMode(this, false);
            initOverlay.setText(getResources().getString(R.string.reader_yejian));
            QDToast.show(this, "进入日间模式", 0);
            UedasUidLoader.track("qd_F_comicread_daymode", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
        }
        updateBrightnessOverlay();
    }

    /**
     * Sets the toggle label from the host's night mode without changing the mode; needs
     * initOverlay to exist.
     */
    public void updateNightText() {
        nightMode = app.getHost().getSettingProvider().isNightMode() ? 1 : 0;
        if (nightMode == 0) {
            initOverlay.setText(getResources().getString(R.string.reader_yejian));
        } else {
            initOverlay.setText(getResources().getString(R.string.reader_brightness_mode_day));
        }
    }

    public boolean isInBookShelf(String comicId) {
        return app.getHost().getBookshelfProvider().isInShelf(comicId, activity);
    }

    /**
     * False without a context.
     */
    public boolean isCurrentComicInShelf() {
        return readState == null ? false : isInBookShelf(readState.comicId);
    }

    /**
     * Drawables reused by bindRecommendComic; the three state lists belong to slots 0, 1 and 2.
     */
    private ColorDrawable placeholderDrawable = null;
    private ColorDrawable normalDrawable = null;
    private ColorDrawable pressedDrawable = null;
    private StateListDrawable stateDrawableA = null;
    private StateListDrawable stateDrawableB = null;
    private StateListDrawable stateDrawableC = null;

    /**
     * skipProgressSave blocks the save in message 1; barsVisible is flipped at the end of each
     * fade-in.
     */
    protected boolean skipProgressSave;
    protected boolean barsVisible;
    protected boolean menuVisible;

    /**
     * Opens the host directory with request code 4100, so onActivityResult reopens the reader at
     * the chosen section. Without a loaded comic and section, a network error toast is shown
     * instead.
     */
    public void openDirectory() {
        if (readState != null && readState.comic != null && readState.currentSection != null) {
            app.getHost().getEntryProvider().openDirectory(this, readState.comicId, readState.comic.comicName, readState.comic.buyType, readState.comic.isDiscountFree(), readState.currentSectionIndex, ComicUtil.ScrollTypeSetter.getScrollType() == 2, 4100);
            toggleBars();
        } else {
            QDToast.show(this, getResources().getString(R.string.reader_net_work_error_toast), 0);
        }

        if (readState != null && readState.currentSection != null) {
            UedasUidLoader.track("qd_F_comicread_catalog", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
        }
    }

    /**
     * Handles the top bar, chapter buttons and more-menu rows by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tvBack) {
                saveProgress(isCurrentComicInShelf());
                back();
            } else if (id == R.id.imgMore) {
                // Ignored during the fade-in. initMoreMenu rebuilds the popup on each open, and it
                // is placed at the top end, below the status bar plus length_52.
                if (!isAnimatingIn) {
                    initMoreMenu();
                    int offsetY = ScreenUtil.getStatusBarHeight();
                    moreMenuPopup.showAtLocation(v, Gravity.END | Gravity.TOP, 0, offsetY + getResources().getDimensionPixelOffset(R.dimen.length_52));
                    if (readState.comicId != null) {
                        UedasUidLoader.track("qd_F_comicread_more", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
                    }
                }
            } else if (id == R.id.tvPreChapter) {

                if (DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, DebugLog.LEVEL, "准备开始拉取 已经点击 上一话");
                }
                // switchStartTime is the base for the load costs in sectionLoadCallback. Loading
                // is shown only when a previous section exists, but loadPrevSection runs in every
                // case.
                readState.switchStartTime = System.currentTimeMillis();
                if (readState.currentSectionIndex > 0) {
                    showLoading();
                }
                ReadPageOptions sliceOptions = ReadPageOptions.newBuilder().withRefreshList().withSwitchSection().withUpdateProgress().withPageReset().build();
                readState.loadPrevSection(sliceOptions, sectionLoadCallback);
                if (readState.currentSection != null) {
                    UedasUidLoader.track("qd_F_comicread_before", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
                }

            } else if (id == R.id.tvNextChapter) {

                if (DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, DebugLog.LEVEL, "准备开始拉取 已经点击 下一话");
                }
                readState.switchStartTime = System.currentTimeMillis();
                // Loading is shown when a next section exists or in local mode.
                if (readState.currentSectionIndex < (readState.sectionList.size() - 1) || readState.isLocalMode) {
                    showLoading();
                }
                ReadPageOptions sliceOptions = ReadPageOptions.newBuilder().withRefreshList().withSwitchSection().withUpdateProgress().withPageReset().build();
                readState.loadNextSection(sliceOptions, sectionLoadCallback);
                if (readState.currentSection != null) {
                    UedasUidLoader.track("qd_F_comicread_next", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
                }
            } else if (id == R.id.layoutBookDes) {

                if (readState.comicId != null) {
                    UedasUidLoader.track("qd_F_comicread_comicdetail", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
                    app.getHost().getEntryProvider().openComicDetail(DalsaTorReadingBaseActivity.this, readState.comicId, "", 0);
                }
            } else if (id == R.id.layoutUpdate) {
                // The update and auto-buy rows both send a user who is not logged in to login
                // first.
                if (!app.getHost().getSettingProvider().isLoggedIn((Context) DalsaTorReadingBaseActivity.this)) {
                    app.getHost().getSettingProvider().login(DalsaTorReadingBaseActivity.this);
                    return;
                }
                // With updateFlag 1 the detail request sets the flag to 0; otherwise the typed
                // request sets it to 1. The label changes only on success, and errors are shown as
                // toasts.
                if (updateFlag == 1) {
                    BookHttpManager.getInstance().fetchBookDetails(DalsaTorReadingBaseActivity.this, String.valueOf(comicIdNum), new BookHttpManager.BookRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            updateFlag = 0;
                            updateText.setText(R.string.comic_update);
                            updateText.setTextColor(ContextCompat.getColor(DalsaTorReadingBaseActivity.this, R.color.color_838a96));
                            updateIcon.setImageResource(R.drawable.ic_comic_menu_update);
                            QDToast.show(DalsaTorReadingBaseActivity.this, R.string.comic_update_close, 0);
                        }

                        @Override
                        public void onError(String exception, int code) {
                            QDToast.show(DalsaTorReadingBaseActivity.this, exception, 0);
                        }
                    });
                } else {
                    BookHttpManager.getInstance().fetchBooksOfType(DalsaTorReadingBaseActivity.this, String.valueOf(comicIdNum), "comic", new BookHttpManager.BookRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            updateFlag = 1;
                            updateText.setText(R.string.comic_update_open);
                            updateText.setTextColor(ContextCompat.getColor(DalsaTorReadingBaseActivity.this, R.color.color_ed424b));
                            updateIcon.setImageResource(R.drawable.ic_comic_menu_update_selected);
                            QDToast.show(DalsaTorReadingBaseActivity.this, R.string.comic_update_open, 0);
                        }

                        @Override
                        public void onError(String exception, int code) {
                            QDToast.show(DalsaTorReadingBaseActivity.this, exception, 0);
                        }
                    });
                }

            } else if (id == R.id.layoutAutoBuy) {
                if (!app.getHost().getSettingProvider().isLoggedIn((Context) DalsaTorReadingBaseActivity.this)) {
                    app.getHost().getSettingProvider().login(DalsaTorReadingBaseActivity.this);
                    return;
                }
                // Toggles the stored auto-buy setting and readState.autoBuy together, so later
                // section loads and the touch-up pay check see the new value.
                if (ComicUtil.ComicAutoBuy.isAutoBuy(readState.comic.getComicId(), app.getUin())) {
                    ComicUtil.ComicAutoBuy.setAutoBuy(false, readState.comic.getComicId(), app.getUin());
                    readState.autoBuy = false;
                    autoBuyText.setText(R.string.comic_auto_buy_close);
                    autoBuyText.setTextColor(ContextCompat.getColor(DalsaTorReadingBaseActivity.this, R.color.color_838a96));
                    autoBuyIcon.setImageResource(R.drawable.ic_comic_menu_auto_buy);
                    QDToast.show(DalsaTorReadingBaseActivity.this, R.string.cancel_comic_success, true);
                    UedasUidLoader.track("qd_F_comicread_autoorder_close", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
                } else {
                    ComicUtil.ComicAutoBuy.setAutoBuy(true, readState.comic.getComicId(), app.getUin());
                    readState.autoBuy = true;
                    autoBuyText.setText(R.string.comic_auto_buy_open);
                    autoBuyText.setTextColor(ContextCompat.getColor(DalsaTorReadingBaseActivity.this, R.color.color_ed424b));
                    autoBuyIcon.setImageResource(R.drawable.ic_comic_menu_auto_buy_selected);
                    QDToast.show(DalsaTorReadingBaseActivity.this, R.string.audio_comic_buy_open, true);
                    UedasUidLoader.track("qd_F_comicread_autoorder_open", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
                }
            } else if (id == R.id.layoutFeedBack) {
                moreMenuPopup.dismiss();
                hideMenu();
                UedasUidLoader.track("qd_F_comicread_complaint", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
                app.getHost().getEntryProvider().openFeedback(DalsaTorReadingBaseActivity.this, readState.comicId, TextUtils.isEmpty(readState.currentSectionId) ? readState.entrySectionId : readState.currentSectionId);
            }
        }
    };

    /**
     * Brightness helper created in onCreate; applyBrightness sets its mode to 0 before applying a
     * level.
     */
    protected BrightnessHelper dismissMoreMenu;

    /**
     * Only the comic id is saved; onRestoreInstanceState just calls super.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (readState != null) {
            outState.putString("comicID", readState.comicId);
        }
    }

    @Deprecated
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows fromPic, or clears the view, and shifts cache ownership: fromPic's bitmap moves into
     * the active cache and toPic's back to the memory cache. Either argument may be null.
     */
    public void bindPicture(final ComicSectionPicInfo fromPic, final ComicSectionPicInfo toPic, ImageView imageView) {
        if (imageView != null) {
            if (fromPic == null) {
                imageView.setImageDrawable(null);
            } else {
                imageView.setImageDrawable(new ComicPicDrawable(
                        getResources(), fromPic.bitmap));
            }
        }

        cachePic(fromPic);

        releasePicCache(toPic);

    }

    // Moves the picture's bitmap from the memory cache into the active cache
    private void cachePic(final ComicSectionPicInfo picInfo) {
        if (app != null && picInfo != null) {
            // Each call draws fresh ids for the key from the downloader and picture-downloader
            // counters.
            long cacheId = downloader.requestIdCounter.incrementAndGet();
            long cachePageId = ComicPicDownloader.sequence.incrementAndGet();
            PicCacheKey key = new PicCacheKey(picInfo.picUrl, cacheId, cachePageId);
            key.setPicInfo(picInfo);
            CachedBitmap value = app.memCache.get(key);

            if (value != null) {
                // The two caches are locked one after the other, never nested.
                synchronized (app.memCache) {
                    app.memCache.remove(key, false);
                }

                synchronized (app.activeCache) {
                    app.activeCache.put(key, value);
                }
            }
            if (DebugLog.isEnabled()) {
                // Sizes in MB use integer division: 52428800 bytes shows as 50.
                DebugLog.debug("PIC_CACHE", DebugLog.LEVEL, " onComicPicUseOnView active" + app.activeCache.count() + " size=" + app.activeCache.sizeBytes() / 1024L / 1024L + "MB  mem" + app.memCache.count() + " size=" + app.memCache.sizeBytes() / 1024L / 1024L + "MB");
            }
        }
    }

    // Moves the picture's bitmap from the active cache back into the memory cache
    private void releasePicCache(final ComicSectionPicInfo picInfo) {
        if (app != null && picInfo != null) {
            long cacheId;
            // The returned bitmap gets an order one below the lower of the two caches' first
            // idRange values. With 40 for the active cache and 25 for memory, the order is 24.
            long activeCacheId = app.activeCache.idRange()[0] - 1L;
            long memCache = app.memCache.idRange()[0] - 1L;
            cacheId = Math.min(activeCacheId, memCache);

            long cacheId1 = downloader.requestIdCounter.incrementAndGet();
            long cachePageId = ComicPicDownloader.sequence.incrementAndGet();
            PicCacheKey key = new PicCacheKey(picInfo.picUrl, cacheId1, cachePageId);
            key.setPicInfo(picInfo);
            CachedBitmap picVal;

            synchronized (app.activeCache) {
                picVal = app.activeCache.get(key);
                app.activeCache.remove(key, false);
            }

            if (picVal != null) {
                synchronized (app.memCache) {
                    key.order = cacheId;
                    app.memCache.put(key, picVal);
                }
            }
            if (DebugLog.isEnabled()) {
                DebugLog.debug("PIC_CACHE", DebugLog.LEVEL, " onComicPicReleaseOnView active" + app.activeCache.count() + "MB size=" + app.activeCache.sizeBytes() / 1024L / 1024L + "  mem" + app.memCache.count() + " size=" + app.memCache.sizeBytes() / 1024L / 1024L + "MB");
            }
        }
    }

    /**
     * Records the adjustment, then applies only levels 1 to 255; 0 or 256 are neither stored nor
     * applied.
     */
    private void applyBrightness(int progress) {
        if (readState != null) {
            UedasUidLoader.track("qd_F_comicread_brightadjust", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
        }
        if (progress >= 1 && progress <= 255) {
            QDReaderUserSetting.getInstance().setBrightness(progress);
            dismissMoreMenu.mode = 0;
            dismissMoreMenu.setBrightness(this, progress);
        }
    }

    /**
     * Stores the eye-care mode with the host and redraws the overlay.
     */
    protected void setEyeCareMode(boolean withPosition) {
        HostSettingProvider mMgr = app.getHost().getSettingProvider();
        if (mMgr != null) {
            mMgr.setEyeCareMode(withPosition);
            updateBrightnessOverlay();
        }
    }

    /**
     * Views of the more-menu popup, looked up once in initMoreMenu.
     */
    private LinearLayout updateLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout autoBuyLayout;
    private TextView autoBuyText;
    private TextView updateText;
    private ImageView updateIcon;
    private View moreMenuView;
    private AutoTrackerPopupWindow moreMenuPopup;

    protected abstract void refreshReaderUi();

    private LinearLayout bookDesLayout;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private ImageView bookCoverView;
    private ImageView autoBuyIcon;

    /**
     * Inflates the menu once and wires its rows to clickListener. Every call then refreshes the
     * comic details and the auto-buy row and builds a new popup. It needs readState.comic, and the
     * update row is hidden.
     */
    protected void initMoreMenu() {
        if (moreMenuView == null) {
            moreMenuView = AutoTrackerLayoutInflater.from(this).inflate(R.layout.comic_more_menu, null);
            moreMenuView.setTag("Reader");
            bookDesLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutBookDes);
            bookNameView = (TextView) moreMenuView.findViewById(R.id.name);
            bookAuthorView = (TextView) moreMenuView.findViewById(R.id.author);
            bookCoverView = (ImageView) moreMenuView.findViewById(R.id.book_img);
            autoBuyIcon = (ImageView) moreMenuView.findViewById(R.id.imgAutoBuy);
            autoBuyText = (TextView) moreMenuView.findViewById(R.id.txvAutoBuy);
            updateLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutUpdate);
            updateIcon = (ImageView) moreMenuView.findViewById(R.id.imgUpdate);
            updateText = (TextView) moreMenuView.findViewById(R.id.txvUpdate);
            autoBuyLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutAutoBuy);
            feedbackLayout = (LinearLayout) moreMenuView.findViewById(R.id.layoutFeedBack);
            bookDesLayout.setOnClickListener(clickListener);
            autoBuyLayout.setOnClickListener(clickListener);
            updateLayout.setOnClickListener(clickListener);
            feedbackLayout.setOnClickListener(clickListener);
        }
        if (!TextUtils.isEmpty(readState.comicId)) {
            bookDesLayout.setVisibility(View.VISIBLE);
            bookNameView.setText(readState.comic.comicName);
            bookAuthorView.setText(readState.comic.author);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, Long.valueOf(readState.comic.getComicId()).longValue(), bookCoverView, R.drawable.defaultcover, R.drawable.defaultcover);
        } else {
            bookDesLayout.setVisibility(View.GONE);
        }
        updateLayout.setVisibility(View.GONE);
        if (ComicUtil.ComicAutoBuy.isAutoBuy(readState.comic.getComicId(), app.getUin())) {
            autoBuyText.setText(R.string.comic_auto_buy_open);
            autoBuyText.setTextColor(ContextCompat.getColor(this, R.color.color_ed424b));
            autoBuyIcon.setImageResource(R.drawable.ic_comic_menu_auto_buy_selected);
        } else {
            autoBuyText.setText(R.string.comic_auto_buy_close);
            autoBuyText.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));
            autoBuyIcon.setImageResource(R.drawable.ic_comic_menu_auto_buy);
        }
        moreMenuPopup = new AutoTrackerPopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setClippingEnabled(true);
        // A background drawable lets the outside-touchable popup close on outside taps on older
        // platforms.
        moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        moreMenuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        moreMenuPopup.setAnimationStyle(R.style.comic_menu_style);
        moreMenuPopup.initTracker();
        moreMenuPopup.withIds(new int[]{R.id.layoutAutoBuy, R.id.layoutBookDes, R.id.layoutFeedBack}, new SingleTrackerItem(readState == null ? "" : readState.comicId));
    }

    /**
     * Copies the integer Data field of the response into updateFlag; errors leave it unchanged.
     */
    private void loadUpdateFlag() {
        BookHttpManager.getInstance().fetchBook(this, comicIdNum, new BookHttpManager.BookRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                updateFlag = result.optInt("Data");
            }

            @Override
            public void onError(String exception, int code) {
            }
        });
    }

    /**
     * While loading is visible, keys pass through. Volume down and D-pad down or right page
     * forward; volume up and D-pad up or left page back, acting on release. Both presses and
     * releases of these keys are consumed, so the volume does not change.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (isSwipeEnabled()) {
                    hideMenu();
                } else if (readingType == 0) {
                    scrollReaderList.pageScroll(true, true);
                } else {
                    turnPage(true);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (isSwipeEnabled()) {
                    hideMenu();
                } else if (readingType == 0) {
                    scrollReaderList.pageScroll(false, true);
                } else {
                    turnPage(false);
                }
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Pager key paging. Forward opens the end page at the last picture of the last section when no
     * recommendation page remains: 10 sections, index 9, pageCount 12 and picture index 11. At a
     * section's last picture the pager moves only if the next section is ready; otherwise that
     * section is loaded with turnedByKey set. Backward at the first picture of the first section
     * shows the begin toast.
     */
    private void turnPage(boolean scrollDown) {
        if (scrollDown) {
            if (readState.currentSectionIndex + 1 >= readState.sectionList.size() &&
                    readState.currentPicIndex + 1 >= readState.currentSection.pageCount && (readState.recommendPageInfo == null || readState.onRecommendPage)) {
                openEndPage();
            } else {
                ComicSectionPicInfo picInfo = getCurrentPic();
                if (picInfo != null && picInfo.index == readState.picList.size() - 1) {
                    ComicSection section = readState.sectionsByIndex.get(readState.currentSectionIndex + 1);
                    if (readState.isSectionReady(section)) {
                        verticalPager.setCurrentItem(pagerOffset + 1);
                    } else {
                        verticalPager.turnedByKey = true;
                        verticalPager.getPageChangeListener().loadNextSection();
                    }
                } else {
                    verticalPager.setCurrentItem(pagerOffset + 1);
                }
            }
        } else if (readState.currentPicIndex - 1 < 0 && readState.currentSectionIndex - 1 < 0) {
            showBeginToast();
        } else {
            ComicSectionPicInfo picInfo = getCurrentPic();
            if (picInfo != null && picInfo.index == 0) {
                ComicSection section = readState.sectionsByIndex.get(readState.currentSectionIndex - 1);
                if (readState.isSectionReady(section)) {
                    verticalPager.setCurrentItem(pagerOffset - 1);
                } else {
                    verticalPager.turnedByKey = true;
                    verticalPager.getPageChangeListener().loadPrevSection();
                }
            } else {
                verticalPager.setCurrentItem(pagerOffset - 1);
            }
        }
    }

    /**
     * Null when picList is missing or the index is out of range.
     */
    private ComicSectionPicInfo getCurrentPic() {
        ComicReaderContext state = readState;
        if (state.picList != null && state.currentPicIndex >= 0 && state.currentPicIndex < state.picList.size()) {
            ComicSectionPicInfo picInfo = state.picList.get(state.currentPicIndex);
            return picInfo;
        }
        return null;
    }

    /**
     * Inflates through the tracker inflater when auto-tracking is enabled, so its views are
     * hooked.
     */
    @Override
    public void setContentView(int layoutResID) {
        View rootView = AutoTracker.isEnabled() ? AutoTrackerLayoutInflater.inflateView(this, layoutResID, null) : View.inflate(this, layoutResID, null);

        setContentView(rootView);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return AutoTracker.isEnabled() ? AutoTrackerLayoutInflater.wrap(super.getLayoutInflater()) : super.getLayoutInflater();
    }

    protected AutoTrackerBinder autoTracker;

    /**
     * Sets autoTracker only when auto-tracking is enabled. The binder methods below forward to it
     * and return it, or return null otherwise.
     */
    public void initAutoTracker() {
        if (AutoTracker.isEnabled()) {
            autoTracker = AutoTracker.hookActivity(this);
        }
    }

    @Override
    public AutoTrackerBinder withIds(int[] viewIds, Object object) {
        if (autoTracker != null) {
            autoTracker.withIds(viewIds, object);
        }
        return autoTracker;
    }

    @Override
    public AutoTrackerBinder withIdParams(int[] viewIds, Map<String, Object> object) {
        if (autoTracker != null) {
            autoTracker.withIdParams(viewIds, object);
        }
        return autoTracker;
    }

    @Override
    public AutoTrackerBinder withParams(Object object, Map<String, Object> object2) {
        // Only an Activity argument is forwarded, with its class simple name as the page id.
        if (autoTracker != null && object instanceof Activity) {
            String pageId = ((Activity) object).getClass().getSimpleName();
            autoTracker.withParams(pageId, object2);
        }
        return autoTracker;
    }

    @Override
    public AutoTrackerBinder withList(String listId, ArrayList<Object> object) {
        if (autoTracker != null) {
            autoTracker.withList(listId, object);
        }
        return autoTracker;
    }

    @Override
    public void ignoreAutoPoint(View v) {
        if (autoTracker != null) {
            autoTracker.ignoreAutoPoint(v);
        }
    }

    /**
     * Adds or touches the browse-history entry for the loaded comic on thread pool 1.
     */
    protected void addBrowseHistory() {
        if (readState == null || readState.comic == null) {
            return;
        }
        ThreadPool.getInstance(1).submit(new Runnable() {

            @Override
            public void run() {
                BookItem item = new BookItem();
                item.Type = "comic";
                item.BookName = readState.comic.getComicName();
                item.QDBookId = Long.parseLong(readState.comicId);
                item.Author = readState.comic.getAuthor();
                item.QDUserId = QDUserManager.getInstance().getUserId();
                item.CategoryId = 0;
                if (BrowseHistoryDao.hasBrowseHistory(Long.valueOf(readState.comicId))) {
                    BrowseHistoryDao.touchBrowseHistory(Long.valueOf(readState.comicId));
                } else {
                    BrowseHistoryDao.addBrowseHistory(item, item.Type);
                }
            }
        });
    }
}
