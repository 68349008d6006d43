/*
 * Holds a book's id, name, author, type, last update text and a selection flag, with no logic of
 * its own.
 */
package com.jaltelio.QDReader.component.entity;

public class UpdateNoticeBookItem {
    public long BookId;
    public String BookName;
    public String Author;
    public int BookType;
    public String lastUpdateInfo;
    public boolean isSelected;
}
