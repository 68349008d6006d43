/*
 * Holds the lengths a style resolves against: screen dpi, text area, base font size, page size and
 * left margin. Values are set once in the constructor and then only read. The short constructor is
 * for a text area with no separate page around it.
 */
package format.epub.common.text.model;

/**
 * The sizes that style lengths are resolved against: screen dpi, the text area and the base font
 * size. Page size and left margin are those of the whole page when they are given.
 */
public class ZLTextMetrics {

    public final int dpi;
    public final int textWidth;
    public final int textHeight;
    public final int fontSize;
    private final int pageWidth;
    private final int pageHeight;
    private final int leftMargin;

    public ZLTextMetrics(int dpi, int textWidth, int textHeight, int fontSize) {
        // Without page sizes, the page is taken to be the text area itself and the left margin is
        // 0, so page-relative lengths come out the same as text-relative ones.
        this(dpi, textWidth, textHeight, fontSize, textWidth, textHeight, 0);
    }

    public ZLTextMetrics(int dpi, int textWidth, int textHeight, int fontSize, int pageWidth,
                         int pageHeight, int leftMargin) {
        this.dpi = dpi;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.fontSize = fontSize;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.leftMargin = leftMargin;
    }

    public int getDpi() {
        return dpi;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Width of a space in the base font, taken as a third of the font size.
     */
    public float getSpaceWidth() {
        // Float division keeps the fraction: a font size of 25 gives 8.333..., 24 gives 8.0, and 0
        // gives 0.
        return fontSize / 3.0F;
    }
}
