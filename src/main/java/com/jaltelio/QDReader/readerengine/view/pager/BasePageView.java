/*
 * Abstract base for one reader page laid out as a RelativeLayout of child views; it holds the page
 * item, book identity, size, scroll mode and the shared layout config that subclasses read when
 * they build their children. Callers create a subclass, fill in the plain setters, call
 * buildContent, and then push per-page data through the abstract setters. The shown subclasses
 * read bookId, bookName and isScrollFlip inside buildContent, so those must be set first. release
 * sets a flag, and once it is set refreshContent stops redrawing the children.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.readerengine.callback.BaseCallback;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.QDBaseContentView;

import java.util.Vector;

public abstract class BasePageView extends RelativeLayout {

    protected PageInfo pageItem;
    protected long bookId;
    protected String bookName;
    protected BaseCallback pageCallback;
    protected int width;
    protected int height;
    protected boolean isPublication;
    /**
     * Set by release and never cleared here; once true, refreshContent returns without touching
     * any child.
     */
    protected boolean released;
    /**
     * When true, ContentPageView builds no header or footer; it only has an effect if set before
     * buildContent.
     */
    protected boolean isScrollFlip;
    protected ReaderLayoutConfig readerStyle;

    public BasePageView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.readerStyle = ReaderLayoutConfig.getInstance();
    }

    /**
     * 刷新整个视图
     */
    public void refreshContent(Rect invalidateRect) {
        // A released page ignores refresh requests, so children are not invalidated after
        // teardown.
        if (released) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Only QDBaseContentView children receive the dirty rect. With a null rect no render
            // rect is passed, and every non-null child is still invalidated.
            if (invalidateRect != null && child instanceof QDBaseContentView) {
                ((QDBaseContentView) child).setRenderRect(invalidateRect);
            }
            if (child != null) {
                child.invalidate();
            }
        }
    }

    /**
     * 构建内容
     */
    public abstract void buildContent();

    /**
     * The default has no content view; subclasses that own one may override this.
     */
    public QDBaseContentView getContentView() {
        return null;
    }

    protected int dpToPx(float dp) {
        return DensityUtil.dp2px(dp);
    }

    /**
     * 设置当前页面对象
     */
    public abstract void setPageItem(PageInfo pageItem);

    /**
     * Set current page index
     */
    public abstract void setCurrentPageIndex(int currentPageIndex);

    /**
     * 设置电量信息
     */
    public abstract void setBatterPercent(float batterPercent);

    /**
     * 设置当前页面总数
     */
    public abstract void setPageCount(int pageCount);

    /**
     * 设置进度百分比
     */
    public abstract void setPagePercent(float pagePercent);

    /**
     *  设置是否开始听书
     */
    public abstract void setIsStartTTS(boolean startTTS);

    /**
     * 控件是否就绪
     */
    public boolean isContentReady() {
        // The default reports not ready. QDScrollFlipContainerView.isNeedRebuild uses this value
        // to decide whether a page of unchanged type is still rebuilt.
        return false;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setQDBookId(long bookId) {
        this.bookId = bookId;
    }

    /**
     * No-op by default, for pages that need only their own item.
     */
    public void setPageItems(Vector<PageInfo> pageItems) {

    }

    public void setIsPublication(boolean isPublication) {
        this.isPublication = isPublication;
    }

    /**
     * Only updates the stored value; children already built keep the height they were created
     * with.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setPageViewCallBack(BaseCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    /**
     * 设置章节信息
     */
    public abstract void setChapterContent(ChapterContent2 chapterContent2);

    public void setCoverBitmap(Bitmap coverBitmap){

    }

    public PageInfo getPageItem(){
        return pageItem;
    }

    public abstract void onPressMark(float x, float y, QDBookMarkItem bookMarkItem);

    public abstract void onHide();

    public abstract void onShow();

    public abstract void onReleaseMark(float x, float y, QDBookMarkItem magnifierBookMarkItem);

    public abstract void setFooterVisible(boolean visible);

    /**
     * Only marks the page released; overriding subclasses call this first and then free their own
     * children.
     */
    public void release() {
        this.released = true;
    }

    public void setIsScrollFlip(boolean isScrollFlip) {
        this.isScrollFlip = isScrollFlip;
    }
}
