/*
 * Hosts the app's main tabbed screen: a pager of four fragment pages with a tab strip, plus an
 * optional new-user tab that opens another screen. MainPagerAdapter keeps the fragments and two
 * aligned lists of tab items and page ids, which bus events and broadcasts update for red dots,
 * scroll-top flags and the new-user tab. Launch and new intents pass through notification
 * tracking, tab selection by extras, then local-book opening gated on storage permission. Page
 * changes set the static currentScreen, then onTabSelected tracks, refreshes the page and may show
 * a daily-capped promo popup; back returns to the shelf before a two-press exit.
 */
package com.jaltelio.QDReader.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaltelio.QDReader.activity.ActivityRegistry;
import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.api.DailyReadingManager;
import com.jaltelio.QDReader.component.api.GeneralApi;
import com.jaltelio.QDReader.component.api.RequestTimeHelper;
import com.jaltelio.QDReader.component.api.SiteListApi;
import com.jaltelio.QDReader.component.bll.manager.BookInfoRepairManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.DiscoveryItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingInfoItem;
import com.jaltelio.QDReader.component.entity.QDBKTActionItem;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.component.event.PayEvent;
import com.jaltelio.QDReader.component.event.SyncEvent;
import com.jaltelio.QDReader.component.msg.MessageTypeManager;
import com.jaltelio.QDReader.component.push.PendingMsgManager;
import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.tracking.AppsFlyerEvents;
import com.jaltelio.QDReader.component.update.AppUpdater;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.component.user.UserLogin;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.db.ConfigDatabase;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.core.thread.AsyncTaskRunner;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.event.IntPair;
import com.jaltelio.QDReader.event.ScrollStateEvent;
import com.jaltelio.QDReader.firebase.FirebaseUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.PermissionHelper;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.other.UpdateManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BasePagerAdapter;
import com.jaltelio.QDReader.ui.dialog.PermissionRequestDialog;
import com.jaltelio.QDReader.ui.fragment.BasePagerFragment;
import com.jaltelio.QDReader.ui.fragment.BookShelfFragment;
import com.jaltelio.QDReader.ui.fragment.FindFragment;
import com.jaltelio.QDReader.ui.fragment.QDAccountFragment;
import com.jaltelio.QDReader.ui.fragment.QDStorePagerFragment;
import com.jaltelio.QDReader.ui.view.GlobalAudioStopPlayView;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;
import com.jaltelio.QDReader.ui.widget.maintab.TabItem;
import com.jaltelio.QDReader.util.AppInfoUtil;
import com.jaltelio.QDReader.util.DailyCounterResetter;
import com.jaltelio.QDReader.util.DialogUtil;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.squareup.otto.Subscribe;
import com.ixlefen.ywlogin.LoginConfig;
import com.ixlefen.ywlogin.login.CaptchaCallback;
import com.ixlefen.ywlogin.login.LoginCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler.Callback is implemented by a handleMessage that returns false for every message.
 * View.OnClickListener serves only the splash popup's close button, and onClick ignores any other
 * view id.
 */
public class MainGroupActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Static index of the visible page. onPageSelected, the back key, showPrepare and
     * handleScreenExtras write it. trackTabExposure, trackTabPress and onKeyDown read it. Because
     * it is static, every instance of this activity sees the same value.
     */
    public static int currentScreen;
    /**
     * These ids double as pager positions for the four fixed pages, because the adapter adds the
     * pages in this order and titleOf compares positions against them. TAB_NEW_USER is only a page
     * id. The position of its tab depends on where insertTab placed it.
     */
    public static int TAB_BOOKSHELF = 0;
    public static int TAB_STORE = 1;
    public static int TAB_FIND = 2;
    public static int TAB_PROFILE = 3;
    public static int TAB_NEW_USER = 4;

    /**
     * True for 2500 ms after the first back press that reaches handleBackPress. onKeyDown reads it
     * to decide between returning to the shelf and finishing the exit.
     */
    private boolean exitPending = false;
    /**
     * Raised only in showSplash, after a popup was actually shown. It is never lowered, so it
     * lasts for the life of this instance.
     */
    private int splashShownCount = 0;
    private UiHandler uiHandler;
    /**
     * Holds the popup config most recently read from CloudConfig. onTabSelected reads it again on
     * each tab change, so a config updated after launch is seen on the next tab switch.
     */
    private QDBKTActionItem splashItem;

    private UpdateManager updateHelper;

    private FragmentManager fragmentManager;

    /**
     * The four fragment fields are filled by MainPagerAdapter's constructor, which reuses restored
     * instances where possible. The other methods null-check them before each use.
     */
    private BookShelfFragment bookShelfFragment;                    // 书架页面
    private QDStorePagerFragment storeFragment;                       // 书城页面
    private QDRecomSquareFragment recomSquareFragment;                      // 发现页面
    private QDAccountFragment accountFragment;                            // 我页面

    private PermissionRequestDialog permissionDialog;
    private QDViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private MainPagerAdapter pagerAdapter;
    /**
     * Set by handleIntent for every non-null intent. onRequestPermissionsResult replays the stored
     * intent through handleOpenBook once storage permission is granted, so only the most recent
     * intent is replayed.
     */
    private boolean hasPendingIntent;
    private Intent pendingIntent;
    private Uri pendingUri;
    private boolean killOnStop;
    private boolean startOnStore;
    private Intent launchIntent;
    private AutoTrackerPopupWindow splashPopup;
    private TabItem newUserTab;
    private boolean riskCheckPending;

    /**
     * The adapter must exist before notifyLanguageChanged attaches it to the pager, and the intent
     * handlers run afterwards so that switchPage has a pager to act on. The MainScreen extra is
     * applied by handleScreenExtras and then again by showPrepare, with the same tab as the
     * result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_group);

        // Read before notifyLanguageChanged, which uses it to choose the first page shown.
        startOnStore = AbTestSetting.isStoreFirst();
        setImmersive(true);
        StatusBarUtil.setStatusBar(this, FirebaseUtil.isProReadingUi(), true);
        uiHandler = new UiHandler(this);
        // From here until onDestroy unregisters, the four @Subscribe methods in this class receive
        // bus events. That includes the red-dot IntPair events this activity posts itself.
        EventBus.getInstance().register(this);
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new MainPagerAdapter(fragmentManager);
        notifyLanguageChanged();
        new BackgroundToastHelper(this).start();
        handleNotificationIntent(getIntent());
        handleScreenExtras(getIntent());
        handleIntent(getIntent());
        initRiskHandler();
        updateHelper = new UpdateManager(this);
        // Fetches the discovery list to decide the find-tab red dot. The result arrives
        // asynchronously, after onCreate has returned.
        showLoadingMore();
        showPrepare();
        // Renews the stored login credentials in the background. Only a successful JSON callback
        // changes anything.
        loginYwUser();

        splashItem = CloudConfig.getInstance().getActivityPopup();
        // Splash position 1 is shown at launch. Positions 2 to 4 are shown from onTabSelected when
        // the matching tab opens.
        if (splashItem != null && splashItem.mPosition == 1) {
            showSplash(splashItem);
        }
        BookInfoRepairManager.getInstance().repairBookInfo();
    }


    /**
     * Runs from onResume, so an impression is logged on every resume. It reads the A/B flag again
     * instead of using startOnStore, and labels the event store or shelf according to that flag.
     */
    private void trackAbTestImpression() {
        AutoTrackerItem autoTrackerItem = new AutoTrackerItem();
        autoTrackerItem.setEvent("impression");
        autoTrackerItem.setEventType(1);
        autoTrackerItem.setPn("MainGroupActivity");
        autoTrackerItem.setEx2("abtest_main_apge_" + (AbTestSetting.isStoreFirst() ? "store" : "shelf"));
        AutoTracker.trackItem(autoTrackerItem);
    }


    /**
     * Bus subscriber. A null event is ignored. For the handled type, the args must be non-null and
     * non-empty, with a Boolean first entry, or the event does nothing.
     */
    @Subscribe
    public void handleNewUserEvent(PayEvent item){
        if (item==null)return;
        Object[] args = item.getArgs();
        int freeIcon = R.drawable.new_user_tab_free_icon;
        switch (item.getType()) {
            // Only type 904 is handled; args[0] true inserts the new-user tab and false removes
            // it, and any other payload is ignored.
            case 904:
                if (args!=null&&args.length>0&&args[0] instanceof Boolean){
                    if ((Boolean)args[0]){
                        // The TabItem is reused across repeated true events. insertTab refuses a
                        // second copy because TAB_NEW_USER is already in the page-id list.
                        if (newUserTab==null)
                            newUserTab = new TabItem();
                        newUserTab.setTabType(2);
                        // This tab has no fragment page behind it. A tap starts the training
                        // detail screen and logs a click instead of switching the pager.
                        newUserTab.setOnClickListener((View v)->{
                            startActivity(new Intent(this, NewUserTrainingDetailActivity.class));
                            trackNewUserEvent("click");
                        });
                        // Both icon lines resolve to the same drawable. When the gift is
                        // available, normal and selected are both the free icon. Otherwise both
                        // are the task icon.
                        newUserTab.setNormalIcon(NewUserTrainingInfoItem.getInstance().isGiftAvailable()?R.drawable.new_user_tab_free_icon:R.drawable.new_user_tab_task_icon);
                        newUserTab.setSelectedIcon(!NewUserTrainingInfoItem.getInstance().isGiftAvailable()?R.drawable.new_user_tab_task_icon:freeIcon);
                        // The insert index is half the tab count rounded up, capped at the count.
                        // With four tabs, ceil(4 / 2f) = 2, so the tab lands between store and
                        // find. With five tabs, ceil(2.5) = 3.
                        if (pagerAdapter!=null)
                            pagerAdapter.insertTab((int) Math.min(Math.ceil(pagerAdapter.getTabCount()/2f),pagerAdapter.getTabCount()),newUserTab,TAB_NEW_USER);
                        if (tabStrip!=null)
                            tabStrip.notifyDataSetChanged();
                        // The impression is logged on every true event, including one where
                        // insertTab rejected the tab because its id was already listed.
                        trackNewUserEvent("impression");
                    }else {
                        // Unlike the insert branch, this branch does not null-check pagerAdapter
                        // or tabStrip. It relies on both being built in onCreate before any event
                        // arrives.
                        pagerAdapter.removeTabByPageId(TAB_NEW_USER);
                        tabStrip.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Logs a new-user tab event with fixed page, column and data-type fields. The ex2 field is the
     * current remote-config string for key new_user appended to a fixed prefix, so events can be
     * grouped by that value.
     */
    private void trackNewUserEvent(String EVENT) {
        AutoTrackerItem autoTrackerItem = new AutoTrackerItem();
        autoTrackerItem.setEvent(EVENT);
        autoTrackerItem.setPn("MainGroupActivity");
        autoTrackerItem.setCol("activitytab");
        autoTrackerItem.setDt("5");
        autoTrackerItem.setEx2("abtest_new_user_" + com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("new_user"));
        AutoTracker.trackItem(autoTrackerItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackAbTestImpression();
        // Promo messages are pulled on every resume until one request succeeds. After that,
        // messagesLoaded stays true for the life of this activity.
        if (!messagesLoaded){
            showHeader();
        }
    }

    /**
     * The return value of showFirstOpenDialog becomes the pending flag.
     */
    private void initRiskHandler() {
        // riskCheckPending is cleared from the callback once the risk check reports back.
        riskCheckPending = DialogUtil.showFirstOpenDialog(this, (result, extra) -> riskCheckPending = false);
    }

    /**
     * Looks up the strip and pager, attaches the adapter, selects the start page and installs both
     * strip listeners. It is called once, from onCreate. Calling it again would reset the pager to
     * the start page.
     */
    private void notifyLanguageChanged() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (QDViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps the neighbouring pages alive when switching between the four main
        // tabs. Without it, the fragment fields could end up pointing at fragments whose views
        // have been destroyed.
        viewPager.setOffscreenPageLimit(4);
        // Index 1 is TAB_STORE. The A/B setting decides whether the app opens on the store or the
        // shelf.
        viewPager.setCurrentItem(startOnStore?1:0);
        // The strip is bound only after the pager has its adapter and first page. This order keeps
        // the strip from being bound to a pager without pages.
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextSize(getResources().getDimension(R.dimen.qd_fontsize_10));
        tabStrip.setTextColorResource(R.color.color_ed424b);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Runs for each page change. The order is: record the index, run the selection work,
            // then redraw the strip if the new tab carries the scroll-top flag.
            @Override
            public void onPageSelected(int position) {
                // currentScreen is static and drives the back-key logic and the tracking calls. It
                // must be updated before onTabSelected runs.
                currentScreen = position;
                onTabSelected();
                // A tab whose scroll-top flag is 1 is drawn differently, so the strip is redrawn
                // when that tab is selected.
                if (pagerAdapter.getTabAt(position).getScrollTopState() == 1) {
                    tabStrip.notifyDataSetChanged();
                }
            }
        });

        // For the reported index, resetTabScrollTop runs first. Then the page at that index is
        // refreshed: the shelf resets its page and scroll, the store resumes, find reloads and
        // returns to its first sub-page, and the profile redraws the account view.
        tabStrip.setOnDataForceChangeListener(new PagerSlidingTabStrip.OnDataForceChangeListener() {
            @Override
            public void onDataForceChange(int currentIndex) {
                resetTabScrollTop(currentIndex);
                if (currentIndex == TAB_BOOKSHELF) {
                    if (bookShelfFragment != null) {
                        bookShelfFragment.onPageChanged(1);
                        bookShelfFragment.onBookShelfScrolled(0);
                    }
                } else if (currentIndex == TAB_STORE) {
                    if (storeFragment != null) {
                        storeFragment.resumeCurrentPage();
                    }
                } else if (currentIndex == TAB_FIND) {
                    if (recomSquareFragment != null) {
                        recomSquareFragment.lazyLoad();
                        recomSquareFragment.setCurrentPage(0);
                    }
                } else if (currentIndex == TAB_PROFILE) {
                    if (accountFragment != null) {
                        accountFragment.updateAccountView();
                    }
                }
            }
        });
    }

    /**
     * Runs the same three intent handlers as onCreate, in the same order, but not showPrepare. A
     * checkUpdate extra additionally starts an update check with the existing update helper and
     * handler.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later getIntent return this intent, not the one the activity was
        // launched with.
        setIntent(intent);
        handleNotificationIntent(intent);
        handleScreenExtras(intent);
        handleIntent(intent);
        if (intent.getBooleanExtra("checkUpdate", false)) {
            AppUpdater.checkForUpdate(this, updateHelper, uiHandler, false);
        }
    }


    /**
     * One receiver handles every registered action by comparing action strings. Each branch is
     * independent, and an action that matches none of the conditions does nothing.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After a login, the Firebase instance id is deleted on a worker thread. Firebase is
            // re-initialised only in the completion callback, so the new id is created after the
            // old one is gone.
            if ("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE".equals(action)) {
                Logger.d("MainGroupActivity 重新登录了:");
                if (accountFragment != null) {
                    accountFragment.updateAccountView();
                }
                if (bookShelfFragment != null) {
                    // The check-in request time is set only when the shelf fragment exists,
                    // because the refresh that uses it runs only then. The daily-reading flag
                    // below is set either way.
                    RequestTimeHelper.setCheckInRequestTime(true);
                    bookShelfFragment.refreshAll();
                }
                RequestTimeHelper.setDailyReadingRequestTime(true);
                // A read time of 0 marks every message as unread for the newly logged-in user.
                QDConfig.getInstance().putSetting("SettingMessageReadTime", String.valueOf(0));
                AppsFlyerEvents.trackFirstLogin();
                AsyncTaskRunner.executeWithCallback(() -> {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }, ()->{
                    FirebaseUtil.initFirebase(MainGroupActivity.this);
                });
            } else if ("com.jaltelio.QDReader.message.NEW".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Logger.e("bundle is null, can't get message");
                } else {
                    try {
                        // Any exception from reading or casting the parcelable, including a
                        // ClassCastException, is caught below and only logged.
                        Message msg = (Message) bundle.getParcelable("data");
                        if (msg != null && msg.isNewMsg()) {
                            // The new-message flag is stored before the red-dot check, so it is
                            // recorded even when the dot is already showing and nothing is posted.
                            AppConfig.getInstance().setHasNewMessage(true);
                            // The red dot is posted only when the profile tab does not already
                            // show it, which avoids redundant redraws.
                            if (pagerAdapter != null && pagerAdapter.getTabByPageId(TAB_PROFILE).getRedDotState() != 1) {
                                IntPair pair = new IntPair(TAB_PROFILE, 1);
                                // This activity's onProcessTabReddot receives the pair. It sets
                                // the profile tab's dot state to 1 and redraws the strip.
                                EventBus.getInstance().post(pair);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.exception(ex);
                    }
                }
            } else if ("com.jaltelio.QDReader.ACTION_CLOUD_CONFIG_COMPLETED".equals(action)) {
                Logger.d("MainGroupActivity  云配置更新了:");
                if (bookShelfFragment != null) {
                    bookShelfFragment.onPageChanged(1);
                    bookShelfFragment.refreshNewUserTraining();
                }

            } else if (AudioActions.ACTION_STOP_AUDIO.equals(action)) {
                // The stop-audio overlay is skipped when the audio player is on top or the top
                // activity name cannot be read.
                String currentActivity = AppInfoUtil.getTopActivityName(getApplicationContext());
                if (currentActivity != null && !currentActivity.contains(AudioPlayActivity.class.getSimpleName())) {
                    GlobalAudioStopPlayView globalAudioStopPlayView = new GlobalAudioStopPlayView(MainGroupActivity.this);
                    // The window manager comes from the application context, not from the
                    // activity, and the overlay is added to it rather than to this activity's
                    // window.
                    final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_TOAST,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            , PixelFormat.TRANSLUCENT);
                    // The overlay is attached to the application-level WindowManager with
                    // TYPE_TOAST, so it can appear above other activities.
                    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    if (!isFinishing())
                        windowManager.addView(globalAudioStopPlayView, layoutParams);
                    // The view has not been laid out yet, so getHeight may be 0. The animation
                    // then only acts as a 2000 ms delay before removeView runs.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(globalAudioStopPlayView, "translationY", 0, globalAudioStopPlayView.getHeight());
                    animator.setDuration(2000).start();
                    // Adding the listener after start still works, because the end callback comes
                    // about 2000 ms later on the same thread.
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // getParent is null when addView was skipped because the activity was
                            // finishing. In that case nothing is removed, and removeView is only
                            // called for a view that is attached.
                            if (windowManager != null && globalAudioStopPlayView.getParent() != null) {
                                windowManager.removeView(globalAudioStopPlayView);
                            }
                        }
                    });
                }
            } else if (!"com.jaltelio.QDReader.ACTION_SWITCH_THEME".equals(action)
                    && "MsgServiceComponents.CONNECT_ACTION".equals(action)
                    && RequestTimeHelper.isMessageConfigRequestDue()) {
                // On success, a null response does nothing. A response whose Result is 0 but has
                // no Data object also does nothing. Only with both present are the UIInfo types
                // loaded, and the whole Data object saved.
                GeneralApi.loadHomeConfig(MainGroupActivity.this, new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp qdHttpResp) {
                        // The request time is cleared on failure so that the next connect
                        // broadcast retries.
                        RequestTimeHelper.clearMessageConfigRequestTime();
                    }

                    @Override
                    public void onSuccess(QDHttpResp qdHttpResp) {
                        if (qdHttpResp != null) {
                            JSONObject jsonObject = qdHttpResp.toJson();
                            // optInt with a default of -1 treats a missing or non-numeric Result
                            // as a failure, which takes the else branch below.
                            if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                                JSONObject json = jsonObject.optJSONObject("Data");
                                if (json != null) {
                                    JSONArray jsonArr = json.optJSONArray("UIInfo");
                                    MessageTypeManager.getInstance().loadTypes(jsonArr);
                                    MessageTypeManager.getInstance().saveConfig(json);
                                }
                            } else {
                                // A non-zero Result clears the remote request time, so the config
                                // is requested again.
                                RequestTimeHelper.clearMessageConfigRequestTimeRemote();
                            }
                        }
                    }
                });
            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE");
        intentFilter.addAction("com.jaltelio.QDReader.message.NEW");
        intentFilter.addAction("com.jaltelio.QDReader.ACTION_CLOUD_CONFIG_COMPLETED");
        intentFilter.addAction(AudioActions.ACTION_STOP_AUDIO);
        intentFilter.addAction("MsgServiceComponents.CONNECT_ACTION");
        intentFilter.addAction("com.jaltelio.QDReader.ACTION_SWITCH_THEME");
        // The receiver is registered in onStart and unregistered in onDestroy. Broadcasts can
        // therefore arrive while the activity is stopped.
        registerReceiverSafely(actionReceiver,intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The process is killed only when killOnStop is set and the app has actually left the
        // user, either because the screen is off or no foreground process of this package exists.
        if (killOnStop && (isScreenOff() || !isAppForeground())) {
            // Killing the process here means onDestroy does not run for this instance. The
            // receiver is not unregistered and the database backup is not started on this path.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // currentScreen is static, so it is reset here. Otherwise the next instance of the
        // activity would inherit the last tab index.
        currentScreen = 0;
        updateHelper.onDestroy();
        // After this call the four @Subscribe handlers stop receiving events. Anything posted
        // later, including red-dot pairs, no longer reaches this instance.
        EventBus.getInstance().unregister(this);
        if (bookShelfFragment != null) {
            bookShelfFragment.onShown();
        }
        DailyReadingManager.getInstance().release();
        // This call pairs with the registration in onStart.
        unregisterReceiverSafely(actionReceiver);
        // The databases are backed up off the main thread after teardown, and any failure is only
        // logged.
        AsyncTaskRunner.execute(() -> {
            try {
                ReaderDatabase.getInstance().backupDatabase();
                ConfigDatabase.getInstance().backup();
            } catch (Exception e) {
                Logger.exception(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 reloads the find page on RESULT_OK. Result code 1009 forces a cloud-config
        // refresh first, and the new-user dialog is considered only if that refresh succeeds.
        if (requestCode == 100) {
            if (recomSquareFragment != null && resultCode == RESULT_OK) {
                recomSquareFragment.lazyLoad();
            }
            if (resultCode == 1009) {
                RequestTimeHelper.setConfRequestTime(true);
                // The callback reports only success or failure. On success, showNewUserDialog
                // shows a notice only when the refreshed config says the user is not new.
                CloudConfig.getInstance().update(this, success -> {
                    if (success) {
                        showNewUserDialog();
                    } else {
                        Logger.d("CloudConfig update failed");
                    }
                });
            }
        } else if(requestCode == 6001){
            // Request 6001 is forwarded only to the store fragment, and only when that fragment
            // exists.
            if (storeFragment!=null){
                storeFragment.onActivityResult(requestCode,resultCode,data);
            }
        }
        // The shelf and account fragments receive every result, whatever the request code, so each
        // of them must filter by code itself.
        if (bookShelfFragment != null) {
            bookShelfFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (accountFragment!=null)
            accountFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Worked example: on the store tab, the first back press switches to the shelf. On the shelf,
     * the next press shows the exit toast. A further press within 2500 ms confirms the exit. Keys
     * other than back go to the superclass, and its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // If a tab other than the shelf is open and no exit is pending, back returns to the shelf.
        // Otherwise the double-press exit flow runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentScreen != 0 && !exitPending) {
                currentScreen = 0;
                viewPager.switchPage(0, false);
                if (bookShelfFragment != null) {
                    bookShelfFragment.onPageChanged(1);
                }
            } else if (currentScreen == 1 && bookShelfFragment.getCurrentPosition() != 0) {
                viewPager.switchPage(0, false);
            } else {
                handleBackPress();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /*
     * tab 点击了,需要重置刷新数据
     */
    private void resetTabScrollTop(int position) {
        // Acts only when the tab at the given position has scroll-top flag 1. It then records the
        // preference and clears the flag on every tab, not only the tapped one, before redrawing
        // once.
        if (pagerAdapter != null && pagerAdapter.getTabAt(position).getScrollTopState() == 1) {
            PreferenceUtil.putBoolean(this, "NEW_USE_SCROLL_TOP", true);

            for (TabItem tab : pagerAdapter.getTabs()) {
                tab.setScrollTopState(0);
            }

            // 刷新数据
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * Keeps two parallel lists. pageTabs holds the visible tab items and pageIds2 holds their page
     * ids at the same indexes. Every insert and remove must touch both lists at the same position,
     * or the id lookups will point at the wrong tab.
     */
    private class MainPagerAdapter extends BasePagerAdapter implements PagerSlidingTabStrip.TabProvider {
        private List<TabItem> pageTabs = new ArrayList<>();
        private List<Integer> pageIds2 = new ArrayList<>();

        /**
         * Fragments that the FragmentManager restored after a state restore are reused first, so
         * new instances are only created for pages that were not restored. The four pages are
         * added in the fixed order shelf, store, find, profile, and that order must match the
         * TAB_* constants.
         */
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
            restoreFragments(fm);
            if (bookShelfFragment == null) {
                bookShelfFragment = new BookShelfFragment();
            }
            addFragment(bookShelfFragment, TAB_BOOKSHELF);
            if (storeFragment == null) {
                storeFragment = new QDStorePagerFragment();
            }
            addFragment(storeFragment, TAB_STORE);
            if (recomSquareFragment == null) {
                recomSquareFragment = new QDRecomSquareFragment();
            }
            addFragment(recomSquareFragment, TAB_FIND);
            if (accountFragment == null) {
                accountFragment = new QDAccountFragment();
            }
            addFragment(accountFragment, TAB_PROFILE);
        }

        /**
         * Adds the fragment to the base adapter, then inserts a tab at the index the base adapter
         * returned, so tab index and fragment index stay aligned. If insertTab rejects the tab
         * because the index is out of range or the id is already listed, the fragment is still
         * added, with no tab.
         */
        @Override
        public int addFragment(BasePagerFragment fragment, int pageId) {
            int fragmentId = super.addFragment(fragment, pageId);
            insertTab(fragmentId, createTab(pageId), pageId);
            return fragmentId;
        }

        /**
         * Titles are chosen by comparing the position with the TAB_* ids. A position outside 0 to
         * 3 yields an empty string. The find page's title here uses a different string resource
         * from its tab label in createTab.
         */
        @Override
        public String titleOf(int position) {
            String title = "";

            if (position == TAB_BOOKSHELF) {
                title = getString(R.string.main_shujia);
            } else if (position == TAB_STORE) {
                title = getString(R.string.main_shouye);
            } else if (position == TAB_FIND) {
                title = getString(R.string.faxian);
            } else if (position == TAB_PROFILE) {
                title = getString(R.string.main_wo);
            }
            return title;
        }

        /**
         * Builds the normal and selected icons and the label for one of the four fixed pages. Any
         * other id returns a bare TabItem with none of them set.
         */
        private TabItem createTab(int position) {
            TabItem item = new TabItem();

            if (position == TAB_BOOKSHELF) {
                item.setSelectedIcon(R.drawable.v7_icon_bookcase_pressed);
                item.setNormalIcon(R.drawable.v7_icon_bookcase);
                item.setTitle(getString(R.string.main_shujia));
            } else if (position == TAB_STORE) {
                item.setSelectedIcon(R.drawable.v7_icon_bookstore_pressed);
                item.setNormalIcon(R.drawable.v7_icon_bookstore);
                item.setTitle(getString(R.string.main_shouye));
            } else if (position == TAB_FIND) {
                item.setSelectedIcon(R.drawable.v7_icon_recom_pressed);
                item.setNormalIcon(R.drawable.v7_icon_recom);
                item.setTitle(getString(R.string.shudan));
            } else if (position == TAB_PROFILE) {
                item.setSelectedIcon(R.drawable.v7_icon_usercenter_pressed);
                item.setNormalIcon(R.drawable.v7_icon_usercenter);
                item.setTitle(getString(R.string.main_wo));
            }
            return item;
        }

        /**
         * handle instance state of activity
         */
        private void restoreFragments(FragmentManager fm) {
            try {
                // After a state restore, the FragmentManager already holds the pager's fragments.
                // Picking them up by type avoids a second instance of each page. An exception
                // stops the scan: fields assigned so far keep their values, and the constructor
                // creates the rest.
                List fragments = fm.getFragments();
                if (fragments != null && fragments.size() > 0) {
                    int count = fragments.size();
                    Fragment fragment;
                    for (int i = 0; i < count; ++i) {
                        fragment = (Fragment) fragments.get(i);
                        if (fragment instanceof BookShelfFragment) {
                            bookShelfFragment = (BookShelfFragment) fragment;
                        } else if (fragment instanceof QDStorePagerFragment) {
                            storeFragment = (QDStorePagerFragment) fragment;
                        } else if (fragment instanceof FindFragment) {
                            recomSquareFragment = (QDRecomSquareFragment) fragment;
                        } else if (fragment instanceof QDAccountFragment) {
                            accountFragment = (QDAccountFragment) fragment;
                        }
                    }
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Insertion is rejected, returning false, when the position is outside 0..size or the page
         * id is already present. Duplicate ids are therefore never stored.
         */
        boolean insertTab(int position, TabItem item, int pageId) {
            boolean ret = false;
            // For example, with four tabs, position 4 appends, position 5 is rejected, and
            // re-inserting an id already in pageIds2 is rejected at any position.
            if (position >= 0 && position <= pageTabs.size() && !pageIds2.contains(pageId)) {
                pageTabs.add(position, item);
                pageIds2.add(position, pageId);
                ret = true;
            }
            return ret;
        }

        /**
         * Returns the live list, not a copy. resetTabScrollTop changes the items in place, and the
         * strip redraw that follows picks up those changes.
         */
        List<TabItem> getTabs() {
            return pageTabs;
        }

        /**
         * An unknown page id returns a throwaway TabItem instead of null. Setting state on it has
         * no visible effect, and callers can chain calls without null checks.
         */
        TabItem getTabByPageId(int pageId) {
            int position = pageIds2.indexOf(pageId);
            return position >= 0 ? pageTabs.get(position) : new TabItem();
        }

        /**
         * Removes the entry from both lists at the same index, which keeps them aligned. An id
         * that is not listed returns false and changes nothing. No fragment is removed, because
         * the optional tab has none.
         */
        boolean removeTabByPageId(int pageId) {
            boolean ret = false;
            int position = pageIds2.indexOf(pageId);
            if (position >= 0) {
                pageIds2.remove(position);
                pageTabs.remove(position);
                ret = true;
            }
            return ret;
        }

        /**
         * Like getTabByPageId, this returns a fresh blank TabItem for a bad index instead of null,
         * so callers can chain calls on the result.
         */
        @Override
        public TabItem getTabAt(int position) {
            if (position >= 0 && position < pageTabs.size()) {
                return pageTabs.get(position);
            }
            return new TabItem();
        }

        @Override
        public int getTabCount() {
            return pageTabs.size();
        }
    }

    /**
     * 切换到某个tab后，上报曝光并刷新对应页面
     */
    private void onTabSelected() {
        trackTabExposure();

        // The page comes from the pager's current item, not from currentScreen, while
        // trackTabExposure above used currentScreen. The two agree when this is called from
        // onPageSelected, which sets currentScreen first.
        int position = viewPager.getCurrentItem();
        if (position == TAB_BOOKSHELF) {
            StatusBarUtil.setStatusBar(this, FirebaseUtil.isProReadingUi(), true);
            sendPositionBroadcast("BookShelfFragment");
            if (bookShelfFragment != null) {
                bookShelfFragment.onPageChanged(1);
                bookShelfFragment.refreshCurrentPage();
            }
        } else if (position == TAB_STORE) {
            if (storeFragment != null) {
                storeFragment.refreshCurrentPage();
            }
            StatusBarUtil.setStatusBar(this, FirebaseUtil.isProReadingUi(), true);
            sendPositionBroadcast("QDBookStoreFragment");
            // The store, find and profile branches each show the splash only when the freshly read
            // item targets their own position: 2, 3 or 4.
            splashItem = CloudConfig.getInstance().getActivityPopup();
            // splashShownCount == 0 limits tab-triggered splashes to one per activity instance, on
            // top of the per-day limit applied in showSplash.
            if (splashItem != null && splashItem.mPosition == 2 && splashShownCount == 0) {
                showSplash(splashItem);
            }
        } else if (position == TAB_FIND) {
            // Find and profile force the status-bar flag to true, while shelf and store pass the
            // pro-reading UI flag.
            StatusBarUtil.setStatusBar(this, true, true);
            sendPositionBroadcast("FindFragment");
            splashItem = CloudConfig.getInstance().getActivityPopup();
            if (splashItem != null && splashItem.mPosition == 3 && splashShownCount == 0) {
                showSplash(splashItem);
            }
        } else if (position == TAB_PROFILE) {
            StatusBarUtil.setStatusBar(this, true, true);
            sendPositionBroadcast("ProfileFragment");
            splashItem = CloudConfig.getInstance().getActivityPopup();
            if (splashItem != null && splashItem.mPosition == 4 && splashShownCount == 0) {
                showSplash(splashItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button id is handled, and only while a popup exists. Taps on any other
        // view registered here do nothing.
        if (v.getId() == R.id.imgClose) {
            if (splashPopup != null) {
                splashPopup.dismiss();
            }
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Builds a full-screen, focusable, outside-touchable popup and shows it centred over the decor
     * view, then logs an impression for tabIndex. tabIndex is the splash position, 1 to 4, which
     * indexes the source arrays in trackTabShow and trackTabAdShow. Nothing happens once the
     * activity is finishing.
     */
    private void showSplashPopup(final String imgUrl, final String linkUrl, final int tabIndex) {
        if (!isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.pop_splash_515,
                    null);

            ImageView iv = (ImageView) layout.findViewById(R.id.img515);
            splashPopup = new AutoTrackerPopupWindow(layout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            splashPopup.setFocusable(true);
            splashPopup.setOutsideTouchable(true);
            splashPopup.setClippingEnabled(true);

            View nightView = layout.findViewById(R.id.nightView);
            // In night mode an overlay view inside the popup is made visible over the image. In
            // day mode the overlay is removed from layout with GONE.
            if (ThemeManager.isNightMode()) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }

            splashPopup.initTracker();

            GlideLoaderUtil.loadRounded(iv, imgUrl, DensityUtil.dp2px(10.0F), 0, 0);

            // A tap opens the link, dismisses the popup and logs the click twice: once through
            // UedasUidLoader and once as a tab-ad click at the same position.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(linkUrl);
                    splashPopup.dismiss();
                    UedasUidLoader.track("qd_A81", false);
                    trackTabAdShow(tabIndex, linkUrl);
                }
            });

            View closeImgView = layout.findViewById(R.id.imgClose);
            closeImgView.setOnClickListener(this);

            splashPopup.showAtLocation(getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);

            UedasUidLoader.track("qd_P_bikandan", false);
            trackTabShow(tabIndex, linkUrl);
        }
    }

    private void showSplash(QDBKTActionItem qdbktActionItem) {
        final QDBKTActionItem item = qdbktActionItem;
        boolean isShow = PreferenceUtil.getBoolean(this, "showNewUserTrainingDialog");
        // The splash is suppressed once new-user training or the new-user guide has been shown,
        // unless the showNewUserTrainingDialog preference is set.
        if ((CloudConfig.getInstance().isFreeReadingUser() || CloudConfig.getInstance().isFreshmanLimitFree()) && !isShow) {
            return;
        }

        if (uiHandler != null) {
            // The 500 ms delay lets the window finish attaching before the popup is shown at the
            // decor view.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (item != null) {
                        // The date comes from the device clock. SimpleDateFormat uses the default
                        // locale and time zone, so the day boundary is the local midnight.
                        long serverTimeSeconds = System.currentTimeMillis();
                        Date serverDate = new Date(serverTimeSeconds);
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                        // The count is only checked and incremented when checkNewDay passes. The
                        // stored count per position is compared against the item's mShowNum. For
                        // example, with mShowNum 2, the splash shows on the first two qualifying
                        // calls and then stops.
                        if (DailyCounterResetter.resetDailyCountIfDateChanged(serverDate, sdf)) {
                            // The counter key is scoped by splash position, so each tab has its
                            // own daily count.
                            int showtime = Integer.parseInt(QDConfig.getInstance().GetSetting("V515EachDayShowNum" + item.mPosition, "0"));

                            // The count and the date are written as strings in QDConfig right
                            // after showSplashPopup is called, so a later call on the same day
                            // sees the raised count.
                            if (showtime < item.mShowNum) {
                                showSplashPopup(item.mPicUrl, item.mActionUrl, item.mPosition);
                                QDConfig.getInstance().SetSetting("V515EachDayShowNum" + item.mPosition, Integer.toString(showtime + 1));
                                QDConfig.getInstance().SetSetting("V515CurentDate", sdf.format(serverDate));
                                // Raised only when the count was below mShowNum, so a call skipped
                                // by the daily cap leaves tab splashes eligible on the next tab
                                // change.
                                splashShownCount++;
                            }
                        }
                    }
                }
            }, 500);
        }

    }

    /**
     * 判断指定Fragment在viewpager中, 是否为显示的Fragment.
     */
    public boolean isFragmentCurrent(Fragment fragment) {
        // Compares the fragment at the pager's current index using equals. A null from
        // getFragmentAt makes the method return false.
        int currentItem = viewPager.getCurrentItem();
        Fragment item = pagerAdapter.getFragmentAt(currentItem);
        return item != null && item.equals(fragment);
    }

    private void showPrepare() {
        // Keeps the launch intent. In onCreate this runs after handleScreenExtras and repeats its
        // MainScreen switch, but does not handle ChildScreen.
        launchIntent = getIntent();

        // The MainScreen extra is applied directly, with no range check against the tab count.
        if (launchIntent.hasExtra("MainScreen")) {
            int selectedTabIndex = launchIntent.getIntExtra("MainScreen", 0);
            currentScreen = selectedTabIndex;
            viewPager.switchPage(currentScreen, false);
        }
    }

    // 保存待处理的Intent，有存储权限时打开其中的书籍
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The intent is kept so that onRequestPermissionsResult can open the book once storage
            // permission is granted.
            pendingIntent = intent;
            hasPendingIntent = true;
            // hasStoragePermission may itself start the permission request. The toast is shown
            // meanwhile, and a later grant replays pendingIntent through handleOpenBook.
            if (hasStoragePermission()) {
                handleOpenBook(intent);
            } else {
                QDToast.show(this, getString(R.string.please_authority_permission), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 判断是否有存储权限
     */
    private boolean hasStoragePermission() {
        // Devices that don't need runtime permission report it as granted. Otherwise
        // PermissionHelper is asked with request code 1, the same code that
        // onRequestPermissionsResult checks.
        boolean hasPermission = true;
        if (ScreenUtil.needsRuntimePermission()) {
            hasPermission = PermissionHelper.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, true);
        }
        return hasPermission;
    }

    // 处理打开文档app书籍
    private void handleOpenBook(Intent intent) {
        // The URI is handled first: an existing file path is checked directly, and a content URI
        // whose path is not a file is resolved through MediaStore. Then three book-id extras are
        // checked independently. More than one can match, and each match starts the reader.
        if (intent != null) {
            pendingUri = intent.getData();
            if (pendingUri != null) {
                String path = pendingUri.getPath();
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        // Only .umd, .txt and .epub files are imported, and the extension check
                        // ignores case.
                        if (path.toLowerCase().endsWith(".umd") ||
                                path.toLowerCase().endsWith(".txt") ||
                                path.toLowerCase().endsWith(".epub")) {
                            // When addLocalFile returns null, no reader is started and no message
                            // is shown.
                            BookItem book = BookShelfManager.getInstance().addLocalFile(path, 0);
                            if (book != null) {
                                Intent readerIntent = new Intent();
                                readerIntent.putExtra("BookId", book.BookId);
                                readerIntent.setClass(this, QDReaderActivity.class);
                                startActivity(readerIntent);
                            }
                        } else {
                            QDToast.show(this, getString(R.string.not_support_book), Toast.LENGTH_LONG);
                        }
                    } else {
                        // A missing file with any scheme other than content does nothing.
                        if (TextUtils.equals(pendingUri.getScheme(), "content")) {
                            try {
                                // The MediaStore DATA column is queried to turn the content URI
                                // into a file-system path that the extension check and
                                // addLocalFile can use.
                                String[] proj = {MediaStore.Images.Media.DATA};
                                Cursor actualImageCursor = getContentResolver().query(pendingUri, proj, null, null, null);
                                if (actualImageCursor != null) {
                                    int actual_image_column_index = actualImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    // With an empty cursor, getString throws. The catch below
                                    // turns that into the unsupported-path toast.
                                    actualImageCursor.moveToFirst();
                                    final String img_path = actualImageCursor.getString(actual_image_column_index);
                                    file = new File(img_path);
                                    if (file.exists()) {
                                        if (img_path.toLowerCase().endsWith(".umd") ||
                                                img_path.toLowerCase().endsWith(".txt") ||
                                                img_path.toLowerCase().endsWith(".epub")) {
                                            BookItem book = BookShelfManager.getInstance().addLocalFile(img_path, 0);
                                            if (book != null) {
                                                Intent readerIntent = new Intent();
                                                readerIntent.putExtra("BookId", book.BookId);
                                                readerIntent.setClass(this, QDReaderActivity.class);
                                                startActivity(readerIntent);
                                            }
                                        } else {
                                            // The toast is posted 500 ms later, presumably so it
                                            // appears after the activity is visible.
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    QDToast.show(MainGroupActivity.this, getString(R.string.not_support_book), Toast.LENGTH_LONG);
                                                }
                                            }, 500);
                                        }
                                    } else {
                                        // The toast shows the URI's own path, not the path
                                        // resolved from the cursor.
                                        QDToast.show(this, getString(R.string.not_support_path) + path, Toast.LENGTH_LONG);
                                    }
                                    actualImageCursor.close();
                                }
                            } catch (Exception e) {
                                Log.e("ywbook", e.getMessage());
                                QDToast.show(this, getString(R.string.not_support_path) + path, Toast.LENGTH_LONG);
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                } else {
                    QDToast.show(this, getString(R.string.not_support_path) + pendingUri.toString(), Toast.LENGTH_LONG);
                }
            }
            if (intent.hasExtra("ShortCutBookId")) {
                // Values of 0 or less, including the -1 default, are ignored. The id is looked up
                // as a local shelf BookId.
                int bookId = intent.getIntExtra("ShortCutBookId", -1);
                if (bookId > 0) {
                    BookItem book = BookShelfManager.getInstance().findByBookId(bookId);
                    if (book != null) {
                        Intent readerIntent = new Intent();
                        readerIntent.putExtra("BookId", book.BookId);
                        readerIntent.setClass(this, QDReaderActivity.class);
                        startActivity(readerIntent);
                    }
                }
            }
            if (intent.hasExtra("OpenQDBookId")) {
                long bookId = intent.getLongExtra("OpenQDBookId", -1);
                if (bookId > 0) {
                    BookItem book = BookShelfManager.getInstance().findByQdBookId(bookId);
                    if (book != null) {
                        Intent readerIntent = new Intent();
                        // Unlike the other branches, this one passes QDBookId as the BookId extra.
                        readerIntent.putExtra("BookId", book.QDBookId);
                        readerIntent.setClass(this, QDReaderActivity.class);
                        startActivity(readerIntent);
                    }
                }
            }
            // 处理打开书籍
            if (intent.hasExtra("BookId")) {
                int bookId = intent.getIntExtra("BookId", -1);
                if (bookId > 0) {
                    BookItem book = BookShelfManager.getInstance().findByBookId(bookId);
                    if (book != null) {
                        // 打开书籍
                        intent.setClass(this, QDReaderActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    // 处理主页面跳转
    private void handleScreenExtras(Intent intent) {
        // 跳转到主页面
        int mainScreen = intent.getIntExtra("MainScreen", -1);
        if (mainScreen != -1) {
            currentScreen = mainScreen;
            if (viewPager != null) {
                viewPager.switchPage(currentScreen, false);
            }
        }
        // 跳转到子页面
        int childScreen = intent.getIntExtra("ChildScreen", -1);
        // ChildScreen only takes effect when MainScreen selects the shelf or the store in the same
        // intent.
        if (childScreen != -1 && mainScreen == TAB_BOOKSHELF) {
            if (bookShelfFragment != null) {
                bookShelfFragment.setCurrentPage(childScreen);
            }
        } else if (childScreen != -1 && mainScreen == TAB_STORE) {
            if (storeFragment != null) {
                storeFragment.selectPage(childScreen);
            }
        }
    }

    private void showNewUserDialog() {
        // A dialog with one confirm button and an empty title appears only when the check says the
        // user is not new. Otherwise nothing is shown.
        boolean isNewUser = CloudConfig.getInstance().isFreeReadingUserCheck();
        if (!isNewUser) {
            DialogUtils.showConfirmDialog(this,
                    "",
                    getString(R.string.new_user_question_answer_not_new),
                    getString(R.string.haode),
                    "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dia, int which) {
                            dia.dismiss();
                        }
                    },
                    null);
        }
    }

    /**
     * Public hook that only tells the shelf fragment to update its page state, and does nothing
     * when that fragment is absent.
     */
    public void onNoticeClick() {
        if (bookShelfFragment != null) {
            bookShelfFragment.onPageChanged(1);
        }
    }

    /**
     * Returning false means the callback consumed no message.
     */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        return false;
    }

    /**
     * Posted through the bus and received by onProcessTabReddot: 1 shows the find-tab dot and 0
     * hides it.
     */
    public void postFindTabRedDot(boolean isShow) {
        IntPair pair = new IntPair(TAB_FIND, isShow ? 1 : 0);
        EventBus.getInstance().post(pair);
    }

    /**
     * Same mechanism as postFindTabRedDot, for the profile tab.
     */
    public void postProfileTabRedDot(boolean isShow) {
        IntPair pair = new IntPair(TAB_PROFILE, isShow ? 1 : 0);
        EventBus.getInstance().post(pair);
    }

    public void showLoadingMore() {
        // Failures are ignored and leave the find-tab dot as it was. Example: the first item has
        // ShowType 6 and an update, and the second has ShowType 2 with PointVersion 5 against a
        // stored 3. The first is skipped, the second counts, and the dot is turned on.
        SiteListApi.loadBySiteType(this, 1, 0, false, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp resp) {
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                try {
                    JSONObject jData = resp.toJson();
                    if (jData != null) {
                        if (jData.optInt("Result") == 0) {
                            JSONObject json = jData.optJSONObject("Data");
                            boolean hasUpdate = false;
                            if (json != null) {
                                JSONArray arr = json.optJSONArray("Items");
                                if (arr != null && arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); ++i) {
                                        // The loop reuses the json variable for each item, which
                                        // drops the Data reference. That is harmless, because Data
                                        // is not needed after Items is read.
                                        json = arr.optJSONObject(i);
                                        if (json != null) {
                                            DiscoveryItem item = new DiscoveryItem(json, -1);
                                            // Items with ShowType 6 or ShowType 99 and above never
                                            // light the find-tab dot.
                                            boolean countsForDot = item.ShowType != 6 && item.ShowType < 99;
                                            if (countsForDot && isDiscoveryUpdated(item)) {
                                                hasUpdate = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // The dot is posted as off when nothing is updated, which clears any
                            // dot left from before.
                            postFindTabRedDot(hasUpdate);
                        }
                    }
                } catch (Exception ex) {
                    Logger.exception(ex);
                }
            }
        });
    }

    public boolean isDiscoveryUpdated(DiscoveryItem item) {
        // An item counts as updated when its PointVersion is newer than the value stored under its
        // key. A missing key defaults to 0, so any positive version counts as updated.
        long time = Long.parseLong(QDConfig.getInstance().GetSetting("Find_" + item.KeyName, "0"));
        // Example: if the stored value under Find_ plus the key name is "3", then PointVersion 5
        // returns true and PointVersion 3 returns false. A non-numeric stored value makes
        // parseLong throw, which showLoadingMore's catch logs.
        return (item.PointVersion > time);
    }

    // 处理消息中心打开第三方应用
    private void handleNotificationIntent(Intent intent) {
        if (intent != null) {
            // Intents without data only open the message centre, and only when a sender extra is
            // present. Intents with data are treated as push or deep-link launches.
            if (intent.getData() == null) {
                // 消息中心
                if (intent.hasExtra("sender")) {
                    Intent sendIntent = new Intent();
                    sendIntent.setClass(MainGroupActivity.this, MsgActivity.class);

                    // The sender is passed through unchanged to the message screen, and it is null
                    // when the extra cannot be read as that type.
                    MsgSender sender = intent.getParcelableExtra("sender");
                    sendIntent.putExtra("sender", sender);
                    startActivity(sendIntent);
                }
            } else {
                String intentString = intent.getData().toString();
                // The two notification flags each log their own event and can both fire for the
                // same intent. The addTracker branch below is chosen independently of them.
                if (intent.getBooleanExtra("xgNotification", false)) {
                    Logger.d("xg notification click---- data " + intentString);
                    if (!TextUtils.isEmpty(intentString)) {
                        UedasUidLoader.track("qd_O15",
                                true,
                                new IdNamePair(
                                        20161022,
                                        intentString
                                )
                        );
                    }
                }
                if (intent.getBooleanExtra("localNotification", false)) {
                    Logger.d("localNotification click---- data " + intentString);
                    if (!TextUtils.isEmpty(intentString)) {
                        UedasUidLoader.track("qd_O19", true, new IdNamePair(20161022, intentString));
                        AutoTracker.trackClick("SystemPush",
                                "12",
                                "layoutPush",
                                "1",
                                intentString,
                                "5",
                                null,
                                null,
                                null);
                    }
                }
                // 埋点
                if (intent.getBooleanExtra("addTracker", false)) {
                    long msgId = intent.getLongExtra("msgId", 0L);
                    trackEvent("qd_D11", false);
                    // The message state update runs on its own thread, and only for positive
                    // message ids.
                    if (msgId > 0)
                        new MessageSyncThread(msgId).start();
                } else {
                    UedasUidLoader.track("",
                            true,
                            new IdNamePair(20162001, "HtmlNav"),
                            new IdNamePair(20162002, "HtmlNav"),
                            new IdNamePair(20162003, intentString),
                            new IdNamePair(20162004, intentString.contains("refer=baidu_applink") ? "baidu_applink" : ""));

                }
                // Once the tracking above has run, the URI is handed to DeepLinkRouter for every
                // intent that carries data.
                DeepLinkRouter.updateConfig(this, intent.getData());
            }
        }
    }

    /**
     * handleBackPress calls this with false on every press that reaches it, and also with true
     * when a press confirms the exit. The event id depends on currentScreen, and any index outside
     * the four main tabs logs nothing.
     */
    public void trackTabPress(boolean isPress) {
        if (isPress) {
            if (currentScreen == TAB_BOOKSHELF) {
                trackEvent("qd_A46", false);
            } else if (currentScreen == TAB_STORE) {
                trackEvent("qd_B61", false);
            } else if (currentScreen == TAB_FIND) {
                trackEvent("qd_C124", false);
            } else if (currentScreen == TAB_PROFILE) {
                trackEvent("qd_D42", false);
            }
        } else {
            if (currentScreen == TAB_BOOKSHELF) {
                trackEvent("qd_A45", false);
            } else if (currentScreen == TAB_STORE) {
                trackEvent("qd_B60", false);
            } else if (currentScreen == TAB_FIND) {
                trackEvent("qd_C123", false);
            } else if (currentScreen == TAB_PROFILE) {
                trackEvent("qd_D41", false);
            }
        }
    }

    /**
     * Static nested class, so the thread holds no reference to the activity while it writes the
     * message state for the current user.
     */
    private static class MessageSyncThread extends Thread {
        public long msgId;

        public MessageSyncThread(long msgId) {
            this.msgId = msgId;
        }

        @Override
        public void run() {
            MessageStore.updateStateByMsgId(QDUserManager.getInstance().getUserId(), msgId, 3);
            Logger.e("全端消息", "首页消息已显示=" + msgId);
        }
    }

    /**
     * Called at the start of onTabSelected. It keys off currentScreen, so that must already hold
     * the new page. An index outside the four main tabs logs nothing.
     */
    private void trackTabExposure() {
        if (currentScreen == TAB_BOOKSHELF) {
            trackEvent("qd_A03", false);
        } else if (currentScreen == TAB_STORE) {
            trackEvent("qd_B01", false);
        } else if (currentScreen == TAB_FIND) {
            trackEvent("qd_C01", false);
        } else if (currentScreen == TAB_PROFILE) {
            trackEvent("qd_D01", false);
        }
    }

    private void loginYwUser() {
        Logger.d("-----------------开始续期了-----------------");
        // A missing guid is parsed as 0 and a missing key as an empty string. Only a successful
        // renewal saves new credentials.
        LoginConfig.requestWithDelay(this, Long.valueOf(QDConfig.getInstance().GetSetting("SettingYWGuid", "0")), QDConfig.getInstance().GetSetting("SettingYWKey", ""), new LoginCallback() {
            @Override
            public void onBool(boolean success) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onNestedCallback(CaptchaCallback callback, String key, String t) {
            }

            @Override
            public void onSuccessWithFlag(String captchaUrl, String key, boolean success) {
            }

            @Override
            public void onSuccess(String captchaTicket, String key) {
            }

            @Override
            public void onFailure(String browserUrl, String key) {
            }

            @Override
            public void onArray(JSONArray types) {
            }

            @Override
            public void onErrorWithData(int code, String msg, JSONObject json) {
            }

            // onJson is the only callback that acts; every other override is empty, so errors and
            // captcha prompts are dropped. optLong and optString supply defaults for absent fields
            // instead of throwing, and both values go to UserLogin.login.
            @Override
            public void onJson(JSONObject json) {
                Logger.d("-----------------续期成功了-----------------");
                if (json != null) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        long ywGuid = jsonObject.optLong("ywGuid");
                        String ywKey = jsonObject.optString("ywKey");
                        UserLogin.login(ywKey, ywGuid, "", null);
                    }
                }
            }
        });
    }

    /**
     * Used only by onStop. It is true when PowerManager reports that the screen is not on.
     */
    private boolean isScreenOff() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isScreenOn();
    }

    private boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns false when the process list is null. Only the main process, whose name equals
        // the package name, counts as foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            String packageName = this.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources for both animations turn off the close transition for every finish of
        // this activity.
        overridePendingTransition(0, 0);
    }

    @Subscribe
    public void onProcessTabReddot(IntPair intPair) {
        // The first value is the page id and the second is the dot state. An unknown id writes
        // onto a throwaway TabItem, but the strip is still redrawn.
        if (intPair != null && pagerAdapter != null) {
            pagerAdapter.getTabByPageId(intPair.getFirst()).setRedDotState(intPair.getSecond());
            tabStrip.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onProcessTabScrollTop(ScrollStateEvent item) {
        // The tab strip is redrawn only when the stored scroll-top state actually changes.
        if (item != null && pagerAdapter.getTabByPageId(item.getPageId()).getScrollTopState() != item.getState()) {
            pagerAdapter.getTabByPageId(item.getPageId()).setScrollTopState(item.getState());
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * Splash positions 1 to 4 pick the first four source names. The last two entries are used only
     * by positions 5 and 6.
     */
    private void trackTabShow(int position, String url) {
        String[] sources = new String[]{"QDBookShelfPagerFragment", "QDBookStorePagerFragment", "FindFragment", "QDAccountFragment", "DalsaTorStorePagerFragment", "QDAudioStorePagerFragment"};
        // Positions are 1-based and index a six-entry array. A position outside 1..6 throws
        // ArrayIndexOutOfBoundsException.
        AutoTracker.trackImpression(sources[position - 1], String.valueOf(position), "8", url, "5", "bkt", null);
    }

    /**
     * Indexes the same array as trackTabShow, with the same 1-based rule, and logs a click instead
     * of an impression.
     */
    private void trackTabAdShow(int position, String url) {
        String[] sources = new String[]{"QDBookShelfPagerFragment", "QDBookStorePagerFragment", "FindFragment", "QDAccountFragment", "DalsaTorStorePagerFragment", "QDAudioStorePagerFragment"};
        AutoTracker.trackClick(sources[position - 1], "8", "layoutAD", String.valueOf(position), url, "5", null, "bkt", null);
    }

    private void handleBackPress() {
        trackTabPress(false);
        // The first back press shows a toast and opens a 2500 ms window. A second press inside
        // that window exits the app. The Timer thread resets the flag off the main thread.
        if (!exitPending) {
            // The toast lasts 3000 ms, longer than the 2500 ms window. Example: presses at 0 ms
            // and 1800 ms exit. Presses at 0 ms and 2600 ms show the toast a second time and start
            // a new window.
            QDToast.show(this, String.format(getString(R.string.queding_tuichu_qidian_new), AppInfoUtil.getAppName(this)), 3000);
            exitPending = true;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2500);
        } else {
            trackTabPress(true);
            ActivityRegistry.getInstance().restartApp(this);
        }
    }

    /**
     * Set by any successful callback, even when Result is not 0 or the list is empty. It is never
     * set while the user is logged out or pulls are disabled, so each resume calls showHeader
     * again.
     */
    boolean messagesLoaded = false;
    public void showHeader() {
        if(QDUserManager.getInstance().isLogin() && !AppConfig.isMessagePullDisabled()) {
            GeneralApi.loadPromoContent(this,new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    messagesLoaded = true;
                    if(resp.toJson() != null && "0".equals(resp.toJson().optString("Result"))){
                        if (resp.toJson().optJSONObject("Data") != null) {
                            JSONArray array = resp.toJson().optJSONObject("Data").optJSONArray("MsgList");
                            if (array != null && array.length() > 0) {
                                // At most five messages per pull are queued for pop-up. The rest
                                // are stored or skipped and only logged.
                                int i = 0; //当前弹出多少条
                                for (int j = 0; j < array.length(); j++) {
                                    // Each message is tagged with the current user token id and
                                    // marked as needing a receipt before it is stored.
                                    Message message = new Message(array.optJSONObject(j), AppConfig.getInstance().getUserTokenId());
                                    message.isNeedReceipt = 1;
                                    long msgId = MessageStore.insertMessage(message);
                                    // -1 is taken to mean the message already exists. It is queued
                                    // again only when no unread format-7 copy is stored.
                                    if(msgId != -1){
                                        // Example: with seven new messages in one pull, all seven
                                        // are inserted into the store, the first five are queued
                                        // for pop-up, and the last two are only logged.
                                        if(i<5){
                                            PendingMsgManager.getInstance().putMsg(message);
                                            i++;
                                            Logger.e("全端消息", i +"  主动拉取消息成功加入数据库 弹" + message.MessageId);
                                        } else {
                                            Logger.e("全端消息", "主动弹超过五条不处理" + message.MessageId);
                                        }
                                    } else {
                                        if(!MessageStore.isFormat7MessageRead(QDUserManager.getInstance().getUserId(),message.MessageId)){
                                            if(i<5){
                                                PendingMsgManager.getInstance().putMsg(message);
                                                i++;
                                                Logger.e("全端消息", i +"  主动拉取消息数据库中已存在 弹" + message.MessageId);
                                            } else {
                                                Logger.e("全端消息", "主动弹超过五条不处理" + message.MessageId);
                                            }
                                        } else {
                                            Logger.e("全端消息", "主动拉取消息加入数据库失败" + message.MessageId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the permission request made in hasStoragePermission. Denial shows
        // a dialog that cannot be closed or dismissed by tapping outside.
        if (requestCode == 1) {
            if (ScreenUtil.needsRuntimePermission()) {
                // The permission is rechecked through PermissionHelper with a final false flag,
                // instead of reading grantResults. The dialog is created once and shown again on
                // later denials.
                boolean hasPermission = PermissionHelper.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, false);
                if (!hasPermission) {
                    if (permissionDialog == null) {
                        permissionDialog = new PermissionRequestDialog(this);
                        permissionDialog.setCanceledOnTouchOutside(false);
                        permissionDialog.setCancelButtonVisible(false);
                    }
                    permissionDialog.show();
                } else {
                    // On a grant, only the book-opening part is replayed, not the notification or
                    // screen-extra handling of the stored intent.
                    if (hasPendingIntent && pendingIntent != null) {
                        handleOpenBook(pendingIntent);
                    }
                }
            }
        }
    }

    @Subscribe
    public void handleTTSNotificationEvent(SyncEvent item) {
        // Other event types are ignored. The task is brought forward only when the ActivityManager
        // service is available.
        switch (item.getType()) {
            // Type 110 collapses the notification shade and brings this task to the front.
            case 110:
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (activityManager != null) {
                    collapseStatusBar(this);
                    activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                }
                break;
        }
    }

    /**
     * Static, so any Context can call it. The statusbar service is reached through reflection, and
     * a null service or missing method ends in the catch below.
     */
    public static void collapseStatusBar(Context ctx) {
        try {
            // 1.得到状态栏所对应的管理者
            Object statusBarManager = ctx.getSystemService("statusbar");
            // 2.得到StatusBarManader的字节码文件
            Class<?> clazz = statusBarManager.getClass();
            Method method;
            // On API 16 and below the hidden status-bar method is named collapse, and from API 17
            // on it is named collapsePanels. Any reflection failure is caught and reported.
            if (Build.VERSION.SDK_INT <= 16) {
                method = clazz.getMethod("collapse");
            } else {
                method = clazz.getMethod("collapsePanels");
            }
            method.invoke(statusBarManager);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

}
