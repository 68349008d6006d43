/*
 * Box-blurs a bitmap for Glide. transform copies the source pixels into an int array and runs
 * blurPass twice through a scratch array of the same size. It then writes the result into a pooled
 * ARGB_8888 bitmap of the source's own size. Each pass blurs along rows and stores its output
 * transposed, so the second pass, given swapped width and height, blurs the original columns and
 * lands back in the original layout. equals, hashCode and updateDiskCacheKey depend only on
 * radius, so Glide's caches treat two instances with the same radius as one.
 */
package com.jaltelio.QDReader.framework.imageloader.transfor;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs a bitmap with a box blur of the given radius in pixels, run horizontally and then
 * vertically over every colour channel and alpha.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.jaltelio.QDReader.framework.imageloader.transfor.BlurTransformation";

    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of zero or less skips both passes, so the pixels reach the output unchanged.
        if (radius > 0) {
            int[] temp = new int[pixels.length];
            blurPass(pixels, temp, width, height, radius);
            blurPass(temp, pixels, height, width, radius);
        }
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each row of in over a window of 2 * r + 1 pixels (clamped at the edges) and writes
     * the result transposed into out, so calling it twice blurs both directions.
     */
    private static void blurPass(int[] in, int[] out, int w, int h, int r) {
        int window = r * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // The starting sum clamps indices below 0 to pixel 0, so the edge pixel counts
                // more than once; with r = 1 and a channel row 10, 20, 30 the sum is 10 + 10 + 20
                // = 40, giving 40 / 3 = 13 at x = 0.
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one pixel: the leftmost pixel leaves and the one just past the
                // right end enters, both clamped into the row; continuing the example, 40 - 10 +
                // 30 = 60 gives 20 at x = 1.
                int pOut = in[row + Math.max(x - r, 0)];
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key is ID followed by the decimal radius, so it changes exactly when equals would.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
