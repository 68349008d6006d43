/*
 * Holds the draw and touch boxes of one element on a page. All fields are public and written
 * directly by EpubPage and the renderer.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

import format.epub.view.TextStyle;

/**
 * Where an element of a page range is drawn. The base y values are relative to the page top; the
 * renderer moves them by the page offset into yStart and yEnd, and keeps the touch box beside.
 */
public class TextElementArea {

    public ContentElement element;
    public TextStyle style;
    public boolean changeStyle;
    public boolean hyphenated;
    public float xStart;
    public float xEnd;
    public float yStart;
    public float yEnd;
    /**
     * Filled from the element area's top and bottom in EpubPage.onLayoutFinished.
     */
    public float baseYStart;
    public float baseYEnd;
    public float touchXStart;
    public float touchXEnd;
    public float touchYStart;
    public float touchYEnd;
}
