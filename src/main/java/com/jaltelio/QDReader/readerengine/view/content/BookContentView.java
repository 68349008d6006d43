package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.graphics.Canvas;

import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;

/**
 * Page view whose drawing is handed wholly to the shared renderer at this view's fixed size.
 */
public class BookContentView extends QDBaseContentView {

    public BookContentView(Context context,int width,int height, ReaderLayoutConfig layoutConfig) {
        super(context,width,height, layoutConfig);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    protected void drawPage(Canvas canvas) {
        // Live drawing, never for the cache; width is the size given to the constructor.
        renderer.drawPage(canvas, width, isStartTTS, false);
    }

}
