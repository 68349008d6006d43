/*
 * Renders reader pages into two off-screen RGB_565 bitmaps and hands them to a FlipPageLayout
 * child, which draws the page-curl turn. setCurrentPageContent and setNextPageContent load the
 * shared PageRenderer and call drawPage, which picks a drawing routine by page type and draws onto
 * the matching canvas. refreshPageContent then gives both bitmaps to the layout. Touches enter
 * through handleTouch, which feeds the gesture detector (onDown, onScroll, onSingleTapUp) and, on
 * release, chooses onFlipStart or onFlipCancelled; computeScroll then moves the curl each frame
 * until the scroller stops and onPageChanged clears the drag state. In edit mode the same touches
 * instead drag a bookmark selection, and asynchronously fetched images trigger a redraw through
 * the flip listener.
 */
package com.jaltelio.QDReader.readerengine.view.flip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.bitmap.BitmapDecoder;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.CallbackHelper;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.callback.BaseCallback;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.PageDecorator;
import com.jaltelio.QDReader.readerengine.display.PageRenderer;
import com.jaltelio.QDReader.readerengine.display.PosterCardDrawer;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.readerengine.epubsupport.EpubPageRenderer;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.BookDetail;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLabel;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLayout;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.view.buy.ChapterDownloadView;
import com.jaltelio.QDReader.readerengine.view.buy.ChapterOverlay;

import org.json.JSONException;
import org.json.JSONObject;

public class RealFlipView extends BasePageView {
    /**
     * Two page buffers: current holds the page being shown and next holds the page underneath.
     * refreshPageContent and the swap methods decide which one the layout uses as the front page.
     */
    private Bitmap currentBitmap = null;
    private Bitmap nextBitmap = null;
    private Canvas currentCanvas;
    private Canvas nextCanvas;
    /**
     * Most recent curl point, fed to the layout while dragging and overwritten by computeScroll
     * during animation.
     */
    private float lastX;
    private float lastY;
    /**
     * Touch-down point; zero after onPageChanged, and handleTouch treats a zero or negative value
     * as "no gesture to finish".
     */
    private float downX;
    private float downY;
    /**
     * X at which the drag direction was last set or reversed; handleTouch measures dragDelta from
     * it on release.
     */
    private float startX;
    private float dragDelta;
    private float batteryPercent;
    private float currentPercent;
    private boolean ttsStarted;
    private PageRenderer pageDrawer;
    private ReaderLayoutConfig readerConfig;
    private PageDecorator volumeRenderer;
    private PosterCardDrawer copyrightRenderer;
    private Bitmap coverBitmap;
    private Bitmap coverCopy;
    private ChapterOverlay buyOverlay;
    private FlipPageLayout flipLayout;
    private int pageCount;
    /**
     * Controls only the footer of content pages; error and buy pages draw their footer regardless.
     */
    private boolean showStatusBar = true;

    /**
     * Buffers are sized to the page, so pageWidth and pageHeight must be known here. On API levels
     * 14 through 18 inclusive the view is also switched to the layer type set in
     * enableHardwareLayer.
     */
    public RealFlipView(Context context, int pageWidth, int pageHeight) {
        super(context, pageWidth, pageHeight);
        this.readerConfig = ReaderLayoutConfig.getInstance();
        this.pageDrawer = new EpubPageRenderer(this.readerConfig, true, pageWidth, pageHeight);
        initBitmaps();
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 18) {
            enableHardwareLayer();
        }
    }

    /**
     * Gives the whole view's bounds to the flip layout, so initPages must already have created it.
     * layoutReady lets onScroll start acting on drags.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.flipLayout.layout(l, t, r, b);
        this.layoutReady = true;
    }

    /**
     * Leaves exactly one child, the flip layout, which is created once and re-added on later
     * calls.
     */
    @Override
    public void initPages() {
        removeAllViews();
        addCurrentPager();
    }

    /**
     * Both page buffers are RGB_565 at the full page size. If memory runs out, or the page has no
     * size yet (the reader's first open, before it knows its size), the error is logged and the
     * canvases are left null, and drawPage then draws nothing.
     */
    private void initBitmaps() {
        try {
            this.currentBitmap = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.RGB_565);
            if (!(this.currentBitmap == null || this.currentBitmap.isRecycled())) {
                this.currentCanvas = new Canvas(this.currentBitmap);
            }
            this.nextBitmap = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.RGB_565);
            if (!(this.nextBitmap == null || this.nextBitmap.isRecycled())) {
                this.nextCanvas = new Canvas(this.nextBitmap);
            }
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            Logger.exception(e);
        }
    }

    /**
     * Nothing is drawn when the page, controller or canvas is null; for an unknown type the canvas
     * keeps its previous pixels. Content pages also queue downloads for the images their lines
     * reference, and both buy page types share one drawing routine.
     */
    private void drawPage(PageInfo page, ChapterContent2 chapterContent, Canvas canvas) {
        if (page != null && this.controller != null && canvas != null) {
            switch (page.getPageType()) {
                case PAGE_TYPE_LOADING:
                    drawLoadingPage(canvas);
                    return;
                case PAGE_TYPE_CONTENT:
                    drawContentPage(canvas);
                    preloadPageImages(page);
                    return;
                case PAGE_TYPE_COPYRIGHT:
                    drawCopyrightPage(canvas, chapterContent);
                    return;
                case PAGE_TYPE_ERROR:
                    drawErrorPage(canvas, page);
                    return;
                case PAGE_TYPE_BUY:
                    drawBuyPage(canvas, chapterContent);
                    return;
                case PAGE_TYPE_VOLUME:
                    drawVolumePage(canvas, page);
                    return;
                case PAGE_TYPE_QD_EPUB_BUY:
                    drawBuyPage(canvas, chapterContent);
                    return;
                case PAGE_TYPE_COVER:
                    drawCoverPage(canvas);
                    return;
                case PAGE_TYPE_DOWNLOADING:
                    drawDownloadingPage(canvas);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Orientation setting 1 is passed to the decorator as true and any other value as false.
     */
    private void drawVolumePage(Canvas canvas, PageInfo data) {
        boolean z = true;
        this.pageDrawer.drawBackground(canvas, 0);
        // The decorator is created once and is given each volume page's PageInfo as it is drawn.
        if (this.volumeRenderer == null) {
            this.volumeRenderer = new PageDecorator(getContext(), this.readerConfig);
        }
        this.volumeRenderer.setChapter(data);
        if (QDReaderUserSetting.getInstance().getScreenOrientation() != 1) {
            z = false;
        }
        this.volumeRenderer.drawPage(canvas, z, false);
    }

    /**
     * Only background and body are drawn, with no header or footer; the TTS flag is still passed
     * so the body can reflect playback.
     */
    private void drawCoverPage(Canvas canvas) {
        this.pageDrawer.drawBackground(canvas, 0);
        this.pageDrawer.drawPage(canvas, this.pageWidth, this.ttsStarted, false);
    }

    /**
     * Order matters: highlights go on after the background but before the text, so the text stays
     * readable over them. The selection markers are drawn last so they sit on top. The rects
     * returned for the markers are stored on the mark, and a null return keeps the mark's previous
     * indicator rect.
     */
    private void drawContentPage(Canvas canvas) {
        this.pageDrawer.drawBackground(canvas, 0);
        QDBookMarkItem mark;
        if (this.editMode) {
            mark = this.markLineController.getCurrentMark();
            if (mark != null) {
                this.pageDrawer.drawHighlights(canvas, mark.getMarkLineRectList(), mark.mIsTitleSelected);
            }
        }
        this.pageDrawer.drawHeader(canvas, this.controller.getBookName(), this.controller.getChapterName());
        this.pageDrawer.drawPage(canvas, this.pageWidth, this.ttsStarted, false);
        if (this.showStatusBar) {
            this.pageDrawer.drawFooter(canvas, this.pageCount, this.currentPercent, this.batteryPercent);
        }
        if (this.editMode && this.enableFlip) {
            mark = this.markLineController.getCurrentMark();
            if (mark != null) {
                Rect leftRect = this.pageDrawer.drawLeftMarker(canvas, mark.getMarkLineStartRect());
                Rect rightRect = this.pageDrawer.drawRightMarker(canvas, mark.getMarkLineEndRect());
                if (leftRect != null) {
                    mark.setMarkLineStartIndicatorRect(leftRect);
                }
                if (rightRect != null) {
                    mark.setMarkLineEndIndicatorRect(rightRect);
                }
            }
        }
    }

    /**
     * Shows the chapter name while content loads, centred using the page size and subtitle paint.
     */
    private void drawLoadingPage(Canvas canvas) {
        this.pageDrawer.drawBackground(canvas, 0);
        this.pageDrawer.drawLoading(canvas, this.controller.getChapterName(), this.pageHeight, this.pageWidth, this.readerConfig.getSubtitlePaint());
    }

    /**
     * A new ChapterDownloadView is built on every draw, so it holds no state between frames.
     */
    private void drawDownloadingPage(Canvas canvas) {
        this.pageDrawer.drawBackground(canvas, 0);
        ChapterDownloadView downloadView = new ChapterDownloadView(getContext(), this.bookId);
        downloadView.setTypeface(this.readerConfig.getTypeface());
        downloadView.drawPage(canvas);
    }

    private void drawCopyrightPage(Canvas canvas, ChapterContent2 chapterContent) {
        this.pageDrawer.drawBackground(canvas, 0);
        if (chapterContent != null) {
            BookDetail detail = new BookDetail(chapterContent.toString());
            if (detail != null) {
                String coverUrl = Urls.getCoverImageUrlDefault(this.bookId);
                boolean isPortrait = true;
                if (QDReaderUserSetting.getInstance().getScreenOrientation() != 1) {
                    isPortrait = false;
                }
                if (this.copyrightRenderer == null) {
                    this.copyrightRenderer = new PosterCardDrawer(getContext(), this.pageWidth, this.pageHeight, this.readerConfig.getAnnotationPaint(), this.readerConfig);
                    this.copyrightRenderer.setBookDetail(detail);
                    downloadCover(coverUrl);
                }
                if (this.coverBitmap == null || this.coverBitmap.isRecycled()) {
                    this.coverBitmap = BitmapDecoder.loadResourceBitmap(getResources(), "CoverDefault", ReaderResources.DrawableIds.defaultcover);
                }
                if (this.coverBitmap != null && !this.coverBitmap.isRecycled()) {
                    try {
                        this.coverCopy = this.coverBitmap.copy(Bitmap.Config.RGB_565, false);
                    } catch (OutOfMemoryError e) {
                        Logger.exception(e);
                        this.coverCopy = null;
                    }
                    if (this.coverCopy != null && !this.coverCopy.isRecycled()) {
                        this.copyrightRenderer.setTextColor(this.readerConfig.getTextColor(), this.readerConfig.getInfoColor());
                        this.copyrightRenderer.draw(canvas, this.coverCopy, isPortrait);
                    }
                }
            }
        }
    }

    /**
     * An empty or null summary becomes an empty title. The rect returned by drawRetryButton is
     * stored on the page as its float bounds, so a tap on it can be matched later.
     */
    private void drawErrorPage(Canvas canvas, PageInfo data) {
        this.pageDrawer.drawBackground(canvas, 0);
        this.pageDrawer.drawHeader(canvas, this.controller.getBookName(), this.controller.getChapterName());
        if (data != null) {
            String title = TextUtils.isEmpty(data.getSummary()) ? "" : data.getSummary();
            data.setFloatBounds(new RectF(this.pageDrawer.drawRetryButton(canvas, data.getWordCount(), title, this.controller.getChapterName(), this.pageWidth, this.pageHeight, this.readerConfig.getSubtitlePaint(), this.readerConfig.getMarkPaint(), this.readerConfig.getHighlightTextPaint())));
        }
        this.pageDrawer.drawFooter(canvas, this.pageCount, this.currentPercent, this.batteryPercent);
    }

    /**
     * The overlay draws only if setBuyView supplied one and content exists. The content string
     * must be JSON; on a parse error it is logged and the page keeps just background, header and
     * footer.
     */
    private void drawBuyPage(Canvas canvas, ChapterContent2 chapterContent) {
        this.pageDrawer.drawBackground(canvas, 0);
        this.pageDrawer.drawHeader(canvas, this.controller.getBookName(), this.controller.getChapterName());
        if (!(this.buyOverlay == null || chapterContent == null)) {
            try {
                JSONObject obj = new JSONObject(chapterContent.toString());
                this.buyOverlay.setTypeface(this.readerConfig.getTypeface());
                this.buyOverlay.setThemeColor(this.readerConfig.getTextColor());
                this.buyOverlay.drawPage(canvas, this.controller.getChapterItem(), obj);
            } catch (JSONException e) {
                Logger.exception(e);
            }
        }
        this.pageDrawer.drawFooter(canvas, this.pageCount, this.currentPercent, this.batteryPercent);
    }

    private void downloadCover(final String url) {
        new QDHttpClient.Builder().build().enqueueCachedGet(getContext().toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if (resp != null) {
                    RealFlipView.this.coverBitmap = resp.getBitmap();
                    if (RealFlipView.this.coverBitmap != null) {
                        RealFlipView.this.flipListener.onStopAnimAndRefresh();
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
            }
        });
    }

    /**
     * For each non-null line, the strings from its layout and label are treated as image URLs.
     * Empty ones are skipped and the rest go to preloadImage.
     */
    private void preloadPageImages(PageInfo page) {
        if (page != null) {
            for (int i = 0; i < page.getLines().size(); i++) {
                String url;
                ReadPage line = page.getLines().get(i);
                if (line != null) {
                    PageLayout layout = line.getLayout();
                    if (layout != null) {
                        url = layout.getChapterName();
                        if (!TextUtils.isEmpty(url)) {
                            preloadImage(url);
                        }
                    }
                    PageLabel label = line.getLabel();
                    if (label != null) {
                        url = label.getLabel();
                        if (!TextUtils.isEmpty(url)) {
                            preloadImage(url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Skips the request when the cache already holds a live bitmap for the URL. The response is
     * stored under its tag, and a refresh is requested on every success, even when the response is
     * null.
     */
    private void preloadImage(String url) {
        Bitmap bitmap = ImageCache.get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            new QDHttpClient.Builder().build().enqueueCachedGet(getContext().toString(), url, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    if (resp != null) {
                        ImageCache.put(resp.getTag(), resp.getBitmap());
                    }
                    RealFlipView.this.flipListener.onStopAnimAndRefresh();
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                }
            });
        }
    }

    /**
     * Created once at full page size and filling the parent, so repeated initPages calls reuse the
     * same layout.
     */
    @Override
    protected void addCurrentPager() {
        if (this.flipLayout == null) {
            this.flipLayout = new FlipPageLayout(getContext(), this.pageWidth, this.pageHeight);
            this.flipLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        addView(this.flipLayout);
    }

    /**
     * Actions 2, 1 and 3 are the MotionEvent move, up and cancel codes. The detector runs before
     * the release check, so a tap has already set flipAnimating and takes the first branch. On a
     * real drag release, dragDelta = startX - x: with startX 500 and x 520, |−20| ≤ 20 gives
     * onFlipStart; with x 560, |−60| > 20, so if scrollFinished is true and the travel is under
     * 1000, it gives onFlipCancelled. State is reset after every up or cancel.
     */
    @Override
    public boolean handleTouch(MotionEvent event, boolean enable) {
        boolean z = true;
        // Stored before the detector runs, so onSingleTapUp sees this touch's value.
        this.pendingFlip = enable;
        this.gestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        if (action == 2 && this.editMode) {
            dragMarkLine(x, y);
        }
        if (action == 1 || action == 3) {
            if (this.flipAnimating || this.chapterEdgeHandled || this.longPressing || this.editMode || this.pageLimitHit || this.downY <= 0.0f || this.downX <= 0.0f) {
                if (this.editMode) {
                    if (this.longPressing || (this.markEditing && !this.flipAnimating)) {
                        onPressRelease(x, y);
                    }
                } else if (!(this.flipAnimating || this.chapterEdgeHandled || !this.scrollFinished)) {
                    onFlipCancelled();
                }
                if (this.flipAnimating && this.showMarkPop && this.pendingFlip) {
                    this.flipListener.onMarkPopTap();
                }
            } else {
                this.dragDelta = this.startX - x;
                if (Math.abs(this.downX - x) >= 1000.0f || Math.abs(this.dragDelta) <= 20.0f || !this.scrollFinished) {
                    onFlipStart();
                } else {
                    onFlipCancelled();
                }
            }
            resetState();
        }
        return z;
    }

    /**
     * Each new touch clears the previous gesture and stops any running scroll before recording the
     * new down point.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        onPageChanged();
        abortScroll();
        float x = e.getX();
        float y = e.getY();
        this.lastX = x;
        this.downX = x;
        this.lastY = y;
        this.downY = y;
        this.flipLayout.moveDragPoint(x, y);
        handleMarkDrag(x, y);
        return true;
    }

    /**
     * flipAnimating is set before anything else, so the release in handleTouch skips drag handling
     * even when the tap is ignored. The tap is ignored in edit mode, when flipping is disabled,
     * while the mark popup shows, or when a paragraph comment takes it.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.flipAnimating = true;
        if (!this.editMode && this.pendingFlip && !this.showMarkPop && !tapParagraphComment(e.getX(), e.getY())) {
            onFlipAction(TouchZone.zoneOf(e.getX(), e.getY(), this.pageWidth, this.pageHeight));
        }
        return true;
    }

    /**
     * Check order matters. Edit mode or no layout: the scroll is consumed with no effect. Edge
     * handled, limit hit or no controller: it is not consumed.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float currentX = e2.getX();
        float currentY = e2.getY();
        if (this.editMode || !this.layoutReady) {
            return true;
        }
        if (this.chapterEdgeHandled || this.pageLimitHit || this.controller == null) {
            return false;
        }
        // When the controller is locked, the first scroll compares the down point with the finger.
        // Heading toward a missing page sets pageLimitHit, which makes every later scroll in this
        // gesture return early.
        if (this.controller.isLocked() && !this.scrollFlipActive && !this.animationLocked) {
            int initialZone = TouchZone.compareX(e1.getX(), currentX);
            if (initialZone == 1 && !this.controller.hasNextPage()) {
                this.pageLimitHit = true;
                return false;
            } else if (initialZone == 2 && !this.controller.hasPrevPage()) {
                this.pageLimitHit = true;
                return false;
            } else if (this.controller.hasNextPage() || this.controller.hasPrevPage()) {
                this.scrollFlipActive = true;
            } else {
                this.pageLimitHit = true;
                return false;
            }
        }
        if (!this.animationLocked) {
            int scrollZone = TouchZone.compareX(this.lastX, currentX);
            if (scrollZone == 2) {
                if (handleEdgeNext() && !this.controller.hasPrevPage()) {
                    return false;
                }
            } else if (scrollZone == 1 && handleEdgePrev() && !this.controller.hasNextPage()) {
                return false;
            }
        }
        // onDragMove may set bookIndex. While it stays 0 (no movement over 5 px yet), lastX keeps
        // the down point, so the next scroll still measures from there.
        this.scrolling = true;
        this.flipLayout.setExistPage(true);
        onDragMove(currentX, currentY);
        if (this.bookIndex == 0) {
            return true;
        }
        this.lastX = currentX;
        int dragCorner = TouchZone.swipeDirection(currentX, currentY, this.downX, this.downY, this.pageWidth);
        if (dragCorner == 2 || dragCorner == 0) {
            // keep the fold pinned just above the bottom edge
            this.lastY = this.pageHeight - 0.09f;
        } else {
            this.lastY = currentY;
        }
        onPageOffset(distanceX);
        return true;
    }

    /**
     * When the layout is flippable and the drag was interrupted, the turn runs toward the corner
     * from getCornerBounds. Every other case runs animateFlipTo(true).
     */
    @Override
    protected void onFlipStart() {
        if (this.flipLayout.isFlippable()) {
            if (!this.interrupted) {
                animateFlipTo(true);
                return;
            }
            onFlipPrevious();
            return;
        }
        animateFlipTo(true);
    }

    /**
     * The offset argument is unused; the curl follows lastX and lastY, already set by onScroll.
     */
    @Override
    protected void onPageOffset(float offset) {
        this.flipLayout.updateCurl(this.lastX, this.lastY);
        this.flipLayout.invalidate();
    }

    @Override
    protected void onFlipRelease() {
    }

    /**
     * A negative dragDelta means the finger ended to the right of startX: the listener gets true
     * and the turn animates forward with interrupted false. Otherwise it gets false and animates
     * back with interrupted true.
     */
    @Override
    protected void onFlipCancelled() {
        if (this.dragDelta < 0.0f) {
            this.flipListener.onPageTurn(true);
            this.flipLayout.setDragState(this.lastX, this.lastY, 0.0f);
            this.interrupted = false;
            animateFlipTo(true);
            return;
        }
        this.flipListener.onPageTurn(false);
        this.flipLayout.setDragState(this.lastX, this.lastY, 0.0f);
        this.interrupted = true;
        animateFlipTo(false);
    }

    /**
     * Clears the press and editing flags and stops the curl before refreshing, so the popup opens
     * over a flat page. markDragged tells the listener whether the selection was extended.
     */
    @Override
    protected void onPressRelease(float x, float y) {
        this.longPressing = false;
        this.markEditing = false;
        this.showMarkPop = true;
        this.flipLayout.stopCurling();
        refreshPageContent();
        this.showMarkPop = true;
        this.flipListener.onShowMarkPop(x, y, this.markDragged);
    }

    /**
     * Direction comes from comparing lastX with x. A reversal against an established direction
     * resets startX and toggles scrollFinished, so one reversal makes it true and a second makes
     * it false again.
     */
    @Override
    protected void onDragMove(float x, float y) {
        int direction = TouchZone.compareY(this.lastX, x);
        if (direction != 0) {
            if (this.bookIndex != direction && this.bookIndex > 0) {
                this.bookIndex = direction;
                if (direction == 1) {
                    this.interrupted = true;
                } else if (direction == 2) {
                    this.interrupted = false;
                }
                this.startX = x;
                if (!this.scrollFinished) {
                    this.scrollFinished = true;
                } else if (this.scrollFinished) {
                    this.scrollFinished = false;
                }
            }
            // The first move over 5 px starts the turn. Direction 1 puts the corner under the
            // finger and direction 2 pins it near the bottom-left. animationLocked then stops this
            // branch from running again until it is cleared.
            if (!this.animationLocked && Math.abs(this.lastX - x) > 5.0f) {
                this.bookIndex = direction;
                if (direction == 1) {
                    this.interrupted = true;
                    this.flipLayout.updateCorner(x, y);
                    this.flipListener.onFlipPrev();
                    this.animationLocked = true;
                } else if (direction == 2) {
                    this.interrupted = false;
                    this.flipLayout.updateCorner(0.09f, this.pageHeight - 0.09f);
                    this.flipListener.onFlipNext();
                    this.animationLocked = true;
                }
            }
        }
    }

    /**
     * Starts a turn from code rather than touch: the drag point sits just inside the bottom-right
     * corner and interrupted is true, so onFlipPrevious picks that corner's bounds.
     */
    @Override
    public void onPageFlipped() {
        float x = this.pageWidth - 0.09f;
        float y = this.pageHeight - 0.09f;
        this.flipLayout.moveDragPoint(x, y);
        this.downX = x;
        this.lastX = x;
        this.downY = y;
        this.lastY = y;
        this.interrupted = true;
        onFlipPrevious();
    }

    /**
     * Same as onPageFlipped but starts just inside the bottom-left corner with interrupted false.
     */
    @Override
    public void onFlipNext() {
        float y = this.pageHeight - 0.09f;
        this.flipLayout.moveDragPoint(0.09f, y);
        this.downX = 0.09f;
        this.lastX = 0.09f;
        this.downY = y;
        this.lastY = y;
        this.interrupted = false;
        onFlipPrevious();
    }

    /**
     * Animates over 300 ms from the last curl point by the offsets from getCornerBounds. animating
     * is set so computeScroll knows to finish the turn when the scroller stops.
     */
    @Override
    protected void onFlipPrevious() {
        int[] offsets = this.flipLayout.getCornerBounds(this.interrupted);
        int deltaX = offsets[0];
        int deltaY = offsets[1];
        this.animating = true;
        this.flipLayout.setExistPage(true);
        this.flipListener.onScrollAnimationStart();
        this.scroller.startScroll((int) this.lastX, (int) this.lastY, deltaX, deltaY, 300);
        invalidate();
    }

    @Override
    public void onFlipFinish() {
    }

    /**
     * Like onFlipPrevious, but the offsets come from the mirrored corner bounds chosen by the
     * forward flag.
     */
    private void animateFlipTo(boolean forward) {
        int[] offsets = this.flipLayout.getCornerBoundsMirror(forward);
        this.animating = true;
        this.flipLayout.setExistPage(true);
        this.flipListener.onScrollAnimationStart();
        this.scroller.startScroll((int) this.lastX, (int) this.lastY, offsets[0], offsets[1], 300);
        invalidate();
    }

    /**
     * Clears the drag state and puts the curl at the origin before asking the listener to redraw.
     */
    @Override
    public void onFlipAbort() {
        onPageChanged();
        this.flipLayout.updateCurl(0.0f, 0.0f);
        this.flipListener.onStopAnimAndRefresh();
    }

    /**
     * Each frame copies the scroller position into lastX/lastY and the curl, and postInvalidate
     * keeps frames coming. Once the scroller finishes, the animating flag ensures the end is
     * handled and reported once only.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.scroller.computeScrollOffset()) {
            float x = this.scroller.getCurrX();
            float y = this.scroller.getCurrY();
            this.lastX = x;
            this.lastY = y;
            this.flipLayout.updateCurl(x, y);
            this.flipLayout.invalidate();
            postInvalidate();
        } else if (this.scroller.isFinished() && this.animating) {
            this.animating = false;
            this.scrolling = false;
            onPageChanged();
            this.flipLayout.setExistPage(false);
            this.flipListener.onScrollAnimationEnd(true);
        }
    }

    /**
     * Zeroing downX and downY makes the next release in handleTouch skip drag handling. bookIndex
     * 0 means no drag direction is set.
     */
    @Override
    public void onPageChanged() {
        this.flipLayout.setExistPage(false);
        this.flipLayout.resetDrag();
        this.lastX = 0.0f;
        this.downX = 0.0f;
        this.lastY = 0.0f;
        this.downY = 0.0f;
        this.startX = 0.0f;
        this.bookIndex = 0;
        this.interrupted = false;
        this.scrollFinished = false;
        this.chapterLoading = false;
    }

    /**
     * The page index is 0 when page is null. The renderer is shared with setNextPageContent, so
     * its page and text are whichever was set last.
     */
    @Override
    public void setCurrentPageContent(PageInfo page, ChapterContent2 content, BaseCallback callback) {
        int pageIndex = 0;
        if (this.pageDrawer != null) {
            this.pageDrawer.setPage(page);
            this.pageDrawer.setText(content);
            PageRenderer pageRenderer = this.pageDrawer;
            if (page != null) {
                pageIndex = page.getPageIndex();
            }
            pageRenderer.setPageIndex(pageIndex);
        }
        drawPage(page, content, this.currentCanvas);
    }

    /**
     * Unlike the current page, the renderer's page index is not updated here, so it keeps its
     * earlier value.
     */
    @Override
    public void setNextPageContent(PageInfo page, ChapterContent2 content, BaseCallback callback) {
        if (this.pageDrawer != null) {
            this.pageDrawer.setPage(page);
            this.pageDrawer.setText(content);
        }
        drawPage(page, content, this.nextCanvas);
    }

    @Override
    public void setBatteryPercent(int percent) {
        // Stored as a float and read only when a footer is drawn.
        this.batteryPercent = percent;
    }

    @Override
    public void setPageCount(int count) {
        this.pageCount = count;
    }

    @Override
    public void setCurrentPercent(float percent) {
        this.currentPercent = percent;
    }

    @Override
    public void setIsStartTTS(boolean isStartTTS) {
        this.ttsStarted = isStartTTS;
    }

    @Override
    public void setPageFlipEnabled(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    @Override
    public void setAlgInfo(String algInfo) {
        // Ignored until setBuyView has supplied an overlay.
        if (this.buyOverlay != null) {
            this.buyOverlay.setSource(algInfo);
        }
    }

    @Override
    public void refreshPageContent() {
        // The current bitmap is the front page and the next bitmap the page beneath, on the
        // current paper colour.
        Logger.e("refresh RealFlipView");
        this.flipLayout.setBgColor(this.readerConfig.getPaperColor());
        this.flipLayout.setPages(this.currentBitmap, this.nextBitmap);
        this.flipLayout.invalidate();
    }

    /**
     * Puts the next page in front without redrawing either buffer.
     */
    public void swapToNextBitmaps() {
        this.flipLayout.setPages(this.nextBitmap, this.currentBitmap);
    }

    public void swapToCurrentBitmaps() {
        this.flipLayout.setPages(this.currentBitmap, this.nextBitmap);
    }

    public void hitTestMarkIndicator(float x, float y) {
        this.flipLayout.updateCurl(x, y);
    }

    public void setBuyView(ChapterOverlay view) {
        this.buyOverlay = view;
    }

    /**
     * The layout's bitmaps and the overlay are released before this view's buffers, and no page
     * may be drawn into the buffers afterwards.
     */
    @Override
    public void releasePages() {
        if (this.flipLayout != null) {
            this.flipLayout.recycleBitmaps();
        }
        if (this.buyOverlay != null) {
            this.buyOverlay.release();
        }
        recycleBitmap(this.currentBitmap);
        recycleBitmap(this.nextBitmap);
        super.releasePages();
    }

    /**
     * Needs a selected rect from the mark controller. The touch-down y is snapped to the rect's
     * centre, and the start and end points are copied so later drags compare against fixed values.
     * The current page is redrawn so the markers appear at once.
     */
    @Override
    protected void beginMarkDrag(float x, float y) {
        if (this.markLineController != null) {
            Rect markRect = this.markLineController.getSelectedRect();
            if (markRect != null) {
                this.editMode = true;
                this.markEditing = true;
                int centerY = markRect.centerY();
                this.startPoint = new Point(this.markLineController.getStartPoint());
                this.endPoint = new Point(this.markLineController.getEndPoint());
                this.touchDownPoint = new Point((int) x, centerY);
                this.flipLayout.startBookmarkCurl(x, centerY, this.markLineController.getCurrentMark());
                drawContentPage(this.currentCanvas);
                refreshPageContent();
            }
        }
    }

    /**
     * Moves under 45 px on both axes from the touch-down point are ignored, as is a non-positive y
     * from getLineSpacingAt. Example: start (100,300), touch-down (100,300), drag to (50,300): x
     * is left, so side 2; newY equals the start y and x is left of the start, so the selection is
     * reversed.
     */
    @Override
    protected void dragMarkLine(float x, float y) {
        if (this.controller != null) {
            PageInfo page = this.controller.getCurrentPage();
            if (this.touchDownPoint != null && this.markLineController != null && page != null) {
                if (Math.abs(this.touchDownPoint.x - x) >= 45.0f || Math.abs(this.touchDownPoint.y - y) >= 45.0f) {
                    float newY = this.markLineController.getLineSpacingAt(y, page);
                    if (newY <= 0.0f) {
                        return;
                    }
                    if (x < this.touchDownPoint.x || newY < this.touchDownPoint.y) {
                        this.markLineSide = 2;
                    } else if (x > this.touchDownPoint.x || newY > this.touchDownPoint.y) {
                        this.markLineSide = 1;
                    } else {
                        this.markLineSide = 0;
                        this.markLineController.setReversed(false);
                    }
                    if (this.markLineSide > 0) {
                        this.markDragged = true;
                        if (newY < this.startPoint.y) {
                            this.markLineController.setReversed(true);
                        } else if (newY > this.startPoint.y) {
                            this.markLineController.setReversed(false);
                        } else if (x < this.startPoint.x) {
                            this.markLineController.setReversed(true);
                        } else {
                            this.markLineController.setReversed(false);
                        }
                        this.markLineController.setEndPoint(x, newY);
                        this.markLineController.updateSelection(page);
                        this.flipLayout.setTouchPoint(x, newY);
                        drawContentPage(this.currentCanvas);
                        refreshPageContent();
                    }
                }
            }
        }
    }

    @Override
    protected void updateMarkSelection(float x, float y) {
        drawContentPage(this.currentCanvas);
        this.flipLayout.stopCurling();
        refreshPageContent();
    }

    @Override
    public void clearEditMode() {
        this.editMode = false;
        this.markEditing = false;
        this.flipLayout.stopCurling();
    }

    /**
     * Skips null or already recycled bitmaps, so calling it twice on one bitmap is harmless.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The layer change runs inside a CallbackHelper callback rather than directly.
     */
    private void enableHardwareLayer() {
        CallbackHelper.invokeCallback(new CallbackHelper.Callback() {
            @Override
            @SuppressLint({"NewApi"})
            public void call() {
                // 1 == View.LAYER_TYPE_SOFTWARE
                RealFlipView.this.setLayerType(1, null);
            }
        });
    }
}
