/*
 * Serves as the base type for the elements of a paragraph. The four markers are single shared
 * instances, so code tells them apart by reference comparison.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

/**
 * One element of a paragraph of the epub text model: a word, an image, a style change or one
 * of the shared markers below.
 */
public abstract class ContentElement {

    /** A breaking space between words. */
    public static final ContentElement SPACE = new Marker();
    /** A non-breaking, fixed-width space. */
    public static final ContentElement HSPACE = new Marker();
    /** A forced line break. */
    public static final ContentElement BREAK = new Marker();
    /** Closes the innermost open style. */
    public static final ContentElement STYLE_CLOSE = new Marker();

    /**
     * Private and empty, so no other code can create more marker instances.
     */
    private static final class Marker extends ContentElement {
    }
}
