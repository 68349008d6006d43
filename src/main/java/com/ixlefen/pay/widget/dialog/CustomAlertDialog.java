/*
 * AlertDialog that shows a given content view with its own window gravity, width, background and
 * animation. The setters only store values and show applies them to the window after super.show,
 * so they must be called before show.
 */
package com.ixlefen.pay.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixlefen.pay.ResourceIds;
import com.ixlefen.pay.core.utils.PayLogger;

public class CustomAlertDialog extends AlertDialog {

	private int gravity = Gravity.BOTTOM;
	private int width = WindowManager.LayoutParams.MATCH_PARENT;
	private boolean transparentBackground = false;
	private int animation = ResourceIds.Style.ywpay_dialog_show_anim;

	private View contentView;

	public CustomAlertDialog(Context context, View view) {
		super(context);
		contentView = view;
	}

	public void setGravity2(int gravity) {
		this.gravity = gravity;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setAnimation(int animationId) {
		this.animation = animationId;
	}

	@Override
	public void show() {
		try {
			// Showing is skipped when the context is an Activity that is finishing.
			if (!(getContext() instanceof Activity)
					|| !((Activity) getContext()).isFinishing()) {
				super.show();

				// Set after super.show so the given view replaces the alert's own layout.
				this.getWindow().setContentView(contentView);

				WindowManager.LayoutParams lp = this.getWindow()
						.getAttributes();
				lp.width = width;
				this.getWindow().setAttributes(lp);
				this.getWindow().setGravity(gravity);

				if (transparentBackground) {
					this.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
				} else {
					this.getWindow().setBackgroundDrawable(null);
				}

				this.getWindow().setWindowAnimations(animation);
				// Clearing this flag lets text fields in the content view bring up the soft
				// keyboard.
				this.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		} catch (Exception e) {
			// Exceptions from showing are logged, not rethrown.
			PayLogger.logException(e);
		}
	}
}
