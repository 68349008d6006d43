/*
 * Serves Banner.CREATOR, rebuilding a Banner from a Parcel through its protected constructor and
 * making typed Banner arrays of the requested size for Parcel's array reads.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BannerCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createBanner(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createBannerArray(size);
    }

    public Banner createBanner(Parcel in) {
        return new Banner(in);
    }

    public Banner[] createBannerArray(int size) {
        return new Banner[size];
    }
}
