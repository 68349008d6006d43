/*
 * Tracks a reading position as a paragraph's element list plus element and char indices. The
 * position is mutable and copied field by field. Moving to another paragraph always resets both
 * indices to 0. Paragraph navigation asks ElementList.create for the neighbouring index and treats
 * null as the edge of the text. An unset position reports paragraph index 0 and counts as being at
 * a paragraph end.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.model.BasePosition;

/**
 * A movable position in a book's text model: a paragraph, an element of it and a char of the
 * element. A position with no paragraph is unset.
 */
public class TextPosition extends BasePosition {

    /**
     * Null means unset. getParagraphIndex then reports 0, the same as the first paragraph, so only
     * isUnset tells the two apart.
     */
    private ElementList paragraph;
    private int elementIndex;
    private int charIndex;

    public TextPosition() {
    }

    public TextPosition(ElementList paragraph) {
        this.paragraph = paragraph;
    }

    /**
     * Shares the other position's paragraph reference and copies its indices; later moves of
     * either position leave the other alone.
     */
    public TextPosition(TextPosition position) {
        set(position);
    }

    public void setParagraph(ElementList paragraph) {
        this.paragraph = paragraph;
        this.elementIndex = 0;
        this.charIndex = 0;
    }

    public ElementList getParagraph() {
        return paragraph;
    }

    /**
     * No bounds check: the indices are stored as given.
     */
    public void moveTo(int elementIndex, int charIndex) {
        this.elementIndex = elementIndex;
        this.charIndex = charIndex;
    }

    public void set(TextPosition position) {
        this.paragraph = position.paragraph;
        this.elementIndex = position.elementIndex;
        this.charIndex = position.charIndex;
    }

    public boolean isUnset() {
        return paragraph == null;
    }

    public void clear() {
        paragraph = null;
        elementIndex = 0;
        charIndex = 0;
    }

    @Override
    public int getParagraphIndex() {
        return paragraph == null ? 0 : paragraph.paragraphIndex;
    }

    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }

    public boolean isStartOfParagraph() {
        return elementIndex == 0 && charIndex == 0;
    }

    /**
     * The end is any element index at or past the count, so moveToParagraphEnd lands one past the
     * last element. An empty paragraph is at its end from the start.
     */
    public boolean isEndOfParagraph() {
        return paragraph == null || elementIndex >= paragraph.getElementCount();
    }

    public void moveToParagraphStart() {
        moveTo(0, 0);
    }

    public void moveToParagraphEnd() {
        moveTo(paragraph == null ? 0 : paragraph.getElementCount(), 0);
    }

    /**
     * Moves to the start of the next paragraph; false, without moving, at the end of the text.
     */
    public boolean nextParagraph() {
        // From paragraph 4 this asks for paragraph 5. If create yields null, the paragraph and
        // both indices stay as they were.
        ElementList next = paragraph == null ? null : ElementList.create(paragraph.model, paragraph.paragraphIndex + 1);
        if (next == null) {
            return false;
        }
        setParagraph(next);
        return true;
    }

    /**
     * Moves to the start of the previous paragraph; false, without moving, at the start of the
     * text.
     */
    public boolean previousParagraph() {
        ElementList previous = paragraph == null ? null : ElementList.create(paragraph.model, paragraph.paragraphIndex - 1);
        if (previous == null) {
            return false;
        }
        setParagraph(previous);
        return true;
    }
}
