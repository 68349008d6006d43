/*
 * Parcelable holder for one recommended comic entry, with the id, name, cover URL and integer
 * flags. Parcel data is read strictly in sequence, so the order in writeToParcel and in CREATOR
 * must stay identical.
 */
package com.jaltelio.QDReader.comic.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendComicInfo implements Parcelable{

	public String mComicId;
	public String mComicName;
	public String mCoverImgUrl;
	public int mType;
	public int mIsFree;
    public int mIsRead;
    public int mIndex;
    
    public static final Parcelable.Creator<RecommendComicInfo> CREATOR = new Parcelable.Creator<RecommendComicInfo>() {
        @Override
        public RecommendComicInfo createFromParcel(Parcel source) {
            // Reads the three strings and then the four ints in exactly the order writeToParcel
            // writes them.
            RecommendComicInfo recommendComicInfo = new RecommendComicInfo();
            recommendComicInfo.mComicId = source.readString();
            recommendComicInfo.mComicName = source.readString();
            recommendComicInfo.mCoverImgUrl = source.readString();
            recommendComicInfo.mType = source.readInt();
            recommendComicInfo.mIsFree = source.readInt();
            recommendComicInfo.mIsRead = source.readInt();
            recommendComicInfo.mIndex = source.readInt();
            return recommendComicInfo;
        }

        @Override
        public RecommendComicInfo[] newArray(int size) {
            return new RecommendComicInfo[size];
        }
    };
	
	@Override
	public int describeContents() {
		// Returns 0 because the object carries no file descriptors.
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mComicId);
        dest.writeString(mComicName);
        dest.writeString(mCoverImgUrl);
        dest.writeInt(mType);
        dest.writeInt(mIsFree);
        dest.writeInt(mIsRead);
        dest.writeInt(mIndex);
    }
}
