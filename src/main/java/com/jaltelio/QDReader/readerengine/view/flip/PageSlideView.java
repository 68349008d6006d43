/*
 * Handles page turns in slide mode: only the current pager is added, and each drag gesture becomes
 * at most one prev or next request to flipListener. onDown records the start x, and onScroll
 * checks the controller's page limits before calling onDragMove. onDragMove compares the start and
 * current x through TouchZone.compareX, fires onFlipPrev for 1 or onFlipNext for 2, and sets
 * animationLocked. handleTouch feeds every event to the gesture detector first, then on release
 * routes to edit handling or reports the scroll as ended, and resets state.
 */
package com.jaltelio.QDReader.readerengine.view.flip;

import android.content.Context;
import android.view.MotionEvent;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.display.TouchZone;

public class PageSlideView extends BasePageView{

    private float startX, downX;

    public PageSlideView(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.e("onLayout");
        //layout之后pager大小在这里确认
        currentPager.layout(0, 0, pageWidth, pageHeight);
        // onScroll ignores drags until this is set.
        layoutReady = true;
    }

    @Override
    public void initPages() {
        removeAllViews();
        addCurrentPager();
    }

    @Override
    public boolean handleTouch(MotionEvent event, boolean enableEdgeFlip) {
        this.pendingFlip = enableEdgeFlip;

        // Runs first, so the onDown, onScroll and onSingleTapUp callbacks have updated the flags
        // before the release handling below reads them.
        gestureDetector.onTouchEvent(event);
        final float x = event.getX();
        final float y = event.getY();

        //拖动标记选择手柄
        if (event.getAction() == MotionEvent.ACTION_MOVE && editMode) {
            dragMarkLine(x, y);
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A down recorded at x ≤ 0 also takes this branch, so no scroll end is reported.
            if (flipAnimating || this.longPressing || this.editMode || this.chapterEdgeHandled || pageLimitHit || downX <= 0) {
                if (editMode && (longPressing || (markEditing && !flipAnimating))) {
                    onPressRelease(x, y);
                }
                if (flipAnimating && showMarkPop && enableEdgeFlip) {
                    flipListener.onMarkPopTap();
                }
            } else {
                this.scrolling = false;
                flipListener.onScrollAnimationEnd(true);
            }

            resetState();
        }
        return true;
    }

    @Override
    protected void onFlipStart() {

    }

    @Override
    public boolean onDown(MotionEvent event) {
        Logger.e("onDown");
        // Clears startX and the flip flags before the new start position is stored.
        onPageChanged();
        float x = event.getX();
        float y = event.getY();

        downX = x;
        startX = x;

        startMarkSelect(x, y);
        return true;
    }

    @Override
    protected void onPageOffset(float offset) {

    }

    @Override
    protected void onFlipRelease() {

    }

    @Override
    protected void onFlipCancelled() {

    }

    @Override
    protected void onDragMove(float x, float y) {
        final int pagerIndex = TouchZone.compareX(startX, x);
        // animationLocked keeps later moves in the same drag from requesting another flip until it
        // is cleared.
        if (pagerIndex != 0 && !animationLocked) {
            bookIndex = pagerIndex;
            if (pagerIndex == 1) {
                interrupted = true;
                flipListener.onFlipPrev();
                animationLocked = true;
            } else if (pagerIndex == 2) {
                interrupted = false;
                flipListener.onFlipNext();
                animationLocked = true;
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Logger.e("onSingleTapUp");
        // Set on every tap, even when no flip starts, so the ACTION_UP that follows goes into the
        // first branch of handleTouch.
        flipAnimating = true;
        if (!editMode && pendingFlip && !showMarkPop && !tapParagraphComment(event.getX(), event.getY())) {
            onFlipAction(TouchZone.zoneOf(event.getX(), event.getY(), pageWidth, pageHeight));
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float x = e2.getX();
        float y = e2.getY();

        if (!editMode && layoutReady) {
            if (chapterEdgeHandled || pageLimitHit || controller == null) {
                return false;
            }
            // These checks run once per drag, since scrollFlipActive is then set. Hitting a page
            // limit sets pageLimitHit, which blocks the rest of the gesture at the top of this
            // method and in handleTouch.
            if (controller.isLocked() && !scrollFlipActive && !animationLocked) {
                int dir = TouchZone.compareX(e1.getX(), x);
                if (dir == 1 && !controller.hasPrevPage()) {
                    pageLimitHit = true;
                    return false;
                }
                if (dir == 2 && !controller.hasNextPage()) {
                    pageLimitHit = true;
                    return false;
                }
                if (controller.hasPrevPage() || controller.hasNextPage()) {
                    scrollFlipActive = true;
                } else {
                    pageLimitHit = true;
                    return false;
                }
            }
            if (!animationLocked) {
                int zone = TouchZone.compareX(startX, x);
                if (zone == 2 ) {
                    if (handleEdgeNext() && !controller.hasNextPage()) {
                        return false;
                    }
                } else if (zone == 1) {
                    if (handleEdgePrev() && !controller.hasPrevPage()) {
                        return false;
                    }
                }
            }
            scrolling = true;
            onDragMove(x, y);
        }
        return true;
    }

    @Override
    public void onFlipFinish() {

    }

    @Override
    public void onFlipAbort() {

    }

    @Override
    public void onPageChanged() {
        // The 0L literal is widened to the float field.
        startX = 0L;
        bookIndex = 0;
        interrupted = false;
    }

    @Override
    public void onPageFlipped() {
        bookIndex = 1;
        interrupted = true;

        scrolling = false;
        // Start and end are reported back to back with nothing between them.
        flipListener.onScrollAnimationStart();
        flipListener.onScrollAnimationEnd(true);
    }

    @Override
    public void onFlipNext() {
        bookIndex = 2;
        interrupted = false;

        scrolling = false;
        flipListener.onScrollAnimationStart();
        flipListener.onScrollAnimationEnd(true);
    }

    @Override
    public void onFlipPrevious() {

    }
}
