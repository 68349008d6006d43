/*
 * Holds one list row, either a book or a time group. ViewType is one of the two constants, and the
 * matching book or audio-book field is filled.
 */
package com.jaltelio.QDReader.component.entity;

public class BookLimitItem {
    public static final int BOOK_ITEM = 1;
    public static final int BOOK_GROUP_TIME = 2;
    public String StartData;
    public String EndData;
    public BookStoreItem BookStoreItem;
    public int ViewType;
    public AudioBookItem AudioBookItem;
    public boolean isGroupLast;
}
