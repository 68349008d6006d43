package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLabel;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLayout;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import java.util.Vector;

public class QDFlipContainerView extends QDBaseFlipContainerView {

    /**
     * The most recent cover bitmap, taken from the image cache or from the network.
     */
    private Bitmap coverBitmap;

    public QDFlipContainerView(Context context, int width, int height) {
        super(context, width, height);
    }

    /**
     * Releases and removes the old page view before adding a new one, as refreshPage() does.
     */
    @Override
    public void rebuildPage() {
        // Unlike refreshPage(), this always recreates the view, whatever needsRebuild says.
        if (pageView != null) {
            pageView.release();
        }
        removeAllViews();
        createPageView();
        bindPageData();
    }

    // ========== 页面创建相关 ==========

    private void createPageView() {
        // With no page type recorded yet, no view is created.
        if (pageType == null) {
            return;
        }
        // Each page type maps to one view class. PAGE_TYPE_BUY and PAGE_TYPE_QD_EPUB_BUY must keep
        // mapping to BuyPageView and BuyChapterPager, because bindPageData() casts to those
        // classes.
        switch (pageType) {
            case PAGE_TYPE_LOADING:
                pageView = new StandardPagerView(getContext(), viewWidth, viewHeight);
                break;
            case PAGE_TYPE_CONTENT:
                pageView = new ContentPageView(getContext(), viewWidth, viewHeight);
                break;
            case PAGE_TYPE_COPYRIGHT:
                pageView = new CopyrightPageView(getContext(), viewWidth, viewHeight);
                break;
            case PAGE_TYPE_ERROR:
                pageView = new ErrorPager(getContext(), viewWidth, viewHeight);
                break;
            case PAGE_TYPE_BUY:
                pageView = new BuyPageView(getContext(), viewWidth, viewHeight);
                break;
            case PAGE_TYPE_VOLUME:
                pageView = new BackgroundPagerView(getContext(), viewWidth, viewHeight);
                break;
            case PAGE_TYPE_COVER:
                pageView = new ContentPager(getContext(), viewWidth, viewHeight);
                break;
            case PAGE_TYPE_QD_EPUB_BUY:
                pageView = new BuyChapterPager(getContext(), viewWidth, viewHeight);
                break;
            case PAGE_TYPE_DOWNLOADING:
                pageView = new LockedPageView(getContext(), viewWidth, viewHeight);
                break;
            default:
                break;
        }
        // Container state is copied into the view before buildContent(), so the content is built
        // with this book, callback and flip mode; the view then becomes the container's only
        // child.
        pageView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
        pageView.setBookName(bookName);
        pageView.setQDBookId(bookId);
        pageView.setTag(getTag());
        pageView.setPageViewCallBack(pageViewCallBack);
        pageView.setIsScrollFlip(isScrollFlip);
        pageView.setIsPublication(isPublication);
        pageView.buildContent();
        addView(pageView);
    }

    // ========== 页面数据绑定相关 ==========

    private void bindPageData() {
        if (pageView == null) {
            return;
        }
        // Page data is pushed on every bind, including rebinds that keep the old view, so a reused
        // view still shows the new item.
        pageView.setPageItem(pageItem);
        pageView.setPageItems(pageItems);
        pageView.setChapterContent(chapterContent);
        pageView.setPageCount(pageCount);
        pageView.setPagePercent(pagePercent);
        pageView.setBatterPercent(batteryPercent);
        pageView.setCurrentPageIndex(currentPageIndex);

        switch (pageType) {
            case PAGE_TYPE_CONTENT:
                // 预加载图片
                loadPageImages();
                break;
            case PAGE_TYPE_COPYRIGHT:
                loadCoverImage();
                break;
            case PAGE_TYPE_BUY:
                ((BuyPageView) pageView).setAlgInfo(algInfo);
                break;
            case PAGE_TYPE_QD_EPUB_BUY:
                ((BuyChapterPager) pageView).setAlgInfo(algInfo);
                break;
        }
    }

    private void loadCoverImage() {
        // The cover URL is built from the book id and the image cache is checked first. A missing
        // or recycled bitmap triggers a cached HTTP GET tagged with the context's string form.
        String url = Urls.getCoverImageUrlDefault(bookId);
        coverBitmap = ImageCache.get(url);
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            QDHttpClient httpClient = new QDHttpClient.Builder().build();
            httpClient.enqueueCachedGet(getContext().toString(), url, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    if (response != null) {
                        coverBitmap = response.getBitmap();
                        // pageView is read when the response arrives, so the cover goes to
                        // whichever view is current at that moment; the whole page is then
                        // redrawn.
                        if (coverBitmap != null && pageView != null) {
                            pageView.setCoverBitmap(coverBitmap);
                            invalidatePage(null);
                        }
                    }
                }

                // A failed request is ignored and no cover is set.
                @Override
                public void onFailure(QDHttpResp response) {}
            });
        } else {
            // A cached bitmap is applied at once, with no extra redraw.
            if (pageView != null) {
                pageView.setCoverBitmap(coverBitmap);
            }
        }
    }

    private void loadPageImages() {
        // Every line of the page is scanned. The strings returned by its layout's getChapterName()
        // and its label's getLabel() are each used as an image URL when non-empty. A line with
        // both starts two requests, and a URL that appears on several lines is requested each
        // time.
        if (pageItem == null) {
            return;
        }
        if (pageItem.getLines() == null) {
            return;
        }
        for (int i = 0; i < pageItem.getLines().size(); i++) {
            ReadPage readPage = pageItem.getLines().get(i);
            if (readPage == null) {
                continue;
            }
            PageLayout pageLayout = readPage.getLayout();
            if (pageLayout != null) {
                final String url = pageLayout.getChapterName();
                if (!TextUtils.isEmpty(url)) {
                    loadImage(url);
                }
            }
            PageLabel pageLabel = readPage.getLabel();
            if (pageLabel != null) {
                final String url = pageLabel.getLabel();
                if (!TextUtils.isEmpty(url)) {
                    loadImage(url);
                }
            }
        }
    }

    private void loadImage(final String url) {
        // A new client is built for each image, and the request is tagged with the context's
        // string form.
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        httpClient.enqueueCachedGet(getContext().toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                // The bitmap is stored under its URL so that the page view can find it in
                // ImageCache when it redraws.
                if (response != null) {
                    ImageCache.put(url, response.getBitmap());
                }
                // 刷新整个页面
                invalidatePage(null);
            }

            @Override
            public void onFailure(QDHttpResp response) {}
        });
    }

    // ========== 页面事件处理相关 ==========

    @Override
    public void handleBookMarkTap(float x, float y, QDBookMarkItem item) {
        // Bookmark gestures reach the page view only if one exists; a long press is passed on as
        // onReleaseMark().
        if (pageView != null) {
            pageView.onPressMark(x, y, item);
        }
    }

    @Override
    public void pausePage() {
        // Pausing and resuming map to the page view's onHide() and onShow().
        if (pageView != null) {
            pageView.onHide();
        }
    }

    @Override
    public void resumePage() {
        if (pageView != null) {
            pageView.onShow();
        }
    }

    @Override
    public void handleBookMarkLongPress(float x, float y, QDBookMarkItem item) {
        if (pageView != null) {
            pageView.onReleaseMark(x, y, item);
        }
    }

    @Override
    public void invalidatePage(Rect rect) {
        if (pageView != null) {
            pageView.refreshContent(rect);
        }
    }

    protected void refreshPage() {
        // When the view can be kept, only the data is rebound; setPageItem() sets needsRebuild
        // just before calling this.
        if (needsRebuild) {
            if (pageView != null) {
                pageView.release();
            }
            removeAllViews();
            createPageView();
        }
        bindPageData();
    }

    @Override
    public void recyclePageView() {
        // The view is released but stays in the container and in pageView.
        if (pageView != null) {
            pageView.release();
        }
    }

    @Override
    public void setPageItem(PageInfo item) {
        // A null item is ignored and the current page stays as it is.
        if (item == null) {
            return;
        }
        // shouldRebuild() must run before pageType is overwritten, because it compares the old
        // type with the new one; in the other order the types would always be equal.
        needsRebuild = shouldRebuild(item);
        pageType = item.getPageType();
        pageItem = item;
        refreshPage();
    }

    @Override
    public void setPageItems(Vector<PageInfo> items) {
        // The list is only stored here; it reaches the page view on the next bind.
        pageItems = items;
    }

    @Override
    public void setIsStartTTS(boolean isStartTTS) {
        if (pageView != null) {
            pageView.setIsStartTTS(isStartTTS);
        }
    }

    @Override
    public void setPageVisible(boolean visible) {
        if (pageView != null) {
            // Visibility here applies only to the page view's footer.
            pageView.setFooterVisible(visible);
        }
    }

    /**
     * Example: going from a CONTENT page to a BUY page returns true, so a new BuyPageView is
     * created. Going from CONTENT to CONTENT returns whatever the current view reports from
     * isContentReady().
     */
    private boolean shouldRebuild(PageInfo item) {
        // 当前页面类型为空或与新页面类型不一致时需要重建
        if (pageType == null || pageType != item.getPageType()) {
            return true;
        }
        // 类型一致时由当前页面决定
        return pageView.isContentReady();
    }
}
