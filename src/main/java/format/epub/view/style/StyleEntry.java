/*
 * Pairs a text kind byte with the ElementStyle that DecoratedStyleNode reads as that kind's layer.
 */
package format.epub.view.style;

import format.epub.view.ElementStyle;

/**
 * The style of one text kind (emphasis, title, link ...).
 */
public class StyleEntry {

    public final byte kind;
    public final ElementStyle definition;

    public StyleEntry(byte kind, ElementStyle definition) {
        this.kind = kind;
        this.definition = definition;
    }
}
