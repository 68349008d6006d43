package com.jaltelio.QDReader.framework.imageloader;

import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.e_2;

public final class GlideFragmentHelper {
    public static GlideRequestManager getRequestManager(FragmentActivity activity) {
        // Cast assumes the library is configured to hand out GlideRequestManager instances;
        // otherwise this throws ClassCastException.
        return (GlideRequestManager) e_2.a(activity);
    }
}
