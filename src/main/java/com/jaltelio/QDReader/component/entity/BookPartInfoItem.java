/*
 * Pairs a position with a list of BookPartItem so a group of books can be placed at a given index.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class BookPartInfoItem {
    private int Position;
    private List<BookPartItem> BookPartList;

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    /**
     * Returns the stored reference as is, so it may be null if the setter was never called.
     */
    public List<BookPartItem> getBookPartList() {
        return BookPartList;
    }

    public void setBookPartList(List<BookPartItem> bookPartList) {
        BookPartList = bookPartList;
    }
}
