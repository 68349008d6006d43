/*
 * Three possible outcomes, none of which carries any data.
 */
package com.jaltelio.QDReader.comic.bll;

/**
 * Told how loading the next or previous section went.
 */
public interface SectionLoadCallback {
    void onNoMoreSection();

    void onLoaded();

    void onNeedBuy();
}
