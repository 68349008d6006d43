/*
 * Draws a loading page: the base class's renderer background, then a loading screen titled with
 * the current page's chapter name, or an empty title when no page is set.
 */
package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.graphics.Canvas;

import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;

// 加载，绘制loading
public class QDPlainContentView extends QDBaseContentView {

    public QDPlainContentView(Context context, int width, int height, ReaderLayoutConfig readerConfig) {
        super(context, width, height, readerConfig);
    }

    @Override
    protected void drawPage(Canvas canvas) {
        String title = currentPageItem == null ? "" : currentPageItem.getChapterName();
        renderer.drawLoading(canvas, title, height, width, readerConfig.getSubtitlePaint());
    }

    @Override
    public void release() {

    }
}
