/*
 * Builds a paged reading view from a full-size QDPlainContentView, a 30 dp book-name header pinned
 * to the top and a 30 dp status footer pinned to the bottom; both bars are skipped in scroll-flip
 * mode. Children are added content first, so the header and footer draw over the text. The footer
 * shows battery, read percent and a page counter. setPageItem must run after buildContent for the
 * item to be stored, because setPageCount reads the stored item to build its counter.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.QDFooterView;
import com.jaltelio.QDReader.readerengine.view.content.QDHeaderView;
import com.jaltelio.QDReader.readerengine.view.content.QDPlainContentView;

public class StandardPagerView extends BasePageView {

    private QDHeaderView bookNameView;
    private QDFooterView statusBarView;
    private QDPlainContentView pageContentView;

    public StandardPagerView(Context context, int w, int h) {
        super(context, w, h);
    }

    @Override
    public void buildContent() {
        addContentView();
        addHeaderBar();
        addFooterBar();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    private void addContentView() {
        pageContentView = new QDPlainContentView(getContext(), width, height, readerStyle);
        addView(pageContentView, width, height);
    }

    // 底部状态栏 电量等
    private void addFooterBar() {
        if (isScrollFlip) {// 流畅模式头尾不显示
            return;
        }
        // This local height shadows the pager's field. The footer's left margin comes from the
        // style's top margin and its bottom margin from the footer text size, and it draws with
        // the info paint.
        int height = dpToPx(30);
        float marginLeft = readerStyle.getTopMargin();
        float marginBottom = readerStyle.getFooterTextSize();
        statusBarView = new QDFooterView(getContext(), width, height);
        statusBarView.setPaint(readerStyle.getInfoPaint());
        statusBarView.setMarginLeft(marginLeft);
        statusBarView.setMarginBottom(marginBottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(statusBarView, lp);
    }

    // 顶部书名栏
    private void addHeaderBar() {
        if (isScrollFlip) {// 流畅模式头尾不显示
            return;
        }
        int height = dpToPx(30);
        float marginLeft = readerStyle.getTopMargin();
        // The header draws with the style's footer paint and uses the info text size as its top
        // margin; its left margin is again the style's top margin.
        float marginTop = readerStyle.getInfoTextSize();
        bookNameView = new QDHeaderView(getContext());
        bookNameView.setPaint(readerStyle.getFooterPaint());
        bookNameView.setMarginLeft(marginLeft);
        bookNameView.setMarginTop(marginTop);
        // bookName comes from the base class and is read only here, so it must be set before
        // buildContent.
        bookNameView.setBookName(bookName);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(bookNameView, lp);
    }

    @Override
    public void setPageItem(PageInfo item) {
        // When buildContent has not run, the item is dropped and pageItem keeps its old value.
        if (pageContentView != null) {
            this.pageItem = item;
            pageContentView.setPagerItem(item);
        }
    }

    @Override
    public void setCurrentPageIndex(int position) {

    }

    @Override
    public void setIsStartTTS(boolean booleanValue) {
    }

    @Override
    public void setBatterPercent(float percentBattery) {
        if (statusBarView != null) {
            statusBarView.setBatteryPercent(percentBattery);
        }
    }

    @Override
    public void setPageCount(int i) {
        if (statusBarView != null && pageItem != null) {
            // Only PAGE_CATEGORY_QD pages show a counter, built from the zero-based page index:
            // index 4 with i = 20 gives "5/20". Other categories hide it, and nothing happens
            // without a footer or a stored item.
            if (pageItem.getCategory() == QDPageCategory.PAGE_CATEGORY_QD) {
                String pageCountStr = (pageItem.getPageIndex() + 1) + "/" + i;
                statusBarView.setPagerCountStr(pageCountStr);
                statusBarView.setIsShowPageCount(true);
            } else {
                statusBarView.setIsShowPageCount(false);
            }
        }
    }

    @Override
    public void setPagePercent(float percent) {
        if (statusBarView != null) {
            statusBarView.setPercent(percent);
        }
    }

    @Override
    public void setChapterContent(ChapterContent2 chapterContent) {

    }

    @Override
    public void onReleaseMark(float x, float y, QDBookMarkItem item) {

    }

    @Override
    public void onPressMark(float x, float y, QDBookMarkItem item) {

    }

    @Override
    public void setFooterVisible(boolean visible) {

    }

    @Override
    public void release() {
        super.release();
    }
}
