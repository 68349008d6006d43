/*
 * A two-part color picker. After the first measure, a bitmap is built once for the left area, with
 * hue running across it and shading running down it; the user drags a thumb over it. The pixel
 * under the thumb becomes the middle stop of a white-to-color-to-black bar on the right, and a
 * slider on that bar picks the final shade. computeColor interpolates the three stops at the
 * slider's height and reports the result through the listener. Touch handling moves whichever part
 * was pressed and notifies on every fifth event and on release. Release also stores the positions
 * in one of two slots chosen by isFontColor; setColorPosition restores a slot and reset clears
 * both.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.widget.R2;

public class ColorPickerView extends View {

	/**
	 * Subtracted when computing gradientWidth, and used for the left edge of the bar rectangle.
	 */
	private static final int HUE_WIDTH = 48;
	/**
	 * Pixel margin around both areas; it is also where both selectors start.
	 */
	private static final int GRADIENT_HEIGHT_OFFSET = 24;

	private ColorPickerListener listener;
	private int[] gradientColors;
	private Paint bitmapPaint, colorPaint;
	private Bitmap thumbBitmap, gradientBitmap, saturationBitmap;
	private PointF thumbPosition, huePosition;
	private float thumbRadius;
	/**
	 * Half the slider bitmap's height, used to center the slider vertically on huePosition.y.
	 */
	private float saturationHalfHeight;
	/**
	 * Offset used to place the slider bitmap horizontally next to the bar.
	 */
	private float saturationQuarterWidth;
	private boolean touchingHue;
	private boolean touchingGradient;
	private int viewWidth;
	private int viewHeight;
	private Context context;
	/**
	 * Each slot holds pixel positions {thumb x, thumb y, slider y}. A -1 in the first element
	 * marks an empty slot. This one is used when isFontColor is false, defaultHsv when it is true.
	 */
	private float savedHsv[] = new float[] { -1f, 0f, 0f };
	private float defaultHsv[] = new float[] { -1f, 0f, 0f };
    private boolean isFontColor;
    private int gradientWidth;
	private int hueWidth;
	/**
	 * Counts down and move events since the last release, so the listener is called on every fifth
	 * one.
	 */
	private int touchCount = 0;

	public void setIsFontColor(boolean isFontColor) {
        this.isFontColor = isFontColor;
    }

	/*
     * Color picker callback interface
	 */
	public interface ColorPickerListener {
		void onColorChanged(int color);

        void onPositionChanged(boolean isFontColor , float[] position);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initPaints();
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initPaints();
	}

	/**
	 * Every constructor sets context and paints.
	 */
	public ColorPickerView(Context context) {
		super(context);
		this.context = context;
		this.initPaints();
	}

	public void setColorChangedListener(ColorPickerListener Listener) {
		this.listener = Listener;
	}

	private void initPaints() {
		colorPaint = new Paint();
		colorPaint.setStyle(Paint.Style.FILL);
		colorPaint.setStrokeWidth(1f);
		colorPaint.setColor(Color.RED);

		// Stops for the bar: white at the top and black at the bottom. The middle stop is
		// refreshed from the thumb's pixel on each draw.
		gradientColors = new int[3];
		gradientColors[0] = Color.WHITE;
		gradientColors[2] = Color.BLACK;

		// bitmaps
		bitmapPaint = new Paint();
		// The casts require both drawables to be bitmap drawables. Their bitmaps are copied so
		// recycleBitmaps can free the copies.
		BitmapDrawable td = (BitmapDrawable) context.getResources().getDrawable(
				R2.Drawable2.color_pickerview_button);
		BitmapDrawable hd = (BitmapDrawable) context.getResources().getDrawable(
				R2.Drawable2.color_pickerview_saturation);

		this.thumbBitmap = td.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Integer division, so an odd bitmap width loses half a pixel. Used to center the thumb
        // bitmap on thumbPosition.
        this.thumbRadius = thumbBitmap.getWidth() / 2;

		this.thumbPosition = new PointF(GRADIENT_HEIGHT_OFFSET,
				GRADIENT_HEIGHT_OFFSET);
        this.huePosition = new PointF(GRADIENT_HEIGHT_OFFSET,
				GRADIENT_HEIGHT_OFFSET);
		this.saturationBitmap = hd.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        this.saturationHalfHeight = saturationBitmap.getHeight() / 2;
        this.saturationQuarterWidth = saturationBitmap.getWidth() / 4;
		// Half the slider bitmap's width sets the bar's width, tying the layout to that drawable.
		this.hueWidth = saturationBitmap.getWidth() / 2;
	}

	/**
	 * After this, onDraw skips the recycled bitmaps and getPixelColor returns 0. The gradient is
	 * not rebuilt, because onMeasure only builds it while the field is null.
	 */
	public void recycleBitmaps() {
		if (null != this.gradientBitmap && !this.gradientBitmap.isRecycled())
          this.gradientBitmap.recycle();
		if (null != this.thumbBitmap && !this.thumbBitmap.isRecycled())
          this.thumbBitmap.recycle();
		if (null != this.saturationBitmap && !this.saturationBitmap.isRecycled())
          this.saturationBitmap.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		if (viewWidth > 0 && viewHeight > 0) {
            // With a 600 px view and a hueWidth of 40, the gradient is 600 - 48 - 24 - 40 = 488 px
            // wide.
            gradientWidth = viewWidth - (HUE_WIDTH * 1) - GRADIENT_HEIGHT_OFFSET - hueWidth;
            setMeasuredDimension(viewWidth, viewHeight);
			// Built only once. Later size changes just stretch the same bitmap into the new
			// rectangle in onDraw.
			if (gradientBitmap == null) {
				this.gradientBitmap = getGradualChangeBitmap();
				invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (null != this.gradientBitmap && !this.gradientBitmap.isRecycled()) {
				// Stretched into the rectangle from (24, 24) to (gradientWidth + 24, viewHeight -
				// 24), so its pixel coordinates line up with thumbPosition minus the margin.
				canvas.drawBitmap(
						gradientBitmap,
					  null,
								new Rect(GRADIENT_HEIGHT_OFFSET, GRADIENT_HEIGHT_OFFSET, gradientWidth + GRADIENT_HEIGHT_OFFSET,
										viewHeight - GRADIENT_HEIGHT_OFFSET), bitmapPaint);
			}
			if (null != this.thumbBitmap && !this.thumbBitmap.isRecycled()) {
                canvas.drawBitmap(thumbBitmap, this.thumbPosition.x - thumbRadius, this.thumbPosition.y - thumbRadius, bitmapPaint);
			}

			// Must run before the bar's middle stop is read, so the bar reflects the pixel under
			// the thumb in this frame.
			this.updateThumbColor();

            this.gradientColors[1] = colorPaint.getColor();
			// A vertical gradient through the bar's center, from the top margin to the bottom
			// margin: white, then the thumb color, then black.
			LinearGradient gradient = new LinearGradient(viewWidth - GRADIENT_HEIGHT_OFFSET - hueWidth / 2,
            GRADIENT_HEIGHT_OFFSET, viewWidth - GRADIENT_HEIGHT_OFFSET - hueWidth / 2, viewHeight  - GRADIENT_HEIGHT_OFFSET, this.gradientColors, null,
                    Shader.TileMode.MIRROR);
			this.colorPaint.setShader(gradient);
			canvas.drawRect(new Rect(viewWidth - HUE_WIDTH / 2 - hueWidth,
					GRADIENT_HEIGHT_OFFSET, viewWidth - GRADIENT_HEIGHT_OFFSET,
					viewHeight - GRADIENT_HEIGHT_OFFSET), colorPaint);
			// Drawn last so the slider sits above the bar, centered vertically on huePosition.y.
			if(null != this.saturationBitmap && !this.saturationBitmap.isRecycled())
				canvas.drawBitmap(this.saturationBitmap, viewWidth - GRADIENT_HEIGHT_OFFSET - hueWidth - saturationQuarterWidth, huePosition.y
						- saturationHalfHeight, bitmapPaint);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent even) {
		float x = even.getX();
		float y = even.getY();
		int action = even.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The area is chosen only on press, and the case falls through to the move branch so
			// the press itself moves the selector. If a point were in both areas, the gradient
			// wins.
			touchingGradient = isInGradientArea(x, y);
			touchingHue = isInHueArea(x, y);
		case MotionEvent.ACTION_MOVE:
			if (touchingGradient) {
                this.moveThumb(x, y);
			} else if (touchingHue) {
                this.moveHue(x, y);
			}

			// Throttles callbacks during a drag: the listener hears on the 5th, 10th and every
			// further fifth event.
			touchCount++;
			invalidate();

			if (listener != null && touchCount % 5 == 0) {
                notifyColorChanged();
			}
			break;
		// Release always notifies, so the final color is reported even when fewer than five events
		// came before it; it then stores the positions.
		case MotionEvent.ACTION_UP:
			if (touchingGradient) {
          touchingGradient = false;
			}
			else if (touchingHue) {
          touchingHue = false;
			}
			invalidate();

            if (listener != null) {
                notifyColorChanged();
            }

			touchCount = 0;

            saveColorPosition(isFontColor);
			break;
		}
		return true;
	}

    /**
     * The stored slot wins over hsv. An all-zero hsv array is ignored, leaving the selectors where
     * they are. The parameter, not the isFontColor field, picks the slot.
     */
    public void setColorPosition(boolean isFontCdolor, float[] hsv) {
        if(isFontCdolor){
			//如果颜色没有重置 则显示上次的颜色
            if(null != defaultHsv && -1f != defaultHsv[0]) {
                thumbPosition.x = defaultHsv[0];
                thumbPosition.y = defaultHsv[1];
                huePosition.y = defaultHsv[2];
            }else if (0f != hsv[0] || 0f != hsv[1] || 0f != hsv[2]) {
                thumbPosition.x = hsv[0];
                thumbPosition.y = hsv[1];
                huePosition.y = hsv[2];
            }
        }else {
			//如果颜色没有重置 则显示上次的颜色
            if (null != savedHsv && -1f != savedHsv[0]) {
                thumbPosition.x = savedHsv[0];
                thumbPosition.y = savedHsv[1];
                huePosition.y = savedHsv[2];
            } else if (0f != hsv[0] || 0f != hsv[1] || 0f != hsv[2]) {
				//如果颜色以及重置过 则显示默认的颜色
                thumbPosition.x = hsv[0];
                thumbPosition.y = hsv[1];
                huePosition.y = hsv[2];
            }
        }
		invalidate();
	}

	/**
	 * Save last color point
	 * @param isFontColor true saves the font color position, false saves the background color position
     *
     */
    private void saveColorPosition(boolean isFontColor) {
        // The listener receives the slot array itself, so later saves into the same slot change
        // the contents it holds.
        if(!isFontColor) {
            savedHsv[0] = thumbPosition.x;
            savedHsv[1]	= thumbPosition.y;
            savedHsv[2] = huePosition.y;
            if (listener != null) {
                listener.onPositionChanged(isFontColor , savedHsv);
            }
        }else {
            defaultHsv[0] = thumbPosition.x;
            defaultHsv[1]	= thumbPosition.y;
            defaultHsv[2] = huePosition.y;
            if (listener != null) {
                listener.onPositionChanged(isFontColor , defaultHsv);
            }
        }
    }

	/**
	 * Keeps the thumb inside the gradient rectangle: x within [24, 24 + gradientWidth], y within
	 * [24, viewHeight - 24].
	 */
	private void moveThumb(float x, float y) {
		if (x < GRADIENT_HEIGHT_OFFSET) {
			this.thumbPosition.x = GRADIENT_HEIGHT_OFFSET;
		} else if (x > GRADIENT_HEIGHT_OFFSET + gradientWidth) {
			this.thumbPosition.x = GRADIENT_HEIGHT_OFFSET + gradientWidth;
		} else {
			this.thumbPosition.x = x;
		}

		if (y < GRADIENT_HEIGHT_OFFSET) {
			this.thumbPosition.y = GRADIENT_HEIGHT_OFFSET;
		} else if (y > viewHeight - GRADIENT_HEIGHT_OFFSET) {
			this.thumbPosition.y = viewHeight - GRADIENT_HEIGHT_OFFSET;
		} else {
			this.thumbPosition.y = y;
		}
	}

	/**
	 * Clamped to the same ranges as the thumb. onDraw and notifyColorChanged read only the y
	 * value.
	 */
	private void moveHue(float x, float y) {

		if (x < GRADIENT_HEIGHT_OFFSET) {
          this.huePosition.x = GRADIENT_HEIGHT_OFFSET;
		} else if (x > GRADIENT_HEIGHT_OFFSET + gradientWidth) {
          this.huePosition.x = GRADIENT_HEIGHT_OFFSET + gradientWidth;
		} else {
          this.huePosition.x = x;
		}

		if (y < GRADIENT_HEIGHT_OFFSET) {
			this.huePosition.y = GRADIENT_HEIGHT_OFFSET;
		} else if (y > viewHeight - GRADIENT_HEIGHT_OFFSET) {
			this.huePosition.y = viewHeight - GRADIENT_HEIGHT_OFFSET;
		} else {
			this.huePosition.y = y;
		}
	}

	/**
	 * Builds a gradientWidth by (viewHeight - 48) bitmap. A rainbow from red back to red runs
	 * across it and is combined in SCREEN mode with a black-to-white gradient down it. After the
	 * 180 degree rotation, white is at the top and pure hues are at the bottom, in reverse order.
	 * It returns null if a bitmap already exists or memory runs out.
	 */
	private Bitmap getGradualChangeBitmap() {
        if(gradientBitmap == null) {
            try {
                Paint paint = new Paint();
                paint.setStrokeWidth(1f);
                int viewWidth = this.gradientWidth;
                int viewHeight = this.viewHeight - 2 * GRADIENT_HEIGHT_OFFSET;
                Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);


                if (bitmap != null && !bitmap.isRecycled()) {
                    Canvas c = new Canvas(bitmap);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] range_colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
                            Color.BLUE, 0xFFFF00FF, Color.RED};
                    Shader horizontalShader = new LinearGradient(0, height / 2, width, height / 2, range_colors, null,
                            Shader.TileMode.REPEAT);
                    // SCREEN leaves the hue unchanged where this shader is black and turns it
                    // white where this shader is white.
                    Shader verticalShader = new LinearGradient(width / 2, height, width / 2, 0, Color.WHITE, Color.BLACK,
                            Shader.TileMode.CLAMP);
                    ComposeShader c_shader = new ComposeShader(verticalShader, horizontalShader, PorterDuff.Mode.SCREEN);
                    paint.setShader(c_shader);
                    c.drawRect(0, 0, width, height, paint);
                    Matrix m = new Matrix();
                    m.preRotate(180);
                    // The rotated copy is made before the source is recycled; only the copy is
                    // returned.
                    Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
                    bitmap.recycle();
                    return newBmp;
                }
                return null;
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
                return null;
            }
        }else {
		return null;
        }
	}

	private boolean isInGradientArea(float x, float y) {
		// The hit area reaches half a margin past the drawn gradient, so a press near its edge
		// still grabs the thumb.
		return x > 0 && x < gradientWidth + GRADIENT_HEIGHT_OFFSET + GRADIENT_HEIGHT_OFFSET/2
                && y > 0 && y < viewHeight;
	}

	private boolean isInHueArea(float x, float y) {
        // Starts half a margin left of the bar's strip and runs to the view's right edge.
        return viewWidth - GRADIENT_HEIGHT_OFFSET - hueWidth - GRADIENT_HEIGHT_OFFSET/2 < x && x < viewWidth
                && 0 < y && y < viewHeight;
    }

	private void notifyColorChanged() {
		// The y value is taken relative to the bar's top, which is the 0 point computeColor
		// expects.
		int color = computeColor(this.huePosition.y
				- GRADIENT_HEIGHT_OFFSET);
		listener.onColorChanged(color);
	}

	private void updateThumbColor() {
		// Only samples when the thumb is at or beyond the top-left margin. getPixelColor clamps
		// the right and bottom edges.
		if (this.thumbPosition.x - GRADIENT_HEIGHT_OFFSET >= 0 && this.thumbPosition.y - GRADIENT_HEIGHT_OFFSET >= 0) {
          colorPaint.setColor(this.getPixelColor(this.thumbPosition.x
                - GRADIENT_HEIGHT_OFFSET, this.thumbPosition.y
                - GRADIENT_HEIGHT_OFFSET));
		}
	}

	/**
	 * Returns 0 with no usable bitmap. Otherwise it truncates the coordinates and clamps them to
	 * the last column and row.
	 */
	private int getPixelColor(float x, float y) {
        int color = 0;
		if (null != gradientBitmap &&!gradientBitmap.isRecycled()) {
            int ix = (int) x;
			int iy = (int) y;

			if (ix >= gradientBitmap.getWidth())
				ix = gradientBitmap.getWidth() - 1;
			if (iy >= gradientBitmap.getHeight())
				iy = gradientBitmap.getHeight() - 1;
			color = gradientBitmap.getPixel(ix, iy);
		}
		return color;
	}

    /**
     * Color of the vertical bar at the given offset from its top
     *
     * @param y
     */
    private int computeColor(float y) {
        int x0, x1;
        float p;
        final float yFloat = y;
        // With viewHeight 448 the bar is 400 px tall and middle is 200. y = 100 blends white into
        // the thumb color at p = 0.5; for red, green becomes 255 + round(-127.5) = 128.
        float middle = (viewHeight - (GRADIENT_HEIGHT_OFFSET * 2)) / 2f;
        if (yFloat < middle) {
            x0 = 0;
            x1 = 1;
            p = yFloat / middle;
        } else {
            x0 = 1;
            x1 = 2;
            p = (yFloat - middle) / middle;
        }
        int a = interpolate(Color.alpha(gradientColors[x0]),
                Color.alpha(gradientColors[x1]), p);
        int r = interpolate(Color.red(gradientColors[x0]),
                Color.red(gradientColors[x1]), p);
        int g = interpolate(Color.green(gradientColors[x0]),
                Color.green(gradientColors[x1]), p);
        int b = interpolate(Color.blue(gradientColors[x0]),
                Color.blue(gradientColors[x1]), p);

        return Color.argb(a, r, g, b);
    }

	/**
	 * Linear interpolation between two color channels
	 * 
	 * @param a
	 * @param b
	 * @param p
	 * @return
	 */
	private int interpolate(int a, int b, float p) {
		// Rounds the channel difference scaled by p, so p = 0 gives a and p = 1 gives b.
		return a + Math.round((b - a) * p);
	}

	public void reset() {
		// Move both selectors back and forget the saved positions
		thumbPosition = new PointF(GRADIENT_HEIGHT_OFFSET, GRADIENT_HEIGHT_OFFSET);
		huePosition = new PointF(GRADIENT_HEIGHT_OFFSET, GRADIENT_HEIGHT_OFFSET);

		// Only the first element is reset, because -1 there is what marks a slot as empty.
		savedHsv[0] = -1;
		defaultHsv[0] = -1;

		// Recolors the bar from the gradient pixel at the new thumb position, its top-left corner.
		updateThumbColor();
		invalidate();
	}
}
