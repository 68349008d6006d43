/*
 * Lets the user move and zoom an image under a fixed square and saves that square. One Matrix
 * holds the image placement: setImage sets it to cover the frame, touches pan and scale it, and
 * clipAndSave draws the bitmap with it. Because of that, the saved file matches what was on
 * screen. dispatchDraw paints the shade and frame over the child image on every draw.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows an image that can be dragged and pinched under a square frame; clipAndSave writes the
 * part inside the frame to a file. The frame fills the width less the horizontal padding (dp) on
 * each side and is centred vertically.
 */
public class QDClipImageLayout extends FrameLayout {
    private final ImageView imageView;
    /**
     * Shared by setImage, the gestures and clipAndSave; changing it without setImageMatrix leaves
     * the screen and the saved crop out of step.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Stored in pixels; the setter takes dp.
     */
    private int horizontalPadding;
    private float lastX;
    private float lastY;
    /**
     * Kept so clipAndSave can redraw the source at full quality and onSizeChanged can fit it
     * again.
     */
    private Bitmap bitmap;

    public QDClipImageLayout(Context context) {
        this(context, null);
    }

    public QDClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        // The MATRIX scale type makes the ImageView use the shared matrix as is.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        // 0x99 alpha is 60% black over the area outside the frame.
        shadePaint.setColor(0x99000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling is about the fingers' focus point and compounds with earlier pans and
                // zooms.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setHorizontalPadding(int dp) {
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        invalidate();
    }

    private Rect frame() {
        int size = getWidth() - 2 * horizontalPadding;
        // For example, at 1080x1920 with 30px padding the square is 1020 wide, with its top at 450
        // and bottom at 1470.
        int top = (getHeight() - size) / 2;
        return new Rect(horizontalPadding, top, horizontalPadding + size, top + size);
    }

    /**
     * Shows the bitmap scaled so that it covers the frame, centred on it.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        matrix.reset();
        // Before layout the width is 0, so the matrix stays as the identity and onSizeChanged fits
        // the image later.
        if (bitmap != null && getWidth() > 0) {
            Rect frame = frame();
            // Cover scaling: an 800x600 bitmap in a 1000 frame gets max(1.25, 1.667) = 1.667,
            // becoming about 1333x1000 so no gap is left.
            float scale = Math.max(frame.width() / (float) bitmap.getWidth(), frame.height() / (float) bitmap.getHeight());
            matrix.postScale(scale, scale);
            // Shifts the scaled image so its centre lands on the frame's centre.
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f, frame.centerY() - bitmap.getHeight() * scale / 2f);
        }
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only on the first real size; later size changes keep the user's pan and zoom.
        if (bitmap != null && oldw == 0 && w > 0) {
            setImage(bitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event before the drag handling.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch running.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                // Updated on every move, so ending a pinch does not make the next drag jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, tracking moves to one still down: index 0 leaving switches
                // to 1, otherwise to 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Takes every event so the gesture keeps arriving here.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect frame = frame();
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // With even-odd fill the area inside both rectangles is left unpainted, so only the
        // outside of the frame is darkened.
        shade.addRect(frame.left, frame.top, frame.right, frame.bottom, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * Writes the image inside the frame to path as a JPEG; false when there is no image or the
     * file cannot be written.
     */
    public boolean clipAndSave(String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        Rect frame = frame();
        // The output is frame-sized in screen pixels, such as 1020x1020, whatever the source
        // bitmap's size.
        Bitmap clipped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        // Moves the frame's top-left corner to 0,0 so that drawing with the same matrix reproduces
        // the placement seen on screen.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // JPEG at quality 90; compress returns false when it fails. A file that cannot be
            // opened throws FileNotFoundException, which is an IOException.
            return clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The clipped copy is recycled after compress has run, whether it succeeded or not.
            clipped.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
