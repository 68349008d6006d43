/*
 * Callback through which a tab strip reports the newly selected tab index.
 */
package com.jaltelio.QDReader.ui.view.webview;

public interface OnTabChangeListener {
    public void onTabChanged(int index);
}
