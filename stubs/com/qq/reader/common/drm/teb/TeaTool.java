package com.qq.reader.common.drm.teb;

/**
 * Stand-in for the DRM library that decrypts the headers of .teb book files. The library and its
 * file key are not available to this build, so no key is given and decryption fails; callers treat
 * that as an unreadable file.
 */
public class TeaTool {

    public static int[] initTebFileKey() {
        return null;
    }

    /** key of a user's .ks key file; likewise not available, so no key is given */
    public static int[] initIdentifyFileKey(String userId) {
        return null;
    }

    public static byte[] decrypt(byte[] block, int[] key) {
        if (key == null) {
            throw new IllegalStateException("no teb file key");
        }
        throw new UnsupportedOperationException("teb decryption is not available");
    }
}
