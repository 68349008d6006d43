/*
 * An RGB triple that converts to and from a packed 0xRRGGBB int, and is compared and hashed by
 * that int.
 */
package format.epub.common.utils;

/**
 * An RGB colour.
 */
public final class ZLColor {

    public final short red;
    public final short green;
    public final short blue;

    public ZLColor(int r, int g, int b) {
        // Each component is masked to 0..255, so 300 is stored as 44.
        red = (short) (r & 0xFF);
        green = (short) (g & 0xFF);
        blue = (short) (b & 0xFF);
    }

    public ZLColor(int intValue) {
        // Bits above the low 24 are ignored: 0xFF336699 gives red 51, green 102 and blue 153,
        // which equals the colour made from 0x336699.
        this((intValue >> 16) & 0xFF, (intValue >> 8) & 0xFF, intValue & 0xFF);
    }

    public int getIntValue() {
        return (red << 16) + (green << 8) + blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLColor && ((ZLColor) o).getIntValue() == getIntValue();
    }

    @Override
    public int hashCode() {
        return getIntValue();
    }
}
