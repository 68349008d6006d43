/*
 * Collapses blank lines of a post into single line breaks and trims the ends.
 */
package com.jaltelio.QDReader.util;

/**
 * Shortens a post for a feed row: blank lines are dropped and the text is trimmed.
 */
public class ContentUtil {

    public static String trimContent(String content) {
        // A newline followed by lines of only whitespace collapses to one newline: "a\n\n  \nb"
        // becomes "a\nb".
        return content.replaceAll("\\n(\\s*\\n)+", "\n").trim();
    }
}
