/*
 * Records where one element, or part of a word, sits on a laid-out line: its horizontal and
 * vertical bounds, its style, and its place in the text model. The place is a packed long, and
 * PositionUtils decodes it into element and char indexes when asked. EpubPage copies these fields
 * into a TextElementArea for drawing.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

import com.jaltelio.QDReader.framework.epubengine.layout.ElementMark;

import format.epub.common.utils.PositionUtils;
import format.epub.view.StyleNode;

/**
 * The box that one element, or the part of a word from charIndex on, takes on a laid out line.
 */
public class ElementArea {

    /**
     * Shared mark object; the position in it may differ from this area's own packed position.
     */
    public final ElementMark mark;
    /**
     * Number of chars of the word this area covers, from its char index on.
     */
    public final int length;
    public final boolean hyphenated;
    public final boolean changeStyle;
    public final StyleNode style;
    public final ContentElement element;
    /**
     * Left, right, top and bottom stay mutable so layout can shift an area after creating it.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    public boolean isLast;
    /**
     * Packed form that getElementIndex and getCharIndex decode on every call.
     */
    private final long position;
    private int type;
    private int styleFlag;

    public ElementArea(ElementMark mark, int length, boolean hyphenated, boolean changeStyle,
                       StyleNode style, ContentElement element, float left, float right, float top,
                       float bottom, long position) {
        this.mark = mark;
        this.length = length;
        this.hyphenated = hyphenated;
        this.changeStyle = changeStyle;
        this.style = style;
        this.element = element;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.position = position;
    }

    public int getElementIndex() {
        return PositionUtils.getElementIndex(position);
    }

    public int getCharIndex() {
        return PositionUtils.getCharIndex(position);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStyleFlag(int styleFlag) {
        this.styleFlag = styleFlag;
    }

    public int getStyleFlag() {
        return styleFlag;
    }
}
