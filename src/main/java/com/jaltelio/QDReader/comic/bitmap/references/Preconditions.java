/*
 * The exceptions carry no message. checkNotNull returns its argument, so it can wrap an expression
 * inline.
 */
package com.jaltelio.QDReader.comic.bitmap.references;

/**
 * Argument and state checks for the reference classes: each throws when its condition fails.
 */
final class Preconditions {
    private Preconditions() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
