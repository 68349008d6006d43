/*
 * Tells a teb book by its file name alone.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

public class EpubBookUtil {

    /**
     * Teb books are epub books packed in the .teb container.
     */
    public static boolean isTebFormat(String path) {
        // The ending check ignores case, so ".TEB" matches too; a null path gives false.
        return path != null && path.toLowerCase().endsWith(".teb");
    }
}
