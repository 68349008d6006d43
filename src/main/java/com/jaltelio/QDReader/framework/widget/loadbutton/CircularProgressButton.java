/*
 * Button with three states held in the progress field: idle (0), loading (50) and success (100).
 * Loading saves the current idle text, shows a loading text and disables the button.
 * setButtonNormal undoes it. Success blanks the text, swaps the background for a GradientDrawable
 * and morphs it toward a circle with ButtonMorphAnimator. It keeps the old background so that
 * setButtonNormal can put it back.
 */
package com.jaltelio.QDReader.framework.widget.loadbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.jaltelio.QDReader.framework.widget.progressbutton.AnimationEndListener;
import com.jaltelio.QDReader.framework.widget.progressbutton.ButtonMorphAnimator;
import com.jaltelio.QDReader.framework.widget.progressbutton.GradientHolder;

/**
 * Button with three states: idle (its own text, enabled), loading (a loading text, disabled) and
 * complete (morphs into a circle and reports the end of the morph).
 */
public class CircularProgressButton extends Button {
    private static final int IDLE_STATE_PROGRESS = 0;
    private static final int INDETERMINATE_STATE_PROGRESS = 50;
    private static final int SUCCESS_STATE_PROGRESS = 100;
    private static final int MORPH_DURATION = 300;

    /**
     * Text restored by setButtonNormal; it is first taken from the text the constructor received.
     */
    private CharSequence idleText;
    private int progress = IDLE_STATE_PROGRESS;
    /**
     * Non-null only between setButtonSuccess and the next setButtonNormal.
     */
    private Drawable idleBackground;

    public interface AnimationEndCallback {
        void onAnimationEnd();
    }

    public CircularProgressButton(Context context) {
        super(context);
        idleText = getText();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        idleText = getText();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Only records the value and redraws; text and enabled state change through the state
        // methods.
        this.progress = progress;
        invalidate();
    }

    public void setButtonLoading(int textRes) {
        // The text is captured only from the idle state, so calling loading twice does not save
        // the loading text as the idle text.
        if (progress == IDLE_STATE_PROGRESS) {
            idleText = getText();
        }
        setProgress(INDETERMINATE_STATE_PROGRESS);
        setText(textRes);
        setEnabled(false);
    }

    public void showProgress(int textRes) {
        setButtonLoading(textRes);
    }

    public void setButtonNormal() {
        // Puts back the background replaced by the success morph, then forgets it, so a second
        // call leaves the background alone.
        if (idleBackground != null) {
            setBackgroundDrawable(idleBackground);
            idleBackground = null;
        }
        setProgress(IDLE_STATE_PROGRESS);
        setText(idleText);
        setEnabled(true);
    }

    public void resetProgress() {
        setButtonNormal();
    }

    /**
     * Shrinks the button into a circle of its own height; the callback runs when the morph ends.
     */
    public void setButtonSuccess(final AnimationEndCallback callback) {
        setProgress(SUCCESS_STATE_PROGRESS);
        setText("");
        // Only a plain ColorDrawable background gives its color to the morph; any other background
        // morphs as transparent.
        int color = getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : Color.TRANSPARENT;
        // Saved before the replacement so setButtonNormal can restore it.
        idleBackground = getBackground();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        setBackgroundDrawable(drawable);

        ButtonMorphAnimator animator = new ButtonMorphAnimator(this, new GradientHolder(drawable));
        animator.setDuration(MORPH_DURATION);
        // Width goes from the current width to the height, and corners from 0 to half the height.
        // A 300 x 80 button goes from 300 to 80 wide with corners from 0 to 40, which is a circle
        // 80 across.
        animator.setStartWidth(getWidth());
        animator.setEndWidth(getHeight());
        // Fill and stroke colors start and end the same, so only the shape changes.
        animator.setStartColor(color);
        animator.setEndColor(color);
        animator.setStartStrokeColor(color);
        animator.setEndStrokeColor(color);
        animator.setStartCornerRadius(0);
        animator.setEndCornerRadius(getHeight() / 2f);
        animator.setCornerRadius(0);
        animator.setOnAnimationEndListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // The callback may be null; the morph still runs.
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        animator.startAnimation();
    }
}
