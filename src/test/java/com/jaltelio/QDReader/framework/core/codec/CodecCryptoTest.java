/*
 * Checks the text and byte encoders and CryptoUtil. TextEncoder gives an MD5 hex digest,
 * upper-case unless told otherwise. BytesEncoder gives Base64 without line breaks.
 * CryptoUtil.encrypt returns Base64, and decrypt turns the decoded bytes back into the input only
 * when given the same key.
 */
package com.jaltelio.QDReader.framework.core.codec;

import android.util.Base64;

import com.jaltelio.QDReader.framework.core.crypto.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodecCryptoTest {

    @Test
    public void textEncoderIsMd5HexUpperByDefault() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", TextEncoder.encode("abc"));
        // The second argument false selects lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", TextEncoder.encode("abc", false));
    }

    @Test
    public void bytesEncoderGivesOneLineBase64() {
        assertEquals("aGVsbG8=", BytesEncoder.encode("hello".getBytes()));
        byte[] longData = new byte[200];
        // 200 bytes encode to 268 characters, well past the 76 at which default Base64 breaks
        // lines, yet no newline appears.
        assertFalse(BytesEncoder.encode(longData).contains("\n"));
        // null gives an empty string rather than an exception.
        assertEquals("", BytesEncoder.encode(null));
    }

    @Test
    public void cryptoRoundTripNeedsTheSameKey() throws Exception {
        String sign = CryptoUtil.encrypt("1700000000,42", "YOUR_SIGN_KEY_16");
        // The result of encrypt is decoded with NO_WRAP first, because decrypt takes the raw
        // cipher bytes.
        byte[] cipher = Base64.decode(sign, Base64.NO_WRAP);
        assertEquals("1700000000,42", new String(CryptoUtil.decrypt(cipher, "YOUR_SIGN_KEY_16"), "UTF-8"));
        // keys of any length, the empty one included, are usable
        String params = CryptoUtil.encrypt("a=1&b=2", "");
        assertEquals("a=1&b=2", new String(CryptoUtil.decrypt(Base64.decode(params, Base64.NO_WRAP), ""), "UTF-8"));
        String other;
        // A wrong key may throw or may give other bytes. In both cases the text must differ, so an
        // exception is mapped to null.
        try {
            other = new String(CryptoUtil.decrypt(cipher, "YOUR_EXPIRE_KEY"), "UTF-8");
        } catch (Exception e) {
            other = null;
        }
        assertNotEquals("1700000000,42", other);
    }
}
