/*
 * Base64-encodes a string's bytes, taken in the platform default charset, through Base64Encoder.
 */
package com.ixlefen.ywlogin;

import com.ixlefen.ywlogin.login.LoadingCallback;

public class Base64Helper {

    public static String encode(String s) {
        return Base64Encoder.encode(s.getBytes());
    }
}
