package com.jaltelio.QDReader.other;

/**
 * Text formats used when building share content.
 */
public class ShareFormats {
    /**
     * Share title of a book; the one argument is the book name.
     */
    public static final String BOOK_TITLE_FORMAT = "《%s》";
}
