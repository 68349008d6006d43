/*
 * The field stays null until setBookMarkItem stores a reference, which each later call replaces;
 * subclasses read it directly.
 */
package com.jaltelio.QDReader.readerengine.view;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;

/**
 * Base of the bookmark popups: holds the bookmark that the popup's actions work on.
 */
public class BookMarkBaseView {
    protected QDBookMarkItem bookMark;

    public void setBookMarkItem(QDBookMarkItem bookMarkItem) {
        this.bookMark = bookMarkItem;
    }
}
