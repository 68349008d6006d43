/*
 * A null closeable is a no-op, and only IOException can be swallowed; runtime exceptions from
 * close always propagate.
 */
package com.jaltelio.QDReader.comic.bitmap.references;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a Closeable, optionally swallowing the IOException that closing throws.
 */
final class Closeables {
    private Closeables() {
    }

    static void close(Closeable closeable, boolean swallowIOException) throws IOException {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            if (!swallowIOException) {
                throw e;
            }
        }
    }
}
