/*
 * FrameLayout meant to sit inside an AppBarLayout. It pins an optional top view to its top edge
 * and an optional bottom view to its bottom edge, both named by styled attributes. When it is
 * attached under an AppBarLayout, it registers an offset listener. Each offset change resolves the
 * views if needed, sets the minimum height once, then slides and fades the views by a collapse
 * fraction and passes that fraction to the OnOffsetListeners. Window insets are kept only when the
 * view fits system windows, and they are consumed here.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.res.StyleableAttrs;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class CollapsingHeadbarLayout extends FrameLayout {

    /**
     * Holds the insets last seen while fitting system windows, or null; a change triggers
     * requestLayout.
     */
    WindowInsetsCompat windowInsets;
    private boolean viewsResolved = false;
    private boolean minHeightSet = false;
    /**
     * Ids read from the styled attributes, where -1 means no such view.
     */
    private int topViewResId, bottomViewResId;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private ArrayList<OnOffsetListener> offsetListeners;

    private View topView, bottomView;

    public interface OnOffsetListener {
        void onOffsetChanged(CollapsingHeadbarLayout headbarLayout, float offset);
    }

    public CollapsingHeadbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingHeadbarLayout (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsingHeadbarLayout (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Indices 0 and 1 of the styleable array hold the top and bottom view ids, and each
        // defaults to -1.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableAttrs.CollapsingHeadbarLayout, defStyleAttr,
                R.style.Widget_Design_CollapsingToolbar);

        topViewResId = a.getResourceId(0, -1);
        bottomViewResId = a.getResourceId(1, -1);

        a.recycle();

        // Clears the will-not-draw flag that a ViewGroup starts with, so this view's own draw pass
        // runs.
        setWillNotDraw(false);

        ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                return applyWindowInsets(insets);
            }
        });
    }

    /**
     * The lookup runs only once, and later calls return at once. Each id must name a view under
     * this layout with FrameLayout.LayoutParams, because the params are cast and given TOP or
     * BOTTOM gravity.
     */
    private void resolveViews() {
        if (!viewsResolved) {
            topView = null;
            bottomView = null;

            if (topViewResId != -1) {
                topView = findViewById(topViewResId);
                final ViewGroup.LayoutParams params = topView.getLayoutParams();
                FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
                flParams.gravity = Gravity.TOP;
            }
            if (bottomViewResId != -1) {
                bottomView = findViewById(bottomViewResId);
                final ViewGroup.LayoutParams params = bottomView.getLayoutParams();
                FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
                flParams.gravity = Gravity.BOTTOM;
            }

            viewsResolved = true;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resolving here puts the gravities in place at attach time; the offset callback also
        // calls this, which does nothing after the first run.
        resolveViews();

        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            // One listener instance is kept and reused, so onDetachedFromWindow removes the same
            // object that was added.
            if (offsetListener == null) {
                offsetListener = new AppBarOffsetListener();
            }

            ((AppBarLayout) parent).addOnOffsetChangedListener(offsetListener);
            // Asks for insets again now that the parent is an AppBarLayout, so applyWindowInsets
            // runs with this placement.
            ViewCompat.requestApplyInsets(this);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (offsetListener != null && parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(offsetListener);
        }

        if (offsetListeners != null && offsetListeners.size() > 0) {
            for (OnOffsetListener listener : offsetListeners) {
                removeOffsetListener(listener);
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Loops by index up to the size taken at the start, skipping null entries.
     */
    void dispatchOffset(float offset) {
        if (offsetListeners != null) {
            final int sz = offsetListeners.size();
            for (int i = 0; i < sz; i++) {
                CollapsingHeadbarLayout.OnOffsetListener listener = offsetListeners.get(i);
                if (listener != null) {
                    listener.onOffsetChanged(this, offset);
                }
            }
        }
    }

    public void removeOffsetListener(OnOffsetListener listener) {
        if (offsetListeners == null || listener == null) return;
        offsetListeners.remove(listener);
    }

    /**
     * Sets the minimum height only once, from the first offset callback. With both views it is the
     * sum of their heights; with one view it is that view's height. The flag is set even when
     * neither view exists, so nothing is measured later.
     */
    private void updateMinHeight() {
        if (!minHeightSet) {
            if (topView != null && bottomView != null) {
                setMinimumHeight(topView.getHeight() + bottomView.getHeight());
            } else if (topView != null) {
                setMinimumHeight(topView.getHeight());
            } else if (bottomView != null) {
                setMinimumHeight(bottomView.getHeight());
            }

            minHeightSet = true;
        }
    }

    /**
     * Whatever is stored, the returned insets always have their system window part consumed, so
     * they are not passed on to children.
     */
    WindowInsetsCompat applyWindowInsets(WindowInsetsCompat insets) {
        WindowInsetsCompat newInsets = null;

        if (ViewCompat.getFitsSystemWindows(this)) {
            newInsets = insets;
        }

        if (!objectsEqual(windowInsets, newInsets)) {
            windowInsets = newInsets;
            requestLayout();
        }

        return insets.consumeSystemWindowInsets();
    }


    /**
     * Null-safe equality: two nulls are equal, and a null is never equal to a non-null.
     */
    static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    private class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            resolveViews();
            updateMinHeight();
            float offset = 0f;

            // offset runs from 0 (expanded) to 1 (fully collapsed)
            if (topView != null && bottomView != null) {
                float minHeight = appBarLayout.getHeight() - topView.getHeight() - bottomView.getHeight();
                offset = -verticalOffset / (minHeight);

                topView.setTranslationY(topView.getHeight() * (offset - 1) - verticalOffset);
                bottomView.setTranslationY(bottomView.getHeight() * (1 - offset));
                bottomView.setAlpha(offset);
                topView.setAlpha(offset);

            } else if (topView != null) {
                // With only one view, the fraction is the scrolled distance over the bar height
                // minus that view's height; the cast avoids integer division.
                offset = (float) -verticalOffset / (appBarLayout.getHeight() - topView.getHeight());

                topView.setTranslationY(topView.getHeight() * (offset - 1) - verticalOffset);
                topView.setAlpha(offset);

            } else if (bottomView != null) {
                offset = (float) -verticalOffset / (appBarLayout.getHeight() - bottomView.getHeight());

                bottomView.setTranslationY(bottomView.getHeight() * (1 - offset));
                bottomView.setAlpha(offset);
            }

            // Listeners get the same fraction that moved the views, or 0 when neither view exists.
            dispatchOffset(offset);
        }
    }
}
