/*
 * Builds a text page from a full-size BookContentView for the body, plus a header and a footer
 * that are added only in paged mode, not in scroll-flip mode. The header gets the book name,
 * chapter name and page index, and the footer gets battery, progress percent and page count. Page
 * data arriving through the setters is forwarded to whichever children exist, so each forwarding
 * method null-checks its child and does nothing before buildContent. Bookmark press, release, show
 * and hide all go to the content view, which draws the magnifier and mark line.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.BookContentView;
import com.jaltelio.QDReader.readerengine.view.content.QDBaseContentView;
import com.jaltelio.QDReader.readerengine.view.content.QDFooterView;
import com.jaltelio.QDReader.readerengine.view.content.QDHeaderView;

public class ContentPageView extends BasePageView {

    private QDBaseContentView contentView;
    private QDHeaderView headerView;
    private QDFooterView footerView;

    public ContentPageView(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void buildContent() {

        // The body is added first, so the header and footer added after it are drawn on top of it.
        addContentView();
        addHeaderView();
        addFooterView();
    }

    @Override
    public void onPressMark(float curX, float curY, QDBookMarkItem markItem) {
        if (contentView != null) {
            contentView.showMagnifier(curX, curY, markItem);// 显示放大镜
        }
    }


    @Override
    public void onHide() {
        if (contentView != null) {
            contentView.hideMarkLine();
        }
    }

    @Override
    public void onShow() {
        if (contentView != null) {
            contentView.showMarkLine();
        }
    }

    /**
     * 添加内容
     */
    private void addContentView() {
        // Tag and book id are copied at creation, so setTag and setQDBookId must be called on this
        // page before buildContent.
        contentView = new BookContentView(getContext(), width, height, readerStyle);
        contentView.setTag(getTag());
        contentView.setQDBookId(bookId);
        // -1 is MATCH_PARENT for both dimensions, so the body fills the whole page beneath the
        // header and footer.
        addView(contentView, -1, -1);
    }

    /**
     * 添加页脚
     */
    private void addFooterView() {
        // Scroll-flip pages get no footer; footerView then stays null and the footer setters below
        // do nothing.
        if (!isScrollFlip) {
            // The footer is a 30dp strip pinned to the bottom edge via ALIGN_PARENT_BOTTOM.
            int footerHeight = dpToPx(30);
            float marginLeft = readerStyle.getTopMargin();
            float marginBottom = readerStyle.getFooterTextSize();
            footerView = new QDFooterView(getContext(), width, footerHeight);
            footerView.setPaint(readerStyle.getInfoPaint());
            footerView.setMarginLeft(marginLeft);
            footerView.setMarginBottom(marginBottom);
            LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
            footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(footerView, footerParams);
        }
    }

    /**
     * 添加页眉
     */
    private void addHeaderView() {
        // As with the footer, scroll-flip pages get no header, so setPageItem then skips the
        // chapter name and index.
        if (!isScrollFlip) {
            int headerHeight = dpToPx(30);
            float marginLeft = readerStyle.getTopMargin();
            float marginTop = readerStyle.getInfoTextSize();
            headerView = new QDHeaderView(getContext());
            headerView.setPaint(readerStyle.getFooterPaint());
            headerView.setMarginLeft(marginLeft);
            headerView.setMarginTop(marginTop);
            // The book name is copied once here; a later setBookName does not reach an existing
            // header.
            headerView.setBookName(bookName);
            LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(headerView, headerParams);
        }
    }

    @Override
    public void setPageItem(PageInfo pageItem) {
        this.pageItem = pageItem;
        // A null item is still stored, but nothing is forwarded to the children.
        if (contentView != null && this.pageItem != null) {
            contentView.setPagerItem(this.pageItem);
        }

        if (headerView != null && this.pageItem != null) {
            headerView.setChapterName(this.pageItem.getChapterName());
            headerView.setPagerIndex(this.pageItem.getPageIndex());
        }
    }

    @Override
    public void setCurrentPageIndex(int currentPageIndex) {
        if (contentView != null) {
            contentView.setCurrentPageIndex(currentPageIndex);
        }
    }

    @Override
    public void setBatterPercent(float batterPercent) {
        if (footerView != null) {
            footerView.setBatteryPercent(batterPercent);
        }
    }

    @Override
    public void setPageCount(int pageCount) {
        if (footerView != null && pageItem != null) {
            // Only QD and QD EPUB pages show a count; every other category hides it.
            if (pageItem.getCategory() == QDPageCategory.PAGE_CATEGORY_QD || pageItem.getCategory() == QDPageCategory.PAGE_CATEGORY_QD_EPUB) {
                // The last page of these categories is not counted as a page. With pageCount 10,
                // index 3 shows "4/10", while the last page at index 9 shows "9/9".
                int pageIndex = pageItem.isLastPage() ? pageItem.getPageIndex() : pageItem.getPageIndex() + 1;
                int allPageCount = pageItem.isLastPage() ? pageCount - 1 : pageCount;
                String pageMatchStr = pageIndex + "/" + allPageCount;
                footerView.setPagerCountStr(pageMatchStr);
                footerView.setIsShowPageCount(true);
            } else {
                footerView.setIsShowPageCount(false);
            }
        }
    }

    @Override
    public void setPagePercent(float pagePercent) {
        if (footerView != null) {
            footerView.setPercent(pagePercent);
        }

    }

    @Override
    public void setChapterContent(ChapterContent2 chapterContent2) {
        if (contentView != null) {
            contentView.setChapterContent(chapterContent2);
        }
    }

    @Override
    public void onReleaseMark(float curX, float curY, QDBookMarkItem markItem) {
        if (contentView != null) {
            contentView.updateMagnifier(curX, curY, markItem);// 刷新放大镜
        }
    }

    @Override
    public void setIsStartTTS(boolean isStartTTS) {
        if (null != contentView) {
            contentView.setIsStartTTS(isStartTTS);
        }
    }

    @Override
    public void setFooterVisible(boolean visibility) {
        if (footerView != null) {
            // INVISIBLE rather than GONE, so the footer keeps its 30dp slot while hidden.
            footerView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void release() {
        // The base flag is set first, so refreshContent already returns early while the content
        // view frees its resources.
        super.release();
        if (contentView != null) {
            contentView.release();
        }
    }
}
