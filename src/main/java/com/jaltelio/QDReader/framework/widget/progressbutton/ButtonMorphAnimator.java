/*
 * Morphs a CircularProgressButton's background drawable, animating its width, fill color, stroke
 * color and corner radius together over one duration. Callers set the start and end values and the
 * duration through the setters, then call startAnimation, which reads those fields only when it
 * builds the animators, so every setter call must come first. The drawable comes from the shared
 * GradientHolder. The stroke color animates through the holder, while fill color and corner radius
 * go straight to the drawable. An optional listener hears when the whole set ends.
 */
package com.jaltelio.QDReader.framework.widget.progressbutton;

import android.annotation.TargetApi;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import com.jaltelio.QDReader.framework.widget.loadbutton.CircularProgressButton;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ButtonMorphAnimator {

    private int startWidth;
    private int endWidth;

    private int startColor;
    private int endColor;

    private int startStrokeColor;
    private int endStrokeColor;

    private float startCornerRadius;
    private float endCornerRadius;
    /**
     * Inset applied to all four sides of the bounds: it grows from 0 to this value while the width
     * shrinks, and falls from this value to 0 while the width grows.
     */
    private float cornerRadius;

    private int duration;

    /**
     * Replaced with a new set on every startAnimation call.
     */
    AnimatorSet animatorSet;

    private AnimationEndListener listener;

    private CircularProgressButton button;

    private GradientHolder gradientHolder;

    public ButtonMorphAnimator(CircularProgressButton button, GradientHolder gradientHolder) {
        this.button = button;
        this.gradientHolder = gradientHolder;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOnAnimationEndListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    public void setStartWidth(int startWidth) {
        this.startWidth = startWidth;
    }

    public void setEndWidth(int endWidth) {
        this.endWidth = endWidth;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setStartStrokeColor(int startStrokeColor) {
        this.startStrokeColor = startStrokeColor;
    }

    public void setEndStrokeColor(int endStrokeColor) {
        this.endStrokeColor = endStrokeColor;
    }

    public void setStartCornerRadius(float startCornerRadius) {
        this.startCornerRadius = startCornerRadius;
    }

    public void setEndCornerRadius(float endCornerRadius) {
        this.endCornerRadius = endCornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void startAnimation() {
        // Animates plain int widths; the update listener below turns each width into bounds
        // centered in the larger of the two widths.
        ValueAnimator widthAnimation = ValueAnimator.ofInt(startWidth, endWidth);
        final GradientDrawable drawable = gradientHolder.getDrawable();
        widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer val = (Integer) animation.getAnimatedValue();
                int leftOffset;
                int rightOffset;

                // Shrinking: the current width is centered inside startWidth. Example: startWidth
                // 300, val 100 gives leftOffset 100 and rightOffset 200. The division truncates,
                // so an odd difference drops half a pixel on the left.
                if (startWidth > endWidth) {
                    leftOffset = (startWidth - val) / 2;
                    rightOffset = startWidth - leftOffset;

                    // Example: cornerRadius 20 at fraction 0.5 gives an inset of 10 on every side.
                    int animatedValue = (int) (cornerRadius * animation.getAnimatedFraction());
                    drawable.setBounds(leftOffset + animatedValue, animatedValue, rightOffset - animatedValue,
                            button.getHeight() - animatedValue);
                } else {
                    // Growing: the current width is centered inside endWidth. Example: endWidth
                    // 300, val 100 gives 100 and 200. The inset falls from cornerRadius to 0.
                    leftOffset = (endWidth - val) / 2;
                    rightOffset = endWidth - leftOffset;

                    int animatedValue = (int) (cornerRadius - cornerRadius * animation.getAnimatedFraction());

                    drawable.setBounds(leftOffset + animatedValue,
                            animatedValue, rightOffset - animatedValue,
                            button.getHeight() - animatedValue);
                }
            }
        });
        // ArgbEvaluator blends each color channel separately; plain int interpolation would pass
        // through unrelated colors.
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(drawable, "color",
                startColor, endColor);
        colorAnimation.setEvaluator(new ArgbEvaluator());

        // This animator targets the holder, not the drawable, so that each step goes through
        // setStrokeColor and keeps the holder's stroke width.
        ObjectAnimator colorStrokeAnimation = ObjectAnimator.ofInt(gradientHolder, "strokeColor",
                startStrokeColor, endStrokeColor);
        colorStrokeAnimation.setEvaluator(new ArgbEvaluator());
        ObjectAnimator cornerAnimation = ObjectAnimator.ofFloat(drawable, "cornerRadius", startCornerRadius, endCornerRadius);

        animatorSet = new AnimatorSet();
        // One duration applies to all four animators, so they finish together and the end callback
        // fires once.
        animatorSet.setDuration(duration);
        animatorSet.playTogether(widthAnimation, colorAnimation, colorStrokeAnimation, cornerAnimation);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is optional; with none set, the end is ignored.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
