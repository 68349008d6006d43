/*
 * Abstract measuring and drawing on a canvas for page layout; subclasses supply the size, margins,
 * font, colours, string and image metrics, and the drawing itself. Space width, string height and
 * descent are measured once per font and cached. setFont is the one public way to change the font,
 * and it clears those caches, so the cached values always follow the font it last set.
 */
package format.epub.paint;

import android.graphics.Canvas;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.utils.ZLColor;
import format.epub.view.ImageElement;

/**
 * Measures and draws the text and images of a page onto a canvas.
 */
public abstract class ZLPaintContext {

    /**
     * How an image is fitted into the space it is given.
     */
    public enum ScalingType {
        OriginalSize,
        IntegerCoefficient,
        FitMaximum,
        SCALEWIDTH,
        SCALEHEIGHT,
        SCALEWH,
        FULLSCREEN,
        FILLSCREEN
    }

    /**
     * -1 marks "not measured for the current font"; each getter fills its value on first use.
     */
    private float spaceWidth = -1;
    private float stringHeight = -1;
    private float descent = -1;

    /**
     * Width of the whole drawing area.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getLeftMargin();

    public abstract int getRightMargin();

    public final void setFont(String family, int size, boolean bold, boolean italic,
                              boolean underline, boolean strikeThrough, boolean smallCaps) {
        setFontInternal(family, size, bold, italic, underline, strikeThrough, smallCaps);
        // Cleared after the font is set, so the next getter measures with the new font and not the
        // old one.
        spaceWidth = -1;
        stringHeight = -1;
        descent = -1;
    }

    protected abstract void setFontInternal(String family, int size, boolean bold, boolean italic,
                                            boolean underline, boolean strikeThrough,
                                            boolean smallCaps);

    public abstract void setTextColor(ZLColor color);

    public abstract void setFillColor(ZLColor color);

    public abstract void clear(ZLColor color, Canvas canvas);

    public abstract void fillRectangle(float x0, float y0, float x1, float y1, Canvas canvas);

    public abstract float getStringWidth(char[] string, int offset, int length);

    public final float getSpaceWidth() {
        // Measured on first use and reused until the next setFont.
        if (spaceWidth == -1) {
            spaceWidth = getSpaceWidthInternal();
        }
        return spaceWidth;
    }

    /**
     * Reached only through getSpaceWidth, after the font has been set.
     */
    protected abstract float getSpaceWidthInternal();

    public final float getStringHeight() {
        if (stringHeight == -1) {
            stringHeight = getStringHeightInternal();
        }
        return stringHeight;
    }

    protected abstract float getStringHeightInternal();

    public final float getDescent() {
        if (descent == -1) {
            descent = getDescentInternal();
        }
        return descent;
    }

    protected abstract float getDescentInternal();

    /**
     * Height of the font from the top of the highest glyph to the bottom of the lowest.
     */
    public abstract float getFontHeight();

    /**
     * Distance from the top of a line to its baseline.
     */
    public abstract float getBaselineOffset();

    public abstract void drawString(float x, float y, char[] string, int offset, int length, Canvas canvas);

    /**
     * LayoutState passes FULLSCREEN for full-screen images, FitMaximum for inline ones and
     * IntegerCoefficient for all others.
     */
    public abstract float getImageWidth(ImageElement image, ZLTextMetrics metrics, ScalingType type);

    public abstract float getImageHeight(ImageElement image, ZLTextMetrics metrics, ScalingType type);

    /**
     * Draws the image with its bottom left corner at (x, y).
     */
    public abstract void drawImage(float x, float y, ImageElement image, ZLTextMetrics metrics,
                                   ScalingType type, Canvas canvas);
}
