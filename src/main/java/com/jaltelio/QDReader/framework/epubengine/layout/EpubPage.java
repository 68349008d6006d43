/*
 * Holds one page of an epub chapter: its start and end positions, its laid-out lines, its style
 * runs and border nodes, and the page ranges the renderer draws. Layout fills the lines, then
 * onLayoutFinished turns each line into a PageRange with one TextElementArea per element area.
 * RunIndex searches the style runs kept in the same page. release empties every list so the object
 * can be reused for a new layout. The positions, size and layout status are left as they are.
 */
package com.jaltelio.QDReader.framework.epubengine.layout;

import com.jaltelio.QDReader.framework.epubengine.model.ElementArea;
import com.jaltelio.QDReader.framework.epubengine.model.TextElement;
import com.jaltelio.QDReader.framework.epubengine.model.TextElementArea;

import format.epub.common.utils.ZLStyleNodeList;
import format.epub.view.DIV;
import format.epub.view.ElementList;
import format.epub.view.ImageElement;
import format.epub.view.PageRange;
import format.epub.view.StyleNode;
import format.epub.view.StyleRun;
import format.epub.view.TextPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A page of an epub chapter: where it starts and ends in the text model, its laid out lines and
 * what the renderer draws from them. Layout status: 0 nothing to do, 1 laid out, 2 to lay out
 * forward from the start, 3 to lay out backward from the end.
 */
public class EpubPage {

    /**
     * Top-level style runs; each can chain further runs through next, and RunIndex walks those
     * chains.
     */
    public final List<StyleRun> styleRuns = new ArrayList<StyleRun>();
    public final Set<StyleNode> registeredBorderNodes = new HashSet<StyleNode>();
    public final ZLStyleNodeList borderNodes = new ZLStyleNodeList();

    private final TextPosition startPosition = new TextPosition();
    private final TextPosition endPosition = new TextPosition();
    private final List<DIV> lines = new ArrayList<DIV>();
    private final List<PageRange> pageRanges = new ArrayList<PageRange>();
    /**
     * Inner class instance, so it always searches this page's styleRuns.
     */
    private final RunIndex runIndex = new RunIndex();
    private float width;
    private float height;
    private int layoutStatus;
    private boolean fullScreen;

    public TextPosition getStartPosition() {
        return startPosition;
    }

    public TextPosition getEndPosition() {
        return endPosition;
    }

    public List<DIV> getLines() {
        return lines;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getLayoutStatus() {
        return layoutStatus;
    }

    public void setLayoutStatus(int layoutStatus) {
        this.layoutStatus = layoutStatus;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Only status 1 counts as loaded. Statuses 2 and 3 mean a layout is still pending.
     */
    public boolean isLoaded() {
        return layoutStatus == 1;
    }

    /**
     * Whether the page ends at the end of the book's text.
     */
    public boolean isLastPage() {
        // An unset end, or an end in the middle of a paragraph, cannot be the end of the book.
        if (endPosition.isUnset() || !endPosition.isEndOfParagraph()) {
            return false;
        }
        ElementList paragraph = endPosition.getParagraph();
        // Last page when the model gives no paragraph after the one the page ends in.
        return ElementList.create(paragraph.model, paragraph.paragraphIndex + 1) == null;
    }

    /**
     * The page is drawn from the top of the text area.
     */
    public float getOffsetY() {
        return 0;
    }

    public List<PageRange> getPageRanges() {
        return pageRanges;
    }

    public ZLStyleNodeList getStyleNodes() {
        return borderNodes;
    }

    /**
     * The paragraphs the page shows text of.
     */
    public List<ElementList> getParagraphs() {
        // Keeps the order in which paragraphs first appear. A paragraph that spans several lines
        // is added once; the contains check is linear, so this is quadratic in the number of
        // lines.
        List<ElementList> paragraphs = new ArrayList<ElementList>();
        for (DIV line : lines) {
            if (!paragraphs.contains(line.paragraph)) {
                paragraphs.add(line.paragraph);
            }
        }
        return paragraphs;
    }

    public RunIndex getRunIndex() {
        return runIndex;
    }

    /**
     * Turns the laid out lines into the ranges and areas the renderer draws.
     */
    public void onLayoutFinished() {
        // Cleared first, so calling this again after a new layout does not add ranges twice.
        pageRanges.clear();
        for (DIV line : lines) {
            PageRange range = new PageRange();
            range.elements = line.paragraph;
            range.startElementIndex = line.startIndex;
            range.startCharIndex = line.startCharIndex;
            range.endElementIndex = line.endIndex;
            range.endCharIndex = line.endCharIndex;
            range.height = line.height;
            range.spaceBefore = line.spaceBefore;
            range.spaceAfter = line.spaceAfter;
            range.descent = line.descent;
            range.lineStyle = line.startStyle;
            // A line with a right indent is marked for clipping.
            range.needsClip = line.rightIndent > 0;
            boolean hasText = false;
            boolean hasImage = false;
            for (ElementArea area : line.getElements()) {
                TextElementArea textArea = new TextElementArea();
                textArea.element = area.element;
                textArea.style = area.style;
                textArea.changeStyle = area.changeStyle;
                textArea.hyphenated = area.hyphenated;
                textArea.xStart = area.left;
                textArea.xEnd = area.right;
                textArea.baseYStart = area.top;
                textArea.baseYEnd = area.bottom;
                range.getElementAreas().add(textArea);
                // Element areas keep their order, so a range's area list matches the left-to-right
                // order of its line.
                hasText |= area.element instanceof TextElement;
                if (area.element instanceof ImageElement) {
                    hasImage = true;
                    // One full-screen image is enough to mark the whole range as full-screen.
                    if (((ImageElement) area.element).fullScreen) {
                        range.setFullScreen(true);
                    }
                }
            }
            // Mixed only when the line has at least one word and at least one image.
            range.hasMixedContent = hasText && hasImage;
            pageRanges.add(range);
        }
    }

    /**
     * The lists are reused, not replaced, so references taken from the getters see them empty
     * afterwards.
     */
    public void release() {
        lines.clear();
        pageRanges.clear();
        styleRuns.clear();
        registeredBorderNodes.clear();
        borderNodes.clear();
    }

    /**
     * Looks up the style runs of the page.
     */
    public class RunIndex {

        /**
         * The last run, nested runs included, opened by the block tag with this id.
         */
        public StyleRun findByTagId(int tagId) {
            // Walks every top-level run and its next chain. It keeps overwriting found, so the
            // match met last in that walk is returned, or null when no block run has the id.
            StyleRun found = null;
            for (StyleRun run : styleRuns) {
                for (StyleRun r = run; r != null; r = r.next) {
                    if (r.style instanceof format.epub.view.style.BlockStyleNode
                            && ((format.epub.view.style.BlockStyleNode) r.style).getTagId() == tagId) {
                        found = r;
                    }
                }
            }
            return found;
        }

        /**
         * The innermost run that holds the position.
         */
        public StyleRun findByPosition(TextPosition position) {
            // Same walk as findByTagId. When runs nest, the last run in walk order that contains
            // the position wins, or null when none does.
            StyleRun found = null;
            for (StyleRun run : styleRuns) {
                for (StyleRun r = run; r != null; r = r.next) {
                    if (r.contains(position)) {
                        found = r;
                    }
                }
            }
            return found;
        }
    }
}
