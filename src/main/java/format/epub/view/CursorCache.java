/*
 * A static, synchronized cache of ElementList objects keyed by model and paragraph index, so
 * ElementList.create hands back the same instance for repeated calls until clear() drops
 * everything.
 */
package format.epub.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Paragraphs already read from a text model. Cleared when the base style changes.
 */
public class CursorCache {

    /**
     * Model does not override equals, so models are told apart by identity; each model and its
     * paragraphs stay referenced here until clear() runs.
     */
    private static final Map<ElementList.Model, Map<Integer, ElementList>> cache =
            new HashMap<ElementList.Model, Map<Integer, ElementList>>();

    static synchronized ElementList get(ElementList.Model model, int paragraphIndex) {
        Map<Integer, ElementList> paragraphs = cache.get(model);
        return paragraphs == null ? null : paragraphs.get(paragraphIndex);
    }

    static synchronized void put(ElementList.Model model, ElementList paragraph) {
        Map<Integer, ElementList> paragraphs = cache.get(model);
        if (paragraphs == null) {
            paragraphs = new HashMap<Integer, ElementList>();
            cache.put(model, paragraphs);
        }
        // A second paragraph with the same index replaces the first.
        paragraphs.put(paragraph.paragraphIndex, paragraph);
    }

    public static synchronized void clear() {
        cache.clear();
    }
}
