package com.jaltelio.QDReader.framework.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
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
     * Built during class initialisation, so it captures the default resource ids as they are then,
     * normally 0; later assignments do not reach this config.
     */
    public static GlideImageLoaderConfig defaultConfig = (new GlideImageLoaderConfig.Builder())
            .scaleType(0).asBitmap(true).placeholder(Integer.valueOf(defaultPlaceholderResId)).error(Integer.valueOf(defaultErrorResId)).diskCache(GlideImageLoaderConfig.DiskCache.ALL)
            .priority(GlideImageLoaderConfig.LoadPriority.HIGH).build();

    public static void load(final ImageView target, String imageUrl) {
        // A null URL becomes an empty string so the request still runs and shows the error state
        // instead of throwing.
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
        // A missing file never starts a request: the error image is shown and the callback fails
        // immediately.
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
     * Builds and starts one request. Any exception during setup is caught, shows the error image
     * if set and is reported, so callers never see it.
     */
    private static void loadInternal(Context context, ImageView target, Object obj, GlideImageLoaderConfig config, GlideImageLoaderConfig.LoadCallback loadCallback) {
        if (obj == null)
            throw new IllegalArgumentException("objUrl is null");
        // A null config falls back to the shared default.
        if (config == null)
            config = defaultConfig;
        try {
            com.bumptech.glide.i requestManager = e_2.b(context);
            com.bumptech.glide.request.e options = new com.bumptech.glide.request.e();
            options.d();
            int scaleType = config.getScaleType();
            com.bumptech.glide.h requestBuilder;
            // Format order is gif, then bitmap, then drawable; only the first true flag counts.
            if (config.isAsGif()) {
                requestBuilder = loadAsGif(requestManager, obj, config);
                if (scaleType == 0)
                    options.f();
                else if (scaleType == 1)
                    options.h();
            } else if (config.isAsBitmap()) {
                requestBuilder = loadAsBitmap(requestManager, obj, config);
                if (scaleType == 0)
                    options.f();
                else if (scaleType == 1)
                    options.h();
                // Only one transformation is applied, chosen in this fixed order, so enabling
                // several flags keeps just the first.
                if (config.isRounded()) {
                    options.a(new RoundedCornersTransformation(config.getRadius(), 0));
                } else if (config.isCircle()) {
                    options.a(new CircleCropTransformation());
                } else if (config.isGrayscale()) {
                    options.a(new GrayscaleTransformation());
                } else if (config.isCenterCrop()) {
                    options.a(new BlurTransformation(config.getBlurRadius()));
                } else if (config.isBlur()) {
                    options.a(new BorderTransformation(context, config.getBorderWidth()));
                }
                options.j();
            } else if (config.isAsDrawable()) {
                requestBuilder = loadAsDrawable(requestManager, obj, config);
                if (scaleType == 0)
                    options.f();
                else if (scaleType == 1)
                    options.h();
            } else {
                requestBuilder = loadAsDrawable(requestManager, obj, config);
            }
            // In offline mode without a network connection, load from cache only
            if (GlideImageLoaderConfig.offlineMode && !NetworkUtil.isNetworkAvailable()) {
                options.b(true);
            } else {
                options.b(config.getDiskCache().getStrategy())
                        .c(config.isPreload())
                        .a(config.getPriority().getPriority());
            }
            // Thumbnail is set on the builder, not the options, so it survives the later options
            // call.
            if (config.getThumbnailMultiplier() > 0.0F) {
                requestBuilder.a(config.getThumbnailMultiplier());
            }
            if (config.getErrorResId() != null) {
                options.b(config.getErrorResId().intValue());
            }
            if (config.getPlaceholderResId() != null) {
                options.a(config.getPlaceholderResId().intValue());
            }
            if (config.getSize() != null) {
                options.a(config.getSize().getWidth(), config.getSize().getHeight());
            }
            // The listener is typed for bitmaps; it is attached whatever format was chosen above.
            if (loadCallback != null) {
                attachListener(requestBuilder, loadCallback);
            }
            if (config.getCacheKey() != null) {
                // With a cache key the request is built fresh as a bitmap load of the key itself,
                // with a matching thumbnail request, so the builder above and its listener are not
                // used.
                e_2.b(context).f().a(config.getCacheKey()).a(options).a(e_2.b(context).f().a(config.getCacheKey())).a(target);
            } else {
                // Options must be applied before the target, since setting the target starts the
                // load.
                requestBuilder.a(options);
                applyTarget(requestBuilder, config, target);
            }
        } catch (Exception e) {
            if (config.getErrorResId() != null)
                target.setImageResource(config.getErrorResId());
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private static com.bumptech.glide.h<com.bumptech.glide.load.resource.d.c_2> loadAsGif(com.bumptech.glide.i requestManager, Object obj, GlideImageLoaderConfig config) {
        com.bumptech.glide.h<com.bumptech.glide.load.resource.d.c_2> requestBuilder = requestManager.g().a(obj);
        return requestBuilder;
    }

    private static com.bumptech.glide.h<Bitmap> loadAsBitmap(com.bumptech.glide.i requestManager, Object obj, final GlideImageLoaderConfig config) {
        com.bumptech.glide.h<Bitmap> requestBuilder = requestManager.f().a(obj);
        return requestBuilder;
    }

    private static com.bumptech.glide.h<Drawable> loadAsDrawable(com.bumptech.glide.i requestManager, Object obj, GlideImageLoaderConfig config) {
        com.bumptech.glide.h<Drawable> requestBuilder = requestManager
                .a(obj)
                .a(new com.bumptech.glide.load.resource.b.c_2().c());
        return requestBuilder;
    }

    public static void preload(Context context, String url, final GlideImageLoaderConfig.LoadCallback callback) {
        // Integer.MIN_VALUE for both sizes is passed through to the target unchanged.
        preloadBitmap(context, url, Integer.MIN_VALUE, Integer.MIN_VALUE, callback);
    }

    public static void preloadBitmap(Context context, String url, int width, int height, final GlideImageLoaderConfig.LoadCallback callback) {
        // A null URL fails fast through the callback and no request is made.
        if (url == null) {
            if (callback != null) {
                callback.onFailure(new NullPointerException("url null"));
            }
            return;
        }
        e_2.b(context)
                .f()
                .a(url)
                .a(new com.bumptech.glide.request.e()
                        .a(Priority.HIGH)
                        .b(com.bumptech.glide.load.engine.h.a)
                        .j()).a(new com.bumptech.glide.request.a.h<Bitmap>(width, height) {
                    @Override
                    public void a(Bitmap resource, com.bumptech.glide.request.b.d<? super Bitmap> glideAnimation) {
                        if (callback != null) {
                            callback.onSuccess(resource);
                        }
                    }

                    @Override
                    public void c(Drawable errorDrawable) {
                        // The superclass handler runs first, then the callback gets a generic
                        // exception, not the library one.
                        super.c(errorDrawable);
                        if (callback != null)
                            callback.onFailure(new RuntimeException("An error occurred while loading the image !"));
                    }
                });
    }

    /**
     * The callback is used only for a null model; successful and failed loads do not report to it.
     */
    public static void loadObject(Object objUrl, ImageView targetImageView, GlideImageLoaderConfig.LoadCallback callback) {
        if (objUrl == null) {
            if (callback != null) {
                callback.onFailure(new NullPointerException("url null"));
            }
            return;
        }
        e_2.b(targetImageView.getContext())
                .f()
                .a(objUrl)
                .a(new com.bumptech.glide.request.e()
                        .a(Priority.HIGH)
                        .j()
                        .b(com.bumptech.glide.load.engine.h.a))
                .a(targetImageView);
    }

    private static void attachListener(com.bumptech.glide.h<Bitmap> builder, final GlideImageLoaderConfig.LoadCallback callback) {
        builder.a(new com.bumptech.glide.request.d<Bitmap>() {
            @Override
            public boolean a(GlideException e, Object o, com.bumptech.glide.request.a.j<Bitmap> target, boolean isFirstResource) {
                // Failures reported as "divide by zero" are not passed on to the callback
                if (e != null)
                    if (!"divide by zero".equals(e.getMessage()))
                        callback.onFailure(e);
                // Returning false in both handlers lets the library still set the result or error
                // image on the target.
                return false;
            }

            @Override
            public boolean a(Bitmap resource, Object o, com.bumptech.glide.request.a.j<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                callback.onSuccess(resource);
                return false;
            }
        });
    }

    private static void applyTarget(com.bumptech.glide.h requestBuilder, GlideImageLoaderConfig config, final ImageView target) {
        if (config.getBitmapTarget() != null) {
            requestBuilder.a(config.getBitmapTarget());
        } else if (config.getViewTarget() != null) {
            requestBuilder.a(config.getViewTarget());
        } else if (config.getCustomTarget() != null) {
            requestBuilder.a(config.getCustomTarget());
        } else if (config.getPreloadTarget() != null) {
            requestBuilder.a(config.getPreloadTarget());
        } else {
            requestBuilder.a(target);
        }
    }

    /**
     * Resume and pause act on the request manager for this context, so they should be called in
     * pairs with the same context.
     */
    public static void resumeRequests(Context context) {
        e_2.b(context).a();
    }

    public static void pauseRequests(Context context) {
        e_2.b(context).b();
    }

    public static void clearMemory(Context context) {
        e_2.a(context).f();
    }

    public static void clear(ImageView target) {
        e_2.b(target.getContext()).a(target);
    }
}
