/*
 * Base for the reader's pop-up menu: a top bar and a bottom bar that animate in and out inside a
 * QDReaderMenuPopupWindow, plus shared helpers for events, toasts and chapter queries. The
 * constructor loads the animations before setupAnimationListeners attaches to them; failures in
 * view setup, including running out of memory, are only logged. showMenu pads for the status and
 * navigation bars and starts the bottom bar's entry, whose end reveals the top bar. When an exit
 * animation ends and the subclass's canDismiss agrees, the popup is dismissed, so setPopupWin must
 * be called before that.
 */
package com.jaltelio.QDReader.readerengine.view.menu;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.BookDetailApi;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDLocalBookMarkItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.event.DownloadEvent;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.ReaderResources;

import org.json.JSONObject;

public abstract class BaseReaderMenuView extends LinearLayout{

    protected View parentView;

    protected boolean isAutoScroll;
    protected QDReaderMenuPopupWindow popupWindow;

    /**
     * Loaded in loadAnimations. Each Alt variant comes from the same resource as its counterpart
     * but is a separate instance, so it can run and carry listeners on its own.
     */
    protected Animation topEnterAnim;
    protected Animation topExitAnim;
    protected Animation bottomEnterAnim;
    protected Animation bottomEnterAltAnim;
    protected Animation bottomExitAnim;
    protected Animation bottomExitAltAnim;

    protected BookItem bookItem;
    protected Activity activity;
    protected QDReaderUserSetting userSetting;
    protected UiHandler eventDispatcher;

    protected boolean stateChanged;

    protected QDBookMarkItem bookMarkItem;
    protected QDLocalBookMarkItem localBookMarkItem;

    protected String currentSettingBackImagePath;

    protected int menuWidth;
    protected int menuHeight;

    protected int paddingValue;
    protected String pendingTitle;
    protected String pendingSubtitle;
    protected int currentIndex;
    protected int startIndex;
    protected int endIndex;
    protected boolean isProcessing;

    protected float touchDownX;
    protected float touchDownY;

    protected ReaderMenuListener readerMenuListener;

    protected RelativeLayout topLayout;
    protected RelativeLayout topBar;
    protected RelativeLayout bottomBar;

    /**
     * True only around the refreshMenu calls in checkReadingInfo, so a subclass's refreshMenu can
     * tell it was triggered by that check.
     */
    protected boolean refreshing;

    /**
     * activity must be non-null: loadAnimations skips loading when it is null, and
     * setupAnimationListeners then throws, which the catch below only logs.
     */
    public BaseReaderMenuView(Activity activity,QDReaderUserSetting userSetting,BookItem bookItem,ReaderMenuListener listener) {
        super(activity);
        this.activity = activity;
        this.userSetting = userSetting;
        this.bookItem = bookItem;
        this.eventDispatcher = new UiHandler(null);
        this.readerMenuListener = listener;
        loadAnimations();

        try{
            initViews();
            setupAnimationListeners();
        }catch (OutOfMemoryError | Exception e){
            Logger.exception(e);
        }
    }

    protected void loadAnimations(){
        if(activity != null){
            topEnterAnim = AnimationUtils.loadAnimation(activity, ReaderResources.AnimRes.reader_menu_top_enter);
            topExitAnim = AnimationUtils.loadAnimation(activity, ReaderResources.AnimRes.reader_menu_top_exit);
            bottomEnterAnim = AnimationUtils.loadAnimation(activity, ReaderResources.AnimRes.reader_menu_bottom_enter);
            bottomEnterAltAnim = AnimationUtils.loadAnimation(activity, ReaderResources.AnimRes.reader_menu_bottom_enter);
            bottomExitAnim = AnimationUtils.loadAnimation(activity, ReaderResources.AnimRes.reader_menu_bottom_exit);
            bottomExitAltAnim = AnimationUtils.loadAnimation(activity, ReaderResources.AnimRes.reader_menu_bottom_exit);
        }
    }

    /**
     * Chains the menu: when the bottom bar's entry animation ends, the top bar is revealed and its
     * entry starts. With a translucent status bar, the top bar is first pushed down by the status
     * bar height (forced to 0 for one device model on API 19+) and its padding is cleared. Only
     * bottomEnterAnim, topExitAnim and bottomExitAnim get listeners here.
     */
    protected void setupAnimationListeners(){
        bottomEnterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(ScreenUtil.isStatusBarTranslucent()) {
                    int statusBarHeight = ScreenUtil.getStatusBarHeight();
                    String model = Build.MODEL;
                    if (model.contains("Coolpad") && Build.VERSION.SDK_INT >= 19 && statusBarHeight != 0) {
                        statusBarHeight = 0;
                    }
                    RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                    topLayoutParams.setMargins(0, statusBarHeight, 0, 0);
                    topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    topBar.setLayoutParams(topLayoutParams);
                    topBar.setPadding(0, 0, 0, 0);
                }

                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(topEnterAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        topExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // canDismiss, defined by the subclass, is checked each time, so the popup closes
                // only when it returns true.
                if (canDismiss()) {
                    dismissMenu();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        bottomExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (canDismiss()) {
                    dismissMenu();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }

    /**
     * Padding steps run in order, and later steps overwrite earlier ones. In immersive mode the
     * top layout gets status-bar padding on top and navigation-bar padding at the bottom (when
     * isNavBarOnRight) or on the right. On API 17+, if the global setting exists, the top layout's
     * padding becomes only the status bar height on top (setting 1) or zero.
     */
    public void showMenu(){

        String model = Build.MODEL;
        
        if(isFullScreenEnabled()){
            SystemUiHelper.setStatusBarMode(activity, userSetting.getHideNav() == 1);
            // Only for one device model on API 17 in full-screen mode, the bottom bar gets 120 px
            // of bottom padding.
            if(model.contains("M351") && Build.VERSION.SDK_INT == 17){
                bottomBar.setPadding(0, 0, 0, 120);
            }
        }

        if (ScreenUtil.isImmersiveSupported()) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            int navBarHeight = ScreenUtil.hasNavigationBar() ? ScreenUtil.getNavigationBarHeight() : 0;

            // Navigation-bar padding is dropped for one device model.
            if(model.contains("vivo Y35")){
                navBarHeight = 0;
            }

            if(isNavBarOnRight()){
                topLayout.setPadding(0, statusBarHeight, 0, navBarHeight);
            }else{
                topLayout.setPadding(0, statusBarHeight, navBarHeight, 0);
            }
        }

        try{
            if(Build.VERSION.SDK_INT >= 17){
                int hideNav = Settings.Global.getInt(activity.getContentResolver(), "navigationbar_hide_bar_enabled");
                int statusBarHeight = ScreenUtil.getStatusBarHeight();
                topLayout.setPadding(0, hideNav == 1 ? statusBarHeight : 0, 0, 0);
            }
        }catch (Settings.SettingNotFoundException e){
            ThrowableExtension.printStackTrace(e);
        }

        // The bottom bar is shown first; the top bar follows when bottomEnterAnim ends.
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(bottomEnterAnim);
    }

    /**
     * Requires setPopupWin to have been called; before that popupWindow is null.
     */
    protected void dismissMenu(){
        popupWindow.dismiss();
    }

    /**
     * Only the bottom bar's visibility decides this, since showMenu makes it visible before the
     * top bar.
     */
    public boolean isMenuVisible(){
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    public void setParent(View parent){
        this.parentView = parent;
    }

    public void setPopupWin(QDReaderMenuPopupWindow win) {
        this.popupWindow = win;
    }

    public void setReaderMenuListener(ReaderMenuListener menuListener){
        this.readerMenuListener = menuListener;
    }

    public void setIsAutoScroll(boolean isScroll){
        this.isAutoScroll = isScroll;
    }

    public void setCurrentSettingBackImagePath(String path){
        this.currentSettingBackImagePath = path;
    }

    /**
     * An exception from posting is logged and does not reach the caller.
     */
    protected void dispatchEvent(BaseEvent event){
        try {
            EventBus.getInstance().post(event);
        }catch (Exception e){
            Logger.exception(e);
        }
    }

    protected void dispatchEventWithArgs(BaseEvent event, Object[] args){
        if(event != null){
            event.setArgs(args);
            dispatchEvent(event);
        }
    }

    /**
     * Wraps eventId as the only argument of a DownloadEvent with id 210.
     */
    protected void dispatchMenuEvent(int eventId){
        dispatchEventWithArgs(new DownloadEvent(210),new Object[]{eventId});
    }

    protected void showToast(String msg){
        QDToast.show(getContext(), msg, 0);
    }

    protected void showToastRes(int resId){
        QDToast.show(getContext(), getStringRes(resId), 0);
    }

    protected void showToastWithDuration(String msg, boolean longDuration){
        QDToast.show(getContext(), msg, longDuration);
    }

    protected void showToastResWithDuration(int resId, boolean longDuration){
        QDToast.show(getContext(), getStringRes(resId), longDuration);
    }

    protected String getStringRes(int resId){
        return getContext().getString(resId);
    }

    protected int dp2px(int dp){
        return DensityUtil.dip2px(dp);
    }

    protected int px2dp(int px){
        return DensityUtil.px2dip(px);
    }

    /**
     * Without a listener, both chapter checks return true and isCurrentChapterFree returns false.
     */
    protected boolean canGoPreviousChapter(){
        return readerMenuListener != null ? readerMenuListener.canGoPrevious() : true;
    }

    protected boolean canGoNextChapter(){
        return readerMenuListener != null ? readerMenuListener.canGoNext() : true;
    }

    protected boolean isCurrentChapterFree(){
        return readerMenuListener != null ? readerMenuListener.isChapterFree() : false;
    }

    /**
     * Offline, it shows the message for error code -10004 and sends no request. Online,
     * ReadingType 1 with a reachable previous chapter only shows ReadingTypeMsg, or the default
     * notice when that is blank. Any other type, or an error, refreshes the menu and posts
     * DownloadEvent 201. Null data or a missing ReadingInfo does nothing.
     */
    protected void checkReadingInfo(){
        if(!NetworkUtil.isAvailable()){
            showToast(ErrorCode.getResultMessage(-10004));
        }else {

            BookDetailApi.fetchBookInfo(activity, bookItem.QDBookId, false, false, new BookDetailApi.BookDetailCallback() {
                @Override
                public void onError(String msg) {
                    refreshing = true;
                    refreshMenu();
                    refreshing = false;
                    dispatchEvent(new DownloadEvent(201));
                }

                @Override
                public void onSuccess(JSONObject json, JSONObject data) {
                    if (data != null) {
                        JSONObject readingInfo = data.optJSONObject("ReadingInfo");

                        if (readingInfo != null) {

                            int readingType = readingInfo.optInt("ReadingType");

                            if (readingType == 1 && canGoPreviousChapter()) {
                                String readingTypeMsg = readingInfo.optString("ReadingTypeMsg", "");
                                showToast(FormatUtils.isBlank(readingTypeMsg) ?
                                        getStringRes(ReaderResources.ReaderStringRes.download_notice_limited_free) : readingTypeMsg);
                            } else {
                                refreshing = true;
                                refreshMenu();
                                refreshing = false;
                                dispatchEvent(new DownloadEvent(201));
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * True when there is no book, no status, or a status that differs from the lianzhai string
     * resource as resolved for the current context.
     */
    protected boolean isNotSerialized() {
        return bookItem == null || bookItem.BookStatus == null || !getStringRes(ReaderResources.ReaderStringRes.lianzhai).equals(bookItem.BookStatus);
    }

    protected abstract void initViews();

    protected abstract boolean canDismiss();

    public abstract void refreshMenu();

    /**
     * The two tracker helpers return an empty string for an unknown id, while getChapterId returns
     * 0.
     */
    protected String getCmfuTrackerBookId() {
        return bookItem != null ? String.valueOf(bookItem.QDBookId) : "";
    }

    protected String getCmfuTrackerChapterId() {
        if (readerMenuListener == null) {
            return "";
        }
        ChapterItem chapterItem = readerMenuListener.getCurrentChapter();
        return chapterItem == null ? "" : String.valueOf(chapterItem.ChapterId);
    }

    protected long getChapterId(){
        return readerMenuListener != null && readerMenuListener.getCurrentChapter() != null ? readerMenuListener.getCurrentChapter().ChapterId : 0;
    }

    /**
     * Reads the shared settings singleton, not the userSetting passed to the constructor.
     */
    protected boolean isFullScreenEnabled(){
        return QDReaderUserSetting.getInstance().getFullScreen() == 1;
    }

    /**
     * Setting value 1 makes showMenu put navigation-bar padding at the bottom instead of the
     * right.
     */
    protected boolean isNavBarOnRight(){
        return QDReaderUserSetting.getInstance().getScreenOrientation() == 1;
    }

    /**
     * Same rule as the last padding step of showMenu, but it allows a null topLayout.
     */
    protected void applyNavBarPadding(){
        try{
            if(Build.VERSION.SDK_INT >= 17){
                int hideNav = Settings.Global.getInt(activity.getContentResolver(), "navigationbar_hide_bar_enabled");
                int statusBarHeight = ScreenUtil.getStatusBarHeight();
                if(topLayout != null){
                    topLayout.setPadding(0, hideNav == 1 ? statusBarHeight : 0, 0, 0);
                }
            }
        }catch (Settings.SettingNotFoundException e){
            ThrowableExtension.printStackTrace(e);
        }
    }

}
