/*
 * Callback interface with a single no-argument method, onConfirm.
 */
package com.jaltelio.QDReader.bll.listener;

public interface OnConfirmListener {
    void onConfirm();
}
