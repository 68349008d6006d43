/*
 * Row model for the right-hand category list. viewType holds one of the VIEW_TYPE constants, and
 * each row carries an ad list, a category list and a total count.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

public class BookCategoryRightItem {
    public static final int VIEW_TYPE_AD = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public static final int VIEW_TYPE_COUNT = 3;

    public int viewType;
    public List<BookCategoryItem> categoryItems;
    public ArrayList<QDADItem> mAdItems;
    public long totalCount;
}
