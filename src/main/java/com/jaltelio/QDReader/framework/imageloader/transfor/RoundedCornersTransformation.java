/*
 * Paints the source through a bitmap shader into a round rectangle on a pooled bitmap of the same
 * size. Only pixels inside the rectangle are copied; the margin strip and the rounded-off corners
 * get nothing drawn. For CornerType.TOP, a plain rectangle is then painted over the bottom part
 * with the same shader to restore square bottom corners. radius, margin and cornerType together
 * decide equality and both cache keys.
 */
package com.jaltelio.QDReader.framework.imageloader.transfor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap by radius pixels, inset by margin pixels; CornerType picks
 * whether all corners or only the top two are rounded.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.jaltelio.QDReader.framework.imageloader.transfor.RoundedCornersTransformation";

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    /**
     * The two-argument form rounds all four corners.
     */
    public RoundedCornersTransformation(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With no shader matrix, each source pixel maps to the same canvas coordinates, so the
        // inset rectangle shows the source in place rather than scaled into it.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // The strip spans radius pixels up from bottom, e.g. height 100, margin 0, radius 10 gives
        // 90 to 100; Math.max keeps its top from rising above margin when radius exceeds the inner
        // height.
        if (cornerType == CornerType.TOP) {
            // square off the bottom corners again
            canvas.drawRect(new RectF(margin, Math.max(margin, bottom - radius), right, bottom), paint);
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.radius == radius && other.margin == margin && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // A weighted sum, e.g. radius 8, margin 2 and TOP add 80000 + 200 + 1 = 80201.
        return ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + margin + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
