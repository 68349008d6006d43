/*
 * Describes one honor shown for a book as five strings: type, icon URL, title, subtitle and time.
 * It is built by Gson through the annotated keys, by the JSONObject constructor, or by Android
 * from a Parcel through CREATOR.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BookHonorItem implements Parcelable {
    @SerializedName(value = "HonorType")
    public String Category = "Badge";

    @SerializedName(value = "HonorICON")
    public String IconUrl;

    @SerializedName(value = "Honors")
    public String Title;

    @SerializedName(value = "HonorSubTitle")
    public String SubTitle;

    @SerializedName(value = "Time")
    public String Time;

    public static String HONOR_TYPE_SPECIAL = "Badge";
    public static String HONOR_TYPE_COMMON = "";

    public BookHonorItem() {
    }

    /**
     * Reads the strings in the exact order writeToParcel wrote them; changing one order without
     * the other shifts every field.
     */
    private BookHonorItem(Parcel in) {
        Category = in.readString();
        IconUrl = in.readString();
        Title = in.readString();
        SubTitle = in.readString();
        Time = in.readString();
    }

    /**
     * With a null object all fields keep their defaults: Category stays Badge and the rest stay
     * null.
     */
    public BookHonorItem(JSONObject json) {
        if (json != null) {
            Category = json.optString("HonorType", "");
            IconUrl = json.optString("HonorICON", "");
            Title = json.optString("Honors", "");
            SubTitle = json.optString("HonorSubTitle", "");
            Time = json.optString("Time", "");
        }
    }

    @Override
    public String toString(){
        return "Category:" + Category + " Title:" + Title + " SubTitle:" + SubTitle + " Time" + Time;
    }

    public static final Creator<BookHonorItem> CREATOR = new Creator<BookHonorItem>() {
        @Override
        public BookHonorItem createFromParcel(Parcel in) {
            return new BookHonorItem(in);
        }

        @Override
        public BookHonorItem[] newArray(int size) {
            return new BookHonorItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Category);
        dest.writeString(IconUrl);
        dest.writeString(Title);
        dest.writeString(SubTitle);
        dest.writeString(Time);
    }
}
