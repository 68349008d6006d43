/*
 * Scroll-mode page view. The next container, cut to offsetHeight rows, sits over the full-size
 * current container, and a 20px gradient shadow strip runs along its bottom edge. initPages must
 * run before layout or setOffsetHeight, since both use all three children without null checks. The
 * touch and flip hooks do nothing here.
 */
package com.jaltelio.QDReader.readerengine.view.flip;

import android.content.Context;
import android.view.MotionEvent;

import com.jaltelio.QDReader.readerengine.view.content.GradientShadowView;

public class ScrollPageView extends BasePageView
{
  private GradientShadowView contentView;
  private int offsetHeight;

  public ScrollPageView(Context context, int width, int height)
  {
    super(context, width, height);
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    this.currentPager.layout(0, 0, this.pageWidth, this.pageHeight);
    // With an offset of 300, the next container covers rows 0 to 300 and the shadow covers rows
    // 300 to 320.
    this.nextPager.layout(0, 0, this.pageWidth, this.offsetHeight);
    this.contentView.layout(0, this.offsetHeight, this.pageWidth, this.offsetHeight + 20);
  }

  public void initPages()
  {
    removeAllViews();
    addCurrentPager();
    addNextPager();
    initContentView();
  }

  private void initContentView() {
    this.contentView = new GradientShadowView(getContext(), this.pageWidth, 20, true);
    // A width of -1 is MATCH_PARENT; the strip is 20px high, matching the offsets used in layout.
    addView(this.contentView, -1, 20);
  }

  public boolean handleTouch(MotionEvent event, boolean enableEdgeFlip)
  {
    return false;
  }

  protected void onFlipPrevious()
  {
  }

  protected void onPageOffset(float offset)
  {
  }

  protected void onFlipCancelled()
  {
  }

  protected void onFlipRelease()
  {
  }

  protected void onDragMove(float x, float y)
  {
  }

  public void onFlipNext()
  {
  }

  public void onPageFlipped()
  {
  }

  public void onFlipStart()
  {
  }

  public void onFlipFinish()
  {
  }

  public void onPageChanged()
  {
  }

  public void onFlipAbort()
  {
  }

  public void releasePages() {
    // The shadow view is released before the two containers.
    if (this.contentView != null)
      this.contentView.release();
    super.releasePages();
  }

  public int getOffsetHeight()
  {
    return this.offsetHeight;
  }

  public void setOffsetHeight(int height) {
    this.offsetHeight = height;
    // Lays the children out directly, without requesting a layout pass, so the strip follows each
    // offset change at once.
    this.nextPager.layout(0, 0, this.pageWidth, height);
    this.contentView.layout(0, height, this.pageWidth, height + 20);
  }
}
