/*
 * Shows a whole chapter as one vertically scrolling container, with two loading panels parked
 * off-screen and a header strip on top. Taps are turned into content coordinates by adding the
 * current scroll offset, then hit-tested against page regions to post bus events or report a
 * center tap. A drag past the content edge moves one loading panel by the drag distance. Once the
 * drag passes a threshold, returning to zero distance calls onFlipRelease, which requests the
 * neighbouring chapter and slides the container in with the scroller. computeScroll drives that
 * animation, and onPageChanged resets the shared flags. setCurrentPageItems computes the scroll
 * height and title threshold that the scroll listener reads.
 */
package com.jaltelio.QDReader.readerengine.view.flip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.callback.BaseCallback;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.readerengine.display.dragger.OnDragUpdateListener;
import com.jaltelio.QDReader.readerengine.display.dragger.PageDragger;
import com.jaltelio.QDReader.readerengine.display.dragger.QDPageDraggerUtil;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLayout;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.view.content.QDScrollHeaderView;
import com.jaltelio.QDReader.readerengine.view.interaction.QDInteractionBarView;
import com.jaltelio.QDReader.readerengine.view.pager.QDScrollFlipContainerView;
import com.jaltelio.QDReader.readerengine.view.pager.ScrollTextPagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ScrollReaderView extends BasePageView {
    /**
     * Height of the header strip (40dp); the strip is laid out from the top edge at this height.
     */
    private int footerHeight;
    /**
     * Set to 48dp; dragListener compares the absolute drag distance against it before setting
     * chapterLoading.
     */
    private int dragThreshold;       // 执行换章操作的滑动距离阈值

    private QDScrollFlipContainerView currentPager2;
    private FrameLayout topLoadingView;
    private FrameLayout bottomLoadingView;
    private QDScrollHeaderView contentView;

    private ReaderLayoutConfig readerSettings;

    /**
     * Total scrollable height of the chapter, never below pageHeight; set in setCurrentPageItems
     * and read by the scroll listener and by onFlipRelease.
     */
    private int currentViewHeight;

    /**
     * Taken from the first line of the first page when that line is loaded; zero turns off the
     * title toggle in the scroll listener.
     */
    private float scrollOverThreshold;    // 章节切换阈值，在offset处显示标题

    private boolean scrollOverChapter;    // 滑动到当前是否显示章节名

    private QDInteractionBarView interactionBarView;

    /**
     * Updated by the scroll listener and by onFlipRelease; every tap hit-test adds it to the tap
     * y.
     */
    private int currScrollY;  // 当前滑动位置的Y距离

    /**
     * Makes the chapter request and scroll reset in onFlipRelease run once per release cycle;
     * onPageChanged clears it.
     */
    private boolean scrollingBack;

    public ScrollReaderView(Context context, int pageWidth, int pageHeight) {
        super(context, pageWidth, pageHeight);

        // Starts at one page; setCurrentPageItems replaces it once the content is measured.
        currentViewHeight = pageHeight;

        this.footerHeight = dpToPx(40.0F);
        this.dragThreshold = dpToPx(48.0F);

        readerSettings = ReaderLayoutConfig.getInstance();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While a chapter switch is pending, the container stays at the scroller's start position.
        // If interrupted it sits one page below, otherwise one page above, so a layout pass during
        // the animation does not snap it back to 0.
        if (chapterLoading) {
            if (interrupted) {
                currentPager2.layout(0, pageHeight, pageWidth, pageHeight * 2);
            } else {
                currentPager2.layout(0, -pageHeight, pageWidth, 0);
            }
        } else {
            currentPager2.layout(0, 0, pageWidth, pageHeight);
        }
        // Note that topLoadingView rests below the page and bottomLoadingView rests above it. The
        // drag offsets in dragListener are measured from these resting positions, and every layout
        // pass puts the panels back there.
        topLoadingView.layout(0, pageHeight, pageWidth, pageHeight * 2);
        bottomLoadingView.layout(0, -pageHeight, pageWidth, 0);

        contentView.layout(0, 0, pageWidth, footerHeight);

        // Marks that the children now have positions, which they only get once onLayout has run.
        layoutReady = true;
    }

    @Override
    public void initPages() {
        // The container is added first so that the loading panels and header are drawn over it.
        // The controller must be set before this runs, because initContentView reads the book name
        // from it.
        removeAllViews();
        addCurrentPager();
        initTopLoadingView();
        initBottomLoadingView();
        initContentView();
    }

    @Override
    protected void addCurrentPager() {
        // The container is built and configured only once and then reused. removeAllViews detaches
        // it, and it is re-added below. Later changes to algInfo, the controller or
        // interactionBarView do not reach an existing container.
        if (currentPager2 == null) {
            currentPager2 = new QDScrollFlipContainerView(getContext(), pageWidth, pageHeight);
            currentPager2.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            currentPager2.setId(ReaderResources.ViewIds.cvCurrentPager);
            currentPager2.setTag("Current");
            currentPager2.setAlgInfo(algInfo);
            if (controller != null) {
                currentPager2.setBookName(controller.getBookName());
                currentPager2.setQDBookId(controller.getBookId());
            }
            currentPager2.setIsShowHongBaoMsgView(isPublicationMode());
            currentPager2.setGestureDetector(gestureDetector);
            // setInteractionBarView must be called before the first initPages for the bar to be
            // passed in here.
            currentPager2.setPageFooterView(interactionBarView);
            currentPager2.setScrollListener(scrollListener);
            currentPager2.init();
            // The dragger attached to the container reports drag states and distances to
            // dragListener.
            QDPageDraggerUtil.setUp(currentPager2).setDragListener(dragListener);
        }
        addView(currentPager2);
    }

    private void initTopLoadingView() {
        topLoadingView = (FrameLayout) LayoutInflater.from(getContext()).inflate(ReaderResources.LayoutIds.qd_reader_scroll_loading_view_layout, null);
        TextView textView = topLoadingView.findViewById(ReaderResources.ViewIds.loading_more_info);
        // This panel is revealed when dragging toward the next chapter. It gets the xiayizhang
        // label, and its layout is pinned to the top of the panel so the text shows first as the
        // panel slides up.
        textView.setText(ReaderResources.ReaderStringRes.xiayizhang);
        LinearLayout linearLayout = topLoadingView.findViewById(ReaderResources.ViewIds.loading_layout);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        lp.gravity = Gravity.TOP;
        linearLayout.setLayoutParams(lp);
        addView(topLoadingView, pageWidth, pageHeight);
    }

    private void initBottomLoadingView() {
        bottomLoadingView = (FrameLayout) LayoutInflater.from(getContext()).inflate(ReaderResources.LayoutIds.qd_reader_scroll_loading_view_layout, null);
        // Same layout as the other panel, but it keeps the inflated label and gravity.
        addView(bottomLoadingView, pageWidth, pageHeight);
    }

    private void initContentView() {
        // The header spans the full width, uses the screen height from the config, and is
        // footerHeight tall.
        contentView = new QDScrollHeaderView(getContext(), pageWidth, readerSettings.getScreenHeight(), footerHeight, readerSettings);
        contentView.setPaint(readerSettings.getFooterPaint());
        contentView.setMarginLeft(readerSettings.getTopMargin());
        contentView.setMarginTop(dpToPx(20));
        contentView.setHongBaoMarginTop(dpToPx(12));
        contentView.setMarginRight(readerSettings.getInfoTextSize());
        contentView.setBookName(controller.getBookName());
        contentView.setIsCanDrawHongBao(isPublicationMode());
        addView(contentView, pageWidth, footerHeight);
    }

    @Override
    public boolean handleTouch(MotionEvent ev, boolean singleTapOnly) {
        // Every touch goes to the gesture detector, and the event is always reported as consumed.
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.e("onSingleTapUp");
        // flipAnimating stays set until onPageChanged clears it. The checks run in a fixed order:
        // mark indicator, picture rects, hot area, chapter-name link, then touch zone. Only the
        // first match acts.
        flipAnimating = true;
        float x = e.getX();
        float y = e.getY();
        if (hitTestMarkIndicator(x, y)) {
            // Failures while building or posting the event are logged, and the tap still returns
            // true.
            try {
                PositionEvent event = new PositionEvent(133);
                event.setBookId(controller.getBookId());
                event.setChapterId(controller.getBookmark());
                event.setArgs(new Object[]{controller.getChapterName()});
                BusProvider.getInstance().post(event);
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        } else if (isInPicRect(x, y)) {
            try {
                PositionEvent event = new PositionEvent(148);
                event.setBookId(controller.getBookId());
                event.setArgs(new Object[]{controller.getChapterName()});
                BusProvider.getInstance().post(event);
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        } else if (isInHotArea(x, y)) {
            try {
                PositionEvent event = new PositionEvent(136);
                event.setBookId(controller.getBookId());
                BusProvider.getInstance().post(event);
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        } else if (handleLinkClick(x, y)) {
            // no op
        } else {
            // Only zone 3 leads to onFlipAction; taps in other zones do nothing in scroll mode.
            int zone = TouchZone.zoneOf(x, y, pageWidth, pageHeight);
            // 点击中间区域
            if (zone == 3) {
                onFlipAction(zone);
            }
        }

        return true;
    }

    /**
     * Converts the tap to content coordinates first. For example, y=100 with a scroll of 1500
     * tests the point (x, 1600) against each page's content bounds. The coordinates are truncated
     * to int, and it returns true at the first match.
     */
    private boolean hitTestMarkIndicator(float x, float y) {
        boolean result = false;
        if (controller == null) {
            result = false;
        } else {
            Vector<PageInfo> pages = controller.getPages();
            if (pages == null || pages.size() == 0) {
                result = false;
            } else {
                for (PageInfo page : pages) {
                    if (null != page) {
                        Rect rect = page.getContentBounds();
                        if (rect != null && rect.contains((int) x, (int) (currScrollY + y))) {
                            return true;
                        }
                    }
                }
                result = false;
            }
        }
        return result;
    }

    /**
     * Uses the same scroll-adjusted point, tested against every line bound rect of every page; an
     * empty or null list simply has nothing to match.
     */
    private boolean isInPicRect(float x, float y) {
        boolean result;
        if (controller == null) {
            result = false;
        } else {
            Vector<PageInfo> pages = controller.getPages();
            if (pages == null || pages.size() == 0) {
                result = false;
            } else {
                for (PageInfo page : pages) {
                    if (null != page) {
                        ArrayList<Rect> rects = page.getLineBounds();
                        if (rects != null && rects.size() > 0) {
                            for (Rect rect : rects) {
                                if (rect.contains((int) x, (int) (currScrollY + y))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                result = false;
            }
        }
        return result;
    }

    /**
     * Tests the float bounds of each page with the truncated, scroll-adjusted point.
     */
    private boolean isInHotArea(float x, float y) {
        boolean result = false;
        if (controller == null) {
            result = false;
        } else {
            Vector<PageInfo> pages = controller.getPages();
            if (pages == null || pages.size() == 0) {
                result = false;
            } else {
                for (PageInfo page : pages) {
                    if (null != page) {
                        RectF rect = page.getFloatBounds();
                        if (rect != null && rect.contains((int) x, (int) (currScrollY + y))) {
                            return true;
                        }
                    }
                }
                result = false;
            }
        }
        return result;
    }

    /**
     * Only line layouts that carry a non-empty chapter name count as links. On a hit it posts a
     * copy of the layout with its bounds moved back to screen coordinates, so the stored layout is
     * left unchanged. For example, top 1600 with scroll 1500 gives top 100.
     */
    private boolean handleLinkClick(float x, float y) {
        boolean result = false;
        if (controller == null) {
            result = false;
        } else {
            Vector<PageInfo> pages = controller.getPages();
            if (pages == null || pages.size() == 0) {
                result = false;
            } else {
                for (PageInfo page : pages) {
                    List list = page.getLines();
                    if (list != null && list.size() > 0) {
                        ArrayList<ReadPage> lineList = page.getLines();
                        if (lineList != null && lineList.size() > 0) {
                            for (int j = 0; j < lineList.size(); j++) {
                                PageLayout layout = lineList.get(j).getLayout();
                                if (layout != null && !TextUtils.isEmpty(layout.getChapterName())) {
                                    Rect rect = layout.getBounds();
                                    float touchY = currScrollY + y;
                                    if (rect != null && rect.contains((int) x, (int) touchY)) {
                                        try {
                                            PositionEvent event = new PositionEvent(140);
                                            event.setBookId(controller.getBookId());
                                            PageLayout link = layout.copy();
                                            if (link != null) {
                                                Rect bounds = link.getBounds();
                                                if (bounds != null) {
                                                    link.setBounds(new Rect(bounds.left, bounds.top - currScrollY, bounds.right, bounds.bottom - currScrollY));
                                                }
                                                event.setArgs(new Object[]{controller.getChapterName(), link});
                                                BusProvider.getInstance().post(event);
                                            }
                                            // Returns true even when posting fails, so a link tap
                                            // never falls through to the center-tap handling.
                                            return true;
                                        } catch (Exception ex) {
                                            Logger.exception(ex);
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void onFlipAction(int action) {
        // The action value is ignored; every call reports a center tap.
        flipListener.onCenterTap();
    }

    @Override
    protected void onFlipStart() {

    }

    @Override
    protected void onPageOffset(float offset) {

    }

    @Override
    protected void onFlipRelease() {
        Logger.e("handleOverScroll");
        // interrupted marks the drag toward the next chapter. If the edge handler for that
        // direction reports the edge, only the flags are reset and nothing animates.
        if ((interrupted && handleEdgeNext()) ||
                (!interrupted && handleEdgePrev())) {
            onPageChanged();
        } else {
            // Asks for the neighbouring chapter and moves the container to where it should appear.
            // Next starts at scroll 0. Previous starts at the bottom: with a content height of
            // 5000 and a page of 2000, the scroll is 3000.
            if (!scrollingBack) {
                if (interrupted) {
                    flipListener.onFlipNext();
                    currScrollY = 0;
                } else {
                    flipListener.onFlipPrev();
                    currScrollY = currentViewHeight - pageHeight;
                }
                currentPager2.scrollTo(0, currScrollY);
                flipListener.setScrollPosition(currScrollY);
                scrollingBack = true;
            }
            scrolling = true;
            animating = true;
            // Clears the title flag so the header does not keep showing the old chapter's title
            // state.
            resetChapterNameState();
            int startY, endY;
            // startScroll takes a start and a delta. For next it moves from pageHeight to 0, and
            // for previous from -pageHeight to 0, sliding the container into place over 200 ms.
            if (interrupted) {
                startY = pageHeight;
                endY = -pageHeight;
            } else {
                startY = -pageHeight;
                endY = pageHeight;
            }
            scroller.startScroll(0, startY, 0, endY, 200);
            flipListener.onScrollAnimationStart();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // On each frame the container is placed at the scroller's current y. Once the scroller is
        // done, the animating flag makes the finishing branch run only once.
        if (scroller.computeScrollOffset()) {
            float currY = scroller.getCurrY();
            currentPager2.layout(0, (int) currY, pageWidth, (int) currY + pageHeight);
            postInvalidate();
        } else if (scroller.isFinished() && animating) {
            scrolling = false;
            animating = false;
            // Both branches reset state, but only a pending chapter switch reports the end of the
            // animation to the listener.
            if (chapterLoading) {
                onPageChanged();
                flipListener.onScrollAnimationEnd(true);
            } else {
                onPageChanged();
            }
        }
    }

    @Override
    protected void onFlipCancelled() {

    }

    @Override
    protected void onDragMove(float dx, float dy) {
        // no op
    }

    @Override
    public void onFlipAbort() {

    }

    @Override
    public void onPageFlipped() {
        // no op
    }

    @Override
    public void onFlipNext() {

    }

    @Override
    protected void onFlipPrevious() {

    }

    @Override
    public void onPageChanged() {
        // Resets all drag and flip state for the next gesture. Clearing chapterEdgeHandled lets
        // the end of the book be reported again.
        bookIndex = 0;
        flipAnimating = false;
        chapterEdgeHandled = false;
        interrupted = false;
        chapterLoading = false;
        scrollingBack = false;
    }

    public void onPageSettled() {

    }

    @Override
    public void onFlipFinish() {
        // The new layout pass puts the container back at 0 once chapterLoading has been cleared.
        requestLayout();
    }

    @Override
    public void setCurrentPageContent(PageInfo page, ChapterContent2 chapter, BaseCallback listener) {
        if (currentPager2 != null) {
            currentPager2.setChapterContent(chapter);
            currentPager2.setPageViewCallBack(listener);
            currentPager2.setPageItem(page);
            // A locked chapter cannot be scrolled; markDragActive keeps the same value as the
            // container's scroll switch.
            markDragActive = !controller.isLocked();
            currentPager2.setCanScroll(markDragActive);
        }
        if (contentView != null) {
            contentView.setChapterName(controller.getChapterName());
            contentView.setIsCanDrawHongBao(controller.isPageTurnable());
            // The header is hidden when payment is required, but INVISIBLE keeps its space in the
            // layout.
            contentView.setVisibility(controller.isPayRequired() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setCurrentPageItems(Vector<PageInfo> pageItems) {
        if (currentPager2 != null) {
            currentPager2.setPageItems(pageItems);
            // The scroll height is the last line's progress plus 40dp plus the inner pager's
            // footer height. For example, 4200 + 120 + 150 gives 4470. Results below pageHeight
            // are raised to pageHeight, and a last page with no lines also gets pageHeight.
            if (pageItems != null && pageItems.size() > 0) {
                PageInfo last = pageItems.get(pageItems.size() - 1);
                ArrayList<ReadPage> lines = last.getLines();
                if (lines.size() > 0) {
                    float offset = lines.get(lines.size() - 1).getProgress();
                    currentViewHeight = (int) offset + dpToPx(40) + getFooterHeight2(currentPager2);
                } else {
                    currentViewHeight = pageHeight;
                }
                if (currentViewHeight < pageHeight) {
                    currentViewHeight = pageHeight;
                }
                PageInfo pageInfo = pageItems.get(0);
                ArrayList<ReadPage> readPages = pageInfo.getLines();
                // The threshold is set only when the first line of the first page is loaded;
                // otherwise 0 disables the toggle.
                if (readPages.size() > 0 && readPages.get(0).isLoaded()) {
                    scrollOverThreshold = readPages.get(0).getProgress();
                } else {
                    scrollOverThreshold = 0.0f;
                }
            } else {
                currentViewHeight = pageHeight;
                scrollOverThreshold = 0.0f;
            }

            Logger.e("setCurrentPageItems mCurrentViewHeight:" + currentViewHeight);
            // Gives the container the same scroll range that onFlipRelease and the scroll listener
            // assume.
            currentPager2.setHeight(currentViewHeight);
        }
    }

    @Override
    public void setNextPageContent(PageInfo page, ChapterContent2 chapter, BaseCallback listener) {
        // no op
    }

    // 回到保存的位置
    public void scrollToSavePos(int savePos) {
        Logger.e("scrollToSavePos:" + savePos);
        // Restores the position only for turnable pages; otherwise the container stays where it
        // is.
        if (controller.isPageTurnable()) {
            currentPager2.scrollTo(0, savePos);
        }
    }

    // 根据手指滑动的距离，调整顶部、底部loading view的位置
    private void resolveHeight(int distance) {
        // The distance is a delta added to the panel's current position, not an absolute position.
        if (interrupted) {
            offsetView(topLoadingView, distance);
        } else {
            offsetView(bottomLoadingView, distance);
        }
    }

    // API 23 及以上使用 offsetTopAndBottom
    private void offsetView(View view, int distance) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            view.offsetTopAndBottom(distance);
        } else {
            int top = view.getTop();
            int bottom = view.getBottom();
            // The fallback keeps full width and shifts both edges by the same amount.
            view.layout(0, top + distance, pageWidth, bottom + distance);
        }
    }

    private void resetChapterNameState() {
        setScrollOverChapterName(false);
    }

    private void setScrollOverChapterName(boolean show) {
        // Keeps the field and the header in sync; the scroll listener compares against the field
        // to skip redundant calls.
        scrollOverChapter = show;
        contentView.setScrollOverChapterName(scrollOverChapter);
    }

    /**
     * Returns 0 for a null pager, the footer height of a ScrollTextPagerView, and 56dp for any
     * other or missing inner view.
     */
    private int getFooterHeight2(QDScrollFlipContainerView pager) {
        int height = 0;
        if (pager == null) {
            height = 0;
        } else {
            com.jaltelio.QDReader.readerengine.view.pager.BasePageView bpv = pager.getPageView();
            if (bpv == null) {
                height = dpToPx(56);
            } else if (bpv instanceof ScrollTextPagerView) {
                height = ((ScrollTextPagerView) bpv).getFooterHeight();
            } else {
                height = dpToPx(56);
            }
        }
        return height;
    }

    public int getCurrScrollPos() {
        return currScrollY;
    }

    @Override
    public void refreshPageContent() {
        if (currentPager2 != null) {
            Logger.e("refresh mCurrentView");
            // Redraws the container with a null argument, then refreshes the header strip.
            currentPager2.refreshContent(null);
        }
        if (contentView != null) {
            contentView.invalidate();
        }
    }

    @Override
    public void releasePages() {
        if (currentPager2 != null) {
            currentPager2.release();
        }
    }

    @Override
    protected boolean handleEdgeNext() {
        // Returns true only the first time the last page is reached in a cycle. For example, index
        // 4 of 5 gives 4+1 >= 5, so onReachEnd is fired once and further calls return false until
        // onPageChanged.
        boolean result = true;
        int pageIndex = controller.getPageIndex();
        int pageCount = controller.getPageCount();
        if (controller != null && pageIndex + 1 >= pageCount && !chapterEdgeHandled) {
            chapterEdgeHandled = true;
            flipListener.onReachEnd();
        } else {
            result = false;
        }
        return result;
    }

    public void setInteractionBarView(QDInteractionBarView intenactionBar) {
        this.interactionBarView = intenactionBar;
    }

    @Override
    public void setPageCount(int count) {
        if (currentPager2 != null) {
            currentPager2.setPageCount(count);
        }
    }

    @Override
    public void setCurrentPageIndex(int index) {
        if (currentPager2 != null) {
            currentPager2.setCurrentPageIndex(index);
        }
    }

    @Override
    public void setCurrentPercent(float percent) {
        if (currentPager2 != null) {
            currentPager2.setPagePercent(percent);
        }
    }

    @Override
    public void setBatteryPercent(int percent) {
        // The value is forwarded to both the container and the header, each only if it exists.
        if (currentPager2 != null) {
            currentPager2.setBatterPercent(percent);
        }
        if (contentView != null) {
            contentView.setBatteryPercent(percent);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (currentPager2 != null) {
            currentPager2.setBackgroundColor(color);
        }
    }

    private QDScrollFlipContainerView.ScrollListener scrollListener = new QDScrollFlipContainerView.ScrollListener() {
        @Override
        public void onScrolled(int offsetY, int oldOffsetY) {
            // Bottom detection needs an exact match: view height plus offset must equal
            // currentViewHeight. On a match it logs an analytics event with the current time.
            currScrollY = offsetY;
            if (currentViewHeight == getHeight() + offsetY) {
                Bundle eventdata = new Bundle();
                eventdata.putLong("testClickTime", System.currentTimeMillis());
                FirebaseAnalytics.getInstance(getContext()).logEvent("testScrollToBottom", eventdata);

                // The hint is shown once per user, tracked by a boolean preference keyed by the
                // user id, and displayed for 3000 ms.
                if (!PreferenceUtil.getBoolean(getContext(),
                        String.valueOf(QDUserManager.getInstance().getUserId()))) {
                    PreferenceUtil.putBoolean(getContext(),
                            String.valueOf(QDUserManager.getInstance().getUserId()), true);
                    FlipToast.showFlipEndToast(getContext(), getContext()
                                            .getString(ReaderResources.ReaderStringRes.xiangshang_huadong_chakanxiayizhang),
                            3000);
                }
            }
            // The title flag flips only when the side changes. For example, with a threshold of
            // 800, offset 801 turns it on and offset 800 turns it off.
            if (scrollOverThreshold > 0.0f) {
                boolean over = offsetY > scrollOverThreshold;
                if (scrollOverChapter != over) {
                    setScrollOverChapterName(over ? true : false);
                }
            }
        }
    };

    private OnDragUpdateListener dragListener = new OnDragUpdateListener() {
        @Override
        public void onDragUpdate(PageDragger dragger, int state, float distance) {
            switch (state) {
                // State 1 is the drag toward the previous chapter and moves bottomLoadingView,
                // whose bottom rests at 0. The delta puts its bottom at the drag distance: with
                // distance 150 and bottom 100, it moves by 50.
                case 1:
                    interrupted = false;
                    if (Math.abs(distance) >= dragThreshold) {
                        chapterLoading = true;
                    }
                    resolveHeight((int) distance - bottomLoadingView.getBottom());
                    break;
                case 2:
                    // State 2 is the drag toward the next chapter and moves topLoadingView, whose
                    // top rests at pageHeight. The delta puts its top at pageHeight plus the
                    // distance.
                    interrupted = true;
                    if (Math.abs(distance) >= dragThreshold) {
                        chapterLoading = true;
                    }
                    resolveHeight((int) distance - (topLoadingView.getTop() - pageHeight));
                    break;
                case 3: {
                    // State 3 keeps the direction set by the previous state and repositions the
                    // same panel to the new distance.
                    int deltaY = 0;
                    if (interrupted) {
                        deltaY = (int) distance - (topLoadingView.getTop() - pageHeight);
                    } else {
                        deltaY = (int) distance - bottomLoadingView.getBottom();
                    }
                    resolveHeight(deltaY);
                    break;
                }
                default:
                    break;
            }

            // Release fires only after the threshold was reached and the distance has come back to
            // zero; shorter drags never trigger a chapter switch.
            if (distance == 0 && chapterLoading) {
                onFlipRelease();
            }
        }
    };

    /**
     * Every dp size in this class goes through here.
     */
    private int dpToPx(float dp) {
        return DensityUtil.dp2px(dp);
    }
}
