/*
 * A line record filled in by the layout code. The constructor fixes the paragraph and the start,
 * and the end begins equal to the start. Layout then moves the end and sets the sizes and flags as
 * elements are added, collecting the drawn element areas in the list it hands out.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.model.ElementArea;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid out line of a paragraph: the elements from (startIndex, startCharIndex) up to
 * (endIndex, endCharIndex), its size and the float it belongs to or flows beside.
 */
public class DIV {

    public final ElementList paragraph;
    public final int paragraphIndex;
    /** Element count of the paragraph; endIndex reaches it on the last line. */
    public final int paragraphEnd;
    public int startIndex;
    public int startCharIndex;
    public int endIndex;
    public int endCharIndex;
    public StyleNode startStyle;
    /**
     * Created blank here; unlike getStartMark, it is not built from the line's indexes.
     */
    public final TextPosition endMark = new TextPosition();

    public float width;
    public float height;
    public float ascent;
    public float descent;
    public float spaceBefore;
    public float spaceAfter;
    public float topOffset;
    public float leftIndent;
    public float rightIndent;
    public float firstLineIndent;
    public float floatWidth;
    public int spaceCount;
    public int controlCount;

    /** Float side of the block this line belongs to: 0 none, 1 left, 2 right. */
    public byte floatType;
    /** Float side of the float this line flows beside. */
    public byte parentFloatType;
    /** Sides cleared of floats: 1 left, 2 right, 3 both. */
    public byte clearType;

    public boolean hasContent;
    public boolean hasText;
    public boolean hasHyphen;
    public boolean hasSqueezedChar;
    public boolean isJustified = true;
    public boolean isLastLine;
    public boolean wrapped;
    public boolean forcesPageEnd;

    private final List<ElementArea> elements = new ArrayList<ElementArea>();

    public DIV(ElementList paragraph, int startIndex, int startCharIndex, StyleNode startStyle) {
        this.paragraph = paragraph;
        this.paragraphIndex = paragraph.paragraphIndex;
        this.paragraphEnd = paragraph.getElementCount();
        this.startIndex = startIndex;
        this.startCharIndex = startCharIndex;
        // End equals start, so a new line covers nothing until layout moves the end.
        this.endIndex = startIndex;
        this.endCharIndex = startCharIndex;
        this.startStyle = startStyle;
    }

    public List<ElementArea> getElements() {
        // Returns the live list; areas are added to it in place.
        return elements;
    }

    public TextPosition getStartMark() {
        // Builds a new mark on every call and moves it to the line start.
        TextPosition mark = new TextPosition(paragraph);
        mark.moveTo(startIndex, startCharIndex);
        return mark;
    }

    public boolean isParagraphEnd() {
        // True only once the end reaches the element count: in a paragraph of 8 elements, the last
        // line ends at endIndex 8.
        return endIndex == paragraphEnd;
    }

    /**
     * A text line that ends the paragraph of a float it flows beside.
     */
    public boolean endsFloat() {
        // True only for a line that belongs to no float itself, flows beside one, and reaches its
        // paragraph end.
        return floatType == 0 && parentFloatType != 0 && isParagraphEnd();
    }
}
