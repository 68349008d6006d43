package com.jaltelio.QDReader.framework.widget.richtext.c;

/**
 * Marker interface.
 */
public interface Flagged {
}
