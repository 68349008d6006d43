/*
 * Pairs an image view with a long token; only the view can be read back.
 */
package com.jaltelio.QDReader.activity;

import android.widget.ImageView;

public class BookViewTag {
    private ImageView imageView;
    private long token;

    public BookViewTag(ImageView imageView, long token) {
        this.imageView = imageView;
        this.token = token;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
