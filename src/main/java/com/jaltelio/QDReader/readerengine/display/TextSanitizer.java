/*
 * Static helpers that replace pattern matches in text; null input is returned unchanged.
 */
package com.jaltelio.QDReader.readerengine.display;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSanitizer {
    // 66 = CASE_INSENSITIVE | UNICODE_CASE
    public static String replaceSurrogatePairs(String text, String replacement) {
        if (text != null) {
            // The class matches any supplementary code point, U+10000 to U+10FFFF, or a lone
            // surrogate, so emoji and similar characters become the replacement.
            Matcher matcher = Pattern.compile("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]", 66).matcher(text);
            if (matcher.find()) {
                text = matcher.replaceAll(replacement);
            }
        }
        return text;
    }

    public static String replaceFootnoteTags(String text, String replacement) {
        if (text != null) {
            // Matches footnote markers such as "[fn=12]".
            Matcher matcher = Pattern.compile("\\[fn=\\d+\\]", 66).matcher(text);
            if (matcher.find()) {
                text = matcher.replaceAll(replacement);
            }
        }
        return text;
    }
}
