/*
 * Shows a custom toast on the main thread, optionally only when a named activity is on top of its
 * task. The public entry points check the top activity, build a short-lived ToastHelper holding
 * the message and duration, and post its display to the main Looper. There the last message is
 * recorded, and showToast reuses one Toast per application Context from toastMap, inflates a
 * bottom or centered layout through setupView, and positions it by type. The static fields are
 * shared by all calls and are written only inside the posted runnable or showToast, so on the main
 * thread.
 */
package com.ixlefen.pay.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.pay.ResourceIds;

import java.util.HashMap;
import java.util.List;

/**
 * Toast 帮助类, 在条件满足的情况下调用toast显示tips
 */
@SuppressWarnings("deprecation")
public class ToastHelper {
	private String message;
	private int duration;
	private View view;
	// 1, 成功，0失败
	private int imageType = -1;

	/**
	 * One Toast is reused per application Context, so a new message replaces the one showing.
	 * Entries are never removed, so each application Context stays referenced.
	 */
	public static HashMap<Context, Toast> toastMap = new HashMap<Context, Toast>();

	/**
	 * Y offset used for type 3 bottom toasts.
	 */
	static private int bottomOffset = 0;// 底部toast距离底部的高度
	/**
	 * Read from each newly created Toast before any gravity is set on it, and used as the offset
	 * for type 0 so those toasts keep the platform's default bottom position even on a reused
	 * Toast.
	 */
	static private int defaultYOffset = -1;// toast默认的Y偏移
	private Context context;

	private ToastHelper(Context ctx) {
		context = ctx;
	}

	/**
	 * Create a ToastHelper.
	 */
	private static ToastHelper create(Context context, final String message,
			final int duration) {

		// create always passes -1, so setupView hides the image for toasts shown through show or
		// showIfTopActivity.
		return createWithType(context, message, duration, -1);
	}

	/**
	 * Create a ToastHelper with an image type.
	 */
	private static ToastHelper createWithType(Context context,
			final String message, final int duration, int type) {
		final ToastHelper ret = new ToastHelper(context);
		ret.message = message;
		ret.duration = duration;
		ret.imageType = type;

		return ret;
	}

	/**
	 * 顶层activity是否是className制定的activity
	 */
	private static Boolean isTopActivity(Context context, String className) {
		// An empty or null name turns the check off, which is how show always displays its toast.
		if (TextUtils.isEmpty(className)) {
			return true;
		}
		ActivityManager manager = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Only the first entry of getRunningTasks is needed; it is the foreground task, whose
		// topActivity is compared by its fully qualified class name.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager
				.getRunningTasks(1);
		if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
			if (className.equals(runningTaskInfo.get(0).topActivity
					.getClassName())) {
				return true;
			}
		}

		return false;
	}

	private static long lastShowTime;
	private static String lastMessage;

	public static void show(Context context, final String message,
			final int duration) {

		// Type 0 uses the bottom layout at the default Y offset.
		showIfTopActivity(context, message, duration, null, 0);

	}

	public static void showIfTopActivity(Context context, final String message,
			final int duration, final String activityName, int type) {

		if (isTopActivity(context, activityName)) {

			// The type passed here picks the layout and position, while the image type stays -1.
			ToastHelper.create(context, message, duration).scheduleShow(type);
		}

	}

	private void scheduleShow(final int type) {
		// Posting to the main Looper lets callers on any thread show toasts, since Toast and its
		// views must be handled on a Looper thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// lastMessage keeps the text of the previous toast; each branch below ends in
				// showToast.
				if (TextUtils.isEmpty(lastMessage)) {
					lastMessage = message;
					showToast(type);
				} else {
					if (TextUtils.equals(message, lastMessage)) {
						long spaceTime = System.currentTimeMillis()
								- lastShowTime;
						switch (duration) {
						default:
							showToast(type);
							break;
						}
					} else {
						lastMessage = message;
						showToast(type);
					}
				}

			}
		});
	}

	private void showToast(int type) {
		if (context != null) {
			// 一个context只有一个toast
			Context appContext = context.getApplicationContext();
			Toast mToast = toastMap.get(appContext);
			if (mToast == null) {
				mToast = new Toast(appContext);
				toastMap.put(appContext, mToast);
				defaultYOffset = mToast.getYOffset();
			}
			setupView(type);
			mToast.setView(view);
			// Types 3 and 0 sit at the bottom and 1 in the center; any other type sets no gravity
			// and keeps whatever the reused Toast had last.
			if (type == 3) {
				mToast.setGravity(Gravity.BOTTOM, 0, bottomOffset);
			}
			if (type == 0) {
				mToast.setGravity(Gravity.BOTTOM, 0, defaultYOffset);
			}
			if (type == 1) {
				mToast.setGravity(Gravity.CENTER, 0, 0);
			}
			mToast.setDuration(duration);
			lastShowTime = System.currentTimeMillis();
			mToast.show();

		}
	}

	private void setupView(int type) {
		LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Types 0 and 3 use the bottom layout; every other type inflates the centered layout and
		// gets the toast background.
		if (type == 0 || type == 3) {
			if (view == null)
				view = inflater.inflate(ResourceIds.Layout2.yw_pay_toast_bottom_layout,
						null);
			// With an empty message the inflated view is shown without its text or image being
			// set.
			if (TextUtils.isEmpty(message)) {
				return;
			}
		} else // 0、3 底部，1 中心
		{
			view = inflater.inflate(ResourceIds.Layout2.yw_pay_toast_layout, null);
			if (TextUtils.isEmpty(message)) {
				return;
			} else {

				view.setBackgroundResource(ResourceIds.Drawable2.ywpay_toast_bg);
			}
		}

		ImageView img = (ImageView) view.findViewById(ResourceIds.Id.qdtoast_img);
		// imageType 1 shows the success icon; 0 and -1 hide the image view.
		switch (imageType) {
		case 1:
			img.setVisibility(View.VISIBLE);
			img.setImageResource(ResourceIds.Drawable2.ywpay_toast_sucess);
			break;
		case 0:
			img.setVisibility(View.GONE);
			img.setImageResource(ResourceIds.Drawable2.ywpay_toast_failure);
			break;
		case -1:
			img.setVisibility(View.GONE);
			break;
		default:
			break;

		}
		TextView text = (TextView) view.findViewById(ResourceIds.Id.qdtoast_text);
		text.setText(message);

	}

}
