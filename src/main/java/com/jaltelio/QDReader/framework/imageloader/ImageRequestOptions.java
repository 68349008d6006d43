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

/**
 * Every library setter is overridden to forward to a typed helper. Each helper calls the super
 * implementation and casts the result back to ImageRequestOptions, so chained calls keep the
 * subclass type. The cast throws ClassCastException if super returns any other RequestOptions
 * type.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    /**
     * a() and clone() both return copy(), so all copying goes through one method.
     */
    @Override
    public RequestOptions a() {
        return copy();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions a(int resourceId) {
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

    @Override
    public <T> RequestOptions set(Option<T> option, T value) {
        return withOption(option, value);
    }

    @Override
    public RequestOptions a(Transformation<Bitmap> transformation) {
        return withTransform(transformation);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return withDownsampleStrategy(downsampleStrategy);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        return withOptions(options);
    }

    @Override
    public RequestOptions a(boolean skip) {
        return withSkipMemoryCache(skip);
    }

    @Override
    public RequestOptions b(int resourceId) {
        return withError(resourceId);
    }

    /**
     * Forwarded to withTransformation, which sets the signature key, not a transformation.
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
    public RequestOptions b(boolean onlyRetrieveFromCache) {
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions c(boolean useAnimationPool) {
        return withUseAnimationPool(useAnimationPool);
    }

    /**
     * Nothing here throws; the throws clause only keeps the signature compatible with
     * Object.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public RequestOptions d() {
        return copyDontAnimate();
    }

    @Override
    public RequestOptions e() {
        return copyDontTransform();
    }

    @Override
    public RequestOptions f() {
        return copyDontCache();
    }

    @Override
    public RequestOptions g() {
        return copyOnlyRetrieveFromCache();
    }

    @Override
    public RequestOptions h() {
        return copyCenterCrop();
    }

    @Override
    public RequestOptions i() {
        return copyFitCenter();
    }

    @Override
    public RequestOptions j() {
        return copyCenterInside();
    }

    @Override
    public RequestOptions k() {
        return copyNoAnimation();
    }

    @Override
    public RequestOptions l() {
        return copyNoTransform();
    }

    /**
     * Helpers must call super explicitly. An unqualified call such as sizeMultiplier(...) resolves
     * to the override above, which calls back here and recurses until the stack overflows.
     */
    public final ImageRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final ImageRequestOptions withSkipMemoryCache(boolean skip) {
        return (ImageRequestOptions) super.a(skip);
    }

    public final ImageRequestOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (ImageRequestOptions) super.b(onlyRetrieveFromCache);
    }

    public final ImageRequestOptions withDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final ImageRequestOptions withPriority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    public final ImageRequestOptions withPlaceholder(int resourceId) {
        return (ImageRequestOptions) super.a(resourceId);
    }

    public final ImageRequestOptions withError(int resourceId) {
        return (ImageRequestOptions) super.b(resourceId);
    }

    public final ImageRequestOptions withUseAnimationPool(boolean useAnimationPool) {
        return (ImageRequestOptions) super.c(useAnimationPool);
    }

    public final ImageRequestOptions withOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    /**
     * Despite the name, this sets the request signature through super.signature.
     */
    public final ImageRequestOptions withTransformation(Key key) {
        return (ImageRequestOptions) super.signature(key);
    }

    /**
     * Must stay super.a(): a plain a() reaches the override, which calls copy() again without end.
     */
    public final ImageRequestOptions copy() {
        return (ImageRequestOptions) super.a();
    }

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
     * Each copy* helper backs one of the single-letter overrides d() through l(), as paired in the
     * override bodies above.
     */
    public final ImageRequestOptions copyDontAnimate() {
        return (ImageRequestOptions) super.d();
    }

    public final ImageRequestOptions withDownsampleStrategy(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    public final ImageRequestOptions copyDontTransform() {
        return (ImageRequestOptions) super.e();
    }

    public final ImageRequestOptions copyDontCache() {
        return (ImageRequestOptions) super.f();
    }

    public final ImageRequestOptions copyOnlyRetrieveFromCache() {
        return (ImageRequestOptions) super.g();
    }

    public final ImageRequestOptions copyCenterCrop() {
        return (ImageRequestOptions) super.h();
    }

    public final ImageRequestOptions copyFitCenter() {
        return (ImageRequestOptions) super.i();
    }

    public final ImageRequestOptions withTransform(Transformation<Bitmap> bitmapTransformation) {
        return (ImageRequestOptions) super.a(bitmapTransformation);
    }

    public final ImageRequestOptions copyCenterInside() {
        return (ImageRequestOptions) super.j();
    }

    public final ImageRequestOptions withOptions(RequestOptions options) {
        return (ImageRequestOptions) super.apply(options);
    }

    public final ImageRequestOptions copyNoAnimation() {
        return (ImageRequestOptions) super.k();
    }

    public final ImageRequestOptions copyNoTransform() {
        return (ImageRequestOptions) super.l();
    }
}
