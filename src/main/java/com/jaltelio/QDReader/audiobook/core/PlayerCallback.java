/*
 * The single event hook shared by the players and the playlist: what selects the event, and arg
 * and obj carry its details.
 */
package com.jaltelio.QDReader.audiobook.core;

/**
 * Receives the players' and the playlist's events: 1 song completed, 2 error (arg is the error
 * code), 4 state changed, 8 the playlist has run out.
 */
public interface PlayerCallback {
    void onEvent(int what, int arg, Object obj);
}
