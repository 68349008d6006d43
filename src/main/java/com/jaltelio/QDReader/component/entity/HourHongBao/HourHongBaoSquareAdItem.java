/*
 * Reads a promoted square entry from JSON: book fields plus category, sender name, sender id and
 * sent amount. type is read from the Type key. It defaults to TYPE_RECOMMEND_HB both when the key
 * is missing and when the object is null.
 */
package com.jaltelio.QDReader.component.entity.HourHongBao;

import org.json.JSONObject;

public class HourHongBaoSquareAdItem extends HourHongBaoBaseItem {
	private String qdBookCategory;
	private String senderName; //发送用户
	private long senderId; //发送用户ID
	private int sendAmount; //发送金额

	public HourHongBaoSquareAdItem(JSONObject object,int index){
		if(object != null){
			type = object.optInt("Type", TYPE_RECOMMEND_HB);
			qdBookId = object.optLong("BookId", -1);
			qdBookName = object.optString("BookName", "");
			qdBookType = object.optInt("BookType",BOOKTYPE_TEXT);
			qdBookAuthor = object.optString("AuthorName", "");
			qdBookCategory = object.optString("CategoryName","");
			senderName = object.optString("SendUserName","");
			senderId = object.optLong("SendUserId",-1);
			sendAmount = object.optInt("SendAmount", 0);
			// Under org.json, optString without a fallback returns an empty string for a missing
			// key. The description is assigned only on this path, so a null object leaves it
			// unset.
			qdBookDescription = object.optString("Description");
			// The index is assigned only here, so a null object leaves it at 0.
			this.index = index;
		} else {
			type = TYPE_RECOMMEND_HB;
			qdBookId = -1;
			qdBookName = "";
			qdBookType = BOOKTYPE_TEXT;
			qdBookAuthor = "";
			qdBookCategory = "";
			senderName = "";
			senderId = -1;
			sendAmount = 0;
		}
	}

	public String getSenderName() {
		return senderName;
	}

	public int getSendAmount() {
		return sendAmount;
	}

	public String getBookCategory() {
		return qdBookCategory;
	}

	public long getSenderId() {
		return senderId;
	}
}
