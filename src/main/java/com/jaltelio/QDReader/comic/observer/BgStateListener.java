package com.jaltelio.QDReader.comic.observer;

import com.jaltelio.QDReader.comic.bll.ComicObserver;

/**
 * Listens to background errors of the comic app, such as a comic taken off sale.
 */
public abstract class BgStateListener implements ComicObserver {
}
