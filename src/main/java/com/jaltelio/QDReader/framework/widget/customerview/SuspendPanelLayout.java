/*
 * Builds a three-button panel by inflating a layout into this LinearLayout and sending taps on
 * each button's surrounding frame to a single listener, with 0, 1 or 2 for left, center and right.
 * The constructors do all inflation and wiring, so the content, visibility and listener setters
 * can be called in any order afterwards. The listener is read when a tap happens, so setting or
 * replacing it later takes effect on the next tap, and with no listener taps are ignored.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.R2;

public class SuspendPanelLayout extends LinearLayout {
	private View panelView;
	private TextView leftButton;
	private TextView centerButton;
	private TextView rightButton;
	private FrameLayout leftLayout;
	private FrameLayout centerLayout;
	private FrameLayout rightLayout;

	private OnPanelButtonClickListener clickListener;

	/**
	 * Kept so init, which each constructor calls after super, can reach the inflater service.
	 */
	private Context context;

	public SuspendPanelLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SuspendPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SuspendPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root, so the XML root's layout attributes are not resolved here;
		// addView below attaches the panel with this LinearLayout's default layout params.
		panelView = inflater.inflate(R2.Layout2.suspend_panel_layout, null);

		leftButton = (TextView) panelView.findViewById(R2.Id.btnLeft);
		centerButton = (TextView) panelView.findViewById(R2.Id.btnCenter);
		rightButton = (TextView) panelView.findViewById(R2.Id.btnRight);
		leftLayout = (FrameLayout) panelView.findViewById(R2.Id.btnLeftLayout);
		centerLayout = (FrameLayout) panelView.findViewById(R2.Id.btnCenterLayout);
		rightLayout = (FrameLayout) panelView.findViewById(R2.Id.btnRightLayout);

		addView(panelView);

		// The frame, not the TextView, receives the click, so the whole frame area is the tap
		// target; the callback is still given the TextView.
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onButtonClick(leftButton, 0);
				}
			}
		});

		centerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onButtonClick(centerButton, 1);
				}
			}
		});

		rightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onButtonClick(rightButton, 2);
				}
			}
		});
	}

	/**
	 * 配置按钮的内容和样式
	 *
	 * @param leftText        左侧按钮文字
	 * @param leftImg         左侧按钮图片
	 * @param centerText      中间按钮文字
	 * @param centerImg       中间按钮图片
	 * @param rightText       右侧按钮文字
	 * @param rightImg        右侧按钮图片
	 */
	public void setButtonContents(Spanned leftText, Drawable leftImg, Spanned centerText, Drawable centerImg, Spanned rightText, Drawable rightImg) {

		leftButton.setText(leftText);
		centerButton.setText(centerText);
		rightButton.setText(rightText);

		// Every call resets all three frame backgrounds to the same selector, replacing any
		// background set on them elsewhere.
		leftLayout.setBackgroundDrawable(this.getResources().getDrawable(R2.Drawable2.qd_button_grey_nostroke_selector));
		centerLayout.setBackgroundDrawable(this.getResources().getDrawable(R2.Drawable2.qd_button_grey_nostroke_selector));
		rightLayout.setBackgroundDrawable(this.getResources().getDrawable(R2.Drawable2.qd_button_grey_nostroke_selector));

		// A null image leaves the button's current left drawable in place rather than clearing it,
		// so an image from an earlier call stays visible.
		if (leftImg != null) {
			leftButton.setCompoundDrawablesWithIntrinsicBounds(leftImg, null, null, null);
		}
		if (centerImg != null) {
			centerButton.setCompoundDrawablesWithIntrinsicBounds(centerImg, null, null, null);
		}
		if (rightImg != null) {
			rightButton.setCompoundDrawablesWithIntrinsicBounds(rightImg, null, null, null);
		}
	}

	/**
	 * 设置各部分点击监听器
	 */
	public void setOnQDSuspendPanelClickListener(OnPanelButtonClickListener l) {
		clickListener = l;
	}

	/**
	 * GONE is applied to both the text and its frame; because the frame carries the click
	 * listener, a hidden button also stops receiving taps.
	 */
	public void setBtnLeftVisible(boolean isVisible) {
		if (isVisible) {
			leftButton.setVisibility(VISIBLE);
			leftLayout.setVisibility(VISIBLE);
		} else {
			leftButton.setVisibility(GONE);
			leftLayout.setVisibility(GONE);
		}
	}
	public void setBtnCenterVisible(boolean isVisible) {
		if (isVisible) {
			centerButton.setVisibility(VISIBLE);
			centerLayout.setVisibility(VISIBLE);
		} else {
			centerButton.setVisibility(GONE);
			centerLayout.setVisibility(GONE);
		}
	}
	public void setBtnRightVisible(boolean isVisible) {
		if (isVisible) {
			rightButton.setVisibility(VISIBLE);
			rightLayout.setVisibility(VISIBLE);
		} else {
			rightButton.setVisibility(GONE);
			rightLayout.setVisibility(GONE);
		}
	}

	// 点击监听接口，按钮序号 0:左边按钮，1:中间按钮，2:右边按钮
	public interface OnPanelButtonClickListener {
		/**
		 * v is the TextView of the tapped button and buttonNum follows the numbering in the
		 * comment above.
		 */
		public void onButtonClick(View v, int buttonNum);
	}
}
