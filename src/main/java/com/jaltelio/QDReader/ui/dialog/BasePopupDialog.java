/*
 * Base class for popup panels that drop down below an anchor view. bindData stores the JSON data
 * and then has the subclass build its content from it in bindContent. show creates a new popup
 * window each time from contentView, height and activity, so these must be set first. Whenever the
 * window closes, by an outside touch or through dismiss, the listener's onDismissed is called.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import org.json.JSONObject;

public abstract class BasePopupDialog
{
	protected JSONObject data;
	View contentView;
	View anchorView;
	protected PopupListener listener;
	protected BaseActivity activity;
	QDPopupWindow popupWindow;
	protected int height;

	public void bindData(JSONObject data)
	{
		this.data = data;
		bindContent();
	}

	protected abstract void bindContent();

	public interface PopupListener
	{
		void onDismissed();

		void onConfirm();
	}

	public void show()
	{
		popupWindow = new QDPopupWindow(activity);
		popupWindow.setContentView(contentView);
		popupWindow.setHeight(height);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 这样设置才能点击屏幕外dimiss窗口
		popupWindow.setOutsideTouchable(true);// 点击窗口外面 窗口消失
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAsDropDown(anchorView, 0, 0);

		// The dismiss listener is attached after the window is shown. It fires for every way the
		// window closes.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (listener != null)
					listener.onDismissed();
			}
		});
	}

	public void dismiss()
	{
		// This guard makes dismiss a no-op before the first show or once the window is already
		// closed.
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}
}
