/*
 * Holds a word of the text model as a view into a shared char array, plus a squeeze flag and a
 * chain of marks sorted by start.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

/**
 * A word of the text model: length chars of data starting at offset.
 */
public class TextElement extends ContentElement {

    /**
     * May be shared with other elements; only chars offset to offset + length - 1 belong to this
     * word.
     */
    public final char[] data;
    public final int offset;
    public final int length;
    private Mark mark;
    private boolean squeezed;

    public TextElement(char[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public char getFirstChar() {
        // An empty word gives the char '\0' instead of reading past its range.
        return length > 0 ? data[offset] : '\0';
    }

    /**
     * Set while the word, a punctuation mark, is drawn narrower to fit a line.
     */
    public boolean isSqueezed() {
        return squeezed;
    }

    public void setSqueezed(boolean squeezed) {
        this.squeezed = squeezed;
    }

    public Mark getMark() {
        return mark;
    }

    public void addMark(Mark mark) {
        // A new mark goes first when the chain is empty or starts later. For example, with marks
        // at 2 and 5, a new mark at 0 becomes the head.
        if (this.mark == null || this.mark.start > mark.start) {
            mark.next = this.mark;
            this.mark = mark;
            return;
        }
        Mark m = this.mark;
        // Stops before the first mark starting at or after the new one. With marks at 2 and 5, a
        // new mark at 4 goes between them; with a mark at the same start as another, it goes
        // before it, or after it when that mark is the head.
        while (m.next != null && m.next.start < mark.start) {
            m = m.next;
        }
        mark.next = m.next;
        m.next = mark;
    }

    /**
     * A marked (highlighted) run of the word, chained in order of start.
     */
    public static class Mark {
        public final int start;
        public final int length;
        private Mark next;

        public Mark(int start, int length) {
            this.start = start;
            this.length = length;
        }

        public Mark getNext() {
            return next;
        }
    }
}
