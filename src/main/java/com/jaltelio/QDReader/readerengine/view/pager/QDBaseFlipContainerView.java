/*
 * Abstract page container that holds the book and page state for one reading page and hosts a
 * single BasePageView child built from that state. The setters only record values, except
 * setHeight(), which also forwards the height to an existing page view. QDFlipContainerView copies
 * the recorded values into the page view when setPageItem() creates or rebinds it. The abstract
 * methods cover rebuilding, pausing and resuming, redrawing, releasing and bookmark gestures on
 * that child.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.readerengine.callback.BaseCallback;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;

import java.util.Vector;

/**
 * 书页容器基类，管具体页面类型的创建与销毁
 */
public abstract class QDBaseFlipContainerView extends FrameLayout {

    // 页面核心相关
    protected BasePageView pageView;
    /**
     * The page currently shown and the full list it belongs to; the subclass passes both to the
     * page view when binding.
     */
    protected PageInfo pageItem;
    protected Vector<PageInfo> pageItems;

    // 页面数据属性
    protected long bookId;
    protected String bookName;
    protected String algInfo;
    protected ChapterContent2 chapterContent;

    // 页面状态属性
    protected QDRichPageType pageType;
    /**
     * Progress values are stored exactly as given; no range check is made here.
     */
    protected int pageCount;
    protected float pagePercent;
    protected int currentPageIndex;
    protected float batteryPercent;

    // 布局尺寸属性
    protected int viewWidth;
    /**
     * Size given to every page view the subclass creates. Width is fixed at construction, while
     * setHeight() can change the height later.
     */
    protected int viewHeight;

    // 行为标识属性
    protected boolean isScrollFlip;
    protected boolean isPublication;
    /**
     * Set by the subclass to decide whether the next page item needs a new page view or only a
     * data rebind.
     */
    protected boolean needsRebuild;

    // 回调监听
    protected BaseCallback pageViewCallBack;

    public QDBaseFlipContainerView(Context context, int width, int height) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        // The background is transparent so that only the child page view draws the page.
        setBackgroundColor(Color.TRANSPARENT);
    }

    // ========== Getter方法 ==========

    public BasePageView getPageView() {
        return pageView;
    }

    // ========== Setter方法 ==========

    public void setChapterContent(ChapterContent2 content) {
        this.chapterContent = content;
    }

    public void setBookName(String name) {
        this.bookName = name;
    }

    public void setQDBookId(long id) {
        this.bookId = id;
    }

    public void setPageCount(int count) {
        this.pageCount = count;
    }

    public void setPagePercent(float percent) {
        this.pagePercent = percent;
    }

    public void setCurrentPageIndex(int index) {
        this.currentPageIndex = index;
    }

    public void setBatterPercent(float percent) {
        this.batteryPercent = percent;
    }

    public void setPageViewCallBack(BaseCallback callback) {
        this.pageViewCallBack = callback;
    }

    /**
     * Updates the live page view immediately as well as any page view created later.
     */
    public void setHeight(int height) {
        this.viewHeight = height;
        if (pageView != null) {
            pageView.setHeight(height);
        }
    }

    public void setIsScrollFlip(boolean scrollFlip) {
        this.isScrollFlip = scrollFlip;
    }

    public void setAlgInfo(String info) {
        this.algInfo = info;
    }

    public void setIsPublication(boolean isPub) {
        this.isPublication = isPub;
    }

    // ========== 抽象方法 ==========

    public abstract void rebuildPage();

    public abstract void handleBookMarkTap(float x, float y, QDBookMarkItem item);

    public abstract void invalidatePage(Rect rect);

    public abstract void setPageVisible(boolean visible);

    public abstract void recyclePageView();

    public abstract void handleBookMarkLongPress(float x, float y, QDBookMarkItem item);

    public abstract void pausePage();

    public abstract void resumePage();

    public abstract void setIsStartTTS(boolean isStartTTS);

    /**
     * In the subclass this is the call that triggers creating or rebinding the page view.
     */
    public abstract void setPageItem(PageInfo item);

    public abstract void setPageItems(Vector<PageInfo> items);
}
