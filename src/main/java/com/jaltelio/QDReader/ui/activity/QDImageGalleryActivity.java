/*
 * Shows a swipeable pager of ImageGalleryItem images passed in the launching intent, with an
 * optional n/total title bar and a page indicator. onCreate runs three steps in a fixed order:
 * default decode bounds from the screen, then the intent extras (which fall back to those bounds
 * and may replace them), then view setup, which hands the same images list to GalleryPagerAdapter.
 * Each page loads its bitmap through ImageLoader behind a spinner overlay and shows a placeholder
 * on failure. Back, a photo tap and a container tap all end in onNoticeClick, which finishes after
 * any exit transition.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.photoview.PhotoView;
import com.jaltelio.QDReader.framework.widget.photoview.PhotoViewAttacher;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.OperatingWaitingView;
import com.jaltelio.QDReader.ui.widget.PhotoIndicator;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class QDImageGalleryActivity extends BaseActivity implements View.OnClickListener {

  protected PhotoIndicator photoIndicator;
  protected View bottomLayout;

  /**
   * Page to open first, from the index extra; 0 when absent.
   */
  protected int currentIndex;
  protected boolean titleVisible;
  protected boolean indicatorVisible;
  protected View titleLayout2;
  protected TextView titleView;
  protected View rightButtonLayout;
  protected TextView rightButton;

  protected TextView bottomRightButton;
  protected ArrayList<ImageGalleryItem> images;

  //滚动处理
  protected int scrollOffset = 0;
  /**
   * Set to 1, -1 or 0 in handlePageScrolled and passed on to the indicator.
   */
  protected int scrollDirection = 0;
  /**
   * Last position reported by onPageScrolled.
   */
  protected int currentPage;

  /**
   * Page index whose view getItemPosition reports as gone, so that notifyDataSetChanged rebuilds
   * it; -1 matches no page.
   */
  protected int reloadPosition = -1;
  protected ViewPager viewPager;
  protected GalleryPagerAdapter pagerAdapter;

  /**
   * Decode bounds passed to ImageLoader.preloadBitmap, set in showLoadingMore and possibly
   * overridden in showHeader.
   */
  protected int bitmapWidth;
  protected int bitmapHeight;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_gallery);

    // Order matters: defaults come first so the intent extras can fall back to them, and extras
    // come before views so the adapter gets the list.
    showLoadingMore();
    showHeader();
    showFooter();

    withParams(this, new HashMap<>());
  }

  @Override protected boolean isStatusBarEnabled() {
    return false;
  }

  @Override public void onBackPressed() {
    onNoticeClick();
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    // When ClickUtil reports a fast click, the tap is dropped before any dispatch.
    if (ClickUtil.isFastClick()) {
      return;
    }
    switch (id) {
      case R.id.ivBack:
      case R.id.rl_container:
        onNoticeClick();
        break;
    }
  }

  /**
   * finishAfterTransition lets a shared-element return transition play when one was set up.
   */
  protected void onNoticeClick() {
    android.support.v4.app.ActivityCompat.finishAfterTransition(this);
  }

  /**
   * Default decode bounds are the screen size capped at 800 pixels per side, e.g. 1080 by 1920
   * gives 800 by 800, while 480 by 640 stays 480 by 640.
   */
  protected void showLoadingMore() {
    bitmapWidth = Math.min(ScreenUtil.getScreenWidth(), 800);
    bitmapHeight = Math.min(ScreenUtil.getScreenHeight(), 800);
  }

  protected void showHeader() {
    Intent intent = getIntent();
    if (intent != null) {
      images = (ArrayList<ImageGalleryItem>) intent.getSerializableExtra("images");
      currentIndex = intent.getIntExtra("index", 0);
      titleVisible = intent.getBooleanExtra("showTitle", false);
      indicatorVisible = intent.getBooleanExtra("showIndicator", true);
      bitmapWidth = intent.getIntExtra("bitmapWidth", bitmapWidth);
      bitmapHeight = intent.getIntExtra("bitmapHeight", bitmapHeight);
    }
    // finish() does not end this method; onCreate still goes on to showFooter, where a null list
    // gives the adapter zero pages.
    if (images == null || images.size() == 0) {
      finish();
    }
    // Non-positive bounds are replaced by Integer.MIN_VALUE before they reach preloadBitmap.
    if (bitmapWidth <= 0) {
      bitmapWidth = Integer.MIN_VALUE;
    }
    if (bitmapHeight <= 0) {
      bitmapHeight = Integer.MIN_VALUE;
    }
  }

  /**
   * Binds the views, attaches the adapter to the same images list and opens at currentIndex,
   * routing page callbacks to handlePageScrolled and handlePageSelected.
   */
  protected void showFooter() {
    titleLayout2 = findViewById(R.id.layout_title);
    findViewById(R.id.ivBack).setOnClickListener(this);
    titleView = (TextView) findViewById(R.id.tvTitle);
    rightButtonLayout = findViewById(R.id.layout_right_btn);
    rightButton = (TextView) findViewById(R.id.tv_right_btn);
    viewPager = (QDViewPager) findViewById(R.id.view_pager);
    bottomLayout = findViewById(R.id.layout_bottom);
    photoIndicator = (PhotoIndicator) findViewById(R.id.photo_indicator);
    bottomRightButton = (TextView) findViewById(R.id.tv_br_btn);
    findViewById(R.id.rl_container).setOnClickListener(this);
    pagerAdapter = new GalleryPagerAdapter(QDImageGalleryActivity.this);

    pagerAdapter.setItems(images);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(currentIndex);
    viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        handlePageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override public void onPageSelected(int value) {
        handlePageSelected(value);
      }
    });

    // The title is one-based, e.g. index 2 of 5 pages reads 3/5.
    titleView.setText(
        String.format("%1$d/%2$d", currentIndex + 1, pagerAdapter.getCount()));

    // With a title, the window leaves fullscreen, the title bar is pushed below the status bar and
    // the pager gets a 20dp top margin.
    if (titleVisible) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setImmersive(true);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout2.getLayoutParams();
      layoutParams.topMargin = StatusBarUtil.getStatusBarHeight((Context) this);
      titleLayout2.setLayoutParams(layoutParams);
      RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
      layoutParams1.topMargin = DensityUtil.dp2px(20.0F);
      viewPager.setLayoutParams(layoutParams1);
      titleLayout2.setVisibility(View.VISIBLE);
    } else {
      titleLayout2.setVisibility(View.GONE);
    }

    photoIndicator.setMaxIndex(pagerAdapter.getCount());
    photoIndicator.setCurrentIndex(currentIndex);
    // The bottom bar holding the indicator hides entirely when showIndicator is false.
    bottomLayout.setVisibility(indicatorVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * Direction is computed only while scrollOffset is 0: the first nonzero pixel offset below half
   * the pager width gives 1, otherwise -1; e.g. width 1080 and offset 30 gives 1. scrollOffset
   * then stays set until page 0 is selected, and each zero offset resets the direction to 0.
   */
  protected void handlePageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    currentPage = position;
    if (scrollOffset == 0 && positionOffsetPixels != 0) {
      scrollDirection =
          (positionOffsetPixels < (viewPager.getWidth() / 2)) ? 1 : -1;

      scrollOffset = positionOffsetPixels;
    }

    //偏移归零时重置方向
    if (positionOffsetPixels == 0) {
      scrollDirection = 0;
    }
    if (photoIndicator != null) {
      photoIndicator.onPageScrolled(position, positionOffset, scrollDirection);
    }
    // The title follows the scroll position, which during a drag is the page on the left.
    if (titleView != null && images != null) {
      titleView.setText(String.format("%1$d/%2$d", position + 1, images.size()));
    }
  }

  /**
   * Only selecting page 0 clears the recorded offset and direction.
   */
  protected void handlePageSelected(int position) {
    if (position == 0) {
      scrollDirection = 0;
      scrollOffset = 0;
    }
  }

  /**
   * Inner class so pages can reach the activity's loadImage, getItem, onNoticeClick and
   * reloadPosition. getCount uses items while page content comes from the activity's images;
   * setItems keeps both pointing at the same list.
   */
  class GalleryPagerAdapter extends PagerAdapter {
    ArrayList<ImageGalleryItem> items;
    private QDImageGalleryActivity activity;

    public GalleryPagerAdapter(QDImageGalleryActivity context) {
      this.activity = context;
    }

    public void setItems(ArrayList<ImageGalleryItem> items) {
      this.items = items;
    }

    @Override public int getCount() {
      return items == null ? 0 : items.size();
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      return createPageView(container, position);
    }

    /**
     * Each page is a FrameLayout with a PhotoView under a spinner overlay, added to the container
     * here as PagerAdapter requires; zoom stays off until a bitmap arrives. The position tag lets
     * getItemPosition identify the page later.
     */
    public View createPageView(ViewGroup container, int position) {
      FrameLayout layout = new FrameLayout(activity);
      layout.setBackgroundColor(
          ContextCompat.getColor(activity, R.color.transparent));

      final PhotoView photoView = new PhotoView(activity);
      photoView.setZoomable(false);
      layout.addView(photoView, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      final OperatingWaitingView waitingView = new OperatingWaitingView(activity);
      waitingView.setBackgroundColor(
          ContextCompat.getColor(activity, R.color.transparent));
      layout.addView(waitingView, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      waitingView.setLoading(false);

      container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      ImageGalleryItem item = getItem(position);
      if (item != null) {
        loadImage(waitingView, photoView, item.Img);
      }

      // A photo tap and a plain click both close the gallery.
      photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
        @Override public void onPhotoTap(View view, float x, float y) {
          onNoticeClick();
        }
      });

      photoView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          onNoticeClick();
        }
      });

      layout.setTag(Integer.valueOf(position));
      return layout;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    /**
     * The page object is the layout view itself, so comparing identity is enough.
     */
    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    /**
     * Only the page tagged with reloadPosition reports POSITION_NONE, so notifyDataSetChanged
     * recreates just that page; a missing or non-Integer tag is logged and left unchanged.
     */
    @Override public int getItemPosition(Object object) {
      int position = POSITION_UNCHANGED;
      try {
        if (((Integer) ((View) object).getTag()).intValue() == reloadPosition) {
          position = POSITION_NONE;
        }
      } catch (Exception exception) {
        Logger.exception(exception);
      }
      return position;
    }
  }

  /**
   * The spinner stays up until a callback arrives. Success with a live bitmap enables zoom, while
   * a null or recycled bitmap, or a failure, falls back to the placeholder.
   */
  protected void loadImage(final OperatingWaitingView waitingView, final PhotoView photoView,
      String url) {
    showLoading(waitingView, true);
    ImageLoader.preloadBitmap(QDImageGalleryActivity.this, url, bitmapWidth, bitmapHeight,
        new GlideImageLoaderConfig.LoadCallback() {
          @Override public void onSuccess(Bitmap bitmap) {
            showLoading(waitingView, false);
            if (bitmap != null && !bitmap.isRecycled()) {
              photoView.setZoomable(true);
              photoView.setImageBitmap(bitmap);
            } else {
              showPlaceholder(photoView);
            }
          }

          @Override public void onFailure(Exception e) {
            showLoading(waitingView, false);
            showPlaceholder(photoView);
          }
        });
  }

  protected void showLoading(OperatingWaitingView waitingView, boolean toShow) {
    if (waitingView != null) {
      waitingView.setLoading(toShow);
    }
  }

  /**
   * Shows the placeholder drawable with zoom off and a max scale of 5; decode or view errors are
   * logged rather than thrown.
   */
  protected void showPlaceholder(PhotoView photoView) {
    try {
      photoView.setZoomable(false);
      photoView.setMaxScale(5F);
      photoView.setImageBitmap(
          BitmapFactory.decodeResource(getResources(), R.drawable.v7_icon_edit_pic_huise));
    } catch (Exception e) {
      Logger.exception(e);
    }
  }

  /**
   * Out-of-range indexes and a null list return null, which createPageView skips.
   */
  protected ImageGalleryItem getItem(int index) {
    return index > -1 && index < (images == null ? 0 : images.size()) ? images.get(index) : null;
  }

  /**
   * Re-sets the adapter's list from images and refreshes the pager; pages keep POSITION_UNCHANGED
   * except the one at reloadPosition.
   */
  protected void notifyImagesChanged() {
    if (pagerAdapter != null) {
      pagerAdapter.setItems(images);
      pagerAdapter.notifyDataSetChanged();
    }
  }
}
