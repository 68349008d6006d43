/*
 * Gives a block tag its own vertical spacing while its text attributes still come from its parent.
 * initialize must run before the spacing getters mean anything; until then the stored spaces are
 * 0. The top and bottom margins report the same stored values as the space before and after.
 */
package format.epub.view.style;

import format.epub.common.text.model.StyleTag;
import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.text.model.block.BlockTag;
import format.epub.view.StyleNode;

/**
 * The style of a block tag. Its vertical space is resolved once by initialize.
 */
public class BlockStyleNode extends StyleNode {

    private final StyleTag tag;
    private int spaceBefore;
    private int spaceAfter;
    private boolean spaceBeforeSkipped;

    public BlockStyleNode(StyleNode parent, StyleTag tag) {
        super(parent, null);
        this.tag = tag;
    }

    /**
     * Resolves the space before and after the block: half a line of the block's font. A floated
     * block gets no space before; it is given back to the first line after the float.
     */
    public void initialize(ZLTextMetrics metrics) {
        // Example: an inherited font size of 18 gives 9 after and, for a block that is not
        // floated, 9 before. Odd sizes round down, so 17 gives 8.
        int half = getFontSize(metrics) / 2;
        spaceAfter = half;
        if (tag != null && tag.getFloatType() != 0) {
            spaceBefore = 0;
            spaceBeforeSkipped = true;
        } else {
            spaceBefore = half;
            spaceBeforeSkipped = false;
        }
    }

    public StyleTag getTag() {
        return tag;
    }

    public int getTagId() {
        // A null tag, or one that is not a BlockTag, gives 0.
        return tag instanceof BlockTag ? ((BlockTag) tag).getTagId() : 0;
    }

    @Override
    public boolean hasFlag(int flag) {
        return tag != null && tag.hasFlag(flag);
    }

    public boolean isSpaceBeforeSkipped() {
        return spaceBeforeSkipped;
    }

    @Override
    public int getSpaceBefore(ZLTextMetrics metrics) {
        // For a floated block this recomputes half of the current font size instead of returning
        // the stored 0, while getMarginTop still returns 0.
        return spaceBeforeSkipped ? getFontSize(metrics) / 2 : spaceBefore;
    }

    @Override
    public int getSpaceAfter(ZLTextMetrics metrics) {
        return spaceAfter;
    }

    @Override
    public int getMarginTop() {
        return spaceBefore;
    }

    @Override
    public int getMarginBottom() {
        return spaceAfter;
    }
}
