/*
 * Narrows Glide's RequestManager so that the builders it hands out are ImageRequestBuilder
 * instances and its stored options are ImageRequestOptions. as() is redirected to asType, which
 * constructs an ImageRequestBuilder directly. The load, asBitmap, asGif and asDrawable paths call
 * the inherited methods and cast their results. Those casts hold only when the inherited code
 * builds its builders through as(). setRequestOptions converts any other RequestOptions before
 * they are stored.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

    @Override
    public RequestBuilder<Drawable> load(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public RequestBuilder<Drawable> load(Uri uri) {
        return loadUri(uri);
    }

    /**
     * Every builder request made through as() lands here, including any the superclass makes
     * internally with as(); this is what lets the casting helpers below succeed.
     */
    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public RequestBuilder<Drawable> load(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestBuilder<Drawable> load(String url) {
        return loadString(url);
    }

    /**
     * Public so that a manager of this subclass can be created in place of a plain RequestManager;
     * all four arguments go to the superclass unchanged.
     */
    public ImageRequestManager(
            Glide glide,
            Lifecycle lifecycle,
            RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Builds the subclass builder from the inherited glide and context and this manager.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(
            Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * The cast succeeds only if super.asBitmap() yields an ImageRequestBuilder; otherwise it throws
     * ClassCastException. The same holds for the other casting helpers below.
     */
    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Each load helper calls super.load with the matching overload; the inherited load returns a
     * Drawable-typed builder, so the result is cast to ImageRequestBuilder<Drawable>.
     */
    public ImageRequestBuilder<Drawable> loadDrawable(
            Drawable model) {
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    public ImageRequestBuilder<Drawable> loadString(
            String model) {
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    public ImageRequestBuilder<Drawable> loadUri(
            Uri model) {
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    public ImageRequestBuilder<Drawable> loadObject(Object model) {
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    // Foreign options are wrapped so the manager always holds ImageRequestOptions
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // A plain RequestOptions is not stored itself: its settings are applied onto a new
        // ImageRequestOptions through withOptions, and that new object is what the superclass
        // keeps.
        if (requestOptions instanceof ImageRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new ImageRequestOptions().withOptions(requestOptions));
        }
    }
}
