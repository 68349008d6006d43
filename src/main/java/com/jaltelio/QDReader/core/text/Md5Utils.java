/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.jaltelio.QDReader.core.text;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okio.ByteString;

public class Md5Utils {

    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            byte[] bytes = md.digest(s.getBytes("UTF-8"));
            return ByteString.of(bytes).hex();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support both MD5 and UTF-8, so these exceptions mean a
            // broken runtime and are rethrown unchecked.
            throw new AssertionError(e);
        }
    }
}
