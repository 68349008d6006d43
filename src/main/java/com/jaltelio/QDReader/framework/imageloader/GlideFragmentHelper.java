package com.jaltelio.QDReader.framework.imageloader;

import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideFragmentHelper {
    public static ImageRequestManager getRequestManager(FragmentActivity activity) {
        // Cast assumes the library is configured to hand out ImageRequestManager instances;
        // otherwise this throws ClassCastException.
        return (ImageRequestManager) Glide.with(activity);
    }
}
