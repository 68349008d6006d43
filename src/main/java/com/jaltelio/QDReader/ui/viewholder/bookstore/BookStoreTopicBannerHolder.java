/*
 * Binds a store section's list of topic entries into a horizontally scrolling banner and reports
 * which entries come into view. The constructor finds the banner and creates one exposure listener
 * on the banner's page view. When the section has entries, bindContent installs a view creator, a
 * binder that fills each page from the captured list, that same listener, and a click handler that
 * opens the entry's link. It then hands the list to the banner. Exposed entries go to the hosting
 * BaseActivity under the subtitle plus "_AD".
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.ViewPagerExposureListener;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.framework.widget.banner.QDScrollBanner;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerItemClickListener;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewBinder;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewCreator;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 书城-专题对应的ViewHolder
 */
public class BookStoreTopicBannerHolder extends BookStoreBaseViewHolder {

    private QDScrollBanner topicBanner;
    private ViewPagerExposureListener exposureTracker;

    public BookStoreTopicBannerHolder(View view, String subtitle) {
        super(view, subtitle);
        topicBanner = view.findViewById(R.id.sbTopic);
        // The tracker must exist before bindContent runs, because bindContent passes it to the
        // banner as its page change listener.
        initTracker();
    }

    @Override
    public void bindContent(int position) {
        if (dynamicItem == null) {
            return;
        }

        // A null or empty list returns early and leaves the banner with whatever data it was last
        // given.
        if (dynamicItem.ConfigList == null || dynamicItem.ConfigList.size() <= 0) {
            return;
        }
        final ArrayList<BookStoreAdItem> configList = dynamicItem.ConfigList;
        topicBanner.setViewCreator(new BannerViewCreator() {
            @Override
            public View createView(Context context, ViewGroup parent, int viewType) {
                return LayoutInflater.from(BookStoreTopicBannerHolder.this.context).inflate(R.layout.item_topic_scroll, parent, false);
            }
        }).setViewBinder(new BannerViewBinder() {
            @Override
            public void bindView(View view, Object item, int position) {
                TextView afterTextView = view.findViewById(R.id.bookstore_smart_topic_textview);
                TextView tagView = view.findViewById(R.id.tvTag);
                // The binder reads from the captured list by position rather than using the item
                // argument, so banner page positions must match list indices.
                BookStoreAdItem adItem = configList.get(position);
                if (adItem == null) {
                    return;
                }
                // Each bound entry is stamped with its page position, the section's SiteId and the
                // fixed StatId "topic", and these values are written again every time the page is
                // bound.
                adItem.Pos = position;
                adItem.SiteId = BookStoreTopicBannerHolder.this.dynamicItem.SiteId;
                adItem.StatId = "topic";
                // Empty fields are written as empty text, so a reused page view does not keep the
                // previous entry's text.
                afterTextView.setText(!TextUtils.isEmpty(adItem.ActionText) ? adItem.ActionText : "");
                tagView.setText(!TextUtils.isEmpty(adItem.ImageUrl) ? adItem.ImageUrl : "");
            }
        }).setPageChangeListener(exposureTracker).setOnItemClickListener(new BannerItemClickListener<View, BookStoreAdItem>() {
            @Override
            public void onItemClick(View view, BookStoreAdItem item, int position) {
                if (item != null) {
                    openLinkDefault(item.ActionUrl);
                }
            }
        }).setData(configList);
    }

    private void initTracker() {
        // The null check stops a second listener from being created. The null last argument means
        // no page change callback is given, unlike the pager holder.
        if (exposureTracker == null) {
            exposureTracker = new ViewPagerExposureListener(topicBanner.getPageView(), new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> items) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(subtitle + "_AD", items);
                    }
                }
            }, null);
        }
    }

}
