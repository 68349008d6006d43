/*
 * Lets the user drag the top card with a finger and, on release, either springs it back or flings
 * it off screen. onTouchEvent moves the last child and enlarges the card beneath it, and
 * settleCard compares the horizontal distance against border to decide the outcome. A leaving card
 * is replaced by a bitmap snapshot added to the activity's decor view, the adapter's top item is
 * removed at once, and the snapshot is animated away and then removed. Spring-back animators are
 * kept in runningAnimations so that a new touch can stop one and continue from where the card is.
 */
package com.jaltelio.QDReader.framework.widget.swipecardrecyclerview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

public class SwipeCardRecyclerView extends RecyclerView {

    private CardSwipeListener removedListener;
    private FrameLayout decorView;
    /**
     * Card position when a drag starts from rest. Move positions, thresholds and scale are all
     * measured from it.
     */
    private float originX;
    private float originY;
    /**
     * Horizontal distance in pixels past which a released card leaves. It also sets how fast the
     * card below grows.
     */
    private float border;
    /**
     * Holds the card's position when a touch interrupts a spring-back and is added into every
     * move. It is zero for a drag from rest.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    private float touchDownX;
    private float touchDownY;
    /**
     * Spring-back animators keyed by card view, present only while one is running.
     */
    private Map<View, Animator> runningAnimations;
    /**
     * Screen position of the decor view, read once in init. It converts screen coordinates into
     * the decor view's space, where snapshots live.
     */
    private int[] decorViewLocation = new int[2];

    public void setBorder(float border) {
        this.border = border;
    }

    public SwipeCardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border = dpToPx(20);
        init();
    }

    public SwipeCardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        border = dpToPx(20);
        init();
    }

    private void init() {
        // The casts need the context to be an Activity whose decor view is a FrameLayout;
        // otherwise they throw.
        decorView = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        decorView.getLocationOnScreen(decorViewLocation);
        runningAnimations = new HashMap<>();
    }

    public void setRemovedListener(CardSwipeListener removedListener) {
        this.removedListener = removedListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With no cards there is nothing to drag, so the event goes straight to RecyclerView.
        if (getChildCount() == 0) {
            return super.onTouchEvent(e);
        }
        View activeCard = getChildAt(getChildCount() - 1);

        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a spring-back freezes the card where it is and keeps
                // originX/originY from the earlier drag.
                if (runningAnimations.containsKey(activeCard)) {
                    runningAnimations.get(activeCard).cancel();
                    runningAnimations.remove(activeCard);
                    offsetX = activeCard.getX();
                    offsetY = activeCard.getY();
                } else {
                    originX = activeCard.getX();
                    originY = activeCard.getY();
                    offsetX = 0;
                    offsetY = 0;
                }
                touchDownX = x;
                touchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - touchDownX;
                float deltaY = y - touchDownY;

                // From rest, with the origin at 0, touch-down at 100 and the finger at 160, the
                // card moves to X = 60.
                activeCard.setX(originX + deltaX + offsetX);
                activeCard.setY(originY + deltaY + offsetY);

                // With border 60px and a 30px drag, the card below scales to 0.8 + 0.2*30/60 =
                // 0.9. updateScale caps the scale at 1.
                updateScale(0.8 + 0.2 * Math.abs(activeCard.getX() - originX) / border);
                break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a release, so the card is settled either way.
            case MotionEvent.ACTION_UP:
                touchDownX = 0;
                touchDownY = 0;
                settleCard(activeCard);

                break;

        }

        return super.onTouchEvent(e);
    }

    private void updateScale(double scale) {
        // A card below exists only with two or more children; it is the second-last child.
        if (getChildCount() >= 2) {
            if (scale > 1) {
                scale = 1;
            }
            View cardUnderActive = getChildAt(getChildCount() - 2);
            cardUnderActive.setScaleX((float) scale);
            cardUnderActive.setScaleY((float) scale);
        }
    }


    private void settleCard(final View activeCard) {
        float endX;
        float endY;
        final boolean willLeave;

        // Only horizontal distance decides; vertical drag never makes a card leave.
        if (Math.abs(activeCard.getX() - originX) < border) {
            endX = originX;
            endY = originY;
            willLeave = false;
        } else if (activeCard.getX() - originX > border) {
            // Twice the screen width puts the card fully past the right edge.
            endX = getScreenWidth() * 2;
            endY = 0;
            willLeave = true;
            // The listener runs before the animation starts, not when it ends.
            if (removedListener != null) {
                removedListener.onSwipedRight();
            }
        } else {
            // Puts the card's right edge a full screen width left of zero.
            endX = -activeCard.getWidth() - getScreenWidth();
            endY = 0;
            willLeave = true;
            if (removedListener != null) {
                removedListener.onSwipedLeft();
            }
        }

        final BaseInterpolator interpolator;
        final View animatedView;

        if (willLeave) {
            interpolator = new LinearInterpolator();
            // createSnapshot also hides the real card and removes the adapter's top item, so the
            // list updates while the image flies away.
            ImageView snapshot = createSnapshot(activeCard);
            animatedView = snapshot;
            int[] location = new int[2];
            getLocationOnScreen(location);
            // This view's screen position in decor-view coordinates, the space the snapshot is
            // placed in.
            float xInContext = location[0] - decorViewLocation[0];
            float yInContext = location[1] - decorViewLocation[1];
            float snapshotStartX = originX + xInContext;
            float snapshotStartY = originY + yInContext;
            // endY lies on the line through the drag-start point and the snapshot's current point,
            // so the card keeps its release direction. For start (100,200), current (160,230) and
            // endX 2000: 30*1900/60 + 200 = 1150.
            endY = interpolate(snapshotStartX, snapshotStartY, snapshot.getX(), snapshot.getY(), endX);
        } else {
            // A returning card overshoots slightly before resting at its origin.
            interpolator = new OvershootInterpolator();
            animatedView = activeCard;
        }

        animatedView
                .animate()
                .setDuration(500)
                .x(endX)
                .y(endY)
                .setInterpolator(interpolator)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Only spring-backs are recorded, because only the real card can be
                        // grabbed again.
                        if (!willLeave) {
                            runningAnimations.put(animatedView, animator);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (willLeave) {
                            try {
                                // The snapshot is off screen by now and is dropped from the decor
                                // view.
                                decorView.removeView(animatedView);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            runningAnimations.remove(animatedView);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // While springing back, the card below shrinks in step with the top card's
                        // distance from its origin.
                        if (!willLeave) {
                            updateScale(0.8 + 0.2 * Math.abs(activeCard.getX() - originX) / border);
                        }
                    }
                });
    }

    private int dpToPx(float dpValue) {
        Resources r = getContext().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
        // The cast truncates toward zero.
        return (int) px;
    }

    /**
     * Linear map along the line through (startInput, startOutput) and (endInput, endOutput).
     */
    private float interpolate(float startInput, float startOutput, float endInput, float endOutput, float input) {
        return (endOutput - startOutput)
                * (input - startInput)
                / (endInput - startInput)
                + startOutput;
    }

    private float getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private ImageView createSnapshot(View fromView) {
        // Destroying the cache first makes the capture show the card as it looks now.
        fromView.destroyDrawingCache();
        fromView.setDrawingCacheEnabled(true);

        ImageView imageView = new ImageView(getContext());
        Bitmap bitmap = Bitmap.createBitmap(fromView.getDrawingCache());
        imageView.setImageBitmap(bitmap);

        fromView.setDrawingCacheEnabled(false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

        int[] location = new int[2];
        fromView.getLocationOnScreen(location);

        imageView.setAlpha(fromView.getAlpha());

        // The adapter must be a CardAdapter, or the cast throws.
        fromView.setVisibility(GONE);
        ((CardAdapter) getAdapter()).removeTopItem();

        // Places the image where the card currently sits on screen, so the swap is not visible.
        imageView.setX(location[0] - decorViewLocation[0]);
        imageView.setY(location[1] - decorViewLocation[1]);

        decorView.addView(imageView, layoutParams);

        return imageView;
    }

}
