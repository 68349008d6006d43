/*
 * Base class for the view holders on the new-user screens. The constructor takes the context from
 * rootView and then calls the subclass's findViews. Because this happens inside the base
 * constructor, it runs before the subclass's own field initializers and constructor body. The
 * helpers for strings, today's reading minutes, login checks, navigation and toasts all work
 * through that context. Most of them do nothing when the context is missing or is not a
 * BaseActivity.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaltelio.QDReader.component.cache.ReadDurationDao;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.component.util.DateUtils;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDBookCategoryActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class BaseNewUserViewHolder extends BaseViewHolder implements View.OnClickListener {

	protected Context context;

	protected Callback questionViewHolder;

	public BaseNewUserViewHolder(View itemView) {
		super(itemView);
		if (rootView != null) {
			context = rootView.getContext();
			// Runs before subclass field initializers, so findViews must not depend on fields the
			// subclass initializes itself, and an initializer on a field set here would overwrite
			// it.
			findViews();
		}
	}

	public BaseNewUserViewHolder(View itemView, Callback callback) {
		this(itemView);
		// Assigned only after findViews has run, so findViews cannot see the callback.
		questionViewHolder = callback;
	}

	protected abstract void findViews();

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns an empty string instead of failing when there is no context.
	 */
	protected String getString(int id) {
		String result = "";
		if (context != null) {
			result = context.getString(id);
		}
		return result;
	}


	/**
	 * Gets today's total read time in milliseconds, using today's formatted date as both the start
	 * and end of the range. It converts that to whole minutes: 5,430,000 ms gives hour 1 and min
	 * 30, so 90. Zero or negative totals give 0.
	 */
	protected long getRemainingMinutes() {
		long min = 0;
		long hour = 0;
		int now = Integer.valueOf(DateUtils.formatDate(System.currentTimeMillis()));
		long totalDate =ReadDurationDao.getReadTimeTotal(QDUserManager.getInstance().getUserId(), now, now, false);
		if (totalDate > 0) {
			hour = totalDate / 3600000L;
			min = totalDate % 3600000L / 60000L;
		}
		return min + hour * 60;
	}

	/**
	 * 有人登录了才返回true,否则返回false
	 */
	protected boolean checkLogin() {
		// Defaults to true when the context is not a BaseActivity; otherwise the answer comes from
		// isRefreshing.
		boolean result = true;
		if (context != null && (context instanceof BaseActivity)) {
			result = ((BaseActivity)context).isRefreshing();
		}
		return result;
	}

	protected void refreshActivity() {
		if (context != null && (context instanceof BaseActivity)) {
			((BaseActivity)context).openLoginDialog();
		}
	}

	/**
	 * Unlike the other helpers, this needs a non-null context. It opens the main screen with both
	 * screen extras at 0 and then closes the current activity.
	 */
	protected void openMainScreen() {
		Intent intent = new Intent(context, MainGroupActivity.class);
		intent.putExtra("MainScreen", 0);
		intent.putExtra("ChildScreen", 0);
		context.startActivity(intent);

		finishActivity();
	}

	protected void openBookCategory() {
		Intent intent = new Intent(context, QDBookCategoryActivity.class);
		context.startActivity(intent);

		finishActivity();
	}

	protected void finishActivity() {
		if (context != null && (context instanceof BaseActivity)) {
			((BaseActivity)context).finish();
		}
	}

	protected void showToast(String text) {
		// Blank or null text shows nothing; 1 is passed through as the toast's display argument.
		if (context != null && !FormatUtils.isBlank(text)) {
			QDToast.show(context, text, 1);
		}
	}

	public interface Callback {
		void onAction();
	}
}
