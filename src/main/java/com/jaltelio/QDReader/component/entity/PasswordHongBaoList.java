/*
 * Holds an action URL and a list of PasswordHongBao items. It parses them from JSON and writes
 * them back, nesting each item's own JSON under "HongBaoList".
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口令红包列表
 */
public class PasswordHongBaoList {
	private String actionUrl;
	private ArrayList<PasswordHongBao> hongBaoList;
	
	public PasswordHongBaoList() {

	}
	
	public PasswordHongBaoList(JSONObject jsonObject) {
		parseFromJSON(jsonObject);
	}
	
	public void parseFromJSON(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				setActionUrl(jsonObject.optString("ActionUrl"));
				// Without a "HongBaoList" array the existing list is kept. With one, it is
				// replaced by a fresh list.
				JSONArray jsonArray = jsonObject.optJSONArray("HongBaoList");
				if (jsonArray != null) {
					int nums = jsonArray.length();
					hongBaoList = new ArrayList<PasswordHongBao>();
					JSONObject json = null;
					for (int i = 0; i < nums; i++) {
						// getJSONObject throws on an element that is not an object. The catch
						// below then ends the loop, keeping the items already added.
						json = jsonArray.getJSONObject(i);
						hongBaoList.add(new PasswordHongBao(json));
					}
				}
			} catch (JSONException e) {
				Logger.exception(e);
			}
		}
	}
	
	/**
	 * Unlike the other converters, this one never returns null. A failed put leaves a partly
	 * filled object.
	 */
	public JSONObject parseToJSON() {
		JSONObject js = new JSONObject();
		try {
			js.put("ActionUrl", actionUrl);
			JSONArray array = new JSONArray();
			// A null or empty list still writes an empty array under "HongBaoList".
			if (hongBaoList != null && hongBaoList.size() > 0) {
				for (PasswordHongBao item : hongBaoList) {
					array.put(item.parseToJSON());
				}
			}
			js.put("HongBaoList", array);
		} catch (JSONException e) {
			Logger.exception(e);
		}
		return js;
	}
	

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public ArrayList<PasswordHongBao> getHongBaoList() {
		return hongBaoList;
	}

	public void setHongBaoList(ArrayList<PasswordHongBao> hongBaoList) {
		this.hongBaoList = hongBaoList;
	}

}
