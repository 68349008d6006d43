/*
 * Parcelable value object for one paragraph's position and comment data; only the comment count
 * and the contain-self flag can change after construction.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One paragraph of a chapter: its 1-based id, its start and end character positions in the cached
 * chapter text (after its title line), and the paragraph comment count with whether the user commented on it.
 */
public class ParaItem implements Parcelable {
	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one side without the
	 * other misaligns every later field.
	 */
	public static final Creator<ParaItem> CREATOR = new Creator<ParaItem>() {
		@Override
		public ParaItem createFromParcel(Parcel in) {
			ParaItem item = new ParaItem(in.readInt(), in.readInt(), in.readInt(), in.readString());
			item.commentCount = in.readInt();
			// The flag travels as an int: writeToParcel sends 1 or 0, and any nonzero value reads
			// as true.
			item.containSelf = in.readInt() != 0;
			return item;
		}

		@Override
		public ParaItem[] newArray(int size) {
			return new ParaItem[size];
		}
	};

	private int paraId;
	private int startPos;
	private int endPos;
	/**
	 * Null when the three-argument constructor is used; Parcel carries null strings, so it
	 * survives a round trip.
	 */
	private String extra;
	/**
	 * Zero and false until the setters are called; neither is a constructor argument.
	 */
	private int commentCount;
	private boolean containSelf;

	public ParaItem(int paraId, int startPos, int endPos) {
		this.paraId = paraId;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	public ParaItem(int paraId, int startPos, int endPos, String extra) {
		this(paraId, startPos, endPos);
		this.extra = extra;
	}

	public int getParaId() {
		return paraId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public String getExtra() {
		return extra;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isContainSelf() {
		return containSelf;
	}

	public void setContainSelf(boolean containSelf) {
		this.containSelf = containSelf;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(paraId);
		dest.writeInt(startPos);
		dest.writeInt(endPos);
		dest.writeString(extra);
		dest.writeInt(commentCount);
		dest.writeInt(containSelf ? 1 : 0);
	}
}
