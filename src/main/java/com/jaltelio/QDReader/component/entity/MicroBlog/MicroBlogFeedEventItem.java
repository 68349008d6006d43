/*
 * Wraps a feed banner from JSON: its image and text, plus a QDADItem that carries the image and
 * the caller's action URL. A null object leaves all fields unset, so getAdItem returns null while
 * the string getters return "".
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class MicroBlogFeedEventItem{

	protected String eventImg;
	protected String eventDesc;
	protected QDADItem qdItem;

	public MicroBlogFeedEventItem(JSONObject object,String actionUrl) {
		if(object != null){
			eventImg = object.optString("AdImage","");
			eventDesc = object.optString("AdText","");
			qdItem = new QDADItem();
			qdItem.ADImage = eventImg;
			qdItem.ActionUrl = actionUrl;
		}
	}

	public String getEventImg() {
		return FormatUtils.isBlank(eventImg)?"":eventImg;
	}

	public String getEventDesc() {
		return FormatUtils.isBlank(eventDesc)?"":eventDesc;
	}

	public QDADItem getAdItem(){
		return qdItem;
	}
}
