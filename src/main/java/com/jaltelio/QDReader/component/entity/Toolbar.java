/*
 * Parcelable holder for one toolbar entry and its list of child bars, so it can be written to a
 * Parcel and rebuilt from one.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Toolbar implements Parcelable {
    public String ActionUrl;
    public int ToolBarType;
    public String Name;
    public ArrayList<ChildBar> childBar = new ArrayList<>();

    public Toolbar() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: ActionUrl, ToolBarType,
     * Name, then the child list. Changing one order without the other misreads every later field.
     */
    protected Toolbar(Parcel in) {
        ActionUrl = in.readString();
        ToolBarType = in.readInt();
        Name = in.readString();
        childBar = new ArrayList<>();
        // Passing ChildBar's class loader lets Parcelable elements of that class be rebuilt.
        in.readList(childBar, ChildBar.class.getClassLoader());
    }

    public static final Creator<Toolbar> CREATOR = new Creator<Toolbar>() {
        @Override
        public Toolbar createFromParcel(Parcel in) {
            return new Toolbar(in);
        }

        @Override
        public Toolbar[] newArray(int size) {
            return new Toolbar[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ActionUrl);
        dest.writeInt(ToolBarType);
        dest.writeString(Name);
        // Every element must be of a kind Parcel.writeList accepts, or writing fails at runtime.
        dest.writeList(childBar);
    }
}
