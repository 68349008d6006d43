/*
 * Classifies single chars for Chinese line breaking: which may not start a line, which may not end
 * one, and which can be squeezed to fit.
 */
package com.jaltelio.QDReader.framework.epubengine.text;

/**
 * Chinese line breaking rules for punctuation.
 */
public class CharUtils {

    /**
     * Closing marks, both full-width and ASCII; the lookups below are linear indexOf scans over
     * these short strings.
     */
    private static final String LINE_START_FORBIDDEN = "，。、；：？！）》」』】〕〉”’…—,.;:?!)]}%";
    private static final String LINE_END_FORBIDDEN = "（《「『【〔〈“‘([{";
    /**
     * A char can be in both a forbidden list and a squeeze list.
     */
    private static final String QUARTER_SQUEEZABLE = "，。、；：？！";
    private static final String HALF_SQUEEZABLE = "（）《》「」『』【】〔〕〈〉“”‘’";

    /**
     * Punctuation that may not begin a line.
     */
    public static boolean isLineStartForbidden(char c) {
        // Any char not listed gives false, including letters and digits.
        return LINE_START_FORBIDDEN.indexOf(c) >= 0;
    }

    /**
     * Opening punctuation that may not end a line.
     */
    public static boolean isLineEndForbidden(char c) {
        return LINE_END_FORBIDDEN.indexOf(c) >= 0;
    }

    /**
     * Full-width punctuation that can give up a quarter of its width when a line is squeezed.
     */
    public static boolean isQuarterSqueezable(char c) {
        return QUARTER_SQUEEZABLE.indexOf(c) >= 0;
    }

    /**
     * Full-width brackets and quotes that can give up half of their width.
     */
    public static boolean isHalfSqueezable(char c) {
        return HALF_SQUEEZABLE.indexOf(c) >= 0;
    }
}
