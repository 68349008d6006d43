/*
 * Any id above zero is taken as a book, so 0 and all negative ids are rejected.
 */
package com.jaltelio.QDReader.core.text;

/**
 * Book ids are positive; 0 and below mean no book, as the request helpers treat them.
 */
public class BookValidator {

    public static boolean isValidBookId(long bookId) {
        return bookId > 0;
    }
}
