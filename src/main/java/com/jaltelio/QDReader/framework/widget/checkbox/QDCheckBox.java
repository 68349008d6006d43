/*
 * A two-image check box. It inflates a layout with a checked and an unchecked image and shows
 * exactly one of them according to `checked`. A tap flips the state with a short scale animation
 * and notifies the listener. setCheck changes state silently, with no animation and no callback,
 * while setCheckAnimation animates and notifies. Each state-changing method does nothing when the
 * state already matches, so repeated calls neither replay the animation nor fire the listener
 * twice. The constructors set no visibility, so until the first change the images show as the
 * layout defines them.
 */
package com.jaltelio.QDReader.framework.widget.checkbox;

import android.content.Context;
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

public class QDCheckBox extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView checkedView;
    private ImageView uncheckedView;
    private OnCheckedChangeListener listener;
    private boolean checked = false;
    private Handler handler;

    public QDCheckBox(Context context) {
        super(context);
        this.context = context;
        initView();

        addView(rootView);
    }

    public QDCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

        addView(rootView);
    }

    private void initView() {
        // The inflater is created only from a non-null context. A null context leaves it null, and
        // the inflate call below then throws.
        if (context != null && inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        // The layout is inflated without a parent and attached by the constructor's addView call.
        rootView = inflater.inflate(R2.Layout2.qd_checkbox_layout, null);
        checkedView = (ImageView) rootView.findViewById(R2.Id.checkImg);
        uncheckedView = (ImageView) rootView.findViewById(R2.Id.unCheckImg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // When disabled, every event returns false, so touches fall through to the parent and no
        // toggle happens.
        if (isEnabled()) {
            result = true;
            // getAction is not masked, so multi-touch pointer actions reach the default branch and
            // return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // The state flips on finger lift, not on press. This toggle path is the one
                    // that animates and notifies.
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
        // This path never calls the listener, so it can be used to restore saved state without
        // triggering change handling.
        if (ischeck) {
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

    /**
     * The state is set before the listener runs, so isChecked() inside the callback already
     * returns the new value.
     */
    private void checkWithAnimation() {
        if (!checked) {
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
        // The Handler is created on the first animation and bound to the looper of the thread
        // making that call.
        if (handler == null) {
            handler = new Handler();
        }
        // The image scales from 0.8 to 1.1 around its centre over 150 ms. Fill-after is not set,
        // so the image returns to its normal size when the animation ends.
        final Animation animation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        // The start is posted rather than run directly, so the animation begins on a later pass of
        // the looper, after the visibility change above has been applied.
        handler.post(new Runnable(){
            public void run(){
                view.startAnimation(animation);
            }
        });

    }

    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a checkbox has changed.
         * 
         * @param checkBox
         *            The checkbox view whose state has changed.
         * @param isChecked
         *            The new checked state of checkBox.
         */
        void onCheckedChanged(QDCheckBox checkBox, boolean isChecked);
    }

}
