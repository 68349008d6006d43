/*
 * Image URL, width and height read from JSON as strings. A null object leaves all three fields
 * null, and a missing key gives "".
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class BitmapInfoItem {

	public String Url;
	public String Width;
	public String Height;

	public BitmapInfoItem(JSONObject js) {
		if(js ==null)
			return;
		Url = js.optString("Url");
		Width = js.optString("Width");
		Height = js.optString("Height");
	}
}
