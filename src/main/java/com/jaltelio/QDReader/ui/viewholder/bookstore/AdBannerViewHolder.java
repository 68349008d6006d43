/*
 * Shows a section's ConfigList of ad images as a swiping banner with a dot indicator. The
 * constructor finds the indicator and the banner, then builds one exposure tracker on the banner's
 * page view. bindContent sets up the banner in one chained call: a view creator, a binder that
 * loads each item's image, the tracker as page-change listener, and a click handler. It then hands
 * the banner the list. The tracker shares state with the indicator: it reports exposed items to
 * the hosting BaseActivity under the subtitle plus "_AD", and moves the indicator's dot on each
 * page change.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.ViewPagerExposureListener;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.banner.QDScrollBanner;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerItemClickListener;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewBinder;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewCreator;
import com.jaltelio.QDReader.framework.widget.customerview.LeadingPointView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 格式一致的图片banner区
 */

public class AdBannerViewHolder extends BookStoreBaseViewHolder {
    /**
     * Page indicator dots; they are shown only when the banner has more than one page.
     */
    private LeadingPointView leadingPoint;
    private QDScrollBanner banner;
    /**
     * Built once in initTracker. The banner receives it on every bind through
     * setPageChangeListener.
     */
    private ViewPagerExposureListener tracker;

    public AdBannerViewHolder(View rootView, String subtitle) {
        super(rootView, subtitle);
        leadingPoint = rootView.findViewById(R.id.bookstore_smart_leadingpoint);
        leadingPoint.setColors(R.color.white, R.color.book_store_66ffffff);
        banner = rootView.findViewById(R.id.sbBanner);
        // Must run after banner is assigned, because initTracker reads banner.getPageView();
        // calling it first would dereference a null banner.
        initTracker();
    }

    @Override
    public void bindContent(int position) {
        // A null list returns without touching the banner, so it keeps whatever it showed before;
        // an empty list also returns early.
        final ArrayList<BookStoreAdItem> configList = dynamicItem.ConfigList;
        if (configList != null) {
            int count = configList.size();
            // One item hides the dots; two or more show them. For example, 3 ads give a visible
            // indicator with 3 dots.
            if (count == 0) {
                return;
            } else if (count == 1) {
                leadingPoint.setVisibility(View.GONE);
            } else if (count > 1) {
                leadingPoint.setVisibility(View.VISIBLE);
            }
            // Each bind resets the indicator to dot 0 with one dot per item, matching the fresh
            // data given to the banner below.
            leadingPoint.init(0, configList.size());


            // Each setter returns an object that takes the next call, so creator, binder,
            // listener, click handler and data are applied in this order on every bind.
            banner.setViewCreator(new BannerViewCreator() {
                        @Override
                        public View createView(Context context, ViewGroup viewGroup, int position) {
                            // Every page is a plain ImageView that fills the page; FIT_XY
                            // stretches the image to the page whatever its aspect ratio.
                            ImageView imageView = new ImageView(context);
                            imageView.setId(R.id.layoutAD);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));

                            return imageView;
                        }
                    }).setViewBinder(new BannerViewBinder() {
                        @Override
                        public void bindView(View view, Object o, int position) {
                            ImageView imageView = (ImageView) view;
                            // The item is read from configList by page index, captured at bind
                            // time, rather than from the Object argument.
                            BookStoreAdItem item = configList.get(position);
                            if (imageView != null && item != null) {
                                // Records the page index and the section's SiteId on the item
                                // itself before its image is loaded.
                                item.Pos = position;
                                item.SiteId = dynamicItem.SiteId;
                                GlideLoaderUtil.load(imageView, item.ImageUrl);
                            }
                        }

                    }).setPageChangeListener(tracker)
                    .setOnItemClickListener(new BannerItemClickListener<View, BookStoreAdItem>() {
                        @Override
                        public void onItemClick(View v, BookStoreAdItem item, int position) {
                            if (item != null) {
                                // Opens the tapped item's ActionUrl; a null item is ignored.
                                openLinkDefault(item.ActionUrl);
                            }
                        }
                    }).setData(dynamicItem.ConfigList);
        }
    }

    private void initTracker() {
        // The null check keeps a single tracker per holder even if initTracker were called again.
        if (tracker == null) {
            tracker = new ViewPagerExposureListener(banner.getPageView(), new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> objs) {
                    // Exposures are reported only when the context is a BaseActivity; for any
                    // other context they are dropped.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(subtitle + "_AD", objs);
                    }
                }
            }, new ViewPagerExposureListener.PageChangeCallback() {
                @Override
                public void onPageChanged(int position) {
                    // Keeps the indicator dot in step with the page the banner has moved to.
                    leadingPoint.setPosition(position);
                }
            });
        }
    }
}
