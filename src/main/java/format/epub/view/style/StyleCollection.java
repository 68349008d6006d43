/*
 * Keeps one process-wide base style and a table of text kind styles that fills in on demand, both
 * reached through a synchronized singleton getter.
 */
package format.epub.view.style;

import format.epub.view.ElementStyle;

/**
 * The base style and the styles of the text kinds, shared by every book.
 */
public class StyleCollection {

    private static StyleCollection instance;

    private final BaseStyle baseStyle = new BaseStyle();
    private final StyleEntry[] entries = new StyleEntry[256];

    public static synchronized StyleCollection getInstance() {
        if (instance == null) {
            instance = new StyleCollection();
        }
        return instance;
    }

    public BaseStyle getBaseStyle() {
        return baseStyle;
    }

    /**
     * The style of a text kind, made on first use with nothing of its own set.
     */
    public synchronized StyleEntry getEntry(byte kind) {
        // kind & 0xFF maps negative bytes to 128 through 255, so all 256 byte values get a slot;
        // for example, kind -1 uses slot 255.
        StyleEntry entry = entries[kind & 0xFF];
        if (entry == null) {
            entry = new StyleEntry(kind, new ElementStyle());
            entries[kind & 0xFF] = entry;
        }
        return entry;
    }
}
