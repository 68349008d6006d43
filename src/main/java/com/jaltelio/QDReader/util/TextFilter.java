/*
 * Gives post content as plain text: the ContentTextUtil.parse result, trimmed at both ends; null
 * passes through.
 */
package com.jaltelio.QDReader.util;

/**
 * Plain text of a user's post: HTML markup is removed; null stays null.
 */
public class TextFilter {

    public static String filter(String content) {
        return content == null ? null : ContentTextUtil.parse(content).toString().trim();
    }
}
