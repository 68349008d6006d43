/*
 * Wraps a SpinKitView spinner in a FrameLayout and keeps a showing flag in step with it. onBegin
 * sets the flag and starts the spinner, onComplete clears the flag and stops it, and getShowing
 * reports the flag.
 */
package com.jaltelio.QDReader.framework.widget.materialrefreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;

/**
 * Pull-to-refresh header of {@link QDRefreshLayout}: a bouncing spinner that runs from the start of
 * a pull until the refresh is finished.
 */
public class QDLoadingHeadView extends FrameLayout {
    private SpinKitView spinner;
    private boolean showing;

    public QDLoadingHeadView(Context context) {
        super(context);
        spinner = new SpinKitView(context);
        spinner.setColor(Color.parseColor("#D5D9E0"));
        // A fixed 40 x 20 dip box centred in the header, whatever size the header gets.
        LayoutParams params = new LayoutParams(DensityUtil.dip2px(40.0F), DensityUtil.dip2px(20.0F), Gravity.CENTER);
        addView(spinner, params);
        // Starts stopped, so nothing animates before the first onBegin.
        spinner.stop();
    }

    void onBegin() {
        showing = true;
        spinner.start();
    }

    void onComplete() {
        showing = false;
        spinner.stop();
    }

    public boolean getShowing() {
        return showing;
    }
}
