/*
 * Builds a simple alert from the yw_pay_alertdialog layout: message text, a positive and a
 * negative button, and a divider line. The setters reveal and fill views inside contentView, and
 * show adjusts spacing and window settings before calling the wrapped CustomAlertDialog. The
 * buttons call their listener first and then dismiss the dialog.
 */
package com.ixlefen.pay.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds;

/**
 * 
 * 自定义alert dialog
 */

public class DialogBuilder {
	protected Context context;
	private View lineView;
	private View buttonLayout;
	private int style = 0;
	public CustomAlertDialog dialog;
	public boolean cancelable = false;
	protected View contentView;
	/**
	 * When true, the positive button leaves the dialog open after its listener runs.
	 */
	private boolean keepOpenOnAction = false;

	public DialogBuilder(Context context) {
		this.initView(context);
		// initView must run first, since the dialog receives contentView when it is constructed.
		dialog = new CustomAlertDialog(context, contentView);
	}

	private void initView(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				ResourceIds.Layout2.yw_pay_alertdialog, null);
		lineView = contentView.findViewById(ResourceIds.Id.lin);
		buttonLayout = contentView.findViewById(ResourceIds.Id.sureOrNeutralLayout);
	}

	public void setGravity(int gravity) {
		if (dialog != null)
			dialog.setGravity2(gravity);
	}

	public void setWidth(int width) {
		if (dialog != null)
			dialog.setWidth(width);
	}

	// 设置动画
	public void setAnimation(int animationId) {
		if (dialog != null)
			dialog.setAnimation(animationId);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * 主体内容设置
	 */
	public DialogBuilder setMessage(CharSequence text) {

		// Empty or null text leaves the message view in its layout's initial state.
		if (!TextUtils.isEmpty(text)) {
			TextView contentV = (TextView) contentView.findViewById(ResourceIds.Id.desc);
			if (contentV != null) {
				// The scrolling movement method lets long messages scroll inside the text view.
				contentV.setMovementMethod(new ScrollingMovementMethod());
				contentV.setText(text);
				contentV.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}

	/**
	 * 肯定的按钮设置
	 */
	public DialogBuilder setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		TextView sure = (TextView) contentView.findViewById(ResourceIds.Id.sure);
		sure.setText(textId);
		sure.setVisibility(View.VISIBLE);
		// The button row is shown as soon as either button is set.
		buttonLayout.setVisibility(View.VISIBLE);

		bindButton(sure, listener, DialogInterface.BUTTON_POSITIVE);
		return this;
	}

	/**
	 * 取消或者返回的按钮设置
	 */
	public DialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		TextView cancel = (TextView) contentView.findViewById(ResourceIds.Id.cancel);
		cancel.setText(textId);
		cancel.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);
		bindButton(cancel, listener, DialogInterface.BUTTON_NEGATIVE);
		return this;
	}

	private void bindButton(View view, DialogInterface.OnClickListener listener, int which) {
		// Both buttons close the dialog after their listener runs.
		this.bindClickListener(view, listener, which, true);
	}

	private void bindClickListener(View view, final DialogInterface.OnClickListener listener,
			final int which, final boolean closeDialog) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					// The listener receives the dialog and which, as with a standard
					// DialogInterface button.
					listener.onClick(dialog, which);
				}
				if (closeDialog) {
					// Dismissed only while still showing, so a listener that already closed the
					// dialog causes no second dismiss.
					if (dialog.isShowing()
							&& !(keepOpenOnAction && (which == DialogInterface.BUTTON_POSITIVE))) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	public DialogBuilder show() {

		TextView content = (TextView) contentView.findViewById(ResourceIds.Id.desc);
		TextView title = (TextView) contentView.findViewById(ResourceIds.Id.title);
		// With a visible message and no title, topmargin adds space above the message.
		if ((content.getVisibility() == View.VISIBLE)
				&& (title.getVisibility() == View.GONE)) {
			contentView.findViewById(ResourceIds.Id.topmargin).setVisibility(View.VISIBLE);
		}
		// These four calls overwrite any gravity, width, style or animation set earlier, so the
		// dialog always appears centered, wrap-content wide, with the standard dialog animation.
		this.setGravity(Gravity.CENTER);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setStyle(1);
		this.setAnimation(android.R.style.Animation_Dialog);

		// After setStyle(1) above this branch always runs, and the divider gets the dialog
		// background.
		if (style == 1) {
			lineView.setBackgroundResource(ResourceIds.Drawable2.ywpay_dialog_background);
		}
		dialog.show();

		return this;
	}

}
