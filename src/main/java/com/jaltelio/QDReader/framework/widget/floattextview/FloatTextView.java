/*
 * Builder-driven helper that shows a FloatingTextView above an Activity's content. The Builder
 * collects text, colors, size, background, offset, path provider and animation, and build checks
 * them. show and showInWrapper find or create a shared FrameLayout under android.R.id.content, add
 * a new FloatingTextView to it and hand that view the builder. attachView then anchors the most
 * recently shown view and starts its animation, so it needs show to have run first.
 */
package com.jaltelio.QDReader.framework.widget.floattextview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.framework.widget.R2;
import com.jaltelio.QDReader.framework.widget.floattextview.animation.DefaultFloatingAnimation;
import com.jaltelio.QDReader.framework.widget.floattextview.animation.FloatingAnimation;
import com.jaltelio.QDReader.framework.widget.floattextview.animation.FloatingPathProvider;

public class FloatTextView {
    private FloatingTextView floatingTextView;
    /**
     * The same builder is handed to every view this instance shows.
     */
    private Builder builder;

    /**
     * Found by id in the Activity, so it is created once and then reused by every instance and
     * call.
     */
    private FrameLayout wrapper;

    private FloatTextView(Builder builder){
        this.builder = builder;
    }

    public void attachView(View view) {
        // floatingTextView is only set by show or showInWrapper; before either runs it is null.
        floatingTextView.attachToAnchor(view);
    }

    public FloatingTextView show() {
		// The first call creates the wrapper under the content root; later calls find it by id, so
		// all floating texts share one container.
		wrapper = (FrameLayout)builder.getActivity().findViewById(R2.Id.floatingtext_wrapper);
		if(wrapper==null) {
			ViewGroup rootView = (ViewGroup)builder.getActivity().findViewById(android.R.id.content);
			wrapper = new FrameLayout(builder.getActivity());
			wrapper.setId(R2.Id.floatingtext_wrapper);
			rootView.addView(wrapper);
		}
        floatingTextView = new FloatingTextView(builder.getActivity());
        // Raises the wrapper above siblings added to the content root after it.
        wrapper.bringToFront();
        wrapper.addView(floatingTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        floatingTextView.setFloatingTextBuilder(builder);
        return floatingTextView;
    }

    /**
     * Runs the same steps as show.
     */
    public FloatingTextView showInWrapper() {
        wrapper = (FrameLayout)builder.getActivity().findViewById(R2.Id.floatingtext_wrapper);
        if(wrapper==null) {
            ViewGroup rootView = (ViewGroup)builder.getActivity().findViewById(android.R.id.content);
            wrapper = new FrameLayout(builder.getActivity());
            wrapper.setId(R2.Id.floatingtext_wrapper);
            rootView.addView(wrapper);
        }
        floatingTextView = new FloatingTextView(builder.getActivity());
        wrapper.bringToFront();
        wrapper.addView(floatingTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        floatingTextView.setFloatingTextBuilder(builder);
        return floatingTextView;
    }

    public static class Builder {
        private int textColor;
        private int textSize;
        private String text;
        private int backgroundResId;
        private boolean hasBackground;
        /**
         * -1 means no fixed size was given; onMeasure then falls back to normal TextView
         * measuring.
         */
        private int backgroundWidth = -1;
        private int backgroundHeight = -1;
        private FloatingPathProvider pathProvider;
        /**
         * When unset, build fills in a DefaultFloatingAnimation, so the view can attach it without
         * a null check.
         */
        private FloatingAnimation animation;
        private Activity activity;
        /**
         * No setter exists in the Builder, so this stays 0.
         */
        private int offsetX;
        private int offsetY;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public Builder setAnimation(FloatingAnimation animation) {
            this.animation = animation;
            return this;
        }

        FloatingAnimation getAnimation() {
            return this.animation;
        }

        public Builder setPathProvider(FloatingPathProvider pathProvider) {
            this.pathProvider = pathProvider;
            return this;
        }

        FloatingPathProvider getPathProvider() {
            return this.pathProvider;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public int getTextColor() {
            return this.textColor;
        }

        public Builder setTextSize(int size) {
            this.textSize = size;
            return this;
        }

        public int getTextSize() {
            return this.textSize;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Null text is read as an empty string, so the view's measure and draw checks can rely on
         * isEmpty.
         */
        String getText() {
            return text == null ? "" : text;
        }

        /**
         * Marks background mode; a negative width or height keeps the default measurement.
         */
        public Builder setBackground(int bgResId, int width, int height) {
            this.backgroundResId = bgResId;
            this.hasBackground = true;
            this.backgroundWidth = width;
            this.backgroundHeight = height;
            return this;
        }

        int getBackgroundResId() {
            return backgroundResId;
        }

        boolean hasBackground() {
            return hasBackground;
        }

        int getBackgroundWidth() {
            return backgroundWidth;
        }

        int getBackgroundHeight() {
            return backgroundHeight;
        }

        int getOffsetX() {
            return offsetX;
        }

        public Builder setOffsetY(int Y) {
            this.offsetY = Y;
            return this;
        }

        int getOffsetY() {
            return offsetY;
        }

        public FloatTextView build() {
            if (this.activity == null) {
                throw new NullPointerException("activity should not be null");
            }

            // A build needs either non-null text or a background; with neither, it throws.
            if (this.text == null && !this.hasBackground) {
                throw new NullPointerException("textContent/bgDrawableId should not be null");
            }

            if (this.animation == null) {
                this.animation = new DefaultFloatingAnimation();
            }
            // No view exists yet; one is created only when show or showInWrapper is called.
            return new FloatTextView(this);
        }
    }
}
