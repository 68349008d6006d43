/*
 * Cycles a ViewFlipper through supplied views using the scroll-in and scroll-out animations. It
 * flips every flipInterval milliseconds once more than one view is set, and reports taps along
 * with the tapped view's position.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class VerticalScrollView extends ViewFlipper {
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Read only in init, which runs in the constructor while this is still false, so the
     * animations keep the durations defined in their resources.
     */
    private boolean customDuration = false;
    /**
     * Milliseconds between flips, applied once in init.
     */
    private int flipInterval = 2000;
    private int animationDuration = 500;

    /**
     * This is the only constructor and it takes attributes, so the view is built from layouts.
     */
    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        setFlipInterval(flipInterval);
        Animation in = AnimationUtils.loadAnimation(this.context, R.anim.anim_scroll_in);
        if (customDuration) {
            in.setDuration(animationDuration);
        }
        setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(this.context, R.anim.anim_scroll_out);
        if (customDuration) {
            out.setDuration(animationDuration);
        }
        setOutAnimation(out);
    }

    /**
     * Null or empty lists are ignored and the current children stay. Otherwise the children are
     * replaced, and each view gets a click listener that reports its list index; the third view
     * reports 2.
     */
    public void setViews(final List<View> views) {
        if (views == null || views.size() == 0) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index, views.get(index));
                    }
                }
            });
            addView(views.get(i));
        }
        // A single view is shown without flipping.
        if (views.size() > 1) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
