/*
 * Encrypts text and decrypts bytes with the same key derivation, keySpec. Each call builds a fresh
 * Cipher, so calls share no cipher state. encrypt's output is text from BytesEncoder, so it must
 * be decoded back to bytes before it can be passed to decrypt.
 */
package com.jaltelio.QDReader.framework.core.crypto;

import com.jaltelio.QDReader.framework.core.codec.BytesEncoder;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 128-bit key taken from the MD5 of the given key text, so a key
 * of any length works. encrypt gives Base64 text for a request; decrypt takes the raw cipher bytes
 * as stored.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        // The text is taken as UTF-8, and PKCS5 padding rounds it up to a multiple of 16 bytes, so
        // 20 bytes of text give 32 bytes of cipher before encoding.
        return BytesEncoder.encode(cipher.doFinal(text.getBytes("UTF-8")));
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return cipher.doFinal(data);
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        // A null key is treated as the empty string; the MD5 digest is always 16 bytes, exactly
        // the 128-bit key size AES takes.
        byte[] raw = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
        return new SecretKeySpec(raw, "AES");
    }
}
