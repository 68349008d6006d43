/*
 * Holds one comic topic read from JSON and passes it between Android components as a Parcel.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ComicTopic implements Parcelable
{
    public long Id;
    public String Name;
    public String Image;
    public String Description;
    public String ActionUrl;
    public int Pos;

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes five fields in the order the private Parcel constructor reads them. Pos is not
     * written, so it comes back as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.Image);
        dest.writeString(this.Description);
        dest.writeString(this.ActionUrl);
    }

    /**
     * Missing keys give 0 for Id and empty strings for the rest. Pos is not set here.
     */
    public ComicTopic(JSONObject jsonObject)
    {
        Id = jsonObject.optLong("Id");
        Name = jsonObject.optString("Name");
        Image = jsonObject.optString("Image");
        Description = jsonObject.optString("Description");
        ActionUrl = jsonObject.optString("ActionUrl");
    }

    private ComicTopic(Parcel in)
    {
        this.Id = in.readLong();
        this.Name = in.readString();
        this.Image = in.readString();
        this.Description = in.readString();
        this.ActionUrl = in.readString();
    }

    /**
     * Android uses this to reach the private Parcel constructor.
     */
    public static final Parcelable.Creator<ComicTopic> CREATOR = new Parcelable.Creator<ComicTopic>()
    {
        @Override
        public ComicTopic createFromParcel(Parcel source)
        {
            return new ComicTopic(source);
        }

        @Override
        public ComicTopic[] newArray(int size)
        {
            return new ComicTopic[size];
        }
    };
}
