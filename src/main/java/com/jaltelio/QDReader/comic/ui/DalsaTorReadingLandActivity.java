/*
 * Landscape comic reader screen that runs fullscreen with the system bars hidden and shows a
 * section's pictures in a scrolling list. onCreate must call initView before initAnimations,
 * because the animations take their end values from the bar heights measured in initView. When
 * data arrives, onDataReady calls onSectionLoaded, which rebuilds the scroll adapter, feeds it the
 * picture list and scrolls to the saved section and picture. Menu show and hide share two value
 * animations whose listener moves the top and bottom bars by the base class's barsVisible flag and
 * stored offsets. The seek bar, click handlers and menu events edit the shared readState and drive
 * the adapter.
 */
package com.jaltelio.QDReader.comic.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.comic.ComicMenuEvent;
import com.jaltelio.QDReader.comic.ComicResources.DimenRes;
import com.jaltelio.QDReader.comic.ComicResources.IdRes;
import com.jaltelio.QDReader.comic.ComicResources.LayoutRes;
import com.jaltelio.QDReader.comic.ComicResources.StringRes;
import com.jaltelio.QDReader.comic.scroller.ComicScrollAdapter;
import com.jaltelio.QDReader.comic.scroller.DalsaTorScrollReaderListView;
import com.jaltelio.QDReader.comic.ui.widget.DalsaTorReaderBottomBar;
import com.jaltelio.QDReader.comic.util.ComicLoginChecker;
import com.jaltelio.QDReader.comic.util.ComicTextFormatter;
import com.jaltelio.QDReader.comic.util.ComicValueAnimation;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;

public class DalsaTorReadingLandActivity extends DalsaTorReadingBaseActivity
    implements View.OnClickListener {

  private TextView nextChapterView;
  private ImageView downloadIcon;
  private ImageView commentIcon;
  private ImageView moreIcon;
  private TextView backText;
  private TextView sectionText;
  private TextView settingText;
  private RelativeLayout chapterInfoTip;
  private View bottomBarSpacer;
  private int topBarHeight;
  private int bottomBarHeight;
  private TextView preChapterView;
  private LinearLayout topBarLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.comic_land_reading_activity);
    // Fullscreen hides the status bar; hideSystemBar below also makes the decor view immersive.
    getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    hideSystemBar(getWindow().getDecorView());
    // Clears the window background so only the layout's own views draw behind the pages.
    getWindow().setBackgroundDrawable(null);
    initView();
    initAnimations();

    // Logs one impression for this screen, keyed by the numeric comic id.
    AutoTracker.trackImpression("DalsaTorReadingLandActivity", String.valueOf(comicIdNum), "2", null,
        null, null,
        null);
  }

  @Override
  protected void initView() {
    activity = this;
    initLoadingView();

    // The top bar's travel is the status bar height plus the top bar dimension, so sliding it
    // fully covers the area under the status bar too.
    topBarHeight = getStatusBarHeight() + getResources().getDimensionPixelSize(
        DimenRes.portrait_top_bar_height);

    bottomBarHeight = getResources().getDimensionPixelSize(DimenRes.portrait_bottom_bar_offset);

    topBarLayout = (LinearLayout) findViewById(IdRes.top_bar);
    // Empty in this class, so it has no effect here.
    refreshReaderUi();

    bottomBar = (DalsaTorReaderBottomBar) findViewById(IdRes.bottom_bar);
    bottomBar.attachActivity(this);
    currentImageText = (TextView) findViewById(IdRes.current_image);
    sectionNameText = (TextView) findViewById(IdRes.infotext);
    downloadIcon = (ImageView) findViewById(IdRes.imgDownload);
    downloadIcon.setOnClickListener(this);
    commentIcon = (ImageView) findViewById(IdRes.imgPingLun);
    commentIcon.setOnClickListener(this);
    backText = (TextView) findViewById(IdRes.tvBack);
    backText.setOnClickListener(clickListener);
    moreIcon = (ImageView) findViewById(IdRes.imgMore);
    moreIcon.setOnClickListener(clickListener);

    preChapterView = (TextView) findViewById(IdRes.tvPreChapter);
    preChapterView.setOnClickListener(clickListener);
    nextChapterView = (TextView) findViewById(IdRes.tvNextChapter);
    nextChapterView.setOnClickListener(clickListener);
    pageSeekBar = (SeekBar) findViewById(IdRes.reading_progress_bar);
    pageSeekBar.setOnSeekBarChangeListener(progressListener);
    sectionText = (TextView) findViewById(IdRes.tvSection);
    chapterInfoTip = (RelativeLayout) findViewById(IdRes.layoutChapterInfoTip);
    sectionText.setOnClickListener(this);
    initOverlay = (TextView) findViewById(IdRes.tvSwitchLight);
    settingText = (TextView) findViewById(IdRes.tvSetting);
    settingText.setOnClickListener(this);
    initOverlay.setOnClickListener(this);

    scrollReaderList = (DalsaTorScrollReaderListView) findViewById(IdRes.scroll_reader_page);
    scrollReaderList.setOnComicPageChangeListener(scrollListener);
    scrollReaderList.setOnComicTouchListener(touchListener);
    if (readState != null && readState.comic != null) {
      // Comics of type 1 get no gap between pictures; every other type gets a divider of 10
      // pixels.
      scrollReaderList.setDividerHeight(readState.comic.type == 1 ? 0 : 10);
    }
    // Provisional adapter; onSectionLoaded replaces it when a section arrives.
    scrollAdapter = new ComicScrollAdapter(scrollReaderList, this, screenWidth);
    // The list stays hidden until onSectionLoaded shows it with data.
    scrollReaderList.setVisibility(View.GONE);
    resetBottomBarMargin();
    reportExposure();
  }

  private void reportExposure() {
    // Registers exposure tracking for the nine toolbar controls, tagged with the comic id, or an
    // empty id when no read state exists yet.
    withIds(
        new int[]{IdRes.tvBack, IdRes.imgDownload, IdRes.imgPingLun, IdRes.imgMore,
            IdRes.tvPreChapter,
            IdRes.tvNextChapter, IdRes.tvSection, IdRes.tvSwitchLight, IdRes.tvSetting},
        new SingleTrackerItem(readState == null ? "" : readState.comicId));
  }

  @Override
  protected void onDataReady() {
    onSectionLoaded();
    // The free-period toast shows only while the current time is before the discount end and the
    // comic is marked discount-free.
    if (readState != null && readState.comic != null
        && System.currentTimeMillis() < readState.comic.getDiscountEnd()
        && readState.comic.isDiscountFree()) {
      @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(
          "yyyy-MM-dd HH:mm:ss");
      String info =
          "限时免费，" + ComicTextFormatter.formatTime(format.format(readState.comic.getDiscountEnd()));
      QDToast.show(this, info, Toast.LENGTH_SHORT);
    }
  }

  private void initAnimations() {
    // Despite the names, fadeInAnim slides the top bar through topBarHeight pixels and fadeOutAnim
    // slides the bottom bar through bottomBarHeight pixels; both feed offsetAnimationListener, and
    // only fadeInAnim reports start and end to animationListener.
    fadeInAnim = new ComicValueAnimation<>(0, topBarHeight, offsetAnimationListener);
    fadeInAnim.setDuration(350L);
    fadeInAnim.setAnimationListener(animationListener);

    fadeOutAnim = new ComicValueAnimation<>(0, bottomBarHeight, offsetAnimationListener);
    fadeOutAnim.setDuration(350L);
  }

  @Override
  protected void onSectionLoaded() {
    updateProgressBar();
    scrollReaderList.setVisibility(View.VISIBLE);
    if (scrollReaderList != null) {
      //重置adapter
      scrollReaderList.setAdapter(null);
      scrollAdapter = new ComicScrollAdapter(scrollReaderList, this, screenWidth);
    }
    // Data and position are set only when a current section exists, but visible pictures are
    // loaded and history recorded in either case.
    if (readState != null && readState.currentSection != null) {
      scrollAdapter.setData(readState.picList);
      scrollAdapter.scrollTo(readState.currentSection.sectionId, readState.currentPicIndex);
    }
    scrollAdapter.loadVisiblePics();
    addBrowseHistory();
  }

  @Override
  protected void refreshReaderUi() {
  }

  protected void resetBottomBarMargin() {
    long offset = bottomBarHeight;

    final FrameLayout.LayoutParams lp =
        (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
    // A negative bottom margin pushes the bar below the screen edge; for example, an offset of 120
    // pixels gives a margin of -120, leaving the bar fully out of view.
    lp.bottomMargin = (int) -offset;
    bottomBar.setLayoutParams(lp);
  }

  @Override
  public void showMenu() {
    updateProgressBar();
    onPageProgressUpdated();

    topBarLayout.setVisibility(View.VISIBLE);

    topBarLayout.startAnimation(fadeInAnim);
    bottomBar.startAnimation(fadeOutAnim);
  }

  @Override
  public void hideMenu() {
    topBarLayout.startAnimation(fadeInAnim);
    bottomBar.startAnimation(fadeOutAnim);
    scrollReaderList.setDrawingCacheEnabled(false);
  }

  public void showSettingDialog() {
    dismissMoreMenuPopup();
    // The menu dialog is built once and reused, so the comic id passed here is the one from the
    // first call.
    if (readerDialog == null) {
      readerDialog = new ComicReaderMenu(this,
          1, new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (bottomBarSpacer != null) {
            bottomBarSpacer.setVisibility(View.GONE);
          }
        }
      }, readState.comicId);
    }
    // Set before showing the dialog so the bars stay put while it is open.
    barsPinned = true;
    if (bottomBarSpacer != null) {
      bottomBarSpacer.setVisibility(View.VISIBLE);
    }
    readerDialog.showMenu();
  }

  @Override
  protected void hideTopBar() {
    topBarLayout.setVisibility(View.GONE);
  }

  @Override
  protected void initData() {
  }

  @Override
  public boolean isSwipeEnabled() {
    // Swiping is allowed only while the top bar is visible.
    return topBarLayout != null && topBarLayout.getVisibility() == View.VISIBLE;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == IdRes.tvSection) {
      openDirectory();
    } else if (id == IdRes.tvSetting) {
      showSettingDialog();
    } else if (id == IdRes.imgDownload) {
      // Download and its popup dismissal happen only after the login check passes; discount-free
      // comics get a limit notice instead of the download screen.
      if (ComicLoginChecker.check(this)) {
        if (readState != null && readState.comic != null && readState.comic.isDiscountFree()) {
          QDToast.show(this, getString(StringRes.comic_limit), Toast.LENGTH_SHORT);
        }else {
          app.getHost().getEntryProvider().openDownload(this, createPayInfo());
        }
        dismissMoreMenuPopup();
      }
    } else if (id == IdRes.imgPingLun) {
      // Comments open only when the comic record is loaded, since its name is passed along.
      if (readState != null && readState.comic != null) {
        app.getHost().getEntryProvider().openComments(this, readState.comicId, readState.comic.comicName);
        dismissMoreMenuPopup();
      }
    } else if (id == IdRes.tvSwitchLight) {
      toggleNightMode();
    }
  }

  protected void resetProgress() {
    // Moves the index, the seek bar and the list to the first picture of the current section
    // together so they stay in step.
    readState.setCurrentPicIndex(0);
    pageSeekBar.setProgress(readState.currentPicIndex);
    scrollAdapter.scrollTo(readState.currentSection.sectionId, 0);
  }

  @Override
  protected void updateProgress() {
    FrameLayout.LayoutParams lp =
        (FrameLayout.LayoutParams) topBarLayout.getLayoutParams();
    if (lp != null) {
      // When barsVisible is true both bars are parked off-screen by their full heights; for
      // example, with topBarHeight 200 the top margin becomes -200. When false both margins return
      // to 0.
      lp.topMargin = barsVisible ? -topBarHeight : 0;
      topBarLayout.setLayoutParams(lp);
    }

    lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
    if (lp != null) {
      lp.bottomMargin = barsVisible ? -bottomBarHeight : 0;
      bottomBar.setLayoutParams(lp);
    }
  }

  protected void onPageIndexChanged(final int index) {
  }

  @Override
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public void showSystemBar(View contentView) {
    // Leaves immersive mode so the system bars can appear again.
    SystemUiHelper.setImmersive(getWindow().getDecorView(), this, false, false);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public void hideSystemBar(View contentView) {
    SystemUiHelper.setImmersive(getWindow().getDecorView(), this, true, false);
  }

  @Override
  @Subscribe
  public void handleMenuEvent(ComicMenuEvent event) {
    // The base class handles the event first; only type 1 gets extra handling here.
    super.handleMenuEvent(event);
    switch (event.getType()) {
      case 1:
        final boolean eyeCare = app.getHost().getSettingProvider().isEyeCareMode();
        // Event type 1 comes from the menu's eye protection switch and flips it.
        setEyeCareMode(!eyeCare);
        break;
      default:
        break;
    }
  }

  /**
   * 控制top bar和bottom bar的显示与隐藏动画
   */
  ComicValueAnimation.ComicAnimationListener<Integer> offsetAnimationListener =
      new ComicValueAnimation.ComicAnimationListener<Integer>() {

        @Override
        public void onValueUpdate(ComicValueAnimation<Integer> animation, float input, Integer value,
            Transformation transformation) {
          if (!isAnimatingIn) {
            return;
          }
          if (animation == fadeInAnim) {
            final int offset = value - scrollOffsetA;
            scrollOffsetA = value;
            topBarLayout
                .offsetTopAndBottom(barsVisible ? -offset : offset);
          } else if (animation == fadeOutAnim) {
            final int offset = value - scrollOffsetB;
            scrollOffsetB = value;
            bottomBar.offsetTopAndBottom(!barsVisible ? -offset : offset);
          }
        }
      };

  /**
   * 拖动选择页面
   */
  SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (readState.picList == null || readState.picList.size() <= 1) {
        return;
      }
      sectionNameText.setText(readState.currentSection.name);
      currentImageText.setText((progress + 1) + "/" + readState.picList.size());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      int currentIndex = seekBar.getProgress();
      if (readState.currentPicIndex == currentIndex) {
        return;
      }
      if (readState.picList != null && readState.picList.size() == 1 && currentIndex == 1) {
        // 仅一张图片的章节，拖到末尾时跳到下一章节
        nextChapterView.performClick();
        return;
      }
      // 保存当前图片id
      readState.setCurrentPicIndex(currentIndex);
      if (scrollReaderList == null || readState.picList == null) {
        return;
      }
      // The picture id is saved with the index so the position can be found again by id.
      readState.currentPicId = readState.picList.get(readState.currentPicIndex).picId;
      scrollAdapter.scrollTo(readState.currentSection.sectionId, readState.currentPicIndex);
      scrollAdapter.loadVisiblePics();
    }
  };
}
