/*
 * Hashes the UTF-8 bytes of the text with MD5 and writes the 16-byte digest as 32 hex digits,
 * uppercase unless asked otherwise; text must not be null.
 */
package com.jaltelio.QDReader.framework.core.codec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text as 32 hex digits: the signature of a request, a digest of a long parameter
 * list, an id made from a random UUID.
 */
public class TextEncoder {
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

    public static String encode(String text) {
        return encode(text, true);
    }

    public static String encode(String text, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            char[] hex = upperCase ? HEX_UPPER : HEX_LOWER;
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask undoes sign extension: byte 0xAB is -85, shifting gives -6, and & 0x0f
                // leaves 10, so this writes A and the next line writes B.
                out[i * 2] = hex[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = hex[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires MD5 and UTF-8 on every platform, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}
