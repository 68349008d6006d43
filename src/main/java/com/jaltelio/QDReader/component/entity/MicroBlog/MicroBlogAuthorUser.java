/*
 * Extends the base microblog user with author data: author id, level number and text, book fan
 * count, and up to two book names from the first two BookList entries. It overrides the base
 * display getters. The information line shows the first book in 《》, popularity formats the book
 * fan count through a resource pattern, and the title is a fixed resource string.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroBlogAuthorUser extends MicroBlogBaseUser {
	public static int LEVEL_BAIJIN = 4;
	public static int LEVEL_DASHEN = 5;

	protected long authorId;
	protected int levelInt;
	protected String levelStr;
	protected String bookName;
	protected String bookName2;
	protected long bookFansCount;
	public MicroBlogAuthorUser(JSONObject object,int index) {
		super(object,index);
		// This is set after super, so the item is marked DATA_TYPE_AUTHOR whatever the JSON holds.
		this.dataType = DATA_TYPE_AUTHOR;
		if(object != null){
			authorId = object.optLong("AuthorId", 0);
			levelInt = object.optInt("AuthorLevel", 0);
			levelStr = object.optString("AuthorLevelStr", "");
			JSONArray arrays = object.optJSONArray("BookList");
			// The checks read index 0 and index 1 independently. A one-entry list fills only
			// bookName, and entries that are not objects are skipped.
			if (arrays != null && arrays.length() > 0) {
				JSONObject json = arrays.optJSONObject(0);
				if (json != null) {
					bookName = json.optString("BookName");
				}
			}
			if (arrays != null && arrays.length() > 1) {
				JSONObject json = arrays.optJSONObject(1);
				if (json != null) {
					bookName2 = json.optString("BookName");
				}
			}
			bookFansCount = object.optLong("BookFansCount", 0);
		}
	}

	@Override
	public String getInformation() {
		return FormatUtils.isBlank(bookName)?"":String.format("《%1$s》",bookName);
	}

	@Override
	public String getPopularity() {
		return String.format(getString(ResourceIds.StringIds.shuliang_zuopinfensi),NumberFormatUtil.formatCount(bookFansCount));
	}

	@Override
	public String getTitle() {
		return getString(ResourceIds.StringIds.zuojia);
	}

	public int getLevelInt() {
		return levelInt;
	}

	public String getLevelStr() {
		return FormatUtils.isBlank(levelStr)?"":levelStr;
	}

	/**
	 * Joins whichever names are non-blank, each in 《》. Two books A and B give "《A》《B》", and none
	 * gives "".
	 */
	public String getBookNameStr() {
		StringBuilder builder = new StringBuilder();
		if (!FormatUtils.isBlank(bookName))
			builder.append(String.format("《%1$s》", bookName));
		if (!FormatUtils.isBlank(bookName2))
			builder.append(String.format("《%1$s》", bookName2));
		return builder.toString();
	}
}
