/*
 * Orders positions of the text model by paragraph index, then element index, then char index, for
 * any EpubPosition.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

/**
 * Ordering shared by the positions of the text model.
 */
public abstract class BasePosition implements EpubPosition {

    public int compareTo(EpubPosition position) {
        int p0 = getParagraphIndex();
        int p1 = position.getParagraphIndex();
        if (p0 != p1) {
            return p0 < p1 ? -1 : 1;
        }
        int e0 = getElementIndex();
        int e1 = position.getElementIndex();
        if (e0 != e1) {
            return e0 < e1 ? -1 : 1;
        }
        // Gives the difference of char indexes, not just -1, 0 or 1. For example, (3,2,5) against
        // (3,2,9) gives -4.
        return getCharIndex() - position.getCharIndex();
    }

    /**
     * Equal when all three indexes match, regardless of the concrete classes.
     */
    public boolean samePositionAs(BasePosition position) {
        return compareTo(position) == 0;
    }
}
