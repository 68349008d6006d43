/*
 * Sets alpha and scale on views through a per-view, zero-duration Animation, CompatAnimation,
 * which stores alpha, scale, rotation, pivot and translation. useNativeAnimation always returns
 * true, so the static setters route through CompatAnimation.getOrCreate. When isAnimating() is
 * false, a setter applies the value at once with ViewHelper. Otherwise it records a change bit and
 * registers the view in pendingByView. When the animation runs, applyTransformation writes the
 * stored alpha and a matrix built from the stored values into the Transformation.
 */
package com.jaltelio.QDReader.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;

public class ViewAnimationHelper {
	/**
	 * Read by isAnimating(); while it is positive, CompatAnimation setters defer changes instead
	 * of applying them.
	 */
	private static int animatingCount = 0;
	/**
	 * Identity curve, for example 0.3 maps to 0.3.
	 */
	static final Interpolator linearInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return input;
        }
    };
    
    public static boolean isAnimating() {
    	return animatingCount > 0;
    }
    
    /**
     * A constant true, so each setter below takes the CompatAnimation path and returns.
     */
    public static boolean useNativeAnimation() {
    	return true;
    }
    
    public static Interpolator getLinearInterpolator() {
    	return linearInterpolator;
    }
    
    public static void setAlpha(View view, float alpha) {
    	if(useNativeAnimation()){
    		CompatAnimation.getOrCreate(view).setAlpha(alpha);
    		return;
    	}
    	ViewHelper.setAlpha(view, alpha);
    }
    
    public static void setScaleX(View view, float f) {
    	if(useNativeAnimation()){
    		CompatAnimation.getOrCreate(view).setScaleX(f);
    		return;
    	}
    	ViewHelper.setScaleX(view, f);
    }
    
    public static void setScaleY(View view, float f) {
    	if(useNativeAnimation()){
    		CompatAnimation.getOrCreate(view).setScaleY(f);
    		return;
    	}
    	ViewHelper.setScaleY(view, f);
    }
    
    
    /**
     * Zero-duration animation, one per view, that applies the stored alpha,
     * rotation, scale and translation to its view.
     */
    public static final class CompatAnimation extends Animation {

        public static final boolean isPreHoneycomb;
        /**
         * Keys are weak, and each value holds its view only through a WeakReference. So this map
         * does not keep views alive.
         */
        private final static WeakHashMap<View, CompatAnimation> instancesByView;
        /**
         * A strong map of views with deferred changes. Each view is added at most once, thanks to
         * the containsKey checks.
         */
        private final static HashMap<View, CompatAnimation> pendingByView;

        static {
            instancesByView = new WeakHashMap<View, CompatAnimation>();
            pendingByView = new HashMap<View, CompatAnimation>();

            isPreHoneycomb = Build.VERSION.SDK_INT < 11;
        }

        private final WeakReference<View> viewRef;

        /**
         * Gives one shared instance per view, so values set earlier for that view are kept between
         * calls.
         */
        public static CompatAnimation getOrCreate(final View view) {
            CompatAnimation iw = instancesByView.get(view);
            if (iw == null) {
                iw = new CompatAnimation(view);
                instancesByView.put(view, iw);
            }
            return iw;
        }

        private final Camera camera = new Camera();

        private int changeFlags = 0;

        private float alpha = 1;
        private float scaleX = 1;
        private float scaleY = 1;

        private float translationX;
        private float translationY;
        private boolean hasCustomPivot;
        private float pivotX;
        private float pivotY;
        private float rotationX;
        private float rotationY;
        private float rotationZ;

        private final RectF tempRectA = new RectF();
        private final RectF tempRectB = new RectF();
        private final Matrix tempMatrix = new Matrix();

        private CompatAnimation(final View view) {
            // Zero duration with fill-after keeps the computed transformation applied after the
            // animation ends.
            setDuration(0);
            setFillAfter(true);

            viewRef = new WeakReference<View>(view);
        }

        public void setAlpha(final float f) {
            // Setting the same value again returns early, so no flag or pending entry is added.
            if (alpha == f)
                return;
            alpha = f;

            final View view = viewRef.get();
            if (!isAnimating()) {
                if (view != null)
                    ViewHelper.setAlpha(view, alpha);
                return;
            }

            // pending alpha change
            changeFlags |= 0x200;

            if (view != null) {
                if (!pendingByView.containsKey(view))
                    pendingByView.put(view, this);
            }
        }

        public void setScaleX(final float f) {
            if (scaleX == f)
                return;
            scaleX = f;

            final View view = viewRef.get();
            if (!isAnimating()) {
                if (view != null)
                    ViewHelper.setScaleX(view, scaleX);
                return;
            }

            // pending scaleX change
            changeFlags |= 4;

            if (view != null) {
                if (!pendingByView.containsKey(view))
                    pendingByView.put(view, this);
            }
        }

        public void setScaleY(final float f) {
            if (scaleY == f)
                return;
            scaleY = f;

            final View view = viewRef.get();
            if (!isAnimating()) {
                if (view != null)
                    ViewHelper.setScaleY(view, scaleY);
                return;
            }

            // pending scaleY change
            changeFlags |= 8;

            if (view != null) {
                if (!pendingByView.containsKey(view))
                    pendingByView.put(view, this);
            }
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            final View view = viewRef.get();
            if (view == null)
                return;

            t.setAlpha(alpha);
            computeMatrix(t.getMatrix(), view);
        }

        /**
         * The order is rotation about the pivot, then scale corrected to keep the pivot fixed,
         * then translation. For example, with w = 100, px = 50 and sx = 2: sw = 100, the shift is
         * -(50/100)*100 = -50, and x = 50 maps to 50*2 - 50 = 50.
         */
        private void computeMatrix(final Matrix matrix, final View view) {

            final float w = view.getWidth();
            final float h = view.getHeight();

            // Without a custom pivot, the view's centre is used.
            final float px = hasCustomPivot ? pivotX : w / 2;
            final float py = hasCustomPivot ? pivotY : h / 2;

            final float rx = rotationX;
            final float ry = rotationY;
            final float rz = rotationZ;
            if (rx != 0 || ry != 0 || rz != 0) {
                final Camera camera = this.camera;

                camera.save();
                camera.rotateX(rx);
                camera.rotateY(ry);
                camera.rotateZ(-rz);
                camera.getMatrix(matrix);
                camera.restore();
                // Shifting to the pivot before the camera rotation and back afterwards makes the
                // rotation happen about (px, py), not the origin.
                matrix.preTranslate(-px, -py);
                matrix.postTranslate(px, py);
            }

            final float sx = scaleX;
            final float sy = scaleY;
            if (sx != 1 || sy != 1) {
                matrix.postScale(sx, sy);
                final float sgw = sx * w;
                final float sgh = sy * h;
                final float sw = sgw - w;
                final float sh = sgh - h;
                matrix.postTranslate(-(px / w) * sw, -(py / h) * sh);
            }

            matrix.postTranslate(translationX, translationY);
        }
    }
}
