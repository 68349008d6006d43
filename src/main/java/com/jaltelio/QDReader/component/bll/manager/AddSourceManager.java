/*
 * Holds a static int that callers read through getAddSource. The class has no setter, so the value
 * stays at Java's default.
 */
package com.jaltelio.QDReader.component.bll.manager;

/**
 * Where a book being added to the shelf came from, stored with the book as AddSource. No screen
 * records a source in this build, so every book gets source 0.
 */
public class AddSourceManager {

    private static int addSource;

    public static int getAddSource() {
        return addSource;
    }
}
