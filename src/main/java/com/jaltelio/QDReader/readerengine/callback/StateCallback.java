/*
 * Single-method listener told, with no arguments, that some state has changed.
 */
package com.jaltelio.QDReader.readerengine.callback;

public interface StateCallback {

    void onStateChanged();
}
