/*
 * Common superclass for the app's activities, wrapping the standard lifecycle with shared window,
 * tracking and navigation behaviour. onCreate sets up the AppCompat delegate, the optional
 * auto-tracking hook, portrait lock, locale, status-bar styling, broadcast receivers and the
 * Chinese-converter listener, and onDestroy releases most of them again. setContentView can wrap
 * the layout in a shared toolbar and overlays a global message view. onResume reloads the eye-care
 * and night settings into eyeCareMode and nightMode, and showHeader turns them into a tinted
 * full-window overlay. The remaining helpers build intents for the browser, recharge, book-detail
 * and login screens, and the AutoTrackerBinder methods forward to the hooked tracker.
 */
package com.jaltelio.QDReader.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.QDApplication;
import com.jaltelio.QDReader.activity.ActivityRegistry;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerBinder;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.autotracker.TrackingWindowCallback;
import com.jaltelio.QDReader.autotracker.util.ViewNameHelper;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.core.text.UrlUtils;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.CleanupHelper;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.common.ResponseListener;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.widget.abslistview.QDGridView;
import com.jaltelio.QDReader.framework.widget.abslistview.QDListView;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.framework.widget.swipeback.SwipeBackActivity;
import com.jaltelio.QDReader.framework.widget.swipeback.core.SwipeBackLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.receiver.NetworkStateChangeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.MsgGlobalClientView;
import com.jaltelio.QDReader.ui.widget.StatusBarView;
import com.jaltelio.QDReader.util.AppInfoUtil;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.ChineseConverter;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends SwipeBackActivity implements AutoTrackerBinder, ChineseConverter.LanguageChangeListener {

    /**
     * Passed as the window type of the eye-care overlay's WindowManager.LayoutParams in
     * showHeader; the value comes from ThemeSettings.
     */
    private static final int overlayWindowType = ThemeSettings.getRequestCode();
    /**
     * Static, so every instance sees the same value; while it is false, onResume of any activity
     * other than DiscussAreaActivity sends a position broadcast.
     */
    protected static boolean discussAreaShown = false;
    private AppCompatDelegate actionBarDelegate;
    /**
     * Set only when AutoTracker is enabled at onCreate, otherwise null; every forwarding method
     * below checks it before use.
     */
    private AutoTrackerBinder autoTracker;
    /**
     * Full-window tint view for eye-care and night mode. showHeader creates it lazily and reuses
     * it, and overlayAdded records whether it is currently added to the window manager.
     */
    private View statusBarOverlay;
    private WindowManager.LayoutParams overlayLayoutParams;
    private boolean overlayAdded;
    /* common toolbar */
    protected Toolbar toolbar;
    protected LinearLayout titleLayout;
    protected AppCompatTextView titleTextView;
    protected AppCompatTextView subTitleTextView;
    protected AppCompatTextView moreTextView;
    /**
     * Read by setContentView, so setToolbarEnabled or setToolbarStyle must be called before the
     * layout is set for the toolbar wrapper to appear.
     */
    private boolean toolbarEnabled = false;
    private boolean transparentToolbarBg = false;
    /**
     * Selects the status-bar variant in onNoticeClick and applyStatusBarTint; changed through
     * setTransparent.
     */
    private boolean lightStatusBar = false;
    /**
     * Loaded from ThemeSettings.getNightMode by showFooter; a value of 1 shows the eye-care tint
     * and wins over nightMode in showHeader.
     */
    public int eyeCareMode;
    /**
     * Loaded from ThemeSettings.getEyeProtection by showFooter; a value of 1 shows the overlay
     * tint only when eyeCareMode is not 1.
     */
    public int nightMode;
    protected boolean immersive = false;
    /**
     * Event ids already sent with checkDup, kept per activity instance so a deduplicated event
     * goes out at most once for that instance.
     */
    private ArrayList<String> loggedEvents = new ArrayList<String>();
    protected String simpleClassName = getClass().getSimpleName();
    protected String className = getClass().getName();
    /**
     * Read in onCreate before super.onCreate, so setAutoOrientation has an effect only when it is
     * called before onCreate runs.
     */
    boolean autoOrientation = true;
    private NetworkStateChangeReceiver networkReceiver;

    /**
     * Created in onCreate only for non-splash screens other than GuidActivity, and only when the
     * SettingFirstOpenApp setting is not "0"; every later use null-checks it.
     */
    private MsgGlobalClientView msgGlobalView;

    // 延迟创建 AppCompat 委托
    @Override
    public AppCompatDelegate getDelegate() {
        if (actionBarDelegate == null) {
            actionBarDelegate = AppCompatDelegate.create(this, this);
        }
        return actionBarDelegate;
    }

    /**
     * Steps run in a fixed order: context and delegate first, then tracking, orientation and
     * locale before super.onCreate, then registration of what onDestroy later releases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getApplication() != null) {
            AppContext.setApplication(getApplication());
        }

        // The AppCompat delegate takes the window's callback when it is created: it is created before the
        // tracker wraps that callback, so that setSupportActionBar still sees the activity.
        getDelegate();
        // 自动打点
        if (!(this instanceof QDBrowserActivity)) {
            // QDBrowserActivity is not hooked, so autoTracker stays null there and the tracking
            // calls do nothing for that screen.
            initAutoTracker();
        }

        className = this.getClass().getName();
        // Locks to portrait unless autoOrientation was cleared beforehand.
        if (autoOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // cache & apply language settings
        LocaleUtil.initLocale(this);

        super.onCreate(savedInstanceState);

        // Registers this instance with the shared registry; onDestroy removes it again.
        ActivityRegistry.getInstance().addActivity(this);

        // MainGroupActivity with night mode 1 gets the primary colour with a fixed flag value.
        // Reader and splash screens skip status-bar styling here, and every other screen goes
        // through onNoticeClick.
        if (this instanceof MainGroupActivity && ThemeSettings.getNightMode() == 1) {
            StatusBarUtil.applyStatusBarColorWithFlags(this, getPrimaryColor(), 0x7f);
        } else if (!(this instanceof QDReaderActivity) && !(this instanceof QDReaderLiteActivity) &&
                !(this instanceof SplashActivity) && !(this instanceof SplashImageActivity) && !(this instanceof SplashH5Activity)) {
            onNoticeClick();
        }

        // Connectivity callbacks are opt-in: getNetworkCallback returns null by default, in which
        // case no network receiver is created or registered.
        NetworkStateChangeReceiver.ConnectedListener connectedListener = getNetworkCallback();
        if (connectedListener != null && connectedListener instanceof NetworkStateChangeReceiver.ConnectedListener) {
            networkReceiver = new NetworkStateChangeReceiver();
            networkReceiver.setConnectedListener(connectedListener);
            registerReceiverSafely(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // Splash screens skip the risk handler, the swipe-back listener and the global message
        // view.
        if (!(this instanceof SplashActivity) && !(this instanceof SplashImageActivity) && !(this instanceof SplashH5Activity)) {
            initRiskHandler();
            initSwipeBack();
            if (!(this instanceof GuidActivity)
                    && !"0".equals(QDConfig.getInstance().GetSetting("SettingFirstOpenApp", "0"))) {
                msgGlobalView = new MsgGlobalClientView(this);
            }
        }

        // watching audio player state
        registerReceiverSafely(audioReceiver, new IntentFilter(AudioActions.ACTION_PLAYER_STATE));

        // Paired with the audio receiver registered just above; both are unregistered in
        // onDestroy.
        registerReceiverSafely(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        // onChanged is called through this listener when the Chinese conversion mode changes; the
        // listener is removed at the end of onDestroy.
        ChineseConverter.getInstance().addListener(this);
    }

    /**
     * Null receivers are ignored, and a failed registration is logged instead of aborting
     * onCreate.
     */
    protected void registerReceiverSafely(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (receiver == null) {
            return;
        }

        try {
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    protected void unregisterReceiverSafely(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }

        try {
            // Unregistering a receiver that never got registered throws IllegalArgumentException
            // on Android; the catch turns that into a log entry.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // With tracking on, plain ListView and GridView tags are swapped for QDListView and
        // QDGridView. The names are compared exactly, so fully qualified tags fall through to the
        // default.
        if (AutoTracker.isEnabled()) {
            if (("ListView").equals(name)) {//如果是ListView
                QDListView listView = new QDListView(context, attrs);
                return listView;
            }
            if (("GridView").equals(name)) {
                return new QDGridView(context, attrs);
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates through the tracking inflater when tracking is enabled. Either way, the result
        // goes through setContentView(View) so that toolbar wrapping and the message overlay still
        // apply.
        setContentView(AutoTracker.isEnabled() ? AutoTrackerLayoutInflater.inflateView(this, layoutResID, null)
                : View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // In toolbar mode the given view becomes the child of content_container inside
        // R.layout.toolbar, and that wrapper becomes the real content view.
        if (toolbarEnabled) {
            LinearLayout mRoot = (LinearLayout) View.inflate(this, R.layout.toolbar, null);
            FrameLayout mFrContainer = (FrameLayout) mRoot.findViewById(R.id.content_container);
            mFrContainer.addView(view);
            mRoot.setClipToPadding(false);
            // fitsSystemWindows makes the wrapper inset its content below the system bars.
            mRoot.setFitsSystemWindows(true);
            if (transparentToolbarBg) {
                // Only the content container is made transparent; the toolbar keeps its own
                // background.
                mFrContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            }
            super.setContentView(mRoot);
            // initToolbar must come after super.setContentView, because it looks the toolbar up by
            // id in the installed layout.
            initToolbar();
        } else {
            if (view instanceof ViewGroup) {
                ((ViewGroup)view).setClipToPadding(false);
            }
            // Reader and splash screens keep their root without fitsSystemWindows, so their
            // content is not inset for the system bars.
            if (!(this instanceof QDReaderActivity) && !(this instanceof QDReaderLiteActivity) &&
                    !(this instanceof SplashActivity) && !(this instanceof SplashImageActivity) && !(this instanceof SplashH5Activity)) {
                view.setFitsSystemWindows(true);
            }
            super.setContentView(view);
        }

        // The message view is stacked over the content at full width and wrap height. Any
        // exception while adding it, such as the view already having a parent, is logged rather
        // than thrown.
        if (msgGlobalView != null) {
            try {
                // From API 21 it goes through addContentView; on older versions it is attached
                // straight to the decor view.
                if (Build.VERSION.SDK_INT >= 21) {
                    addContentView(msgGlobalView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    ((ViewGroup) getWindow().getDecorView()).addView(msgGlobalView,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception e2) {
                Logger.exception(e2);
            }
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        // With tracking on, every inflation through this inflater is wrapped, so views inflated by
        // subclasses are tracked too.
        if (AutoTracker.isEnabled()) {//判断打点是否开启
            return AutoTrackerLayoutInflater.wrap(super.getLayoutInflater());
        }
        return super.getLayoutInflater();
    }

    protected void initToolbar() {
        // If the current layout has no R.id.toolbar, all toolbar fields stay null and the
        // null-checking helpers below do nothing.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            titleLayout = toolbar.findViewById(R.id.layoutTitle);
            titleTextView = toolbar.findViewById(R.id.mTitleTextView);
            subTitleTextView = toolbar.findViewById(R.id.mSubTitleTextView);
            // The toolbar layout is expected to contain all four title views, because moreTextView
            // is used without a null check right after this.
            moreTextView = toolbar.findViewById(R.id.mMoreTextView);
            // Hide more by default
            moreTextView.setVisibility(View.GONE);

            // 添加布局监听器，在布局完成后调整title的位置
            moreTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs after each global layout pass, so the title re-centres whenever the
                    // more button appears, hides or changes width.
                    adjustTitlePadding();
                }
            });

            // The built-in title is switched off because titleTextView shows the title instead;
            // the up arrow is enabled and its click finishes the activity.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 调整title的位置
     */
    protected void adjustTitlePadding(){
        // Balances left and right padding so the title stays visually centred between the
        // navigation inset and the more button. Example: an inset of 48px plus 3dp (9px at density
        // 3) gives 57, and a hidden more button gives 0.
        int startPadding = toolbar.getCurrentContentInsetLeft() + DensityUtil.dpToPx(3.0F);
        int endPadding = moreTextView.getVisibility() == View.GONE ? 0 : moreTextView.getMeasuredWidth();
        //在设置填充前判断start和end填充值的大小，决定最终的填充值
        if(startPadding > endPadding){
            // Start side wider: right padding is set to startPadding. In the example, right
            // padding is 0, so rightDiff is 57 and padding becomes (0,0,57,0). On the next pass
            // rightDiff is 0 and nothing changes, so layout passes stop re-setting it.
            int rightDiff = startPadding - titleLayout.getPaddingRight();
            if(rightDiff!=0&&titleLayout.getPaddingLeft()!=rightDiff){
                titleLayout.setPadding(0,0,startPadding,0);
            }
        }else if(startPadding < endPadding){
            // More button wider: with a 120px button and startPadding 57, expectedStart is 63.
            // Padding becomes (63,0,120,0), so left content reaches 57+63=120, matching the right.
            int expectedStart = endPadding - startPadding;
            int startDiff = Math.abs(expectedStart - titleLayout.getPaddingLeft());
            int endDiff = Math.abs(endPadding - titleLayout.getPaddingRight());
            if(startDiff!=0 || endDiff!=0){
                titleLayout.setPadding(expectedStart,0,endPadding,0);
            }
        }else{
            // Equal widths need no extra start padding, so only the end padding is kept.
            titleLayout.setPadding(0,0,endPadding,0);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Looks the title view up by id on every call instead of using the field, so it also works
        // before initToolbar has run.
        AppCompatTextView titleTextView = findViewById(R.id.mTitleTextView);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleRes) {
        super.setTitle(titleRes);
        // Resolves the resource to text and reuses the CharSequence overload, which also updates
        // the custom title view.
        setTitle(getText(titleRes));
    }

    public void setSubTitle(CharSequence title) {
        // Also sets the window title; the subtitle view becomes visible on the first call and
        // stays visible until hideSubTitle.
        super.setTitle(title);
        if (subTitleTextView != null) {
            subTitleTextView.setText(title);
            subTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes drawable 0, which clears any icon already on the more button.
     */
    public void setMoreButton(String title, final View.OnClickListener listener) {
        setMoreButton(title, 0, 0, listener);
    }

    protected void setToolbarNavIcon(int drawableRes) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(drawableRes);
        }
    }

    public void setMoreIcon(int res, final View.OnClickListener listener) {
        setMoreButton(null, res, 0, listener);
    }

    /**
     * Unlike the other more-button helpers this has no null check, so it must only be called after
     * initToolbar has found the toolbar.
     */
    public void setMoreVisible(boolean isVisible) {
        if (isVisible) {
            moreTextView.setVisibility(View.VISIBLE);
        } else {
            moreTextView.setVisibility(View.GONE);
        }
    }

    public void setMoreClickListener(final View.OnClickListener listener) {
        // Shows the default "more" icon with no text change.
        setMoreButton(null, R.drawable.v7_ic_gengduo_heise, 0, listener);
    }

    /**
     * Blank text leaves the current text and visibility alone. A positive drawable id shows the
     * icon at the end and makes the button visible, while 0 or less clears all compound drawables.
     * A positive colour id sets the text colour.
     */
    public void setMoreButton(String title, int drawableId, int textColorId, final View.OnClickListener listener) {
        if (moreTextView != null) {
            if (!FormatUtils.isBlank(title)) {
                moreTextView.setVisibility(View.VISIBLE);
                moreTextView.setText(title);
            }
            if (drawableId > 0) {
                moreTextView.setVisibility(View.VISIBLE);
                moreTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
            } else {
                moreTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (textColorId > 0) {
                moreTextView.setTextColor(ContextCompat.getColor(this, textColorId));
            }
            // The listener is replaced on every call, including with null.
            moreTextView.setOnClickListener(listener);
        }
    }

    protected void setMoreTextColor(int colorId) {
        if (moreTextView != null) {
            moreTextView.setTextColor(ContextCompat.getColor(this, colorId));
        }
    }

    protected void hideSubTitle() {
        if (subTitleTextView != null && subTitleTextView.getVisibility() != View.GONE) {
            subTitleTextView.setVisibility(View.GONE);
        }
    }

    protected void hideMore() {
        if (moreTextView != null && moreTextView.getVisibility() != View.GONE) {
            moreTextView.setVisibility(View.GONE);
        }
    }

    protected void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
    }

    /**
     * The argument is used directly as a colour value, not a resource id;
     * setWhiteToolbarBackground resolves its resource before passing it.
     */
    protected void setToolbarBackground(int colorId) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(colorId);
        }
    }

    /**
     * Like setToolbarEnabled, this only stores flags, which setContentView reads later.
     */
    protected void setToolbarStyle(boolean enabled, boolean transparentBg) {
        setToolbarEnabled(enabled);
        transparentToolbarBg = transparentBg;
    }

    protected void setWhiteToolbarBackground() {
        setToolbarBackground(getColorById(R.color.app_background_white));
    }

    /**
     * Reapplies status-bar styling for the new mode and pushes the message view down by the
     * status-bar height so it is not hidden under the bar.
     */
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
        onNoticeClick();

        if (msgGlobalView != null) {
            msgGlobalView.setPaddingTop(StatusBarUtil.getStatusBarHeight(this));
        }
    }

    /**
     * Picks one of four status-bar treatments from immersive and lightStatusBar. Non-immersive:
     * the primary colour, either plain or via applyStatusBarColor. Immersive: fully transparent
     * when lightStatusBar is set, otherwise the plain variant. Nothing happens when
     * isStatusBarEnabled returns false.
     */
    private void onNoticeClick() {
        if (isStatusBarEnabled()) {
            if (!immersive) {
                if (lightStatusBar) {
                    StatusBarUtil.applyStatusBarColor(this, getPrimaryColor());
                } else {
                    applyStatusBarColor();
                }
            } else if (lightStatusBar) {
                StatusBarUtil.applyTransparentStatusBar(this);
            } else {
                applyPlainStatusBar();
            }
        }
    }

    public void setTransparent(boolean transparent) {
        lightStatusBar = transparent;
        onNoticeClick();
    }

    /**
     * Returns true here; an override returning false stops onNoticeClick from touching the status
     * bar.
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The framework teardown runs first, then this class releases what it set up in onCreate
        // and showHeader.
        super.onDestroy();
        // The tracker returned by AutoTracker.hookActivity is treated as a TrackingWindowCallback
        // here and in onStart and onStop.
        if (autoTracker != null) {
            ((TrackingWindowCallback) autoTracker).clear();
        }
        // Releases the message view only for non-splash screens; it is null for splash screens
        // anyway.
        if ((!(this instanceof SplashActivity)) && (!(this instanceof SplashImageActivity)) && (!(this instanceof SplashH5Activity))
                && msgGlobalView != null) {
            msgGlobalView.release();
        }

        // The overlay was added straight to the WindowManager, so it must be removed before the
        // window goes away, or Android reports a leaked window.
        if (statusBarOverlay != null && overlayAdded && ViewCompat.isAttachedToWindow(statusBarOverlay)) {
            try {
                getWindowManager().removeViewImmediate(statusBarOverlay);
                overlayAdded = false;
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        ActivityRegistry.getInstance().removeActivity(this);
        // QDToast.toasts is a static list shared across activities and is cleared whenever any
        // activity is destroyed.
        if (!QDToast.toasts.isEmpty()) {
            QDToast.toasts.clear();
        }
        unregisterReceiverSafely(audioReceiver);
        unregisterReceiverSafely(localeReceiver);

        // The listener is detached before unregistering, so a broadcast still being delivered
        // cannot call back into this destroyed activity.
        if (networkReceiver != null) {
            networkReceiver.clearConnectedListener();
            unregisterReceiverSafely(networkReceiver);
        }

        // Cancels HTTP requests tagged with this activity, so their callbacks do not run against a
        // destroyed screen.
        QDHttpClient.cancelByContext(this);

        // 回收Activity
        CleanupHelper.release(this);
        CleanupHelper.releaseAll();
        CleanupHelper.releaseApplication(getApplication());

        // When the application has a LeakCanary RefWatcher, this activity is watched so that it is
        // reported if it is still reachable after destroy.
        RefWatcher refWatcher = QDApplication.getRefWatcher(this);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
        ChineseConverter.getInstance().removeListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Hook for connectivity callbacks; onCreate registers a network receiver only when this
     * returns non-null.
     */
    protected NetworkStateChangeReceiver.ConnectedListener getNetworkCallback() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads eyeCareMode and nightMode from ThemeSettings, so a change made on another screen
        // shows up when returning here.
        showFooter();
        if (!(this instanceof SplashActivity) && !(this instanceof SplashImageActivity) && !(this instanceof SplashH5Activity)
                && msgGlobalView != null) {
            msgGlobalView.registerListener();
        }

        // Dark status-bar text for ordinary screens; immersive and home or reader screens are
        // skipped.
        showLoadingMore();
        // Applies the overlay for the freshly loaded modes; this has no effect until the window
        // has a token.
        showHeader();

        // With the static flag false, every resume outside DiscussAreaActivity reports the
        // location string "DiscussAreaActivity" together with the book and chapter ids.
        if (!(this instanceof DiscussAreaActivity) && !discussAreaShown) {
            sendPositionBroadcast("DiscussAreaActivity");
        }

        // Shows or refreshes the floating audio cover while playback is running.
        updateAudioFloat(this);
    }

    // 窗口就绪后刷新护眼遮罩
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // showHeader returns early while the decor view has no window token, so an earlier call
        // from onResume may have done nothing; this call covers that case.
        showHeader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the message listener is active only while the screen is in the
        // foreground.
        if (!(this instanceof SplashActivity) && !(this instanceof SplashImageActivity) && !(this instanceof SplashH5Activity)
                && msgGlobalView != null) {
            msgGlobalView.unregisterListener();
        }
    }

    /**
     * Default of -1 for both ids, which sendPositionBroadcast sends unless getBookId and
     * getChapterId are overridden.
     */
    public long getBookId() {
        return -1;
    }

    public long getChapterId() {
        return -1;
    }

    /**
     * Broadcasts the location string along with the book and chapter ids from getBookId and
     * getChapterId.
     */
    public void sendPositionBroadcast(String location) {
        Intent intent = new Intent("com.jaltelio.QDReader.service.ACTION_SEND_POSITION");
        intent.putExtra("position", location);
        intent.putExtra("bookid", getBookId());
        intent.putExtra("chapterid", getChapterId());
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used by openLoginDialog and showRewardDialog, so a
        // successful login from either one reaches onLoginResult.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onLoginResult();
        }
    }

    public void trackEvent(String eventId, boolean checkDup) {
        trackEvent(eventId, checkDup, false);
    }

    /**
     * Makes the same call as trackEvent(eventId, checkDup): no animation bonus and no id pairs.
     */
    public void trackOnce(String eventId, boolean checkDup) {
        trackEvent(eventId, checkDup, false);
    }

    /**
     * With checkDup, the first call records the id and sends it, and later calls with the same id
     * return early. For example, "qd_O17" sent twice with checkDup true goes out once per activity
     * instance. Without checkDup, the event is sent every time and is not recorded.
     */
    public void trackEvent(String eventId, boolean checkDup, boolean withAnimBonus, IdNamePair... idNamePair) {
        if (checkDup) {
            if (loggedEvents.contains(eventId)) {
                return;
            }
            loggedEvents.add(eventId);
        }
        UedasUidLoader.track(eventId, withAnimBonus, idNamePair);
    }

    /**
     * Resolves a theme attribute through a one-element TypedArray; the finally block recycles it
     * even though the value is returned from inside the try.
     */
    public Drawable getDrawableFromAttr(int attrId) {
        TypedArray a = obtainStyledAttributes(new int[]{attrId});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns 0 when the attribute cannot be resolved as a colour.
     */
    public int getColorFromAttr(int attrId) {
        TypedArray a = obtainStyledAttributes(new int[]{attrId});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public int getColorById(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    /**
     * Opens the login dialog with no transition animation; the result comes back to
     * onActivityResult under request code 100.
     */
    public void openLoginDialog() {
        Intent intent = new Intent();
        intent.setClass(this, QDLoginDialogActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the full login screen under the same request code 100 as openLoginDialog.
     */
    public void showRewardDialog() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, QDLoginActivity.class);
        startActivityForResult(mIntent, 100);
    }

    /**
     * REORDER_TO_FRONT brings an existing reader activity in the task to the front instead of
     * stacking a new one.
     */
    public void startReaderActivity(Intent intent) {
        intent.setClass(this, QDReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Returns the login state without showing the failed-login toast.
     */
    public boolean isRefreshing() {
        return checkLoginState(false);
    }

    /**
     * When asked, it first shows the error toast if the SettingLoginOut setting reads
     * "LoginFailed". The returned value comes only from QDUserManager.
     */
    public boolean checkLoginState(boolean showPrompt) {
        if (showPrompt && "LoginFailed".equals(QDConfig.getInstance().GetSetting("SettingLoginOut", "0"))) {
            QDToast.show(this, ErrorCode.getResultMessage(-20030),
                    false, ToastUtil.getToastHost(this));
        }

        return QDUserManager.getInstance().isLogin();
    }

    /**
     * Empty hook called from onActivityResult after a successful login result.
     */
    protected void onLoginResult() {
    }

    public void openUrl(String url, String source) {
        if (url == null) {
            return;
        }

        if (url.toLowerCase().startsWith("qdreader") || url.toLowerCase().startsWith("qdgame")) {
            DeepLinkRouter.routeWithSource(this, Uri.parse(url), source);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.exception(e);
            }
        }
    }

    public void openLink(String url) {
        if (url == null) {
            return;
        }

        // Same split as openUrl, but it only matches the longer "qdreaderhant" prefix and hands
        // the Uri to DeepLinkRouter.updateConfig instead of routing it.
        if (url.toLowerCase().startsWith("qdreaderhant") || url.toLowerCase().startsWith("qdgame")) {
            DeepLinkRouter.updateConfig(this, Uri.parse(url));
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.exception(e);
            }
        }
    }

    public void openBrowser(String url) {
        if (url == null) {
            return;
        }
        if (url.toLowerCase().startsWith("http://")) {
            url = url.replace("http://", "https://")
                    .replace("Http://", "https://")
                    .replace("HTTP://", "https://");
        }
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBrowserActivity.class);
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    /**
     * 打开浏览器，可获取到返回值
     */
    public void openBrowserForResult(String url, int requestCode) {
        if (url == null) {
            return;
        }
        if (url.toLowerCase().startsWith("http://")) {
            url = url.replace("http://", "https://")
                    .replace("Http://", "https://")
                    .replace("HTTP://", "https://");
        }
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBrowserActivity.class);
        intent.putExtra("Url", url);
        startActivityForResult(intent, requestCode);
    }

    public void openBrowserWithMode(String url, String viewMode) {
        if (url == null) {
            return;
        }
        if (url.toLowerCase().startsWith("http://")) {
            url = url.replace("http://", "https://")
                    .replace("Http://", "https://")
                    .replace("HTTP://", "https://");
        }
        // This variant, like the option variants below, also passes the url through
        // UrlUtils.toGlobalUrl, which openBrowser and openBrowserForResult do not.
        url = UrlUtils.toGlobalUrl(this, url);
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBrowserActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("viewMode", viewMode);
        startActivity(intent);
    }

    /**
     * Shorthand for openBrowserWithOptions with the share button off.
     */
    public void openBrowserWithBottom(String url, boolean canShowBottomBar) {
        openBrowserWithOptions(url, canShowBottomBar, false);
    }

    /**
     * The flags travel as the isShowBottom and isShowShare extras to QDBrowserActivity.
     */
    public void openBrowserWithOptions(String url, boolean canShowBottomBar, boolean canShowShareBtn) {
        if (url == null) {
            return;
        }
        if (url.toLowerCase().startsWith("http://")) {
            url = url.replace("http://", "https://")
                    .replace("Http://", "https://")
                    .replace("HTTP://", "https://");
        }
        url = UrlUtils.toGlobalUrl(this, url);
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBrowserActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("isShowBottom", canShowBottomBar);
        intent.putExtra("isShowShare", canShowShareBtn);
        startActivity(intent);
    }

    /**
     * Adds the isShowRefresh extra to the options of openBrowserWithOptions.
     */
    public void openBrowserWithRefresh(String url, boolean canShowBottomBar, boolean canShowShareBtn, boolean canShowReloadBtn) {
        if (url == null) {
            return;
        }
        if (url.toLowerCase().startsWith("http://")) {
            url = url.replace("http://", "https://")
                    .replace("Http://", "https://")
                    .replace("HTTP://", "https://");
        }
        url = UrlUtils.toGlobalUrl(this, url);
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBrowserActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("isShowBottom", canShowBottomBar);
        intent.putExtra("isShowShare", canShowShareBtn);
        intent.putExtra("isShowRefresh", canShowReloadBtn);
        startActivity(intent);
    }


    /**
     * Same as openBrowserWithRefresh, plus the isCheckIn extra.
     */
    public void openBrowserCheckIn(boolean isCheckIn, String url, boolean canShowBottomBar, boolean canShowShareBtn, boolean canShowReloadBtn) {
        if (url == null) {
            return;
        }
        if (url.toLowerCase().startsWith("http://")) {
            url = url.replace("http://", "https://")
                    .replace("Http://", "https://")
                    .replace("HTTP://", "https://");
        }
        url = UrlUtils.toGlobalUrl(this, url);
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBrowserActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("isShowBottom", canShowBottomBar);
        intent.putExtra("isShowShare", canShowShareBtn);
        intent.putExtra("isShowRefresh", canShowReloadBtn);
        intent.putExtra("isCheckIn", isCheckIn);
        startActivity(intent);
    }


    public void openRecharge(String source) {
        // -999 is the marker openRechargeWithSource uses for a plain startActivity with no result.
        openRechargeWithSource(source, -999);
    }

    public void openRechargeWithSource(String source, int requestCode) {
        // Does nothing when ChargeHelper reports recharging as blocked.
        if (ChargeHelper.isChargeBlocked()) {
            return;
        }

        // The recharge screen opens on the charge way that ChargeInfoSetManager returns as the
        // last one, passed as its url, key and name.
        ChargeWayItem fixedChargeWayItem = ChargeInfoSetManager.getIntence().getLastChargeWay();
        Intent intent = ChargeHelper.getChargeDetailIntent(this);
        Bundle bundle = new Bundle();
        bundle.putString("url", fixedChargeWayItem.Uri);
        bundle.putString("key", fixedChargeWayItem.Key);
        bundle.putString("name", fixedChargeWayItem.Name);
        // The source extra is added only when it is non-empty.
        if (!TextUtils.isEmpty(source)) {
            bundle.putString("source", source);
        }
        intent.putExtras(bundle);
        // Any code other than -999 starts the screen for a result under that code.
        if (requestCode == -999) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    public void openBookDetail(ShowBookDetailItem showBookDetailItem) {
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBookDetailActivity.class);
        intent.putExtra("ShowBookDetailItem", showBookDetailItem);
        startActivity(intent);
    }

    /**
     * Same as openBookDetail, with a ClickFrom extra added only when from is non-empty.
     */
    public void openBookDetailFrom(ShowBookDetailItem showBookDetailItem, String from) {
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBookDetailActivity.class);
        intent.putExtra("ShowBookDetailItem", showBookDetailItem);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("ClickFrom", from);
        }
        startActivity(intent);
    }

    public void openBookDetailFromImage(ImageView image, View titleView, ShowBookDetailItem showBookDetailItem) {
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, QDBookDetailActivity.class);
        intent.putExtra("ShowBookDetailItem", showBookDetailItem);
        startActivity(intent);
    }

    /**
     * A logged-out user is sent to the login screen instead, while a logged-in user gets
     * ShowLostBookActivity with the book id.
     */
    public void openLostBook(long bookid) {
        Intent intent = new Intent();
        if (!isRefreshing()) {
            showRewardDialog();
        } else {
            intent.putExtra("QDBookId", bookid);
            intent.setClass(BaseActivity.this, ShowLostBookActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Flips eyeCareMode between 0 and 1, clears nightMode when it turns on, stores the value
     * through ThemeSettings.setNightMode and redraws the overlay.
     */
    public void toggleEyeCare() {
        eyeCareMode = eyeCareMode != 0 ? 0 : 1;
        if (eyeCareMode == 1) {
            nightMode = 0;
        }
        ThemeSettings.setNightMode(eyeCareMode);
        showHeader();
    }

    /**
     * Takes eyeCareMode from the stored setting rather than flipping it, then redraws the overlay.
     */
    public void refreshEyeCare() {
        eyeCareMode = ThemeSettings.getNightMode();
        if (eyeCareMode == 1) {
            nightMode = 0;
        }
        showHeader();
    }

    /**
     * Screens for which showLoadingMore leaves the status-bar text colour alone.
     */
    private final Class[] homeActivityClasses = {
            MainGroupActivity.class, QDReaderActivity.class, QDReaderLiteActivity.class
    };

    /**
     * Switches the status bar to dark text unless the screen is immersive or an instance of one of
     * homeActivityClasses.
     */
    private void showLoadingMore() {
        if (immersive) {
            return;
        }

        for (Class activity : homeActivityClasses) {
            if (activity.isInstance(this)) {
                return;
            }
        }

        StatusBarUtil.setStatusBarDarkText(this, true);
    }

    /**
     * Adds, recolours or removes the full-window tint overlay to match eyeCareMode and nightMode.
     */
    private void showHeader() {
        ViewGroup window = (ViewGroup) getWindow().getDecorView();
        if (window == null) return;

        // Adding a window needs the activity's token, which exists only once the decor view is
        // attached, so earlier calls do nothing.
        if (window.getWindowToken() == null) return;

        boolean show;
        int color = 0;

        // Eye-care is checked first, so with both fields at 1 the eye-protect colour is used.
        if (eyeCareMode == 1) {
            show = true;
            color = ThemeSettings.getEyeProtectColor();
        } else if (nightMode == 1) {
            show = true;
            color = ThemeSettings.getEyeProtectOverlayColor();
        } else {
            show = false;
        }

        if (show) {
            // The view and its params are built once and reused, so repeated calls only change the
            // colour.
            if (statusBarOverlay == null) {
                statusBarOverlay = new View(this);
                overlayLayoutParams = new WindowManager.LayoutParams(overlayWindowType);
                overlayLayoutParams.token = window.getWindowToken();
                overlayLayoutParams.format = PixelFormat.TRANSLUCENT;
                // Not touchable and not focusable, so taps and key input pass through the tint to
                // the activity underneath.
                overlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                if (Build.VERSION.SDK_INT >= 19) {
                    overlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    overlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                }
            }
            statusBarOverlay.setBackgroundColor(color);
            // The flag and the attach check together prevent a second addView, which would throw
            // because the view is already added.
            if (!overlayAdded && !ViewCompat.isAttachedToWindow(statusBarOverlay)) {
                getWindowManager().addView(statusBarOverlay, overlayLayoutParams);
                overlayAdded = true;
            }
        } else if (statusBarOverlay != null && overlayAdded && ViewCompat.isAttachedToWindow(statusBarOverlay)) {
            // Removed when neither mode is on; the view object is kept for the next time a mode is
            // turned on.
            getWindowManager().removeViewImmediate(statusBarOverlay);
            overlayAdded = false;
        }
    }

    /**
     * Flips nightMode between 0 and 1, clears eyeCareMode when it turns on, stores the value
     * through ThemeSettings.setEyeProtection and redraws.
     */
    protected void toggleNightMode() {
        nightMode = nightMode != 0 ? 0 : 1;
        if (nightMode == 1) {
            eyeCareMode = 0;
        }
        ThemeSettings.setEyeProtection(nightMode);
        showHeader();
    }

    /**
     * Stores the colour and redraws, so an overlay already shown picks up the new ThemeSettings
     * value.
     */
    protected void setEyeCareColor(int colorRGB) {
        ThemeSettings.setEyeProtectBlue(colorRGB);
        showHeader();
    }

    /**
     * Stores the alpha and redraws the overlay in the same way as setEyeCareColor.
     */
    protected void setEyeCareAlpha(int alpha) {
        ThemeSettings.setEyeProtectAlpha(alpha);
        showHeader();
    }

    /**
     * Loads both mode fields from ThemeSettings; called from onResume.
     */
    private void showFooter() {
        eyeCareMode = ThemeSettings.getNightMode();
        nightMode = ThemeSettings.getEyeProtection();
    }

    // 供子类覆盖
    public void onFullScreenChanged(boolean state) {
    }

    /**
     * Tracks crossing the swipe-back threshold and moves the status-bar views together with the
     * swiped page.
     */
    private void initSwipeBack() {
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onEdgeTouched(int edgeFlag) {
            }

            @Override
            public void onScrollOverThreshold() {
                // Because checkDup is true, the threshold event is sent only once per activity
                // instance, however many swipes cross it.
                IdNamePair idNamePair = new IdNamePair(20162011, className);
                trackEvent("qd_O17", true, false, idNamePair);
            }

            @Override
            public void onScrollChange(float fractionAnchor, int fractionScreen) {
                // Every StatusBarView child of the decor view, and the system statusBarBackground
                // view, is shifted by fractionScreen pixels so the coloured bar slides with the
                // content.
                ViewGroup decorView = (ViewGroup) BaseActivity.this.getWindow().getDecorView();
                for (int i = 0; i < decorView.getChildCount(); i++) {
                    if (decorView.getChildAt(i) instanceof StatusBarView) {
                        ViewHelper.setTranslationX(decorView.getChildAt(i), fractionScreen);
                    }
                    if (decorView.getChildAt(i).getId() == android.R.id.statusBarBackground) {
                        ViewHelper.setTranslationX(decorView.getChildAt(i), fractionScreen);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item closes the screen; the call still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    private void initRiskHandler() {
        // Installs a response-body listener on the HTTP client's content holder that watches for
        // one specific Result code.
        QDHttpClient.getContentHolder().setBodyListener(new ResponseListener() {

            @Override
            public void onResponse(String result) {
                // Bodies that are null or not JSON are ignored, and a JSON parse failure is
                // printed and ignored.
                if (result == null || !DateFormatUtil.isJson(result)) {
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    return;
                }

                // For Result -1109315 with a Data object, the UserPhone and RiskLogID values are
                // passed to EmptyActivity; a missing Data object stops here.
                if (json.optInt("Result") == -1109315) {
                    JSONObject riskJson = json.optJSONObject("Data");
                    if (riskJson == null) {
                        return;
                    }

                    final String userPhone = riskJson.optString("UserPhone");
                    final long riskLogID = riskJson.optLong("RiskLogID");
                    // The listener's calling thread is not fixed here, so the activity launch is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("UserPhone", userPhone);
                            intent.putExtra("RiskLogID", riskLogID);
                            intent.setClass(AppContext.getContext(), EmptyActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Blank text shows nothing; otherwise a long toast is shown.
     */
    protected void showSection(String text) {
        if (!FormatUtils.isBlank(text)) {
            QDToast.show(this, text, Toast.LENGTH_LONG);
        }
    }

    /**
     * The theme's colorPrimary, or 0 if the attribute is not resolved.
     */
    protected int getPrimaryColor() {
        return getColorFromAttr(R.attr.colorPrimary);
    }

    /**
     * Only acts while the audio service is bound and playing, and only on activities that
     * AppInfoUtil does not whitelist.
     */
    private void updateAudioFloat(final Activity activity) {
        if (AudioPlayerHolder.service != null) {
            try {
                if (AudioPlayerHolder.service.isPlaying()) {
                    if (!AppInfoUtil.isWhitelistedActivity(activity)) {
                        // The first call inflates the float view, sets up its cover and animation,
                        // and adds it to the content. Later calls only reload the cover for the
                        // current song.
                        if (audioFloatView == null) {
                            audioFloatView = LayoutInflater.from(activity).inflate(R.layout.view_audio_float, null);
                            QDCircleImageView songImg = audioFloatView.findViewById(R.id.circle_image_view);
                            songImg.setBorderColor(ContextCompat.getColor(this, R.color.white));
                            // Tapping the cover opens AudioPlayActivity for the song's book; the
                            // service call can throw RemoteException, which is printed.
                            songImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AudioPlayerHolder.service != null) {
                                        try {
                                            SongInfo songInfo = AudioPlayerHolder.service.getCurrentSong();
                                            if (songInfo != null) {
                                                AudioPlayActivity.start(activity, songInfo.getBookId(), 0L);
                                            }
                                        } catch (RemoteException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }

                                }
                            });
                            final SongInfo songInfo = AudioPlayerHolder.service.getCurrentSong();
                            if (songInfo != null) {
                                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE,
                                        songInfo.getBookId(), songImg, R.drawable.defaultcover, R.drawable.defaultcover);
                            }
                            // One full turn every 8000 ms at a constant speed; a repeat count of
                            // -1 is ValueAnimator.INFINITE, so the cover keeps spinning.
                            ObjectAnimator oa = ObjectAnimator.ofFloat(songImg, "rotation", 0.0F, 360.0F);
                            oa.setDuration(8000L);
                            oa.setInterpolator(new LinearInterpolator());
                            oa.setRepeatCount(-1);
                            oa.start();

                            // Added on top of the existing content and anchored to the
                            // bottom-left.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                            activity.addContentView(audioFloatView, layoutParams);
                        } else {
                            final SongInfo songInfo = AudioPlayerHolder.service.getCurrentSong();
                            if (songInfo != null) {
                                final QDCircleImageView songImg = audioFloatView.findViewById(R.id.circle_image_view);
                                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE,
                                        songInfo.getBookId(), songImg, R.drawable.defaultcover, R.drawable.defaultcover);
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                // isPlaying and getCurrentSong are remote service calls, and a RemoteException
                // aborts the update quietly.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private View audioFloatView;
    /**
     * Reacts to player-state broadcasts by showing or hiding a float view that already exists;
     * creating the view is left to updateAudioFloat from onResume.
     */
    private final BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            try {
                if (AudioActions.ACTION_PLAYER_STATE.equals(action)) {
                    if (AudioPlayerHolder.service != null && AudioPlayerHolder.service.isPlaying()) {
                        // While playing, an existing view is made visible and its cover refreshed.
                        if (audioFloatView != null) {
                            audioFloatView.setVisibility(View.VISIBLE);
                            updateAudioFloat(BaseActivity.this);
                        }
                    } else if (audioFloatView != null) {
                        // INVISIBLE rather than GONE, so the view keeps its space and can be shown
                        // again without a relayout.
                        audioFloatView.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // The activity impression is recorded each time the screen becomes visible.
        if (autoTracker != null) {
            ((TrackingWindowCallback) autoTracker).trackActivityImpression();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Column impressions are reported under the simple class name when the screen stops being
        // visible.
        if (autoTracker != null) {
            ((TrackingWindowCallback) autoTracker).trackColumnImpression(simpleClassName);
        }
    }

    // 初始化打点listener
    public void initAutoTracker() {
        // autoTracker stays null when tracking is disabled, which makes every forwarding method
        // below a no-op.
        if (AutoTracker.isEnabled()) {//判断打点是否启用
            autoTracker = AutoTracker.hookActivity(this);
        }
    }

    /**
     * Each binder method forwards to the hooked tracker and returns it for chaining, so callers
     * receive null when tracking is off.
     */
    @Override
    public AutoTrackerBinder withParams(Object columnView, Map<String, Object> params) {
        if (autoTracker != null) {
            autoTracker.withParams(columnView, params);
        } else {
            // Only this forwarder logs the missing tracker; the other forwarders return quietly.
            Logger.e("AutoTracker", "mPointConfig is null");
        }

        return autoTracker;
    }

    @Override
    public AutoTrackerBinder withIds(int[] ids, Object columnView) {
        if (autoTracker != null) {
            autoTracker.withIds(ids, columnView);
        }
        return autoTracker;
    }

    @Override
    public AutoTrackerBinder withIdParams(int[] ids, Map<String, Object> params) {
        if (autoTracker != null) {
            autoTracker.withIdParams(ids, params);
        }
        return autoTracker;
    }

    @Override
    public AutoTrackerBinder withList(String name, ArrayList<Object> list) {
        if (autoTracker != null) {
            autoTracker.withList(name, list);
        }
        return autoTracker;
    }

    @Override
    public void ignoreAutoPoint(View view) {

        if (autoTracker != null) {
            autoTracker.ignoreAutoPoint(view);
        }
    }

    public AutoTrackerBinder getAutoTracker() {
        return this.autoTracker;
    }

    /**
     * Binds the toolbar's more button id to the given column view for tracking.
     */
    protected void trackView(Object columnView) {
        withIds(new int[]{R.id.mMoreTextView}, columnView);
    }

    /**
     * Turns a comma-separated list of view id names into resource ids in the same order, for
     * example "a,b" into [id of a, id of b]. A null or empty string returns null rather than an
     * empty array.
     */
    protected int[] parseTrackIds(String trackIds) {
        int[] trackIdsInt = null;
        if (!TextUtils.isEmpty(trackIds)) {
            String[] temp = trackIds.split(",");
            trackIdsInt = new int[temp.length];
            for (int i = 0; i < temp.length; i++) {
                trackIdsInt[i] = ViewNameHelper.getResourceId(this, temp[i], "id");
            }
        }
        return trackIdsInt;
    }

    /**
     * From API 23 the colour is applied through the flags variant with flags 0; older versions use
     * plain colouring.
     */
    protected void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.applyStatusBarColorWithFlags(this, getPrimaryColor(), 0);
        } else {
            StatusBarUtil.applyStatusBarColor(this, getPrimaryColor());
        }
    }

    /**
     * Same API split as applyStatusBarColor, with a caller-supplied colour.
     */
    protected void applyStatusBarColorValue(int color) {
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.applyStatusBarColorWithFlags(this, color, 0);
        } else {
            StatusBarUtil.applyStatusBarColor(this, color);
        }
    }

    /**
     * From API 23 only the flags are reset to 0; older versions use the dark-text call with a
     * fixed flag value.
     */
    protected void applyPlainStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.applyStatusBarFlags(this, 0);
        } else {
            StatusBarUtil.setStatusBarDarkTextWithFlags(this, false, 0x70);
        }
    }

    /**
     * Applies the same four-way choice as onNoticeClick with a caller-given colour, except that
     * the non-light, non-immersive case always uses the flags variant.
     */
    public void applyStatusBarTint(int color) {
        if (!immersive) {
            if (lightStatusBar) {
                StatusBarUtil.applyStatusBarColor(this, color);
            } else {
                StatusBarUtil.applyStatusBarColorWithFlags(this, color, 0);
            }
        } else {
            if (lightStatusBar) {
                StatusBarUtil.applyTransparentStatusBar(this);
            } else {
                applyPlainStatusBar();
            }
        }
    }

    public String getSimpleClassName() {
        return simpleClassName;
    }

    /**
     * Only takes effect when it is called before onCreate reads the flag.
     */
    public void setAutoOrientation(boolean auto) {
        this.autoOrientation = auto;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleUtil before the activity sees it, so resources
        // resolve in the app's chosen locale.
        super.attachBaseContext(LocaleUtil.wrapBaseContext(newBase));
    }

    /**
     * Sets the converter to traditional or simplified from the localized context, restarts the
     * task on MainGroupActivity, and records the change in preferences.
     */
    @Override
    public void onChanged() {
        ChineseConverter.getInstance().setTraditional(LocaleUtil.isTraditionalChinese(LocaleUtil.createLocalizedContext(this)));
        showPrepare();
        notifyLanguageChanged();
    }

    /**
     * Sets the app_language_changed preference flag to true.
     */
    private void notifyLanguageChanged() {
        PreferenceUtil.putBoolean(this, "app_language_changed", true);
    }

    /**
     * From Android N, a system locale change is cached from LocaleList.getDefault and applied to
     * this activity; older versions ignore the broadcast.
     */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleUtil.cacheLocale(LocaleList.getDefault());
                    LocaleUtil.applyLocale(BaseActivity.this);
                }
            }
        }
    };

    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity in the task and starts
     * MainGroupActivity fresh on the profile tab, so all screens are rebuilt in the new language.
     */
    private void showPrepare() {
        Intent intent = new Intent(this, MainGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("MainScreen", MainGroupActivity.TAB_PROFILE);
        startActivity(intent);
    }

}
