/*
 * An image element with the sizes and flags that layout reads. fullScreen, inline, alignment and
 * the style strings are open fields set after construction, while intrinsic size, float type, edge
 * bits and clickability are fixed when it is built. LayoutState picks its scaling type from
 * fullScreen and inline.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;

import format.epub.common.image.ImageData;

/**
 * An image of the text model with the placement its style gives it.
 */
public class ImageElement extends ContentElement {

    public final ImageData imageData;
    /** Drawn alone, centred on a page of its own. */
    public boolean fullScreen;
    /** Drawn in the line of text rather than as a block. */
    public boolean inline;
    public boolean isBlock;
    /** 0 none, 1 left, 2 right. */
    public int alignment;
    /** Alt text, drawn instead of the image when set. */
    public String replacementText;
    /** Width and height set by the book's style, or null. */
    public String styleWidth;
    public String styleHeight;
    private final int width;
    private final int height;
    private final byte floatType;
    private final byte edge;
    private final boolean clickable;
    private int verticalOffset;

    /**
     * @param width  intrinsic width from the book, 0 when unknown
     * @param height intrinsic height, 0 when unknown
     * @param edge   sides of the page the image is pinned to: 1 left, 2 right, 4 top, 8 bottom
     */
    public ImageElement(ImageData imageData, int width, int height, byte floatType, byte edge, boolean clickable) {
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.floatType = floatType;
        this.edge = edge;
        this.clickable = clickable;
    }

    public boolean hasWidth() {
        // Any width of 0 or less counts as unknown.
        return width > 0;
    }

    public boolean hasHeight() {
        return height > 0;
    }

    public byte getFloatType() {
        return floatType;
    }

    public boolean isLeftEdge() {
        // Edge is a bit set, so several sides can hold at once: edge 5 is both left and top.
        return (edge & 1) != 0;
    }

    public boolean isRightEdge() {
        return (edge & 2) != 0;
    }

    public boolean isTopEdge() {
        return (edge & 4) != 0;
    }

    public boolean isBottomAligned() {
        // Tests bit 8 of the edge bits, the bottom side.
        return (edge & 8) != 0;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }
}
