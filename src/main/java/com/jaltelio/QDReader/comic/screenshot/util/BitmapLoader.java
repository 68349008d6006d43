/*
 * Static helpers that decode a resource or file into a Bitmap and save a Bitmap as a size-limited
 * JPEG. Decoding turns OutOfMemoryError into null, so callers must check for null.
 */
package com.jaltelio.QDReader.comic.screenshot.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes and saves the pictures of screenshots and screens; a picture that cannot be decoded,
 * even for lack of memory, comes back as null.
 */
public class BitmapLoader {

    public static Bitmap decodeResource(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG, lowering the quality until it fits in maxKb (or quality 10).
     * False when the file could not be written.
     */
    public static boolean compressToFile(Bitmap bitmap, String path, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops in steps of 10 and stops at 10 even if the file is still too big. The KB
        // count uses integer division, so 200.9 KB passes a limit of 200. For example, with maxKb
        // 200, sizes of 450 KB at 100 and 300 KB at 90 are re-encoded, and 190 KB at 80 is kept.
        while (out.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File file = new File(path);
        // A path with no parent directory skips mkdirs. If mkdirs fails, the FileOutputStream call
        // below throws and the method returns false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
