/*
 * Ends the delegation chain of the style tree. It has no parent, so it overrides every inherited
 * text getter with a fixed value, reading only font size and family from mutable options. The
 * defaults are plain text, no colour of its own, 120 percent line spacing, no shift or indents,
 * and alignment 4, which TextStyle lists as justify.
 */
package format.epub.view.style;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.view.ElementStyle;
import format.epub.view.StyleNode;

/**
 * The root of every style tree: the reader's font size and the default text settings.
 */
public class BaseStyle extends StyleNode {

    /**
     * Changing this option changes the size of every node below that does not set its own, since
     * they reach it through getFontSize(metrics).
     */
    public final Option<Integer> fontSize = new Option<Integer>(18);
    /** Values that a text kind's own definition falls back to. */
    public final Option<ElementStyle> baseOption = new Option<ElementStyle>(new ElementStyle());
    private final Option<String> fontFamily = new Option<String>("sans-serif");

    /**
     * Package private and given no parent and no link, so its link becomes Hyperlink.NO_LINK.
     * StyleCollection creates one per collection.
     */
    BaseStyle() {
        super(null, null);
    }

    public int getFontSize() {
        return fontSize.getValue();
    }

    @Override
    public String getFontFamily() {
        return fontFamily.getValue();
    }

    @Override
    public int getFontSize(ZLTextMetrics metrics) {
        // Ignores the metrics and returns the option value as is.
        return getFontSize();
    }

    @Override
    public boolean isBold() {
        return false;
    }

    @Override
    public boolean isItalic() {
        return false;
    }

    @Override
    public boolean isUnderline() {
        return false;
    }

    @Override
    public boolean isStrikeThrough() {
        return false;
    }

    @Override
    public format.epub.common.utils.ZLColor getTextColor() {
        return null;
    }

    @Override
    public int getLineSpacePercent() {
        return 120;
    }

    @Override
    public int getVerticalShift(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getLeftIndent(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getRightIndent(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getFirstLineIndent(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public byte getAlignment() {
        return 4;
    }

    /**
     * A setting with its current value.
     */
    public static class Option<T> {
        /**
         * Plain holder: setValue replaces the value with no check, and getValue returns whatever
         * was last set, null included.
         */
        private T value;

        public Option(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
