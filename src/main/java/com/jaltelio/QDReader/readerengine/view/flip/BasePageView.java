/*
 * Abstract ViewGroup base for reader page views. It hosts two page containers, a current one and a
 * next one, and turns gestures into page flips and mark-line selection edits. Subclasses supply
 * touch handling, layout and the flip hooks. This class builds the containers lazily, sends status
 * setters to both, and routes flip actions through lock and chapter-edge checks to the
 * PagerFlipListener. A long press starts a selection through MarkLineManager; dragMarkLine then
 * extends it, and handleMarkDrag lets the user pick up either end indicator. The controller,
 * mark-line manager and listener come in through setters, and several gesture paths use them
 * without null checks.
 */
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

public abstract class BasePageView extends ViewGroup
  implements GestureDetector.OnGestureListener
{
  /**
   * Created once, on the first addCurrentPager/addNextPager call, and reused after that, even
   * after releasePages.
   */
  protected QDBaseFlipContainerView currentPager;
  protected QDBaseFlipContainerView nextPager;
  protected boolean animating;
  protected boolean scrolling;
  protected boolean flipAnimating;
  protected boolean animationLocked;
  /**
   * Set when the chapter end or first page has been reported, so the next attempt in that
   * direction flips instead of reporting again; resetState clears it.
   */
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
  /**
   * 0 means no drag direction yet; 2 means the finger is left of or above the anchor; 1 means
   * right of or below it. Set by dragMarkLine.
   */
  protected int markLineSide;
  protected String algInfo;
  protected Rect pagerRect;
  protected long bookId;
  protected int bookIndex;
  protected boolean publication;
  protected boolean interrupted;
  protected boolean enableFlip = true;
  /**
   * Becomes true once dragMarkLine has moved the selection after a long press; onPressRelease
   * passes it to onShowMarkPop.
   */
  protected boolean markDragged = false;
  protected boolean pendingFlip;
  protected GestureDetectorCompat gestureDetector;
  protected Scroller scroller;
  protected ReaderModel controller;
  protected MarkLineManager markLineController;
  /**
   * Anchor of the current mark edit: x is the touch x, and y is the centre of the manager's
   * selected rect rather than the touch y.
   */
  protected Point touchDownPoint;
  /**
   * startPoint and endPoint are copies of the selection ends taken when an edit begins;
   * dragMarkLine compares against startPoint to choose the direction.
   */
  protected Point startPoint;
  protected Point endPoint;
  protected PagerFlipListener flipListener;

  public BasePageView(Context context, int width, int height)
  {
    super(context);
    this.pageWidth = width;
    this.pageHeight = height;
    // The detector calls back into this class's OnGestureListener methods (onLongPress and the
    // others below).
    this.gestureDetector = new GestureDetectorCompat(context, this);
    // A linear interpolator moves scroll positions at a constant rate.
    this.scroller = new Scroller(context, new LinearInterpolator());
    setBackgroundColor(0);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Children are measured with the parent's specs unchanged, and this view then takes the size
    // resolved below.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = resolveWidth(widthMeasureSpec);
    int height = resolveHeight(heightMeasureSpec);
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  /**
   * AT_MOST and EXACTLY both keep the spec's size. UNSPECIFIED, for example inside a scrolling
   * parent, gives 0.
   */
  private int resolveWidth(int measureSpec)
  {
    int mode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    switch (mode)
    {
    case View.MeasureSpec.AT_MOST:
      break;
    case View.MeasureSpec.EXACTLY:
      break;
    case View.MeasureSpec.UNSPECIFIED:
    default:
      size = 0;
    }
    return size;
  }

  /**
   * Same rule as resolveWidth, applied to the height spec.
   */
  private int resolveHeight(int measureSpec)
  {
    int mode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    switch (mode)
    {
    case View.MeasureSpec.AT_MOST:
      break;
    case View.MeasureSpec.EXACTLY:
      break;
    case View.MeasureSpec.UNSPECIFIED:
    default:
      size = 0;
    }
    return size;
  }

  /**
   * Positions no children; a subclass must lay out the containers, as ScrollPageView does.
   */
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
  }

  public abstract boolean handleTouch(MotionEvent event, boolean enableEdgeFlip);

  public abstract void initPages();

  protected abstract void onFlipStart();

  public abstract void onPageChanged();

  public abstract void onFlipAbort();

  public abstract void onFlipNext();

  public abstract void onPageFlipped();

  public abstract void onFlipFinish();

  /**
   * Always calls addView, so callers must clear the children first, as ScrollPageView.initPages
   * does with removeAllViews. Adding a view that already has a parent throws
   * IllegalStateException.
   */
  protected void addCurrentPager()
  {
    if (this.currentPager == null)
    {
      this.currentPager = new QDFlipContainerView(getContext(), this.pageWidth, this.pageHeight);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.currentPager.setLayoutParams(layoutParams);
      // The fixed id and the "Current" tag tell this container apart from the next one.
      this.currentPager.setId(ReaderResources.ViewIds.cvCurrentPager);
      this.currentPager.setTag("Current");
      // algInfo, the book data and the scroll flag are copied only when the container is created;
      // later changes to them do not reach an existing container.
      this.currentPager.setAlgInfo(this.algInfo);
      // Book name and id are set only if setController ran before this call.
      if (this.controller != null)
      {
        this.currentPager.setBookName(this.controller.getBookName());
        this.currentPager.setQDBookId(this.controller.getBookId());
      }
      this.currentPager.setIsScrollFlip(isScrollFlip());
      this.currentPager.setIsPublication(this.publication);
      // Rebuilt after all settings are in place, so the first drawing uses them.
      this.currentPager.rebuildPage();
    }
    addView(this.currentPager);
  }

  /**
   * Same as addCurrentPager, but with the next container's id and the "Next" tag.
   */
  protected void addNextPager()
  {
    if (this.nextPager == null)
    {
      this.nextPager = new QDFlipContainerView(getContext(), this.pageWidth, this.pageHeight);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.nextPager.setLayoutParams(layoutParams);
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

  /**
   * Does nothing until addCurrentPager has created the container.
   */
  public void setCurrentPageContent(PageInfo page, ChapterContent2 content, BaseCallback callback) {
    if (this.currentPager != null)
    {
      this.currentPager.setChapterContent(content);
      this.currentPager.setPageViewCallBack(callback);
      this.currentPager.setPageItem(page);
    }
  }

  public void setCurrentPageItems(Vector<PageInfo> pages)
  {
  }

  public void setNextPageContent(PageInfo page, ChapterContent2 content, BaseCallback callback)
  {
    if (this.nextPager != null)
    {
      this.nextPager.setChapterContent(content);
      this.nextPager.setPageViewCallBack(callback);
      this.nextPager.setPageItem(page);
    }
  }

  /**
   * Like the setters that follow, this writes to both containers so either one can show the same
   * status, and it skips a container that is still null.
   */
  public void setPageCount(int count)
  {
    if (this.currentPager != null)
      this.currentPager.setPageCount(count);
    if (this.nextPager != null)
      this.nextPager.setPageCount(count);
  }

  public void setCurrentPageIndex(int index)
  {
    if (this.currentPager != null)
      this.currentPager.setCurrentPageIndex(index);
    if (this.nextPager != null)
      this.nextPager.setCurrentPageIndex(index);
  }

  public void setCurrentPercent(float percent)
  {
    if (this.currentPager != null)
      this.currentPager.setPagePercent(percent);
    if (this.nextPager != null)
      this.nextPager.setPagePercent(percent);
  }

  public void setBatteryPercent(int percent)
  {
    if (this.currentPager != null)
      this.currentPager.setBatterPercent(percent);
    if (this.nextPager != null)
      this.nextPager.setBatterPercent(percent);
  }

  /**
   * Overrides View.setBackgroundColor without calling super, so the colour goes only to the two
   * containers and never to this group.
   */
  public void setBackgroundColor(int color)
  {
    if (this.currentPager != null)
      this.currentPager.setBackgroundColor(color);
    if (this.nextPager != null)
      this.nextPager.setBackgroundColor(color);
  }

  /**
   * Only the current container receives the TTS state.
   */
  public void setIsStartTTS(boolean started)
  {
    if (this.currentPager != null)
      this.currentPager.setIsStartTTS(started);
  }

  /**
   * Affects only containers created after this call.
   */
  public void setAlgInfo(String info)
  {
    this.algInfo = info;
  }

  public void refreshPageContent()
  {
    if (this.currentPager != null)
      this.currentPager.invalidatePage(null);
    if (this.nextPager != null)
      this.nextPager.invalidatePage(this.pagerRect);
  }

  /**
   * Recycles both containers but keeps the references, so a later addCurrentPager or addNextPager
   * reuses them.
   */
  public void releasePages() {
    if (this.currentPager != null)
      this.currentPager.recyclePageView();
    if (this.nextPager != null)
      this.nextPager.recyclePageView();
  }

  /**
   * Returns true only on the first attempt at the chapter end after a resetState; it calls
   * onReachEnd and blocks the flip. For example, tapping next twice at the chapter end without a
   * reset reports the end on the first tap and flips on the second. Needs flipListener to be set.
   */
  protected boolean handleEdgeNext() {
    boolean handled = true;
    if ((this.controller == null) || (!this.controller.isChapterEnd()) || (this.chapterEdgeHandled))
      handled = false;
    else {
      this.chapterEdgeHandled = true;
      this.flipListener.onReachEnd();
    }
    return handled;
  }

  /**
   * Same rule as handleEdgeNext, but for the first page; the report is a toast.
   */
  protected boolean handleEdgePrev() {
    boolean handled = true;
    if ((this.controller == null) || (!this.controller.isFirstPage()) || (this.chapterEdgeHandled))
      handled = false;
    else {
      this.chapterEdgeHandled = true;
      this.flipListener.showToast(ReaderResources.ReaderStringRes.isfirstpage);
    }
    return handled;
  }

  /**
   * 1 flips back, 2 flips forward, 3 is a centre tap, and any other value does nothing. A locked
   * controller with no page in the requested direction sets pageLimitHit and skips the edge check,
   * the listener and the hooks.
   */
  protected void onFlipAction(int action) {
    switch (action)
    {
    case 1:
      if ((this.controller != null) && (this.controller.isLocked()) && (!this.controller.hasPrevPage())) {
        this.pageLimitHit = true;
      } else if (!handleEdgePrev()) {
        this.scrolling = true;
        this.flipListener.onFlipPrev();
        // The back path calls onPageFlipped, while the forward path below calls the onFlipNext
        // hook.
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

  public void abortScroll()
  {
    // animating is cleared even when no scroll is running; the abort and the onFlipAbort hook run
    // only while the scroller is active.
    this.animating = false;
    if (!this.scroller.isFinished())
    {
      Logger.e("abortAnimation");
      this.scroller.abortAnimation();
      this.scrolling = false;
      onFlipAbort();
    }
  }

  protected abstract void onPageOffset(float offset);

  /**
   * Clears the per-gesture flags, including the edge report, but leaves the edit-mode, scrolling
   * and animating flags alone.
   */
  protected void resetState() {
    this.animationLocked = false;
    this.flipAnimating = false;
    this.chapterEdgeHandled = false;
    this.scrollFlipActive = false;
    this.pageLimitHit = false;
    this.longPressing = false;
  }

  public boolean onDown(MotionEvent e)
  {
    return false;
  }

  public void onShowPress(MotionEvent e)
  {
  }

  public boolean onSingleTapUp(MotionEvent e)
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
    // Returns false when there is no controller, no page or no lines.
    PageInfo page = this.controller == null ? null : this.controller.getCurrentPage();
    if ((page == null) || (page.getLines() == null))
      return false;
    // The content bounds are tested before any line, so a tap inside them posts event 133 even
    // when it also lies on an annotated line.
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
      // Lines missing bounds or an annotation are skipped, and the first line that contains the
      // point wins.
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

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return false;
  }

  protected void dragMarkLine(float x, float y)
  {
    if (this.controller != null)
    {
      PageInfo page = this.controller.getCurrentPage();
      // The selection moves only once the finger is at least 15dp from the anchor on either axis,
      // and never while the title is selected. If 15dp maps to 30px, a move from (100,200) to
      // (110,205) is ignored, while one to (140,205) goes on.
      if ((this.touchDownPoint != null) && (this.markLineController != null) && (page != null) && ((!(Math.abs(this.touchDownPoint.x - x) < DensityUtil.dip2px(15.0F))) || (!(Math.abs(this.touchDownPoint.y - y) < DensityUtil.dip2px(15.0F)))) && ((this.markLineController.getCurrentMark() == null) || (!this.markLineController.getCurrentMark().mIsTitleSelected)))
      {
        // y is snapped to a line; a non-positive result means there is no line there, and nothing
        // changes.
        float lineY = this.markLineController.getLineSpacingAt(y, page);
        if (lineY > 0.0F)
        {
          // The first test wins, so a point left of the anchor but below it still counts as side
          // 2. Side 0 needs exactly the anchor's x and y.
          if ((x < this.touchDownPoint.x) || (lineY < this.touchDownPoint.y)) {
            this.markLineSide = 2;
          }
          else if ((x > this.touchDownPoint.x) || (lineY > this.touchDownPoint.y)) {
            this.markLineSide = 1;
          }
          else {
            this.markLineSide = 0;
            this.markLineController.setReversed(false);
          }
          if (this.markLineSide > 0)
          {
            this.markDragged = true;
            // Direction is judged against the selection start taken when the edit began: above
            // that line is reversed, below it is not, and on the same line the x position decides.
            if (lineY < this.startPoint.y)
              this.markLineController.setReversed(true);
            else if (lineY > this.startPoint.y) {
              this.markLineController.setReversed(false);
            }
            else if (x < this.startPoint.x)
              this.markLineController.setReversed(true);
            else {
              this.markLineController.setReversed(false);
            }
            // The end point must be set before updateSelection recomputes the mark that the
            // container then draws.
            this.markLineController.setEndPoint(x, lineY);
            this.markLineController.updateSelection(page);
            this.currentPager.handleBookMarkLongPress(x, lineY, this.markLineController.getCurrentMark());
            this.currentPager.invalidatePage(null);
          }
        }
      }
    }
  }

  /**
   * Returns false when there is no manager, selected rect, page or line list, or when either
   * snapped end has y of 0 or less. editMode is set before the y test, so on that failure
   * onLongPress relies on clearEditMode to reset it.
   */
  protected boolean startMarkSelect(float x, float y) {
    if (this.markLineController == null)
      return false;
    Rect selectedRect = this.markLineController.getSelectedRect();
    if (selectedRect == null)
      return false;
    // Expects controller to be set; there is no null check here.
    PageInfo page = this.controller.getCurrentPage();
    if ((page == null) || (page.getLines() == null))
      return false;
    this.editMode = true;
    this.markEditing = true;
    // Using the rect's centre as the anchor y keeps a touch slightly above or below the line on
    // that same line.
    int centerY = selectedRect.centerY();
    this.touchDownPoint = new Point((int)x, centerY);
    Object[] startAndId = this.markLineController.getStartPointAndId(this.touchDownPoint.x, this.touchDownPoint.y, page);
    Object[] endAndId = this.markLineController.getEndPointAndId(this.touchDownPoint.x, this.touchDownPoint.y, page);
    Point start = (Point)startAndId[0];
    Point end = (Point)endAndId[0];
    if ((start.y <= 0) || (end.y <= 0))
      return false;
    this.markLineController.setStartPoint(start.x, start.y);
    this.markLineController.setReversed(true);
    this.markLineController.updateSelection(page);
    this.markLineController.setEndPoint(end.x, end.y);
    this.markLineController.setReversed(false);
    this.markLineController.updateSelection(page);
    if (this.markLineController.getCurrentMark() != null)
    {
      // A start id of -1 marks the title as selected, which stops dragMarkLine from moving the
      // selection.
      if (((Integer)startAndId[1]).intValue() == -1)
        this.markLineController.getCurrentMark().mIsTitleSelected = true;
      else
        this.markLineController.getCurrentMark().mIsTitleSelected = false;
    }
    updateMarkSelection(x, centerY);
    // Constant 0 is HapticFeedbackConstants.LONG_PRESS.
    performHapticFeedback(0);
    // Copies of the manager's points, so later moves by the manager do not change these snapshots.
    this.startPoint = new Point(this.markLineController.getStartPoint());
    this.endPoint = new Point(this.markLineController.getEndPoint());
    return true;
  }

  protected void updateMarkSelection(float x, float y) {
    this.currentPager.handleBookMarkTap(x, y, this.markLineController.getCurrentMark());
    this.currentPager.invalidatePage(null);
  }

  public void onLongPress(MotionEvent e)
  {
    Logger.e("onLongPress");
    float x = e.getX();
    float y = e.getY();
    this.markDragged = false;
    this.longPressing = true;
    // The listener hears every long press, even when edit mode is off or the chapter is excluded
    // below.
    this.flipListener.onLongPress((int)x, (int)y);
    if (!this.editModeEnabled) {
      return;
    }

    // Selection never starts in a chapter whose VolumeCode is "100". This path also needs
    // controller to be set.
    ChapterItem chapter = this.controller.getChapterItem();
    if ((chapter != null) && ("100".equals(chapter.VolumeCode)))
      return;
    if (!startMarkSelect(x, y))
      clearEditMode();
  }

  /**
   * Ends the long press, resumes and redraws the page, and opens the mark pop, telling the
   * listener whether a drag happened.
   */
  protected void onPressRelease(float x, float y)
  {
    this.longPressing = false;
    this.currentPager.resumePage();
    this.currentPager.invalidatePage(null);
    this.showMarkPop = true;
    this.flipListener.onShowMarkPop(x, y, this.markDragged);
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    return false;
  }

  /**
   * Handle 1 puts the start at the end rect's right edge and the end at the start rect's left
   * edge, with reversed set, so the old start becomes the moving end. Handle 2 restores the normal
   * order. The ±1 keeps each point inside its rect; with a start rect left of 40 and an end rect
   * right of 600, handle 1 gives start x 599 and end x 41. Any other handle only does the lookups.
   */
  public void moveMarkEndpoint(int handle) {
    QDBookMarkItem mark = this.markLineController.getCurrentMark();
    if (mark == null)
      return;
    QDMarkLineRectItem rectItem = mark.getSelectedMarkLineRectItem(this.controller.getPageIndex());
    if (rectItem == null) {
      return;
    }
    Rect startRect = rectItem.getMarkLineStartRect();
    Rect endRect = rectItem.getMarkLineEndRect();
    if ((startRect == null) || (endRect == null)) {
      return;
    }
    if (handle == 1)
    {
      this.markLineController.setStartPoint(endRect.right - 1, endRect.centerY());
      this.markLineController.setEndPoint(startRect.left + 1, startRect.centerY());
      // In both cases the end rect becomes the selected rect, whose centre beginMarkDrag uses as
      // the anchor y.
      this.markLineController.setSelectedRect(endRect);
      this.markLineController.setReversed(true);
    }
    else if (handle == 2)
    {
      this.markLineController.setStartPoint(startRect.left + 1, startRect.centerY());
      this.markLineController.setEndPoint(endRect.right - 1, endRect.centerY());
      this.markLineController.setSelectedRect(endRect);
      this.markLineController.setReversed(false);
    }
  }

  /**
   * Like startMarkSelect, but it keeps the existing selection and only snapshots its ends and sets
   * the anchor.
   */
  protected void beginMarkDrag(float x, float y) {
    if (this.markLineController == null)
      return;
    Rect selectedRect = this.markLineController.getSelectedRect();
    if (selectedRect == null)
      return;
    this.editMode = true;
    this.markEditing = true;
    int centerY = selectedRect.centerY();
    this.startPoint = new Point(this.markLineController.getStartPoint());
    this.endPoint = new Point(this.markLineController.getEndPoint());
    this.touchDownPoint = new Point((int)x, centerY);
    this.currentPager.handleBookMarkTap(x, centerY, this.markLineController.getCurrentMark());
    this.currentPager.invalidatePage(null);
  }

  /**
   * Works only while the mark pop is shown. moveMarkEndpoint must run first, because beginMarkDrag
   * snapshots the points and reads the selected rect that it rearranges.
   */
  protected void handleMarkDrag(float x, float y) {
    if (!this.showMarkPop)
      return;
    int handle = hitTestMarkIndicator(x, y);
    if (handle <= 0)
      return;
    moveMarkEndpoint(handle);
    beginMarkDrag(x, y);
  }

  // 1 = start indicator hit, 2 = end indicator hit, 0 = none
  private int hitTestMarkIndicator(float x, float y) {
    int handle = 0;
    QDBookMarkItem mark = this.markLineController.getCurrentMark();
    // Both indicator rects must exist; the start indicator is tested first, so where they overlap
    // it wins.
    if (mark != null)
    {
      Rect startRect = mark.getMarkLineStartIndicatorRect();
      Rect endRect = mark.getMarkLineEndIndicatorRect();
      if ((startRect != null) && (endRect != null))
        if (startRect.contains((int)x, (int)y))
          handle = 1;
        else if (endRect.contains((int)x, (int)y))
          handle = 2;
    }
    return handle;
  }

  public void clearEditMode()
  {
    // The flags stay set when no current container exists yet.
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

  protected abstract void onDragMove(float x, float y);

  public void setPageFlipEnabled(boolean visible)
  {
    // Only the current container's visibility changes.
    if (this.currentPager != null)
      this.currentPager.setPageVisible(visible);
  }

  public void setController(ReaderModel model)
  {
    this.controller = model;
  }

  public void setMarkLineController(MarkLineManager manager)
  {
    this.markLineController = manager;
  }

  public void setEditModeEnable(boolean enabled)
  {
    this.editModeEnabled = enabled;
  }

  public boolean isEditModeEnabled()
  {
    return this.editModeEnabled;
  }

  public void setIsEditMode(boolean enabled)
  {
    this.editMode = enabled;
  }

  public boolean isEditMode()
  {
    return this.editMode;
  }

  public void setIsShowMarkPop(boolean show)
  {
    this.showMarkPop = show;
  }

  public boolean isShowMarkPop()
  {
    return this.showMarkPop;
  }

  public void setPagerFlipListener(PagerFlipListener listener)
  {
    this.flipListener = listener;
  }

  public boolean isAnimating()
  {
    return this.animating;
  }

  public boolean isScrolling()
  {
    return this.scrolling;
  }

  public void setIsScrolling(boolean inProgress)
  {
    this.scrolling = inProgress;
  }

  /**
   * Read by addCurrentPager and addNextPager when each container is created.
   */
  public boolean isScrollFlip()
  {
    return this instanceof ScrollReaderView;
  }

  public void setQDBookId(long qdBookId)
  {
    this.bookId = qdBookId;
  }

  public void setIsPublication(boolean isPublication) {
    this.publication = isPublication;
  }

  /**
   * Decided by the controller's type, and independent of the flag set by setIsPublication.
   */
  protected boolean isPublicationMode() {
    return (this.controller != null) && ((this.controller instanceof ChapterPageNavigator));
  }

  public void setIsLayout(boolean ready)
  {
    this.layoutReady = ready;
  }
}
