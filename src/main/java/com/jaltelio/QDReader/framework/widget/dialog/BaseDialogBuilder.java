/*
 * Base for dialogs whose body is a view supplied by a subclass: the constructor creates a
 * DialogHelper, and the first call to any show method asks createContentView for the body and adds
 * it to the helper before showing. Later shows reuse that body, so the margins and the
 * transparent-background choice only matter on the first show. The setters forward to the helper,
 * which stores window settings until a show applies them.
 */
package com.jaltelio.QDReader.framework.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public abstract class BaseDialogBuilder {
	protected DialogHelper dialogHelper;
	protected View contentView; //内容部分
	protected LayoutInflater inflater;
	protected Context context;

	public BaseDialogBuilder(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (dialogHelper == null) {
			dialogHelper = new DialogHelper(this.context);
		}
        dialogHelper.build();
	}

	/**
	 * Called once, on the first show; the returned view becomes contentView and is added to the
	 * dialog layout.
	 */
	protected abstract View createContentView();

	public void show() {
		// Uses whatever gravity, width and animation were set before, otherwise DialogWindow's
		// defaults of bottom gravity and full width.
		showWithMargins(0, 0);
	}

	/**
	 * WRAP_CONTENT makes DialogWindow size the window to 70% of the display width, e.g. 756 px on
	 * a 1080 px display, centered with round corners and the system dialog animation.
	 */
	public void showFullWidth() {
        setGravity(Gravity.CENTER);
        setWidth(LayoutParams.WRAP_CONTENT);
        setDialogStyle(DialogHelper.DIALOG_STYLE_ROUND_CORNER);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }

	/**
	 * width goes straight to DialogWindow as the window width, so it is a pixel value or a
	 * LayoutParams constant.
	 */
	public void showWithGravity(int width) {
        setGravity(Gravity.CENTER);
        setWidth(width);
        setDialogStyle(DialogHelper.DIALOG_STYLE_ROUND_CORNER);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
	}

    public void showWithMargins(int marginsLeft, int marginsRight) {
        if (dialogHelper != null) {
            if (contentView == null) {
                contentView = createContentView();
                // transparentBackground has to be set before this first show, since it picks the
                // custom_view2 container over custom_view.
                if (dialogHelper.transparentBackground) {
                    dialogHelper.addSecondCustomViewWithMargins(contentView, marginsLeft, marginsRight);
                } else {
                    dialogHelper.addCustomViewWithMargins(contentView, marginsLeft, marginsRight);
                }
            }

            dialogHelper.show();
        }
    }

	public void setGravity(int gravity){
		if (dialogHelper != null) {
            dialogHelper.setGravity(gravity);
        }
	}

	public void setWidth(int width){
		if (dialogHelper != null) {
            dialogHelper.setWidth(width);
        }
	}

	public void setDialogStyle(int style) {
        if (dialogHelper != null) {
            dialogHelper.setStyle(style);
        }
    }

    public void setHideNightMask(boolean hide) {
        if (dialogHelper != null) {
            dialogHelper.setHideNightMask(hide);
        }
    }

	public void setTransparentBackground(boolean transparent){
        if (dialogHelper != null) {
            dialogHelper.setTransparentBackground(transparent);
        }
	}

	public void setAnimationStyle(int animationStyle){
        if (dialogHelper != null) {
            dialogHelper.setAnimation(animationStyle);
        }
	}

	public void setBackgroundRadius(int backgroundRadius){
        if (dialogHelper != null) {
            dialogHelper.setBackgroundRadius(backgroundRadius);
        }
	}

	public void dismiss() {
		if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
	}

	public boolean isShowing() {
		return dialogHelper != null &&  dialogHelper.isShowing();
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        if (dialogHelper != null) {
            dialogHelper.setOnDismissListener(onDismissListener);
        }
	}

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialogHelper.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Exposes the helper for calls this class does not forward, such as setTitle or the button
     * setters.
     */
    public DialogHelper getBuilder() {
        return dialogHelper;
    }
}
