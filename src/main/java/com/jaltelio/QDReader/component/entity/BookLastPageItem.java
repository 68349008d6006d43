/*
 * Holds the data for a book's end page, copied from one server JSON object in the constructor.
 * Fields the constructor does not read, such as the fan rank and user names, TotalFansCount,
 * similarFavorJson and the review and fan lists, stay null or 0 until other code assigns them.
 * BookType is set only through setBookTypeStr, which keeps the type string and its numeric code in
 * step.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookLastPageItem
{
	public String BookName;
	public int AuthorId;
	public String AuthorName;
	public int BookCategoryId;
	public String BookCategoryName;
	public int BookForumCount;
	public String BookFansDesc;
	public String BookFansRankName;
	public String BookFansUserName;
	public int TotalFansCount;
	public int GoodReviewCount;
	public String BookStatus;
	public int RcmRank;
	public int RcmTicketCount;
	public int MonthTicketRank;
	public int MonthTicketCount;
	public int DonateCount;
	public int HongBaoCount;
	public int HongBaoCanGrabCount;
	public int HongBaoRank;
	public int EnableDonate; // 是否可以打赏
	public int EnableVoteMonth;
	public int AlsoBookCount;
	public String AlsoBookName;
	public JSONObject similarFavorJson; //你可能喜欢
	public ArrayList<CommentItem> BookReviewList;
	public List<FansItem> FansList;
	public long BookId;

	public long SourceBookId;
	public int IsAutoPay;
	public int IsAutoRemind;
	private String BookTypeStr = "";
	public int BookType;

	/**
	 * A null object leaves every field at its default; missing keys become 0 or the empty string,
	 * as optInt and optString return.
	 */
	public BookLastPageItem(JSONObject object)
	{
		super();
		if (object != null) {
			this.BookId = object.optLong("BookId");
			this.BookName = object.optString("BookName");
			this.AuthorId = object.optInt("AuthorId");
			this.AuthorName = object.optString("AuthorName");
			this.BookCategoryId = object.optInt("BookCategoryId");
			this.BookCategoryName = object.optString("BookCategoryName");
			this.BookForumCount = object.optInt("BookForumCount");
			this.BookFansDesc = object.optString("BookFansDesc");
			this.GoodReviewCount = object.optInt("GoodReviewCount");
			this.BookStatus = object.optString("BookStatus");
			this.RcmRank = object.optInt("RcmRank");
			this.RcmTicketCount = object.optInt("RcmTicketCount");
			this.MonthTicketRank = object.optInt("MonthTicketRank");
			this.MonthTicketCount = object.optInt("MonthTicketCount");
			this.DonateCount = object.optInt("DonateCount");
			this.HongBaoCount = object.optInt("HongBaoCount");
			this.HongBaoCanGrabCount = object.optInt("HongBaoCanGrabCount");
			this.HongBaoRank = object.optInt("HongBaoRank");
			this.EnableDonate = object.optInt("EnableDonate");
			this.EnableVoteMonth = object.optInt("EnableVoteMonth");
			this.AlsoBookCount = object.optInt("AlsoBookCount");
			this.AlsoBookName = object.optString("AlsoBookName");
			this.SourceBookId = object.optInt("SourceBookId");
			this.IsAutoPay = object.optInt("IsAutoPay");
			this.IsAutoRemind = object.optInt("IsAutoRemind");
		}
	}

	/**
	 * Gives "" where setBookTypeStr stored null, so callers need no null check.
	 */
	public String getBookTypeStr()
	{
		if (BookTypeStr == null)
		{
			return "";
		}
		return BookTypeStr;
	}
	
	/**
	 * Matching is case-sensitive: "qd" maps to TEXT and "comic" to COMIC. Any other string,
	 * "audio" and null included, maps to -1. Until this is called, BookType stays 0.
	 */
	public void setBookTypeStr(String BookTypeStr)
	{
		this.BookTypeStr = BookTypeStr;
		if("qd".equals(BookTypeStr)){
			this.BookType = QDBookType.TEXT.getValue();
		}else if("comic".equals(BookTypeStr)){
			this.BookType = QDBookType.COMIC.getValue();
		}else{
			this.BookType = -1;
		}
	}
	
	public int getBookType()
	{
		return BookType;
	}
}
