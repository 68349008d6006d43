/*
 * Callback that receives a View together with three int values.
 */
package com.jaltelio.QDReader.bll.listener;

import android.view.View;

public interface OnViewPositionListener {
    void onPositionChanged(View view, int i, int i2, int i3);
}
