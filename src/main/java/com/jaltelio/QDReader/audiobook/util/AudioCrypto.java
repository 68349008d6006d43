/*
 * Produces an MD5 hex signature from a book ID, a chapter ID and a salt, and runs RC4 over a slice
 * of a byte array. RC4 only XORs data with a key stream, so the same call with the same key both
 * encrypts and decrypts.
 */
package com.jaltelio.QDReader.audiobook.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

public class AudioCrypto {
    private static final String SALT = new String("SALT_PLACEHOLDER");
    static byte highNibbleMask = Byte.parseByte("-16"); // 高四位
    static byte lowNibbleMask = Byte.parseByte("15");  // 低四位

    /**
     * 加密处理片段
     */
    public static byte[] encryptSegment(byte[] data, int start, int length, String key) {
        // Invalid input returns null rather than throwing when the slice overruns the array or the
        // key is empty. A negative start still throws from copyOfRange.
        if (data == null || data.length == 0 || length <= 0 || start + length > data.length || key == null || key.isEmpty()) {
            return null;
        }
        // A fresh state is built on each call, so every segment starts at the beginning of the key
        // stream, and the caller's array is left unchanged.
        short[] s2 = rc4KeySchedule(key);
        byte[] intercepted_data = Arrays.copyOfRange(data, start, start + length);
        return rc4Process(s2, intercepted_data);
    }

    /**
     * 生成基于书籍 ID 与章节 ID 的 MD5 签名
     */
    public static String buildSignature(long bookId, long chapterId) {
        // Any failure, such as MD5 being unavailable, is swallowed and null is returned.
        try {
            MessageDigest sourceKeyDigest = MessageDigest.getInstance("MD5");
            sourceKeyDigest.update(
                    new StringBuilder(50)
                            .append(bookId)
                            .append(chapterId)
                            .append(SALT)
                            .toString()
                            .getBytes(Charset.forName("UTF-8"))
            );
            return toHex(sourceKeyDigest.digest());
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(50);
        for (int i = 0; i < bytes.length; i++) {
            byte unmasked = bytes[i];
            // Example: byte 0xAB is -85. Then -85 & -16 & 0xff is 0xA0, shifted to 10 and printed
            // as a, and -85 & 15 is 11, printed as b. The result is ab, so every byte yields two
            // lowercase hex digits.
            int high_nibble = (unmasked & highNibbleMask & 0xff) >>> 4;
            int low_nibble = unmasked & lowNibbleMask;
            hex.append(Integer.toHexString(high_nibble)).append(Integer.toHexString(low_nibble));
        }
        return hex.toString();
    }

    private static byte[] rc4Process(short[] s, byte[] data) {
        final int data_len = data.length;
        byte[] xor_data = new byte[data.length];

        int i = 0;
        int j = 0;
        for (int index = 0; index < data_len; index++) {
            i = (i + 1) % 256;
            j = (j + s[i]) % 256;
            swap(s, i, j);
            int v = (s[i] + s[j]) % 256;
            xor_data[index] = (byte) ((int) data[index] ^ s[v]);
        }
        return xor_data;
    }

    private static void swap(short[] arr, int n, int m) {
        short temp = arr[n];
        arr[n] = arr[m];
        arr[m] = temp;
    }

    /**
     * RC4 密钥调度
     */
    private static short[] rc4KeySchedule(String key) {
        final short[] s = new short[256];
        final short[] k = new short[256];

        final int key_len = key.length();
        for (short index = 0; index < 256; index++) {
            s[index] = index;
            if (key_len > 0) {
                k[index] = (short) key.charAt(index % key_len);
            }
        }

        short j = 0;
        for (short index = 0; index < 256; index++) {
            j = (short) ((j + s[index] + k[index]) % 256);
            swap(s, index, j);
        }

        return s;
    }
}
