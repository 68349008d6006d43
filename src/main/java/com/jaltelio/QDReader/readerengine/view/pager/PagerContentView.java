/*
 * Draws one page of body text by handing each item to a PageDecorator built from the same layout
 * config, then asking that decorator to paint the page onto the canvas the base content view
 * supplies.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Canvas;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.PageDecorator;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.QDBaseContentView;

/**
 * 正文内容视图
 */
public class PagerContentView extends QDBaseContentView {

    private PageDecorator pageDrawer;

    public PagerContentView(Context context, int w, int h, ReaderLayoutConfig readerConfig) {
        super(context, w, h, readerConfig);
        pageDrawer = new PageDecorator(getContext(), readerConfig);
    }

    @Override
    public void setPagerItem(PageInfo item) {
        // The base view records the item first, then the decorator receives it as its chapter; a
        // null item skips the decorator.
        super.setPagerItem(item);
        if (item != null) {
            if (pageDrawer != null) {
                pageDrawer.setChapter(item);
            }
        }
    }

    @Override
    protected void drawPage(Canvas canvas) {
        // The landscape flag comes from the user setting, true only when the orientation value
        // equals 1, not from this view's size; the third argument is always false.
        final boolean isLandScap = QDReaderUserSetting.getInstance().getScreenOrientation() == 1;
        if (pageDrawer != null) {
            pageDrawer.drawPage(canvas, isLandScap, false);
        }
    }

}
