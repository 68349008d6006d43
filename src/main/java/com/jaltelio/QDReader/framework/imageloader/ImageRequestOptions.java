/*
 * Narrows Glide's RequestOptions so that each option-setting call returns this subclass. Each
 * overridden method forwards to a final helper, named with* for setters and copy* for the
 * argument-less transforms. The helper invokes the superclass method through super and casts the
 * result to ImageRequestOptions. ImageRequestManager depends on this type, since its
 * setRequestOptions wraps other options into a new instance via withOptions. The class is final,
 * so no further subclass can redirect the override-to-helper pairs.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    /**
     * The override returns whatever withSizeMultiplier returns, so callers typed as RequestOptions
     * still receive an ImageRequestOptions object whenever the cast inside succeeds.
     */
    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return withPlaceholder(resourceId);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    @Override
    public RequestOptions format(DecodeFormat decodeFormat) {
        return withDecodeFormat(decodeFormat);
    }

    /**
     * Generic option setter; the type parameter ties the value to the Option's type, e.g. an
     * Option<Boolean> needs a Boolean value, and withOption keeps that link.
     */
    @Override
    public <T> RequestOptions set(Option<T> option, T value) {
        return withOption(option, value);
    }

    @Override
    public RequestOptions transform(Transformation<Bitmap> transformation) {
        return withTransform(transformation);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return withDownsampleStrategy(downsampleStrategy);
    }

    /**
     * Merging another RequestOptions into this one goes through withOptions, the same helper
     * ImageRequestManager uses when it wraps foreign options.
     */
    @Override
    public RequestOptions apply(RequestOptions options) {
        return withOptions(options);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return withSkipMemoryCache(skip);
    }

    @Override
    public RequestOptions error(int resourceId) {
        return withError(resourceId);
    }

    /**
     * Forwards to withTransformation, whose body calls super.signature, so the key is stored as
     * the request signature.
     */
    @Override
    public RequestOptions signature(Key key) {
        return withTransformation(key);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions decode(Class<?> resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions useAnimationPool(boolean useAnimationPool) {
        return withUseAnimationPool(useAnimationPool);
    }

    /**
     * All copying goes through copy().
     */
    @Override
    public RequestOptions clone() {
        return copy();
    }

    @Override
    public RequestOptions disallowHardwareConfig() {
        return copyDisallowHardwareConfig();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return copyOptionalCenterCrop();
    }

    @Override
    public RequestOptions centerCrop() {
        return copyCenterCrop();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return copyOptionalFitCenter();
    }

    @Override
    public RequestOptions fitCenter() {
        return copyFitCenter();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return copyOptionalCenterInside();
    }

    @Override
    public RequestOptions dontAnimate() {
        return copyDontAnimate();
    }

    /**
     * lock follows the same cast-back pattern; whatever object the superclass returns must be an
     * ImageRequestOptions, or the cast throws ClassCastException.
     */
    @Override
    public RequestOptions lock() {
        return copyLock();
    }

    @Override
    public RequestOptions autoClone() {
        return copyAutoClone();
    }

    /**
     * Calls super.sizeMultiplier explicitly; an unqualified sizeMultiplier would hit the override
     * above, which calls this method again and overflows the stack, and the same holds for every
     * helper below.
     */
    public final ImageRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final ImageRequestOptions withSkipMemoryCache(boolean skip) {
        return (ImageRequestOptions) super.skipMemoryCache(skip);
    }

    public final ImageRequestOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (ImageRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public final ImageRequestOptions withDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final ImageRequestOptions withPriority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    public final ImageRequestOptions withPlaceholder(int resourceId) {
        return (ImageRequestOptions) super.placeholder(resourceId);
    }

    public final ImageRequestOptions withError(int resourceId) {
        return (ImageRequestOptions) super.error(resourceId);
    }

    public final ImageRequestOptions withUseAnimationPool(boolean useAnimationPool) {
        return (ImageRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * Example: withOverrideSize(300, 300) passes both sizes straight to super.override and returns
     * this type, so a chain such as withOverrideSize(300, 300).copyCenterCrop() stays typed as
     * ImageRequestOptions.
     */
    public final ImageRequestOptions withOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    /**
     * Backs signature(Key); the key goes unchanged to super.signature.
     */
    public final ImageRequestOptions withTransformation(Key key) {
        return (ImageRequestOptions) super.signature(key);
    }

    /**
     * Must stay super.clone(): a plain clone() reaches the override, which calls copy() again
     * without end.
     */
    public final ImageRequestOptions copy() {
        return (ImageRequestOptions) super.clone();
    }

    /**
     * T flows from the option to the value, so the compiler rejects a value of the wrong type
     * before it reaches super.set.
     */
    public final <T> ImageRequestOptions withOption(Option<T> option, T value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    public final ImageRequestOptions withResourceClass(Class<?> resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    public final ImageRequestOptions withDecodeFormat(DecodeFormat decodeFormat) {
        return (ImageRequestOptions) super.format(decodeFormat);
    }

    /**
     * Each copy* helper backs one of the no-argument overrides above, as paired in the override
     * bodies.
     */
    public final ImageRequestOptions copyDisallowHardwareConfig() {
        return (ImageRequestOptions) super.disallowHardwareConfig();
    }

    public final ImageRequestOptions withDownsampleStrategy(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    public final ImageRequestOptions copyOptionalCenterCrop() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    public final ImageRequestOptions copyCenterCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    public final ImageRequestOptions copyOptionalFitCenter() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    public final ImageRequestOptions copyFitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    public final ImageRequestOptions copyOptionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    /**
     * Accepts only bitmap transformations, matching the transform override, and passes the
     * argument through unchanged.
     */
    public final ImageRequestOptions withTransform(Transformation<Bitmap> bitmapTransformation) {
        return (ImageRequestOptions) super.transform(bitmapTransformation);
    }

    public final ImageRequestOptions copyDontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    /**
     * Called by ImageRequestManager.setRequestOptions on a fresh instance: the given options are
     * applied onto this object via super.apply, and the cast result is returned.
     */
    public final ImageRequestOptions withOptions(RequestOptions options) {
        return (ImageRequestOptions) super.apply(options);
    }

    public final ImageRequestOptions copyLock() {
        return (ImageRequestOptions) super.lock();
    }

    /**
     * Like the other copy helpers, casts the superclass result to ImageRequestOptions and throws
     * ClassCastException if the superclass returns another type.
     */
    public final ImageRequestOptions copyAutoClone() {
        return (ImageRequestOptions) super.autoClone();
    }
}
