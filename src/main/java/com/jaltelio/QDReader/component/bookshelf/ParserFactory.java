/*
 * Each call returns a new parser; book-info parsing is done by the streaming JacksonBookParser
 * behind the BookInfoParser type.
 */
package com.jaltelio.QDReader.component.bookshelf;

public class ParserFactory
{
    public static BookInfoParser createBookParser()
    {
        return new JacksonBookParser();
    }

    public static BookShelfSyncParser createItemParser()
    {
        return new BookShelfSyncParser();
    }

    public static BookListParser createListParser()
    {
        return new BookListParser();
    }
}
