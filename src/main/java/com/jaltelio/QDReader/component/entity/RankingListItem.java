/*
 * Parses a ranking category that has an id, a name, an action URL and a list of sub-rankings read
 * from the "SubItems" array. A selected index starting at 0 picks one sub-ranking. The
 * selected-item getters return "" or 0 when the index falls outside the list. getActionType
 * chooses how the entry behaves from the URL and the number of sub-rankings.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingListItem
{
	private int id;
	private String name;
	private List<RankingListSubItem> subRankingList = new ArrayList<RankingListSubItem>();
    private int selectedSubIndex = 0;
    private String previousActionUrl;

    public RankingListItem(JSONObject obj)
    {
        super();

		if (null != obj)
		{
			id = obj.optInt("DefaultTopId", 0);
			name = obj.optString("Name", "");
			previousActionUrl=obj.optString("ActionUrl","");

			if (obj.has("SubItems"))
			{
				// getJSONObject throws when an element is not an object. That ends the loop but
				// keeps the sub-items already added.
				try
				{
					JSONArray jsonArray = obj.optJSONArray("SubItems");
					int jsonLength = (jsonArray==null?0:jsonArray.length());
					for (int i = 0; i < jsonLength; i++)
					{
						// Sub-items are read under the keys "TopId", "Name" and "Desc".
						subRankingList.add(new RankingListSubItem(jsonArray.getJSONObject(i),"TopId","Name","Desc"));
					}
				} catch (JSONException e)
				{
					Logger.exception(e);
				}
			}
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

    public String getActionUrl()
    {
        return previousActionUrl;
    }

	/**
	 * Not validated here; an out-of-range index makes the selected-item getters return their
	 * fallbacks.
	 */
	public void setSelectedSubIndex(int index)
	{
        selectedSubIndex = index;
	}

	public int getSelectedSubIndex()
	{
		return selectedSubIndex;
	}

	private RankingListSubItem getSelectedSubItem()
	{
		// Returns null outside 0..size-1; for example, index 3 with three sub-items gives null.
		return (selectedSubIndex > -1
				&& selectedSubIndex < (subRankingList==null?0:subRankingList.size()))  ? subRankingList.get(selectedSubIndex) : null;
	}
	
	public ArrayList<String> getSubItemNames()
	{
		ArrayList<String> list = new ArrayList<String>();
		int jsonLength = (subRankingList==null?0:subRankingList.size());
		for (int i = 0; i < jsonLength; i++)
		{
			list.add(subRankingList.get(i).getName());
		}
		return list;
	}

    public String getSelectedSubItemName()
    {
    	RankingListSubItem selectedItem=getSelectedSubItem();
    	return (selectedItem == null) ? "" : selectedItem.getName();
    }
    
    public int getSelectedSubItemId()
    {
    	RankingListSubItem selectedItem=getSelectedSubItem();
    	return (selectedItem == null) ? 0 : selectedItem.getId();
    }
    
    public String getSelectedSubItemDesc()
    {
    	RankingListSubItem selectedItem=getSelectedSubItem();
      	return (selectedItem == null) ? "" : selectedItem.getDesc();
    }

    /**
     * Returns 1 when an action URL is present. Otherwise it returns 2 for more than one sub-item
     * and 0 for none or one; for example, a blank URL with two sub-items gives 2.
     */
    public int getActionType()
    {
        if(FormatUtils.isBlank(previousActionUrl))
           return subRankingList!=null&&subRankingList.size()>1?2:0;
        else
            return 1;
    }
}
