/*
 * Hosts a chapter's body text by delegating to a BookContentView created in buildContent. The page
 * item, page index and chapter content given to this pager are forwarded to that view, and release
 * frees it too. Before buildContent runs, the page item is only stored and the index and content
 * are dropped. Battery, page-count and percent updates have no effect here.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.BookContentView;
import com.jaltelio.QDReader.readerengine.view.content.QDBaseContentView;

/**
 * 正文界面*/

public class ContentPager extends BasePageView {

    private QDBaseContentView contentView;

    public ContentPager(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void buildContent() {
        createContentView();
    }

    @Override
    public void onPressMark(float x, float y, QDBookMarkItem readerMarkItem) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onReleaseMark(float x, float y, QDBookMarkItem readerMarkItem) {

    }

    /**
     * Stores the item even before the content view exists, but forwards it only when both the view
     * and the item are non-null.
     */
    @Override
    public void setPageItem(PageInfo pageItem) {
        this.pageItem = pageItem;
        if (contentView != null && this.pageItem != null) {
            contentView.setPagerItem(this.pageItem);
        }
    }

    @Override
    public void setBatterPercent(float power) {

    }

    @Override
    public void setPageCount(int pagerTotalCount) {
    }

    @Override
    public void setPagePercent(float pagePercent) {

    }

    @Override
    public void onShow() {

    }

    /*
        创建阅读内容view
         */
    private void createContentView() {
        // The content view takes this pager's tag and book id and fills the whole page.
        contentView = new BookContentView(getContext(), width, height, readerStyle);
        contentView.setTag(getTag());
        contentView.setQDBookId(bookId);
        addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setCurrentPageIndex(int pageIndex) {
        if (contentView != null) {
            contentView.setCurrentPageIndex(pageIndex);
        }
    }

    @Override
    public void setIsStartTTS(boolean isStartTTS) {

    }

    @Override
    public void setChapterContent(ChapterContent2 content) {
        if (contentView != null) {
            contentView.setChapterContent(content);
        }
    }

    @Override
    public void setFooterVisible(boolean visible) {
    }

    /**
     * Releases the base page first, then the content view if buildContent created it.
     */
    @Override
    public void release() {
        super.release();
        if (contentView != null) {
            contentView.release();
        }
    }
}
