/*
 * Extends the support ViewPager with a fixed-length decelerating page animation, a switch that
 * blocks touch paging, and a vertical mode. The scroller is replaced by reflection at
 * construction. In vertical mode, touch coordinates are remapped so the horizontal paging logic
 * responds to vertical drags. A page transformer then cancels the horizontal slide and moves pages
 * vertically instead.
 */
package com.jaltelio.QDReader.framework.widget.banner.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

public class BannerPager extends ViewPager {
    /**
     * The field is static, so all pagers share one decelerating interpolator for their page
     * animations.
     */
    private static final Interpolator interpolator;
    private boolean canScroll = true;
    private boolean vertical = false;

    static {
        interpolator = new DecelerateInterpolator();
    }

    public BannerPager(Context context) {
        super(context);
        initScroller();
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * 反射获取ViewPager的scrollerField，自定义滚动速度
     */
    private void initScroller() {
        try {
            // mScroller is the ViewPager's scroller field; under another name the lookup fails, is
            // caught, and the default scroller stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // The replacement scroller applies its own fixed duration to every scroll, so this
            // sets the speed of each page change.
            DurationScroller scroller = new DurationScroller(getContext(), interpolator);
            scroller.setDuration(scroller.duration);
            scrollerField.set(this, scroller);
        } catch (IllegalAccessException e) {
            // On either failure only the error is printed and construction still succeeds.
            ThrowableExtension.printStackTrace(e);
            System.err.println(e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            ThrowableExtension.printStackTrace(e);
            System.err.println(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (vertical) {
            // When scrolling is disabled, the short-circuit skips the superclass entirely, so the
            // pager neither pages nor consumes the touch; in vertical mode the event's coordinates
            // are swapped in place first.
            return canScroll && super.onTouchEvent(swapXY(ev));
        } else {
            return canScroll && super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (vertical) {
            // This stops ancestors from intercepting the rest of the gesture, so vertical drags
            // stay with the pager.
            getParent().requestDisallowInterceptTouchEvent(true);
            MotionEvent motionEvent = swapXY(ev);
            boolean intercept = super.onInterceptTouchEvent(motionEvent);
            // swapping a second time restores the original coordinates
            swapXY(ev);
            return canScroll && intercept;
        } else {
            return canScroll && super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Maps each axis proportionally onto the other and mutates the event in place; for a 1000×400
     * pager, a touch at (100, 200) becomes (200/400×1000, 100/1000×400) = (500, 40).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float swappedX = (ev.getY() / height) * width;
        float swappedY = (ev.getX() / width) * height;

        ev.setLocation(swappedX, swappedY);
        return ev;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private class DurationScroller extends Scroller {
        /**
         * In milliseconds; both startScroll overloads use this value and discard any duration the
         * caller passes.
         */
        private int duration = 520;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

    }

    private class FadeTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page from centre are hidden; nearer ones are opaque, shifted by
            // -position widths to cancel the horizontal slide and by position heights so that they
            // move vertically.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
            } else {
                view.setAlpha(0);
            }
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        // Vertical mode turns off over-scroll effects and draws pages with the fade transformer in
        // reverse order; switching back clears the transformer.
        if (this.vertical) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
            setPageTransformer(true, new FadeTransformer());
        } else {
            setPageTransformer(true, null);
        }
    }
}
