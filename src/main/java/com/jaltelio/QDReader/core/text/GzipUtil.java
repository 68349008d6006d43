/*
 * Gzip-compresses strings into an encoded string and inflates Base64 input back to text. Both
 * methods return null or empty input unchanged and return null on any error after logging it
 * through Logger, so callers must treat null as failure. compress encodes with BytesEncoder and
 * the platform default charset, while decompress expects standard Base64 of UTF-8 text. A round
 * trip therefore depends on BytesEncoder producing output that Base64.decode accepts.
 */
package com.jaltelio.QDReader.core.text;

import android.util.Base64;

import com.jaltelio.QDReader.framework.core.codec.BytesEncoder;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
    public static String compress(String text) {

        String enCodeStr;

        if (text != null && text.length() != 0) {

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = null;

            try {
                gzipStream = new GZIPOutputStream(byteStream);
                // getBytes() without a charset uses the platform default charset.
                gzipStream.write(text.getBytes());
                // Closing before toByteArray writes the gzip trailer; reading the bytes first
                // would yield a truncated stream that GZIPInputStream cannot fully read.
                gzipStream.close();
                text = BytesEncoder.encode(byteStream.toByteArray());
            } catch (Exception e) {
                Logger.e("gzip compress error");
                Logger.exception(e);
                // Replaces the input so the caller receives null rather than the uncompressed
                // text.
                text = null;
            } finally {
                // Runs even after the close in the try block; an exception from this second flush
                // or close is only logged and does not change the result.
                if (gzipStream != null) {
                    try {
                        gzipStream.flush();
                        gzipStream.close();
                    } catch (Exception closeError) {
                        Logger.e("gzip close error");
                        Logger.exception(closeError);
                    }
                }

                if (byteStream != null) {
                    try {
                        byteStream.flush();
                        byteStream.close();
                    } catch (Exception closeError) {
                        Logger.e("ByteArrayOutputStream close error while gzip compress close");
                        Logger.exception(closeError);
                    }
                }
            }

            enCodeStr = text;
        } else {
            enCodeStr = text;
        }
        return enCodeStr;
    }

    public static String decompress(String text) {

        String str;
        if (text != null && text.length() != 0) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ByteArrayInputStream inputStream = null;
            GZIPInputStream gzipStream = null;

            try {
                // Flag 0 is Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException,
                // which the catch below turns into null.
                inputStream = new ByteArrayInputStream(Base64.decode(text.getBytes("UTF-8"), 0));
                // The constructor reads the gzip header at once, so non-gzip data fails here
                // rather than in the loop.
                gzipStream = new GZIPInputStream(inputStream);
                byte[] buffer = new byte[256];

                // Copies decompressed bytes in 256-byte chunks until read returns -1 at end of
                // stream.
                while (true) {
                    int read = gzipStream.read(buffer);
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }
                // Decoding only after the loop keeps multi-byte UTF-8 characters that were split
                // across chunks intact.
                str = new String(outputStream.toByteArray(), "UTF-8");
            } catch (Exception e) {
                Logger.e("gzip uncompress error");
                Logger.exception(e);
                str = null;
            } finally {
                // Closes the streams even after a failure; close errors are logged and leave str
                // unchanged.
                if (gzipStream != null) {
                    try {
                        gzipStream.close();
                    } catch (Exception closeError) {
                        Logger.e("gzip uncompress close error");
                        Logger.exception(closeError);
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception closeError) {
                        Logger.e("ByteArrayOutputStream close error while gzip uncompress  close");
                        Logger.exception(closeError);
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception closeError) {
                        Logger.e("ByteArrayInputStream close error while gzip uncompress close");
                        Logger.exception(closeError);
                    }
                }
            }
        } else {
            str = text;
        }

        return str;
    }
}
