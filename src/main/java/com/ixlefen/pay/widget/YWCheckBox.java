/*
 * Check box built from two stacked ImageViews, with the checked image visible while checked and
 * the unchecked one otherwise. A touch release toggles the state with a short scale animation and
 * notifies the listener, setCheck changes the state silently, and setCheckAnimation changes it
 * with animation and notification. The checked flag is the single source of truth, and all four
 * state methods return early when the state already matches.
 */
package com.ixlefen.pay.widget;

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

import com.ixlefen.pay.ResourceIds;
import com.ixlefen.pay.utils.PayDrawables;
import com.ixlefen.pay.core.utils.PayLogger;

public class YWCheckBox extends RelativeLayout {

	private ImageView checkImg;
	private ImageView unCheckImg;
	private View rootView;
	private LayoutInflater inflater;
	private boolean checked = false;
	private OnCheckedChangeListener listener;
	private Context context;
	private Handler handler;

	public YWCheckBox(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public YWCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		try {

			// 优化
			if (context != null && inflater == null) {
				inflater = LayoutInflater.from(context);
			}

			// With attachToRoot true the layout's views become children of this RelativeLayout,
			// and the returned rootView is this view.
			rootView = inflater.inflate(ResourceIds.Layout2.yw_pay_checkbox_layout,
					this, true);

			checkImg = (ImageView) rootView.findViewById(ResourceIds.Id.ywpay_checkImg);
			checkImg.setBackgroundDrawable(PayDrawables.createDotDrawable(getContext()));
			unCheckImg = (ImageView) rootView.findViewById(ResourceIds.Id.ywpay_unCheckImg);
		} catch (Exception e) {
			PayLogger.logException(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While disabled every event is left unconsumed, so it passes on to the parent.
		boolean isEventConsumed = false;

		if (this.isEnabled()) {
			switch (event.getAction()) {
			// DOWN must be consumed for this view to receive the later UP of the same gesture.
			case MotionEvent.ACTION_DOWN:
				isEventConsumed = true;
				break;

			case MotionEvent.ACTION_CANCEL:
				isEventConsumed = true;
				break;

			case MotionEvent.ACTION_UP:
				isEventConsumed = true;
				this.toggle();
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			default:
				break;

			}
		}

		return isEventConsumed;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	// 点击触发事件
	private void toggle() {
		if (checked) {
			uncheckAnimated();
		} else {
			checkAnimated();
		}
	}

	/**
	 * Changes the state without animation and without calling the listener.
	 */
	public void setCheck(boolean check) {
		if (check) {
			showChecked();
		} else {
			showUnchecked();
		}
	}
	/**
	 * Behaves like a tap: animates and calls the listener when the state changes.
	 */
	public void setCheckAnimation(boolean check) {
		if (check) {
			checkAnimated();
		} else {
			uncheckAnimated();
		}
	}	

	private void showChecked() {
		if (!checked) {
			checked = true;
			checkImg.setVisibility(View.VISIBLE);
			unCheckImg.setVisibility(View.GONE);
		}
	}

	private void showUnchecked() {
		if (checked) {
			checked = false;
			checkImg.setVisibility(View.GONE);
			unCheckImg.setVisibility(View.VISIBLE);
		}
	}

	private void checkAnimated() {

		// When the box is already checked nothing happens, so the listener fires only on a real
		// change.
		if (!checked) {
			checked = true;
			checkImg.setVisibility(View.VISIBLE);
			unCheckImg.setVisibility(View.GONE);
			this.startScaleAnimation(checkImg);

			if (listener != null) {
				listener.onCheckedChanged(this, checked);
			}
		}
	}

	private void uncheckAnimated() {

		if (checked) {
			checked = false;
			checkImg.setVisibility(View.GONE);
			unCheckImg.setVisibility(View.VISIBLE);
			this.startScaleAnimation(unCheckImg);

			if (listener != null) {
				listener.onCheckedChanged(this, checked);
			}
		}
	}

	private void startScaleAnimation(final ImageView view) {
		if (handler == null) {
			// Created lazily on the calling thread's Looper, normally the UI thread.
			handler = new Handler();
		}
		// Scales from 80% to full size around the view's center over 150 ms.
		final Animation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(150);

		// Posted so the animation starts on a later message loop pass, after the visibility change
		// above.
		handler.post(new Runnable() {

			@Override
			public void run() {
				view.startAnimation(animation);
			}
		});

	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(YWCheckBox button, boolean isChecked);
	}
}
