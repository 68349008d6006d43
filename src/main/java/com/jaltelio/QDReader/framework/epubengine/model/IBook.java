/*
 * Exposes the file path and storage type of a book opened by the epub engine.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

/**
 * A book file opened by the epub engine.
 */
public interface IBook {

    String getFilePath();

    /**
     * 0 for a book stored as one plain file.
     */
    int getBookType();
}
