/*
 * Builds a sent-hongbao row from JSON, keeping send time, total amount, piece count, ids, naming
 * time and a status text alongside the base fields. Unlike the received and gear items, type here
 * comes from the HongbaoType field instead of a fixed code. A null object gives zero amounts, zero
 * ids and type TYPE_NORMAL_HB.
 */
package com.jaltelio.QDReader.component.entity.HourHongBao;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class HourHongBaoSentItem extends HourHongBaoBaseItem {
	/**
	 * These shadow the base class's same-named codes with other numbers.
	 * HourHongBaoSentItem.TYPE_RECOMMEND_HB is 2 while HourHongBaoBaseItem.TYPE_RECOMMEND_HB is 1,
	 * so compare type against this class's constants.
	 */
	public static final int TYPE_NORMAL_HB = 1;
	public static final int TYPE_RECOMMEND_HB = 2;
	public static final int TYPE_NAMING_HB = 3;

	private long sendTime;
	private int sendAmount;
	private int sendHbNum;
	private long hbId;
	private long hbPid;
	private String namingTime;  //命名时间
	private String statusStr;

	public HourHongBaoSentItem(JSONObject object,int index) {
		// The index is set before the null check, so it is kept on both paths.
		this.index = index;
		if(object != null){
			hbId = object.optLong("HongbaoId", -1);
			hbPid = object.optLong("HongbaoPieceId",-1);
			type = object.optInt("HongbaoType", TYPE_NORMAL_HB);
			qdBookId = object.optLong("BookId", -1);
			qdBookType = object.optInt("BookType",BOOKTYPE_TEXT);
			qdBookName = object.optString("BookName", "");
			qdBookAuthor = object.optString("AuthorName", "");
			sendTime = object.optLong("SendTime", 0);
			sendAmount = object.optInt("Amount", 0);
			sendHbNum = object.optInt("Num", 0);
			namingTime = object.optString("NamingTime", "");
			statusStr = object.optString("StatusStr", "");
		}else {
			type = TYPE_NORMAL_HB;
			qdBookId = -1;
			qdBookName = "";
			qdBookAuthor = "";
			sendTime = 0;
			sendAmount = 0;
			sendHbNum = 0;
			// On the null path the ids become 0, while missing ids in a JSON object become -1.
			hbId = 0;
			hbPid = 0;
			namingTime = "";
			statusStr = "";
		}
	}

	public long getSendTime(){
		return sendTime;
	}

	public int getSendAmount(){
		return sendAmount;
	}

	public int getSendHbNum(){
		return sendHbNum;
	}

	public String getNamingTime(){
		// A blank naming time or status collapses to "".
		return FormatUtils.isBlank(namingTime)?"":namingTime;
	}

	public String getStatusStr() {
		return FormatUtils.isBlank(statusStr)?"":statusStr;
	}

	public long getHbId() {
		return hbId;
	}

	public long getHbPid() {
		return hbPid;
	}
}
