/*
 * Reads at most the first 8192 bytes and checks them for a UTF-8, UTF-16LE or UTF-16BE byte order
 * mark. Without one, it validates the sample as UTF-8 and falls back to GBK. A read error is
 * logged and the bytes read so far are used, so an empty or unreadable file has length 0 and is
 * reported as UTF-8.
 */
package com.jaltelio.QDReader.core.text;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells the charset of a text file: from its byte order mark, else UTF-8 when the start of the
 * file is well-formed UTF-8, else GBK.
 */
public class FileEncodingUtil {

    private static final int SAMPLE = 8192;

    public static String getEncoding(File file) {
        byte[] head = new byte[SAMPLE];
        int length = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            // read may return fewer bytes than asked, so it loops until the sample is full or the
            // stream ends.
            while (length < SAMPLE && (n = in.read(head, length, SAMPLE - length)) > 0) {
                length += n;
            }
        } catch (IOException e) {
            Logger.exception(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.exception(e);
                }
            }
        }
        if (length >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        if (length >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        if (length >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        return isUtf8(head, length) ? "UTF-8" : "GBK";
    }

    /** whether the bytes are well-formed UTF-8, allowing a sequence cut off at the end */
    private static boolean isUtf8(byte[] bytes, int length) {
        int i = 0;
        // Example: E4 B8 AD is one three-byte character and passes; the GBK bytes D6 D0 fail,
        // because D6 needs one continuation byte and D0 is not of the form 10xxxxxx.
        while (i < length) {
            int b = bytes[i] & 0xff;
            int follow;
            if (b < 0x80) {
                follow = 0;
            } else if (b >= 0xC2 && b <= 0xDF) {
                follow = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                follow = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                follow = 3;
            } else {
                // C0, C1 and F5 to FF never start a character, and a stray continuation byte from
                // 80 to BF also lands here.
                return false;
            }
            for (int k = 1; k <= follow; k++) {
                if (i + k >= length) {
                    // The 8192-byte cut can split the last character, so a sequence that runs past
                    // the sample is accepted.
                    return true;
                }
                if ((bytes[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }
}
