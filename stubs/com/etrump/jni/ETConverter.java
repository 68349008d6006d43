// Stand-in for the native font converter library, which is not available: conversions do nothing
// and every check fails, so the app keeps its default typeface. getMd5ByFile does the real work.
package com.etrump.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ETConverter {
    private static ETConverter instance;

    public static synchronized ETConverter getInstance() {
        if (instance == null) {
            instance = new ETConverter();
        }
        return instance;
    }

    /** File name of a bundled font type under assets/fonts. */
    public static String getFontTypeName(int fontType) {
        return "font" + fontType + ".ftf";
    }

    /** Expected MD5 of a converted font; no reference values come with this stand-in. */
    public static String getFontTypeMD5(int fontType) {
        return null;
    }

    public static String getMd5ByFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean native_ftf2ttf(String ftfPath, String ttfPath, byte[] ttfData, int flags) {
        return false;
    }

    public boolean native_ftf2ttf_ex(byte[] ftfData, String ttfPath, byte[] ttfData, int flags) {
        return false;
    }

    public boolean native_check_ttf(String ftfPath, String ttfPath, String sample, int flags) {
        return false;
    }

    public boolean native_check_ttf_ex(byte[] ftfData, String ttfPath, String sample, int flags) {
        return false;
    }
}
