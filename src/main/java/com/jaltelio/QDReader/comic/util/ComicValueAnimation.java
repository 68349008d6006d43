/*
 * Drives a value instead of a view: applyTransformation works out a number between from and to for
 * each animation step, in the Number type of from, and passes it to the listener. The
 * Transformation is handed on unchanged, so the animated view itself gets no movement from this
 * class.
 */
package com.jaltelio.QDReader.comic.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that moves no view itself: it hands each step's value between from and to to its
 * listener.
 */
public class ComicValueAnimation<T extends Number> extends Animation {

    public interface ComicAnimationListener<T extends Number> {
        void onValueUpdate(ComicValueAnimation<T> animation, float input, T value, Transformation transformation);
    }

    private final T from;
    private final T to;
    private final ComicAnimationListener<T> listener;

    public ComicValueAnimation(T from, T to, ComicAnimationListener<T> listener) {
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With no listener the animation still runs its time, but nothing is computed.
        if (listener == null) {
            return;
        }
        // A straight line in double precision. For example, from 0 to 10 at interpolatedTime 0.25
        // gives 2.5.
        double value = from.doubleValue() + (to.doubleValue() - from.doubleValue()) * interpolatedTime;
        Number result;
        if (from instanceof Integer) {
            // Whole-number types are rounded, not truncated, so 2.5 becomes 3; every other type is
            // returned as a Float.
            result = Integer.valueOf((int) Math.round(value));
        } else if (from instanceof Long) {
            result = Long.valueOf(Math.round(value));
        } else {
            result = Float.valueOf((float) value);
        }
        listener.onValueUpdate(this, interpolatedTime, (T) result, t);
    }
}
