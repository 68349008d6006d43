/*
 * Holds one laid out line: its paragraph, start and end positions, vertical metrics, style and
 * flags, plus the areas drawn for its elements. The fields are public and set directly. Only the
 * area list and the full-screen flag go through accessors.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.model.TextElementArea;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid out line of a page as the renderer draws it: elements from (startElementIndex,
 * startCharIndex) to (endElementIndex, endCharIndex) of a paragraph, with their areas.
 */
public class PageRange {

    public ElementList elements;
    public int startElementIndex;
    public int startCharIndex;
    public int endElementIndex;
    public int endCharIndex;
    public float height;
    public float spaceBefore;
    public float spaceAfter;
    public float descent;
    public TextStyle lineStyle;
    /** Clip the line at the right indent of its style. */
    public boolean needsClip;
    /** Text and images share the line. */
    public boolean hasMixedContent;
    private boolean fullScreen;
    /**
     * Final and returned as is by getElementAreas, so every caller adds to and reads the same
     * list. It starts empty for each new line.
     */
    private final List<TextElementArea> elementAreas = new ArrayList<TextElementArea>();

    public List<TextElementArea> getElementAreas() {
        return elementAreas;
    }

    /**
     * Whether the line holds a full-screen image.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
