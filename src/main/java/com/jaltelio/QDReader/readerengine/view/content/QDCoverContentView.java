/*
 * Draws the book's cover page. PosterCardDrawer paints a cover bitmap and the book details, using
 * text colours re-read from readerConfig on each draw and a layout set by the saved screen
 * orientation. The caller's cover is copied once into a private RGB_565 cache. If there is no
 * usable copy, the bundled default cover is loaded instead.
 */
package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.bitmap.BitmapDecoder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.PosterCardDrawer;
import com.jaltelio.QDReader.readerengine.entity.qd.BookDetail;

public class QDCoverContentView extends QDBaseContentView {
    private Paint strokePaint;
    private Bitmap coverBitmap;
    private Bitmap cachedCoverBitmap;
    private PosterCardDrawer coverRenderer;

    public QDCoverContentView(Context context, int width, int height, ReaderLayoutConfig readerConfig) {
        super(context, width, height, readerConfig);
    }

    /**
     * This runs from the base constructor, before this class's own field setup. strokePaint and
     * coverRenderer must therefore keep no field initializers, or Java would reset them after
     * super returns.
     */
    @Override
    protected void initPaint() {
        super.initPaint();
        strokePaint = readerConfig.getAnnotationPaint();
        coverRenderer = new PosterCardDrawer(getContext(), width, height, strokePaint, readerConfig);
    }

    @Override
    protected void drawPage(Canvas canvas) {
        if (coverRenderer != null) {
            coverRenderer.setTextColor(readerConfig.getTextColor(), readerConfig.getInfoColor());
        }
        int screenOrientation = QDReaderUserSetting.getInstance().getScreenOrientation();
        boolean isPortrait = false;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

        Bitmap bmp = null;
        try {
            // init cache bitmap if not exist
            if (coverBitmap != null) {
                if (cachedCoverBitmap == null || cachedCoverBitmap.isRecycled()) {
                    cachedCoverBitmap = coverBitmap.copy(Bitmap.Config.RGB_565, false);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        // The cached copy is used first. If copying failed or the copy was recycled, the default
        // cover is decoded for this draw.
        if (cachedCoverBitmap != null && !cachedCoverBitmap.isRecycled()) {
            bmp = cachedCoverBitmap;
        } else {
            try {
                bmp = BitmapDecoder.loadResourceBitmap(this.getResources(), "CoverDefault", ReaderResources.DrawableIds.defaultcover);
            } catch (OutOfMemoryError e) {
                Logger.exception(e);
            }
        }
        // Errors while drawing are logged, and the page is left without a cover.
        if (bmp != null && !bmp.isRecycled()) {
            try {
                coverRenderer.draw(canvas, bmp, isPortrait);
            } catch (OutOfMemoryError e) {
                Logger.exception(e);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * A null detail is ignored, so the one set earlier stays.
     */
    public void setCopyRightItem(BookDetail item) {
        if (item != null) {// 封面和版权信息
            coverRenderer.setBookDetail(item);
        }
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    @Override
    public void release() {
        // Recycles only the private copy. coverBitmap belongs to the caller and is not touched.
        recycleBitmap(cachedCoverBitmap);
        super.release();
    }
}
