/*
 * Filter panel with three radio rows: size, action and vipBoutiqueSignstatus. bindContent takes
 * each row's Groups array from the "Filters" data and rebuilds the rows, checking the remembered
 * value or, if there is none, the first option. On confirm, onClick copies each checked button's
 * tag into the selected fields, logs one tracking event per row, dismisses the panel and calls
 * onConfirm. getChannelParam and getDisplayLabel then turn the current selection into a query
 * string and a label. The activity and the three group views must be set before bindContent runs.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.widget.customerview.PredicateRadioGroup;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFilterDialog extends BasePopupDialog implements View.OnClickListener
{
	/**
	 * Each entry in these arrays has a Name, which is shown as the button text, and a Value, which
	 * is stored as the button tag.
	 */
	JSONArray sizeGroups, actionGroups, vipGroups;
	/**
	 * These fields stay null until the first confirm, and while null, populateGroup checks the
	 * first option of the row.
	 */
	String selectedSize, selectedAction, selectedVip;
	PredicateRadioGroup sizeGroup, actionGroup, vipGroup;

	@Override
	protected void bindContent()
	{
		try
		{
			JSONArray filters = data.optJSONArray("Filters");
			if (filters != null)
			{
				for (int i = 0; i < filters.length(); i++)
				{
					JSONObject original = filters.optJSONObject(i);
					// The filter name is matched case-insensitively. If two filters share a name,
					// the later one overwrites the earlier.
					if (original != null && "size".equalsIgnoreCase(original.optString("Name")))
					{
						sizeGroups = original.optJSONArray("Groups");
					}
					if (original != null && "action".equalsIgnoreCase(original.optString("Name")))
					{
						actionGroups = original.optJSONArray("Groups");
					}
					if (original != null && "vipBoutiqueSignstatus".equalsIgnoreCase(original.optString("Name")))
					{
						vipGroups = original.optJSONArray("Groups");
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.exception(e);
		}
		// These run outside the try, so an unset group view throws a NullPointerException here; a
		// missing Groups array leaves its row empty.
		populateGroup(selectedSize, sizeGroups, sizeGroup);
		populateGroup(selectedAction, actionGroups, actionGroup);
		populateGroup(selectedVip, vipGroups, vipGroup);
	}

	@Override
	public void onClick(View view)
	{
		// The tag holds the option's Value. When a row has no checked button with a tag, the row
		// keeps its previous selection.
		RadioButton radioButton = (RadioButton)sizeGroup.findViewById(sizeGroup.getCheckedRadioButtonId());
		if (radioButton != null && radioButton.getTag() != null)
		{
			selectedSize = radioButton.getTag().toString();
		}
		radioButton = (RadioButton)actionGroup.findViewById(actionGroup.getCheckedRadioButtonId());
		if (radioButton != null && radioButton.getTag() != null)
		{
			selectedAction = radioButton.getTag().toString();
		}

		radioButton = (RadioButton)vipGroup.findViewById(vipGroup.getCheckedRadioButtonId());
		if (radioButton != null && radioButton.getTag() != null)
		{
			selectedVip = radioButton.getTag().toString();
		}
		// This second pass reads the visible labels for tracking. The event key ends with the
		// label converted by EventKeyBuilder.toPinyin.
		radioButton = (RadioButton)sizeGroup.findViewById(sizeGroup.getCheckedRadioButtonId());
		if (radioButton != null && !TextUtils.isEmpty(radioButton.getText()))
			activity.trackEvent("qd_C_filter_word_" + EventKeyBuilder.toPinyin(radioButton.getText().toString()), false);
		radioButton = (RadioButton)actionGroup.findViewById(actionGroup.getCheckedRadioButtonId());
		if (radioButton != null && !TextUtils.isEmpty(radioButton.getText()))
			activity.trackEvent("qd_C_filter_progress_" + EventKeyBuilder.toPinyin(radioButton.getText().toString()), false);
		radioButton = (RadioButton)vipGroup.findViewById(vipGroup.getCheckedRadioButtonId());
		if (radioButton != null && !TextUtils.isEmpty(radioButton.getText()))
			activity.trackEvent("qd_C_filter_state_" + EventKeyBuilder.toPinyin(radioButton.getText().toString()), false);
		// The panel is dismissed before onConfirm, so the listener sees the updated selected
		// fields.
		dismiss();
		if (listener != null)
			listener.onConfirm();

	}

	/**
	 * Clearing the group first means rebinding replaces the buttons instead of adding more.
	 * Example: with selected "2" and Values ["", "1", "2"], only the third button is checked.
	 */
	private void populateGroup(String selected, JSONArray groups, PredicateRadioGroup group)
	{
		group.setSpacing(DensityUtil.dp2px(10.0f), DensityUtil.dp2px(10.0f));
		group.removeAllViews();
		if (groups == null)
			return;
		for (int i = 0; i < groups.length(); i++)
		{
			// The button is inflated without a parent, so its layout parameters come from the
			// group when it is added.
			RadioButton radioButton = (RadioButton)activity.getLayoutInflater().inflate(R.layout.bookstore_category_detail_filter_item, null);
			JSONObject object = groups.optJSONObject(i);
			radioButton.setText(object.optString("Name"));
			radioButton.setTag(object.optString("Value"));
			group.addView(radioButton);

			if (selected == null)
			{
				if (i == 0)
					radioButton.setChecked(true);
			}
			else
			{
				if (selected.equalsIgnoreCase(object.optString("Value")))
					radioButton.setChecked(true);
			}
		}
	}

	/**
	 * Only non-empty selections are joined, then one leading '&' is dropped. Example: size "1",
	 * action "", vip "3" gives "size=1&vipBoutiqueSignstatus=3". With no selection the result is
	 * "".
	 */
	public String getChannelParam()
	{
		StringBuffer results = new StringBuffer();
		if (selectedSize != null && selectedSize.length() > 0)
			results.append("&size=" + selectedSize);

		if (selectedAction != null && selectedAction.length() > 0)
			results.append("&action=" + selectedAction);
		
		if (selectedVip != null && selectedVip.length() > 0)
			results.append("&vipBoutiqueSignstatus=" + selectedVip);

		String re = results.toString();
		return re.startsWith("&") ? re.substring(1) : re;
	}

	/**
	 * The rows are checked in order: size, then action, then vip. The first row whose selection
	 * matches an entry other than the first returns that entry's Name plus the deng string. Index
	 * 0 is skipped, so choosing the first option falls through to the next row. If no row matches,
	 * the shaixuan string is returned.
	 */
	public String getDisplayLabel()
	{
		if (selectedSize != null && selectedSize.length() > 0)
		{
			for (int i = 0; i < sizeGroups.length(); i++)
			{
				JSONObject object = sizeGroups.optJSONObject(i);
				if (i == 0)
					continue;
				if (selectedSize.equalsIgnoreCase(object.optString("Value")))
					return object.optString("Name") + AppContext.getInstance().getString(R.string.deng);
			}
		}

		if (selectedAction != null && selectedAction.length() > 0)
		{
			for (int i = 0; i < actionGroups.length(); i++)
			{
				JSONObject object = actionGroups.optJSONObject(i);
				if (i == 0)
					continue;
				if (selectedAction.equalsIgnoreCase(object.optString("Value")))
					return object.optString("Name") + AppContext.getInstance().getString(R.string.deng);
			}
		}
		
		if (selectedVip != null && selectedVip.length() > 0)
		{
			for (int i = 0; i < vipGroups.length(); i++)
			{
				JSONObject object = vipGroups.optJSONObject(i);
				if (i == 0)
					continue;
				if (selectedVip.equalsIgnoreCase(object.optString("Value")))
					return object.optString("Name") + AppContext.getInstance().getString(R.string.deng);
			}
		}

		return activity.getString(R.string.shaixuan);
	}
}
