/*
 * Decrypts Base64-encoded AES ciphertext with a 16-character key through a lazily created shared
 * instance. Every failure path prints to standard output and returns null, so the declared
 * exception never escapes.
 */
package com.jaltelio.QDReader.core.text;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SignHelper {
    static SignHelper instance;

    public static SignHelper getInstance() {
        if (instance == null)
            instance = new SignHelper();
        return instance;
    }

    //解密
    public String decrypt(String src, String key) throws Exception {
        String token = null;
        try {
            //判断Key是否正确
            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            // The check counts chars, and getBytes("ASCII") maps each char to one byte, giving a
            // 16-byte AES key.
            if (key.length() != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Malformed src makes Base64.decode throw, and the outer handler catches it.
            byte[] src1 = android.util.Base64.decode(src, android.util.Base64.DEFAULT);
            try {
                // Throws when the padding does not verify, for example with a wrong key; the error
                // is printed and token stays null.
                byte[] original = cipher.doFinal(src1);
                // The plaintext bytes are decoded with the platform default charset.
                token = new String(original);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return token;
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return token;
    }
}
