/*
 * Builds style tree nodes by parent delegation. Each text attribute getter forwards to parent, so
 * a subclass overrides only what it sets, and the chain ends at a root that overrides them all.
 * Block-only values (spacing, margins, width, float spacing, border, padding, outset) return 0,
 * and hasFlag returns false, instead of delegating, so a block never passes them on to its
 * children. The link is fixed at construction: the node's own, or else the parent's. Left and
 * right bounds are stored values that none of the getters read.
 */
package format.epub.view;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.utils.ZLColor;

/**
 * A node of the style tree built while a paragraph is laid out. Each node inherits what it does
 * not set from its parent; the root is the base style. Nodes drawn under a page are chained by
 * next, with their box drawing in style.
 */
public abstract class StyleNode extends TextStyle {

    /**
     * Null only for a root. The delegating getters dereference it, so a root must override every
     * one of them, as BaseStyle does.
     */
    public final StyleNode parent;
    public StyleNode next;
    /** What draws this node's box (a BackgroundStyle), or null. */
    public Object style;
    /**
     * Set and read only through the accessors below; nothing in this class uses them in its own
     * results.
     */
    private float leftBound;
    private float rightBound;

    protected StyleNode(StyleNode parent, Hyperlink hyperlink) {
        // The node's own link wins, then the parent's; with neither, TextStyle turns null into
        // Hyperlink.NO_LINK. For example, a child with no link under a link node carries that
        // node's link.
        super(hyperlink != null ? hyperlink : parent != null ? parent.hyperlink : null);
        this.parent = parent;
    }

    public void setLeftBound(float leftBound) {
        this.leftBound = leftBound;
    }

    public float getLeftBound() {
        return leftBound;
    }

    public void setRightBound(float rightBound) {
        this.rightBound = rightBound;
    }

    public float getRightBound() {
        return rightBound;
    }

    /**
     * Each inherited getter climbs one level per call, so a value costs one call per ancestor
     * until a node that sets it, at worst the root.
     */
    @Override
    public String getFontFamily() {
        return parent.getFontFamily();
    }

    @Override
    public int getFontSize(ZLTextMetrics metrics) {
        return parent.getFontSize(metrics);
    }

    @Override
    public boolean isBold() {
        return parent.isBold();
    }

    @Override
    public boolean isItalic() {
        return parent.isItalic();
    }

    @Override
    public boolean isUnderline() {
        return parent.isUnderline();
    }

    @Override
    public boolean isStrikeThrough() {
        return parent.isStrikeThrough();
    }

    @Override
    public ZLColor getTextColor() {
        return parent.getTextColor();
    }

    @Override
    public int getLineSpacePercent() {
        return parent.getLineSpacePercent();
    }

    @Override
    public int getVerticalShift(ZLTextMetrics metrics) {
        return parent.getVerticalShift(metrics);
    }

    @Override
    public int getLeftIndent(ZLTextMetrics metrics) {
        return parent.getLeftIndent(metrics);
    }

    @Override
    public int getRightIndent(ZLTextMetrics metrics) {
        return parent.getRightIndent(metrics);
    }

    @Override
    public int getFirstLineIndent(ZLTextMetrics metrics) {
        return parent.getFirstLineIndent(metrics);
    }

    /**
     * Space before and after, and margins, belong to the block that sets them and are not
     * inherited.
     */
    @Override
    public int getSpaceBefore(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getSpaceAfter(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public byte getAlignment() {
        return parent.getAlignment();
    }

    public int getLeftMargin(ZLTextMetrics metrics) {
        return 0;
    }

    public int getRightMargin(ZLTextMetrics metrics) {
        return 0;
    }

    public int getMarginTop() {
        return 0;
    }

    public int getMarginBottom() {
        return 0;
    }

    /**
     * Fixed width of the block, 0 when it takes the width available.
     */
    public int getWidth() {
        return 0;
    }

    /**
     * Float spacing, border, padding and outset are 0 for every node that does not override them.
     */
    public float getLeftFloatSpacing() {
        return 0;
    }

    public float getRightFloatSpacing() {
        return 0;
    }

    public float getBorderLeft() {
        return 0;
    }

    public float getPaddingLeft() {
        return 0;
    }

    public float getLeftOutset() {
        return 0;
    }

    /**
     * Whether the tag of this node has the style feature flag set.
     */
    public boolean hasFlag(int flag) {
        return false;
    }
}
