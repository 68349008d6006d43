/*
 * Holds a book's limited-free status as Gson maps it: the IsLimit flag, the LimitStart and
 * LimitEnd bounds, and a nested FreshManPageData object with blacklist, new-user and status codes.
 * Gson fills the private fields by their annotated keys after calling the no-argument
 * constructors, so parsing does not go through the setters.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

public class BookFreeLimitInfo {

	/** 是否限免 */
	@SerializedName(value = "IsLimit")
	private int mIsLimit;
	/** 限免开始时间 */
	@SerializedName(value = "LimitStart")
	private long mLimitStart;
	/** 限免结束时间 */
	@SerializedName(value = "LimitEnd")
	private long mLimitEnd;

	/**
	 * Stays null when the response has no FreshManPageData key, so readers must check it before
	 * calling its getters.
	 */
	@SerializedName(value = "FreshManPageData")
	private FreshManPageDataBean mFreshManPageData;

	public BookFreeLimitInfo() {

	}

	/**
	 * Static so that Gson can create it without an enclosing BookFreeLimitInfo instance.
	 */
	public static class FreshManPageDataBean {

		@SerializedName(value = "IsInBlackList")
		private int mIsInBlackList;
		@SerializedName(value = "IsNew")
		private int mIsNew;
		@SerializedName(value = "Status")
		private int mStatus;

		public FreshManPageDataBean() {

		}

		public int getIsInBlackList() {
			return mIsInBlackList;
		}

		public void setIsInBlackList(int mIsInBlackList) {
			this.mIsInBlackList = mIsInBlackList;
		}

		public int getStatus() {
			return mStatus;
		}

		public void setStatus(int mStatus) {
			this.mStatus = mStatus;
		}

		public int getIsNew() {
			return mIsNew;
		}

		public void setIsNew(int mIsNew) {
			this.mIsNew = mIsNew;
		}
	}

	public int getIsLimit() {
		return mIsLimit;
	}

	public void setIsLimit(int mIsLimit) {
		this.mIsLimit = mIsLimit;
	}

	public long getLimitStart() {
		return mLimitStart;
	}

	public void setLimitStart(long mLimitStart) {
		this.mLimitStart = mLimitStart;
	}

	public long getLimitEnd() {
		return mLimitEnd;
	}

	public void setLimitEnd(long mLimitEnd) {
		this.mLimitEnd = mLimitEnd;
	}

	public FreshManPageDataBean getFreshManPageData() {
		return mFreshManPageData;
	}

	public void setFreshManPageData(FreshManPageDataBean mFreshManPageData) {
		this.mFreshManPageData = mFreshManPageData;
	}
}
