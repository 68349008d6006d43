/*
 * Pairs a display title with a book id; col is private and fixed to ttsmenu.
 */
package com.jaltelio.QDReader.component.entity;

public class TTSTimeItem {
    public String title;
    public long qdBookId;
    private String col = "ttsmenu";

    public TTSTimeItem(String title, long qdBookId) {
        this.title = title;
        this.qdBookId = qdBookId;
    }
}
