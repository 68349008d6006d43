/*
 * Adds a tag id to the depth, float, clear, block type and flags a style tag carries; LayoutState
 * builds a BlockStyleNode from any StyleTagElement whose tag is a BlockTag.
 */
package format.epub.common.text.model.block;

import format.epub.common.text.model.StyleTag;

/**
 * A block-level tag (p, div, h1 ...), laid out as a box of its own.
 */
public class BlockTag extends StyleTag {

    private final int tagId;

    public BlockTag(int depth, byte floatType, byte clearType, int blockType, int flags, int tagId) {
        super(depth, floatType, clearType, blockType, flags);
        this.tagId = tagId;
    }

    public int getTagId() {
        return tagId;
    }
}
