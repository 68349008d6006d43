/*
 * Builds a received-hongbao row from JSON, filling the base fields plus receive time, amount,
 * hongbao id and piece id. A null object yields a placeholder typed TYPE_RECEIVED_HB_DEFAULT, with
 * -1 ids and zero amounts. This lets views tell it apart from a real entry typed TYPE_RECEIVED_HB.
 */
package com.jaltelio.QDReader.component.entity.HourHongBao;

import org.json.JSONObject;

public class HourHongBaoReceivedItem extends HourHongBaoBaseItem {
	private long receivedTime;
	private int receivedAmount;
	private long hbId;
	private long hbPid;


	public HourHongBaoReceivedItem(JSONObject object,int index){
		if(object != null){
			type = TYPE_RECEIVED_HB;
			// The index argument is kept only on the JSON path; the placeholder always has index
			// 0.
			this.index = index;
			hbId = object.optLong("HongbaoId", -1);
			hbPid = object.optLong("HongbaoPieceId",-1);
			qdBookId = object.optLong("BookId", -1);
			qdBookName = object.optString("BookName", "");
			qdBookType = object.optInt("BookType",BOOKTYPE_TEXT);
			qdBookAuthor = object.optString("AuthorName","");
			// A missing time or amount becomes 0, not -1 as the id fields do.
			receivedTime = object.optLong("ReceivedTime", 0);
			receivedAmount = object.optInt("ReceivedAmount", 0);
		}else{
			defaultInit();
		}
	}

	private void defaultInit(){
		type = TYPE_RECEIVED_HB_DEFAULT;
		index = 0;
		hbId = -1;
		hbPid = -1;
		qdBookId = -1;
		qdBookName = "";
		qdBookType = BOOKTYPE_TEXT;
		qdBookAuthor = "";
		receivedTime = 0;
		receivedAmount = 0;
	}

	public long getTime(){
		return receivedTime;
	}

	public int getAmount(){
		return receivedAmount;
	}

	public long getId(){
		return hbId;
	}

	public long getPid(){
		return hbPid;
	}
}
