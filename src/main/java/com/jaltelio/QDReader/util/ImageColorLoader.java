/*
 * Picks one of five label colors by group id and applies it to a drawable that becomes a title's
 * background. The lazily created singleton holds no state, so getInstance only saves repeated
 * allocation.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

/**
 * Tints the background of a book list label title with the label color of its group, the
 * groups taking the label colors in turn.
 */
public class ImageColorLoader {

    private static final int[] GROUP_COLORS = {R.color.booklist_label_yonghu_start, R.color.booklist_label_zuojia_start,
            R.color.booklist_label_xiaobian_start, R.color.booklist_label_gaov_start, R.color.booklist_label_fenlei_start};

    private static ImageColorLoader instance;

    public static synchronized ImageColorLoader getInstance() {
        if (instance == null) {
            instance = new ImageColorLoader();
        }
        return instance;
    }

    public void applyColor(Context context, int groupId, Drawable background, TextView titleView) {
        // Groups cycle through the five colors by the absolute id modulo 5: group 7 takes index 2,
        // group -3 takes index 3.
        int color = ContextCompat.getColor(context, GROUP_COLORS[Math.abs(groupId) % GROUP_COLORS.length]);
        // mutate keeps the tint from reaching other drawables loaded from the same resource;
        // SRC_IN paints the color inside the drawable's existing shape.
        background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        titleView.setBackgroundDrawable(background);
    }
}
