/*
 * Declares the attributes that a laid out run needs. The core font, decoration, spacing and
 * alignment values are abstract, while small caps, colour and background have defaults. The link
 * is fixed at construction and is never null: a missing link becomes Hyperlink.NO_LINK, so callers
 * compare against that value and not against null.
 */
package format.epub.view;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.utils.ZLColor;

/**
 * Text attributes of a run: font, decoration, colour, line spacing and link.
 * Lengths are in pixels for the given metrics.
 */
public abstract class TextStyle {

    public final Hyperlink hyperlink;

    protected TextStyle(Hyperlink hyperlink) {
        this.hyperlink = hyperlink == null ? Hyperlink.NO_LINK : hyperlink;
    }

    public abstract String getFontFamily();

    public abstract int getFontSize(ZLTextMetrics metrics);

    public abstract boolean isBold();

    public abstract boolean isItalic();

    public abstract boolean isUnderline();

    public abstract boolean isStrikeThrough();

    /**
     * Small caps, text colour and background are optional, so they default here and only styles
     * that set them override.
     */
    public boolean isSmallCaps() {
        return false;
    }

    /**
     * Colour set for the text, or null to use the theme colour.
     */
    public ZLColor getTextColor() {
        return null;
    }

    public boolean hasBackground() {
        return false;
    }

    /**
     * Line height as a percentage of the font height.
     */
    public abstract int getLineSpacePercent();

    /**
     * How far the baseline is raised, as for superscript.
     */
    public abstract int getVerticalShift(ZLTextMetrics metrics);

    public abstract int getLeftIndent(ZLTextMetrics metrics);

    public abstract int getRightIndent(ZLTextMetrics metrics);

    public abstract int getFirstLineIndent(ZLTextMetrics metrics);

    /**
     * Abstract here. StyleNode fixes space before and after at 0, so among tree nodes only blocks
     * supply them.
     */
    public abstract int getSpaceBefore(ZLTextMetrics metrics);

    public abstract int getSpaceAfter(ZLTextMetrics metrics);

    /**
     * 0 undefined, 1 left, 2 right, 3 centre, 4 justify.
     */
    public abstract byte getAlignment();
}
