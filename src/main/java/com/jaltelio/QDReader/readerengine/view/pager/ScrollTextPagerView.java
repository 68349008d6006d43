/*
 * Lays out a scrolling text page: a QDScrollTextContentView on top whose height is the pager
 * height minus a 56 dp footer band, and an optional interaction bar placed below it by view id.
 * setInteractionView must be called before buildContent, because the bar is only added if it is
 * already set. Page items, page lists, chapter content and the current index go straight to the
 * content view. setHeight resizes both this view and the content view, and isContentReady reads
 * the flag that the last resize left behind.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.QDBaseContentView;
import com.jaltelio.QDReader.readerengine.view.content.QDScrollTextContentView;
import com.jaltelio.QDReader.readerengine.view.interaction.QDInteractionBarView;

import java.util.Vector;

public class ScrollTextPagerView extends BasePageView {


    private int footerHeight;
    private QDScrollTextContentView scrollContentView;
    private QDInteractionBarView interactionBarView;
    /**
     * Rewritten by every setHeight call; it starts true so the view counts as ready before any
     * resize.
     */
    protected boolean heightChanged = true;

    public ScrollTextPagerView(Context context, int w, int h) {
        super(context, w, h);
        footerHeight = dpToPx(56);
    }

    @Override
    public void buildContent() {
        addScrollContentView();
        addInteractionBar();
    }

    private void addScrollContentView() {
        // For example, with a height of 1920 px and a footer of 168 px, the content view gets 1752
        // px, leaving the bottom band for the interaction bar.
        int viewHeight = height - footerHeight;
        scrollContentView = new QDScrollTextContentView(getContext(), width, viewHeight, readerStyle);
        scrollContentView.setId(ReaderResources.ViewIds.scroll_page_view_content);
        addView(scrollContentView, width, viewHeight);
    }

    private void addInteractionBar() {

        // Without an interaction view set beforehand, nothing is added and the footer band stays
        // empty.
        if (interactionBarView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, footerHeight);
            // Positioning relies on the id given to the content view in addScrollContentView, so
            // the content view must be added first.
            lp.addRule(RelativeLayout.BELOW, ReaderResources.ViewIds.scroll_page_view_content);
            addView(interactionBarView, lp);
        }
    }

    @Override
    public void setPageItem(PageInfo item) {
        this.pageItem = item;
        if (scrollContentView != null) {
            scrollContentView.setPagerItem(pageItem);
        }
    }

    @Override
    public void setBatterPercent(float percentBattery) {

    }

    @Override
    public void setPageCount(int i) {

    }

    @Override
    public void setPagePercent(float percent) {

    }

    @Override
    public void setCurrentPageIndex(int position) {
        if (scrollContentView != null) {
            scrollContentView.setCurrentPageIndex(position);
        }
    }

    @Override
    public void setIsStartTTS(boolean booleanValue) {

    }

    @Override
    public void setPageItems(Vector<PageInfo> pages) {
        // The list goes only to the content view; unlike the single page item, it is not stored
        // through the base class.
        if (scrollContentView != null) {
            scrollContentView.setPageItems(pages);
        }
    }

    @Override
    public void setChapterContent(ChapterContent2 chapterContent) {
        if (scrollContentView != null) {
            scrollContentView.setChapterContent(chapterContent);
        }
    }

    @Override
    public void setFooterVisible(boolean flag) {

    }

    @Override
    public void onPressMark(float x, float y, QDBookMarkItem item) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onReleaseMark(float x, float y, QDBookMarkItem item) {

    }

    @Override
    public QDBaseContentView getContentView() {
        return scrollContentView;
    }

    @Override
    public void setHeight(int h) {
        // A call with the same height sets heightChanged to false and changes nothing else.
        heightChanged = height != h;
        if (heightChanged) {

            super.setHeight(h);

            if (scrollContentView != null) {
                // Keeps the content view height equal to the pager height minus footerHeight; the view grows with it,
                // so the scroll view holding the pager scrolls over the whole chapter.
                scrollContentView.setHeight(height - footerHeight);
                // The view's own height and its layout params are both updated, and changed params
                // take effect only after requestLayout.
                scrollContentView.getLayoutParams().height = height - footerHeight;
                scrollContentView.requestLayout();
            }

        }
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public void setInteractionView(QDInteractionBarView interactionView) {
        this.interactionBarView = interactionView;
        if (interactionBarView != null) {
            this.interactionBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否内容已经准备好
     */
    @Override
    public boolean isContentReady() {

        // 切换大小默认ready
        return height <= readerStyle.getScreenHeight() || heightChanged;
    }

    @Override
    public void release() {
        super.release();
        // The interaction bar, which is supplied from outside, is detached from this view after
        // the base release.
        removeView(interactionBarView);
    }
}
