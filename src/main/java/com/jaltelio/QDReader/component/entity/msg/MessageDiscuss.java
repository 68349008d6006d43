/*
 * Holds one discussion message, built in one of three ways: locally for an outgoing message of
 * type TYPE_HB_SEND, from a server JSON object, or from a Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, or every later field is read into the
 * wrong slot. getHongbaoStatus turns HongBaoStatus into display text through the application
 * context's string resources.
 */
package com.jaltelio.QDReader.component.entity.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.core.AppContext;

import org.json.JSONObject;

public class MessageDiscuss implements Parcelable{

	/**
	 * Starts at -1, which matches neither STATE_SENDED nor STATE_NOT_SEND; of the shown
	 * constructors, only the Parcel one assigns it.
	 */
	public int State = -1;
	public boolean IsSelf;
	public String UserName;
	public String BookName;
	public String HeadImg;
	public int Type;
	public String Message;
	/**红包Id**/
	public long HongBaoId ;
	public String HongBaoTitle;
	public String ActionUrl;
	public long BookId;
	public long TimeSpan;
	public int HongBaoType;
	/**
	 * The -1 default holds only for the local and empty constructors; the JSON constructor uses
	 * optLong, so a missing "Id" key gives 0.
	 */
	public long Id = -1;
	public int UserId;
	public String FansLevel;
	public int FansType;
	/**
	 * The JSON constructor falls back to the same 2 when "PowerType" is absent, so both paths
	 * agree on the default.
	 */
	public int PowerType = 2;
	
	public static final int TYPE_NOMAL = 0;
	public static final int TYPE_HB_SEND = 1;
	public static final int TYPE_HB_GET = 2;
	public static final int TYPE_WORN = 3;
	public static final int TYPE_MANAGE = 4;
	

	/**
	 * Both fields keep -1 unless the JSON keys "ForbiddenExpiredTime" and "IsSetAdmin" are
	 * present, since their opt calls use -1 as the fallback too.
	 */
	public long ForbiddenTime=-1;
	public int SetAdmin=-1;
	public int HongBaoStatus;
	public boolean hasBlock;
	public static final int STATE_SENDED = 1;
	public static final int STATE_NOT_SEND = 0;
	
	/**
	 * Sets the type to TYPE_HB_SEND, marks the message as the user's own and stamps TimeSpan with
	 * the current wall-clock milliseconds; Message, Id and the remaining fields keep their
	 * declared defaults.
	 */
	public MessageDiscuss(String name,String headImg,long hongbaoId,String hongbaoTitle,String actionUrl,long bookId,int hongbaoType){
		UserName=name;
		HeadImg=headImg;
		HongBaoId=hongbaoId;
		HongBaoTitle=hongbaoTitle;
		ActionUrl=actionUrl;
		BookId=bookId;
		HongBaoType=hongbaoType;
		TimeSpan=System.currentTimeMillis();
		Type = TYPE_HB_SEND;
		IsSelf = true;
	}

	/**
	 * Every read uses opt getters, so missing keys yield 0, an empty string or the given fallback
	 * instead of throwing. IsSelf and hasBlock are true only when the value is exactly 1; for
	 * example, 2 gives false. FansType comes from the "Level" key and is -2 when that key is
	 * absent.
	 */
	public MessageDiscuss(JSONObject json) {
		Id = json.optLong("Id");
		IsSelf=json.optInt("IsSelf")==1?true:false;
		UserName=json.optString("UserName");
		HeadImg=json.optString("HeadImg");
		Type=json.optInt("Type");
		Message=json.optString("Message");
		HongBaoId = json.optLong("HongBaoId");
		HongBaoTitle=json.optString("HongBaoTitle");
		ActionUrl=json.optString("ActionUrl");
		TimeSpan=json.optLong("TimeSpan");
		HongBaoType=json.optInt("HongBaoType");
		BookId = json.optLong("BookId");
		UserId = json.optInt("UserId");
		FansLevel = json.optString("FansLevel");
		FansType = json.optInt("Level",-2);
		PowerType = json.optInt("PowerType", 2);
		ForbiddenTime=json.optLong("ForbiddenExpiredTime", -1);
		HongBaoStatus = json.optInt("HongBaoStatus");
		hasBlock=json.optInt("HasBlock",0)==1?true:false;
		SetAdmin = json.optInt("IsSetAdmin",-1);
	}
	
	public MessageDiscuss(){
	}
	
	public static final int HB_TYPE_NOMAL = 0;
	public static final int HB_TYPE_YP = 1;
	public static final int HB_TYPE_TJ = 2;
	
	/**
	 * Only -3 and -2 have text; any other status, for example 0, returns the empty string.
	 */
	public String getHongbaoStatus(){
		String str = "";
		switch (HongBaoStatus) {
		case -3:
			return AppContext.getApplicationContext().getString(ResourceIds.string.yiqiangwan);
		case -2:
			return AppContext.getApplicationContext().getString(ResourceIds.string.yiguoqi);
		}
		return str;
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.State);
		dest.writeByte(this.IsSelf ? (byte) 1 : (byte) 0);
		dest.writeString(this.UserName);
		dest.writeString(this.HeadImg);
		dest.writeInt(this.Type);
		dest.writeString(this.Message);
		dest.writeLong(this.HongBaoId);
		dest.writeString(this.HongBaoTitle);
		dest.writeString(this.ActionUrl);
		dest.writeLong(this.TimeSpan);
		dest.writeInt(this.HongBaoType);
		dest.writeLong(this.BookId);
		dest.writeLong(this.Id);
		dest.writeInt(this.UserId);
		dest.writeString(this.FansLevel);
		dest.writeInt(this.FansType);
		dest.writeInt(this.PowerType);
		dest.writeLong(this.ForbiddenTime);
		dest.writeInt(this.SetAdmin);
		dest.writeInt(this.HongBaoStatus);
		dest.writeByte(this.hasBlock ? (byte) 1 : (byte) 0);
		dest.writeString(this.BookName);
		dest.writeByte(this.showingProgressbar ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads fields back in exactly the order writeToParcel wrote them; a nonzero byte becomes
	 * true.
	 */
	protected MessageDiscuss(Parcel in) {
		this.State = in.readInt();
		this.IsSelf = in.readByte() != 0;
		this.UserName = in.readString();
		this.HeadImg = in.readString();
		this.Type = in.readInt();
		this.Message = in.readString();
		this.HongBaoId = in.readLong();
		this.HongBaoTitle = in.readString();
		this.ActionUrl = in.readString();
		this.TimeSpan = in.readLong();
		this.HongBaoType = in.readInt();
		this.BookId = in.readLong();
		this.Id = in.readLong();
		this.UserId = in.readInt();
		this.FansLevel = in.readString();
		this.FansType = in.readInt();
		this.PowerType = in.readInt();
		this.ForbiddenTime = in.readLong();
		this.SetAdmin = in.readInt();
		this.HongBaoStatus = in.readInt();
		this.hasBlock = in.readByte() != 0;
		this.BookName = in.readString();
		this.showingProgressbar = in.readByte() != 0;
	}

	public static final Creator<MessageDiscuss> CREATOR = new Creator<MessageDiscuss>() {
		@Override
		public MessageDiscuss createFromParcel(Parcel source) {
			return new MessageDiscuss(source);
		}

		@Override
		public MessageDiscuss[] newArray(int size) {
			return new MessageDiscuss[size];
		}
	};
	/**
	 * Set by none of the constructors except the Parcel one, but still carried through parcelling
	 * as the last byte.
	 */
	public boolean showingProgressbar;
}
