/*
 * Author identity made of a user id, an author id and a name. It can be read from JSON, written
 * back with parseToJSON, and passed between Android components as a Parcelable through the CREATOR
 * field and the Parcel constructor.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorInfoItem implements Parcelable{

	private long userId;
	private long authorId;
	private String authorName;

	public AuthorInfoItem() {
		
	}

	/**
	 * A null argument leaves userId and authorId at 0 and authorName at null. A missing key gives
	 * 0 or "" through the opt* methods.
	 */
	public AuthorInfoItem(JSONObject jsonObject) {

		if(jsonObject==null){
			return;
		}

		setUserId(jsonObject.optLong("UserId"));
		setAuthorId(jsonObject.optLong("AuthorId"));
		setAuthorName(jsonObject.optString("AuthorName"));
	}

	/**
	 * On a JSONException this returns null instead of a partial object, unlike
	 * AuthorCommentsInfo.parseToJSON, so callers must handle a null result.
	 */
	public JSONObject parseToJSON() {

		JSONObject authorObj = null;

		try{

			authorObj = new JSONObject();
			authorObj.put("AuthorId", getAuthorId());
			authorObj.put("UserId", getUserId());
			authorObj.put("AuthorName", getAuthorName());
		} catch (JSONException e) {
			Logger.exception(e);
			authorObj = null;
		}

		return authorObj;

	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getAuthorId() {
		return authorId;
	}

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the order userId, authorId, authorName, and the Parcel constructor
		// reads them in that same order. Changing the order on only one side shifts every value
		// read.
		dest.writeLong(this.userId);
		dest.writeLong(this.authorId);
		dest.writeString(this.authorName);
	}

	/**
	 * Android looks up a Parcelable's factory by the public static field named CREATOR, so this
	 * field's name and modifiers must stay as they are.
	 */
	public static final Creator<AuthorInfoItem> CREATOR = new Creator<AuthorInfoItem>() {
		@Override
		public AuthorInfoItem createFromParcel(Parcel source) {
			return new AuthorInfoItem(source);
		}

		@Override
		public AuthorInfoItem[] newArray(int size) {
			return new AuthorInfoItem[size];
		}
	};

	/**
	 * Reads the values in exactly the order writeToParcel wrote them.
	 */
	protected AuthorInfoItem(Parcel in) {
		this.userId = in.readLong();
		this.authorId = in.readLong();
		this.authorName = in.readString();
	}
}
