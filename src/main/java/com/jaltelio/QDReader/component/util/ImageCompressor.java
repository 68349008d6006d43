/*
 * Decodes the picture in two passes: the first reads only its size, and the second decodes a
 * power-of-two downsample that is written to destPath as JPEG at quality 80. The caller uploads
 * whichever path is returned.
 */
package com.jaltelio.QDReader.component.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture before upload: it is decoded at most MAX_SIDE pixels on its longer side and
 * written as JPEG. Returns the path of the file to upload; a picture that cannot be decoded is
 * uploaded as it is.
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1280;

    public static String compress(String srcPath, String destPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; the width and height stay
        // non-positive when the file cannot be read, which the check below catches.
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return srcPath;
        }
        int sampleSize = 1;
        // Doubles until the longer side fits. For 4000 px, 4000/2 = 2000 is still too large and
        // 4000/4 = 1000 ≤ 1280, so sampleSize is 4.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        // Overwrites destPath; an IOException from opening or writing the file reaches the caller.
        FileOutputStream out = new FileOutputStream(destPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // Both run even when compress throws, so the stream is closed and the bitmap freed on
            // every path.
            out.close();
            bitmap.recycle();
        }
        return destPath;
    }
}
