/*
 * Holds one display unit of book-list labels: either a single label shown inline, or a grid of
 * labels in itemList, depending on showType.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

public class BookListLabelShowItem {
    public static final int SHOW_IN_LINE = 1;
    public static final int SHOW_IN_GRID = 2;

    /**
     * Used when showType is SHOW_IN_LINE.
     */
    public BookListLabelItem itemShowInline;

    public int showType = SHOW_IN_LINE;
    public int groupId;

    public ArrayList<BookListLabelItem> itemList = new ArrayList<BookListLabelItem>();
}
