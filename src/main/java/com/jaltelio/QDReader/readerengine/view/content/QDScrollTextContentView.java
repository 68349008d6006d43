/*
 * Draws every page in pageItems in one view for scroll mode. Selection rects for all pages take
 * the place of the base background pass, then each page's text is drawn in turn.
 */
package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.graphics.Canvas;

import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;

public class QDScrollTextContentView extends QDBaseContentView {

    public QDScrollTextContentView(Context context, int width, int height, ReaderLayoutConfig readerConfig) {
        super(context, width, height, readerConfig);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        renderer.drawSelectionRects(canvas, pageItems);
    }

    @Override
    protected void drawPage(Canvas canvas) {
        if (readerConfig == null || pageItems == null) {
            return;
        }
        // 绘制文字
        for (int i = 0; i < pageItems.size(); i++) {
            drawPageItem(canvas, pageItems.get(i));
        }
    }

    /**
     * The renderer is shared, so its page is switched before each draw. When the loop ends it
     * holds the last item in pageItems, and null items are skipped.
     */
    private void drawPageItem(Canvas canvas, PageInfo pageItem) {
        if (pageItem == null) {
            return;
        }
        renderer.setPage(pageItem);
        // 绘制文字
        renderer.drawPage(canvas, this.width, false, true);
    }
}
