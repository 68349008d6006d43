package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.readerengine.callback.BaseCallback;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLabel;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLayout;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.view.interaction.QDInteractionBarView;

import java.util.Vector;

/**
 * 滚屏内容Controller
 */
public class QDScrollFlipContainerView extends ScrollView {

    private BasePageView pageView;

    private int viewWidth;

    private int viewHeight;

    public interface ScrollListener {

        void onScrolled(int dy, int lastDy);
    }

    private ScrollListener scrollListener;
    private GestureDetectorCompat gestureDetector;
    private boolean canScroll;

    public QDScrollFlipContainerView(Context context, int width, int height) {
        super(context);

        viewWidth = width;
        viewHeight = height;

        setBackgroundColor(0);
        setVerticalScrollBarEnabled(true);
        setFillViewport(true);// 将setFillViewport属性设为true,保证scrollview铺满整个布局

    }

    /**
     * With no page item set yet, pageType is null, so no page view is created and nothing is
     * bound.
     */
    public void init() {
        createPageView();
        bindPageView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reports the new offset and the change since the last call; scrolling from 100 to 130
        // reports (130, -30). A listener must be set before any scroll, since it is called
        // unconditionally.
        scrollListener.onScrolled(t, oldt - t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down and cancel events are also passed to the scroll view's own touch handling, so it
        // sees each gesture's start and end. Returning false never intercepts, so children still
        // receive every event.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                break;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scroll view handles the event first, then the gesture detector, which must be set
        // before touches arrive. The result is canScroll alone; returning false for a down event
        // means the rest of that gesture is not sent here.
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return canScroll;
    }

    /**
     * 生成PageView
     */
    private void createPageView() {
        // A null or VOLUME type creates no view and clears pageView, so bindPageView later does
        // nothing.
        if (pageType == null || pageType == QDRichPageType.PAGE_TYPE_VOLUME) {
            pageView = null;
        } else {
            switch (pageType) {
                case PAGE_TYPE_LOADING: {
                    pageView = new StandardPagerView(getContext(), viewWidth, viewHeight);
                }
                break;
                case PAGE_TYPE_CONTENT: {
                    //内容PageView
                    pageView = new ScrollTextPagerView(getContext(), viewWidth, viewHeight);
                    ((ScrollTextPagerView) pageView).setInteractionView(footerView);
                }
                break;
                case PAGE_TYPE_COPYRIGHT: {
                    //版权Page View
                    pageView = new CopyrightPageView(getContext(), viewWidth, viewHeight);
                }
                break;
                case PAGE_TYPE_ERROR: {
                    pageView = new ErrorPager(getContext(), viewWidth, viewHeight);
                }
                break;
                case PAGE_TYPE_BUY: {
                    pageView = new BuyPageView(getContext(), viewWidth, viewHeight);
                }
                break;
            }

            // The page gets the container's stored width and height rather than matching the
            // scroll view.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
            pageView.setLayoutParams(layoutParams);
            // Everything a page reads during buildContent (book name, id, tag and scroll mode) is
            // set before buildContent is called.
            pageView.setBookName(bookName);
            pageView.setQDBookId(bookId);
            pageView.setTag(getTag());
            pageView.setPageViewCallBack(rebuildPage);
            pageView.setIsScrollFlip(true);
            pageView.buildContent();
            addView(pageView);


        }
    }

    /**
     * 绑定PageView数据
     */
    private void bindPageView() {
        // There is no page view for a null or VOLUME type, so binding is skipped entirely.
        if (pageView != null) {
            // 整页属性设置到每个具体的视图中
            pageView.setPageItem(pageItem);
            pageView.setPageItems(pageItems);
            pageView.setChapterContent(chapterContent);
            pageView.setPageCount(pageCount);
            pageView.setPagePercent(pagePercent);
            pageView.setBatterPercent(batteryPercent);
            pageView.setCurrentPageIndex(currentPageIndex);

            // 各个独立PageView取自己需要的属性自行处理
            switch (pageType) {
                case PAGE_TYPE_CONTENT: {
                    prefetchPageImages();
                }
                break;
                case PAGE_TYPE_COPYRIGHT: {
                    loadCoverImage();
                }
                break;
                // Buy pages receive the string stored by setAlgInfo; no other type gets it.
                case PAGE_TYPE_BUY: {
                    ((BuyPageView) pageView).setAlgInfo(algInfo);
                }
                break;
            }
        }
    }

    /**
     * 页面更新回调
     */
    protected void updatePage() {
        // A rebuild releases the old page so its refreshes stop, removes all children so the old
        // page leaves the scroll view, then creates the new page. Data is rebound in both
        // branches, so an unchanged type still receives the new page item.
        if (needsRebuild) {
            // 在必须重新设置viewModel时候才重建整个View
            if (pageView != null) {
                pageView.release();
            }
            this.removeAllViews();
            createPageView();
        }
        // 重新绑定默认设置数据
        bindPageView();
    }

    /**
     * 刷新控件内容
     *
     * @param invalidateRect 刷新区域,为空则刷整个区域
     */
    public void refreshContent(Rect invalidateRect) {
        if (pageView == null) {
        } else {
            pageView.refreshContent(invalidateRect);
        }
    }

    /**
     * 页面对象实体
     */
    private PageInfo pageItem;

    /**
     * A null item is ignored, leaving the current page and type unchanged. needsRebuild is
     * computed before pageType is overwritten, because isNeedRebuild compares against the previous
     * type.
     */
    public void setPageItem(PageInfo pageItem) {
        if (pageItem != null) {
            // 是否重新构建View元素
            needsRebuild = isNeedRebuild(pageItem);

            // 设置视图类型
            pageType = pageItem.getPageType();
            this.pageItem = pageItem;
            // 刷新页面
            updatePage();
        }
    }

    /**
     * 滚屏页面对象实体
     */
    private Vector<PageInfo> pageItems;

    /**
     * Besides being stored for the next bind, the list is forwarded at once to an existing page.
     */
    public void setPageItems(Vector<PageInfo> pageItems) {
        this.pageItems = pageItems;
        if (pageView != null) {
            pageView.setPageItems(pageItems);
        }
    }

    /**
     * 章节内容信息
     */
    private ChapterContent2 chapterContent;

    /**
     * Only stored; like the counts and percents below, it reaches the page on the next setPageItem
     * or init.
     */
    public void setChapterContent(ChapterContent2 chapterContent2) {
        this.chapterContent = chapterContent2;
    }

    private String algInfo;

    public void setAlgInfo(String algInfo) {
        this.algInfo = algInfo;
    }

    /**
     * 书名
     */
    private String bookName;

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * 书籍ID
     */
    private long bookId;

    public void setQDBookId(long bookId) {
        this.bookId = bookId;
    }

    /**
     * 是否显示红包信息
     */
    private boolean showHongBaoMsg;

    public void setIsShowHongBaoMsgView(boolean isShowHongBaoMsg) {
        showHongBaoMsg = isShowHongBaoMsg;
    }

    /**
     * 页脚视图
     */
    private QDInteractionBarView footerView;

    public void setPageFooterView(QDInteractionBarView qdInteractionBarView) {
        footerView = qdInteractionBarView;
    }

    /**
     * 视图回调
     */
    private BaseCallback rebuildPage;

    public void setPageViewCallBack(BaseCallback pageCallback) {
        rebuildPage = pageCallback;
    }

    /**
     * 页面数量
     */
    private int pageCount;


    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * 百分比
     */
    private float pagePercent;

    public void setPagePercent(float pagePercent) {
        this.pagePercent = pagePercent;
    }

    /**
     * 当前页面是索引
     */
    private int currentPageIndex;

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    private float batteryPercent;

    public void setBatterPercent(float batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    /**
     * Decided in setPageItem from the previous type and read in the updatePage call that follows
     * it.
     */
    private boolean needsRebuild;

    private QDRichPageType pageType;

    private Bitmap coverBitmap;

    public void setGestureDetector(GestureDetectorCompat gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Tool Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 判断是否需要重新构建View
     */
    private boolean isNeedRebuild(PageInfo pageItem) {
        // Switching from CONTENT to BUY always rebuilds. Two CONTENT items in a row rebuild only
        // when the current page reports isContentReady true, and not at all when there is no page
        // view.
        if (pageType == null || pageType != pageItem.getPageType()) {
            // View类型为空,或者页面类型改变
            return true;
        } else {
            // 如果已经需要重新设置了就直接重建,如果设置过的其他属性默认就进行判断
            return pageView == null ? false : pageView.isContentReady();
        }
    }

    private void prefetchPageImages() {
        // Each line's layout chapter name and label text, when non-empty, are passed to
        // prefetchImage as request URLs; every non-null page must return a lines list.
        if (pageItems == null || pageItems.size() == 0) {
            return;
        }

        for (PageInfo page : pageItems) {
            if (page == null) {
                continue;
            }
            for (int i = 0; i < page.getLines().size(); i++) {
                ReadPage sentence = page.getLines().get(i);
                if (sentence == null) {
                    continue;
                }
                PageLayout layout = sentence.getLayout();
                if (layout != null) {
                    String chapterName = layout.getChapterName();
                    if (!TextUtils.isEmpty(chapterName)) {
                        prefetchImage(chapterName);
                    }
                }
                PageLabel label = sentence.getLabel();
                if (label != null) {
                    String images = label.getLabel();
                    if (!TextUtils.isEmpty(images)) {
                        prefetchImage(images);
                    }
                }
            }
        }
    }

    private void loadCoverImage() {
        // A cached, unrecycled bitmap goes straight to the page. Otherwise a cached GET is queued,
        // and on success the bitmap is handed to the page and the whole page is refreshed;
        // failures are ignored.
        String thumbUrl = Urls.getCoverImageUrlDefault(bookId);
        // 优先从内存和磁盘缓存中获取
        coverBitmap = ImageCache.getBitmap(thumbUrl);
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            if (pageView != null) {
                pageView.setCoverBitmap(coverBitmap);
            }
        } else {
            QDHttpClient httpClient = new QDHttpClient.Builder().build();
            httpClient.enqueueCachedGet(this.getContext().toString(), thumbUrl, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    if (resp != null) {
                        coverBitmap = resp.getBitmap();
                        // The page may have been rebuilt before the response arrives; the bitmap
                        // goes to whichever pageView is current then.
                        if (coverBitmap != null && pageView != null) {
                            pageView.setCoverBitmap(coverBitmap);
                            refreshContent(null);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {

                }
            });
        }
    }

    private void prefetchImage(String url) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // Each successful prefetch triggers a full refresh, so a page referring to n images
        // refreshes up to n times.
        httpClient.enqueueCachedGet(this.getContext().toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                refreshContent(null);
            }

            @Override
            public void onFailure(QDHttpResp resp) {
            }
        });
    }


    /**
     * Releases the page but leaves it attached; a later rebuild in updatePage removes it.
     */
    public void release() {
        if (pageView != null) {
            pageView.release();
        }
    }

    public void setHeight(int height) {
        // The height is stored for pages created later and passed to the current page's setHeight.
        this.viewHeight = height;
        if (pageView != null) {
            pageView.setHeight(height);
        }
    }

    public BasePageView getPageView() {
        return pageView;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Read by onTouchEvent as its return value for every event.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
