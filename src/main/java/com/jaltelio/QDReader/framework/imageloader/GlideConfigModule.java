/*
 * Configures the app-wide Glide instance through the generated module. Disk cache goes in the
 * app's internal cache directory, and the memory cache and bitmap pool are sized by Glide's own
 * calculator for the device. ARGB_8888 is the default decode format, and URL requests go through
 * an OkHttp-backed loader whose client comes from ImageProgressTracker.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.InputStream;

@GlideModule
public class GlideConfigModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // ViewTarget keeps its request in a view tag; a fixed tag id keeps that from colliding
        // with other setTag uses on the same views.
        ViewTarget.setTagId(R.id.glide_tag_id);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));
        MemorySizeCalculator calc = new MemorySizeCalculator.Builder(context).build();
        int memorySize = calc.getMemoryCacheSize();
        int poolSize = calc.getBitmapPoolSize();
        builder.setMemoryCache(new LruResourceCache(memorySize));
        builder.setBitmapPool(new LruBitmapPool(poolSize));
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returns false so Glide does not also read modules declared in the manifest; only this
        // annotated module applies.
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(ImageProgressTracker.getClient()));
    }
}
