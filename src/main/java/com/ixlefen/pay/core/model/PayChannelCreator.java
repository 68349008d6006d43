/*
 * Lets Android rebuild PayChannel objects from a Parcel, for example when they are passed through
 * an intent or bundle.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator behind PayChannel.CREATOR; createFromParcel delegates to the protected Parcel
 * constructor.
 */
final class PayChannelCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createPayChannel(in);
    }

    /**
     * Returns a typed PayChannel array, so code that casts the result to PayChannel[] works.
     */
    @Override
    public Object[] newArray(int size) {
        return createPayChannelArray(size);
    }

    public PayChannel createPayChannel(Parcel in) {
        return new PayChannel(in);
    }

    public PayChannel[] createPayChannelArray(int size) {
        return new PayChannel[size];
    }
}
