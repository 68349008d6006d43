/*
 * A ring-style check box with the same checked and unchecked image swap, tap toggling, silent and
 * animated setters and listener callback as the plain check box. It inflates its own circle
 * layout. When built from XML, it can also take replacement drawables for either image from the
 * QDCircleCheckBox styleable attributes. State lives only in `checked`, and the two image views
 * always mirror it once it has changed. Only the animated paths, which include taps, call the
 * listener.
 */
package com.jaltelio.QDReader.framework.widget.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.framework.widget.R2;

/**
 * 圆环CheckBox
 */
public class QDCircleCheckBox extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView checkedView;
    private ImageView uncheckedView;
    private OnCheckedChangeListener listener;
    /**
     * Starts false no matter which image the inflated layout shows first. The first
     * setCheck(false) is therefore a no-op.
     */
    private boolean checked = false;
    private Handler handler;

    public QDCircleCheckBox(Context context) {
        super(context);
        this.context = context;
        initView();

        addView(rootView);
    }

    public QDCircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        // initAttributes must follow initView, because it writes drawables into the image views
        // that initView creates.
        initAttributes(context, attrs);

        addView(rootView);
    }

    private void initView() {
        if (context != null && inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        // A null context leaves the inflater null, and this call then throws.
        rootView = inflater.inflate(R2.Layout2.qd_circle_checkbox_layout, null);
        checkedView = (ImageView) rootView.findViewById(R2.Id.checkImg);
        uncheckedView = (ImageView) rootView.findViewById(R2.Id.unCheckImg);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.QDCircleCheckBox);
        if (a != null) {
            try {
                // getDrawable returns null for an attribute that is not set, and the null checks
                // below then keep the layout's own image.
                Drawable checkedDrawable = a.getDrawable(R2.Styleable.QDCircleCheckBox_circle_checkedImg);
                Drawable unCheckedDrawable = a.getDrawable(R2.Styleable.QDCircleCheckBox_circle_uncheckedImg);

                if (checkedDrawable != null) {
                    checkedView.setImageDrawable(checkedDrawable);
                }

                if (unCheckedDrawable != null) {
                    uncheckedView.setImageDrawable(unCheckedDrawable);
                }
            } catch (Exception e) {

            } finally {
                // recycle runs on both the success and the exception path. The TypedArray must not
                // be touched after this.
                a.recycle();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // A disabled box consumes nothing and never toggles.
        if (isEnabled()) {
            result = true;
            // getAction is unmasked, so pointer-down and pointer-up actions fall to the default
            // branch and return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // The toggle happens on finger lift. It always goes through the animated path,
                    // so a tap always notifies the listener.
                    toggle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    result = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void toggle() {
        if (checked) {
            uncheckWithAnimation();
        } else {
            checkWithAnimation();
        }
    }


    /**
     * 设置是否勾选,不带动画
     */
    public void setCheck(boolean ischeck) {
        if (ischeck) {
            // No listener call and no animation. Use this to set state without reacting to it.
            check();
        } else {
            uncheck();
        }
    }

    /**
     * 设置是否勾选,带动画
     */
    public void setCheckAnimation(boolean ischeck) {
        if (ischeck) {
            checkWithAnimation();
        } else {
            uncheckWithAnimation();
        }
    }


    private void check() {
        if (!checked) {
            checked = true;
            checkedView.setVisibility(View.VISIBLE);
            uncheckedView.setVisibility(View.GONE);
        }
    }

    private void uncheck() {
        if (checked) {
            checked = false;
            checkedView.setVisibility(View.GONE);
            uncheckedView.setVisibility(View.VISIBLE);
        }
    }

    private void checkWithAnimation() {
        if (!checked) {
            // The field changes first, so the listener sees the new state through both its
            // argument and isChecked().
            checked = true;
            checkedView.setVisibility(View.VISIBLE);
            uncheckedView.setVisibility(View.GONE);
            playScaleAnimation(checkedView);
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    private void uncheckWithAnimation() {
        if (checked) {
            checked = false;
            checkedView.setVisibility(View.GONE);
            uncheckedView.setVisibility(View.VISIBLE);
            // The image being revealed is the one that animates: the unchecked image on uncheck,
            // the checked image on check.
            playScaleAnimation(uncheckedView);
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    private void playScaleAnimation(final ImageView view) {
        if (handler == null) {
            // The no-argument Handler binds to the looper of whichever thread first plays an
            // animation.
            handler = new Handler();
        }
        // The image scales from 0.8 to 1.1 about its centre over 150 ms and springs back to its
        // normal size at the end, since the transform is not kept.
        final Animation animation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        handler.post(new Runnable() {
            public void run() {
                view.startAnimation(animation);
            }
        });
    }


    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a checkbox has changed.
         *
         * @param checkBox  The checkbox view whose state has changed.
         * @param isChecked The new checked state of checkBox.
         */
        void onCheckedChanged(QDCircleCheckBox checkBox, boolean isChecked);
    }
}
