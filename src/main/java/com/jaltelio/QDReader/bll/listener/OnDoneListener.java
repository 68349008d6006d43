/*
 * Callback interface with a single no-argument method, onDone.
 */
package com.jaltelio.QDReader.bll.listener;

public interface OnDoneListener {
    void onDone();
}
