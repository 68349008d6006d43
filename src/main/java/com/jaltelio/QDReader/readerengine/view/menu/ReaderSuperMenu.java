/*
 * Builds and runs a reader overlay menu. initViews inflates a top bar, a bottom bar and a toolbar.
 * The settings, auto-scroll, color-picker, typeface and page-flip panels are inflated from
 * ViewStubs the first time each opens. Most taps become numbered DownloadEvent or PositionEvent
 * objects sent through the base class dispatch methods, and most also send a UedasUidLoader
 * tracking record. Six isXxxShowing flags record which panel is open: refreshMenu closes the
 * top-most open layer in a fixed order, and canDismiss, showMenu, isMenuShowing and onKeyDown read
 * the same flags. show(width, height) caches user colors and screen size in base fields that later
 * methods read, so it should run before panels open. Font, page-flip and bookmark lookups run on
 * ThreadPool and post their results back through eventDispatcher or post().
 */
package com.jaltelio.QDReader.readerengine.view.menu;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.component.bll.manager.BookHttpManager;
import com.jaltelio.QDReader.component.bll.manager.BookMarkManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.event.DownloadEvent;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDLocalBookMarkItem;
import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.core.util.ViewUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.customerview.ColorPickerView;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.ReaderEngine;
import com.jaltelio.QDReader.readerengine.ReaderResources.AnimRes;
import com.jaltelio.QDReader.readerengine.ReaderResources.ColorIds;
import com.jaltelio.QDReader.readerengine.ReaderResources.DimenIds;
import com.jaltelio.QDReader.readerengine.ReaderResources.DrawableIds;
import com.jaltelio.QDReader.readerengine.ReaderResources.LayoutIds;
import com.jaltelio.QDReader.readerengine.ReaderResources.ReaderStringRes;
import com.jaltelio.QDReader.readerengine.ReaderResources.StyleIds;
import com.jaltelio.QDReader.readerengine.ReaderResources.ViewIds;
import com.jaltelio.QDReader.readerengine.display.FontProvider;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.session.AuthHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 阅读器菜单控件
 */
public class ReaderSuperMenu extends BaseReaderMenuView implements Handler.Callback,
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ColorPickerView.ColorPickerListener {

    /**
     * Loaded only in initAutoScrollPanel and played only on the auto-scroll panel, so both stay
     * null until that panel is first built; stopAutoScroll and hideAutoScrollPanel run only after
     * it exists.
     */
    private Animation bottomEnterAnim2;
    private Animation bottomExitAnim2;
    /**
     * Fade-in played by hideChapterInfoTipIfNeeded when the chapter name and progress tip becomes
     * visible again during a seek or chapter jump.
     */
    private Animation alphaEnterAnim;

    /**
     * Container inside the top bar; initViews looks up the back, buy, ting and more images under
     * it rather than under the whole layout.
     */
    private RelativeLayout topMenuBox;
    private LinearLayout toolBar;

    private ImageView backImage;

    private ImageView buyImage;
    private ImageView tingImage;
    private QDCircleImageView audioFloatView;//声音浮层
    private QDCircleImageView audioFloatNightView;//声音浮层夜间背景
    private ImageView interactionImage;

    // 第一个工具展开更多
    private ImageView menuMoreImage;

    /**
     * Chapter progress controls. The seek bar works in tenths of a percent: setChapterProcess
     * writes percent*10 and the listener reads progress*0.1, so 45.6% is position 456.
     */
    private TextView progressPrevText;
    private TextView progressNextText;
    private SeekBar progressSeekBar;

    // 朗读
    private TextView readMenuText;

    // 白天黑夜切换
    private TextView switchLightText;

    // 设置
    private TextView settingText;

    /**
     * Each stub is inflated at most once. The panel field being non-null (settingLayout,
     * autoScrollPanel, colorPanelLayout, typefacePanel, flipAnimPanel) marks that its stub has
     * already been used.
     */
    private ViewStub settingStub;
    private ViewStub autoScrollStub;
    private ViewStub colorPickerStub;
    private ViewStub typefaceStub;
    private ViewStub flipAnimStub;
    // 底部章节信息
    private LinearLayout skipTipLayout;
    /**
     * chapterInfoLayout shows the chapter name and progress while the reader seeks or jumps
     * chapters. The skip tip above it is shown by updateChapterTipViews only when the current
     * chapter's VolumeCode equals "100", and the two replace each other on screen.
     */
    private RelativeLayout chapterInfoLayout;
    private ImageView resetImage;
    private TextView chapterNameText;
    private TextView chapterProgressText;

    /**
     * Stays null until initSettingPanel runs. updateOrientationText, updateFontSizeText,
     * initSettingValues, initTypefaceText and applyBackground all test it, so before the settings
     * panel first opens they do nothing.
     */
    private LinearLayout settingLayout;
    private CheckBox systemLightCheckBox;
    private SeekBar lightSeekBar;
    private ImageView customBgImage;
    /**
     * The six preset thumbnails map to background indices as used by onClick and applyBackground:
     * bgImage1→3, bgImage2→9, bgImage3→8, bgImage4→6, bgImage5→1, bgImage6→4.
     */
    private ImageView bgImage1;
    private ImageView bgImage2;
    private ImageView bgImage3;
    private ImageView bgImage4;
    private ImageView bgImage5;
    private ImageView bgImage6;
    private ImageView fontDecreaseImage;
    private ImageView fontIncreaseImage;
    private TextView fontSizeText;
    private TextView typefaceText;
    private TextView eyeProtectionText;
    private TextView autoScrollText;
    private TextView orientationText;
    private TextView flipAnimText;
    private TextView moreSettingText;
    private View moreSettingLayout;
    // 更多设置有新功能提示
    private ImageView moreSettingTipImage;

    /**
     * All auto-scroll panel views stay null until initAutoScrollPanel inflates autoScrollStub,
     * which startAutoScroll does before auto-scroll begins.
     */
    private LinearLayout autoScrollPanel;
    private LinearLayout autoScrollBox;
    private TextView autoScrollValueText;
    private ImageView autoScrollDecreaseImage;
    private ImageView autoScrollIncreaseImage;
    private View autoScrollStopView;
    private SeekBar autoScrollSeekBar;

    // 第一个工具展开更多
    private AutoMenuPopupWindow moreMenuPopup;
    /**
     * moreMenuView is inflated once in initMoreMenu and kept, but moreMenuPopup is rebuilt around
     * it on every initMoreMenu call, so size and orientation are recomputed each time the popup
     * opens.
     */
    private View moreMenuView;
    private LinearLayout topMoreLayout;

    // 点击更多
    private RelativeLayout bookDesLayout;
    private ImageView bookCoverImage;
    private TextView bookNameText;
    private TextView authorText;

    // 添加书签
    private View addBookMarkLayout;
    private ImageView addBookMarkImage;
    private TextView addBookMarkText;

    // 更新提醒
    private View updateNoticeLayout;
    private ImageView updateNoticeImage;
    private TextView updateNoticeText;

    // 自动购买
    private View autoBuyLayout;
    private ImageView autoBuyImage;
    private TextView autoBuyText;

    // 分享
    private View shareLayout;

    // 投诉
    private View reportLayout;

    // 章末说
    private ImageView chapterCommentImage;

    // 章末说入口
    private ImageView chapterCommentEditImage;
    private QDCircleImageView chapterCommentNightView;

    private ImageView audioPlayImage;

    private QDCircleImageView audioPlayNightView;

    // 颜色面板
    private LinearLayout colorPanelLayout;
    /**
     * Color panel views are created in initColorPanel; colorPickerView is built in code and added
     * into colorPickerLayout rather than taken from the layout.
     */
    private LinearLayout colorPickerLayout;
    private TextView backColorText;
    private TextView fontColorText;
    private TextView customColorText;
    private TextView customColorResetText;
    private View backColorIndicator;
    private View fontColorIndicator;
    private ColorPickerView colorPickerView;

    // 字体设置
    private View typefacePanel;
    /**
     * typefaceItems is null until the background font load posts its result. Until then
     * TypefaceAdapter reports four rows and the progress bar stays visible.
     */
    private ProgressBar typefaceProgress;
    private ListView typefaceList;
    private TypefaceAdapter typefaceAdapter;
    private ArrayList<FontProvider.FontItem> typefaceItems;

    // 翻页动画设置
    private View flipAnimPanel;
    /**
     * Same loading pattern as the typeface panel: flipAnimItems stays null until the background
     * build posts the five page-flip choices.
     */
    private ProgressBar flipAnimProgress;
    private ListView flipAnimList;
    private FlipAnimAdapter flipAnimAdapter;
    private ArrayList<FlipAnimItem> flipAnimItems;
    private ImageView flipAnimBackImage;

    /**
     * Open-panel flags. refreshMenu closes them in order settings, more menu, color, typeface,
     * flip, auto-scroll, and hideAllMenus clears them all. canDismiss ignores isMoreMenuShowing
     * while isMenuShowing counts it.
     */
    private boolean isSettingShowing;
    private boolean isAutoScrollShowing;
    private boolean isMoreMenuShowing;
    private boolean isColorPanelShowing;
    private boolean isTypefaceShowing;
    private boolean isFlipAnimShowing;

    // 保持变化时的章节信息
    private long lastChapterId = -1;
    /**
     * lastChapterId starts at -1, meaning no jump recorded, and is set to the current chapter just
     * before a seek or prev/next jump so resetChapterProgress can return there. lastNightMode
     * starts at -1 so the first updateDayNightMode call always applies the day or night look;
     * after that it applies only on a change.
     */
    private int lastNightMode = -1;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch of the progress bar;
     * dispatchTouchEvent checks it so a rightward drag on the bar doesn't close the menu.
     */
    private boolean isProgressDragging;
    /**
     * chapterProgress is the shown chapter percent (0 to 100). previousProgress holds the value it
     * had before the last setChapterProcess or seek, and resetChapterProgress jumps back to it.
     */
    private float chapterProgress;
    private float previousProgress;

    // 长按调整字体
    private boolean isFontSizeLongPressing = false;

    // 字体信息管理器
    private FontProvider typefaceManager;

    /**
     * Shown by showMenu only while bookItem is set and not yet on the shelf; hidden after it is
     * tapped and whenever auto-scroll starts or its panel toggles.
     */
    private TextView addToShelfText;

    public ReaderSuperMenu(Activity context, QDReaderUserSetting userSetting, BookItem bookItem,
                           ReaderMenuListener listener) {
        super(context, userSetting, bookItem, listener);
    }

    /**
     * Adds the fade-in used for the chapter info tip after the base class has loaded its own
     * animations.
     */
    @Override
    protected void loadAnimations() {
        super.loadAnimations();

        alphaEnterAnim = AnimationUtils.loadAnimation(activity, AnimRes.reader_menu_enter_alpha);
    }

    /**
     * Inflates the whole menu layout, caches the always-present views and adds the layout as this
     * view's child. Panel views inside ViewStubs are left for their init methods.
     */
    @Override
    protected void initViews() {
        // Lets this view take focus while the screen is being touched; onKeyDown's back handling
        // relies on the view receiving key events.
        setFocusableInTouchMode(true);

        // Inflated with no parent, so the root's layout params are dropped; addView below attaches
        // it with default params.
        topLayout = (RelativeLayout) AutoTrackerLayoutInflater.from(getContext()).inflate(LayoutIds.reader_super_menu_layout, null);

        topBar = (RelativeLayout) topLayout.findViewById(ViewIds.layoutMenuTop);
        bottomBar = (RelativeLayout) topLayout.findViewById(ViewIds.layoutMenuBottom);
        topMenuBox = (RelativeLayout) topLayout.findViewById(ViewIds.layoutMenuTopBox);
        toolBar = (LinearLayout) topLayout.findViewById(ViewIds.layoutToolBar);

        backImage = (ImageView) topMenuBox.findViewById(ViewIds.imgBack);

        buyImage = (ImageView) topMenuBox.findViewById(ViewIds.imgBuy);
        tingImage = (ImageView) topMenuBox.findViewById(ViewIds.imgTing);
        interactionImage = (ImageView) topLayout.findViewById(ViewIds.imgInteraction);
        menuMoreImage = (ImageView) topMenuBox.findViewById(ViewIds.imgMenuMore);

        progressPrevText = (TextView) toolBar.findViewById(ViewIds.btnProgressPrev);
        progressNextText = (TextView) toolBar.findViewById(ViewIds.btnProgressNext);
        progressSeekBar = (SeekBar) toolBar.findViewById(ViewIds.seekBarProgress);
        readMenuText = (TextView) toolBar.findViewById(ViewIds.txvReadMenu);
        switchLightText = (TextView) toolBar.findViewById(ViewIds.txvSwitchLight);
        settingText = (TextView) toolBar.findViewById(ViewIds.txvSetting);

        settingStub = (ViewStub) topLayout.findViewById(ViewIds.viewstubSetting);
        autoScrollStub = (ViewStub) topLayout.findViewById(ViewIds.viewstubAutoScroll);
        colorPickerStub = (ViewStub) topLayout.findViewById(ViewIds.viewstubColorPicker);
        typefaceStub = (ViewStub) topLayout.findViewById(ViewIds.viewstubTypeFaceSet);
        flipAnimStub = (ViewStub) topLayout.findViewById(ViewIds.viewstubFlipAnimSet);

        skipTipLayout = (LinearLayout) bottomBar.findViewById(ViewIds.layoutSkipTip);
        chapterInfoLayout = (RelativeLayout) bottomBar.findViewById(ViewIds.layoutChapterInfoTip);
        resetImage = (ImageView) chapterInfoLayout.findViewById(ViewIds.imgReset);
        chapterNameText = (TextView) chapterInfoLayout.findViewById(ViewIds.txvChapterName);
        chapterProgressText = (TextView) chapterInfoLayout.findViewById(ViewIds.txvChapterProgress);

        chapterCommentEditImage = (ImageView) topLayout.findViewById(ViewIds.ivChapterCommentEdit);
        chapterCommentNightView = (QDCircleImageView) topLayout.findViewById(ViewIds.chapterCommentEditNightView);

        audioPlayImage = (ImageView) topLayout.findViewById(ViewIds.ivAudioPlay);
        audioPlayNightView = (QDCircleImageView) topLayout.findViewById(ViewIds.audioPlayNightView);

        audioFloatView = (QDCircleImageView) topLayout.findViewById(ViewIds.audioFloatView);
        audioFloatNightView = (QDCircleImageView) topLayout.findViewById(ViewIds.audioFloatNightView);

        chapterCommentImage = (ImageView) topLayout.findViewById(ViewIds.imgChapterComment);

        addToShelfText = (TextView) topLayout.findViewById(ViewIds.tvAddToBookShelf);

        addView(topLayout);

        // Hides top-bar icons by book kind. With canGoPreviousChapter false and canGoNextChapter
        // true only the ting icon hides; with both false the buy and interaction icons hide. With
        // canGoPreviousChapter true nothing changes.
        if (!canGoPreviousChapter()) {
            if (canGoNextChapter()) {
                tingImage.setVisibility(View.GONE);
            }   else {
                buyImage.setVisibility(View.GONE);
                interactionImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Despite its name this changes no visibility: it registers the listed view ids with the popup
     * window's tracker, tagged with the book id as text, or "" when there is no book. It is called
     * from setPopupWin, so it runs again whenever the popup is replaced.
     */
    private void updateSeekBarVisibility() {

        int[] ids = {ViewIds.txvReadMenu,
                ViewIds.imgBack, ViewIds.imgBuy, ViewIds.imgTing, ViewIds.imgInteraction, ViewIds.imgMenuMore,
                ViewIds.btnProgressPrev, ViewIds.btnProgressNext, ViewIds.txvReadMenu,
                ViewIds.txvSwitchLight, ViewIds.txvSetting, ViewIds.tvAddToBookShelf,
                ViewIds.txvEyeProtection, ViewIds.txvStartAutoScroll, ViewIds.txvOrientation, ViewIds.txvMoreSetting,
                ViewIds.txvSystemLight, ViewIds.imgFontSizeDecrease, ViewIds.imgFontSizeIncrease,
                ViewIds.txvTypeface, ViewIds.txvFlipAnim, ViewIds.imgStylebg1, ViewIds.imgStylebg2,
                ViewIds.imgStylebg3,ViewIds.imgStylebg4,ViewIds.imgStylebg5,ViewIds.imgStylebg6};
        // popupWindow is only known after setPopupWin; before that the registration is skipped.
        if (popupWindow != null) {
            popupWindow.withIds(ids, new SingleTrackerItem((bookItem == null ? "" : bookItem.QDBookId +"")));
        }
    }

    /**
     * Wires every always-present control to onClick. The menu root itself is also registered, so a
     * tap on an empty area reaches onClick's final else-branch.
     */
    @Override
    protected void setupAnimationListeners() {
        super.setupAnimationListeners();
        setOnClickListener(this);

        backImage.setOnClickListener(this);
        buyImage.setOnClickListener(this);
        tingImage.setOnClickListener(this);
        interactionImage.setOnClickListener(this);
        menuMoreImage.setOnClickListener(this);
        progressPrevText.setOnClickListener(this);
        progressNextText.setOnClickListener(this);
        readMenuText.setOnClickListener(this);
        switchLightText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        skipTipLayout.setOnClickListener(this);
        resetImage.setOnClickListener(this);
        chapterCommentEditImage.setOnClickListener(this);
        audioPlayImage.setOnClickListener(this);
        chapterCommentImage.setOnClickListener(this);
        addToShelfText.setOnClickListener(this);

        // Drives the chapter progress text while dragging and turns the release point into a jump
        // request.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar position to a percent, e.g. 456 → 45.6; anything above 1000 is held
                // at 100.0.
                float chapterProgress = progress * 0.1f;
                if (chapterProgress > 100.0f) {
                    chapterProgress = 100.0f;
                }
                // "#0.0" gives one decimal digit with a leading zero, e.g. 0.5 → "0.5%". This
                // callback also fires for setProgress calls made in setChapterProcess, so code
                // jumps refresh the label and chapter name too.
                DecimalFormat df = new DecimalFormat("#0.0");
                chapterProgressText.setText(df.format(chapterProgress) + "%");
                // Asks the listener which chapter lies at that percent so the name follows the
                // thumb during a drag.
                setChapterName(readerMenuListener.getChapterNameAt(chapterProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the drag, swaps the skip tip for the chapter info tip and hides the
                // chapter-comment edit icon while seeking.
                isProgressDragging = true;
                hideChapterInfoTipIfNeeded();
                setChapterCommentEditView(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Records the chapter being left before the jump request so resetChapterProgress
                // can send the reader back to it.
                isProgressDragging = false;
                ChapterItem item = readerMenuListener.getCurrentChapter();
                if (item != null) {
                    lastChapterId = item.ChapterId;
                }
                // Reads the final position as a percent (e.g. 723 → 72.3) and sends it with
                // DownloadEvent 206. chapterProgress is then shifted into previousProgress, so the
                // reset button can return to the earlier percent.
                float progress = seekBar.getProgress() * 0.1f;
                dispatchEventWithArgs(new DownloadEvent(206), new Object[] {progress});
                previousProgress = chapterProgress;
                chapterProgress = progress;

                // 统计：拖动进度调块
                UedasUidLoader.track("qd_F12",false,
                        new IdNamePair(20161017,getCmfuTrackerBookId()),
                        new IdNamePair(20161018,getCmfuTrackerChapterId()),
                        new IdNamePair(20162012,
                                String.valueOf(canGoPreviousChapter() ? 0 : 1)));
            }
        });
    }

    /**
     * Detects a rightward swipe that closes the menu while still passing every event on to
     * children. ACTION_DOWN stores the start point in the base touchDownX/Y fields and ACTION_UP
     * compares against it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float x0;
        float y0;
        float deltaX;
        float deltaY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                break;
            case MotionEvent.ACTION_UP:
                x0 = touchDownX;
                y0 = touchDownY;
                deltaX = Math.abs(x - x0);
                deltaY = Math.abs(y - y0);
                // All must hold: horizontal move over 50 px, some vertical move, release right of
                // the start, no sub-panel open and no progress drag. Example: down (100,200), up
                // (180,205) closes; up at (180,200) does not, because deltaY is 0.
                if (deltaX > 50 && deltaY > 0 && x > x0 && canDismiss() && !isProgressDragging) {
                    // 统计：右滑关闭菜单
                    UedasUidLoader.track("qd_F160",false,
                            new IdNamePair(20161017,getCmfuTrackerBookId()),
                            new IdNamePair(20161018,getCmfuTrackerChapterId()),
                            new IdNamePair(20162012,
                                    String.valueOf(canGoPreviousChapter() ? 0 : 1)));
                    refreshMenu();
                    dispatchEvent(new DownloadEvent(203));
                }
                break;
            default:
                break;
        }
        // Always delegated, so buttons and seek bars under the finger still get the full gesture
        // whether or not the swipe closed the menu.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Allows swipe-closing only once a popup window is attached and none of the settings,
     * auto-scroll, color, typeface or flip panels is open; an open more-menu popup does not block
     * it.
     */
    @Override
    protected boolean canDismiss() {
        return popupWindow != null && !isSettingShowing && !isAutoScrollShowing && !isColorPanelShowing && !isTypefaceShowing && !isFlipAnimShowing;
    }

    /**
     * Opens the menu from a clean state: any open sub-panel is hidden without animation first,
     * then the base class shows the bars, and the remaining steps refresh icons, shelf button,
     * chapter info and bookmark state from current data.
     */
    @Override
    public void showMenu() {
        if (isTypefaceShowing || isColorPanelShowing || isSettingShowing || isAutoScrollShowing || isMoreMenuShowing || isFlipAnimShowing) {
            hideAllMenus();
        }
        super.showMenu();

        // Both chapter-comment icons follow the stored show-chapter-comment setting, where 1 means
        // on.
        setChapterCommentViews(userSetting.getShowChapterComment() == 1);
        setChapterCommentEditView(userSetting.getShowChapterComment() == 1);

        // The add-to-shelf button appears only for a book not yet on the shelf; without a bookItem
        // it stays hidden.
        if ((bookItem != null) && !BookShelfManager.getInstance().isInShelf(bookItem.QDBookId))
            addToShelfText.setVisibility(View.VISIBLE);
        else
            addToShelfText.setVisibility(View.GONE);


        updateChapterInfo();
        updateChapterTipViews();

        // When either canGoPreviousChapter or canGoNextChapter is true the online path runs:
        // update-notice state is fetched unless isNotSerialized, and the synced bookmark list is
        // checked. Otherwise local bookmarks are checked.
        if (canGoPreviousChapter() || canGoNextChapter()) {
            if (!isNotSerialized()) {
                requestUpdateNotice();
            }
            checkOnlineBookMark();
        } else {
            checkLocalBookMark();
        }
    }

    /**
     * Sets up two audio entries. The play icon appears only for a bookItem of type "qd" (any case)
     * with a positive Adid. The rotating floating cover depends on the page listener's audio id
     * and is hidden for chapters whose VolumeCode is "100".
     */
    public void updateAudioViews(){
        boolean hasAudio = false;
        if (bookItem != null && bookItem.Type.equalsIgnoreCase("qd") && bookItem.Adid > 0) {
            audioPlayImage.setVisibility(View.VISIBLE);
            hasAudio = true;
        } else {
            audioPlayImage.setVisibility(View.GONE);
        }

        ChapterItem chapterItem= readerMenuListener.getCurrentChapter();
        if (chapterItem != null && chapterItem.VolumeCode != null && chapterItem.VolumeCode.equals("100")) {
            audioFloatView.setVisibility(View.GONE);
            audioFloatNightView.setVisibility(View.GONE);
        } else {
            // The id is final so the click listener below can capture it; tapping the floating
            // cover hands it to the page listener's playAudio.
            final long audioId = ReaderEngine.getInstance().getPageListener().getAudioId();
            if(audioId>0) {
                audioFloatView.setVisibility(View.VISIBLE);
                if (ThemeManager.isNightMode()) {
                    audioFloatNightView.setVisibility(View.VISIBLE);
                } else {
                    audioFloatNightView.setVisibility(View.GONE);
                }
                audioFloatView.setBorderColor(ContextCompat.getColor(getContext(), ColorIds.white));
                audioFloatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReaderEngine.getInstance().getPageListener().playAudio(activity,audioId);
                    }
                });
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE, audioId, audioFloatView, DrawableIds.defaultcover, DrawableIds.defaultcover);
                // One full turn every 8000 ms at constant speed, repeating without end. Each call
                // of this method that finds an audio id starts a new animator on the same view.
                ObjectAnimator animator = ObjectAnimator.ofFloat(audioFloatView, "rotation", 0.0F, 360.0F);
                animator.setDuration(8000);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.start();
            } else {
                audioFloatView.setVisibility(View.GONE);
                audioFloatNightView.setVisibility(View.GONE);
            }
            if (ThemeManager.isNightMode() && hasAudio) {
                audioPlayNightView.setVisibility(View.VISIBLE);
            } else {
                audioPlayNightView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes one layer of the menu per call rather than refreshing it. Window flags are restored
     * first, then the first open item in the order settings, more menu, color, typeface, flip,
     * auto-scroll is closed; only when none is open do the top and bottom bars leave.
     */
    @Override
    public void refreshMenu() {
        // While the more-menu popup is open the window flags are left alone; they are restored on
        // a later call once the popup is gone.
        if (!isMoreMenuShowing) {
            View decorView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT > 19 && isFullScreenEnabled()) {
                // Callers set refreshing around this call (settings, share) to keep stable layout
                // flags instead of re-entering full screen. Below API 20 or without full screen
                // the force-not-fullscreen flag is cleared instead.
                if (refreshing) {
                    SystemUiHelper.setStableLayoutFlags(decorView, userSetting.isNavHidden());
                } else {
                    SystemUiHelper.setFullScreenView(decorView, userSetting.isNavHidden());
                }
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }

        // The else-if chain means one call closes only the highest open layer; a second back press
        // or tap closes the next one.
        if (isSettingShowing) {
            hideSettingPanel(true);
        } else if (isMoreMenuShowing) {
            moreMenuPopup.dismiss();
            isMoreMenuShowing = false;
        } else if (isColorPanelShowing) {
            isColorPanelShowing = false;
            colorPanelLayout.setVisibility(View.INVISIBLE);
            colorPanelLayout.startAnimation(bottomExitAnim);
        } else if (isTypefaceShowing) {
            isTypefaceShowing = false;
            typefacePanel.setVisibility(View.INVISIBLE);
            typefacePanel.startAnimation(bottomExitAnim);
        } else if (isFlipAnimShowing) {
            Logger.e("yw.qd","isSecondMenuShow4: "+ isFlipAnimShowing);
            isFlipAnimShowing = false;
            flipAnimPanel.setVisibility(View.INVISIBLE);
            flipAnimPanel.startAnimation(bottomExitAnim);
        } else if (isAutoScroll) {
            if (isAutoScrollShowing) {
                isAutoScrollShowing = false;
                autoScrollPanel.setVisibility(View.INVISIBLE);
                autoScrollPanel.startAnimation(bottomExitAnim2);
            } else {
                dispatchEvent(new DownloadEvent(221));
                popupWindow.dismiss();
                isAutoScroll = false;
            }
        } else {
            {
                // Both tips are forced invisible before the bars animate out, so they are hidden
                // when the menu opens again.
                if (chapterInfoLayout.getVisibility() != View.INVISIBLE) {
                    chapterInfoLayout.setVisibility(View.INVISIBLE);
                }
                if (skipTipLayout.getVisibility() != View.INVISIBLE) {
                    skipTipLayout.setVisibility(View.INVISIBLE);
                }
                topBar.setVisibility(View.INVISIBLE);
                topBar.startAnimation(topExitAnim);
                bottomBar.setVisibility(View.INVISIBLE);
                bottomBar.startAnimation(bottomExitAltAnim);
            }
        }
    }

    /**
     * Caches the user's colors, background and color-picker positions in base fields before any
     * view update reads them. The fields keep the names given here: menuWidth holds the back
     * color, paddingValue the background image index, and pendingTitle and pendingSubtitle the
     * font and back color picker positions; currentIndex holds the font color, startIndex and
     * endIndex the screen height and width.
     */
    public void show(int width, int height) {
        menuWidth = userSetting.getBackColor();
        paddingValue = userSetting.getBackImage();
        currentSettingBackImagePath = userSetting.getBackImagePath();
        currentIndex = userSetting.getFontColor();
        pendingTitle = userSetting.getColorChangePos();
        pendingSubtitle = userSetting.getBackColorChangePos();
        startIndex = height;
        endIndex = width;

        // Any exception or OutOfMemoryError in the steps below is logged and swallowed, which also
        // skips every later step in the block.
        try {
            applyBackground(paddingValue, false);
            updateDayNightMode();

            // 初始化字体大小
            updateFontSizeText();
            // 初始化字体
            initTypefaceText();
            // 初始化横竖屏文字
            updateOrientationText();
            // These view updates act only once the settings panel exists; on first show only
            // updateDayNightMode, initMoreMenu and the final event do real work, while
            // refreshColorPicker waits for the color panel.
            initSettingValues();

            initMoreMenu();
            refreshColorPicker();
            // Sent only after every view update above has run without throwing.
            dispatchEvent(new PositionEvent(123));
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }



    /**
     * Hides every layer at once with no exit animation and clears all six open flags; showMenu
     * uses it so the menu always reopens on the plain bars.
     */
    public void hideAllMenus() {
        dismissMoreMenu();
        topBar.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        if (settingLayout != null) {
            settingLayout.setVisibility(View.INVISIBLE);
        }
        if (autoScrollPanel != null) {
            autoScrollPanel.setVisibility(View.INVISIBLE);
        }
        if (colorPanelLayout != null) {
            colorPanelLayout.setVisibility(View.INVISIBLE);
        }
        if (typefacePanel != null) {
            typefacePanel.setVisibility(View.INVISIBLE);
        }
        if (flipAnimPanel != null) {
            flipAnimPanel.setVisibility(View.INVISIBLE);
        }
        isAutoScrollShowing = false;
        isSettingShowing = false;
        isMoreMenuShowing = false;
        isColorPanelShowing = false;
        isTypefaceShowing = false;
        isFlipAnimShowing = false;
    }

    /**
     * Single click handler for every control, including views from lazily inflated panels and the
     * more-menu popup. The id is matched through one else-if chain, and anything unmatched,
     * including the menu root, falls to the final branch.
     */
    @Override
    public void onClick(View v) {
        // Built before the id is matched, so every click pays for the tracker lookups even when a
        // branch sends no tracking record.
        IdNamePair bookIdPair = new IdNamePair(20161017,getCmfuTrackerBookId());
        IdNamePair chapterIdPair = new IdNamePair(20161018,getCmfuTrackerChapterId());
        IdNamePair isFreeBookPair = new IdNamePair(20162012,
                String.valueOf(canGoPreviousChapter() ? 0 : 1));
        final int id = v.getId();
        // 以下为第一个工具栏按钮点击
        if (id == ViewIds.imgBack) {
            // Any open more-menu popup is closed before DownloadEvent 202 is sent.
            if (isMoreMenuShowing) {
                dismissMoreMenu();
            }
            // 关闭按钮点击
            dispatchEvent(new DownloadEvent(202));
        } else if (id == ViewIds.imgBuy) {
            // 购买
            checkReadingInfo();
            // 统计：点击章节购买icon
            UedasUidLoader.track("qd_F02", false, bookIdPair, chapterIdPair, isFreeBookPair);
        } else if (id == ViewIds.imgTing) {
            // 听书
            refreshMenu();
            dispatchEvent(new DownloadEvent(207));
            // 统计：点击听书icon
            UedasUidLoader.track("qd_F03", false, bookIdPair, chapterIdPair, isFreeBookPair);
        } else if (id == ViewIds.imgInteraction) {
            // 互动
            refreshMenu();
            dispatchEventWithArgs(new PositionEvent(113), new Object[] {"pj"});
            // 统计：点击#互动# icon
            UedasUidLoader.track("qd_F28", false, bookIdPair, chapterIdPair, isFreeBookPair);
        } else if (id == ViewIds.imgMenuMore) {
            // 附加操作
            showMoreMenu();
            // 统计：点击更多icon
            UedasUidLoader.track("qd_F06", false, bookIdPair, chapterIdPair, isFreeBookPair);
        } else if (id == ViewIds.layoutBookDes) {
            // 第一个工具栏更多点击
            dismissMoreMenu();
            dispatchEvent(new PositionEvent(103));
            // 统计：点击“bar”书名/大封面区域
            UedasUidLoader.track("qd_F59", false, bookIdPair, chapterIdPair, isFreeBookPair);
        }
        // 以下为进度工具栏点击
        else if (id == ViewIds.btnProgressPrev) {
            // 上一章
            clickProgressPrev();
        } else if (id == ViewIds.btnProgressNext) {
            // 下一章
            clickProgressNext();
        } else if (id == ViewIds.imgReset) {
            // 重置章节进度
            resetChapterProgress();
        } else if (id == ViewIds.layoutSkipTip) {
            // 跳章提示点击
            clickSkipTip();
        }
        // 以下为第二个工具栏按钮点击
        else if (id == ViewIds.txvReadMenu) {
            // 语音朗读
            refreshMenu();
            dispatchEvent(new DownloadEvent(203));
            // 统计：点击“朗读”
            UedasUidLoader.track("qd_F11", false, bookIdPair, chapterIdPair, isFreeBookPair);
        } else if (id == ViewIds.txvSwitchLight) {
            // 白天黑夜切换
            switchLight();
        } else if (id == ViewIds.txvSetting) {
            // 阅读设置
            showSettingPanel();
        }

        // 以下为设置面板按钮点击
        else if (id == ViewIds.imgCustomBG) {
            // 自定义背景色
            showColorPanel();
        } else if (id == ViewIds.imgStylebg1) {
            // 配色方案1
            dispatchMenuEvent(3);
            // Each preset thumbnail sends its background index and then marks itself with
            // isUserSelect true, which resets all thumbnails first so only the new choice shows as
            // selected.
            applyBackground(3, true);
            // 统计：选择配色
            UedasUidLoader.track("qd_F104", false, bookIdPair, chapterIdPair,
                    new IdNamePair(20161031, "background3"), isFreeBookPair);
        } else if (id == ViewIds.imgStylebg2) {
            // 配色方案2
            dispatchMenuEvent(9);
            applyBackground(9, true);
            // 统计：选择配色
            UedasUidLoader.track("qd_F104", false, bookIdPair, chapterIdPair,
                    new IdNamePair(20161031, "background9"), isFreeBookPair);
        } else if (id == ViewIds.imgStylebg3) {
            // 配色方案3
            dispatchMenuEvent(8);
            applyBackground(8, true);
            // 统计：选择配色
            UedasUidLoader.track("qd_F104", false, bookIdPair, chapterIdPair,
                    new IdNamePair(20161031, "background8"), isFreeBookPair);
        } else if (id == ViewIds.imgStylebg4) {
            // 配色方案4
            dispatchMenuEvent(6);
            applyBackground(6, true);
            // 统计：选择配色
            UedasUidLoader.track("qd_F104", false, bookIdPair, chapterIdPair,
                    new IdNamePair(20161031, "background6"), isFreeBookPair);
        } else if (id == ViewIds.imgStylebg5) {
            // 配色方案5
            dispatchMenuEvent(1);
            applyBackground(1, true);
            // 统计：选择配色
            UedasUidLoader.track("qd_F104", false, bookIdPair, chapterIdPair,
                    new IdNamePair(20161031, "background1"), isFreeBookPair);
        } else if (id == ViewIds.imgStylebg6) {
            // 配色方案6
            dispatchMenuEvent(4);
            applyBackground(4, true);
            // 统计：选择配色
            UedasUidLoader.track("qd_F104", false, bookIdPair, chapterIdPair,
                    new IdNamePair(20161031, "background4"), isFreeBookPair);
        } else if (id == ViewIds.imgFontSizeDecrease) {
            // 减小字号
            setFontSize(false);
        } else if (id == ViewIds.imgFontSizeIncrease) {
            // 增大字号
            setFontSize(true);
        } else if (id == ViewIds.txvTypeface) {
            // 字体设置
            showTypefacePanel();
            // 统计：字体设置
            String fontName = typefaceManager.resolveFontName(userSetting.getFont());
            // typefaceManager is set here because this button lives in the settings panel, and
            // initSettingPanel runs initTypefaceText after inflating it.
            UedasUidLoader.track("qd_F108", false, bookIdPair,
                    new IdNamePair(20161028, fontName), isFreeBookPair);
        } else if (id == ViewIds.txvFlipAnim) {
            // 翻页效果设置
          showFlipAnimPanel();
        } else if (id == ViewIds.txvEyeProtection) {
            // 护眼模式
            dispatchEvent(new DownloadEvent(234));
            // Sends DownloadEvent 234, then re-reads the stored eye-protection value to set the
            // button's selected state and re-checks the day/night look.
            updateEyeProtection();
            updateDayNightMode();
        } else if (id == ViewIds.txvOrientation) {
            // 横竖屏切换
            refreshMenu();
            // The open settings panel is closed first; the orientation label then re-reads the
            // stored orientation after DownloadEvent 212.
            dispatchEvent(new DownloadEvent(212));
            updateOrientationText();
            // 统计：横竖屏切换
            UedasUidLoader.track("qd_F110", false, bookIdPair, isFreeBookPair);
        } else if (id == ViewIds.rlMoreSetting) {
            // 更多设置
            refreshMenu();
            dispatchEvent(new DownloadEvent(228));
        } else if (id == ViewIds.txvFlipAnim) {
            // 翻页效果
            refreshMenu();
            dispatchEventWithArgs(new DownloadEvent(211), new Object[] {6});
        } else if (id == ViewIds.txvStartAutoScroll) {
            // 开启滚屏
            startAutoScroll();
        } else if (id == ViewIds.txvAutoScrollDecrease) {
            // 减慢滚屏速度
            decreaseAutoScrollSpeed();
        } else if (id == ViewIds.txvAutoScrollIncrease) {
            // 加快滚屏速度
            increaseAutoScrollSpeed();
        } else if (id == ViewIds.llAutoScrollStop) {
            // 停止滚屏
            stopAutoScroll();
        } else if (id == ViewIds.layoutUpdateNotice) {
            // 更新提醒
            final AuthHelper authHelper = ReaderEngine.getInstance().getRenderer();
            // menuHeight holds the update-notice state: 0 off, anything else on, set by
            // requestUpdateNotice and toggleUpdateNotice. Turning it on while an AuthHelper exists
            // and is not yet authorized asks first and toggles only when allowed; every other case
            // toggles directly.
            if (menuHeight == 0 && authHelper != null && !authHelper.isAuthorized(activity)) {
                authHelper.authorize(activity, getContext().getString(ReaderStringRes.diyishijiangzhixiaozuopingengxin),
                        new AuthHelper.AuthCallback() {
                            @Override
                            public void onResult(boolean allowed) {
                                if (allowed) {
                                    toggleUpdateNotice();
                                }
                            }
                        });
            } else {
                toggleUpdateNotice();
            }
        } else if (id == ViewIds.layoutAutoBuy) {
            // 自动购买
            if (!userSetting.isAutoDownloadNextChapter()) {
                DialogHelper dlg = new DialogHelper(getContext());
                dlg.setDesc(ReaderStringRes.kaiqihouzidongdingyuexiayizhang);
                dlg.setTitle(ReaderStringRes.kaiqizidongdingyuexiayizhang);
                dlg.setPositiveButton(ReaderStringRes.kaiqizidongdingyue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggleAutoBuy();
                    }
                });
                dlg.setNegativeButton(ReaderStringRes.quxiao, null);
                dlg.getDescView().setGravity(Gravity.START);
                dlg.showCentered();
            } else {
                toggleAutoBuy();
            }
        } else if (id == ViewIds.layoutAddBookMark) {
            // 添加书签
            dismissMoreMenu();
            refreshMenu();
            onAddBookMarkClick();
            // 统计：加入书签
            UedasUidLoader.track("qd_F119", false, bookIdPair, isFreeBookPair);
        } else if (id == ViewIds.layoutShare) {
            // 分享
            dismissMoreMenu();
            // refreshing is raised only around this refreshMenu call so window flags stay stable
            // instead of going back to full screen before the share event.
            refreshing = true;
            refreshMenu();
            refreshing = false;
            dispatchEvent(new DownloadEvent(204));
            // 统计：分享
            UedasUidLoader.track("qd_F10", false, bookIdPair, chapterIdPair, isFreeBookPair);
        } else if (id == ViewIds.layoutReport) {
            // 投诉
            dismissMoreMenu();
            refreshMenu();
            dispatchEvent(new DownloadEvent(231));
        } else if (id == ViewIds.imgChapterComment) {
            // 章末说
            if (readerMenuListener.isCommentEnabled()) {
                // When comments are enabled: flip the stored setting, redraw both comment icons,
                // lock the button for 500 ms, toast the new state, send DownloadEvent 232 and
                // track show or hide. Otherwise only a toast is shown.
                toggleChapterCommentMode();
                setChapterCommentEditView(userSetting.getShowChapterComment() == 1);
                setChapterCommentViews(userSetting.getShowChapterComment() == 1);
                disableViewTemporarily(chapterCommentImage, 500); // 防止用户频繁操作快速刷新
                boolean showChapterComment = userSetting.getShowChapterComment() == 1 ? true : false;
                showToastResWithDuration(
                        showChapterComment ? ReaderStringRes.xianshi_benzhangshuo : ReaderStringRes.yincang_benzhangshuo,
                        showChapterComment);
                dispatchEvent(new DownloadEvent(232));
                if (showChapterComment) {
                    // 统计：显示本章说
                    UedasUidLoader.track("qd_F136", false, bookIdPair, chapterIdPair, isFreeBookPair);
                } else {
                    // 统计：隐藏本章说
                    UedasUidLoader.track("qd_F137", false, bookIdPair, chapterIdPair, isFreeBookPair);
                }
            } else {
                showToastRes(ReaderStringRes.benzhangshuo_weikaifang);
            }
        } else if (id == ViewIds.ivChapterCommentEdit) {
            // 进入章末说的评论界面
            refreshMenu();
            // The comment event is sent 200 ms after refreshMenu begins closing the menu, carrying
            // the current chapter id.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    PositionEvent copyEvent = new PositionEvent(135);
                    copyEvent.setChapterId(getChapterId());
                    dispatchEvent(copyEvent);
                }
            }, 200);
            // 统计：编辑章末说
            UedasUidLoader.track("qd_F120", false, bookIdPair, chapterIdPair, isFreeBookPair);
        } else if (id == ViewIds.ivAudioPlay) {
            PositionEvent audioEvent =
                    new PositionEvent(142);
            audioEvent.setChapterId(bookItem.Adid);
            audioEvent.setBookId(getChapterId());
            dispatchEvent(audioEvent);
        } else if (id == ViewIds.txvBackColor) {
            // 选择背景色
            switchColorTarget(false);
        } else if (id == ViewIds.txvFontColor) {
            // 选择前景色
            switchColorTarget(true);
        } else if (id == ViewIds.txvCustomer) {
            // 导入本地图片
            dispatchEvent(new DownloadEvent(225));
        } else if (id == ViewIds.txvCustomerReset) {
            // 自定义颜色还原默认
            resetCustomColor();
        } else if (id == ViewIds.tvAddToBookShelf) {
            // The book is added only if it is not on the shelf yet, but the button is hidden
            // either way. The tracking call reads bookItem.QDBookId directly.
            if ((bookItem != null) && !BookShelfManager.getInstance().isInShelf(bookItem.QDBookId))
            {
                BookShelfManager.getInstance().addBook(bookItem, false, false);
                QDToast.show(activity, ReaderStringRes.chenggong_jiaru_shujia, true);
            }
            addToShelfText.setVisibility(View.GONE);
            // 统计：点击加入书架
            UedasUidLoader.track("qd_F207", false,
                    new IdNamePair(20161017, String.valueOf(bookItem.QDBookId)));
        }else { // 无子菜单
            // Taps that match no control: during auto-scroll they open or close the speed panel,
            // otherwise they close the top-most menu layer.
            if (isAutoScroll) {
                // 自动滚屏时切换滚屏面板
                if (!isAutoScrollShowing) {
                    showAutoScrollPanel();
                } else {
                    hideAutoScrollPanel();
                }
                addToShelfText.setVisibility(View.GONE);
            } else {
                refreshMenu();
            }
        }
    }

    /**
     * Long press starts the repeating font-size change. Returning false leaves the long press
     * unconsumed, so the platform still handles the release as a normal click.
     */
    @Override
    public boolean onLongClick(View v) {
        final int id = v.getId();
        if (id == ViewIds.imgFontSizeDecrease) {
            // 开始减小字号
            setFontSizeLongClick(false);
        } else if (id == ViewIds.imgFontSizeIncrease) {
            // 开始增大字号
            setFontSizeLongClick(true);
        }
        // Other views with this listener are ignored.
        return false;
    }

    /**
     * 进度栏上一章点击
     */
    private void clickProgressPrev() {
        // Jumps back only when the listener reports a previous chapter; the chapter being left is
        // stored for the reset button before DownloadEvent 226. The tracking record is sent either
        // way.
        if (readerMenuListener.hasPrevChapter()) {
            if (readerMenuListener != null) {
                ChapterItem item = readerMenuListener.getCurrentChapter();
                if (item != null) {
                    lastChapterId = item.ChapterId;
                }
            }
            dispatchEvent(new DownloadEvent(226));
            updateChapterInfo();
            hideChapterInfoTipIfNeeded();
            setChapterCommentEditView(false);
        }

        // 统计：上一章
        UedasUidLoader.track("qd_F98",false,
                new IdNamePair(20161017,getCmfuTrackerBookId()),
                new IdNamePair(20162012,
                        String.valueOf(canGoPreviousChapter() ? 0 : 1)));
    }

    /**
     * 进度栏下一章点击
     */
    private void clickProgressNext() {
        // 统计：下一章
        UedasUidLoader.track("qd_F99",false,
                new IdNamePair(20161017,getCmfuTrackerBookId()),
                new IdNamePair(20162012,
                        String.valueOf(canGoPreviousChapter() ? 0 : 1)));
        // A free current chapter whose bookItem.IsGeneratedChapter is 0 stops here with a toast,
        // before any next-chapter check.
        if (isCurrentChapterFree() && bookItem.IsGeneratedChapter == 0) {
            showToastResWithDuration(ReaderStringRes.zhineng_duanzhang_first, false);
        } else {
            // With a next chapter, the current one is stored for reset and DownloadEvent 227 is
            // sent. At the end of an online-type book (either can-go flag true) PositionEvent 107
            // is sent; for other books a last-chapter toast appears.
            if (readerMenuListener.hasNextChapter()) {
                if (readerMenuListener != null) {
                    ChapterItem item = readerMenuListener.getCurrentChapter();
                    if (item != null) {
                        lastChapterId = item.ChapterId;
                    }
                }
                dispatchEvent(new DownloadEvent(227));
                updateChapterInfo();
                hideChapterInfoTipIfNeeded();
                setChapterCommentEditView(false);
            } else {
                if (canGoPreviousChapter() || canGoNextChapter()) {
                    dispatchEvent(new PositionEvent(107));
                } else {
                    showToastRes(ReaderStringRes.islastChapter);
                }
            }
        }
    }

    /**
     * 更新章节信息
     */
    public void updateChapterInfo() {
        // The listener's progress is a fraction scaled to percent, e.g. 0.456 → 45.6, held at 100.
        // Empty or null names become "" so the label is cleared rather than left stale.
        float progress = readerMenuListener.getReadProgress() * 100;
        if (progress > 100.0f) {
            progress = 100.0f;
        }
        setChapterProcess(progress);

        String chapterName = readerMenuListener.getChapterName();
        if (TextUtils.isEmpty(chapterName)) {
            chapterName = "";
        }
        setChapterName(chapterName);
    }

    /**
     * The text is set through post(), so it changes on a later pass of the UI message loop, not
     * during the call.
     */
    private void setChapterName(final String name) {
        post(new Runnable() {
            @Override
            public void run() {
                chapterNameText.setText(name);
            }
        });
    }

    /**
     * Each call shifts the old percent into previousProgress, so calling it with previousProgress
     * swaps the two values.
     */
    private void setChapterProcess(final float process) {
        previousProgress = chapterProgress;
        chapterProgress = process;
        // Truncates to the bar's tenths, e.g. 45.67 → 456, while the label rounds it to "45.7%".
        progressSeekBar.setProgress((int) (process * 10));
        DecimalFormat df = new DecimalFormat("#0.0");
        String text = df.format(process) + "%";
        chapterProgressText.setText(text);
    }

    /**
     * Sends DownloadEvent 230 with whether a chapter was recorded (lastChapterId > 0), the earlier
     * percent and that chapter id, then restores the label and bar. Because setChapterProcess
     * swaps the values, chapterProgress 60 and previousProgress 20 become 20 and 60, so a second
     * reset goes forward again.
     */
    private void resetChapterProgress() {
        dispatchEventWithArgs(new DownloadEvent(230), new Object[] {
                lastChapterId > 0, previousProgress, lastChapterId });
        chapterInfoLayout.setVisibility(View.INVISIBLE);
        setChapterName(readerMenuListener.getChapterNameAt(previousProgress));
        setChapterProcess(previousProgress);
        // 统计：重置章节进度
        UedasUidLoader.track("qd_F100",false,
                new IdNamePair(20161017,getCmfuTrackerBookId()),
                new IdNamePair(20162012,
                        String.valueOf(canGoPreviousChapter() ? 0 : 1)));
    }

    /**
     * 根据白天黑夜模式调整背景和配色方案
     */
    private void updateDayNightMode() {
        // Runs only when the stored brightness mode differs from lastNightMode. Mode 1 shows the
        // day label and icon, hides the floating audio views and adds night overlays to visible
        // comment and audio icons; other modes show the night label and remove all overlays.
        if (lastNightMode != userSetting.getBrightnessMode()) {
            lastNightMode = userSetting.getBrightnessMode();
            if (userSetting.getBrightnessMode() == 1) {
                switchLightText.setText(ReaderStringRes.rijian);
                Drawable drawable = getResources().getDrawable(DrawableIds.v7_ic_baitianmoshi_huise);
                switchLightText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                audioFloatView.setVisibility(GONE);
                audioFloatNightView.setVisibility(GONE);
                if(audioFloatView.getVisibility() == VISIBLE)
                    audioFloatNightView.setVisibility(GONE);
                if(chapterCommentEditImage.getVisibility() == VISIBLE)
                    chapterCommentNightView.setVisibility(VISIBLE);
                if(audioPlayImage.getVisibility() == VISIBLE)
                    audioPlayNightView.setVisibility(VISIBLE);
            } else {
                switchLightText.setText(ReaderStringRes.yejian);
                Drawable drawable = getResources().getDrawable(DrawableIds.v7_ic_yejianmoshi_huise);
                switchLightText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                audioFloatNightView.setVisibility(GONE);
                chapterCommentNightView.setVisibility(GONE);
                audioPlayNightView.setVisibility(GONE);
            }
            updateSeekBarStyles();
        }
    }

    /**
     * Despite its name it reveals the chapter info tip: the skip tip is hidden and the info tip
     * fades in if it was invisible, so repeated calls don't replay the fade.
     */
    private void hideChapterInfoTipIfNeeded() {
        if (skipTipLayout.getVisibility() == View.VISIBLE) {
            skipTipLayout.setVisibility(View.INVISIBLE);
        }
        if (chapterInfoLayout.getVisibility() == View.INVISIBLE) {
            chapterInfoLayout.setVisibility(View.VISIBLE);
            chapterInfoLayout.startAnimation(alphaEnterAnim);
        }
    }

    /**
     * 切换白天黑夜模式
     */
    private void switchLight() {
        // updateDayNightMode re-reads the stored mode after DownloadEvent 208 and updates labels
        // only if it differs from lastNightMode; the tracking record carries the mode read at that
        // point.
        dispatchEvent(new DownloadEvent(208));
        updateDayNightMode();
        // 统计:昼夜模式切换
        UedasUidLoader.track("qd_F29", false, new IdNamePair(20161017, getCmfuTrackerBookId()),
                new IdNamePair(20161018, getCmfuTrackerChapterId()),
                new IdNamePair(20161032,
                        String.valueOf(userSetting.getBrightnessMode())),
                new IdNamePair(20162012,
                        String.valueOf(canGoPreviousChapter() ? 0 : 1)));
    }

    /**
     * 更新横竖屏切换按钮文字
     */
    private void updateOrientationText() {
        // Does nothing before the settings panel exists; stored orientation 1 gets one label and
        // icon, any other value gets the other.
        if (settingLayout != null) {
            if (QDReaderUserSetting.getInstance().getScreenOrientation() == 1) {
                Drawable drawable = getResources().getDrawable(DrawableIds.v7_ic_qiehengpin_huise);
                orientationText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                orientationText.setText(getStringRes(ReaderStringRes.hengpingmoshi));
            } else {
                Drawable drawable = getResources().getDrawable(DrawableIds.v7_ic_qieshupin_huise);
                orientationText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                orientationText.setText(getStringRes(ReaderStringRes.shupingmoshi));
            }
        }
    }

    /**
     * 更新当前字号显示
     */
    private void updateFontSizeText() {
        // The stored size is in pixels and is shown in dp via px2dp.
        if (settingLayout != null) {
            fontSizeText.setText(String.valueOf(px2dp(userSetting.getFontSize())));
        }
    }

    /**
     * 初始化亮度设置
     */
    private void initSettingValues() {
        if (settingLayout != null) {
            // The tag is set to "init" around the programmatic setChecked so the check listener
            // skips setSystemLight, then set back to "readmenu_cbx" so user taps are handled
            // again.
            systemLightCheckBox.setTag("init");
            systemLightCheckBox.setChecked(userSetting.getSystemBrightness() == 1);
            systemLightCheckBox.setTag("readmenu_cbx");

            int brightness = userSetting.getBrightness();
            lightSeekBar.setProgress(brightness);
        }
    }

    /**
     * 设置当前系统亮度模式
     * isAutoBright 是否调整为系统默认亮度
     */
    private void setSystemLight(boolean isAutoBright) {
        // Stores 1 or 0. Turning system brightness on sends DownloadEvent 217; turning it off
        // sends 219 with the stored manual brightness so the screen returns to that level.
        userSetting.setSystemBrightness(isAutoBright ? 1 : 0);
        if (isAutoBright) {
            dispatchEvent(new DownloadEvent(217));
        } else {
            dispatchEventWithArgs(new DownloadEvent(219),
                    new Object[] {userSetting.getBrightness()});
        }
        // 统计：当前系统亮度
        UedasUidLoader.track("qd_F103",false,
                new IdNamePair(20161017,getCmfuTrackerBookId()),
                new IdNamePair(20162012,
                        String.valueOf(canGoPreviousChapter() ? 0 : 1)));
    }

    /**
     * 初始化自动滚屏面板
     */
    private void initAutoScrollPanel() {
        // Inflates the auto-scroll panel and its two animations once; later calls do nothing
        // because autoScrollPanel is set.
        if (autoScrollPanel == null && autoScrollStub != null) {
            bottomEnterAnim2 = AnimationUtils.loadAnimation(activity, AnimRes.reader_menu_bottom_enter);
            bottomExitAnim2 = AnimationUtils.loadAnimation(activity, AnimRes.reader_menu_bottom_exit);
            autoScrollStub.inflate();
            autoScrollPanel = (LinearLayout) topLayout.findViewById(ViewIds.layoutAutoScroll);
            autoScrollBox = (LinearLayout) autoScrollPanel.findViewById(ViewIds.layoutAutoScrollBox);
            autoScrollValueText = (TextView) autoScrollBox.findViewById(ViewIds.txvAutoScroll);
            autoScrollDecreaseImage = (ImageView) autoScrollBox
                    .findViewById(ViewIds.txvAutoScrollDecrease);
            autoScrollIncreaseImage = (ImageView) autoScrollBox
                    .findViewById(ViewIds.txvAutoScrollIncrease);
            autoScrollStopView = autoScrollBox.findViewById(ViewIds.llAutoScrollStop);
            autoScrollSeekBar = (SeekBar) autoScrollBox.findViewById(ViewIds.seekBarAutoScrollProgress);

            autoScrollDecreaseImage.setOnClickListener(this);
            autoScrollIncreaseImage.setOnClickListener(this);
            autoScrollStopView.setOnClickListener(this);

            autoScrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (autoScrollPanel != null) {
                        int seekBarW = seekBar.getMax();
                        int progress = seekBar.getProgress();
                        // Bar position to scroll step: step = 50 - 10*position, held within
                        // 10..50. Position 0 → 50, 2 → 30, 4 → 10, 5 → 0 held to 10. The step is
                        // sent with DownloadEvent 223 when the drag ends.
                        int autoScrollStep = 50 - progress * 10;
                        if (autoScrollStep > 50) {
                            autoScrollStep = 50;
                        } else if (autoScrollStep < 10) {
                            autoScrollStep = 10;
                        }
                        dispatchEventWithArgs(new DownloadEvent(223),
                                new Object[] {autoScrollStep});
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        }
    }

    /**
     * 开始自动滚屏，关闭菜单面板
     */
    private void startAutoScroll() {
        IdNamePair bookIdPair = new IdNamePair(20161017,getCmfuTrackerBookId());
        IdNamePair isFreeBookPair = new IdNamePair(20162012,
                String.valueOf(canGoPreviousChapter() ? 0 : 1));
        // 统计：点击自动滚动
        UedasUidLoader.track("qd_F109", false, bookIdPair, isFreeBookPair);

        if (readerMenuListener.isPaidChapter() || readerMenuListener.isPreviewOnly()) {
            showToastResWithDuration(ReaderStringRes.dingyue_first, false);
            return;
        }

        if (readerMenuListener.isCopyrightProtected()) {
            showToastResWithDuration(ReaderStringRes.copyright_autoscroll_error, false);
            return;
        }
        hideSettingPanel(false);
        addToShelfText.setVisibility(View.GONE);

        initAutoScrollPanel();

        // Inverse of the seek-bar mapping: stored steps of 10 or less count as 0, steps above 50
        // as 50, then position = (50 - value) / 10. Example: 30 → 2, 70 → 50 → 0, 5 → 0 → 5.
        int autoScroll = userSetting.getAutoScroll();
        int progress = 0;
        if (autoScroll > 10) {
            progress = autoScroll;
            if (autoScroll > 50) {
                progress = 50;
            }
        }
        progress = (50 - progress) / 10;
        autoScrollSeekBar.setProgress(progress);

        // Set before the start event so refreshMenu and onClick treat later taps as auto-scroll
        // taps.
        isAutoScroll = true;

        // 只对全屏模式生效
        if (isFullScreenEnabled()) {
            if (ScreenUtil.isImmersiveMode()) {
                final View decorView = activity.getWindow().getDecorView();
                SystemUiHelper.setFullScreenView(decorView, userSetting.isNavHidden());
            }
        }

        dispatchEvent(new DownloadEvent(220));
    }

    /**
     * 停止自动滚屏
     */
    public void stopAutoScroll() {
        // Does nothing until the auto-scroll panel has been built. Otherwise it leaves auto-scroll
        // mode, hides the panel, dismisses the popup window, restores immersive full screen where
        // enabled and sends DownloadEvent 221.
        if (autoScrollPanel != null) {
            isAutoScroll = false;
            isAutoScrollShowing = false;
            autoScrollPanel.setVisibility(View.INVISIBLE);
            autoScrollPanel.startAnimation(bottomExitAnim2);
            popupWindow.dismiss();

            // 只对全屏模式生效
            if (isFullScreenEnabled()) {
                if (ScreenUtil.isImmersiveMode()) {
                    final View decorView = activity.getWindow().getDecorView();
                    SystemUiHelper.setFullScreenView(decorView, userSetting.isNavHidden());
                }
            }
            dispatchEvent(new DownloadEvent(221));
        }
    }

    /**
     * 增大自动滚屏速度
     */
    private void increaseAutoScrollSpeed() {
        if (autoScrollPanel != null) {
            // At a stored step of 10 or less it sends DownloadEvent 223 with 4 and shows 100;
            // otherwise it sends 222 with false and shows 100 minus the step read after the event,
            // e.g. a step of 25 still stored reads 75.
            int pixelStep = userSetting.getAutoScroll();
            if (pixelStep <= 10) {
                dispatchEventWithArgs(new DownloadEvent(223),
                        new Object[] {4});
                autoScrollValueText.setText(String.valueOf(100));
            } else {
                dispatchEventWithArgs(new DownloadEvent(222),
                        new Object[] {false});
                autoScrollValueText.setText(String.valueOf(100 - userSetting.getAutoScroll()));
            }
        }
    }

    /**
     * 减小自动滚屏速度
     */
    private void decreaseAutoScrollSpeed() {
        if (autoScrollPanel != null) {
            // Above a stored step of 50 only the label changes, to 50, and no event is sent;
            // otherwise DownloadEvent 222 with true is sent and the label shows 100 minus the step
            // read afterwards.
            int pixelStep = userSetting.getAutoScroll();
            if (pixelStep > 50) {
                autoScrollValueText.setText(String.valueOf(50));
            } else {
                dispatchEventWithArgs(new DownloadEvent(222),
                        new Object[] {true});
                autoScrollValueText.setText(String.valueOf(100 - userSetting.getAutoScroll()));
            }
        }
    }

    /**
     * 显示自动滚屏面板
     */
    private void showAutoScrollPanel() {
        // In full-screen mode without immersive layout the status bar is brought back while the
        // speed panel is open; hideAutoScrollPanel returns to full screen.
        if (isFullScreenEnabled()) {
            if (!ScreenUtil.isImmersiveMode()) {
                SystemUiHelper.setStatusBarMode(activity, userSetting.isNavHidden());
            }
        }
        isAutoScrollShowing = true;
        autoScrollPanel.setVisibility(View.VISIBLE);
        autoScrollPanel.startAnimation(bottomEnterAnim2);
        applySeekBarStyle(autoScrollSeekBar, userSetting.getBrightnessMode() == 1);
    }

    /**
     * 隐藏自动滚屏面板
     */
    private void hideAutoScrollPanel() {
        if (isFullScreenEnabled()) {
            if (!ScreenUtil.isImmersiveMode()) {
                final View decorView = activity.getWindow().getDecorView();
                SystemUiHelper.setFullScreenView(decorView, userSetting.isNavHidden());
            }
        }
        isAutoScrollShowing = false;
        autoScrollPanel.setVisibility(View.INVISIBLE);
        autoScrollPanel.startAnimation(bottomExitAnim2);
    }

    /**
     * 显示设置面板
     */
    private void showSettingPanel() {
        initSettingPanel();
        updateEyeProtection();
        updateMoreSettingTip();
        // refreshMenu runs before isSettingShowing is set, so it closes the current bars rather
        // than the settings panel being opened; refreshing keeps the window flags stable during
        // that call.
        refreshing = true;
        refreshMenu();
        isSettingShowing = true;
        settingLayout.setVisibility(View.VISIBLE);
        settingLayout.startAnimation(bottomEnterAltAnim);
        refreshing = false;
        // 统计：点击阅读设置
        UedasUidLoader.track("qd_F97", false,
                new IdNamePair(20161017, getCmfuTrackerBookId()),
                new IdNamePair(20162012,
                        String.valueOf(canGoPreviousChapter() ? 0 : 1)));
    }

    /**
     * 隐藏设置面板
     *
     * @param refresh 为 true 时使用 bottomExitAnim，否则使用 bottomExitAltAnim
     */
    private void hideSettingPanel(boolean refresh) {
        // Callers reach this only after the settings panel exists: refreshMenu checks
        // isSettingShowing, and every other caller is a button inside the panel.
        isSettingShowing = false;
        settingLayout.setVisibility(View.INVISIBLE);
        if (refresh)
            settingLayout.startAnimation(bottomExitAnim);
        else
            settingLayout.startAnimation(bottomExitAltAnim);
    }

    /**
     * 初始化设置面板相关视图控件和监听
     */
    private void initSettingPanel() {
        // Inflates and wires the settings panel once, then fills it from the stored settings;
        // later calls do nothing because settingLayout is set.
        if (settingLayout == null && settingStub != null) {
            settingStub.inflate();
            settingLayout = (LinearLayout) topLayout.findViewById(ViewIds.layoutSetting);
            systemLightCheckBox = (CheckBox) settingLayout.findViewById(ViewIds.txvSystemLight);
            systemLightCheckBox.setTag("init");
            lightSeekBar = (SeekBar) settingLayout.findViewById(ViewIds.seekBarLight);
            customBgImage = (ImageView) settingLayout.findViewById(ViewIds.imgCustomBG);
            bgImage1 = (ImageView) settingLayout.findViewById(ViewIds.imgStylebg1);
            bgImage2 = (ImageView) settingLayout.findViewById(ViewIds.imgStylebg2);
            bgImage3 = (ImageView) settingLayout.findViewById(ViewIds.imgStylebg3);
            bgImage4 = (ImageView) settingLayout.findViewById(ViewIds.imgStylebg4);
            bgImage5 = (ImageView) settingLayout.findViewById(ViewIds.imgStylebg5);
            bgImage6 = (ImageView) settingLayout.findViewById(ViewIds.imgStylebg6);
            fontDecreaseImage = (ImageView) settingLayout
                    .findViewById(ViewIds.imgFontSizeDecrease);
            fontIncreaseImage = (ImageView) settingLayout
                    .findViewById(ViewIds.imgFontSizeIncrease);
            fontSizeText = (TextView) settingLayout.findViewById(ViewIds.txvFontSize);
            typefaceText = (TextView) settingLayout.findViewById(ViewIds.txvTypeface);
            eyeProtectionText = (TextView) settingLayout.findViewById(ViewIds.txvEyeProtection);
            autoScrollText = (TextView) settingLayout.findViewById(ViewIds.txvStartAutoScroll);
            orientationText = (TextView) settingLayout.findViewById(ViewIds.txvOrientation);
            flipAnimText = (TextView) settingLayout.findViewById(ViewIds.txvFlipAnim);
            moreSettingText = (TextView) settingLayout.findViewById(ViewIds.txvMoreSetting);
            moreSettingLayout = settingLayout.findViewById(ViewIds.rlMoreSetting);
            moreSettingTipImage = (ImageView) settingLayout.findViewById(ViewIds.ivMoreSettingTip);

            // On notched screens when the stored orientation equals ORIENTATION_LANDSCAPE, the
            // second value from getNotchSize becomes left padding so the panel clears the cutout;
            // a null result leaves padding alone.
            int orientation = QDReaderUserSetting.getInstance().getScreenOrientation();
            if (DeviceUtil.isNotchScreen(activity) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int[] insetsHV = DeviceUtil.getNotchSize(activity);
                if (insetsHV != null) {
                    int margin = insetsHV[1];
                    settingLayout.setPadding(margin, 0, 0, 0);
                }
            }

            // With canGoNextChapter true the typeface button keeps its space but is invisible, and
            // the orientation button is removed.
            if (canGoNextChapter()) {
                typefaceText.setVisibility(View.INVISIBLE);
                orientationText.setVisibility(View.GONE);
            }

            // 根据夜间模式调整拖动条
            updateSeekBarStyles();

            // Night mode (brightness mode 1) draws the panel background at alpha 153 of 255; day
            // mode keeps it opaque.
            if (userSetting.getBrightnessMode() == 1) {
                ViewUtil.setBackgroundAlpha(settingLayout, 153);
            } else {
                ViewUtil.setBackgroundAlpha(settingLayout, 255);
            }

            customBgImage.setOnClickListener(this);
            bgImage1.setOnClickListener(this);
            bgImage2.setOnClickListener(this);
            bgImage3.setOnClickListener(this);
            bgImage4.setOnClickListener(this);
            bgImage5.setOnClickListener(this);
            bgImage6.setOnClickListener(this);

            fontDecreaseImage.setOnClickListener(this);
            fontIncreaseImage.setOnClickListener(this);
            typefaceText.setOnClickListener(this);
            eyeProtectionText.setOnClickListener(this);
            autoScrollText.setOnClickListener(this);
            orientationText.setOnClickListener(this);
            flipAnimText.setOnClickListener(this);
            moreSettingLayout.setOnClickListener(this);
            // The label turns the accent color, with a night variant, when checked and gray when
            // not; only user changes, tagged "readmenu_cbx", store the setting through
            // setSystemLight.
            systemLightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        int color = userSetting.getBrightnessMode() == 1 ? ContextCompat.getColor(getContext(), ColorIds.color_ed424b_night) :  ContextCompat.getColor(getContext(),ColorIds.color_ed424b);
                        systemLightCheckBox.setTextColor(color);
                    } else {
                        systemLightCheckBox.setTextColor(ContextCompat.getColor(getContext(),ColorIds.TextColorGray));
                    }

                    // tag 为 "init" 时是代码设置的选中状态，不处理
                    final String tag = (String) buttonView.getTag();
                    // Any other tag, "init" included, skips storing, so code-driven changes only
                    // restyle the label.
                    if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase("readmenu_cbx"))
                        setSystemLight(isChecked);
                }
            });

            lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // A position of 0 is sent as 1 with DownloadEvent 219 when the drag ends.
                    int light = lightSeekBar.getProgress();
                    if (light == 0) {
                        light = 1;
                    }
                    dispatchEventWithArgs(new DownloadEvent(219),
                            new Object[] {light});
                    // 统计：调节屏幕亮度
                    UedasUidLoader.track("qd_F102", false,
                            new IdNamePair(20161017, getCmfuTrackerBookId()),
                            new IdNamePair(20162012,
                                    String.valueOf(canGoPreviousChapter() ? 0 : 1)));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching the brightness bar unchecks system brightness without triggering
                    // setSystemLight and stores 0 directly.
                    systemLightCheckBox.setTag("init");
                    systemLightCheckBox.setChecked(false);
                    systemLightCheckBox.setTag("readmenu_cbx");
                    userSetting.setSystemBrightness(0);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });

            fontDecreaseImage.setOnLongClickListener(this);
            fontIncreaseImage.setOnLongClickListener(this);
            fontIncreaseImage.setOnTouchListener(this);
            fontDecreaseImage.setOnTouchListener(this);

            // Fills the new views from stored settings, since show() skipped these steps while the
            // panel didn't exist.
            applyBackground(paddingValue, false);
            updateFontSizeText();
            initTypefaceText();
            updateOrientationText();
            initSettingValues();
            // For show styles 0, 1 and 2 the flip button is shown and the orientation button
            // removed; any other value leaves both as they are.
            switch (AbTestSetting.getShowStyle()) {
                case 0:
                    flipAnimText.setVisibility(View.VISIBLE);
                    orientationText.setVisibility(View.GONE);
                    break;
                case 1:
                    flipAnimText.setVisibility(View.VISIBLE);
                    orientationText.setVisibility(View.GONE);
                    break;
                case 2:
                    flipAnimText.setVisibility(View.VISIBLE);
                    orientationText.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * 设置字体大小
     *
     * @param zoomIn 是否增大
     */
    private void setFontSize(final boolean zoomIn) {
        // The change runs 200 ms after the tap, and only if the button is still enabled and
        // TouchZone reports no debounce. The pressed button is disabled until
        // enableFontSizeButtons re-enables it, which blocks overlapping changes.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The label is read from the stored size after DownloadEvent 213, converted to dp,
                // and that same text goes into the tracking record.
                if (isFontSizeEnabled(zoomIn) && !TouchZone.isDebounced()) {
                    if (zoomIn) {
                        fontIncreaseImage.setEnabled(false);
                    } else {
                        fontDecreaseImage.setEnabled(false);
                    }
                    dispatchEventWithArgs(new DownloadEvent(213),
                            new Object[] {zoomIn});
                    String fontSize = String.valueOf(px2dp(userSetting.getFontSize()));
                    fontSizeText.setText(fontSize);

                    IdNamePair bookIdPair = new IdNamePair(20161017,getCmfuTrackerBookId());
                    IdNamePair chapterIdPair = new IdNamePair(20161018,getCmfuTrackerChapterId());
                    IdNamePair fontSizePair = new IdNamePair(20161026,fontSize);
                    IdNamePair isFreeBookPair = new IdNamePair(20162012,
                            String.valueOf(canGoPreviousChapter() ? 0 : 1));
                    if (zoomIn) {// 统计：增大字体
                        UedasUidLoader.track("qd_F170", false, bookIdPair, chapterIdPair, fontSizePair, isFreeBookPair);
                    } else { // 统计：减小字体
                        UedasUidLoader.track("qd_F171", false, bookIdPair, chapterIdPair, fontSizePair, isFreeBookPair);
                    }
                }
            }
        }, 200);
    }

    /**
     * Disables the opposite button while the long press lasts and runs the repeat loop on a new
     * plain Thread; onTouch ends the loop on release.
     */
    private void setFontSizeLongClick(final boolean zoomIn) {
        if (isFontSizeEnabled(zoomIn)) {
            if (!zoomIn) {
                fontIncreaseImage.setEnabled(false);
            } else {
                fontDecreaseImage.setEnabled(false);
            }
            isFontSizeLongPressing = true;
            new Thread(new FontSizeLongPressTask(zoomIn)).start();
        }
    }

    /**
     * Repeats a one-step font change every 200 ms while isFontSizeLongPressing stays true,
     * updating only the label, then applies the final size once on the UI thread.
     */
    private class FontSizeLongPressTask implements Runnable {
        boolean isIncrease;
        int fontSize;

        /**
         * The starting size is captured in dp when the task is created, so the loop counts from
         * that value and not from later stored changes.
         */
        FontSizeLongPressTask(boolean increase) {
            isIncrease = increase;
            fontSize = px2dp(userSetting.getFontSize());
        }

        @Override
        public void run() {
            // One dp step per pass, held within 8..52. Example: starting at 18 dp and holding
            // increase for about one second gives five passes, 18 → 23.
            while (isFontSizeLongPressing) {
                if (isIncrease) {
                    fontSize += 1;
                } else {
                    fontSize -= 1;
                }
                // The two clamps keep the size in 8..52, so holding past a limit just repeats the
                // limit value.
                fontSize = Math.max(fontSize, 8);
                fontSize = Math.min(fontSize, 52);
                post(new Runnable() {
                    @Override
                    public void run() {
                        final String s = String.valueOf(fontSize);
                        if (fontSizeText != null && !s.equals(fontSizeText.getText().toString())) {
                            fontSizeText.setText(String.valueOf(fontSize));
                        }
                    }
                });
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // After release the pressed button is disabled and the final size is converted back to
            // pixels and sent with DownloadEvent 214, along with a tracking record of the dp
            // value.
            post(new Runnable() {
                @Override
                public void run() {
                    if (isIncrease) {
                        fontIncreaseImage.setEnabled(false);
                    } else {
                        fontDecreaseImage.setEnabled(false);
                    }
                    int fontSizeValue = dp2px(fontSize);
                    dispatchEventWithArgs(new DownloadEvent(214), new Object[]{fontSizeValue});

                    IdNamePair bookIdPair = new IdNamePair(20161017,getCmfuTrackerBookId());
                    IdNamePair chapterIdPair = new IdNamePair(20161018,getCmfuTrackerChapterId());
                    IdNamePair fontSizePair = new IdNamePair(20161026,String.valueOf(fontSize));
                    IdNamePair isFreeBookPair = new IdNamePair(20162012,
                            String.valueOf(canGoPreviousChapter() ? 0 : 1));
                    if (isIncrease) {// 统计：长按增大字体
                        UedasUidLoader.track("qd_F168", false, bookIdPair, chapterIdPair, fontSizePair, isFreeBookPair);
                    } else { // 统计：长按减小字体
                        UedasUidLoader.track("qd_F169", false, bookIdPair, chapterIdPair, fontSizePair, isFreeBookPair);
                    }
                }
            });
        }
    }

    /**
     * 松手时结束长按调整字号
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Release ends a long-press loop within one 200 ms pass. Returning false lets the button's
        // own touch handling, and so its click and long-click, still run.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isFontSizeLongPressing) {
                isFontSizeLongPressing = false;
            }
        }
        return false;
    }

    /**
     * 启用增大和减小字号按钮
     */
    public void enableFontSizeButtons() {
        // Public so other code can re-enable both buttons after a size change completes; before
        // the settings panel exists both are null and nothing happens.
        if (fontDecreaseImage != null) {
            fontDecreaseImage.setEnabled(true);
        }
        if (fontIncreaseImage != null) {
            fontIncreaseImage.setEnabled(true);
        }
    }

    /**
     * 判断是否可以设置字号
     */
    private boolean isFontSizeEnabled(boolean zoomIn) {
        // The enabled state doubles as the lock that setFontSize and setFontSizeLongClick check.
        if (zoomIn) {
            return fontIncreaseImage.isEnabled();
        } else {
            return fontDecreaseImage.isEnabled();
        }
    }

    /**
     * 选中对应的背景色
     */
    public void applyBackground(int paddingValue, boolean isUserSelect) {
        // The parameter hides the field of the same name. Only the thumbnail for the given index
        // is marked; without isUserSelect the others are not reset, so an earlier mark can stay.
        if (settingLayout != null) {
            if (isUserSelect) { // 选择颜色时，先全部设为默认
                resetBackgroundImages();
            }
            // -999 and -1 mark the custom-background thumbnail; indices with no case fall back to
            // marking the first thumbnail.
            switch (paddingValue) {
                case -999:
                case -1:
                    customBgImage.setImageResource(DrawableIds.v641_read_menu_bg_customer);
                    break;
                case 1:
                    bgImage5.setImageResource(DrawableIds.v641_read_menu_bg5_selected);
                    break;
                case 3:
                    bgImage1.setImageResource(DrawableIds.v641_read_menu_bg1_selected);
                    break;
                case 4:
                    bgImage6.setImageResource(DrawableIds.v641_read_menu_bg6_selected);
                    break;
                case 6:
                    bgImage4.setImageResource(DrawableIds.v641_read_menu_bg4_selected);
                    break;
                case 8:
                    bgImage3.setImageResource(DrawableIds.v641_read_menu_bg3_selected);
                    break;
                case 9:
                    bgImage2.setImageResource(DrawableIds.v641_read_menu_bg2_selected);
                    break;
                default:
                    bgImage1.setImageResource(DrawableIds.v641_read_menu_bg1_selected);
                    break;
            }
            // Runs only when the settings panel exists, because it sits inside the settingLayout
            // check.
            updateDayNightMode();
        }
    }

    /**
     * 重置背景图片为无选中状态
     */
    private void resetBackgroundImages() {
        // Puts every thumbnail back to its unselected image before one is marked again.
        customBgImage.setImageResource(DrawableIds.v641_read_menu_bg_customer);
        bgImage1.setImageResource(DrawableIds.v641_read_menu_bg1);
        bgImage2.setImageResource(DrawableIds.v641_read_menu_bg2);
        bgImage3.setImageResource(DrawableIds.v641_read_menu_bg3);
        bgImage4.setImageResource(DrawableIds.v641_read_menu_bg4);
        bgImage5.setImageResource(DrawableIds.v641_read_menu_bg5);
        bgImage6.setImageResource(DrawableIds.v641_read_menu_bg6);
    }

    /**
     * 显示当前字体名称
     */
    private void initTypefaceText() {
        if (settingLayout != null) {
            // A new FontProvider is made on each call, and onClick's typeface tracking uses this
            // same instance.
            typefaceManager = new FontProvider();
            typefaceText.setText(typefaceManager.resolveFontName(userSetting.getFont()));
        }
    }

    /**
     * 显示字体面板
     */
    private void showTypefacePanel() {
        // The settings panel closes with the alt animation before the typeface panel is built or
        // shown, so only one bottom panel is visible.
        hideSettingPanel(false);
        initTypefacePanel();
        isTypefaceShowing = true;
        typefacePanel.setVisibility(View.VISIBLE);
        typefacePanel.startAnimation(bottomEnterAltAnim);
    }

    /**
     * 显示翻页效果面板
     */
    private void showFlipAnimPanel() {
        // Same order as the typeface panel: close settings, build the flip panel once, then show
        // it.
        hideSettingPanel(false);
        initFlipAnimPanel();
        isFlipAnimShowing = true;
        flipAnimPanel.setVisibility(View.VISIBLE);
        flipAnimPanel.startAnimation(bottomEnterAltAnim);
    }
    /**
     * 初始化翻页效果面板
     */
    private void initFlipAnimPanel() {
        // Built once: the stub is inflated, the list and back button are wired, and the choices
        // are prepared off the UI thread.
        if (flipAnimPanel == null) {
            flipAnimStub.inflate();
            flipAnimPanel = topLayout.findViewById(ViewIds.layoutFlipAnim);
            flipAnimProgress = (ProgressBar) topLayout
                    .findViewById(ViewIds.progressBarFlipAnim);
            flipAnimList = (ListView) topLayout.findViewById(ViewIds.listViewFlipAnimSet);
            flipAnimBackImage = (ImageView) topLayout.findViewById(ViewIds.flipAnimBackImageView);
            // The back arrow calls refreshMenu, which closes this panel because isFlipAnimShowing
            // is the highest open flag at that point.
            flipAnimBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshMenu();
                }
            });

            flipAnimAdapter = new FlipAnimAdapter();
            flipAnimList.setAdapter(flipAnimAdapter);
            flipAnimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Logger.e("yw.qd","isSecondMenuShow1: "+ isFlipAnimShowing);
                    // Taps are ignored while TouchZone reports a debounce or before the choices
                    // have loaded.
                    if (TouchZone.isDebounced()) {
                        return;
                    }
                    if (flipAnimItems == null) {
                        return;
                    }
                    FlipAnimItem selectItem = null;
                    // Only the tapped row is marked selected. The chosen item's value is then sent
                    // with DownloadEvent 211 and refreshMenu closes the panel.
                    for (int i = 0; i < flipAnimItems.size(); i++) {
                        FlipAnimItem item = flipAnimItems.get(i);
                        if (position == i) {
                            item.selected = true;
                            selectItem = item;
                        } else {
                            item.selected = false;
                        }
                    }
                    flipAnimAdapter.notifyDataSetChanged();
                    // 修正页面文字显示
                    if (selectItem == null) {
                        typefaceText.setText(getContext().getString(ReaderStringRes.engine_wu));
                    } else {
                        typefaceText.setText(selectItem.name);
                    }
                    // 修正菜单设置
                    dispatchEventWithArgs(new DownloadEvent(211), new Object[]{selectItem.value});
                    // 刷新菜单
                    refreshMenu();
                    Logger.e("yw.qd","isSecondMenuShow2: "+ isFlipAnimShowing);
                }
            });

            // The five choices are built on a pool thread, and the list is swapped in and shown on
            // the dispatcher thread, so flipAnimItems changes only there.
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    // 构建翻页方式列表
                    final ArrayList<ReaderSuperMenu.FlipAnimItem> items = new ArrayList<ReaderSuperMenu.FlipAnimItem>();
                    int pageSwitchValue = userSetting.getPageSwitch();
                    // Values are 0, 1, 2, 4 and 6; the row whose value equals the stored
                    // page-switch setting starts selected.
                    items.add(new FlipAnimItem(getContext().getString(ReaderStringRes.engine_wu), 0, (0 == pageSwitchValue)));
                    items.add(new FlipAnimItem(getContext().getString(ReaderStringRes.engine_fangzhenfanye), 1, (1 == pageSwitchValue)));
                    items.add(new FlipAnimItem(getContext().getString(ReaderStringRes.engine_zuoyoufugai), 2, (2 == pageSwitchValue)));
                    items.add(new FlipAnimItem(getContext().getString(ReaderStringRes.engine_shangxiafugai), 4, (4 == pageSwitchValue)));
                    items.add(new FlipAnimItem(getContext().getString(ReaderStringRes.engine_shangxiagunping), 6, (6 == pageSwitchValue)));
                    // The list becomes visible and the progress bar hides only after the items are
                    // set, so the adapter never shows a half-built list.
                    eventDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            flipAnimItems = items;
                            flipAnimList.setVisibility(View.VISIBLE);
                            flipAnimAdapter.notifyDataSetChanged();
                            flipAnimProgress.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // 特殊屏适配
            int orientation = QDReaderUserSetting.getInstance().getScreenOrientation();
            // Same notch padding as the settings panel, applied to the flip panel.
            if (DeviceUtil.isNotchScreen(activity) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int[] insetsHV = DeviceUtil.getNotchSize(activity);
                if (insetsHV != null) {
                    int margin = insetsHV[1];
                    flipAnimPanel.setPadding(margin, 0, 0, 0);
                }
            }
        }
    }
    /**
     * 初始化字体面板
     */
    private void initTypefacePanel() {
        // Built once like the flip panel. Loading the font list runs off the UI thread through the
        // FontProvider created by initTypefaceText.
        if (typefacePanel == null) {
            typefaceStub.inflate();
            typefacePanel = topLayout.findViewById(ViewIds.layoutTypeface);
            typefaceProgress = (ProgressBar) topLayout.findViewById(ViewIds.progressBarTypeFace);
            typefaceList = (ListView) topLayout.findViewById(ViewIds.listViewTypeFaceSet);

            typefaceAdapter = new TypefaceAdapter();
            typefaceList.setAdapter(typefaceAdapter);
            typefaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (TouchZone.isDebounced()) {
                        return;
                    }
                    // Marks only the tapped font, shows its name or the system-default label, and
                    // sends the chosen FontItem with DownloadEvent 233; the panel stays open.
                    if (typefaceItems == null) {
                        return;
                    }
                    FontProvider.FontItem selectItem = null;
                    for (int i = 0; i < typefaceItems.size(); i++) {
                        FontProvider.FontItem item = typefaceItems.get(i);
                        if (position == i) {
                            item.selected = true;
                            selectItem = item;
                        } else {
                            item.selected = false;
                        }
                    }
                    typefaceAdapter.notifyDataSetChanged();
                    // 修正页面文字显示
                    if (selectItem == null) {
                        typefaceText.setText(getStringRes(ReaderStringRes.xitong_moren));
                    } else {
                        typefaceText.setText(selectItem.name);
                    }
                    // 修正菜单设置
                    dispatchEventWithArgs(new DownloadEvent(233),
                            new Object[] {selectItem});
                }
            });

            // The font list is built on a pool thread and handed to the adapter on the dispatcher
            // thread, where the list view is revealed.
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    // 构建字体列表
                    final ArrayList<FontProvider.FontItem> items = typefaceManager.loadFontItems();
                    eventDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            typefaceItems = items;
                            typefaceList.setVisibility(View.VISIBLE);
                            typefaceAdapter.notifyDataSetChanged();
                            typefaceProgress.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // 特殊屏适配
            int orientation = QDReaderUserSetting.getInstance().getScreenOrientation();
            if (DeviceUtil.isNotchScreen(activity) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int[] insetsHV = DeviceUtil.getNotchSize(activity);
                if (insetsHV != null) {
                    int margin = insetsHV[1];
                    typefacePanel.setPadding(margin, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Shows four placeholder rows until fonts load. Row icons are fixed by position 0 to 3, and
     * the check mark follows each item's selected flag.
     */
    private class TypefaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Before loading, the count of 4 makes the list lay out placeholder rows; getView's
            // try block logs the failed read of the missing list, and those rows stay as inflated.
            return (typefaceItems != null ? typefaceItems.size() : 4);
        }

        @Override
        public Object getItem(int position) {
            if (typefaceItems == null || position >= typefaceItems.size()) {
                return null;
            }
            return typefaceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TypefaceViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(ReaderSuperMenu.this.getContext()).inflate(
                        LayoutIds.readmenu_typeface_item, parent, false);
                holder = new TypefaceViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TypefaceViewHolder) view.getTag();
            }
            // Rows past position 3 keep whatever icon their recycled view had, since the switch
            // has no default image.
            try {
                final FontProvider.FontItem item = typefaceItems.get(position);
                switch (position) {
                    case 0:
                        holder.typefaceImage.setImageResource(DrawableIds.v7_xitongziti_huise);
                        break;
                    case 1:
                        holder.typefaceImage.setImageResource(DrawableIds.v7_hanyikaiti_huise);
                        break;
                    case 2:
                        holder.typefaceImage.setImageResource(DrawableIds.v7_hanyiqihei_huise);
                        break;
                    case 3:
                        holder.typefaceImage.setImageResource(DrawableIds.v7_hanyishusong_huise);
                        break;
                    default:
                        break;
                }

                holder.selectedImage.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
                // The divider is hidden only under the last row.
                holder.dividerView.setVisibility(position < (typefaceItems.size() - 1) ? View.VISIBLE
                        : View.INVISIBLE);
            } catch (Exception e) {
                Logger.exception(e);
            }
            return view;
        }

        class TypefaceViewHolder {
            private ImageView typefaceImage;
            private ImageView selectedImage;
            private View dividerView;
            public TypefaceViewHolder(View view) {
                typefaceImage = (ImageView) view.findViewById(ViewIds.imgTypeFace);
                selectedImage = (ImageView) view.findViewById(ViewIds.imgTypeFaceSelected);
                dividerView = view.findViewById(ViewIds.viewLine);
            }
        }
    }

    /**
     * Same loading and selection pattern as TypefaceAdapter, but each row shows the item's name
     * and no icon.
     */
    private class FlipAnimAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (flipAnimItems != null ? flipAnimItems.size() : 4);
        }

        @Override
        public Object getItem(int position) {
            if (flipAnimItems == null || position >= flipAnimItems.size()) {
                return null;
            }
            return flipAnimItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            FlipAnimViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(ReaderSuperMenu.this.getContext()).inflate(
                        LayoutIds.readmenu_flip_anim_item, parent, false);
                holder = new FlipAnimViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (FlipAnimViewHolder) view.getTag();
            }
            try {
                // Reads flipAnimItems directly; before the load finishes, the exception is logged
                // and the placeholder row is returned unchanged.
                final FlipAnimItem item = flipAnimItems.get(position);
                holder.nameText.setText(item.name);
                holder.selectedImage.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
                holder.dividerView.setVisibility(position < (flipAnimItems.size() - 1) ? View.VISIBLE
                        : View.INVISIBLE);
            } catch (Exception e) {
                Logger.exception(e);
            }
            return view;
        }

        class FlipAnimViewHolder {
            private TextView nameText;
            private ImageView selectedImage;
            private View dividerView;
            public FlipAnimViewHolder(View view) {
                nameText = (TextView) view.findViewById(ViewIds.flipAnimNameTextView);
                selectedImage = (ImageView) view.findViewById(ViewIds.imgTypeFaceSelected);
                dividerView = view.findViewById(ViewIds.viewLine);
            }
        }
    }

    /**
     * 拾色器颜色发生变化的回调事件
     */
    @Override
    public void onColorChanged(int color) {
        // isProcessing chooses the target: true sends the color as a font color, false as a
        // background color, both through DownloadEvent 216. Thumbnails are then reset and the
        // stored background index is marked again.
        dispatchEventWithArgs(new DownloadEvent(216), new Object[] {
                isProcessing, color });
        resetBackgroundImages();
        applyBackground(userSetting.getBackImage(), false);
        IdNamePair bookIdPair = new IdNamePair(20161017,getCmfuTrackerBookId());
        IdNamePair readMenuColorPair = new IdNamePair(20161031,String.valueOf(color));
        IdNamePair isFreeBookPair = new IdNamePair(20162012,
                String.valueOf(canGoPreviousChapter() ? 0 : 1));
        if (isProcessing) {// 统计：字体自定义颜色
            UedasUidLoader.track("qd_F106", false, bookIdPair, readMenuColorPair, isFreeBookPair);
        } else {// 统计：背景自定义颜色
            UedasUidLoader.track("qd_F105", false, bookIdPair, readMenuColorPair, isFreeBookPair);
        }
    }

    /**
     * 拾色器颜色选择位置变化的回调事件
     */
    @Override
    public void onPositionChanged(boolean isTextColor, float[] position) {
        // Stores a three-value position as text, e.g. {0.5, 0.25, 1.0} → "0.5,0.25,1.0"; arrays of
        // any other length are ignored. The cached copies used by refreshColorPicker change only
        // on the next show().
        if (position.length == 3) {
            StringBuilder builder = new StringBuilder();
            builder.append(position[0]);
            builder.append(",");
            builder.append(position[1]);
            builder.append(",");
            builder.append(position[2]);
            if (isTextColor) {
                userSetting.setColorChangePos(builder.toString());
            } else {
                userSetting.setBackColorChangePos(builder.toString());
            }
        }
    }

    /**
     * 选择背景色或者前景色
     *
     * @param isTextColor true为前景色，否则为背景色
     */
    private void switchColorTarget(boolean isTextColor) {
        // Switches the picker between font and background color, bolds the chosen label, moves the
        // indicator under it and then moves the picker to that target's stored position.
        this.isProcessing = isTextColor;
        colorPickerView.setIsFontColor(isProcessing);
        if (isProcessing) {
            backColorText.setTextAppearance(getContext(), StyleIds.QDTextAppearanceNormal);
            fontColorText.setTextAppearance(getContext(), StyleIds.QDTextAppearanceBold);
            backColorIndicator.setVisibility(View.INVISIBLE);
            fontColorIndicator.setVisibility(View.VISIBLE);
        } else {
            backColorText.setTextAppearance(getContext(), StyleIds.QDTextAppearanceBold);
            fontColorText.setTextAppearance(getContext(), StyleIds.QDTextAppearanceNormal);
            backColorIndicator.setVisibility(View.VISIBLE);
            fontColorIndicator.setVisibility(View.INVISIBLE);
        }
        refreshColorPicker();
    }

    /**
     * 刷新拾色器选定位置显示到正确的位置
     */
    private void refreshColorPicker() {
        // Splits the cached position text for the current target, e.g. "0.5,,1.0" → {0.5, 0, 1.0},
        // since empty pieces keep the array's default 0. With nothing cached, or before the color
        // panel exists, the picker is left unchanged.
        if (colorPanelLayout != null) {
            String[] pos = null;
            if (isProcessing) {
                if (!TextUtils.isEmpty(pendingTitle)) {
                    pos = pendingTitle.split(",");
                }
            } else {
                if (!TextUtils.isEmpty(pendingSubtitle)) {
                    pos = pendingSubtitle.split(",");
                }
            }
            if (pos != null) {
                float[] colorPos = new float[pos.length];
                for (int i = 0; i < colorPos.length; i++) {
                    if (!TextUtils.isEmpty(pos[i])) {
                        colorPos[i] = Float.valueOf(pos[i]);
                    }
                }
                colorPickerView.setColorPosition(isProcessing, colorPos);
            }
        }
    }

    /**
     * 重置阅读器当前的自定义颜色
     */
    private void resetCustomColor() {
        // Clears both stored picker positions, then restores the background by priority: a preset
        // index above 0, else a stored custom image path with DownloadEvent 218, else the cached
        // back color with DownloadEvent 216.
        colorPickerView.reset();
        userSetting.setColorChangePos("");
        userSetting.setBackColorChangePos("");
        // The cached values come from show(), so the reset returns to the colors in place when the
        // menu was last shown.
        if (paddingValue > 0) {
            dispatchMenuEvent(paddingValue);
        } else if (!TextUtils.isEmpty(currentSettingBackImagePath)) {
            dispatchEventWithArgs(new DownloadEvent(218),
                    new Object[] {currentSettingBackImagePath});
        } else {
            dispatchEventWithArgs(new DownloadEvent(216), new Object[] {
                    false, menuWidth });
        }
        applyBackground(paddingValue, true);
        // The cached font color is sent last, after the background, so both colors are back to
        // their cached values when the reset ends.
        dispatchEventWithArgs(new DownloadEvent(216), new Object[] {
                true, currentIndex });
    }

    /**
     * 显示涂颜色面板
     */
    private void showColorPanel() {
        // The settings panel closes before the color panel is built and shown, so only one bottom
        // panel is visible.
        hideSettingPanel(false);
        initColorPanel();
        isColorPanelShowing = true;
        colorPanelLayout.setVisibility(View.VISIBLE);
        colorPanelLayout.startAnimation(bottomEnterAltAnim);
    }

    /**
     * 初始化涂颜色面板相关视图控件和监听
     */
    private void initColorPanel() {
        // Built once. The picker view is created in code, registered with this class as its color
        // listener and added into its container.
        if (colorPanelLayout == null) {
            colorPickerStub.inflate();
            colorPanelLayout = (LinearLayout) topLayout.findViewById(ViewIds.layoutColorPanel);
            colorPickerLayout = (LinearLayout) topLayout.findViewById(ViewIds.layoutColorPicker);
            // This class receives onColorChanged and onPositionChanged for the picker.
            colorPickerView = new ColorPickerView(getContext());
            colorPickerView.setColorChangedListener(this);
            colorPickerLayout.addView(colorPickerView);
            backColorText = (TextView) topLayout.findViewById(ViewIds.txvBackColor);
            fontColorText = (TextView) topLayout.findViewById(ViewIds.txvFontColor);
            customColorText = (TextView) topLayout.findViewById(ViewIds.txvCustomer);
            customColorResetText = (TextView) topLayout.findViewById(ViewIds.txvCustomerReset);
            backColorIndicator = topLayout.findViewById(ViewIds.imgBackColor);
            fontColorIndicator = topLayout.findViewById(ViewIds.imgFontColor);

            if (userSetting.getBrightnessMode() == 1) {
                ViewUtil.setBackgroundAlpha(colorPanelLayout, 153);
            } else {
                ViewUtil.setBackgroundAlpha(colorPanelLayout, 255);
            }

            backColorText.setOnClickListener(this);
            fontColorText.setOnClickListener(this);
            customColorText.setOnClickListener(this);
            customColorResetText.setOnClickListener(this);

            // 特殊屏适配
            int orientation = QDReaderUserSetting.getInstance().getScreenOrientation();
            if (DeviceUtil.isNotchScreen(activity) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int[] insetsHV = DeviceUtil.getNotchSize(activity);
                if (insetsHV != null) {
                    int margin = insetsHV[1];
                    colorPanelLayout.setPadding(margin, 0, 0, 0);
                }
            }

            // Runs after the picker exists so any stored position for the current target is
            // applied on first open.
            refreshColorPicker();
        }
    }

    /**
     * 销毁拾色器
     */
    public void onDestroyColorPicker() {
        // Frees the picker's bitmaps; nothing happens if the color panel never opened.
        if (colorPickerView != null) {
            colorPickerView.recycleBitmaps();
        }
    }

    /**
     * 返回键控制菜单消失
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one layer when a sub-panel or the more popup is open and consumes the key.
        // With only the bars visible it closes them unless full screen is enabled; in full screen
        // the popup window is dismissed and false lets the activity handle back as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMenuShowing()) {
                refreshMenu();
                return true;
            } else if (isMenuVisible()) {
                if (!isFullScreenEnabled()) {
                    refreshMenu();
                    return true;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        }
        return false;
    }

    public void onHideMenu() {
        // Nothing to do
    }

    public void onShowMenu() {
        // Nothing to do
    }

    /**
     * Handler callback that handles no message; returning false leaves every message to the
     * handler's own handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 更新章节跳转与进度信息显示
     */
    private void updateChapterTipViews() {
        // Both tips are hidden, then the skip tip is shown again only for a current chapter whose
        // VolumeCode is "100".
        if (skipTipLayout.getVisibility() == View.VISIBLE) {
            skipTipLayout.setVisibility(View.INVISIBLE);
        }
        if (chapterInfoLayout.getVisibility() == View.VISIBLE) {
            chapterInfoLayout.setVisibility(View.INVISIBLE);
        }
        if (readerMenuListener != null) {
            ChapterItem item = readerMenuListener.getCurrentChapter();
            if (item != null && item.VolumeCode != null && item.VolumeCode.equals("100")) {
                skipTipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 非内容区域提示点击
     */
    private void clickSkipTip() {
        // Closes the top layer and sends DownloadEvent 229, then records the tap.
        refreshMenu();
        dispatchEvent(new DownloadEvent(229));
        // 统计：跳过非内容区
        UedasUidLoader.track("qd_F101", false,
                new IdNamePair(20161017, getCmfuTrackerBookId()),
                new IdNamePair(20162012,
                        String.valueOf(canGoPreviousChapter() ? 0 : 1)));
    }

    /**
     * 第一个工具栏更多弹出框
     */
    private void showMoreMenu() {
        // topMoreLayout is created by initMoreMenu, which show() calls, so before show() has run,
        // or without a bookItem, the popup never opens.
        if (activity.isFinishing() || topMoreLayout == null) {
            return;
        }
        // Rebuilds the popup each time, then sets the bookmark, update-notice and auto-buy rows
        // from stateChanged, menuHeight and the stored auto-buy flag.
        initMoreMenu();

        setAutoBuyViews(userSetting.isAutoDownloadNextChapter());
        setAddBookMarkViews(stateChanged);
        setUpdateNoticeViews(menuHeight != 0);

        // With canGoPreviousChapter true: details and report are shown, share hidden, auto-buy
        // shown unless wholesale or series, and update notice shown unless the book is
        // unserialized, off the shelf, wholesale or series. With only canGoNextChapter true just
        // details remain; with neither, all rows and the first divider are hidden.
        if (canGoPreviousChapter()) {
            if (bookDesLayout != null) {
                bookDesLayout.setVisibility(View.VISIBLE);
            }

            if (autoBuyLayout != null) {
                if (isWholeSale() || isSeriesBook()) {
                    autoBuyLayout.setVisibility(View.GONE);
                } else {
                    autoBuyLayout.setVisibility(View.VISIBLE);
                }
            }
            if (shareLayout != null) {
                shareLayout.setVisibility(View.GONE);
            }
            if (reportLayout != null) {
                reportLayout.setVisibility(View.VISIBLE);
            }
            if (updateNoticeLayout != null) {
                // The shelf and serialization test applies only when bookItem is set; without a
                // book it falls through to the wholesale and series check.
                if (bookItem != null && (isNotSerialized() || !BookShelfManager.getInstance().isInShelf(bookItem.QDBookId))) {
                    updateNoticeLayout.setVisibility(View.GONE);
                } else if (isWholeSale() || isSeriesBook()) {
                    updateNoticeLayout.setVisibility(View.GONE);
                } else {
                    updateNoticeLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (canGoNextChapter()) {
                if (bookDesLayout != null) {
                    bookDesLayout.setVisibility(View.VISIBLE);
                }

                if (autoBuyLayout != null) {
                    autoBuyLayout.setVisibility(View.GONE);
                }
                if (shareLayout != null) {
                    shareLayout.setVisibility(View.GONE);
                }
                if (reportLayout != null) {
                    reportLayout.setVisibility(View.GONE);
                }
                if (updateNoticeLayout != null) {
                    updateNoticeLayout.setVisibility(View.GONE);
                }
            } else {
                if (bookDesLayout != null) {
                    bookDesLayout.setVisibility(View.GONE);
                }

                if (autoBuyLayout != null) {
                    autoBuyLayout.setVisibility(View.GONE);
                }
                if (shareLayout != null) {
                    shareLayout.setVisibility(View.GONE);
                }
                if (reportLayout != null) {
                    reportLayout.setVisibility(View.GONE);
                }
                if (updateNoticeLayout != null) {
                    updateNoticeLayout.setVisibility(View.GONE);
                }
                View firstLine = moreMenuView.findViewById(ViewIds.viewLineBelowBookMark);
				if (firstLine != null) {
					firstLine.setVisibility(View.GONE);
				}
            }

        }

        // The bookmark row is hidden whenever the listener disables bookmarks, whatever the book
        // kind.
        addBookMarkLayout.setVisibility(
                readerMenuListener.isBookMarkDisabled() ? View.GONE : View.VISIBLE);
        if (userSetting.getBrightnessMode() == 1) {
            ViewUtil.setBackgroundAlpha(topMoreLayout, 153);
        } else {
            ViewUtil.setBackgroundAlpha(topMoreLayout, 255);
        }
        // When the configuration orientation is undefined the bottom bar leaves while the popup is
        // open; the popup's dismiss listener brings it back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            bottomBar.setVisibility(View.INVISIBLE);
            bottomBar.startAnimation(bottomExitAltAnim);
        }

        // Offset below the top edge is status bar + 40 dp + 2 dp, e.g. a 72 px status bar at
        // density 3 gives 72 + 120 + 6 = 198 px, anchored at the top end.
        int yOff = ScreenUtil.getStatusBarHeight() + DensityUtil.dpToPx(40.0F) + DensityUtil.dpToPx(2.0F);

        moreMenuPopup.showAtLocation(parentView, Gravity.TOP | Gravity.END, 0, yOff);
        isMoreMenuShowing = true;
    }

    /**
     * 隐藏第一个工具栏更多弹出框
     */
    public void dismissMoreMenu() {
        // Does nothing if the popup was never built; otherwise the flag is cleared here as well as
        // in the dismiss listener.
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
            isMoreMenuShowing = false;
        }
    }

    /**
     * 初始化更多弹出框布局
     */
    private void initMoreMenu() {
        // Without a book there is nothing to show, so neither the popup nor topMoreLayout is
        // created and showMoreMenu stays unable to open.
        if (bookItem == null) {
            return;
        }

        // The popup's content view is inflated and wired once. The book name, author, cover and
        // popup window are refreshed on every call.
        if (moreMenuView == null) {
            moreMenuView = AutoTrackerLayoutInflater.from(getContext()).inflate(LayoutIds.reader_super_menu_top_more, null);
            moreMenuView.setTag("Reader");

            topMoreLayout = (LinearLayout) moreMenuView.findViewById(ViewIds.layoutTopMore);// 更多弹出框
            bookDesLayout = (RelativeLayout) moreMenuView.findViewById(ViewIds.layoutBookDes);// 查看作品详情
            bookNameText = (TextView) moreMenuView.findViewById(ViewIds.name);// 书名
            authorText = (TextView) moreMenuView.findViewById(ViewIds.author);// 作者
            bookCoverImage = (ImageView) moreMenuView.findViewById(ViewIds.book_img);// 小封面

            addBookMarkLayout = moreMenuView.findViewById(ViewIds.layoutAddBookMark);
            addBookMarkImage = (ImageView) moreMenuView.findViewById(ViewIds.imgAddBookMark);
            addBookMarkText = (TextView) moreMenuView.findViewById(ViewIds.txvAddBookMark);// 文本

            updateNoticeLayout = moreMenuView.findViewById(ViewIds.layoutUpdateNotice);
            updateNoticeImage = (ImageView) moreMenuView.findViewById(ViewIds.imgUpdateNotice);
            updateNoticeText = (TextView) moreMenuView.findViewById(ViewIds.txvUpdateNotice);// 文本

            autoBuyLayout = moreMenuView.findViewById(ViewIds.layoutAutoBuy);
            autoBuyImage = (ImageView) moreMenuView.findViewById(ViewIds.imgAutoBuy);
            autoBuyText = (TextView) moreMenuView.findViewById(ViewIds.txvAutoBuy);// 文本

            shareLayout = moreMenuView.findViewById(ViewIds.layoutShare);// 分享
            reportLayout = moreMenuView.findViewById(ViewIds.layoutReport);// 投诉内容
            bookDesLayout.setOnClickListener(this);
            addBookMarkLayout.setOnClickListener(this);
            updateNoticeLayout.setOnClickListener(this);
            autoBuyLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);
        }

        bookNameText.setText(bookItem.BookName);
        String authorName = bookItem.Author;
        authorText.setText(
                TextUtils.isEmpty(authorName) ? getStringRes(ReaderStringRes.yiming) : authorName);

        String coverUrl = Urls.getCoverImageUrlDefault(bookItem.QDBookId);
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.load(bookCoverImage, coverUrl);
        } else {
            bookCoverImage.setImageResource(DrawableIds.defaultcover);
        }

        // The fixed width and height are used only outside portrait. maxHeight is the cached
        // screen height (startIndex) minus the status bar and twice the length_52 dimension.
        int width = (int) getContext().getResources().getDimension(DimenIds.length_190);// 弹出框宽度

        int statusBarHeight = ScreenUtil.getStatusBarHeight();
        int maxHeight = startIndex - statusBarHeight - (int) getContext().getResources().getDimension(DimenIds.length_52) * 2;

        // Portrait wraps the content. Otherwise the height is capped; for a cached height of
        // exactly 750 the status bar height is added back, e.g. 750 - 50 - 2*100 = 500, then + 50
        // = 550 if length_52 were 100 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            moreMenuPopup = new AutoMenuPopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            int height = maxHeight;
            if (startIndex == 750) {
                height += statusBarHeight;
            }
            moreMenuPopup = new AutoMenuPopupWindow(moreMenuView, width, height);
        }

        // 使popup窗口获得焦点
        moreMenuPopup.setFocusable(true);

        moreMenuPopup.initTracker();

        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setClippingEnabled(true);
        // A background drawable is set alongside outside-touchable; on older platform versions a
        // PopupWindow only closes on an outside touch when it has one.
        moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        moreMenuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        moreMenuPopup.setAnimationStyle(StyleIds.ReadMenu_PopupWin_Anim_Style);

        // Whichever way the popup closes, the flag is cleared and a bottom bar hidden by
        // showMoreMenu is brought back with its enter animation.
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isMoreMenuShowing = false;
                if (bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.startAnimation(bottomEnterAltAnim);
                }
            }
        });

        int[] ids = { ViewIds.layoutBookDes,
                ViewIds.layoutAddBookMark, ViewIds.layoutUpdateNotice, ViewIds.layoutAutoBuy,
                ViewIds.layoutShare,  ViewIds.layoutReport};

		if (moreMenuPopup != null) {
			moreMenuPopup.withIds(ids, new SingleTrackerItem(String.valueOf(bookItem.QDBookId)));
		}
    }

    /**
     * 检测在线书籍书签
     */
    private void checkOnlineBookMark() {
        // Bookmark checks need the page info, the position range and a book; if any is missing the
        // bookmark row is left as it was.
        final PageInfo pageInfo = readerMenuListener.getCurrentPageInfo();
        final int[] positionRange = readerMenuListener.getPositionRange();

        if (pageInfo == null || bookItem == null || positionRange == null) {
            return;
        }
        // The row is shown unmarked at once and turns marked only when the background lookup posts
        // a match.
        setAddBookMarkViews(false);
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                // The synced bookmarks for this book and the current user are read on a pool
                // thread.
                BookMarkManager manager = BookMarkManager.getInstance(bookItem.QDBookId,
                        QDUserManager.getInstance().getUserId());
                ArrayList<QDBookMarkItem> bookmarks = manager.getSyncedBookMarks();
                int count = bookmarks.size();
                if (count > 0) {
                    int paragraphIndex = pageInfo.getParagraphIndex();
                    int charOffset = pageInfo.getCharOffset();
                    for (int i = 0; i < count; i++) {
                        QDBookMarkItem item = bookmarks.get(i);
                        // A bookmark matches when Position equals positionRange[0] and Position2
                        // lies within paragraphIndex..charOffset inclusive. Example: range start
                        // 12, bounds 300 and 900, bookmark (12, 450) matches. The first match sets
                        // bookMarkItem and stateChanged and stops the scan.
                        if (item.Position == positionRange[0]) {
                            if (item.Position2 >= paragraphIndex && item.Position2 <= charOffset) {
                                bookMarkItem = item;
                                stateChanged = true;
                                eventDispatcher.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAddBookMarkViews(true);
                                    }
                                });
                                return;
                            }
                        }
                        bookMarkItem = null;
                        stateChanged = false;
                    }
                } else {
                    bookMarkItem = null;
                    stateChanged = false;
                }
            }
        });
    }

    /**
     * 检测本地书籍书签
     */
    private void checkLocalBookMark() {
        // Same as the online check but reads local bookmarks by BookId and stores a match in
        // localBookMarkItem.
        final PageInfo pageInfo = readerMenuListener.getCurrentPageInfo();
        final int[] positionRange = readerMenuListener.getPositionRange();
        if (pageInfo == null || bookItem == null || positionRange == null) {
            return;
        }

        setAddBookMarkViews(false);
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<QDLocalBookMarkItem> bookmarks = BookMarkManager.getLocalBookMarks(bookItem.BookId);
                int count = bookmarks.size();
                if (count > 0) {
                    int paragraphIndex = pageInfo.getParagraphIndex();
                    int charOffset = pageInfo.getCharOffset();
                    for (int i = 0; i < count; i++) {
                        QDLocalBookMarkItem item = bookmarks.get(i);
                        if (item.Position == positionRange[0]) {
                            // Here the upper bound is exclusive: Position2 must be below
                            // charOffset, so a bookmark exactly at charOffset doesn't match.
                            if (item.Position2 >= paragraphIndex && item.Position2 < charOffset) {
                                localBookMarkItem = item;
                                stateChanged = true;
                                eventDispatcher.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAddBookMarkViews(true);
                                    }
                                });
                                return;
                            }
                        }
                        localBookMarkItem = null;
                        stateChanged = false;
                    }
                } else {
                    localBookMarkItem = null;
                    stateChanged = false;
                }
            }
        });
    }

    /**
     * 添加或者移除书签，包括在线书籍或者本地书籍
     */
    private void onAddBookMarkClick() {
        // 统计
        String chapterId = (readerMenuListener == null || readerMenuListener.getCurrentPageInfo() == null ? ""
                : readerMenuListener.getCurrentPageInfo().getChapterId() + "");
        // The chapter id text is "" when there is no listener or no current page info.
        IdNamePair bookIdPair = new IdNamePair(20161017,
                (bookItem != null ? String.valueOf(bookItem.QDBookId) : ""));
        IdNamePair chapterIdPair = new IdNamePair(20161018,chapterId);
        IdNamePair isFreeBookPair = new IdNamePair(20162012,
                String.valueOf(canGoPreviousChapter() ? 0 : 1));
        // This method only tracks and re-checks. The bookmark itself is added or removed by
        // listener code elsewhere, and the re-check refreshes stateChanged.
        if (!stateChanged) {
            // With no bookmark found, an add is tracked only when the listener says one can be
            // added. With one found, a delete is tracked when the listener confirms the online or
            // local bookmark, by the same can-go test used elsewhere.
            if (readerMenuListener.isOnlineBookMarkAddable()) {
                // 统计：加入书签
                UedasUidLoader.track("qd_F04",false,bookIdPair,chapterIdPair,isFreeBookPair);
            }
        } else {
            if (canGoPreviousChapter() || canGoNextChapter()) {
                if (bookMarkItem != null && readerMenuListener.hasOnlineBookMark(bookMarkItem)) {
                    // 统计：删除在线书签
                    UedasUidLoader.track("qd_F62", false, bookIdPair, chapterIdPair, isFreeBookPair);
                }
            } else {
                if (localBookMarkItem != null &&  readerMenuListener.hasLocalBookMark(localBookMarkItem)) {
                    // 统计：删除本地书签
                    UedasUidLoader.track("qd_F62", false, bookIdPair, isFreeBookPair);
                }
            }
        }

        // Re-runs the matching bookmark check so stateChanged and the row reflect the state after
        // the click.
        if (canGoPreviousChapter() || canGoNextChapter()) {
            checkOnlineBookMark();
        } else {
            checkLocalBookMark();
        }
    }

    /**
     * 请求更新提醒开关状态
     */
    private void requestUpdateNotice() {
        // Only for a logged-in user. A success stores the reply's integer "Data" in menuHeight and
        // redraws the row; errors leave menuHeight unchanged.
        if (readerMenuListener.isLoggedIn()) {
            BookHttpManager.getInstance().fetchBook(getContext(), bookItem.QDBookId, new BookHttpManager.BookRequestCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    menuHeight = json.optInt("Data");
                    setUpdateNoticeViews(menuHeight != 0);
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    // 失败请求，不采取动作
                }
            });
        }
    }

    /**
     * 开启或取消更新提醒
     */
    private void toggleUpdateNotice() {
        // With no network, a toast with the message for code -10004 shows and the row is drawn
        // off; without login, the popup closes, PositionEvent 117 is sent and the row is drawn
        // off.
        if (!NetworkUtil.isNetworkAvailable()) {
            showToastWithDuration(ErrorCode.getResultMessage(-10004), false);
            setUpdateNoticeViews(false);
        } else if (!readerMenuListener.isLoggedIn()) {
            dismissMoreMenu();
            dispatchEvent(new PositionEvent(117));
            setUpdateNoticeViews(false);
        } else {
            long bookId = bookItem.QDBookId;
            // menuHeight 0 asks the server to turn notices on and sets it to 1 on success; any
            // other value asks to turn them off and sets 0. Failures only toast the server message
            // and keep the current state.
            if (menuHeight == 0) {
                BookHttpManager.getInstance().fetchBooksOfType(getContext(), "" + bookId, "qd", new BookHttpManager.BookRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        menuHeight = 1;
                        setUpdateNoticeViews(true);
                        showToastResWithDuration(ReaderStringRes.kaiqi_gengxin_tixing, true);
                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        showToastWithDuration(errorMessage, false);
                    }
                });
            } else {
                BookHttpManager.getInstance().fetchBookDetails(getContext(), "" + bookId, new BookHttpManager.BookRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        menuHeight = 0;
                        setUpdateNoticeViews(false);
                        showToastResWithDuration(ReaderStringRes.quxiao_gengxin_tixing, false);
                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        showToastWithDuration(errorMessage, false);
                    }
                });
            }
        }
    }

    /**
     * 开启/关闭自动购买
     */
    private void toggleAutoBuy() {
        // Without login the popup closes, PositionEvent 117 is sent and the row is drawn off.
        if (!readerMenuListener.isLoggedIn()) {
            dismissMoreMenu();
            dispatchEvent(new PositionEvent(117));
            setAutoBuyViews(false);
        } else {
            // 统计
            String chapterId = (readerMenuListener == null
                    || readerMenuListener.getCurrentPageInfo() == null ? ""
                    : readerMenuListener.getCurrentPageInfo().getChapterId() + "");
            IdNamePair bookIdPair = new IdNamePair(20161017,
                    (bookItem != null ? String.valueOf(bookItem.QDBookId) : ""));
            IdNamePair chapterIdPair = new IdNamePair(20161018,chapterId);
            IdNamePair isFreeBookPair = new IdNamePair(20162012,
                    String.valueOf(canGoPreviousChapter() ? 0 : 1));
            // The row is redrawn to the opposite of the stored auto-download flag before
            // DownloadEvent 209 is sent; the stored flag itself is not written here.
            if (userSetting.isAutoDownloadNextChapter()) {
                setAutoBuyViews(false);
                // 取消"自动购买下一章推送":
                UedasUidLoader.track("qd_F09", false, bookIdPair, chapterIdPair, isFreeBookPair);
            } else {
                setAutoBuyViews(true);
                // 开启"自动购买下一章推送":
                UedasUidLoader.track("qd_F08", false, bookIdPair, chapterIdPair, isFreeBookPair);
            }
            dispatchEvent(new DownloadEvent(209));
        }
    }

    /**
     * 改变加入书签状态视图
     */
    private void setAddBookMarkViews(boolean bookMarked) {
        // Does nothing until the more popup has been built; otherwise swaps icon, color and text
        // between the marked and unmarked look.
        if (addBookMarkLayout == null) {
            return;
        }
        if (bookMarked) {
            addBookMarkImage.setImageResource(DrawableIds.v7_ic_shuqian_hongse);
            addBookMarkText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.color_ed424b));
            addBookMarkText.setText(getStringRes(ReaderStringRes.yi_tianjia_shuqian));
        } else {
            addBookMarkImage.setImageResource(DrawableIds.v7_ic_shuqian_huise);
            addBookMarkText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.TextColorGray));
            addBookMarkText.setText(getStringRes(ReaderStringRes.tianjia_shuqian));
        }
    }

    /**
     * 改变更新提醒状态视图
     */
    private void setUpdateNoticeViews(boolean updateNoticed) {
        if (updateNoticeLayout == null) {
            return;
        }
        // Series books hide the row whatever the state, and showMoreMenu's own visibility rules
        // can hide it too.
        if (isSeriesBook()) {
            updateNoticeLayout.setVisibility(View.GONE);
        } else if (updateNoticed) {
            updateNoticeImage.setImageResource(DrawableIds.v7_ic_xiaoxiyikai_hongse);
            updateNoticeText.setText(getStringRes(ReaderStringRes.yi_kaiqi_gengxin_tixing));
            updateNoticeText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.color_ed424b));
        } else {
            updateNoticeImage.setImageResource(DrawableIds.v7_ic_xiaoxi_huise);
            updateNoticeText.setText(getStringRes(ReaderStringRes.read_update_notice));
            updateNoticeText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.TextColorGray));
        }
    }

    /**
     * 改变自动购买状态视图
     */
    private void setAutoBuyViews(boolean autodownloaded) {
        if (autoBuyLayout == null) {
            return;
        }
        // Same pattern as the update-notice row: a series book hides it, otherwise the look
        // follows the flag.
        if (isSeriesBook()) {
            autoBuyLayout.setVisibility(View.GONE);
        } else if (autodownloaded) {
            autoBuyImage.setImageResource(DrawableIds.v7_ic_dingyue_hongse);
            autoBuyText.setText(getStringRes(ReaderStringRes.yi_kaiqi_zidong_dingyue));
            autoBuyText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.color_ed424b));
        } else {
            autoBuyImage.setImageResource(DrawableIds.v7_ic_dingyue_huise);
            autoBuyText.setText(getStringRes(ReaderStringRes.yugoumai));
            autoBuyText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.TextColorGray));
        }
    }

    /**
     * 改变章末说显示模式
     */
    private void setChapterCommentViews(boolean show) {
        if (chapterCommentImage == null) {
            return;
        }

        // endIndex holds the screen width cached by show(); at 480 or less the icon is always
        // hidden. Otherwise it shows only with canGoPreviousChapter true, at half opacity when
        // comments are disabled.
        if (endIndex <= 480) {
            chapterCommentImage.setVisibility(View.GONE);
        } else {
            if (canGoPreviousChapter()) {
                chapterCommentImage.setVisibility(View.VISIBLE);
                if (show) {
                    chapterCommentImage.setImageResource(DrawableIds.v7_ic_benzhangshuo_kai_huise);
                } else {
                    chapterCommentImage.setImageResource(DrawableIds.v7_ic_benzhangshuo_guan_huise);
                }

                if (readerMenuListener.isCommentEnabled()) {
                    chapterCommentImage.setAlpha(1f);
                } else {
                    chapterCommentImage.setAlpha(0.5f);
                }
            } else {
                chapterCommentImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     *章末说入口显示与隐藏
     */
    private void setChapterCommentEditView(boolean show) {
        if (chapterCommentEditImage == null) {
            return;
        }
        // Hidden whenever comments are disabled, in which case the night overlay is left as it
        // was.
        if (!readerMenuListener.isCommentEnabled()) {
            chapterCommentEditImage.setVisibility(View.GONE);
        } else {
            boolean isAudioVisible = false;
            boolean showChapterComment =readerMenuListener.isNormalChapter() &&
                                         !readerMenuListener.isPreviewOnly() &&
                                         !readerMenuListener.isCopyrightProtected() &&
                                         !readerMenuListener.isPaidChapter() &&
                                         !readerMenuListener.isBookMarkDisabled();
            if (!showChapterComment) {
                chapterCommentEditImage.setVisibility(View.GONE);
            } else {
                ChapterItem item = readerMenuListener.getCurrentChapter();
                if (item != null && "100".equals(item.VolumeCode)) {
                    chapterCommentEditImage.setVisibility(View.GONE);
                } else {
                    chapterCommentEditImage.setVisibility(show ? View.VISIBLE : View.GONE);
                    isAudioVisible = true;
                }
            }
            // The night overlay follows ThemeManager's night mode and whether the eligibility
            // checks above passed.
            if (ThemeManager.isNightMode() && isAudioVisible) {
                chapterCommentNightView.setVisibility(View.VISIBLE);
            } else {
                chapterCommentNightView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 切换章末说模式状态
     */
    private void toggleChapterCommentMode() {
        // 0 becomes 1 and any other stored value becomes 0. The config key below records that a
        // switch has happened.
        if (userSetting.getShowChapterComment() == 0) {
            userSetting.setShowChapterComment(1);
        } else {
            userSetting.setShowChapterComment(0);
        }
        // Written as the text "1" under "SettingHasSwitchReview" on every toggle.
        QDConfig.getInstance().SetSetting("SettingHasSwitchReview", "1");
    }

    /**
     * 改变拖动条样式
     */
    private void updateSeekBarStyles() {
        // Bars not yet inflated are null and skipped by applySeekBarStyle, so this can run before
        // any panel exists.
        applySeekBarStyle(progressSeekBar, userSetting.getBrightnessMode() == 1);
        applySeekBarStyle(lightSeekBar, userSetting.getBrightnessMode() == 1);
        applySeekBarStyle(autoScrollSeekBar, userSetting.getBrightnessMode() == 1);
    }

    /**
     * Loads fresh night or day thumb and track drawables on each call and applies them together.
     */
    private void applySeekBarStyle(SeekBar seekBar, boolean isNight) {
        if (seekBar != null) {
            Drawable thumb = isNight ? getResources().getDrawable(DrawableIds.v641_read_menu_seekbar_thumb_night) : getResources().getDrawable(DrawableIds.v641_read_menu_seekbar_thumb);
            seekBar.setProgressDrawable(isNight ? getResources().getDrawable(DrawableIds.v641_read_menu_progressbar_bg_night) : getResources().getDrawable(DrawableIds.v641_read_menu_progressbar_bg));
            seekBar.setThumb(thumb);
        }
    }

    /**
     * 临时关闭视图交互
     *
     * @param view
     * @param duration
     */
    private void disableViewTemporarily(final View view, long duration) {
        // A null view or a zero duration does nothing; otherwise the view stays disabled until the
        // delayed runnable re-enables it.
        if (view == null || duration == 0) {
            return;
        }
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, duration);
    }

    /**
     * 更新护眼模式按钮状态
     */
    private void updateEyeProtection() {
        // Skipped before the settings panel exists; the button is selected when the stored
        // eye-protection value is 1.
        if (eyeProtectionText != null) {
            boolean isSelected = userSetting.readEyeProtection() == 1;
            eyeProtectionText.setSelected(isSelected);
        }
    }

    /**
     * Reads a view from the settings panel, so it must run after initSettingPanel, as
     * showSettingPanel does.
     */
    private void updateMoreSettingTip() {
        moreSettingTipImage.setVisibility(userSetting.getReadAreaTipShow() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 判断是否有二级菜单在显示
     */
    public boolean isMenuShowing() {
        // Unlike canDismiss, this also counts the more-menu popup as an open sub-panel.
        Logger.e("yw.qd","isSecondMenuShow3: "+ isFlipAnimShowing);
        return isSettingShowing || isAutoScrollShowing || isMoreMenuShowing || isColorPanelShowing || isTypefaceShowing || isFlipAnimShowing;
    }

    @Override
    public void setPopupWin(QDReaderMenuPopupWindow popup) {
        // The base class keeps the popup first, so updateSeekBarVisibility sees it when
        // registering tracker ids.
        super.setPopupWin(popup);
        updateSeekBarVisibility();
    }

    /**
     * Both checks return false when there is no bookItem.
     */
    private boolean isWholeSale() {
        return bookItem != null && bookItem.isWholeSale();
    }

    private boolean isSeriesBook() {
        return bookItem != null && bookItem.isSeriesBook();
    }

    /**
     * One page-flip choice: the name shown in the list, the value sent with DownloadEvent 211, and
     * a selected flag changed by the list's click handler. Instances are made only in
     * initFlipAnimPanel.
     */
    public class FlipAnimItem {
        public String name;
        public int value;
        public boolean selected;
        private FlipAnimItem(String name, int value, boolean selected) {
            this.name = name;
            this.value = value;
            this.selected = selected;
        }
    }
}
