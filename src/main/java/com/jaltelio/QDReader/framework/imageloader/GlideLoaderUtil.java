/*
 * Static shortcuts that turn common call patterns into a GlideImageLoaderConfig and hand it to
 * ImageLoader, so callers pass only a URL or book id plus a few resource ids. Most helpers build
 * bitmap configs with full disk caching at HIGH priority. The cover helpers first derive the URL
 * from a CoverType and book id through CoverUrlBuilder, use NORMAL priority, and put a successful
 * bitmap into ImageCache. The last two helpers call Glide directly and so skip ImageLoader's
 * offline check and default options.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.imageloader.transfor.RoundedCornersTransformation;

public class GlideLoaderUtil {
    /**
     * Uses ImageLoader.defaultConfig, whose placeholder and error ids were fixed when ImageLoader
     * was initialised.
     */
    public static void load(ImageView target, String url) {
        ImageLoader.load(target, url);
    }

    public static void loadWithPlaceholder(ImageView target, String url, int placeholder, int errorImg) {
        loadWithPlaceholder(target, url, placeholder, errorImg, 0);
    }

    /**
     * scaleType 0 centre-crops and 1 fit-centres; other values leave Glide's default scaling.
     */
    public static void loadWithPlaceholder(ImageView target, String url, int placeholder, int errorImg, int scaleType) {
        ImageLoader.loadWithConfig(target, url, (new GlideImageLoaderConfig.Builder())
                .scaleType(scaleType)
                .asBitmap(true)
                .placeholder(Integer.valueOf(placeholder))
                .error(Integer.valueOf(errorImg))
                .diskCache(GlideImageLoaderConfig.DiskCache.ALL)
                .priority(GlideImageLoaderConfig.LoadPriority.HIGH).build(), null);
    }

    /**
     * width and height replace the view's measured size, e.g. 120 and 160 decode a 120x160 px
     * bitmap whatever the ImageView's layout.
     */
    public static void loadWithSizeOverride(ImageView target, String url, int placeholderResId, int errorResId, int scaleType, int width, int height) {
        ImageLoader.loadWithConfig(target, url, (new GlideImageLoaderConfig.Builder())
                .scaleType(scaleType)
                .asBitmap(true)
                .placeholder(Integer.valueOf(placeholderResId))
                .error(Integer.valueOf(errorResId))
                .diskCache(GlideImageLoaderConfig.DiskCache.ALL)
                .priority(GlideImageLoaderConfig.LoadPriority.HIGH)
                .size(new GlideImageLoaderConfig.Size(width, height)).build(), null);
    }

    public static void loadCover(CoverType type, long bookId, ImageView imageView, int defaultCover, int defaultError) {
        loadCoverWithScaleType(type, bookId, imageView, defaultCover, defaultError, 0);
    }

    public static void loadCoverWithScaleType(CoverType type, long bookId, ImageView imageView, int defaultCover, int defaultError, int scaleType) {
        loadCoverWithCallback(type, bookId, imageView, defaultCover, defaultError, scaleType, null);
    }

    /**
     * The switch covers all four CoverType values, so coverUrl leaves it non-empty unless
     * CoverUrlBuilder returns an empty string; a null type throws before any load starts.
     */
    public static void loadCoverWithCallback(CoverType type, long bookId, ImageView imageView, int defaultCover, int defaultError, int scaleType, GlideImageLoaderConfig.LoadCallback callback) {
        String coverUrl = "";
        switch (type) {
            case BOOK:
                coverUrl = CoverUrlBuilder.getBookCoverUrl(bookId);
                break;
            case AUDIO:
                coverUrl = CoverUrlBuilder.getAudioCoverUrl(bookId);
                break;
            case AUDIO_SQUARE:
                coverUrl = CoverUrlBuilder.getAudioSquareCoverUrl(bookId);
                break;
            case COMIC:
                coverUrl = CoverUrlBuilder.getComicCoverUrl(bookId);
                break;
        }
        // Copied into a variable that is never reassigned so the anonymous callback can capture
        // it; the ImageCache key is the same URL that was loaded.
        String finalUrl = coverUrl;
        // asBitmap(true) matters here: ImageLoader attaches a LoadCallback only to bitmap loads,
        // so without it neither the cache write nor the caller's callback would run.
        ImageLoader.loadWithConfig(imageView, coverUrl, (new GlideImageLoaderConfig.Builder())
                .scaleType(scaleType)
                .asBitmap(true)
                .placeholder(Integer.valueOf(defaultCover))
                .error(Integer.valueOf(defaultError))
                .diskCache(GlideImageLoaderConfig.DiskCache.ALL)
                .priority(GlideImageLoaderConfig.LoadPriority.NORMAL)
                .build(), new GlideImageLoaderConfig.LoadCallback() {
            @Override
            public void onSuccess(Bitmap resource) {
                // A recycled bitmap can no longer be drawn, so it is kept out of ImageCache; the
                // caller's callback still receives it.
                if (resource != null && !resource.isRecycled()) {
                    ImageCache.putBitmap(finalUrl, resource);
                }
                if (callback != null) {
                    callback.onSuccess(resource);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public enum CoverType {
        BOOK,
        AUDIO,
        COMIC,
        AUDIO_SQUARE;
    }

    public static void loadDefault(ImageView targetImageView, String url) {
        // Reads the ImageLoader default ids at call time, so later assignments to them take effect
        // here, unlike defaultConfig.
        loadCircle(targetImageView, url, ImageLoader.defaultPlaceholderResId, ImageLoader.defaultErrorResId);
    }

    /**
     * Both circle and centerCrop are set; ImageLoader's effect chain checks circle first, so the
     * circle crop is the effect applied, while scaleType 0 already adds centre-crop.
     */
    public static void loadCircle(ImageView targetImageView, String url, int placeholderResId, int errorResId) {
        ImageLoader.loadWithConfig(targetImageView, url, (new GlideImageLoaderConfig.Builder())
                .scaleType(0)
                .asBitmap(true)
                .centerCrop(true)
                .placeholder(Integer.valueOf(placeholderResId))
                .error(Integer.valueOf(errorResId))
                .circle(true)
                .diskCache(GlideImageLoaderConfig.DiskCache.ALL)
                .priority(GlideImageLoaderConfig.LoadPriority.HIGH)
                .build(), null);
    }

    /**
     * Rounds all four corners by defaultRadius px with no margin; rounded is first in the effect
     * chain, so it beats the centerCrop flag.
     */
    public static void loadRounded(ImageView targetImageView, String url, int defaultRadius, int placeholderResId, int errorResId) {
        ImageLoader.loadWithConfig(targetImageView, url, (new GlideImageLoaderConfig.Builder())
                .scaleType(0)
                .asBitmap(true)
                .centerCrop(true)
                .placeholder(Integer.valueOf(placeholderResId))
                .error(Integer.valueOf(errorResId))
                .rounded(true)
                .radius(defaultRadius)
                .diskCache(GlideImageLoaderConfig.DiskCache.ALL)
                .priority(GlideImageLoaderConfig.LoadPriority.HIGH)
                .build(), null);
    }

    /**
     * Bypasses ImageLoader: only the top corners are rounded (radius defaultRadius, margin 0),
     * with Glide's default caching and no offline-mode check or hardware-bitmap restriction.
     */
    public static void loadRoundedTop(ImageView targetImageView, String url, int defaultRadius, int placeholderResId, int errorResId) {
        Glide.with(targetImageView.getContext()).load(url).apply(new RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .transform(new RoundedCornersTransformation(defaultRadius, 0, RoundedCornersTransformation.CornerType.TOP))).into(targetImageView);
    }

    /**
     * Radius, placeholder and error are each applied only when above 0, so passing 0 skips that
     * option; AUTOMATIC lets Glide choose what to keep on disk for each source.
     */
    public static void loadWithOptions(ImageView targetImageView, String defaultUrl, int defaultRadius, int placeholderResId, int errorResId) {
        RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        if (defaultRadius > 0)
            options.transform(new RoundedCorners(defaultRadius));
        if (placeholderResId > 0)
            options.placeholder(placeholderResId);
        if (errorResId > 0)
            options.error(errorResId);
        Glide.with(targetImageView.getContext()).load(defaultUrl).apply(options).into(targetImageView);
    }
}
