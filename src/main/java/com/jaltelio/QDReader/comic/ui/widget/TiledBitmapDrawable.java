/*
 * Wraps a single bitmap in a BitmapDrawable and draws it as a grid of sub-bitmaps, each no larger
 * than the canvas's maximum bitmap size. On API 14 and above, draw reads the canvas limits and
 * rebuilds the grid through buildTiles whenever they change; drawTiles then places each tile
 * scaled by the factors that onBoundsChange computes from the bounds. Below API 14 the wrapped
 * drawable draws the image whole. Alpha, color filter, dither, visibility, opacity and intrinsic
 * size are delegated to the wrapped drawable, whose invalidation and scheduling callbacks are
 * passed on to this drawable's own callback.
 */
package com.jaltelio.QDReader.comic.ui.widget;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.reflect.Array;

/**
 * 将大图按画布允许的最大位图尺寸分块绘制的Drawable
 */
public class TiledBitmapDrawable extends Drawable implements Drawable.Callback {
    /**
     * Replaced in the constructor by the wrapped drawable's own Paint, so alpha and color filter
     * set through it also apply when tiles are drawn.
     */
    private Paint paint = new Paint();    //画笔
    /**
     * Indexed [row][column]; stays null until the first draw that reports a non-zero canvas limit.
     */
    private Bitmap[][] tiles;             //分块后的二维数组
    /**
     * Ratio of bounds width to bitmap width, set in onBoundsChange; 1 until bounds are assigned.
     */
    private float scaleX = 1;             //图片缩放参数
    private float scaleY = 1;             //图片缩放参数
    private Rect bounds = new Rect();     //画图片的范围
    private Rect destRect = new Rect();   //画图片的块的范围
    private Bitmap bitmap;                //整张图片
    /**
     * Start at 0, so the first draw on API 14+ always differs from the canvas limits and triggers
     * tiling when those limits are non-zero.
     */
    private int maxWidth;                 //画布允许的最大位图宽
    private int maxHeight;                //画布允许的最大位图高
    private BitmapDrawable bitmapDrawable;//图片数据

    /**
     * 初始化单张图片的数据
     * @param resources 系统资源类
     * @param bitmap 整张图片的数据
     */
    public TiledBitmapDrawable(Resources resources, Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmapDrawable = new BitmapDrawable(resources, bitmap);
            bitmapDrawable.setTargetDensity(bitmap.getDensity());
            // With this drawable as callback, invalidate and schedule requests from the wrapped
            // drawable reach the hosting view through the forwarding methods below.
            bitmapDrawable.setCallback(this);          //设置Callback，回调函数
            this.bitmap = bitmapDrawable.getBitmap();  //获取整张图的数据
            this.paint = bitmapDrawable.getPaint();    //获取画笔
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return this.bitmapDrawable != null ? this.bitmapDrawable.getIntrinsicWidth() : 0;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.bitmapDrawable != null ? this.bitmapDrawable.getIntrinsicHeight() : 0;
    }

    @Override
    public void setDither(boolean dither) {
        if (this.bitmapDrawable != null)
            this.bitmapDrawable.setDither(dither);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return this.bitmapDrawable != null ? this.bitmapDrawable.setVisible(visible, restart) : false;
    }

    /**
     * 画图——API-14以上的走该方法，否则就不分块
     * @param canvas 画布
     */
    @TargetApi(14)
    @Override
    public void draw(Canvas canvas) {
        try {
            if (this.bitmap != null) {
                //API-14才有这个接口
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    int maxWidth = canvas.getMaximumBitmapWidth();
                    int maxHeight = canvas.getMaximumBitmapHeight();
                    // Tiling is redone only when the canvas limits change, so later frames on the
                    // same canvas reuse the existing tiles.
                    if (this.maxWidth != maxWidth || this.maxHeight != maxHeight) {
                        this.maxWidth = maxWidth;
                        this.maxHeight = maxHeight;
                        // A zero limit skips rebuilding, which leaves earlier tiles in place, or
                        // none at all on the first draw.
                        if (this.maxWidth != 0 && this.maxHeight != 0) {
                            buildTiles();//图片分块
                        }
                    }

                    //画图
                    drawTiles(canvas);
                } else {
                    if (this.bitmapDrawable != null) {
                        this.bitmapDrawable.draw(canvas);
                    }
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures, including OutOfMemoryError while creating tiles, are printed and
            // swallowed, so that frame draws nothing further instead of crashing.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 图片分块
     */
    private void buildTiles() {
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            int width;
            int height;
            int maxWidth = this.maxWidth;
            int maxHeight = this.maxHeight;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            //图片宽度与高度不大于最大宽度与高度
            if (bitmapWidth <= maxWidth && bitmapHeight <= maxHeight) {
                this.tiles = new Bitmap[1][];
                this.tiles[0] = new Bitmap[1];
                this.tiles[0][0] = bitmap; // tile = memory bitmap
                return;
            }

            if (bitmapWidth > maxWidth) {
                width = maxWidth;
            } else {
                width = bitmapWidth;
            }
            if (bitmapHeight > maxHeight) {
                height = maxHeight;
            } else {
                height = bitmapHeight;
            }

            int xStep = width;   //每一个小块的宽
            int yStep = height;  //每一个小块的高
            int differW = bitmapWidth % maxWidth;   //最右一块的宽
            int differH = bitmapHeight % maxHeight; //最下一块的高
            // Ceiling division; for a 5000 by 3000 bitmap with a 4096 limit, differW is 904 and
            // xTimes is 2, while differH is 3000 and yTimes is 1.
            int xTimes = (differW > 0) ? (bitmapWidth / maxWidth + 1) : bitmapWidth / maxWidth; //分割的列
            int yTimes = (differH > 0) ? (bitmapHeight / maxHeight + 1) : bitmapHeight / maxHeight;//分割的行
            this.tiles = (Bitmap[][]) Array.newInstance(Bitmap.class, new int[]{yTimes, xTimes});
            for (int y = 0, startY = 0; y < yTimes; y++, startY += yStep) { //第y行
                this.tiles[y] = new Bitmap[xTimes];
                for (int x = 0, startX = 0; x < xTimes; x++, startX += xStep) { //第x列，最右一列为动态的
                    // The last column and row take the remainder size; in the example above the
                    // two tiles are 4096 by 3000 and 904 by 3000.
                    this.tiles[y][x] = Bitmap.createBitmap(bitmap, startX, startY, ((xTimes - 1 == x && differW > 0) ? differW : xStep), ((yTimes - 1 == y && differH > 0) ? differH : yStep));
                }
            }
        }
    }

    /**
     * 图片分块——块的绘制
     * @param canvas 画布
     * @throws RuntimeException
     */
    private void drawTiles(Canvas canvas) throws RuntimeException {
        Bitmap[][] tiles = this.tiles;
        if (tiles != null) {
            int xStep;
            int yStep;
            int tileWidth;
            int tileHeight;
            Rect bounds = this.bounds;
            // Tiles are laid out from the top-left corner of the current bounds, left to right,
            // then row by row.
            copyBounds(bounds);
            int originalX = bounds.left;
            int startX = originalX;
            int startY = bounds.top;
            for (int y = 0; y < tiles.length; y++) {
                startX = originalX;
                // Each row's height is taken from its first tile, scaled and rounded; at scaleY
                // 0.5 a 3000-pixel row becomes 1500.
                tileHeight = (int) ((tiles[y][0].getHeight() * this.scaleY) + 0.5f);
                yStep = tileHeight;
                for (int x = 0; x < tiles[y].length; x++) {
                    Bitmap tile = tiles[y][x];
                    if (tile != null) {
                        // Every tile is scaled and rounded on its own; at scaleX 0.5, tiles 4096
                        // and 904 wide become 2048 and 452, starting at left and left plus 2048.
                        tileWidth = (int) ((tiles[y][x].getWidth() * this.scaleX) + 0.5f);
                        xStep = tileWidth;
                        //设置目标位图显示的范围
                        this.destRect.set(startX, startY, startX + xStep, startY + yStep);
                        canvas.drawBitmap(tile, null, this.destRect, this.paint);
                        startX += xStep;
                    }
                }
                startY += yStep;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.bitmapDrawable != null) {
            this.bitmapDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (this.bitmapDrawable != null) {
            this.bitmapDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return this.bitmapDrawable != null ? this.bitmapDrawable.getOpacity() : 0;
    }

    @Override
    @TargetApi(11)
    public void invalidateDrawable(Drawable who) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(who);
        }
    }

    @Override
    @TargetApi(11)
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(who, what, when);
        }
    }

    @Override
    @TargetApi(11)
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(who, what);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (this.bitmapDrawable != null)
            this.bitmapDrawable.setBounds(bounds);
        if (this.bitmap != null) {
            // For bounds 1080 wide over a 2160-wide bitmap, scaleX is 0.5; the wrapped drawable is
            // given the same bounds for the pre-API-14 path.
            this.scaleX = (float) bounds.width() / this.bitmap.getWidth();
            this.scaleY = (float) bounds.height() / this.bitmap.getHeight();
        }
    }
}
