/*
 * Single entry point that turns a model (URL string or File) and a GlideImageLoaderConfig into one
 * Glide request. load, loadWithConfig and loadFile normalise their input and funnel into
 * loadInternal. loadInternal picks the decode format, adds scale and effect options, and applies
 * offline, cache, priority, thumbnail, placeholder, error and size settings. It then optionally
 * hooks a LoadCallback and sends the request to the configured target or the ImageView. Further
 * helpers preload bitmaps, load arbitrary models, and pause, resume or clear Glide work, with
 * defaultConfig and the two default ids as static state shared by all callers.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.transfor.BlurTransformation;
import com.jaltelio.QDReader.framework.imageloader.transfor.BorderTransformation;
import com.jaltelio.QDReader.framework.imageloader.transfor.CircleCropTransformation;
import com.jaltelio.QDReader.framework.imageloader.transfor.GrayscaleTransformation;
import com.jaltelio.QDReader.framework.imageloader.transfor.RoundedCornersTransformation;

import java.io.File;

public class ImageLoader {
    public static int defaultPlaceholderResId;

    public static int defaultErrorResId;
    /**
     * Built once during class initialisation from the two ids as they are then (0, since nothing
     * assigns them earlier); assigning the ids later does not change this config.
     */
    public static GlideImageLoaderConfig defaultConfig = (new GlideImageLoaderConfig.Builder())
            .scaleType(0).asBitmap(true).placeholder(Integer.valueOf(defaultPlaceholderResId)).error(Integer.valueOf(defaultErrorResId)).diskCache(GlideImageLoaderConfig.DiskCache.ALL)
            .priority(GlideImageLoaderConfig.LoadPriority.HIGH).build();

    /**
     * A null URL becomes an empty string rather than reaching loadInternal, which throws on a null
     * model.
     */
    public static void load(final ImageView target, String imageUrl) {
        if (imageUrl == null)
            imageUrl = "";
        loadInternal(target.getContext(), target, imageUrl, defaultConfig, null);
    }

    public static void loadWithConfig(final ImageView target, String imageUrl, GlideImageLoaderConfig config, GlideImageLoaderConfig.LoadCallback loadCallback) {
        if (imageUrl == null)
            imageUrl = "";
        loadInternal(target.getContext(), target, imageUrl, config, loadCallback);
    }

    public static void loadFile(final ImageView target, File file, GlideImageLoaderConfig config, GlideImageLoaderConfig.LoadCallback loadCallback) {
        // A missing file never reaches Glide: the error image is set directly and the callback
        // gets an IllegalArgumentException.
        if (file != null && file.exists()) {
            loadInternal(target.getContext(), target, file, config, loadCallback);
        } else {
            if (config != null && config.getErrorResId() != null)
                target.setImageResource(config.getErrorResId());
            if (loadCallback != null)
                loadCallback.onFailure(new IllegalArgumentException("File not exist!"));
        }
    }

    /**
     * Any exception while building or starting the request is caught: the error resource is shown
     * and the stack trace printed, but the LoadCallback is not told.
     */
    private static void loadInternal(Context context, ImageView target, Object obj, GlideImageLoaderConfig config, GlideImageLoaderConfig.LoadCallback loadCallback) {
        if (obj == null)
            throw new IllegalArgumentException("objUrl is null");
        if (config == null)
            config = defaultConfig;
        try {
            RequestManager requestManager = Glide.with(context);
            RequestOptions options = new RequestOptions();
            // Rules out Bitmap.Config.HARDWARE for every request here, so decoded bitmaps keep
            // pixel access for callbacks, ImageCache and software drawing.
            options.disallowHardwareConfig();
            int scaleType = config.getScaleType();
            RequestBuilder requestBuilder;
            // Format is chosen by the first true flag in the order gif, bitmap, drawable; with
            // none set the request is a cross-faded drawable with no scale option.
            if (config.isAsGif()) {
                requestBuilder = loadAsGif(requestManager, obj, config);
                if (scaleType == 0)
                    options.centerCrop();
                else if (scaleType == 1)
                    options.fitCenter();
            } else if (config.isAsBitmap()) {
                requestBuilder = loadAsBitmap(requestManager, obj, config);
                if (scaleType == 0)
                    options.centerCrop();
                else if (scaleType == 1)
                    options.fitCenter();
                // Only one effect is applied, the first true of rounded, circle, grayscale,
                // centerCrop and blur; e.g. rounded and blur both true gives rounded corners only.
                if (config.isRounded()) {
                    options.transform(new RoundedCornersTransformation(config.getRadius(), 0));
                } else if (config.isCircle()) {
                    options.transform(new CircleCropTransformation());
                } else if (config.isGrayscale()) {
                    options.transform(new GrayscaleTransformation());
                } else if (config.isCenterCrop()) {
                    options.centerCrop();
                } else if (config.isBlur()) {
                    options.transform(new BlurTransformation(config.getBlurRadius()));
                }
                // Bitmap loads never animate in, whereas the drawable paths cross-fade.
                options.dontAnimate();
            } else if (config.isAsDrawable()) {
                requestBuilder = loadAsDrawable(requestManager, obj, config);
                if (scaleType == 0)
                    options.centerCrop();
                else if (scaleType == 1)
                    options.fitCenter();
            } else {
                requestBuilder = loadAsDrawable(requestManager, obj, config);
            }
            // In offline mode without a network connection, load from cache only
            if (GlideImageLoaderConfig.offlineMode && !NetworkUtil.isNetworkAvailable()) {
                options.onlyRetrieveFromCache(true);
            } else {
                // skipMemoryCache follows the preload flag, so preloaded images are neither read
                // from nor stored in the memory cache.
                options.diskCacheStrategy(config.getDiskCache().getStrategy())
                        .skipMemoryCache(config.isPreload())
                        .priority(config.getPriority().getPriority());
            }
            // E.g. 0.25 first shows a quarter-size version of the same model while the full image
            // loads.
            if (config.getThumbnailMultiplier() > 0.0F) {
                requestBuilder.thumbnail(config.getThumbnailMultiplier());
            }
            if (config.getErrorResId() != null) {
                options.error(config.getErrorResId().intValue());
            }
            if (config.getPlaceholderResId() != null) {
                options.placeholder(config.getPlaceholderResId().intValue());
            }
            if (config.getSize() != null) {
                options.override(config.getSize().getWidth(), config.getSize().getHeight());
            }
            // The listener is typed for bitmaps; it is attached only when the bitmap format was chosen above.
            if (loadCallback != null && !config.isAsGif() && config.isAsBitmap()) {
                attachListener(requestBuilder, loadCallback);
            }
            // A cache key takes the place of requestBuilder: the key string is loaded as a bitmap
            // into the ImageView with the same options and a thumbnail request for that key, and
            // no callback or custom target is used.
            if (config.getCacheKey() != null) {
                Glide.with(context).asBitmap().load(config.getCacheKey()).apply(options).thumbnail(Glide.with(context).asBitmap().load(config.getCacheKey())).into(target);
            } else {
                requestBuilder.apply(options);
                applyTarget(requestBuilder, config, target);
            }
        } catch (Exception e) {
            if (config.getErrorResId() != null)
                target.setImageResource(config.getErrorResId());
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private static RequestBuilder<GifDrawable> loadAsGif(RequestManager requestManager, Object obj, GlideImageLoaderConfig config) {
        RequestBuilder<GifDrawable> requestBuilder = requestManager.asGif().load(obj);
        return requestBuilder;
    }

    private static RequestBuilder<Bitmap> loadAsBitmap(RequestManager requestManager, Object obj, final GlideImageLoaderConfig config) {
        RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap().load(obj);
        return requestBuilder;
    }

    /**
     * Uses RequestManager's default drawable type with a cross-fade, so loads on this path animate
     * in.
     */
    private static RequestBuilder<Drawable> loadAsDrawable(RequestManager requestManager, Object obj, GlideImageLoaderConfig config) {
        RequestBuilder<Drawable> requestBuilder = requestManager
                .load(obj)
                .transition(new DrawableTransitionOptions().crossFade());
        return requestBuilder;
    }

    public static void preload(Context context, String url, final GlideImageLoaderConfig.LoadCallback callback) {
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the bitmap decodes at its original
        // dimensions.
        preloadBitmap(context, url, Integer.MIN_VALUE, Integer.MIN_VALUE, callback);
    }

    /**
     * The result goes to a view-less SimpleTarget of width by height; on failure the callback gets
     * a generic RuntimeException instead of Glide's cause.
     */
    public static void preloadBitmap(Context context, String url, int width, int height, final GlideImageLoaderConfig.LoadCallback callback) {
        if (url == null) {
            if (callback != null) {
                callback.onFailure(new NullPointerException("url null"));
            }
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()).into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        if (callback != null) {
                            callback.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null)
                            callback.onFailure(new RuntimeException("An error occurred while loading the image !"));
                    }
                });
    }

    /**
     * The callback is used only for a null objUrl; a started load reports its outcome through the
     * ImageView alone.
     */
    public static void loadObject(Object objUrl, ImageView targetImageView, GlideImageLoaderConfig.LoadCallback callback) {
        if (objUrl == null) {
            if (callback != null) {
                callback.onFailure(new NullPointerException("url null"));
            }
            return;
        }
        Glide.with(targetImageView.getContext())
                .asBitmap()
                .load(objUrl)
                .apply(new RequestOptions()
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(targetImageView);
    }

    private static void attachListener(RequestBuilder<Bitmap> builder, final GlideImageLoaderConfig.LoadCallback callback) {
        // Both methods return false so Glide still delivers the bitmap or error drawable to the
        // target after the callback runs; a null GlideException is not reported either.
        builder.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean isFirstResource) {
                // Failures reported as "divide by zero" are not passed on to the callback
                if (e != null)
                    if (!"divide by zero".equals(e.getMessage()))
                        callback.onFailure(e);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                callback.onSuccess(resource);
                return false;
            }
        });
    }

    /**
     * Precedence is bitmapTarget, viewTarget, customTarget, preloadTarget, then the ImageView; the
     * raw RequestBuilder type lets one method pass any of them.
     */
    private static void applyTarget(RequestBuilder requestBuilder, GlideImageLoaderConfig config, final ImageView target) {
        if (config.getBitmapTarget() != null) {
            requestBuilder.into(config.getBitmapTarget());
        } else if (config.getViewTarget() != null) {
            requestBuilder.into(config.getViewTarget());
        } else if (config.getCustomTarget() != null) {
            requestBuilder.into(config.getCustomTarget());
        } else if (config.getPreloadTarget() != null) {
            requestBuilder.into(config.getPreloadTarget());
        } else {
            requestBuilder.into(target);
        }
    }

    /**
     * Pairs with pauseRequests: requests of the context's RequestManager stay paused until resumed
     * through the same context.
     */
    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    /**
     * Glide requires this call on the main thread; it empties the memory cache and bitmap pool
     * shared by the whole app.
     */
    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    public static void clear(ImageView target) {
        // Cancels any request on the view and frees its resources, so a reused view does not later
        // receive the old request's result.
        Glide.with(target.getContext()).clear(target);
    }
}
