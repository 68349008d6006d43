/*
 * Describes one row of a column detail list. The TYPE_ constants tag the row kind, and each
 * constructor fills only the payload that kind uses. That payload is text, a book with its column,
 * a bitmap with its column, a related column, or a comment with first/more flags and a count.
 * Payloads a constructor does not take stay null, false or 0, so only the getter that fits getType
 * returns data.
 */
package com.jaltelio.QDReader.component.entity;

public class SpecialColumnDetailItem
{
    /**
     * Values 1 to 3 and 10 to 16 are taken; the no-argument constructor leaves type at 0, which
     * matches none of them.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_BOOK = 2;
    public static final int TYPE_BITMAP = 3;
    public static final int TYPE_TITLE = 10;
    public static final int TYPE_AUTHOR = 11;
    public static final int TYPE_COPYRIGHT = 12;
    public static final int TYPE_RELAEVANT_SPECIAL_COLUMN = 13;
    public static final int TYPE_COMMENT = 14;
    public static final int TYPE_RELAEVANT_SPECIAL_COLUMN_TITLE = 15;
    public static final int TYPE_COMMENT_MORE = 16;

    private int type;
    private BookStoreItem bookStoreItem;
    private SpecialColumnItem specialColumnItem;
    private String text;
    private boolean isFirstComment;
    private boolean hasMoreComment;
    private int commentCount;

    public boolean isFirstRelativeSpecialColumn;
    /**
     * Package-private with a getter but no setter, so from outside the package only the bitmap
     * constructor sets it.
     */
    BitmapInfoItem bitmapInfoItem;
    private SpecialColumnCommentsItem commentsItem;


    /**
     * Leaves type at 0 and every payload empty; the setters for type, text, book, column and flag
     * can fill it later.
     */
    public SpecialColumnDetailItem()
    {

    }

    public SpecialColumnDetailItem(int type)
    {
        this.type = type;
    }

    public SpecialColumnDetailItem(int type, String text)
    {
        this.type = type;
        this.text = text;
    }

    /**
     * Sets only type and the first-related-column flag with no column attached; the next
     * constructor also attaches the column.
     */
    public SpecialColumnDetailItem(int type, boolean isFirstRelativeSpecialColumn)
    {
        this.type = type;
        this.isFirstRelativeSpecialColumn = isFirstRelativeSpecialColumn;
    }

    public SpecialColumnDetailItem(int type, boolean isFirstRelativeSpecialColumn, SpecialColumnItem specialColumnItem)
    {
        this.type = type;
        this.isFirstRelativeSpecialColumn = isFirstRelativeSpecialColumn;
        this.specialColumnItem = specialColumnItem;
    }

    public SpecialColumnDetailItem(int type, BookStoreItem bookStoreItem, SpecialColumnItem specialColumnItem)
    {
        this.type = type;
        this.bookStoreItem = bookStoreItem;
        this.specialColumnItem = specialColumnItem;
    }

    public SpecialColumnDetailItem(int type, BitmapInfoItem bitmapInfoItem, SpecialColumnItem specialColumnItem)
    {
        this.type = type;
        this.bitmapInfoItem = bitmapInfoItem;
        this.specialColumnItem = specialColumnItem;
    }

    /**
     * Comment rows: isFirstComment and hasMoreComment are stored as given. This form leaves
     * commentCount at 0, and the next one also sets it.
     */
    public SpecialColumnDetailItem(int type, boolean isFirstComment, SpecialColumnCommentsItem specialColumnCommentsItem, boolean hasMoreComment)
    {
        this.type = type;
        this.isFirstComment = isFirstComment;
        this.commentsItem = specialColumnCommentsItem;
        this.hasMoreComment = hasMoreComment;
    }

    public SpecialColumnDetailItem(int type, boolean isFirstComment, SpecialColumnCommentsItem specialColumnCommentsItem, boolean hasMoreComment, int commentCount)
    {
        this.type = type;
        this.isFirstComment = isFirstComment;
        this.commentsItem = specialColumnCommentsItem;
        this.hasMoreComment = hasMoreComment;
        this.commentCount = commentCount;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SpecialColumnItem getSpecialColumnItem() {
        return this.specialColumnItem;
    }

    public void setSpecialColumnItem(SpecialColumnItem specialColumnItem) {
        this.specialColumnItem = specialColumnItem;
    }

    public BookStoreItem getBookStoreItem() {
        return this.bookStoreItem;
    }

    public void setBookStoreItem(BookStoreItem bookStoreItem) {
        this.bookStoreItem = bookStoreItem;
    }

    public boolean isFirstRelativeSpecialColumn() {
        return this.isFirstRelativeSpecialColumn;
    }

    public void setFirstRelativeSpecialColumn(boolean isFirstRelativeSpecialColumn) {
        this.isFirstRelativeSpecialColumn = isFirstRelativeSpecialColumn;
    }

    public BitmapInfoItem getBitmapInfoItem() {
        return this.bitmapInfoItem;
    }

    public SpecialColumnCommentsItem getSpecialColumnCommentsItem() {return this.commentsItem;}

    public boolean getIsFirstComment() {return isFirstComment;}

    public boolean getHasMoreComment() {return this.hasMoreComment;}

    /**
     * Stays 0 unless set by the five-argument comment constructor or setCommentCount.
     */
    public int getCommentCount() {return commentCount;}

    public void setCommentCount(int commentCount) {this.commentCount = commentCount;}

}
