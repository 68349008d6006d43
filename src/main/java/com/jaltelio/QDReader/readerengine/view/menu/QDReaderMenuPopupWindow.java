/*
 * Popup window that hosts a BaseReaderMenuView and starts the menu's entry sequence each time it
 * is shown. The content-view constructor keeps the menu for that and calls initTracker.
 * showAtLocation shows the window, then calls showMenu, and logs any exception from either step
 * instead of throwing it.
 */
package com.jaltelio.QDReader.readerengine.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.framework.core.log.Logger;

public class QDReaderMenuPopupWindow extends AutoTrackerPopupWindow {

    private BaseReaderMenuView menuView;

    public QDReaderMenuPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public QDReaderMenuPopupWindow(BaseReaderMenuView contentView, int width, int height) {
        super(contentView, width, height);
        this.menuView = contentView;
        initTracker();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try{
            super.showAtLocation(parent, gravity, x, y);
            this.menuView.showMenu();
        }catch (Exception exception){
            Logger.exception(exception);
        }
    }
}
