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

/**
 * Overrides the library's load and as entry points so they return ImageRequestBuilder. as(Class)
 * is rerouted to asType, which constructs the subclass builder directly.
 */
public class ImageRequestManager extends RequestManager {

    @Override
    public RequestBuilder<Drawable> load(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public RequestBuilder<Drawable> load(Uri uri) {
        return loadUri(uri);
    }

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

    @Override
    public RequestBuilder<Bitmap> f() {
        return asBitmap();
    }

    @Override
    public RequestBuilder<GifDrawable> g() {
        return asGif();
    }

    @Override
    public RequestBuilder<Drawable> h() {
        return asDrawable();
    }

    public ImageRequestManager(
            Glide glide,
            Lifecycle lifecycle,
            RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Builds the subclass builder from the inherited a and b and this manager.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(
            Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    /**
     * The cast succeeds only if super.f() yields an ImageRequestBuilder; otherwise it throws
     * ClassCastException. The same holds for the other casting helpers below.
     */
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.f();
    }

    public ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>) super.g();
    }

    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.h();
    }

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
    protected void a(RequestOptions requestOptions) {
        // Options already of this type are passed on as they are, without copying.
        if (requestOptions instanceof ImageRequestOptions) {
            super.a(requestOptions);
        } else {
            // Copies the foreign options onto a fresh ImageRequestOptions; the instance passed in
            // is not handed to super.
            super.a(new ImageRequestOptions().withOptions(requestOptions));
        }
    }
}
