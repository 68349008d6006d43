/*
 * Shows the comic square's top banner: a scrolling row of images from the bound item's ad entries
 * with a dot indicator. The constructor styles the dots and creates one exposure listener on the
 * banner's page view. bindData sets the dot count, then installs a view creator, a binder that
 * fills each image from the captured list, that listener, and a click handler before handing over
 * the list. The listener reports exposed entries to the hosting BaseActivity under source plus
 * "_AD" and moves the active dot on each page change. Tapping an entry opens a comic detail, a
 * topic detail or a link, depending on its type.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.ViewPagerExposureListener;
import com.jaltelio.QDReader.component.entity.ComicSquareAdItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.banner.QDScrollBanner;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerItemClickListener;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewBinder;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewCreator;
import com.jaltelio.QDReader.framework.widget.customerview.LeadingPointView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorTopicDetailsActivity;

import java.util.ArrayList;

/**
 * 漫画广场-banner的ViewHolder
 */
public class ComicSquareBannerHolder extends ComicBaseHolder {

    private Context context;
    private ViewPagerExposureListener exposureTracker;
    private QDScrollBanner banner;
    private LeadingPointView pointView;
    private View rootView;

    public ComicSquareBannerHolder(Context context, View itemView, View rootView, String source) {
        super(itemView,source);
        this.context = context;
        this.rootView = rootView;
        pointView = itemView.findViewById(R.id.leading_point);
        pointView.setColors(R.color.white, R.color.book_store_66ffffff);
        banner = itemView.findViewById(R.id.scrollBanner);
        // The listener must exist before bindData, which passes it to the banner as its page
        // change listener.
        initTracker();
    }

    @Override
    public void bindData() {
        final ArrayList<ComicSquareAdItem> ItemList = item.getComicSquareAdItems();
        // A null or empty list returns early and leaves the banner and dots unchanged.
        if (ItemList == null) {
            return;
        }
        int size = ItemList.size();
        // One entry hides the dots; two or more show them.
        if (size == 0) {
            return;
        } else if (size == 1) {
            pointView.setVisibility(View.GONE);
        } else if (size > 1) {
            pointView.setVisibility(View.VISIBLE);
        }
        // On each bind the dots are reset to the first page, with one dot per entry.
        pointView.init(0, ItemList.size());
        banner.setViewCreator(new BannerViewCreator() {
            @Override
            public View createView(Context context, ViewGroup parent, int viewType) {
                // Each page is a plain ImageView that fills the page, is stretched with FIT_XY and
                // gets the layoutAD id.
                ImageView QDCenterAD = new ImageView(context);
                QDCenterAD.setId(R.id.layoutAD);
                QDCenterAD.setScaleType(ImageView.ScaleType.FIT_XY);
                QDCenterAD.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return QDCenterAD;
            }
        }).setViewBinder(new BannerViewBinder() {
            @Override
            public void bindView(View view, Object item, int position) {
                // The binder reads the entry from the captured list by position, not from the item
                // argument.
                ComicSquareAdItem adItem = ItemList.get(position);
                ImageView imgCenterAD = (ImageView) view;
                if (imgCenterAD == null || adItem == null) {
                    return;
                }
                // Each bound entry is stamped with its page position and the column name "banner"
                // before its image loads.
                adItem.Pos = position;
                adItem.Col = "banner";
                GlideLoaderUtil.loadWithPlaceholder(imgCenterAD, adItem.Image, R.drawable.v693_comic_square_cover_2_1, R.drawable.v693_comic_square_cover_2_1);
            }
        }).setPageChangeListener(exposureTracker).setOnItemClickListener(new BannerItemClickListener<View, ComicSquareAdItem>() {
            @Override
            public void onItemClick(View view, ComicSquareAdItem item, int position) {
                if (item == null) {
                    return;
                }
                // Type "0" opens a comic detail with data as the comic id. Type "1" opens a topic
                // detail with the entry's Id and Text. Type "2" routes data as a link through
                // openUrl. Any other type does nothing.
                if (item.type.equals("0")) {
                    // 跳转到漫画详情页
                    final String cmId = String.valueOf(item.data);
                    DalsaTorDetailActivity.start(context, cmId);
                } else if(item.type.equals("1")) {
                    DalsaTorTopicDetailsActivity.start(context, item.Id , item.Text);
                } else if(item.type.equals("2")) {
                    openUrl(item.data);
                }
            }
        }).setData(ItemList);
    }

    private void initTracker() {
        // The null check keeps one listener per holder, and its page callback keeps the dot
        // indicator in step with the banner.
        if (exposureTracker == null) {
            exposureTracker = new ViewPagerExposureListener(banner.getPageView(), new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> items) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(source + "_AD", items);
                    }
                }
            }, new ViewPagerExposureListener.PageChangeCallback() {
                @Override
                public void onPageChanged(int newPosition) {
                    pointView.setPosition(newPosition);
                }
            });
        }
    }

}
