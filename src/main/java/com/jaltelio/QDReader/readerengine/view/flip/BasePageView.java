package com.jaltelio.QDReader.readerengine.view.flip;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDMarkLineRectItem;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.callback.BaseCallback;
import com.jaltelio.QDReader.readerengine.callback.PagerFlipListener;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.markline.ChapterPageNavigator;
import com.jaltelio.QDReader.readerengine.markline.MarkLineManager;
import com.jaltelio.QDReader.readerengine.markline.ReaderModel;
import com.jaltelio.QDReader.readerengine.view.pager.QDBaseFlipContainerView;
import com.jaltelio.QDReader.readerengine.view.pager.QDFlipContainerView;

import java.util.Vector;

/**
 * Base of the reader's page views. It holds a current pager and a next pager, routes flip actions,
 * and runs the mark-line selection gestures. Subclasses supply the flip animation.
 */
public abstract class BasePageView extends ViewGroup
  implements GestureDetector.OnGestureListener
{
  protected QDBaseFlipContainerView currentPager;
  protected QDBaseFlipContainerView nextPager;
  protected boolean animating;
  protected boolean scrolling;
  protected boolean flipAnimating;
  protected boolean animationLocked;
  protected boolean chapterEdgeHandled;
  protected boolean scrollFlipActive;
  protected boolean editModeEnabled;
  protected boolean editMode;
  protected boolean markEditing;
  protected boolean showMarkPop;
  protected boolean longPressing;
  protected boolean markDragActive;
  protected boolean scrollFinished;
  protected boolean layoutReady;
  protected boolean chapterLoading;
  protected boolean pageLimitHit;
  protected int pageWidth = 720;
  protected int pageHeight = 1280;
  protected int markLineSide;
  protected String algInfo;
  protected Rect pagerRect;
  protected long bookId;
  protected int bookIndex;
  protected boolean publication;
  protected boolean interrupted;
  protected boolean enableFlip = true;
  protected boolean markDragged = false;
  protected boolean pendingFlip;
  protected GestureDetectorCompat gestureDetector;
  protected Scroller scroller;
  protected ReaderModel controller;
  protected MarkLineManager markLineController;
  protected Point touchDownPoint;
  protected Point startPoint;
  protected Point endPoint;
  protected PagerFlipListener flipListener;

  public BasePageView(Context paramContext, int paramInt1, int paramInt2)
  {
    super(paramContext);
    this.pageWidth = paramInt1;
    this.pageHeight = paramInt2;
    this.gestureDetector = new GestureDetectorCompat(paramContext, this);
    this.scroller = new Scroller(paramContext, new LinearInterpolator());
    // Calls the override below while both pagers are still null, so this only runs the null
    // checks.
    setBackgroundColor(0);
  }

  /**
   * Children are measured with the parent's specs unchanged, and the size comes from the resolve
   * helpers.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int i = resolveWidth(widthMeasureSpec);
    int j = resolveHeight(heightMeasureSpec);
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(i, j);
  }

  /**
   * AT_MOST and EXACTLY keep the given size; UNSPECIFIED gives 0.
   */
  private int resolveWidth(int paramInt)
  {
    int i = View.MeasureSpec.getMode(paramInt);
    int j = View.MeasureSpec.getSize(paramInt);
    switch (i)
    {
    case -2147483648:
      break;
    case 1073741824:
      break;
    case 0:
    default:
      j = 0;
    }
    return j;
  }

  private int resolveHeight(int paramInt)
  {
    int i = View.MeasureSpec.getMode(paramInt);
    int j = View.MeasureSpec.getSize(paramInt);
    switch (i)
    {
    case -2147483648:
      break;
    case 1073741824:
      break;
    case 0:
    default:
      j = 0;
    }
    return j;
  }

  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
  }

  public abstract boolean handleTouch(MotionEvent paramMotionEvent, boolean paramBoolean);

  public abstract void initPages();

  protected abstract void onFlipStart();

  public abstract void onPageChanged();

  public abstract void onFlipAbort();

  public abstract void onFlipNext();

  public abstract void onPageFlipped();

  public abstract void onFlipFinish();

  /**
   * Built once and reused. On later calls, after removeAllViews, the same pager is re-added
   * without being rebuilt, so a later change to algInfo, controller or publication does not reach
   * it.
   */
  protected void addCurrentPager()
  {
    if (this.currentPager == null)
    {
      this.currentPager = new QDFlipContainerView(getContext(), this.pageWidth, this.pageHeight);
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
      this.currentPager.setLayoutParams(localLayoutParams);
      this.currentPager.setId(ReaderResources.ViewIds.cvCurrentPager);
      this.currentPager.setTag("Current");
      this.currentPager.setAlgInfo(this.algInfo);
      if (this.controller != null)
      {
        this.currentPager.setBookName(this.controller.getBookName());
        this.currentPager.setQDBookId(this.controller.getBookId());
      }
      this.currentPager.setIsScrollFlip(isScrollFlip());
      this.currentPager.setIsPublication(this.publication);
      this.currentPager.rebuildPage();
    }
    addView(this.currentPager);
  }

  protected void addNextPager()
  {
    if (this.nextPager == null)
    {
      this.nextPager = new QDFlipContainerView(getContext(), this.pageWidth, this.pageHeight);
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
      this.nextPager.setLayoutParams(localLayoutParams);
      this.nextPager.setId(ReaderResources.ViewIds.cvNextPager);
      this.nextPager.setTag("Next");
      this.nextPager.setAlgInfo(this.algInfo);
      if (this.controller != null)
      {
        this.nextPager.setBookName(this.controller.getBookName());
        this.nextPager.setQDBookId(this.controller.getBookId());
      }
      this.nextPager.setIsScrollFlip(isScrollFlip());
      this.nextPager.setIsPublication(this.publication);
      this.nextPager.rebuildPage();
    }
    addView(this.nextPager);
  }

  public void setCurrentPageContent(PageInfo paramPageInfo, ChapterContent2 paramChapterContent2, BaseCallback paramBaseCallback) {
    if (this.currentPager != null)
    {
      this.currentPager.setChapterContent(paramChapterContent2);
      this.currentPager.setPageViewCallBack(paramBaseCallback);
      this.currentPager.setPageItem(paramPageInfo);
    }
  }

  public void setCurrentPageItems(Vector<PageInfo> paramVector)
  {
  }

  public void setNextPageContent(PageInfo paramPageInfo, ChapterContent2 paramChapterContent2, BaseCallback paramBaseCallback)
  {
    if (this.nextPager != null)
    {
      this.nextPager.setChapterContent(paramChapterContent2);
      this.nextPager.setPageViewCallBack(paramBaseCallback);
      this.nextPager.setPageItem(paramPageInfo);
    }
  }

  public void setPageCount(int paramInt)
  {
    if (this.currentPager != null)
      this.currentPager.setPageCount(paramInt);
    if (this.nextPager != null)
      this.nextPager.setPageCount(paramInt);
  }

  public void setCurrentPageIndex(int paramInt)
  {
    if (this.currentPager != null)
      this.currentPager.setCurrentPageIndex(paramInt);
    if (this.nextPager != null)
      this.nextPager.setCurrentPageIndex(paramInt);
  }

  public void setCurrentPercent(float paramFloat)
  {
    if (this.currentPager != null)
      this.currentPager.setPagePercent(paramFloat);
    if (this.nextPager != null)
      this.nextPager.setPagePercent(paramFloat);
  }

  public void setBatteryPercent(int paramInt)
  {
    if (this.currentPager != null)
      this.currentPager.setBatterPercent(paramInt);
    if (this.nextPager != null)
      this.nextPager.setBatterPercent(paramInt);
  }

  public void setBackgroundColor(int paramInt)
  {
    if (this.currentPager != null)
      this.currentPager.setBackgroundColor(paramInt);
    if (this.nextPager != null)
      this.nextPager.setBackgroundColor(paramInt);
  }

  public void setIsStartTTS(boolean paramBoolean)
  {
    if (this.currentPager != null)
      this.currentPager.setIsStartTTS(paramBoolean);
  }

  public void setAlgInfo(String paramString)
  {
    this.algInfo = paramString;
  }

  public void refreshPageContent()
  {
    if (this.currentPager != null)
      this.currentPager.invalidatePage(null);
    if (this.nextPager != null)
      this.nextPager.invalidatePage(this.pagerRect);
  }

  /**
   * Recycles the pagers' page views but keeps the pager objects, so addCurrentPager and
   * addNextPager reuse them.
   */
  public void releasePages() {
    if (this.currentPager != null)
      this.currentPager.recyclePageView();
    if (this.nextPager != null)
      this.nextPager.recyclePageView();
  }

  /**
   * Returns true when the chapter end is reached, so the caller does not flip. onReachEnd fires at
   * most once until resetState clears chapterEdgeHandled.
   */
  protected boolean handleEdgeNext() {
    boolean bool = true;
    if ((this.controller == null) || (!this.controller.isChapterEnd()) || (this.chapterEdgeHandled))
      bool = false;
    else {
      this.chapterEdgeHandled = true;
      this.flipListener.onReachEnd();
    }
    return bool;
  }

  protected boolean handleEdgePrev() {
    boolean bool = true;
    if ((this.controller == null) || (!this.controller.isFirstPage()) || (this.chapterEdgeHandled))
      bool = false;
    else {
      this.chapterEdgeHandled = true;
      this.flipListener.showToast(ReaderResources.ReaderStringRes.isfirstpage);
    }
    return bool;
  }

  /**
   * 1 = previous page, 2 = next page, 3 = center tap. Limit mode blocks the flip and sets
   * pageLimitHit before any edge check; scrolling is set before the listener and the flip run.
   */
  protected void onFlipAction(int paramInt) {
    switch (paramInt)
    {
    case 1:
      if ((this.controller != null) && (this.controller.isLocked()) && (!this.controller.hasPrevPage())) {
        this.pageLimitHit = true;
      } else if (!handleEdgePrev()) {
        this.scrolling = true;
        this.flipListener.onFlipPrev();
        onPageFlipped();
      }
      break;
    case 2:
      if ((this.controller != null) && (this.controller.isLocked()) && (!this.controller.hasNextPage())) {
        this.pageLimitHit = true;
      } else if (!handleEdgeNext()) {
        this.scrolling = true;
        this.flipListener.onFlipNext();
        onFlipNext();
      }
      break;
    case 3:
      this.flipListener.onCenterTap();
      break;
    }
  }

  /**
   * animating is always cleared, but abort handling runs only while the scroller is still moving.
   */
  public void abortScroll()
  {
    this.animating = false;
    if (!this.scroller.isFinished())
    {
      Logger.e("abortAnimation");
      this.scroller.abortAnimation();
      this.scrolling = false;
      onFlipAbort();
    }
  }

  protected abstract void onPageOffset(float paramFloat);

  /**
   * Clears the per-gesture flags, including the guard that lets the chapter-edge callback fire
   * again.
   */
  protected void resetState() {
    this.animationLocked = false;
    this.flipAnimating = false;
    this.chapterEdgeHandled = false;
    this.scrollFlipActive = false;
    this.pageLimitHit = false;
    this.longPressing = false;
  }

  public boolean onDown(MotionEvent paramMotionEvent)
  {
    return false;
  }

  public void onShowPress(MotionEvent paramMotionEvent)
  {
  }

  public boolean onSingleTapUp(MotionEvent paramMotionEvent)
  {
    return false;
  }

  /**
   * A tap on a paragraph's comment count (the badge that the page drew at its last line) asks the reader for the
   * paragraph's comments (event 138), and one on the chapter end's 本章说 link opens the chapter's (event 133, as
   * the scroll view sends it); true when the tap was on one.
   */
  protected boolean tapParagraphComment(float x, float y)
  {
    PageInfo page = this.controller == null ? null : this.controller.getCurrentPage();
    if ((page == null) || (page.getLines() == null))
      return false;
    if ((page.getContentBounds() != null) && page.getContentBounds().contains((int)x, (int)y))
    {
      PositionEvent event = new PositionEvent(133);
      event.setBookId(this.controller.getBookId());
      event.setChapterId(this.controller.getBookmark());
      event.setArgs(new Object[] { this.controller.getChapterName() });
      BusProvider.getInstance().post(event);
      return true;
    }
    for (ReadPage line : page.getLines())
    {
      if ((line.getBounds() != null) && (line.getAnnotation() != null) && line.getBounds().contains(x, y))
      {
        PositionEvent event = new PositionEvent(138, new Object[] { line.getBounds(), line.getAnnotation() });
        event.setBookId(this.controller.getBookId());
        event.setChapterId(this.controller.getBookmark());
        BusProvider.getInstance().post(event);
        return true;
      }
    }
    return false;
  }

  public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }

  /**
   * A drag counts only after it leaves the 15dp square around touchDownPoint, and only when the
   * title is not selected. y is snapped to a text line, and a result of 0 or below is ignored.
   */
  protected void dragMarkLine(float paramFloat1, float paramFloat2)
  {
    if (this.controller != null)
    {
      PageInfo localPageInfo = this.controller.getCurrentPage();
      if ((this.touchDownPoint != null) && (this.markLineController != null) && (localPageInfo != null) && ((!(Math.abs(this.touchDownPoint.x - paramFloat1) < DensityUtil.dip2px(15.0F))) || (!(Math.abs(this.touchDownPoint.y - paramFloat2) < DensityUtil.dip2px(15.0F)))) && ((this.markLineController.getCurrentMark() == null) || (!this.markLineController.getCurrentMark().mIsTitleSelected)))
      {
        float f = this.markLineController.getLineSpacingAt(paramFloat2, localPageInfo);
        if (f > 0.0F)
        {
          // Left or above the touch-down point gives side 2, and right or below gives side 1. The
          // x test comes first, so a point left and below counts as 2.
          if ((paramFloat1 < this.touchDownPoint.x) || (f < this.touchDownPoint.y)) {
            this.markLineSide = 2;
          }
          else if ((paramFloat1 > this.touchDownPoint.x) || (f > this.touchDownPoint.y)) {
            this.markLineSide = 1;
          }
          else {
            this.markLineSide = 0;
            this.markLineController.setReversed(false);
          }
          if (this.markLineSide > 0)
          {
            this.markDragged = true;
            // Compared with the selection start: an earlier line, or the same line further left,
            // moves the start point; anything else moves the end point.
            if (f < this.startPoint.y)
              this.markLineController.setReversed(true);
            else if (f > this.startPoint.y) {
              this.markLineController.setReversed(false);
            }
            else if (paramFloat1 < this.startPoint.x)
              this.markLineController.setReversed(true);
            else {
              this.markLineController.setReversed(false);
            }
            this.markLineController.setEndPoint(paramFloat1, f);
            this.markLineController.updateSelection(localPageInfo);
            this.currentPager.handleBookMarkLongPress(paramFloat1, f, this.markLineController.getCurrentMark());
            this.currentPager.invalidatePage(null);
          }
        }
      }
    }
  }

  /**
   * Opens a one-line selection around the long-pressed line. It sets the edit flags before the
   * checks that can fail, so callers must clearEditMode on false, as onLongPress does.
   */
  protected boolean startMarkSelect(float paramFloat1, float paramFloat2) {
    if (this.markLineController == null)
      return false;
    Rect localRect = this.markLineController.getSelectedRect();
    if (localRect == null)
      return false;
    PageInfo localPageInfo = this.controller.getCurrentPage();
    if ((localPageInfo == null) || (localPageInfo.getLines() == null))
      return false;
    this.editMode = true;
    this.markEditing = true;
    int i = localRect.centerY();
    this.touchDownPoint = new Point((int)paramFloat1, i);
    Object[] arrayOfObject1 = this.markLineController.getStartPointAndId(this.touchDownPoint.x, this.touchDownPoint.y, localPageInfo);
    Object[] arrayOfObject2 = this.markLineController.getEndPointAndId(this.touchDownPoint.x, this.touchDownPoint.y, localPageInfo);
    Point localPoint1 = (Point)arrayOfObject1[0];
    Point localPoint2 = (Point)arrayOfObject2[0];
    // A y of 0 or below means no point was found on the page.
    if ((localPoint1.y <= 0) || (localPoint2.y <= 0))
      return false;
    // Start and end are each set and then calculated separately, so the selection covers both
    // points.
    this.markLineController.setStartPoint(localPoint1.x, localPoint1.y);
    this.markLineController.setReversed(true);
    this.markLineController.updateSelection(localPageInfo);
    this.markLineController.setEndPoint(localPoint2.x, localPoint2.y);
    this.markLineController.setReversed(false);
    this.markLineController.updateSelection(localPageInfo);
    if (this.markLineController.getCurrentMark() != null)
    {
      // A start index of -1 marks the selection as covering the title.
      if (((Integer)arrayOfObject1[1]).intValue() == -1)
        this.markLineController.getCurrentMark().mIsTitleSelected = true;
      else
        this.markLineController.getCurrentMark().mIsTitleSelected = false;
    }
    updateMarkSelection(paramFloat1, i);
    performHapticFeedback(0);
    this.startPoint = new Point(this.markLineController.getStartPoint());
    this.endPoint = new Point(this.markLineController.getEndPoint());
    return true;
  }

  protected void updateMarkSelection(float paramFloat1, float paramFloat2) {
    this.currentPager.handleBookMarkTap(paramFloat1, paramFloat2, this.markLineController.getCurrentMark());
    this.currentPager.invalidatePage(null);
  }

  /**
   * The listener is told of every long press; mark selection starts only in edit mode, and never
   * for chapters whose VolumeCode is "100".
   */
  public void onLongPress(MotionEvent paramMotionEvent)
  {
    Logger.e("onLongPress");
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    this.markDragged = false;
    this.longPressing = true;
    this.flipListener.onLongPress((int)f1, (int)f2);
    if (!this.editModeEnabled) {
      return;
    }

    ChapterItem localChapterItem = this.controller.getChapterItem();
    if ((localChapterItem != null) && ("100".equals(localChapterItem.VolumeCode)))
      return;
    if (!startMarkSelect(f1, f2))
      clearEditMode();
  }

  protected void onPressRelease(float paramFloat1, float paramFloat2)
  {
    this.longPressing = false;
    this.currentPager.resumePage();
    this.currentPager.invalidatePage(null);
    this.showMarkPop = true;
    this.flipListener.onShowMarkPop(paramFloat1, paramFloat2, this.markDragged);
  }

  public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }

  /**
   * 1 grabs the start handle: start and end swap, so the drag moves the old start. 2 grabs the end
   * handle. The 1-pixel insets keep each point inside its rect.
   */
  public void moveMarkEndpoint(int paramInt) {
    QDBookMarkItem localQDBookMarkItem = this.markLineController.getCurrentMark();
    if (localQDBookMarkItem == null)
      return;
    QDMarkLineRectItem localQDMarkLineRectItem = localQDBookMarkItem.getSelectedMarkLineRectItem(this.controller.getPageIndex());
    if (localQDMarkLineRectItem == null) {
      return;
    }
    Rect localRect1 = localQDMarkLineRectItem.getMarkLineStartRect();
    Rect localRect2 = localQDMarkLineRectItem.getMarkLineEndRect();
    if ((localRect1 == null) || (localRect2 == null)) {
      return;
    }
    if (paramInt == 1)
    {
      this.markLineController.setStartPoint(localRect2.right - 1, localRect2.centerY());
      this.markLineController.setEndPoint(localRect1.left + 1, localRect1.centerY());
      this.markLineController.setSelectedRect(localRect2);
      this.markLineController.setReversed(true);
    }
    else if (paramInt == 2)
    {
      this.markLineController.setStartPoint(localRect1.left + 1, localRect1.centerY());
      this.markLineController.setEndPoint(localRect2.right - 1, localRect2.centerY());
      this.markLineController.setSelectedRect(localRect2);
      this.markLineController.setReversed(false);
    }
  }

  protected void beginMarkDrag(float paramFloat1, float paramFloat2) {
    if (this.markLineController == null)
      return;
    Rect localRect = this.markLineController.getSelectedRect();
    if (localRect == null)
      return;
    this.editMode = true;
    this.markEditing = true;
    int i = localRect.centerY();
    this.startPoint = new Point(this.markLineController.getStartPoint());
    this.endPoint = new Point(this.markLineController.getEndPoint());
    this.touchDownPoint = new Point((int)paramFloat1, i);
    this.currentPager.handleBookMarkTap(paramFloat1, i, this.markLineController.getCurrentMark());
    this.currentPager.invalidatePage(null);
  }

  /**
   * Acts only while the mark popup is shown and a handle was hit.
   */
  protected void handleMarkDrag(float paramFloat1, float paramFloat2) {
    if (!this.showMarkPop)
      return;
    int i = hitTestMarkIndicator(paramFloat1, paramFloat2);
    if (i <= 0)
      return;
    moveMarkEndpoint(i);
    beginMarkDrag(paramFloat1, paramFloat2);
  }

  // 1 = start indicator hit, 2 = end indicator hit, 0 = none
  private int hitTestMarkIndicator(float paramFloat1, float paramFloat2) {
    int i = 0;
    QDBookMarkItem localQDBookMarkItem = this.markLineController.getCurrentMark();
    if (localQDBookMarkItem != null)
    {
      Rect localRect1 = localQDBookMarkItem.getMarkLineStartIndicatorRect();
      Rect localRect2 = localQDBookMarkItem.getMarkLineEndIndicatorRect();
      if ((localRect1 != null) && (localRect2 != null))
        if (localRect1.contains((int)paramFloat1, (int)paramFloat2))
          i = 1;
        else if (localRect2.contains((int)paramFloat1, (int)paramFloat2))
          i = 2;
    }
    return i;
  }

  public void clearEditMode()
  {
    if (this.currentPager != null)
    {
      this.editMode = false;
      this.markEditing = false;
      this.currentPager.pausePage();
    }
  }

  protected abstract void onFlipPrevious();

  protected abstract void onFlipCancelled();

  protected abstract void onFlipRelease();

  protected abstract void onDragMove(float paramFloat1, float paramFloat2);

  public void setPageFlipEnabled(boolean paramBoolean)
  {
    if (this.currentPager != null)
      this.currentPager.setPageVisible(paramBoolean);
  }

  public void setController(ReaderModel paramReaderModel)
  {
    this.controller = paramReaderModel;
  }

  public void setMarkLineController(MarkLineManager paramMarkLineController)
  {
    this.markLineController = paramMarkLineController;
  }

  public void setEditModeEnable(boolean paramBoolean)
  {
    this.editModeEnabled = paramBoolean;
  }

  public boolean isEditModeEnabled()
  {
    return this.editModeEnabled;
  }

  public void setIsEditMode(boolean paramBoolean)
  {
    this.editMode = paramBoolean;
  }

  public boolean isEditMode()
  {
    return this.editMode;
  }

  public void setIsShowMarkPop(boolean paramBoolean)
  {
    this.showMarkPop = paramBoolean;
  }

  public boolean isShowMarkPop()
  {
    return this.showMarkPop;
  }

  public void setPagerFlipListener(PagerFlipListener paramPagerFlipListener)
  {
    this.flipListener = paramPagerFlipListener;
  }

  public boolean isAnimating()
  {
    return this.animating;
  }

  public boolean isScrolling()
  {
    return this.scrolling;
  }

  public void setIsScrolling(boolean paramBoolean)
  {
    this.scrolling = paramBoolean;
  }

  /**
   * ScrollReaderView subclasses count as scroll flip; ScrollPageView is a different class and does
   * not.
   */
  public boolean isScrollFlip()
  {
    return this instanceof ScrollReaderView;
  }

  public void setQDBookId(long paramLong)
  {
    this.bookId = paramLong;
  }

  public void setIsPublication(boolean paramBoolean) {
    this.publication = paramBoolean;
  }

  protected boolean isPublicationMode() {
    return (this.controller != null) && ((this.controller instanceof ChapterPageNavigator));
  }

  public void setIsLayout(boolean paramBoolean)
  {
    this.layoutReady = paramBoolean;
  }
}
