/*
 * Delegates the crop to Glide's TransformationUtils.circleCrop, which sizes its result from
 * outWidth and outHeight, while the other transformations here keep the source size. The class has
 * no state, so every instance is equal to every other and shares one hash and one disk cache key
 * built from ID alone.
 */
package com.jaltelio.QDReader.framework.imageloader.transfor;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops a bitmap to the largest centred circle that fits the requested size.
 */
public class CircleCropTransformation extends BitmapTransformation {

    private static final String ID = "com.jaltelio.QDReader.framework.imageloader.transfor.CircleCropTransformation";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCropTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
