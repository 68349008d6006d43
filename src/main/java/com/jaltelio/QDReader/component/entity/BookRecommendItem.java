/*
 * Holds one recommended book, its position and its tracking strings. All fields are accessed
 * through plain getters and setters.
 */
package com.jaltelio.QDReader.component.entity;

public class BookRecommendItem {

    private long BookId;

    private String BookName;

    private String AlgInfo;

    private long BssReadTotal;

    /**
     * The position of this book within the recommendation list.
     */
    private int Pos;

    /**
     * ParentBookId can be set, but this class offers no getter for it.
     */
    private long ParentBookId;

    /**
     * Col can be set, but this class offers no getter for it.
     */
    private String Col;

    private String StatId;

    public String getAlgInfo() {
        return AlgInfo;
    }

    public void setAlgInfo(String algInfo) {
        AlgInfo = algInfo;
    }

    public long getBookId() {
        return BookId;
    }

    public void setBookId(long bookId) {
        BookId = bookId;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public long getBssReadTotal() {
        return BssReadTotal;
    }

    public void setBssReadTotal(long bssReadTotal) {
        BssReadTotal = bssReadTotal;
    }

    public int getPos() {
        return Pos;
    }

    public void setPos(int pos) {
        Pos = pos;
    }

    public void setParentBookId(long parentBookId) {
        ParentBookId = parentBookId;
    }

    public void setCol(String col) {
        Col = col;
    }

    public String getStatId() {
        return StatId;
    }

    public void setStatId(String statId) {
        StatId = statId;
    }
}
