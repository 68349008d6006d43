/*
 * Pairs a flag with a type code for one share grid cell; both can also be read directly through
 * the public fields.
 */
package com.jaltelio.QDReader.component.entity;

public class ShareGridItem {
    public int flag;
    public int type;

    public ShareGridItem(int flag, int type)
    {
        this.flag = flag;
        this.type = type;
    }

    public int getFlag()
    {
        return this.flag;
    }

    public int getType()
    {
        return this.type;
    }
}
