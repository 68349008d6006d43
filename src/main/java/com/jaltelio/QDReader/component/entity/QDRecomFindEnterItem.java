/*
 * Holds three lists of book-id entries and one spare entry, all created empty up front, so callers
 * need no null checks.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

public class QDRecomFindEnterItem {
    public List<QDRecomFindEnterItem.BookImages> mNews = new ArrayList();
    public List<QDRecomFindEnterItem.BookImages> mRecoms = new ArrayList();
    public List<QDRecomFindEnterItem.BookImages> mMys = new ArrayList();
    public QDRecomFindEnterItem.BookImages bookImages = new QDRecomFindEnterItem.BookImages();

    /**
     * BookImages is an inner, non-static class, so each one needs an enclosing
     * QDRecomFindEnterItem to be created.
     */
    public class BookImages {
        public long mBookId;
        public BookImages() {
        }
    }
}
