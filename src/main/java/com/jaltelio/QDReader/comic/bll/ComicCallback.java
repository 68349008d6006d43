/*
 * Single callback taking an int event code, a boolean and an untyped result.
 */
package com.jaltelio.QDReader.comic.bll;

public interface ComicCallback {
    void onEvent(int eventCode, boolean code, Object result);
}
