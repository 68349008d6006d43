/*
 * Represents one message sender, filled from server JSON, from a database Cursor or from a Parcel.
 * The toolbars are kept twice: as the raw JSON array string ToolBars, which is what
 * getContentValues stores, and as the parsed ToolBarList, which the Cursor constructor rebuilds
 * from that string. The Cursor constructor also asks MessageStore for the unread count and the
 * latest message, and asks MessageTypeManager for that message's notice mode.
 */
package com.jaltelio.QDReader.component.entity.msg;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.ChildBar;
import com.jaltelio.QDReader.component.entity.Toolbar;
import com.jaltelio.QDReader.component.msg.MessageTypeManager;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSender implements Parcelable
{
	/**
	 * The JSON constructor sets SenderID from "FromId" but never sets Userid, so Userid stays -1
	 * on that path.
	 */
	public long Userid = -1;
	public long SenderID = -1;
	public long MsgId;
	public String Name;
	public String ImageUrl;
	public String ToolBars;
	public int UnReadCount=0;
	public Message msg;
	public int MessageType;
	public int CanReply;
	public ArrayList<Toolbar> ToolBarList = new ArrayList<>();

	public static final int CANREPLY_NOT = 0;
	public static final int CANREPLY_CAN = 1;



	public MsgSender()
	{

	}

	/**
	 * MessageType falls back to -1 when absent. ToolBars and ToolBarList are filled only when
	 * "ToolBars" is a JSON array; otherwise ToolBars stays null and the list stays empty.
	 */
	public MsgSender(JSONObject json)
	{
		SenderID = json.optLong("FromId");
		MessageType = json.optInt("MessageType",-1);
		ImageUrl = json.optString("Image");
		Name = json.optString("Name");
		CanReply = json.optInt("CanReply");
		JSONArray toolbarListObj = json.optJSONArray("ToolBars");
		if (toolbarListObj != null)
		{
			ToolBars=toolbarListObj.toString();
			parseToolBars(toolbarListObj);
		}
	}

	/**
	 * Appends to ToolBarList without clearing it. Each array element becomes a Toolbar holding its
	 * own ChildBars. getJSONObject throws if an element is not an object; that JSONException ends
	 * the whole loop, keeps the entries added before it, and is only logged.
	 */
	private void parseToolBars(JSONArray toolbarListObj)
	{
		if (toolbarListObj != null)
		{
			try
			{
				int len = toolbarListObj.length();
				JSONObject singleObj;
				for (int i = 0; i < len; i++)
				{
					singleObj = toolbarListObj.getJSONObject(i);
					if (singleObj != null)
					{
						Toolbar tBar = new Toolbar();
						tBar.ActionUrl = singleObj.optString("ActionUrl");
						tBar.Name = singleObj.optString("Name");
						tBar.ToolBarType = singleObj.optInt("ToolBarType");
						JSONArray childBarsObj = singleObj.optJSONArray("ChildBars");
						if (childBarsObj != null)
						{
							int childLen = childBarsObj.length();
							JSONObject childObj;
							for (int j = 0; j < childLen; j++)
							{
								childObj = childBarsObj.getJSONObject(j);
								ChildBar childBar = new ChildBar();
								childBar.ActionUrl = childObj.optString("ActionUrl");
								childBar.Name = childObj.optString("Name");
								childBar.ToolBarType = childObj.optInt("ToolBarType");
								tBar.childBar.add(childBar);
							}
						}
						ToolBarList.add(tBar);
					}
				}
			} catch (JSONException e)
			{
				Logger.exception(e);
			}
		}
	}

	/**
	 * Columns are looked up by name, matching the keys written by getContentValues.
	 */
	public MsgSender(Cursor c)
	{

		SenderID = c.getLong(c.getColumnIndex("SenderID"));
		Userid = c.getLong(c.getColumnIndex("Userid"));
		// The count is computed fresh from MessageStore for this SenderID and Userid rather than
		// read from a column, so both ids must be read before this line.
		UnReadCount = MessageStore.countUnreadFromSender(SenderID, Userid);
		Name = c.getString(c.getColumnIndex("Name"));
		ImageUrl = c.getString(c.getColumnIndex("ImageUrl"));
		CanReply = c.getInt(c.getColumnIndex("CanReply"));
		MessageType = c.getInt(c.getColumnIndex("MessageType"));
		ToolBars = c.getString(c.getColumnIndex("ToolBars"));
		if (ToolBars != null)
		{
			try
			{
				// Rebuilds the parsed list from the stored string; a malformed string is logged
				// and leaves the list empty.
				JSONArray toolbarListObj = new JSONArray(ToolBars);
				parseToolBars(toolbarListObj);
			} catch (JSONException e)
			{
				Logger.exception(e);
			}
		}
		MsgId = c.getLong(c.getColumnIndex("MsgId"));
		// With MsgId 0, no lookup happens: msg stays null and NoticeMode stays -1. The notice mode
		// is resolved only when a latest message is found.
		if(MsgId!=0){
			msg=MessageStore.findLatestFromUser(SenderID, Userid);
			if(msg!=null){
				NoticeMode=MessageTypeManager.getInstance().getNoticeMode(msg.TypeId);
			}
		}
	}
	
	/**
	 * Stays -1 unless the Cursor constructor resolves it; it is neither stored in ContentValues
	 * nor parcelled, so it is -1 again after unparcelling.
	 */
	public int NoticeMode=-1;
	
	
	/**
	 * Column keys match the names the Cursor constructor reads. ToolBarList and msg are not
	 * stored: the list is recovered from ToolBars, and msg is looked up again through MsgId.
	 */
	public ContentValues getContentValues(){
		ContentValues cv=new ContentValues();
		cv.put("Userid",Userid);
		cv.put("SenderID",SenderID);
		cv.put("Name",Name);
		cv.put("ImageUrl",ImageUrl);
		cv.put("UnReadCount",UnReadCount);
		cv.put("CanReply",CanReply);
		cv.put("ToolBars", ToolBars);
		cv.put("MsgId", MsgId);
		cv.put("MessageType",MessageType);
		return cv;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.Userid);
		dest.writeLong(this.SenderID);
		dest.writeLong(this.MsgId);
		dest.writeString(this.Name);
		dest.writeString(this.ImageUrl);
		dest.writeInt(this.CanReply);
		dest.writeInt(this.MessageType);
		dest.writeString(this.ToolBars);
		dest.writeInt(this.UnReadCount);
		dest.writeList(this.ToolBarList);
		dest.writeByte(this.showingProgressbar ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.msg, flags);
	}

	/**
	 * A fresh list is created before readList because readList adds into an existing list;
	 * Toolbar's class loader lets the elements be rebuilt.
	 */
	protected MsgSender(Parcel in) {
		this.Userid = in.readLong();
		this.SenderID = in.readLong();
		this.MsgId = in.readLong();
		this.Name = in.readString();
		this.ImageUrl = in.readString();
		this.CanReply = in.readInt();
		this.MessageType = in.readInt();
		this.ToolBars = in.readString();
		this.UnReadCount = in.readInt();
		this.ToolBarList = new ArrayList<Toolbar>();
		in.readList(this.ToolBarList, Toolbar.class.getClassLoader());
		this.showingProgressbar = in.readByte() != 0;
		this.msg = in.readParcelable(Message.class.getClassLoader());
	}

	public static final Creator<MsgSender> CREATOR = new Creator<MsgSender>() {
		@Override
		public MsgSender createFromParcel(Parcel source) {
			return new MsgSender(source);
		}

		@Override
		public MsgSender[] newArray(int size) {
			return new MsgSender[size];
		}
	};
	public boolean showingProgressbar;
}
