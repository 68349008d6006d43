/*
 * Receives each notification as one untyped Object, which the receiver must cast itself.
 */
package com.jaltelio.QDReader.comic.bll;

/**
 * Told of the comic app's state: a notification is {code, data}.
 */
public interface ComicObserver {
    void onNotify(Object notify);
}
