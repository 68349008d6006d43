/*
 * Helpers for decoding and converting Bitmaps: a subsampled file decode, Drawable to bitmap, EXIF
 * rotation, shrinking a file to a JPEG of about 100 KB, and PNG bytes. The file decode and the
 * rotation go through BitmapDecoder, so their results sit in ImageCache. readRotationDegrees
 * yields an angle that rotateBitmap can apply.
 */
package com.jaltelio.QDReader.framework.core.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUrlUtil {

    /**
     * Divides along the shorter side (the height when landscape, the width otherwise), rounding to
     * the nearest integer, and stays 1 when both sides fit. For example, 4000x3000 with 800x600
     * gives round(3000/600) = 5, which the decoder rounds down to 4. A result of 0 is treated by
     * BitmapFactory like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledFile(String imagePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // The first pass only filled outWidth and outHeight. Clearing the flag makes
        // loadFileWithOptions decode real pixels with the computed inSampleSize.
        options.inJustDecodeBounds = false;

        return BitmapDecoder.loadFileWithOptions(imagePath, options);
    }

    /**
     * Drawables without an intrinsic size report -1; createBitmap then throws and null is
     * returned. Non-opaque drawables get ARGB_8888 to keep alpha. setBounds changes the caller's
     * drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height,
                    drawable.getOpacity() != PixelFormat.OPAQUE
                            ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bitmap;
    }

    /**
     * Flipped, transposed, normal or missing orientations, and an IOException, all give 0.
     */
    public static int readRotationDegrees(String path) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Logger.exception(e);
        }
        return rotate;
    }

    /**
     * createBitmap sizes the result to fit the rotation, so 90 degrees turns 400x300 into 300x400.
     * On failure the input is returned untouched. Otherwise the input is recycled unless
     * createBitmap handed back the same object, so callers must use only the returned bitmap.
     */
    public static Bitmap rotateBitmap(String keyPrefix, Bitmap y, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap rotateBitmap = null;
        try {
            rotateBitmap = BitmapDecoder.cropBitmapWithMatrix("", y, 0, 0, y.getWidth(), y.getHeight(), matrix, true);
        } catch (OutOfMemoryError error) {
            Logger.exception(error);
        }
        if (rotateBitmap == null) {
            rotateBitmap = y;
        }
        if (y != rotateBitmap) {
            y.recycle();
        }
        return rotateBitmap;
    }

    public static Bitmap decodeCompressed(String filePath, int maxSize, int maxDimensionSize) {
        Bitmap bitmap = BitmapDecoder.loadFileSized(filePath, maxSize, maxDimensionSize);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The size test uses integer division, so 103,423 bytes counts as 100 KB and stops the
        // loop. Quality is lowered after each compress, so the loop encodes at 100 again, then 90,
        // 80 and so on.
        int quality = 100;
        // Lower the JPEG quality step by step until the data is at most 100 KB.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap = BitmapFactory.decodeStream(bais, null, null);
        return newBitmap;
    }

    public static Uri toFileUri(String filePath) {
        return Uri.parse("file://" + filePath);
    }

    /**
     * Quality is ignored for lossless PNG. A null or recycled input gives null.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
