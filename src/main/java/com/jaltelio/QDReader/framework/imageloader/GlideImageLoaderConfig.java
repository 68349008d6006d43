/*
 * Holds the options for one image load, read-only once built. Builder collects them with chained
 * setters, and build copies each builder field into the private constructor. toBuilder seeds a
 * fresh Builder from a built config so a variant can be derived. ImageLoader reads the getters to
 * choose format, scale, effect, caching, priority, thumbnail, size and target. The nested enums
 * map the app's cache and priority names onto Glide's DiskCacheStrategy and Priority, Size carries
 * explicit pixel dimensions, and the static offlineMode flag is shared by every load rather than
 * stored per config.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.PreloadTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.ViewPropertyTransition;

public class GlideImageLoaderConfig {
    /**
     * ImageLoader acts only on 0 (centre-crop) and 1 (fit-centre); any other value adds no scale
     * option.
     */
    private int scaleType = 0;
    /**
     * ImageLoader checks the format flags in the order gif, bitmap, drawable, so asGif wins when
     * several are set; with none set the load still goes out as a drawable.
     */
    private boolean asBitmap;
    private boolean asDrawable;
    private boolean asGif;
    private Integer fallbackResId;
    private String fallbackUrl;
    private Integer placeholderResId;
    private Integer errorResId;
    private int sampleSize;
    private Size size;
    /**
     * Like every initialiser on these fields, this one is overwritten by the constructor, so a new
     * config gets the Builder's defaults instead (disk cache ALL, priority HIGH, radius 50,
     * borderWidth 90).
     */
    private DiskCache diskCache = DiskCache.ALL;
    private boolean preload;
    private boolean centerCrop;
    private boolean rounded;
    private boolean circle;
    private boolean grayscale;
    private boolean blur;
    /**
     * Corner radius in pixels for the rounded transformation; read only when rounded is true.
     */
    private int radius = 50;
    private int blurRadius = 8;
    private int borderWidth;
    private LoadPriority priority;
    /**
     * A value above 0 makes ImageLoader request a thumbnail at that fraction of full size first; 0
     * means no thumbnail.
     */
    private float thumbnailMultiplier;
    /**
     * When non-null, ImageLoader loads this string itself as a bitmap model and bypasses the
     * format, callback and target settings.
     */
    private String cacheKey;
    /**
     * These four alternative targets are tried by ImageLoader in this field order; it uses the
     * first non-null one and falls back to the ImageView only when all are null.
     */
    private SimpleTarget<Bitmap> bitmapTarget;
    private ViewTarget<? extends View, Drawable> viewTarget;
    private PreloadTarget customTarget;
    private BaseTarget preloadTarget;
    private ViewPropertyTransition.Animator transition;
    /**
     * Read on every load: while true and no network is available, ImageLoader restricts requests
     * to cached data.
     */
    public static boolean offlineMode;

    /**
     * Copies each Builder field in turn; a field skipped here would keep its initialiser value
     * above instead of the Builder's value.
     */
    private GlideImageLoaderConfig(Builder builder) {
        this.placeholderResId = builder.placeholderResId;
        this.errorResId = builder.errorResId;
        this.asDrawable = builder.asDrawable;
        this.sampleSize = builder.sampleSize;
        this.size = builder.size;
        this.scaleType = builder.scaleType;
        this.asGif = builder.asGif;
        this.asBitmap = builder.asBitmap;
        this.preload = builder.preload;
        this.diskCache = builder.diskCache;
        this.thumbnailMultiplier = builder.thumbnailMultiplier;
        this.cacheKey = builder.cacheKey;
        this.bitmapTarget = builder.bitmapTarget;
        this.viewTarget = builder.viewTarget;
        this.customTarget = builder.customTarget;
        this.preloadTarget = builder.preloadTarget;
        this.fallbackResId = builder.fallbackResId;
        this.transition = builder.transition;
        this.priority = builder.priority;
        this.centerCrop = builder.centerCrop;
        this.blurRadius = builder.blurRadius;
        this.circle = builder.circle;
        this.rounded = builder.rounded;
        this.radius = builder.radius;
        this.grayscale = builder.grayscale;
        this.blur = builder.blur;
        this.borderWidth = builder.borderWidth;
        this.fallbackUrl = builder.fallbackUrl;
    }

    /**
     * Lets a caller derive a variant, e.g. toBuilder(cfg).priority(LoadPriority.LOW).build() gives
     * cfg at low priority. Target and transition references are shared with the source config, not
     * duplicated.
     */
    public static Builder toBuilder(GlideImageLoaderConfig config) {
        Builder builder = new Builder();
        builder.placeholderResId = config.placeholderResId;
        builder.errorResId = config.errorResId;
        builder.asDrawable = config.asDrawable;
        builder.sampleSize = config.sampleSize;
        builder.size = config.size;
        builder.scaleType = config.scaleType;
        builder.asGif = config.asGif;
        builder.asBitmap = config.asBitmap;
        builder.preload = config.preload;
        builder.diskCache = config.diskCache;
        builder.thumbnailMultiplier = config.thumbnailMultiplier;
        builder.cacheKey = config.cacheKey;
        builder.bitmapTarget = config.bitmapTarget;
        builder.viewTarget = config.viewTarget;
        builder.customTarget = config.customTarget;
        builder.preloadTarget = config.preloadTarget;
        builder.fallbackResId = config.fallbackResId;
        builder.transition = config.transition;
        builder.priority = config.priority;
        builder.circle = config.circle;
        builder.rounded = config.rounded;
        builder.radius = config.radius;
        builder.grayscale = config.grayscale;
        builder.centerCrop = config.centerCrop;
        builder.blur = config.blur;
        builder.borderWidth = config.borderWidth;
        builder.fallbackUrl = config.fallbackUrl;
        return builder;
    }

    public SimpleTarget<Bitmap> getBitmapTarget() {
        return this.bitmapTarget;
    }

    public ViewTarget<? extends View, Drawable> getViewTarget() {
        return this.viewTarget;
    }

    public PreloadTarget getCustomTarget() {
        return this.customTarget;
    }

    public BaseTarget getPreloadTarget() {
        return this.preloadTarget;
    }

    public boolean isAsGif() {
        return this.asGif;
    }

    public int getScaleType() {
        return this.scaleType;
    }

    public boolean isAsBitmap() {
        return this.asBitmap;
    }

    public boolean isRounded() {
        return this.rounded;
    }

    public boolean isGrayscale() {
        return this.grayscale;
    }

    public boolean isCircle() {
        return this.circle;
    }

    public boolean isCenterCrop() {
        return this.centerCrop;
    }

    public boolean isBlur() {
        return this.blur;
    }

    public boolean isAsDrawable() {
        return this.asDrawable;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * SOURCE maps to Glide's RESOURCE strategy, which caches the decoded and transformed image,
     * and RESULT maps to DATA, which caches the unmodified fetched data; choose by the Glide
     * strategy, not by the name.
     */
    public enum DiskCache {
        NONE(DiskCacheStrategy.NONE),
        SOURCE(DiskCacheStrategy.RESOURCE),
        RESULT(DiskCacheStrategy.DATA),
        ALL(DiskCacheStrategy.ALL);

        private DiskCacheStrategy strategy;

        DiskCache(DiskCacheStrategy strategy) {
            this.strategy = strategy;
        }

        public DiskCacheStrategy getStrategy() {
            return this.strategy;
        }
    }

    /**
     * One-to-one wrapper of Glide's Priority; ImageLoader passes getPriority() to RequestOptions
     * unless offline mode forces a cache-only load.
     */
    public enum LoadPriority {
        LOW(Priority.LOW),
        NORMAL(Priority.NORMAL),
        HIGH(Priority.HIGH),
        IMMEDIATE(Priority.IMMEDIATE);

        Priority priority;

        LoadPriority(Priority priority) {
            this.priority = priority;
        }

        public Priority getPriority() {
            return this.priority;
        }
    }

    /**
     * ImageLoader wires this only for bitmap loads, plus the missing-file case in loadFile.
     */
    public interface LoadCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Exception exception);
    }

    public Integer getPlaceholderResId() {
        return this.placeholderResId;
    }

    public Integer getErrorResId() {
        return this.errorResId;
    }

    public Size getSize() {
        return this.size;
    }

    public boolean isPreload() {
        return this.preload;
    }

    public DiskCache getDiskCache() {
        return this.diskCache;
    }

    public LoadPriority getPriority() {
        return this.priority;
    }

    public float getThumbnailMultiplier() {
        return this.thumbnailMultiplier;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public int getBlurRadius() {
        return this.blurRadius;
    }

    public int getRadius() {
        return this.radius;
    }

    /**
     * Defaults are scaleType 0 (centre-crop), disk cache ALL, priority HIGH, radius 50 and
     * borderWidth 90; booleans start false and object fields null. Setters return this for
     * chaining, and each build call gives a new config.
     */
    public static class Builder {
        private Integer placeholderResId;
        private Integer errorResId;
        private boolean asDrawable;
        private int sampleSize;
        private Size size;
        private int scaleType = 0;
        private boolean asGif;
        private boolean asBitmap;
        private boolean preload;
        private GlideImageLoaderConfig.DiskCache diskCache = GlideImageLoaderConfig.DiskCache.ALL;
        private float thumbnailMultiplier;
        private String cacheKey;
        private SimpleTarget<Bitmap> bitmapTarget;
        private ViewTarget<? extends View, Drawable> viewTarget;
        private PreloadTarget customTarget;
        private BaseTarget preloadTarget;
        private Integer fallbackResId;
        private ViewPropertyTransition.Animator transition;
        private GlideImageLoaderConfig.LoadPriority priority = GlideImageLoaderConfig.LoadPriority.HIGH;
        private boolean centerCrop;
        private int blurRadius;
        private boolean circle;
        private boolean rounded;
        private int radius = 50;
        private boolean grayscale;
        private boolean blur;
        private int borderWidth = 90;
        private String fallbackUrl;

        /**
         * Null leaves the placeholder unset; ImageLoader applies it only when non-null.
         */
        public Builder placeholder(Integer resId) {
            this.placeholderResId = resId;
            return this;
        }

        public Builder error(Integer resId) {
            this.errorResId = resId;
            return this;
        }

        /**
         * A non-null size makes ImageLoader override the target's measured size with these pixel
         * dimensions.
         */
        public Builder size(Size size) {
            this.size = size;
            return this;
        }

        public Builder scaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder asBitmap(boolean asBitmap) {
            this.asBitmap = asBitmap;
            return this;
        }

        public Builder diskCache(GlideImageLoaderConfig.DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder priority(GlideImageLoaderConfig.LoadPriority priority) {
            this.priority = priority;
            return this;
        }

        public Builder circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public Builder rounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        /**
         * Read only together with rounded(true); the circle, grayscale and blur paths ignore it.
         */
        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder centerCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public GlideImageLoaderConfig build() {
            return new GlideImageLoaderConfig(this);
        }
    }

    /**
     * Plain width and height in pixels, passed straight to RequestOptions.override with no range
     * check.
     */
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }
    }
}
