/*
 * Holds an id and name for a ranking filter, built from JSON or passed in directly, with -1 and ""
 * as fallbacks when the JSON or its keys are missing.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class RankingFilterItem
{
	private long id;
	private String name;
	
	public RankingFilterItem(JSONObject object)
	{
		super();
		
		if(null != object)
		{
			id = object.optLong("Id",-1);
			name = object.optString("Name","");
		}
		else
		{
			id = -1;
			name ="";
		}
	}
	
	public RankingFilterItem(long id,String name)
	{
		this.id = id;
		this.name =name;
	}

	public long getId()
	{
		return id;
	}

	public String getName() 
	{
		return FormatUtils.isBlank(name) ? "" : name;
	}
	
	
	
}
