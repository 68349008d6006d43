/*
 * Keeps three matrices: baseMatrix fits the drawable into the view, suppMatrix holds the user's
 * zoom and pan on top of it, and drawMatrix, their product, is what the ImageView draws with.
 * Touches go to a scale detector for pinches and to a gesture detector for taps, double taps and
 * drags. Each handler edits suppMatrix, and applyMatrix then rebuilds drawMatrix. getScale reads
 * the zoom from suppMatrix alone, so 1 means no zoom beyond the fit.
 */
package com.jaltelio.QDReader.framework.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView zoom: pinch between 1x and the maximum scale, double tap to switch between
 * them, drag while zoomed. A single tap reports the tapped point: to the photo tap listener as a
 * fraction of the picture when it hits the picture, and to the view tap listener in view pixels.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private float maxScale = 3.0f;
    private boolean zoomable = true;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomable) {
                    // Below the maximum it jumps straight to the maximum, otherwise back to 1x: at
                    // 1.5 with a maximum of 3, the picture is scaled by 2 about the tap point.
                    float target = getScale() < maxScale ? maxScale : MIN_SCALE;
                    zoomTo(target, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging pans only a zoomed picture; at 1x it returns false and moves nothing.
                if (zoomable && getScale() > MIN_SCALE) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomable) {
                    return false;
                }
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamped to the allowed range: at 2.8 with factor 1.2, the wanted 3.36 becomes 3,
                // so the matrix is scaled by 3 / 2.8 about the focus.
                float target = Math.max(MIN_SCALE, Math.min(maxScale, scale * factor));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        // If the view has no size or drawable yet, baseMatrix stays identity until a later update.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            suppMatrix.reset();
            applyMatrix();
        }
    }

    public void setMaximumScale(float maxScale) {
        this.maxScale = Math.max(MIN_SCALE, maxScale);
    }

    /**
     * Fits the current drawable into the view again, centred, at 1x.
     */
    public void update() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Anything missing or zero leaves baseMatrix as identity, so the drawable is drawn at its
        // own size from the top-left.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio and centres: a 1000 x 500 picture in a 500 x 800 area
            // scales by 0.5 to 500 x 250, with 275 px above it.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Only the X scale is read; every scale in this class is uniform, so the Y scale matches
        // it.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        // Both detectors see every event; the gesture detector is called first in the next
        // expression, so it runs even when the pinch already handled the event.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (v.getParent() != null) {
            // While zoomed, the parent may not intercept, so drags pan the picture; at 1x a
            // scrolling parent can take them.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // Claiming the touch whenever zoomable keeps the rest of the gesture coming to this view.
        return handled || zoomable;
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            // Fractions of the drawn picture: with the picture at left 0, top 275 and 500 x 250 in
            // size, a tap at (250, 400) reports (0.5, 0.5).
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        }
        // Called for every confirmed tap, whether or not it hit the picture.
        if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }

    private void zoomTo(float target, float focusX, float focusY) {
        float scale = getScale();
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        // Going back to 1x clears the pan as well, so the picture returns centred rather than
        // shrunk around the tap point.
        if (target == MIN_SCALE) {
            suppMatrix.reset();
        }
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Fills the shared displayRect field, so a returned rect changes on the next call.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
