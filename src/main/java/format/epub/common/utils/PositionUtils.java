/*
 * Static helpers that pack a paragraph, element and char index into one long and read each back
 * out. encode and the getters share the bit layout given in the class comment.
 */
package format.epub.common.utils;

/**
 * Packs a text position into a long: paragraph in the upper 32 bits, element in the next 24 and
 * char in the low 8, as the chapter start and end points store it.
 */
public class PositionUtils {

    public static long encode(int paragraphIndex, int elementIndex, int charIndex) {
        // For example, encode(3, 5, 7) gives 3·2^32 + 5·256 + 7 = 12884903175. Element and char
        // indexes are masked, so values past 16777215 and 255 wrap: char 300 reads back as 44.
        return ((long) paragraphIndex << 32) | (((long) elementIndex & 0xFFFFFFL) << 8) | ((long) charIndex & 0xFFL);
    }

    public static int getParagraphIndex(long position) {
        // Only the upper 32 bits hold the paragraph, so a negative paragraph index reads back
        // unchanged.
        return (int) ((position >> 32) & 0xFFFFFFFFL);
    }

    public static int getElementIndex(long position) {
        return (int) ((position >> 8) & 0xFFFFFFL);
    }

    public static int getCharIndex(long position) {
        return (int) (position & 0xFFL);
    }
}
