package com.jaltelio.QDReader.framework.imageloader;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.a.k;

import java.io.InputStream;

/**
 * Registers the app-wide loader settings and swaps the network stack used for remote image
 * fetches.
 */
public class GlideConfigModule extends com.bumptech.glide.c.a_2 {
    @Override
    public void a(Context context, f_2 builder) {
        // Sets the view tag key once, before any request is built, so view targets use this
        // resource id for their tag.
        k.a(R.id.glide_tag_id);
        builder.a(new com.bumptech.glide.load.engine.b.f(context));
        // Memory cache and bitmap pool sizes come from one calculation against this context, so
        // the two budgets stay consistent with each other.
        com.bumptech.glide.load.engine.b.i calc = new com.bumptech.glide.load.engine.b.i.a_2(context).a();
        int memorySize = calc.a();
        int poolSize = calc.b();
        builder.a(new com.bumptech.glide.load.engine.b.g(memorySize));
        builder.a(new com.bumptech.glide.load.engine.a.k(poolSize));
        // Default options ask for full 32-bit ARGB bitmaps unless a request overrides the decode
        // format.
        builder.a(new com.bumptech.glide.request.e().a(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public boolean c() {
        // Returning false opts out of the library's manifest module parsing.
        return false;
    }

    @Override
    public void a(Context context, e_2 glide, Registry registry) {
        super.a(context, glide, registry);
        // Replaces rather than appends, so every matching model fetch goes through the shared
        // OkHttp client.
        registry.b(com.bumptech.glide.load.b.g.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a_2(OkHttpClientFactory.getOkHttpClient()));
    }
}
