/*
 * Shows one image from a special column detail item inside margins of 24dp top, 8dp bottom and
 * 16dp on each side. It loads through GlideLoaderUtil at the item's own size when the item gives
 * one.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.BitmapInfoItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

public class ImageHolder extends SpecialColumnDetailHolder {
    ImageView imageView;


    public ImageHolder(View itemView, Context context) {
        super(itemView, context);
        imageView = itemView.findViewById(R.id.img);
        // The cast needs the image's parent to be a RelativeLayout, since getLayoutParams returns
        // params of the parent's type.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dpToPx(24);
        layoutParams.bottomMargin = DensityUtil.dpToPx(8);
        layoutParams.leftMargin = DensityUtil.dpToPx(16);
        layoutParams.rightMargin = DensityUtil.dpToPx(16);
    }

    @Override
    public void bindData() {
        BitmapInfoItem bitmapInfoItem = item.getBitmapInfoItem();
        if (bitmapInfoItem != null) {
            // restore the masked scheme of the image url
            bitmapInfoItem.Url = bitmapInfoItem.Url.replace("****://", "http://");

            // The override size is used only when both Width and Height are non-empty strings.
            if (bitmapInfoItem.Width != null && bitmapInfoItem.Width.length() > 0
                    && bitmapInfoItem.Height != null && bitmapInfoItem.Height.length() > 0) {
                try {
                    GlideLoaderUtil.loadWithSizeOverride(imageView, bitmapInfoItem.Url,
                            0,0, 2,
                            Integer.parseInt(bitmapInfoItem.Width),
                            Integer.parseInt(bitmapInfoItem.Height));
                } catch (Exception e) {
                    // A width or height that is not a whole number, such as "640" with "auto",
                    // makes parseInt throw before the load starts. Control lands here, and the
                    // image loads without a size override.
                    GlideLoaderUtil.loadWithPlaceholder(imageView, bitmapInfoItem.Url,
                            0,0,  2);
                }
            } else {
                GlideLoaderUtil.loadWithPlaceholder(imageView, bitmapInfoItem.Url,
                        0,0, 2);
            }
        }
    }
}
