/*
 * Encodes bytes as standard Base64 without line breaks, so 3 bytes give 4 characters; null gives
 * an empty string.
 */
package com.jaltelio.QDReader.framework.core.codec;

import android.util.Base64;

/**
 * Turns binary data into text for a request parameter or a stored value: Base64 on one line.
 */
public class BytesEncoder {

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
