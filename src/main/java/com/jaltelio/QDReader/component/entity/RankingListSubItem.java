/*
 * Holds an id, name and description read from JSON under key names the caller supplies. A null
 * object leaves id 0 and the strings null, and the getters turn blank strings into "".
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class RankingListSubItem
{
	public int id;
	public String name;
	public String desc;

	public RankingListSubItem(JSONObject object, String topIdName, String nameName, String descName)
	{
		super();

		if(null != object)
		{
			id = object.optInt(topIdName,0);
			name = object.optString(nameName,"");
			desc=object.optString(descName,"");
		}
	}

	public String getName()
	{
        return FormatUtils.isBlank(name) ? "" : name;
	}

	public int getId()
	{
		return id;
	}

	public String getDesc()
	{
		return FormatUtils.isBlank(desc) ? "" : desc;
	}
}
