/*
 * Marks the text span of one block tag with two reusable positions and links it to its neighbours
 * and to the enclosing open run; contains tests a position against that span.
 */
package format.epub.view;

import format.epub.common.text.model.StyleTag;

/**
 * The stretch of text that one block tag covers on a page, from start to where it is closed.
 * Runs of the same depth are chained by next and previous; outer is the open run around it.
 */
public class StyleRun {

    /**
     * Final, so callers move these positions with set or moveTo rather than replacing them.
     */
    public final TextPosition start = new TextPosition();
    public final TextPosition end = new TextPosition();
    public StyleNode style;
    public StyleTag tag;
    public StyleRun next;
    public StyleRun previous;
    public StyleRun outer;
    private boolean closed;

    public StyleTag getTag() {
        return tag;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /**
     * Whether the position lies in this run: at or after its start and, once closed, before its
     * end.
     */
    public boolean contains(TextPosition position) {
        // An unset start, or a start past the position, means the position is outside.
        if (start.isUnset() || start.compareTo(position) > 0) {
            return false;
        }
        // An open run, or one whose end is unset, reaches on without limit. A closed run excludes
        // its end position itself, so the span is half open.
        return !closed || end.isUnset() || end.compareTo(position) > 0;
    }
}
