/*
 * Holds the channel list taken from the bound JSON and turns the chosen channel value into a
 * request parameter and a display name; bindContent must run before getSelectedName can find
 * anything.
 */
package com.jaltelio.QDReader.ui.dialog;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channel row of the category filter bar, in the shape of RankingOrderDialog: the channels
 * come from the "Channels" array of the bound data, and the chosen one is sent as "channel=value".
 */
public class ChannelFilterDialog extends BasePopupDialog
{
	JSONArray channels;
	String channelValue;
	int selectMode;

	public void setSelectMode(int selectMode)
	{
		this.selectMode = selectMode;
	}

	@Override
	protected void bindContent()
	{
		try
		{
			// optJSONArray leaves channels null when the key is missing, and getSelectedName then
			// finds no name.
			channels = data.optJSONArray("Channels");
		}
		catch (Exception e)
		{
			Logger.exception(e);
		}
	}

	public String getChannelParam()
	{
		if (channelValue == null || channelValue.length() == 0)
			return null;
		else
			return "channel=" + channelValue;
	}

	public String getSelectedName()
	{
		String name = "";
		if (channels != null)
		{
			for (int i = 0; i < channels.length(); i++)
			{
				JSONObject object = channels.optJSONObject(i);
				// Matching ignores case, and a null channelValue never matches, so the name stays
				// empty; with duplicate values the last match wins.
				if (object != null && object.optString("Value").equalsIgnoreCase(channelValue))
				{
					name = object.optString("Name");
				}
			}
		}
		return name;
	}
}
