/*
 * Shows cover images in a pager that loops without end and moves forward by one page every 5000
 * ms, but only while more than one item is present. The adapter reports Integer.MAX_VALUE pages
 * whenever the list is non-empty and maps each page index onto the list by modulo; the dot
 * indicator gets that mapped index. A touch down pauses auto-scroll and an up or cancel resumes
 * it. coverItems is shared by the adapter, the modulo mapping and the auto-scroll check, and
 * setCoverItems must be called before anything is shown.
 */
package com.jaltelio.QDReader.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltelio.QDReader.component.entity.AudioSquareCoverItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.customerview.LeadingPointView;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class QDBannerRollView extends FrameLayout {

    private QDViewPager viewPager;
    private LeadingPointView pointView;
    private ArrayList<AudioSquareCoverItem> coverItems;
    BannerPagerAdapter adapter;
    private View rootView;
    private AutoScrollTask autoScrollTask;
    /**
     * Raw pager index of the selected page, not reduced by modulo.
     */
    int currentPosition;

    @SuppressLint("ClickableViewAccessibility")
    public QDBannerRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager layout is inflated with no parent and then added as the child of this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_banner_roll, null);
        addView(rootView);
        viewPager = (QDViewPager) rootView.findViewById(R.id.viewpager);
        pointView = (LeadingPointView) rootView.findViewById(R.id.leading_point);
        autoScrollTask = new AutoScrollTask();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Example: raw page 7 with 3 items shows dot 1.
                pointView.setPosition(getRealPosition(currentPosition));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setNotInterceptIndex(1000);

        // Has no effect here because coverItems is still null; auto-scroll first starts from
        // setCoverItems.
        startAutoScroll();
        viewPager.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        startAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        startAutoScroll();
                        break;
                }
                // Returning false leaves the touch to the pager, so manual swiping still works
                // while the timer is paused.
                return false;
            }
        });
    }

    /**
     * Keeps the given list reference, rebuilds the pages, then tries to start auto-scroll; if the
     * task is already running its pending delay is not restarted.
     */
    public void setCoverItems(ArrayList<AudioSquareCoverItem> coverItems) {
        this.coverItems = coverItems;
        adapter.notifyDataSetChanged();
        startAutoScroll();
    }

    public void startAutoScroll() {
        if (coverItems != null && coverItems.size() > 1){
            autoScrollTask.start();
        }
    }

    public void stopAutoScroll() {
        autoScrollTask.stop();
    }

    /**
     * Returns 0 for a null or empty list so the indicator always gets a valid index.
     */
    private int getRealPosition(int position) {
        int realPosition = 0;
        if (coverItems != null && coverItems.size() > 0) {
            realPosition = position % coverItems.size();
        }
        return realPosition;
    }

    /**
     * Reposts itself every 5000 ms while running is true. The running flag makes start idempotent,
     * so repeated up events never queue a second copy, and stop removes the pending post and
     * clears the flag so a late run does nothing.
     */
    private class AutoScrollTask implements Runnable {

        boolean running = false;

        public void start() {
            if (!running) {
                running = true;
                removeCallbacks(AutoScrollTask.this);
                postDelayed(AutoScrollTask.this, 5000);
            }
        }

        public void stop() {
            if (running) {
                removeCallbacks(AutoScrollTask.this);
                running = false;
            }
        }

        @Override
        public void run() {
            if (running) {
                // Moves one raw index forward; since the count is Integer.MAX_VALUE, the modulo
                // mapping wraps the images back to the first.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(AutoScrollTask.this, 5000);
            }
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        /**
         * How many of the following getItemPosition calls answer POSITION_NONE, forcing those
         * pages to be rebuilt.
         */
        private int skipCount = 0;

        @Override
        public int getCount() {
            // Null and empty lists both give 0 pages; any non-empty list gives Integer.MAX_VALUE
            // so paging never reaches an end.
            int count = 0;
            if (coverItems == null){
                count = 0;
            }
            else {
                if (coverItems.size() > 0){
                    count = Integer.MAX_VALUE;
                }
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView imageView = null;
            if (coverItems != null && coverItems.size() > 0) {
                // The page's item is picked by modulo and stored as the ImageView's tag.
                final AudioSquareCoverItem item = coverItems.get(getRealPosition(position));
                imageView = new ImageView(viewPager.getContext());
                Logger.d("adurl:"+item.getPic());
                ImageLoader.load(imageView, item.getPic());
                imageView.setTag(item);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(imageView, 0);
            }
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Set to the full count, Integer.MAX_VALUE when items exist, so every existing page
            // reports POSITION_NONE and is recreated with the new data; with no items it is 0.
            skipCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Uses up one pending skip per call; after they are used up the default answer is
            // returned.
            if (skipCount > 0) {
                skipCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }
}
