/*
 * Popup that holds the sort options from the "Orders" data. The current orderValue is turned into
 * a query fragment by getOrderParam and a label by getOrderLabel.
 */
package com.jaltelio.QDReader.ui.dialog;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingOrderDialog extends BasePopupDialog
{
	JSONArray orders;
	String orderValue;

	@Override
	protected void bindContent()
	{
		try
		{
			orders = data.optJSONArray("Orders");
		}
		catch (Exception e)
		{
			Logger.exception(e);
		}
	}

	/**
	 * An empty or null value gives null instead of a bare "order=".
	 */
	public String getOrderParam()
	{
		if (orderValue == null || orderValue.length() == 0)
			return null;
		else
			return "order=" + orderValue;
	}

	/**
	 * This returns the Name of the last entry whose Value matches case-insensitively, or the
	 * renqi_paixu string if none matches.
	 */
	public String getOrderLabel()
	{
		String  re = activity.getString(R.string.renqi_paixu);
		if (orders != null)
		{
			for (int i = 0; i < orders.length(); i++)
			{
				JSONObject object = orders.optJSONObject(i);
				if (object.optString("Value").equalsIgnoreCase(orderValue))
				{
					re = object.optString("Name");
				}
			}
		}
		return re;
	}
}
