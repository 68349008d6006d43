/*
 * Holds the one ImageView of an image cell, looked up once from the inflated item layout so
 * binding code can set it directly.
 */
package com.jaltelio.QDReader.ui.viewholder.dynamic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jaltelio.QDReader.traditional.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_view);
    }

}
