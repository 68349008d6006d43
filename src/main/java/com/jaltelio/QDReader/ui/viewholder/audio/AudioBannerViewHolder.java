/*
 * Shows a rotating image banner from the bound item's config list, with a page indicator below it.
 * The constructor finds the indicator and banner and creates a page-exposure tracker once. The
 * tracker both reports exposed pages to the hosting BaseActivity and moves the indicator when the
 * page changes. bind, called after setItem, sizes the indicator and wires up the banner's view
 * creator, binder, page listener and click handler before handing it the data. Clicks open an
 * audio book, an audio topic or a link, depending on the entry's Type.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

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
import com.jaltelio.QDReader.ui.activity.AudioTopicActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;

import java.util.ArrayList;

public class AudioBannerViewHolder extends AudioBaseViewHolder {

    private Context context;
    private View headerView;
    private QDScrollBanner bannerView;
    private LeadingPointView pointView;
    private ViewPagerExposureListener tracker;

    public AudioBannerViewHolder(Context context, View itemView, View headerView, String pageName) {
        super(itemView, pageName);
        this.context = context;
        this.headerView = headerView;

        pointView = (LeadingPointView) itemView.findViewById(R.id.bookstore_smart_leadingpoint);
        pointView.setColors(R.color.white, R.color.book_store_66ffffff);

        bannerView = (QDScrollBanner) itemView.findViewById(R.id.scrollBanner);
        // The banner must already be found, because the tracker is built from bannerView's page
        // view.
        initTracker();
    }

    @Override
    public void bind() {
        final ArrayList<BookStoreAdItem> configs = item.getConfigList();
        // A null or empty config list leaves the banner untouched: nothing is created and no data
        // is set.
        if (configs == null) {
            return;
        }
        int bannerSize = item.getConfigList().size();
        if (bannerSize == 0) {
             return;
        } else if (bannerSize == 1) {
            pointView.setVisibility(View.GONE);
        } else if (bannerSize > 1) {
            pointView.setVisibility(View.VISIBLE);
        }
        pointView.init(0, configs.size());

        bannerView.setViewCreator(new BannerViewCreator() {
            @Override
            public View createView(final Context context, ViewGroup container, int viewType) {
                ImageView imageView = new ImageView(context);
                // Every page is a bare ImageView that fills the banner, with its image stretched
                // to fit.
                imageView.setId(R.id.layoutAD);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        }).setViewBinder(new BannerViewBinder() {

            @Override
            public void bindView(View view, Object data, int position) {
                // The entry is read from the captured config list by position, not from the data
                // argument.
                BookStoreAdItem item = configs.get(position);
                ImageView imageView = (ImageView) view;
                if (imageView != null && item != null) {
                    // Each entry is marked with its page position and the "banner" stat id when
                    // its page is bound, before its image loads.
                    item.Pos = position;
                    item.StatId = "banner";
                    GlideLoaderUtil.load(imageView, item.ImageUrl);
                }
            }
        }).setPageChangeListener(tracker)
                .setOnItemClickListener(new BannerItemClickListener<View, BookStoreAdItem>() {
                    @Override
                    public void onItemClick(View view, BookStoreAdItem data, int position) {
                        if (data != null) {
                            // 0:有声书，1:专辑，2:链接
                            if (data.Type == 0) {
                                QDAudioDetailActivity.start(context, data.Id);
                            } else if (data.Type == 1) {
                                AudioTopicActivity.start(context, data.Id);
                            } else if (data.Type == 2) {
                                openUrl(data.ActionUrl);
                            }
                        }
                    }
                }).setData(item.ConfigList);
    }

    private void initTracker() {
        // The guard means the tracker is built only once per holder.
        if (tracker == null) {
            tracker = new ViewPagerExposureListener(bannerView.getPageView(), new ExposureListener() {

                @Override
                public void onItemsExposed(ArrayList<Object> data) {
                    // Exposures are reported only when the holder's context is a BaseActivity,
                    // under the page name plus "_AD"; for example, a page name of "Audio" becomes
                    // "Audio_AD".
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(pageName + "_AD", data);
                    }
                }
            }, new ViewPagerExposureListener.PageChangeCallback() {
                @Override
                public void onPageChanged(int pageIndex) {
                    // Page changes reach the indicator only through this tracker, which is also
                    // set as the banner's page listener in bind.
                    pointView.setPosition(pageIndex);
                }
            });
        }
    }
}
