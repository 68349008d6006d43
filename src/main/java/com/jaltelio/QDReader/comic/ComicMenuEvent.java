/*
 * Immutable value that carries one menu action code from the reader's menus to listeners on the
 * event bus.
 */
package com.jaltelio.QDReader.comic;

/**
 * Posted on the event bus by the reader's menus: 1 eye protection toggled, 2 update notice on,
 * 3 update notice off.
 */
public class ComicMenuEvent {

    private final int type;

    public ComicMenuEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
