/*
 * Extends the feed row with a content area inflated into its stub: an image grid, a label counting
 * extra images, and an optional event banner with an icon and description. inflateExtra builds
 * these views and installs a loader that sizes each thumbnail by the grid's child count. bindData
 * then fills the grid through one adapter kept for the holder's life, opens the image gallery on
 * taps, and sets padding and margins by which sections are visible. Subclasses restyle the views
 * after calling inflateExtra and can change defaultIconRes to switch on remote event icons.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedNineImageItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogTrendActivityItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageInfo;
import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageView;
import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageViewAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDImageGalleryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 带九宫格图片的动态feed ViewHolder
 */

public class NineGridFeedViewHolder extends FeedViewHolder{
    protected NineGridImageView nineGridView;
    /**
     * Created on the first bind that has images and reused afterwards; each bind swaps in the
     * current item's list.
     */
    protected NineGridImageViewAdapter imageAdapter;
    protected TextView imgCountText;
    protected LinearLayout eventLayout;
    protected ImageView iconView;
    protected TextView descText;
    /**
     * Placeholder for the event icon; bindData loads the remote icon only when this equals
     * v7_qiqiu_lanse.
     */
    protected int defaultIconRes;

    public NineGridFeedViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, clickListener);
    }

    public NineGridFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void inflateExtra(){
        // A ViewStub can inflate only once, so this must run once per holder; every field below is
        // looked up inside the inflated layout.
        contentStub.setLayoutResource(R.layout.microblog_item_author_trend_feed_layout);
        View rootView = contentStub.inflate();
        nineGridView = (NineGridImageView) rootView.findViewById(R.id.nineGridView);
        // Grid width in pixels is the screen width less 64dp; for example, 1080px at density 3
        // gives 1080 - 192 = 888.
        final int imgSize =  ScreenUtil.getScreenWidth() - DensityUtil.dip2px(64.0f);
        nineGridView.setImageLoader(new NineGridImageView.ImageLoader () {
            @Override
            public void onDisplayImage(Context context, ImageView imageView, String url) {
                try {
                    // Where ImageView lacks setForeground the error is caught and the thumbnail
                    // goes without the stroke.
                    imageView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.bg_book_cover_stroke_1));
                } catch (NoSuchMethodError e) {
                    e.getStackTrace();
                }

                // A single child gets the full grid width and more children get a third, so 888
                // becomes 296 per image. A width of 0 or less, on a screen narrower than the
                // margin, falls back to 300.
                int width = imgSize;
                int childCount = nineGridView.getChildCount();
                if(childCount > 1){
                    width = imgSize / 3;
                }
                GlideLoaderUtil.loadWithSizeOverride(imageView, url, R.drawable.defaultcover, R.drawable.defaultcover,
                        2, width > 0 ? width : 300, width > 0 ? width : 300);
            }
        });
        imgCountText = (TextView) rootView.findViewById(R.id.tvImgCount);
        eventLayout = (LinearLayout) rootView.findViewById(R.id.layoutEvent);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        // Transparent by default; MicroBlogTrendViewHolder repaints it afterwards.
        descText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        defaultIconRes = R.drawable.v7_qiqiu_huise;
    }

    /**
     * item must not be null, since its getters are called directly; missing image data hides the
     * grid.
     */
    @Override
    public void bindData(int position, MicroBlogFeedItem item){
        super.bindData(position, item);

        MicroBlogFeedNineImageItem imgItem = item.getNineImageItem();
        if (imgItem != null && imgItem.getImageList() != null) {
            ArrayList<NineGridImageInfo> imageList = imgItem.getImageList();
            if(imageAdapter == null){
                // The tap callback turns the adapter's non-null entries into gallery items and
                // opens QDImageGalleryActivity at the tapped index, with the title shown and the
                // indicator hidden.
                imageAdapter = new NineGridImageViewAdapter(getContext(), imageList){
                    @Override
                    protected void onItemImageClick(Context context, NineGridImageView nineGridImageView, int index, List<NineGridImageInfo> imageInfo) {
                        if (imageInfo != null) {
                            Intent intent = new Intent(context, QDImageGalleryActivity.class);
                            ArrayList<ImageGalleryItem> list = new ArrayList<>();
                            for (int i = 0; i < imageInfo.size(); i++) {
                                NineGridImageInfo imageInfoItem = imageInfo.get(i);
                                if (imageInfoItem != null) {
                                    list.add(new ImageGalleryItem(imageInfoItem.getBigImageUrl(), imageInfoItem.getThumbnailUrl()));
                                }
                            }
                            intent.putExtra("images", list);
                            intent.putExtra("index", index);
                            intent.putExtra("showTitle", true);
                            intent.putExtra("showIndicator", false);
                            context.startActivity(intent);
                        }
                    }
                };
            }
            // Setting the list on every bind keeps a reused adapter from showing the previous
            // item's images.
            imageAdapter.setImageInfoList(imageList);
            nineGridView.setAdapter(imageAdapter);
            // The counter appears only past the grid's maximum; for example, 12 images against a
            // maximum of 9 formats gong_1d_tu with 12.
            if(imageList.size() > nineGridView.getMaxSize()){
                imgCountText.setText(String.format(getString(R.string.gong_1d_tu), imageList.size()));
                imgCountText.setVisibility(View.VISIBLE);
            }else {
                imgCountText.setVisibility(View.GONE);
            }
            nineGridView.setVisibility(imageList.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            nineGridView.setVisibility(View.GONE);
        }
        MicroBlogTrendActivityItem eventItem = item.getActivityItem();
        if(eventItem != null){
            eventLayout.setVisibility(View.VISIBLE);
            // The 16dp gap above the event appears only when the grid is showing above it.
            int topPadding = nineGridView.getVisibility() == View.VISIBLE ? DensityUtil.dip2px(16.0f) : 0;
            eventLayout.setPadding(0, topPadding, 0, 0);
            // Only a subclass that sets this default loads the remote icon; otherwise iconView
            // keeps its layout image.
            if(defaultIconRes == R.drawable.v7_qiqiu_lanse) {
                GlideLoaderUtil.loadWithPlaceholder(iconView, eventItem.getIconUrl(), defaultIconRes, defaultIconRes);
            }
            descText.setText(eventItem.getActivityDesc());
            // A subclass's click handler opens the action URL stored here.
            eventLayout.setTag(eventItem.getActionUrl());
        } else {
            eventLayout.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        int topMargin = 0;
        // With both grid and event hidden, bottomLayout moves up 10dp; resetting it to 0 otherwise
        // stops a recycled row from keeping an old shift.
        if(nineGridView.getVisibility() != View.VISIBLE && eventLayout.getVisibility() != View.VISIBLE){
            topMargin = -DensityUtil.dip2px(10.0f);
        }
        lp.topMargin = topMargin;
        bottomLayout.setLayoutParams(lp);
    }
}
