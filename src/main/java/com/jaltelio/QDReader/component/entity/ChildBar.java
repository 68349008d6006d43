/*
 * Carries a toolbar entry's action URL, type and name, and lets Android pass it between components
 * as a Parcel.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildBar implements Parcelable
{
    public String ActionUrl;
    public int ToolBarType;
    public String Name;

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes three fields in the order the Parcel constructor reads them, so the two must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.ActionUrl);
        dest.writeInt(this.ToolBarType);
        dest.writeString(this.Name);
    }

    public ChildBar()
    {
    }

    protected ChildBar(Parcel in)
    {
        this.ActionUrl = in.readString();
        this.ToolBarType = in.readInt();
        this.Name = in.readString();
    }

    /**
     * Android calls this to rebuild a ChildBar from a Parcel.
     */
    public static final Parcelable.Creator<ChildBar> CREATOR = new Parcelable.Creator<ChildBar>()
    {
        @Override
        public ChildBar createFromParcel(Parcel source)
        {
            return new ChildBar(source);
        }

        @Override
        public ChildBar[] newArray(int size)
        {
            return new ChildBar[size];
        }
    };
}
