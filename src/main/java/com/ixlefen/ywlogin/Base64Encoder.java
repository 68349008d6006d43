/*
 * Converts a byte array into standard Base64 text, using the A–Z, a–z, 0–9, + and / alphabet with
 * = padding, and adds a single space after every 60 output characters.
 */
package com.ixlefen.ywlogin;

public class Base64Encoder {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();

    public final static String encode(byte[] array) {
        int code1;
        int code2;
        int code3;
        int code4;
        int n;
        int line = 0;
        int arrayLength = array.length;
        // The capacity is only a first guess. The output is about 4/3 of the input plus the
        // spaces, and the builder grows when it needs to.
        final StringBuilder buffer = new StringBuilder(array.length * 3 / 2);
        final int lastIndex = arrayLength - 3;
        int i = 0;
        // Works through whole 3-byte groups while at least three bytes remain; for inputs under
        // three bytes lastIndex is negative and the loop is skipped. For "Man" (77, 97, 110), n is
        // 0x4D616E, which splits into 19, 22, 5 and 46 and gives "TWFu".
        while (i <= lastIndex) {
            // The & 0xff masks turn signed bytes into 0–255. Without them a byte such as -1 would
            // sign-extend and fill the upper bits of n.
            n = (array[i] & 0xff) << 16 | (array[i + 1] & 0xff) << 8
                    | array[i + 2] & 0xff;
            code1 = n >> 18 & 0x3f;
            code2 = n >> 12 & 0x3f;
            code3 = n >> 6 & 0x3f;
            code4 = n & 0x3f;
            buffer.append(ALPHABET[code1]);
            buffer.append(ALPHABET[code2]);
            buffer.append(ALPHABET[code3]);
            buffer.append(ALPHABET[code4]);
            i += 3;
            // line counts finished groups. The post-increment test is true on the 15th group, so a
            // space follows every 60 characters. This includes a trailing space after the last
            // group when the group count is a multiple of 15.
            if (line++ >= 14) {
                line = 0;
                buffer.append(" ");
            }
        }
        // Two leftover bytes give three characters and one '='. One leftover byte gives two
        // characters and '=='. An empty array matches neither branch and returns an empty string.
        if (i == 0 + arrayLength - 2) {
            n = (array[i] & 0xff) << 16 | (array[i + 1] & 0xff) << 8;
            buffer.append(ALPHABET[n >> 18 & 0x3f]);
            buffer.append(ALPHABET[n >> 12 & 0x3f]);
            buffer.append(ALPHABET[n >> 6 & 0x3f]);
            buffer.append("=");
        } else if (i == 0 + arrayLength - 1) {
            n = (array[i] & 0xff) << 16;
            buffer.append(ALPHABET[n >> 18 & 0x3f]);
            buffer.append(ALPHABET[n >> 12 & 0x3f]);
            buffer.append("==");
        }
        return buffer.toString();
    }
}
