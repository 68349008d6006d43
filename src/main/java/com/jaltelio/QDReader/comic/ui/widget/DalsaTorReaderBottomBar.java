/*
 * Serves as the reader's bottom bar container: the activity fills it with views and registers
 * itself through attachActivity. refreshState reads that activity's readState to enable the
 * section buttons, and animateAlpha fades the bar in and out.
 */
package com.jaltelio.QDReader.comic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jaltelio.QDReader.comic.R;
import com.jaltelio.QDReader.comic.ui.DalsaTorReadingBaseActivity;

/**
 * The reader's bottom bar: section buttons and reading progress, faded in and out with the menu.
 */
public class DalsaTorReaderBottomBar extends FrameLayout {

    private DalsaTorReadingBaseActivity activity;

    public DalsaTorReaderBottomBar(Context context) {
        super(context);
    }

    public DalsaTorReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachActivity(DalsaTorReadingBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Fades to alpha (0..255) after delay ms over duration ms; visible shows the bar first.
     */
    public void animateAlpha(int alpha, boolean visible, int delay, long duration) {
        // Only showing is handled here: fading out never sets GONE, so a bar faded to 0 stays
        // VISIBLE but transparent.
        if (visible) {
            setVisibility(View.VISIBLE);
        }
        // The alpha is scaled from 0..255 to 0..1; for example, 128 becomes about 0.5.
        animate().alpha(alpha / 255f).setStartDelay(delay).setDuration(duration).start();
    }

    /**
     * The hint shown the first time the bar appears.
     */
    public void showFirstGuide() {
        Toast.makeText(getContext(), "点击屏幕中间可呼出或收起菜单", Toast.LENGTH_SHORT).show();
    }

    /**
     * Enables the section buttons that have a section to go to.
     */
    public void refreshState() {
        // Without an attached activity or its readState, the buttons keep whatever state they had.
        if (activity == null || activity.readState == null) {
            return;
        }
        // The buttons are looked up by id among this bar's children, so this works only after the
        // activity has added views with these ids.
        View prev = findViewById(R.id.tvPreChapter);
        View next = findViewById(R.id.tvNextChapter);
        if (prev != null) {
            prev.setEnabled(activity.readState.prevSection != null);
        }
        if (next != null) {
            next.setEnabled(activity.readState.nextSection != null);
        }
    }
}
