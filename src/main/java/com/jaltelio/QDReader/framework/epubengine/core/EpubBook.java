/*
 * Holds one epub book being read: its file path and type, the parsed book data set by the reader,
 * and a ready flag. Parsed book files live in a static map keyed by path, so every EpubBook for
 * the same path gets the same BookEPub from getBook. The map is locked on every access. A book
 * counts as opened only after both setBookData and setReady(true). close clears both and drops the
 * path from the shared map.
 */
package com.jaltelio.QDReader.framework.epubengine.core;

import com.jaltelio.QDReader.framework.epubengine.model.IBook;

import format.epub.common.book.BookEPub;
import format.epub.common.toc.EpubBookData;
import format.epub.view.CursorCache;
import format.epub.view.ElementList;

import java.util.HashMap;
import java.util.Map;

/**
 * An epub book opened for reading. Opened book files are shared by path until removeCache.
 */
public class EpubBook {

    /**
     * Shared by all instances and guarded by locking on the map itself.
     */
    private static final Map<String, BookEPub> openedBooks = new HashMap<String, BookEPub>();

    private final String path;
    private final int bookType;
    private EpubBookData bookData;
    private boolean ready;

    public EpubBook(String path, int bookType) {
        this.path = path;
        this.bookType = bookType;
    }

    /**
     * Finds the shared book for this path, or creates and stores it, under the same lock so two
     * threads cannot create two books for one path.
     */
    public IBook getBook() {
        synchronized (openedBooks) {
            BookEPub book = openedBooks.get(path);
            if (book == null) {
                book = new BookEPub(path, bookType);
                openedBooks.put(path, book);
            }
            return book;
        }
    }

    /**
     * Takes any path, not only this book's own.
     */
    public boolean isCached(String filePath) {
        synchronized (openedBooks) {
            return openedBooks.containsKey(filePath);
        }
    }

    public void removeCache(String filePath) {
        synchronized (openedBooks) {
            openedBooks.remove(filePath);
        }
    }

    public void setBookData(EpubBookData bookData) {
        this.bookData = bookData;
    }

    /**
     * The text model, null until the book is read.
     */
    public ElementList.Model getModel() {
        // Set through setBookData; stays null after close.
        return bookData == null ? null : bookData.content;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isOpened() {
        // Both conditions are needed; a ready flag with no book data still counts as not opened.
        return ready && bookData != null;
    }

    /**
     * Drops the paragraphs read from the text model.
     */
    public void recycle() {
        // Only clears CursorCache; the book data, ready flag and shared map entry are kept.
        CursorCache.clear();
    }

    public void close() {
        ready = false;
        bookData = null;
        // A later getBook for this path creates a new BookEPub.
        removeCache(path);
    }
}
