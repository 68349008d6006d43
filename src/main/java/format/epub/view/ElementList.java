/*
 * Wraps one paragraph's element list from a Model. Instances come only from create, which checks
 * the index and goes through CursorCache, so each paragraph of a model is wrapped once. Model
 * holds all paragraphs in reading order along with a running char total.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of one paragraph of a book's text model.
 */
public class ElementList {

    public final Model model;
    public final int paragraphIndex;
    /**
     * The model's own list, not a copy, so this wrapper and the model share it.
     */
    private final List<ContentElement> elements;

    private ElementList(Model model, int paragraphIndex, List<ContentElement> elements) {
        this.model = model;
        this.paragraphIndex = paragraphIndex;
        this.elements = elements;
    }

    /**
     * The paragraph at paragraphIndex, or null when the model has no such paragraph.
     */
    public static ElementList create(Model model, int paragraphIndex) {
        // A null model or an index outside 0..count-1 returns null rather than throwing.
        if (model == null || paragraphIndex < 0 || paragraphIndex >= model.getParagraphCount()) {
            return null;
        }
        ElementList paragraph = CursorCache.get(model, paragraphIndex);
        if (paragraph == null) {
            paragraph = new ElementList(model, paragraphIndex, model.paragraphs.get(paragraphIndex));
            CursorCache.put(model, paragraph);
        }
        return paragraph;
    }

    public ContentElement get(int index) {
        // An index out of range throws from List.get.
        return elements.get(index);
    }

    public ContentElement getElement(int index) {
        return get(index);
    }

    public int getElementCount() {
        return elements.size();
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /**
     * The text model of a book: its paragraphs in reading order.
     */
    public static class Model {
        /**
         * Grows only through addParagraph and is never shrunk, so paragraph indexes stay stable
         * once given out.
         */
        private final List<List<ContentElement>> paragraphs = new ArrayList<List<ContentElement>>();
        private int length;

        public void addParagraph(List<ContentElement> paragraph, int textLength) {
            paragraphs.add(paragraph);
            // The total is the sum of the textLength values as passed: paragraphs of 10 and 25
            // chars give 35.
            length += textLength;
        }

        public int getParagraphCount() {
            return paragraphs.size();
        }

        /**
         * Number of chars of text in the model.
         */
        public int getLength() {
            return length;
        }
    }
}
