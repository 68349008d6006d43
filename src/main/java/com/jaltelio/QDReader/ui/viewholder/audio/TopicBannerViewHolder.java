/*
 * Shows a topic banner section: a header row that opens the special topic list, a ViewPager of
 * topic images, and a caption that follows the selected page. Each bind() rebuilds the pages from
 * item.ConfigList, skipping null entries, and installs a fresh pager adapter. The list of shown
 * entries is shared between the initial caption and a page-change listener, which is replaced on
 * each bind. Tapping a page opens that entry's topic screen.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.ItemProvider;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioTopicActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookStoreSpecialTopicActivity;

import java.util.ArrayList;

public class TopicBannerViewHolder extends AudioBaseViewHolder {
    private ViewPager viewPager;
    private TextView moreText;
    private TextView titleText;
    private TextView topicTitleText;
    LayoutInflater inflater;
    private RelativeLayout titleLayout;
    BaseActivity activity;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public TopicBannerViewHolder(View view, String pageName) {
        super(view, pageName);
        // The cast throws ClassCastException when the view's context is not a BaseActivity.
        activity = (BaseActivity) view.getContext();
        inflater = LayoutInflater.from( activity);
        moreText = itemView.findViewById(R.id.tvMore);
        titleText = itemView.findViewById(R.id.tvTitle);
        titleLayout = itemView.findViewById(R.id.titleLayout);
        viewPager = itemView.findViewById(R.id.viewPager);
        topicTitleText = itemView.findViewById(R.id.tvTopicTitle);
        // titleClickListener is a field initializer, which runs before this constructor body, so
        // it is already non-null here.
        titleLayout.setOnClickListener(titleClickListener);
    }

    @Override
    public void bind() {
        if(item != null){
            // The header always shows the fixed zhuangti string resource, not the item's own name.
            titleText.setText(activity.getResources().getString(R.string.zhuangti));
            TextViewUtil.applyBoldFont(titleText);
            titleLayout.setOnClickListener(titleClickListener);

            // When ConfigList is null or empty, the pager and caption keep whatever an earlier
            // bind set up.
            if (item.ConfigList != null && item.ConfigList.size() > 0) {
                // This cast throws ClassCastException when ConfigList is a List that is not an
                // ArrayList.
                final ArrayList<BookStoreAdItem> configs = (ArrayList<BookStoreAdItem>) item.ConfigList;
                final ArrayList<View> views = new ArrayList<>();
                final ArrayList<BookStoreAdItem> shown = new ArrayList<>();
                LayoutInflater mLi = LayoutInflater.from(activity);
                View view;
                for (int i = 0; i < configs.size(); i++) {
                    final BookStoreAdItem adItem = configs.get(i);
                    // Null entries are skipped; shown keeps the remaining entries in page order
                    // for the caption lookup.
                    if (adItem != null) {
                        // Pos is the index in ConfigList, counting skipped nulls. With [a, null,
                        // b], b gets Pos 2 but becomes page 1. These fields are written onto the
                        // shared config objects themselves.
                        adItem.Pos = i;
                        adItem.StatId = "imagepager";
                        // The page is inflated without a parent; the pager adapter adds it to the
                        // ViewPager when the page is instantiated.
                        view = mLi.inflate(R.layout.bookstore_viewpager_topic, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                        GlideLoaderUtil.loadWithPlaceholder(imageView, adItem.ImageUrl, 0, 0, 2);
                        views.add(view);
                        shown.add(adItem);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener captures this entry, so each page opens its own
                                // TopicId.
                                AudioTopicActivity.start(activity, adItem.TopicId);
                            }
                        });
                    }
                }
                // The old listener is removed because it holds the previous bind's shown list, and
                // it would keep rewriting the caption.
                if (pageChangeListener != null) {
                    viewPager.removeOnPageChangeListener(pageChangeListener);
                }
                // The first caption is taken from the first shown entry before any page change fires.
                if (!shown.isEmpty()) {
                    topicTitleText.setText(shown.get(0).ActionText);
                }
                // A new adapter over this bind's views replaces the old one, so pages from a
                // previous section are dropped.
                TopicPagerAdapter pagerAdapter = new TopicPagerAdapter(views);
                viewPager.setAdapter(pagerAdapter);
                // The pager returns to the first page to match the caption set from shown.get(0).
                viewPager.setCurrentItem(0);


                // Keep the topic title in sync with the selected page
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // position is a page index and indexes shown, which is in page order.
                        BookStoreAdItem embedConfig = shown.get(position);
                        topicTitleText.setText(embedConfig.ActionText);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                };
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
        }
    }

    /**
     * Attached only to titleLayout, so taps from that view always pass the id check and open the
     * special topic list.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.titleLayout) {
                BookStoreSpecialTopicActivity.start(activity, 0, 1);

            }
        }
    };

    /**
     * Serves the prebuilt page views in order. instantiateItem adds the view at a position to the
     * pager and returns that same view as the page key, and isViewFromObject matches by identity.
     */
    class TopicPagerAdapter extends PagerAdapter implements ItemProvider {
        private ArrayList<View> views;

        public TopicPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View view, final int position) {
            ((ViewPager) view).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public BookStoreAdItem getItem(int position) {
            return item == null ? null : item.ConfigList.get(position);
        }

        /**
         * Meets the ItemProvider contract by returning getItem for the position.
         */
        @Override
        public Object get(int position) {
            return getItem(position);
        }
    }
}
