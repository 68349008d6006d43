/*
 * Carries only a book id, set directly on the public field.
 */
package com.jaltelio.QDReader.component.entity;

public class BookInBookListRank {
    public long QDBookId;
    public BookInBookListRank() {
    }
}
