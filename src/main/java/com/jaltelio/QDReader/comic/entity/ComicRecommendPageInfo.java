/*
 * Carries the recommendations shown for one comic's detail page and can travel between components
 * as a Parcelable. CREATOR rebuilds an instance by reading fields in the exact order that
 * writeToParcel writes them. isValid decides whether the data is usable. getFinishStatus turns
 * mStatus into a status code string, and getRecommendComicId joins up to three recommended ids.
 */
package com.jaltelio.QDReader.comic.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画详情页推荐信息
 */
public class ComicRecommendPageInfo implements Parcelable {

	/**
	 * The reads must follow writeToParcel's order: string, int, int, string, then the list. Any
	 * reordering on either side would shift every later value.
	 */
	public static final Creator<ComicRecommendPageInfo> CREATOR = new Creator<ComicRecommendPageInfo>() {
		public ComicRecommendPageInfo createFromParcel(Parcel source) {
			ComicRecommendPageInfo decorationInfo = new ComicRecommendPageInfo();
			decorationInfo.mComicId = source.readString();
			decorationInfo.mCollectStatus = source.readInt();
			decorationInfo.mStatus = source.readInt();
			decorationInfo.mPromptInfo = source.readString();
			// readList appends into an existing list, so a fresh instance needs a non-null, empty
			// list before reading.
			if (decorationInfo.mRecommendComicInfoList == null)
				decorationInfo.mRecommendComicInfoList = new ArrayList<RecommendComicInfo>();
			decorationInfo.mRecommendComicInfoList.clear();
			source.readList(decorationInfo.mRecommendComicInfoList, ComicRecommendPageInfo.class.getClassLoader());
			return decorationInfo;
		}

		public ComicRecommendPageInfo[] newArray(int size) {
			return new ComicRecommendPageInfo[size];
		}
	};

	/**
	 * 是否有效
	 *
	 * @return true有效，false无效
	 */
	public boolean isValid() {
		// At least three recommendations are required, which matches the three entries that
		// getFinishStatus and getRecommendComicId describe.
		return !TextUtils.isEmpty(mComicId) && !TextUtils.isEmpty(mPromptInfo) && mStatus > 0 && mRecommendComicInfoList != null && mRecommendComicInfoList.size() >= 3;
	}

	/**
	 * 获取前三招完结状态
	 */
	public String getFinishStatus() {
		String status;
		// The returned codes do not equal mStatus: 1 maps to "4", 2 to "1" and 3 to "2". Every
		// other value, including 0 and 4, falls through to "3".
		if (mStatus == 1) {
			status = "4";//前三招均连载
		} else if (mStatus == 2) {
			status = "1";//三招均完结
		} else if (mStatus == 3) {
			status = "2";//一二三招分别为：连载，完结，连载
		} else {
			status = "3";//一二三招分别为：完结，连载，连载
		}

		return status;
	}

	/**
	 * 获取推荐漫画id
	 */
	public String getRecommendComicId() {
		// Returns "" for a null or empty list. For ids A, B, C, D the result is "A#B#C", because
		// only the first three are joined.
		String ids = "";
		if (mRecommendComicInfoList != null && mRecommendComicInfoList.size() > 0) {
			StringBuilder stringBuilder = new StringBuilder(mRecommendComicInfoList.get(0).mComicId);
			if (mRecommendComicInfoList.size() > 1) {
				stringBuilder.append("#" + mRecommendComicInfoList.get(1).mComicId);
			}

			if (mRecommendComicInfoList.size() > 2) {
				stringBuilder.append("#" + mRecommendComicInfoList.get(2).mComicId);
			}

			ids = stringBuilder.toString();
		}

		return ids;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mComicId);
		dest.writeInt(mCollectStatus);
		dest.writeInt(mStatus);
		dest.writeString(mPromptInfo);
		dest.writeList(mRecommendComicInfoList);
	}

	/**
	 * 当前漫画id
	 */
	public String mComicId;

	/**
	 * 当前章节收藏状态
	 * 0：未收藏；1：收藏
	 */
	public int mCollectStatus;

	/**
	 * 推荐结果状态
	 * 0：无推荐；1：前三招均连载；2：前三招均完结；3：前三招中，1、3为连载，2为完结；4：前三招中，1为完结，2、3为连载
	 */
	public int mStatus;

	/**
	 * 推荐提示语
	 */
	public String mPromptInfo;

	/**
	 * Serialized with writeList and read back element by element in CREATOR.
	 */
	public List<RecommendComicInfo> mRecommendComicInfoList;
}
