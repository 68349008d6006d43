/*
 * Plain holder for a category's id, name, label and enable value, with a check flag starting
 * false; TYPE_HEAD and TYPE_ITEM are values for mType.
 */
package com.jaltelio.QDReader.component.entity;

public class QDRecomBooklistCategoryItem
{
    public static int TYPE_HEAD = 1;
    public static int TYPE_ITEM = 2;
    public int mCategoryId;
    public String mCategoryName;
    public boolean mChecked = false;
    public int mEnable;
    public int mType;
    public long mLabelId;
    public String mLabelName;
}
