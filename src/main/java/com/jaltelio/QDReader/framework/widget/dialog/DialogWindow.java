/*
 * An AlertDialog that shows a prebuilt view as its whole window content and applies its stored
 * gravity, width, background, animation and input flag only inside show(). The setters just record
 * values, so they take effect on the next show.
 */
package com.jaltelio.QDReader.framework.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.jaltelio.QDReader.framework.widget.R;

public class DialogWindow extends AlertDialog {
	private View contentView;
	private Context context;

	private int gravity = Gravity.BOTTOM;
	private int width = LayoutParams.MATCH_PARENT;
	private boolean transparentBackground = false;
	private boolean removeDimFlag = true;
	private int animation = R.style.dialog_show_anim;

	public DialogWindow(Context context, View contentView) {
		super(context);
		this.context = context;
		this.contentView = contentView;
	}

	@Override
	public void show() {
		try {
			// Skips showing for a finishing Activity; any exception while showing is caught and
			// printed, so show() never throws.
			if (getContext() instanceof Activity) {
				if (((Activity) getContext()).isFinishing()){
					return;
				}
			}

			Window window = getWindow();
			if (window != null) {
				super.show();
				// Set after super.show() so this view replaces the layout AlertDialog installs
				// when it is first created.
				window.setContentView(contentView);

				LayoutParams layoutParams = window.getAttributes();
				// -2 is LayoutParams.WRAP_CONTENT, turned into 70% of the display width, e.g. 1080
				// px gives 756 px.
				if (width == -2) {
					layoutParams.width = (int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.7);
				} else {
					layoutParams.width = width;
				}
				window.setAttributes(layoutParams);
				window.setGravity(gravity);

				if (transparentBackground) {
					window.setBackgroundDrawableResource(android.R.color.transparent);
				} else {
					window.setBackgroundDrawable(null);
				}

				window.setWindowAnimations(animation);

				// Clearing FLAG_ALT_FOCUSABLE_IM lets edit fields in the content view get the soft
				// keyboard; setRemoveDimFlag(false) leaves the flag as AlertDialog set it.
				if (removeDimFlag) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTransparentBackground(boolean transparent) {
		this.transparentBackground = transparent;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	public void setRemoveDimFlag(boolean removeDimFlag) {
		this.removeDimFlag = removeDimFlag;
	}

}
