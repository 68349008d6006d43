/*
 * Turns a server time string into a short label, cut to the minute.
 */
package com.jaltelio.QDReader.comic.util;

public class ComicTextFormatter {

    /**
     * Shortens "yyyy-MM-dd HH:mm:ss" to the minute: "截至yyyy-MM-dd HH:mm".
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        // Strings of 16 characters or fewer are kept whole but still get the prefix, while null
        // gives an empty string with no prefix.
        return "截至" + (time.length() > 16 ? time.substring(0, 16) : time);
    }
}
