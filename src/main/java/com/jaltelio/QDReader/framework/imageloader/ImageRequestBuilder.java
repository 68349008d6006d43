/*
 * Narrows Glide's RequestBuilder so that chained calls keep returning this subclass type. Each
 * overridden builder method (load, thumbnail, transition, listener, apply, clone) forwards to a
 * public named helper. Each helper calls the superclass method through super and casts the result
 * back to ImageRequestBuilder. The helpers must use super rather than the plain method name,
 * because the plain name now dispatches to the override, which would call the helper again and
 * recurse. The constructor is package-private, so only code in this package can create instances;
 * ImageRequestManager.asType is the shown creator.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return withThumbnail(thumbnailRequest);
    }

    @Override
    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return withTransitionOptions(transitionOptions);
    }

    @Override
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return withListener(requestListener);
    }

    /**
     * Routes option merging through applyOptions; the RequestOptions argument reaches the
     * inherited apply unchanged.
     */
    @Override
    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String url) {
        return loadString(url);
    }

    /**
     * clone() returns copy(). copy() must use super.clone(), or clone() and copy() would call
     * each other forever.
     */
    @Override
    public RequestBuilder<TranscodeType> clone() {
        return copy();
    }

    /**
     * Package-private; ties the builder to the given Glide instance, its owning RequestManager and
     * Context, and takes transcodeClass as the result type, e.g. Bitmap.class for bitmap loads.
     */
    ImageRequestBuilder(Glide glide,
                        RequestManager requestManager,
                        Class<TranscodeType> transcodeClass,
                        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public ImageRequestBuilder<TranscodeType> applyOptions(RequestOptions requestOptions) {
        // Uses super.apply, not apply: the apply override calls this method, so an unqualified
        // call would loop until the stack overflows.
        return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @SuppressWarnings("unchecked")
    public ImageRequestBuilder<TranscodeType> withTransitionOptions(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> withListener(
            RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @SuppressWarnings("unchecked")
    public ImageRequestBuilder<TranscodeType> withThumbnail(
            RequestBuilder<TranscodeType> thumbnailRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * Backs thumbnail(float); the float overload of super.thumbnail is chosen by the parameter
     * type, separate from the RequestBuilder overload used in withThumbnail.
     */
    public ImageRequestBuilder<TranscodeType> withSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    public ImageRequestBuilder<TranscodeType> loadObject(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> loadDrawable(Drawable model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * loadString, loadUri, loadDrawable and loadObject each pick the super.load overload that
     * matches their parameter's static type, so a String passed to loadObject goes to the Object
     * overload.
     */
    public ImageRequestBuilder<TranscodeType> loadString(String url) {
        return (ImageRequestBuilder<TranscodeType>) super.load(url);
    }

    public ImageRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    /**
     * Returns the inherited clone result cast to this type; if that result is not an
     * ImageRequestBuilder, the cast throws ClassCastException.
     */
    public ImageRequestBuilder<TranscodeType> copy() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }
}
