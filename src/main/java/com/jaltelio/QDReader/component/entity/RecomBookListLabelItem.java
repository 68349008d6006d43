/*
 * Holds one book-list label, with a category, an id, a name and a group, and builds it from
 * explicit values, a server JSON object or a Parcel. Numeric fields default to -1 and the name
 * defaults to an empty string when no data is present. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 所用书单标签信息实例，包含：
 * getCategoryId;
 * getLabelId;
 * getLabelName;
 * getGroupId;
 */

public class RecomBookListLabelItem implements Parcelable {
	
	private int categoryId = -1;
	private long labelId = -1;
	private String labelName = "";
	private int groupId = -1;

	public RecomBookListLabelItem(int categoryId, long labelId,
			String labelName, int groupId) {
		super();
		this.categoryId = categoryId;
		this.labelId = labelId;
		this.labelName = labelName;
		this.groupId = groupId;
	}
	
	/**
	 * Reads in the order writeToParcel writes; with a null Parcel the initializer defaults remain.
	 */
	protected RecomBookListLabelItem(Parcel in) {
		if (in != null) {
			categoryId = in.readInt();
			labelId = in.readLong();
			labelName = in.readString();
			groupId = in.readInt();
		}
	}

	/**
	 * The label id comes from the JSON key "id". A null object, as produced for a non-object array
	 * entry, yields all default fields.
	 */
	public RecomBookListLabelItem(JSONObject jsonObject) {
		if (jsonObject != null) {
			categoryId = jsonObject.optInt("categoryId", -1);
			labelId = jsonObject.optLong("id", -1);
			labelName = jsonObject.optString("name", "");
			groupId = jsonObject.optInt("groupId", -1);
		} else {
			setDefaultFields();
		}
	}
	
	private void setDefaultFields() {
		categoryId = -1;
		labelId = -1;
		labelName = "";
		groupId = -1;
	}
	
	public final static Parcelable.Creator<RecomBookListLabelItem> CREATOR = new Parcelable.Creator<RecomBookListLabelItem>()
	{
		@Override
		public RecomBookListLabelItem createFromParcel(Parcel in)
		{
			return new RecomBookListLabelItem(in);
		}

		@Override
		public RecomBookListLabelItem[] newArray(int size)
		{
			return new RecomBookListLabelItem[size];
		}
	};

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public long getLabelId() {
		return labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	/**
	 * Sets labelName; the getter for this value is getLabelName.
	 */
	public void setName(String name) {
		this.labelName = name;
	}

	public int getGroupId() {
		return groupId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(categoryId);
		dest.writeLong(labelId);
		dest.writeString(labelName);
		dest.writeInt(groupId);
	}

}
