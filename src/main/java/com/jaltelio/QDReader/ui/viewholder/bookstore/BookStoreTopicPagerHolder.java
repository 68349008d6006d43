/*
 * Binds a store topic section: a header row with a fixed title and an optional "more" link, and a
 * ViewPager of image pages with a caption that follows the current page. bindContent fills the
 * header first. If there are entries, it inflates one page per non-null entry and wires each
 * page's click to open its link and log a tracking event. It then installs a TopicPagerAdapter
 * over those prebuilt views and replaces any earlier exposure listener with a new one. That
 * listener reports exposed entries to the hosting BaseActivity and rewrites the caption on each
 * page change.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.ViewPagerExposureListener;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.ItemProvider;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 书城-专题对应的ViewHolder
 */
public class BookStoreTopicPagerHolder extends BookStoreBaseViewHolder {

    private TextView moreTextView;
    private TextView titleTextView;
    private RelativeLayout titleLayout;
    private ViewPager viewPager;
    private TextView topicTitleView;
    private ViewPagerExposureListener pageExposureListener;

    public BookStoreTopicPagerHolder(View view, String subtitle) {
        super(view, subtitle);
        moreTextView = rootView.findViewById(R.id.tvMore);
        titleTextView = rootView.findViewById(R.id.tvTitle);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        viewPager = rootView.findViewById(R.id.viewPager);
        topicTitleView = rootView.findViewById(R.id.tvTopicTitle);
        // titleClickListener is an instance field initializer, so it already holds its listener
        // when this constructor body runs.
        titleLayout.setOnClickListener(titleClickListener);
    }

    @Override
    public void bindContent(int position) {
        if (dynamicItem == null) {
            return;
        }

        // 标题
        titleTextView.setText(context.getResources().getString(R.string.zhuangti));
        // moreTextView
        String moreTitle = "";
        // moreTitle stays empty when ActionTitle is null or empty, which clears any text from an
        // earlier bind.
        if (dynamicItem.ActionTitle != null && !TextUtils.isEmpty(dynamicItem.ActionTitle)) {
            moreTitle = dynamicItem.ActionTitle;
        }
        moreTextView.setText(moreTitle);
        TextViewUtil.applyBoldFont(titleTextView);
        // moreTextView是否隐藏
        String moreUrl = dynamicItem.ActionUrl;
        // A missing link, an empty one, or the literal text "null" in any letter case hides the
        // "more" label and disables the header row, so tapping the row does not run
        // titleClickListener.
        if (moreUrl == null || TextUtils.isEmpty(moreUrl) || moreUrl.equalsIgnoreCase("null")) {
            moreTextView.setVisibility(View.GONE);
            titleLayout.setEnabled(false);
        } else {
            moreTextView.setVisibility(View.VISIBLE);
            titleLayout.setEnabled(true);
        }
        titleLayout.setOnClickListener(titleClickListener);

        // Without entries the header is still bound, but the pager keeps whatever adapter it had.
        if (dynamicItem.ConfigList == null || dynamicItem.ConfigList.size() <= 0) {
            return;
        }
        final ArrayList<BookStoreAdItem> list = dynamicItem.ConfigList;
        LayoutInflater inflater = LayoutInflater.from(context);
        ArrayList<View> pageViews = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final BookStoreAdItem adItem = list.get(i);
            if (adItem == null) {
                continue;
            }
            // Each entry is stamped with the section's SiteId and its index in the list before its
            // page is built.
            adItem.SiteId = dynamicItem.SiteId;
            adItem.Pos = i;
            View view = inflater.inflate(R.layout.bookstore_viewpager_topic, viewPager, false);
            ImageView imageView = view.findViewById(R.id.imageView);
            GlideLoaderUtil.loadWithPlaceholder(imageView, adItem.ImageUrl, 0, 0, 2);
            pageViews.add(view);

            // The loop index is copied into a final local so the anonymous click listener can use
            // it.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adItem != null) {
                        openLinkDefault(adItem.ActionUrl);
                        // The site type setting is parsed as an integer, defaulting to "0" when
                        // unset, and turned into a category name that ends the event name. For the
                        // entry at index 2, the event is sourceName + "_yediguanggao_2_" followed
                        // by that category name.
                        int groupType = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
                        UedasUidLoader.track(sourceName + "_yediguanggao_" + index + "_" + DateFormatUtil.categoryName(groupType),
                                false,
                                new IdNamePair(20161022, adItem.ActionUrl),
                                new IdNamePair(20161021, String.valueOf(dynamicItem.GroupPosition)));
                    }
                }
            });
        }
        // The caption starts with the first entry's ActionText and is updated afterwards by the
        // page change callback below.
        topicTitleView.setText(list.get(0).ActionText);
        viewPager.setAdapter(new TopicPagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        // Removing the previous listener before adding the new one stops a rebound holder from
        // reporting exposure and page changes more than once.
        if (pageExposureListener != null) {
            viewPager.removeOnPageChangeListener(pageExposureListener);
        }
        pageExposureListener = new ViewPagerExposureListener(viewPager, new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> items) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).withList(subtitle + "_AD", items);
                }
            }
        }, new ViewPagerExposureListener.PageChangeCallback() {
            @Override
            public void onPageChanged(int newPosition) {
                // The callback looks up the caption in the same list by the new page position.
                BookStoreAdItem item = list.get(newPosition);
                if (item != null) {
                    topicTitleView.setText(item.ActionText);
                }
            }
        });
        viewPager.addOnPageChangeListener(pageExposureListener);
    }

    // 点击“更多”按钮
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check makes this listener act only for the header row. It opens the section's
            // link and logs a fixed event.
            if (v.getId() == R.id.titleLayout) {
                // Nothing happens when no section is bound or the section has no link.
                if (dynamicItem == null || dynamicItem.ActionUrl == null) {
                    return;
                }
                openLinkDefault(dynamicItem.ActionUrl);
                UedasUidLoader.track("qd_B66", false);
            }
        }
    };

    /**
     * Serves the prebuilt page views in order. instantiateItem returns the view itself, which is
     * why isViewFromObject compares by identity. The ItemProvider get method maps a page position
     * to the section's entry at that index.
     */
    class TopicPagerAdapter extends PagerAdapter implements ItemProvider {

        private ArrayList<View> views;

        public TopicPagerAdapter(ArrayList<View> list) {
            this.views = list;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object get(int position) {
            return getConfigItem(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateView(container, position);
        }

        public View instantiateView(ViewGroup container, int position) {
            View view = views.get(position);
            // The same view object is added when the pager instantiates this position, and
            // destroyItem removes it again when the page leaves.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public BookStoreAdItem getConfigItem(int position) {
            // Returns null while no section is bound; otherwise returns the ConfigList entry at
            // the given position.
            if (dynamicItem == null) {
                return null;
            } else {
                return dynamicItem.ConfigList.get(position);
            }
        }
    }

}
