/*
 * Shows the first item of the section's ConfigList as one image, after writing the section's
 * SiteId onto that item.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.view.View;
import android.widget.ImageView;

import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

/**
 * 图片的通用Holder
 *
 */

public class ImageViewHolder extends BookStoreBaseViewHolder {

    private ImageView imageView;

    public ImageViewHolder(View itemView, String subtitle) {
        super(itemView, subtitle);
        imageView = itemView.findViewById(R.id.ivPic);
    }

    @Override
    public void bindContent(int position) {
        if (dynamicItem != null) {
            final ArrayList<BookStoreAdItem> ads = dynamicItem.ConfigList;
            // A null or empty list, a null first item or a null ImageUrl leaves the image as it
            // was; items after the first are ignored.
            if (ads != null && ads.size() > 0) {
                BookStoreAdItem item = ads.get(0);
                if (item != null && item.ImageUrl != null) {
                    item.SiteId = dynamicItem.SiteId;
                    GlideLoaderUtil.loadWithPlaceholder(imageView, item.ImageUrl, 0, 0, 2);
                }
            }
        }
    }
}
