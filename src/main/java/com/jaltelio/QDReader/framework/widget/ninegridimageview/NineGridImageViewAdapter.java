/*
 * Holds the context and image list that a NineGridImageView reads when the adapter is set. It
 * builds each cell's ImageView, and the subclass decides what a cell click does.
 */
package com.jaltelio.QDReader.framework.widget.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Images of a {@link NineGridImageView}, and what a click on one of them does.
 */
public abstract class NineGridImageViewAdapter {
    private Context context;
    private List<NineGridImageInfo> imageInfo;

    public NineGridImageViewAdapter(Context context, List<NineGridImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    protected abstract void onItemImageClick(Context context, NineGridImageView nineGridImageView, int index, List<NineGridImageInfo> imageInfo);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the square cell and cuts off whatever sticks out, whatever the
        // picture's shape.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public List<NineGridImageInfo> getImageInfo() {
        return imageInfo;
    }

    /**
     * Does not rebuild the grid; only a later click, which reads this list, or a new setAdapter
     * sees the new list.
     */
    public void setImageInfoList(List<NineGridImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
    }

    public Context getContext() {
        return context;
    }
}
