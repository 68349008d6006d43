/*
 * Pairs a title with a list of BookStoreItem entries and holds data only.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class ClassicsBook
{
    public String Title;
    public List<BookStoreItem> Book;
}
