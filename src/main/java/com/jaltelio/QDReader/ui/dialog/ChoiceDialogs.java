/*
 * Static helpers that show a dialog with one or two lists of choices. Each show call resets the
 * chosen indexes to -1. The indexes are kept in static fields, read through the getters, usually
 * from the positive-button listener. Item clicks update the adapter's highlight and the stored
 * index. Once the needed picks are made, keep-open is switched off. Because the fields are static,
 * a later dialog overwrites an earlier dialog's picks.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.dialog.SimpleDialogHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ReportReasonAdapter;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialogs
{
	/**
	 * A value of -1 means nothing has been picked in the current dialog.
	 */
	private static int firstSelection = -1;
	private static int secondSelection = -1;

	public static void showSingleChoice(Context context, String title, List<String> items, String positiveButton, final OnClickListener postiveOnClickListener, DialogInterface.OnDismissListener onDismissListener)
	{
		firstSelection = -1;

		SimpleDialogHelper dialog = new SimpleDialogHelper(context);
		applyTitleStyle(context, dialog);
		dialog.setTitle(title);

		dialog.setTextStyle(11);
		final ReportReasonAdapter adapter = new ReportReasonAdapter(context);
		adapter.setItems(items);

		// Keep-open starts on, and the first item pick turns it off.
		dialog.setKeepOpenOnClick(true);

		dialog.setChoiceAdapter(adapter, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				adapter.setSelectedIndex(which);
				ChoiceDialogs.firstSelection = which;
				dialog.setKeepOpenOnClick(false);
			}
		});
		dialog.setPositiveButton(positiveButton, postiveOnClickListener);
		dialog.setNegativeButton(context.getText(R.string.quxiao), null);
		dialog.setOnDismissListener(onDismissListener);
		// Inside the reader, the window is shown while non-focusable. The full-screen decor is
		// applied on Lollipop or later when the setting is 1, and only then is the window made
		// focusable again. This way the decor is in place before the dialog takes focus.
		if (context instanceof QDReaderActivity)
		{
			dialog.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.showCentered();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && QDReaderUserSetting.getInstance().getFullScreen() == 1)
				SystemUiHelper.setFullScreenView(dialog.getDialog().getWindow().getDecorView(), true);
			dialog.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			dialog.showCentered();
	}

	public static int getFirstSelection()
	{
		return firstSelection;
	}

	public static int getSecondSelection()
	{
		return secondSelection;
	}

	/**
	 * Each list's listener records its own index and turns keep-open off only once the other list
	 * also has a pick. Example: picking index 2 in the second list while the first is still -1
	 * leaves the dialog kept open. Picking index 0 in the first list afterwards turns keep-open
	 * off.
	 */
	public static void showDualChoice(Context context, String firstTitle, final List<String> first, String secondTitle, final List<String> seconds, String positiveButton, final OnClickListener postiveOnClickListener)
	{
		firstSelection = -1;
		secondSelection = -1;

		final SimpleDialogHelper dialog = new SimpleDialogHelper(context);
		applyTitleStyle(context, dialog);
		List<String> titles = new ArrayList<String>();
		titles.add(firstTitle);
		titles.add(secondTitle);
		final ReportReasonAdapter firstAdapter = new ReportReasonAdapter(context);
		firstAdapter.setItems(first);
		final ReportReasonAdapter secondAdapter = new ReportReasonAdapter(context);
		secondAdapter.setItems(seconds);

		List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
		adapters.add(firstAdapter);
		adapters.add(secondAdapter);

		List<OnClickListener> listeners = new ArrayList<OnClickListener>();
		listeners.add(new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				firstAdapter.setSelectedIndex(which);
				firstSelection = which;
				if (secondSelection != -1)
				{
					dialog.setKeepOpenOnClick(false);
				}
			}
		});

		listeners.add(new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				secondAdapter.setSelectedIndex(which);
				secondSelection = which;
				if (firstSelection != -1)
				{
					dialog.setKeepOpenOnClick(false);
				}
			}
		});

		dialog.setKeepOpenOnClick(true);

		dialog.setChoices(titles, adapters, listeners);
		dialog.setPositiveButton(positiveButton, postiveOnClickListener, false);
		dialog.setNegativeButton(context.getText(R.string.quxiao), null);

		dialog.showCentered();
	}

	/**
	 * The title gets 24dp left and top margins, a 1dp bottom margin, 18sp text and faked bold.
	 */
	private static void applyTitleStyle(Context context, DialogHelper dialog)
	{
		TextView titleTextView = dialog.getTitleView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dp2px(24.0f), DensityUtil.dp2px(24.0f), 0, DensityUtil.dp2px(1.0f));
		titleTextView.setTextSize(18.0f);
		titleTextView.setTextColor(ContextCompat.getColor(context, R.color.color_4A4A4A));
		titleTextView.getPaint().setFakeBoldText(true);
		titleTextView.setLayoutParams(params);
	}
}
