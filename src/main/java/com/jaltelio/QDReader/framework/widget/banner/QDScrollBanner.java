/*
 * Auto-playing banner built on BaseBanner, whose data list, settings and handler it uses. The
 * adapter sizes the pager from getBannerData and maps every pager page to a data index through
 * toRealPosition. The page listener applies the same mapping before forwarding to both listeners
 * and, once a scroll settles, swaps a copy page for its real page. playTask reposts itself on the
 * main-looper handler while playing is true. setData stops playback, swaps the data, rewinds and
 * restarts, and start's checks keep at most one task queued.
 */
package com.jaltelio.QDReader.framework.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.framework.widget.ItemProvider;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerBinder;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerItemClickListener;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewBinder;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewCreator;
import com.jaltelio.QDReader.framework.widget.banner.callback.ViewFactory;
import com.jaltelio.QDReader.framework.widget.banner.core.BaseBanner;
import com.jaltelio.QDReader.framework.widget.banner.pager.BannerPager;

import java.util.List;

/**
 * Banner of pages that plays by itself every interval. With loop on and more than one item the
 * pager holds two extra pages, a copy of the last item before the first and a copy of the first
 * after the last, and jumps back to the real page once the scroll settles; so pager page p shows
 * data item p - 1.
 */
public class QDScrollBanner extends BaseBanner<QDScrollBanner> {
    private BannerPager pager;
    private BannerAdapter adapter;
    private BannerItemClickListener itemClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * True from start until stop or a non-looping run reaching its end; start checks it so a
     * second call can't queue a second task and double the pace.
     */
    private boolean playing;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            // count includes the copy pages, e.g. 3 items looping give 5, so playback steps onto
            // the trailing copy at page 4 and the idle handler then jumps to page 1.
            int count = adapter.getCount();
            if (count > 1) {
                int next = pager.getCurrentItem() + 1;
                if (next >= count) {
                    // Without looping, playback ends at the last page: with 3 items at page 2,
                    // next is 3, playing turns false and nothing is reposted.
                    if (!loop) {
                        playing = false;
                        return;
                    }
                    next = 0;
                }
                pager.setCurrentItem(next, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public QDScrollBanner(Context context) {
        this(context, null);
    }

    public QDScrollBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QDScrollBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs before the pager is built, so vertical is read only after it.
        init(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper());
        pager = new BannerPager(context);
        pager.setVertical(vertical);
        adapter = new BannerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Listeners get data indices, e.g. with 3 items looping, page 0 reports 2 and page
                // 4 reports 0.
                int real = toRealPosition(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
                if (pageListener != null) {
                    pageListener.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The inherited position field keeps the raw pager page, not the data index.
                QDScrollBanner.this.position = position;
                int real = toRealPosition(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(real);
                }
                if (pageListener != null) {
                    pageListener.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump is made without animation and only after the scroll has stopped, so
                // swapping a copy for the identical real page doesn't show; with 3 items, page 0
                // goes to 3 and page 4 to 1.
                if (state == ViewPager.SCROLL_STATE_IDLE && isLooping()) {
                    // the copies at both ends give way to the real pages
                    int current = pager.getCurrentItem();
                    int size = getBannerData().size();
                    if (current == 0) {
                        pager.setCurrentItem(size, false);
                    } else if (current == size + 1) {
                        pager.setCurrentItem(1, false);
                    }
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
                if (pageListener != null) {
                    pageListener.onScrollStateChanged(state);
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private boolean isLooping() {
        return loop && getBannerData().size() > 1;
    }

    public QDScrollBanner setViewCreator(final BannerViewCreator creator) {
        return setViewFactory(new ViewFactory() {
            @Override
            public View create(Context context, ViewGroup container, int viewType) {
                return creator.createView(context, container, viewType);
            }
        });
    }

    public QDScrollBanner setViewBinder(final BannerViewBinder viewBinder) {
        return setBinder(new BannerBinder() {
            @Override
            public void bind(View view, Object item, int position) {
                viewBinder.bindView(view, item, position);
            }
        });
    }

    public QDScrollBanner setOnItemClickListener(BannerItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public QDScrollBanner setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    /**
     * Replaces the items and shows the first one.
     */
    public void setData(List<?> data) {
        // Stopping first keeps a queued playTask from moving the pager while the list is replaced.
        stop();
        // Items are copied into BaseBanner's list, which the adapter reads directly; null data
        // leaves it empty.
        List<Object> bannerData = getBannerData();
        bannerData.clear();
        if (data != null) {
            bannerData.addAll(data);
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so the views
        // and click listeners pick up the new items.
        adapter.notifyDataSetChanged();
        // Page 1 holds the first real item when looping, page 0 otherwise.
        pager.setCurrentItem(isLooping() ? 1 : 0, false);
        if (pageListener != null) {
            pageListener.onDataUpdated(0, bannerData.size(), bannerData.isEmpty() ? null : bannerData.get(0));
        }
        start();
    }

    public ViewPager getPageView() {
        return pager;
    }

    @Override
    public void start() {
        // Returns while handler or adapter is still null, while already playing, and when there is
        // at most one page to move through.
        if (handler == null || !autoPlay || playing || adapter == null || adapter.getCount() <= 1) {
            return;
        }
        playing = true;
        handler.postDelayed(playTask, interval);
    }

    @Override
    public void stop() {
        playing = false;
        if (handler != null) {
            handler.removeCallbacks(playTask);
        }
    }

    /**
     * Selects a data position.
     */
    @Override
    public void setCurrentItem(int currentItem) {
        // Converts a data index to a pager page: item 0 is page 1 when looping.
        pager.setCurrentItem(isLooping() ? currentItem + 1 : currentItem);
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(pager.getCurrentItem());
    }

    @Override
    protected int toRealPosition(int position) {
        int size = getBannerData().size();
        // Empty data maps every page to 0, which also keeps the modulo below from dividing by
        // zero.
        if (size == 0) {
            return 0;
        }
        if (!isLooping()) {
            return position;
        }
        // Shifts by one for the leading copy and wraps around; adding size before the second
        // modulo keeps the result non-negative: ((0 - 1) % 3 + 3) % 3 = 2.
        return ((position - 1) % size + size) % size;
    }

    private class BannerAdapter extends PagerAdapter implements ItemProvider<Object> {

        @Override
        public int getCount() {
            int size = getBannerData().size();
            // Looping adds the two copy pages, e.g. 3 items give 5; otherwise there is one page
            // per item.
            return isLooping() ? size + 2 : size;
        }

        @Override
        public Object get(int position) {
            List<Object> data = getBannerData();
            return position >= 0 && position < data.size() ? data.get(position) : null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = toRealPosition(position);
            final Object item = get(real);
            // The view itself is the key handed back to the pager, and isViewFromObject compares
            // it by identity; viewType is always 0.
            final View view = viewFactory != null ? viewFactory.create(getContext(), container, 0) : createImageView(getContext());
            if (binder != null) {
                binder.bind(view, item, real);
            }
            // item and real are captured now, so a click reports the item the page was bound with.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item, real);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page stale, so notifyDataSetChanged always recreates pages
            // instead of keeping views bound to old items.
            return POSITION_NONE;
        }
    }
}
