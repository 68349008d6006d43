/*
 * Popup window that starts automatic exposure tracking by calling initTracker() as soon as it is
 * constructed.
 */
package com.jaltelio.QDReader.readerengine.view.menu;

import android.view.View;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;

/**
 * 封装自动曝光的PopupWindow
 */
public class AutoMenuPopupWindow extends AutoTrackerPopupWindow {
    public AutoMenuPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);

        initTracker();
    }
}
