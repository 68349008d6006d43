/*
 * A list-row check box that swaps a checked and an unchecked image like the other check boxes but
 * has no listener. Callers read isChecked() instead. Its images can come from QDListViewCheckBox
 * styleable attributes in XML or be set later with setCheckImg and setUnCheckImg. A tap toggles
 * with a 0.6-to-1.0 scale animation. setCheck changes state without animation, and
 * setCheckAnimation changes it with one. Touch handling does not check isEnabled, and whether a
 * tap reaches the toggle depends on the default View handling of the press.
 */
package com.jaltelio.QDReader.framework.widget.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.framework.widget.R2;

public class QDListViewCheckBox extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView checkedView;
    private ImageView uncheckedView;
    private boolean checked = false;
    private Handler handler;

    public QDListViewCheckBox(Context context) {
        super(context);
        this.context = context;
        initView();

        addView(rootView);
    }

    public QDListViewCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        // Attributes are read after initView, because they are applied to the image views that
        // initView creates.
        initAttributes(context, attrs);

        addView(rootView);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.QDListViewCheckBox);
        if (a != null) {
            try {
                // A missing attribute yields null, which keeps the image from the inflated layout.
                Drawable checkedDrawable = a.getDrawable(R2.Styleable.QDListViewCheckBox_checkedImg);
                Drawable unCheckedDrawable = a.getDrawable(R2.Styleable.QDListViewCheckBox_uncheckedImg);

                if (checkedDrawable != null) {
                    checkedView.setImageDrawable(checkedDrawable);
                }

                if (unCheckedDrawable != null) {
                    uncheckedView.setImageDrawable(unCheckedDrawable);
                }
            } catch (Exception e) {

            } finally {
                // The TypedArray is recycled whether or not reading threw. Exceptions themselves
                // are ignored.
                a.recycle();
            }
        }
    }



    private void initView() {
        if (context != null && inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        // The same layout as the plain check box. Only the attributes and the setters below change
        // the images.
        rootView = inflater.inflate(R2.Layout2.qd_checkbox_layout, null);
        checkedView = (ImageView) rootView.findViewById(R2.Id.checkImg);
        uncheckedView = (ImageView) rootView.findViewById(R2.Id.unCheckImg);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The toggle runs on ACTION_UP without checking isEnabled. The return value comes from the
        // default handling, and a view that does not consume ACTION_DOWN receives no later events
        // of that gesture. So the toggle depends on that default handling taking the press, as it
        // does for a clickable view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                toggle();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return super.onTouchEvent(event);
    }

    private void toggle() {
        if (checked) {
            uncheckWithAnimation();
        } else {
            checkWithAnimation();
        }
    }

    public void setCheck(boolean ischeck) {
        if (ischeck) {
            check();
        } else {
            uncheck();
        }
    }

    /**
     * Animates the image being shown, and does nothing if the state already matches.
     */
    public void setCheckAnimation(boolean ischeck){
        if (ischeck) {
            checkWithAnimation();
        } else {
            uncheckWithAnimation();
        }
    }

    private void check(){
        if(!checked){
            checked = true;
            checkedView.setVisibility(View.VISIBLE);
            uncheckedView.setVisibility(View.GONE);
        }
    }

    private void uncheck(){
        if(checked){
            checked = false;
            checkedView.setVisibility(View.GONE);
            uncheckedView.setVisibility(View.VISIBLE);
        }
    }

    private void checkWithAnimation(){
        if(!checked){
            checked = true;
            checkedView.setVisibility(View.VISIBLE);
            uncheckedView.setVisibility(View.GONE);
            playScaleAnimation(checkedView);
        }
    }

    private void uncheckWithAnimation(){
        if(checked){
            checked = false;
            checkedView.setVisibility(View.GONE);
            uncheckedView.setVisibility(View.VISIBLE);
            playScaleAnimation(uncheckedView);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    private void playScaleAnimation(final ImageView view){
        if(handler == null){
            // Bound to the main looper, so posting the animation puts it on the UI thread no
            // matter which thread calls this.
            handler = new Handler(Looper.getMainLooper());
        }
        // The image grows from 60% to full size about its centre over 200 ms.
        final Animation animation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        handler.post(new Runnable(){
            public void run(){
                view.startAnimation(animation);
            }
        });
    }

    /**
     * Replaces only the checked image. The current checked state and visibility stay as they are.
     */
    public void setCheckImg(int resId) {
        checkedView.setImageResource(resId);
    }

    public void setUnCheckImg(int resId) {
        uncheckedView.setImageResource(resId);
    }
}
