/*
 * Pairs a banner text with its link and passes them between Android components as a Parcelable,
 * writing and reading text before url.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {

    private String text;
    private String url;

    /**
     * PayConfig builds one only when both text and url are non-empty, but this constructor itself
     * accepts null or empty values.
     */
    public Banner(String text, String url) {
        this.text = text;
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    protected Banner(Parcel in) {
        text = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Banner> CREATOR = new BannerCreator();
}
