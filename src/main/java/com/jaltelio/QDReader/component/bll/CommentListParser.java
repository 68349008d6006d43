/*
 * Turns a server reply into a list of CommentItem objects, one per entry of Data.TopicDataList,
 * each with its top flag set. A null reply or nonzero Result gives null, a missing Data gives an
 * empty list, and an exception is logged and the list built so far is returned.
 */
package com.jaltelio.QDReader.component.bll;

import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListParser {

	public static ArrayList<CommentItem> parseCommentList(JSONObject json) {
		ArrayList<CommentItem> items = new ArrayList<CommentItem>();

		try {
			// optInt gives 0 when Result is absent, so a reply without Result counts as success.
			if (json != null && json.optInt("Result") == 0) {
				JSONObject object = json.optJSONObject("Data");
				if (object != null)

				{
					JSONArray array = object.optJSONArray("TopicDataList");

					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = array.getJSONObject(i);
						if (itemObject != null) {
							CommentItem item = new CommentItem("comment", itemObject);
							item.setIsTop(itemObject.optInt("IsTop", 0) == 1);

							items.add(item);
						}
					}
				}
			} else {
				items = null;
			}
		} catch (Exception e) {
			Logger.exception(e);
		}

		return items;
	}

}
