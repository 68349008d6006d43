/*
 * Immutable style record of one tag: float, clear and block kinds plus a bit set of style
 * features.
 */
package format.epub.common.text.model;

/**
 * The style an html tag opens in the text model, at its depth in the tag tree.
 */
public class StyleTag {

    public final int depth;
    private final byte floatType;
    private final byte clearType;
    private final int blockType;
    private final int flags;

    /**
     * @param blockType 1 for a block that keeps its margins apart from the blocks around it
     * @param flags     bit n set for feature n of the tag's style
     */
    public StyleTag(int depth, byte floatType, byte clearType, int blockType, int flags) {
        this.depth = depth;
        this.floatType = floatType;
        this.clearType = clearType;
        this.blockType = blockType;
        this.flags = flags;
    }

    public int getBlockType() {
        return blockType;
    }

    /**
     * Tests bit flag of flags: with flags 8 (binary 1000), hasFlag(3) is true and hasFlag(2)
     * false; Java takes the shift count mod 32, so flag 32 tests bit 0.
     */
    public boolean hasFlag(int flag) {
        return (flags & (1 << flag)) != 0;
    }

    /**
     * 0 not floated, 1 floated left, 2 floated right.
     */
    public byte getFloatType() {
        return floatType;
    }

    /**
     * 0 none, 1 clears left floats, 2 right, 3 both.
     */
    public byte getClearType() {
        return clearType;
    }
}
