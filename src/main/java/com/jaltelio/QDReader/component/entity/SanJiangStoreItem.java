/*
 * Holds one row of a grouped book list; ViewType selects which of its fields the row uses.
 */
package com.jaltelio.QDReader.component.entity;

public class SanJiangStoreItem {

    /**
     * These three constants are the values expected in ViewType.
     */
    public static final int BOOK_ITEM = 1;  //书籍
    public static final int BOOK_GROUP_TIME = 2; //书籍对应的时间分组
    public static final int Book_DESC = 3;  //书籍对应的时间分组后的描述

    public int ViewType;
    public boolean isGroupLast;
    public String Week;
    public String StartData;
    public String EndData;

    public BookStoreItem BookStoreItem;
}
