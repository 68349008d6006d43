/*
 * Reports whether a path names an existing file or directory, treating null, blank or failing
 * paths as absent.
 */
package com.jaltelio.QDReader.core.text;

import java.io.File;

public class FileUtils {
    public static boolean fileExists(String path) {
        boolean exists = false;
        // The trim only rejects blank input; a non-blank path is checked untrimmed.
        if (path != null && path.trim().length() > 0) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    exists = true;
                }
            } catch (Exception e) {
            }
        }
        return exists;
    }
}
