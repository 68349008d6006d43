/*
 * Resolves font family, size, bold, italic and underline in three layers: the element's own style
 * first, then the text kind's definition from its StyleEntry, then the parent. All other
 * attributes inherit through StyleNode unchanged. Either the element style or the entry may be
 * null.
 */
package format.epub.view.style;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.view.ElementStyle;
import format.epub.view.StyleNode;

/**
 * The style of a text kind, with the element's own style over it, on top of its parent.
 */
public class DecoratedStyleNode extends StyleNode {

    private final StyleEntry entry;
    private final ElementStyle elementStyle;

    public DecoratedStyleNode(StyleNode parent, StyleEntry entry, ElementStyle elementStyle) {
        super(parent, null);
        this.entry = entry;
        this.elementStyle = elementStyle;
    }

    @Override
    public String getFontFamily() {
        if (elementStyle != null && elementStyle.fontFamily != null) {
            return elementStyle.fontFamily;
        }
        if (entry != null && entry.definition.fontFamily != null) {
            return entry.definition.fontFamily;
        }
        return super.getFontFamily();
    }

    @Override
    public int getFontSize(ZLTextMetrics metrics) {
        // Sizes of 0 or less count as unset. For example, an element size of 0 and a kind size of
        // 24 give 24.
        if (elementStyle != null && elementStyle.fontSize > 0) {
            return elementStyle.fontSize;
        }
        if (entry != null && entry.definition.fontSize > 0) {
            return entry.definition.fontSize;
        }
        return super.getFontSize(metrics);
    }

    @Override
    public boolean isBold() {
        // A null Boolean means unset. An element true over a kind false gives true; when both are
        // null, the value falls to the parent.
        Boolean value = pick(elementStyle == null ? null : elementStyle.bold, entry == null ? null : entry.definition.bold);
        return value != null ? value : super.isBold();
    }

    @Override
    public boolean isItalic() {
        Boolean value = pick(elementStyle == null ? null : elementStyle.italic, entry == null ? null : entry.definition.italic);
        return value != null ? value : super.isItalic();
    }

    @Override
    public boolean isUnderline() {
        Boolean value = pick(elementStyle == null ? null : elementStyle.underline, entry == null ? null : entry.definition.underline);
        return value != null ? value : super.isUnderline();
    }

    /**
     * Returns the element value if set, otherwise the kind value, which may itself be null.
     */
    private static Boolean pick(Boolean own, Boolean kind) {
        return own != null ? own : kind;
    }
}
