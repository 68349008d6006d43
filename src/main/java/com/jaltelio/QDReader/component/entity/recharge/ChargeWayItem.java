/*
 * Public-field description of one charge way: name, icon, item number, description, action URL and
 * text, URI, key, an untyped data object and promotion JSON.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import org.json.JSONObject;

public class ChargeWayItem
{
	public String Name;

	public String Icon;

	public int ItemNo;

	public String Description;

	public String ActionUrl;

	public String ActionText;

	public String Uri;

	public Object Data;

	public String Key;

	public JSONObject PromotionInfo;

}
