/*
 * Provides the shared base for auto-playing banner widgets. It keeps the timing and direction
 * settings read from XML attributes, the factory, binder, updater and page listener that
 * subclasses consult, and a lazily created data list. Subclasses supply start, stop and page
 * navigation. The base calls start and stop as the view is attached, detached, shown, hidden and
 * touched, so playback pauses under a finger and while off screen. Setters return the subclass
 * type so that configuration calls can be chained.
 */
package com.jaltelio.QDReader.framework.widget.banner.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltelio.QDReader.framework.widget.R2;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerBinder;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerUpdater;
import com.jaltelio.QDReader.framework.widget.banner.callback.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the concrete subclass, so the setters cast this to T and callers can chain calls without
 * casting; the cast is unchecked and holds only when a subclass passes its own type.
 */
public abstract class BaseBanner<T extends BaseBanner> extends FrameLayout {
    protected int interval = 5000;                  // 轮播间隔时长
    protected boolean autoPlay = true;              // 是否自动播放
    protected boolean vertical = false;             // 是否为竖向滑动模式
    protected boolean loop = true;                  // 自动播放模式是否循环

    protected Handler handler;
    protected int position;

    protected BannerUpdater updater;
    protected ViewFactory viewFactory;
    protected BannerBinder binder;
    private List<Object> bannerData;
    protected BannerPageListener pageListener;

    public BaseBanner(Context context) {
        super(context);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * None of the constructors here calls this, so XML attributes are applied only once it is
     * invoked; until then the field defaults stand.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        readAttributes(context, attrs);
    }

    public abstract void start();

    public abstract void stop();


    public T setUpdater(BannerUpdater updater) {
        this.updater = updater;
        return (T) this;
    }

    public T setViewFactory(ViewFactory viewFactory) {
        this.viewFactory = viewFactory;
        return (T) this;
    }

    public T setBinder(BannerBinder binder) {
        this.binder = binder;
        return (T) this;
    }

    /**
     * The list is created on first access and then reused, so callers never get null and fill or
     * clear this same list in place.
     */
    public List<Object> getBannerData() {
        if (bannerData == null) {
            bannerData = new ArrayList<>();
        }
        return bannerData;
    }

    public T setPageListener(BannerPageListener pageListener) {
        this.pageListener = pageListener;
        return (T) this;
    }

    /**
     * Without attributes, as for a view built in code, every setting keeps its field default; each
     * lookup passes the current value as its fallback, so an attribute missing from the XML leaves
     * that setting unchanged.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R2.Styleable.QDScrollBanner);
        interval = typedArray.getInt(R2.Styleable.QDScrollBanner_banner_interval, interval);
        autoPlay = typedArray.getBoolean(R2.Styleable.QDScrollBanner_banner_auto_play, autoPlay);
        loop = typedArray.getBoolean(R2.Styleable.QDScrollBanner_banner_loop, loop);
        final int TYPE_VERTICAL = 1;
        // Only orientation value 1 selects vertical; a missing attribute reads as 0, and any other
        // value means horizontal.
        vertical = typedArray.getInt(R2.Styleable.QDScrollBanner_banner_orientation, 0) == TYPE_VERTICAL;
        // Recycling hands the array back for reuse, so it has to come after the last read.
        typedArray.recycle();
    }

    protected AppCompatImageView createImageView(Context context) {
        AppCompatImageView imageView = new AppCompatImageView(context);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to fill the whole banner, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public abstract void setCurrentItem(int currentItem);

    public abstract int getCurrentItem();

    protected abstract int toRealPosition(int position);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each matching child replaces the previous listener, so with several children the last
        // one in child order wins, and a listener set before inflation finished is overwritten.
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child instanceof BannerPageListener) {
                setPageListener((BannerPageListener) child);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs only while autoPlay is on: a press pauses playback, and lifting, cancelling or
        // an outside touch resumes it; other actions change nothing here, and the event always
        // continues to normal dispatch.
        if (autoPlay) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    stop();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    start();
                    break;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Playback is started on attach and stopped on detach; neither call checks autoPlay.
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Hiding the window pauses playback and showing it resumes playback, so a start here can
        // follow an earlier start from onAttachedToWindow with no stop between.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE: {
                stop();
                break;
            }
            case View.VISIBLE: {
                start();
                break;
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }
}
