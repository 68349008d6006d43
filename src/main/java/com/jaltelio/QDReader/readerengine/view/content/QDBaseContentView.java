/*
 * Draws one reader page as stacked layers, and can lay a text-selection highlight and a round
 * magnifier lens on top. onDraw paints the renderer's background, then the bookmark's highlight
 * rects, then the subclass's drawPage text, then the start and end handles and the lens.
 * showMagnifier and updateMagnifier draw the same layers into an offscreen bitmap and wrap it in
 * an oval shader drawable, which drawMagnifier then places near the finger. The renderer is made
 * in the sized constructor and is shared by every layer and by the setters that feed it page, text
 * and clip data.
 */
package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.PageRenderer;
import com.jaltelio.QDReader.readerengine.epubsupport.EpubPageRenderer;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;

import java.util.Vector;

public abstract class QDBaseContentView extends View {
    protected Vector<PageInfo> pageItems;
    protected PageInfo currentPageItem;
    protected PageRenderer renderer;
    protected int width;
    protected int height;
    protected int pageIndex;
    private Paint strokePaint;
    private Matrix shaderMatrix = new Matrix();
    private Bitmap magnifierBitmap;
    private Canvas magnifierCanvas;
    private ShapeDrawable magnifierDrawable;
    private boolean magnifierVisible;
    private boolean indicatorsVisible = true;
    private float touchX;
    private float touchY;
    /**
     * Lens radius in pixels. initPaint replaces this starting value with dpToPx(45).
     */
    private int magnifierRadius = 90;
    private QDBookMarkItem bookMarkItem;
    protected ReaderLayoutConfig readerConfig;
    protected boolean markLineVisible;//标记的 mark line 是否显示
    protected boolean isStartTTS; //是否正在朗读中
    protected long bookId;

    public QDBaseContentView(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the renderer and the paints. The other two leave renderer and
     * strokePaint unset, yet onDraw and the page setters all call into renderer.
     */
    public QDBaseContentView(Context context, int width, int height, ReaderLayoutConfig readerConfig) {
        super(context);
        this.width = width;
        this.height = height;
        this.readerConfig = readerConfig;
        this.renderer = new EpubPageRenderer(readerConfig, false, this.width, this.height);
        initPaint();
    }

    public QDBaseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The call order sets the stacking: highlights go under the page text, and handles and lens go
     * over it. Handles and lens also need markLineVisible, so hideMarkLine removes all three at
     * once.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
        if (markLineVisible) {
            drawMarkLines(canvas);
        }
        drawPage(canvas);
        if (markLineVisible) {
            if (indicatorsVisible) {
                drawStartIndicator(canvas);
                drawEndIndicator(canvas);
            }
            if (magnifierVisible) {
                drawMagnifier(canvas);
            }
        }
    }

    /**
     * Overridable, and it runs inside the base constructor. An override therefore runs before its
     * own class's field initializers and constructor body.
     */
    protected void initPaint() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(dpToPx(3));
        magnifierRadius = dpToPx(45);
    }

    /**
     * Turns magnifier mode on and makes the buffer bitmap only once, at the view's width and
     * height, in RGB_565 at two bytes a pixel. An OutOfMemoryError is logged and leaves the buffer
     * null.
     */
    public void showMagnifier(float touchX, float touchY, QDBookMarkItem markItem) {
        markLineVisible = true;
        magnifierVisible = true;
        this.touchX = touchX;
        this.touchY = touchY;
        bookMarkItem = markItem;
        if (magnifierBitmap == null) {
            try {
                magnifierBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                magnifierCanvas = new Canvas(magnifierBitmap);
            } catch (OutOfMemoryError e) {
                Logger.exception(e);
            }
        }
        redrawMagnifierBuffer();
    }

    /**
     * Called as the finger moves. It redraws the whole buffer and builds a new shader, so the lens
     * follows the current touch point and selection.
     */
    public void updateMagnifier(float touchX, float touchY, QDBookMarkItem markItem) {
        this.touchX = touchX;
        this.touchY = touchY;
        bookMarkItem = markItem;
        redrawMagnifierBuffer();
    }

    /**
     * These two calls only set flags and do not invalidate. The change shows on the view's next
     * draw.
     */
    public void showMarkLine() {
        markLineVisible = true;
        magnifierVisible = false;
    }

    public void hideMarkLine() {
        markLineVisible = false;
        magnifierVisible = false;
    }

    /**
     * Wraps the buffer in a clamped BitmapShader on an oval 2 × radius across. Because scale is 1,
     * the lens shows the page at its own size. Brightness mode 1 turns the ring from white to
     * grey.
     */
    private void createMagnifierShader(Bitmap srcBitmap) {
        try {
            float scale = 1f;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap,
                    (int) (srcBitmap.getWidth() * scale),
                    (int) (srcBitmap.getHeight() * scale), true);
            if (scaledBitmap == null || scaledBitmap.isRecycled()) {
                return;
            }
            BitmapShader bitmapShader = new BitmapShader(scaledBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            if (bitmapShader != null) {
                magnifierDrawable = new ShapeDrawable(new OvalShape());
                magnifierDrawable.getPaint().setShader(bitmapShader);
                magnifierDrawable.setBounds(0, 0, 2 * magnifierRadius, 2 * magnifierRadius);
            }
            if (QDReaderUserSetting.getInstance().getBrightnessMode() == 1) {
                strokePaint.setColor(0xff777777);
            } else {
                strokePaint.setColor(Color.WHITE);
            }
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
        }
    }

    /**
     * Passes how far the view sits from its parent's top, so the renderer can line the background
     * up with it. Math.abs turns a negative top into a positive offset.
     */
    protected void drawContent(Canvas canvas) {
        int offset = Math.abs(getTop());
        renderer.drawBackground(canvas, offset);
    }

    protected abstract void drawPage(Canvas canvas);

    /**
     * Draws the same layers as onDraw, but without the lens, so the lens never shows itself.
     * Highlights and handles are drawn here whatever markLineVisible is.
     */
    private void redrawMagnifierBuffer() {
        drawContent(magnifierCanvas);
        drawMarkLines(magnifierCanvas);
        drawPage(magnifierCanvas);
        if (indicatorsVisible) {
            drawStartIndicator(magnifierCanvas);
            drawEndIndicator(magnifierCanvas);
        }

        if (magnifierBitmap != null && !magnifierBitmap.isRecycled()) {
            createMagnifierShader(magnifierBitmap);
        }
    }

    /**
     * The shader matrix uses the touch point before touchY is moved. Shifting by (r − x, r − y −
     * 5dp) puts the page point 5dp below the finger at the lens centre. The lens is then moved one
     * radius plus 50dp away: below the finger in the top quarter of the view, above it elsewhere.
     * Example with radius 90 px, 50dp = 100 px and height 2000: touchY 300 is under 500, so the
     * lens centre goes to 490.
     */
    private void drawMagnifier(Canvas canvas) {
        if (magnifierDrawable != null) {
            float scale = 1.f;
            shaderMatrix.setTranslate(magnifierRadius - scale * touchX, magnifierRadius - scale * touchY - dpToPx(5));
            magnifierDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
            if (touchY < height / 4) {
                touchY = touchY + (magnifierRadius + dpToPx(50));
            } else {
                touchY = touchY - (magnifierRadius + dpToPx(50));
            }
            Rect rect = new Rect();
            rect.left = (int) touchX - magnifierRadius;
            rect.right = (int) touchX + magnifierRadius;
            rect.top = (int) touchY - magnifierRadius;
            rect.bottom = (int) touchY + magnifierRadius;
            magnifierDrawable.setBounds(rect);
            magnifierDrawable.draw(canvas);
            canvas.drawCircle(touchX, touchY, magnifierRadius, strokePaint);
        }
    }

    private void drawMarkLines(Canvas canvas) {
        if (bookMarkItem != null) {
            renderer.drawHighlights(canvas, bookMarkItem.getMarkLineRectList(), bookMarkItem.mIsTitleSelected);
        }
    }

    /**
     * Asks the renderer to draw the left handle at the selection's first rect, then saves the
     * returned handle rect on the bookmark item. It is skipped when that rect is null or empty.
     */
    private void drawStartIndicator(Canvas canvas) {
        if (bookMarkItem != null) {
            Rect markRect = bookMarkItem.getMarkLineStartRect();
            if (markRect != null && !markRect.isEmpty()) {
                Rect rect = renderer.drawLeftMarker(canvas, markRect);
                if (rect != null) {
                    bookMarkItem.setMarkLineStartIndicatorRect(rect);
                }
            }
        }
    }

    private void drawEndIndicator(Canvas canvas) {
        if (bookMarkItem != null) {
            Rect markRect = bookMarkItem.getMarkLineEndRect();
            if (markRect != null && !markRect.isEmpty()) {
                Rect rect = renderer.drawRightMarker(canvas, markRect);
                if (rect != null) {
                    bookMarkItem.setMarkLineEndIndicatorRect(rect);
                }
            }
        }
    }

    /**
     * Frees the renderer's text, recycles the lens buffer and detaches the drawable's callback.
     * markLineVisible and the page data are left as they are.
     */
    public void release() {
        if (renderer != null) {
            renderer.releaseText();
        }
        recycleBitmap(magnifierBitmap);
        if (magnifierDrawable != null) {
            magnifierDrawable.setCallback(null);
        }
        bookMarkItem = null;
        magnifierVisible = false;
    }

    protected void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void setPagerItem(PageInfo pageItem) {
        this.currentPageItem = pageItem;
        this.renderer.setPage(pageItem);
    }

    public void setPageItems(Vector<PageInfo> pageItems) {
        this.pageItems = pageItems;
    }

    public void setChapterContent(ChapterContent2 chapterContent) {
        renderer.setText(chapterContent);
    }

    public void setCurrentPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        renderer.setPageIndex(pageIndex);
    }

    public void setIsStartTTS(boolean isStartTTS) {
        this.isStartTTS = isStartTTS;
    }

    protected int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    public long getQDBookId() {
        return bookId;
    }

    public void setQDBookId(long qdBookId) {
        this.bookId = qdBookId;
    }

    public void setRenderRect(Rect drawRect) {
        renderer.setClipRect(drawRect);
    }

    /**
     * Changes only the stored height, which lens placement, a new buffer and subclass drawing
     * read. The renderer keeps the size it got at construction.
     */
    public void setHeight(int padHeight) {
        this.height = padHeight;
    }
}
