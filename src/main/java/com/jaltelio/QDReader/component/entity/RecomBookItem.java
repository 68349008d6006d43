/*
 * Builds one book entry of a recommended list from a JSONObject, reading each field by a lowercase
 * key and falling back to defaults when a key is missing. Afterwards it tracks the reader's
 * favored and disliked state together with the matching counts. The two states exclude each other,
 * and each count is kept from going below zero. Whether the book is on the shelf is not stored; it
 * is asked of BookShelfManager on each call.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;

import org.json.JSONObject;

/**
 * 书单明细
 */
public class RecomBookItem
{
  private String mAddTimeStr;
  private long mBookId;
  private String mName;
  private long mAddTime;
  private String mAuthor;
  private String mBriefInfo;
  private String mRecomWord;
  private boolean mIsOffline;
  private String mBookType;
  private int mBookReadCount;
  private String mFansLevel;
  private int mDisLikeCount;
  private int mBeFavoredCount;
  private boolean mIsAlreadyFavored;
  private boolean mIsAlreadyDisLike;

  /**
   * A null object leaves every field at its Java default (0, null, false), unlike a missing key,
   * which takes the fallback given to each opt call, such as -1 or an empty string.
   */
  public RecomBookItem(JSONObject object)
  {
    if (object != null)
    {
      this.mBookId = object.optLong("bookId", -1L);
      this.mName = object.optString("bookName", "");
      this.mAuthor = object.optString("bookAuthor", "");
      this.mBriefInfo = object.optString("bookBriefWords", "");
      this.mRecomWord = object.optString("bookIntroWords", "");
      this.mAddTime = object.optLong("bookEditTime", -1L);
      this.mAddTimeStr = object.optString("bookEditTimeDesc", "");
      this.mIsOffline = object.optInt("isOffLine", 1) == 0;
      // With no fallback given, org.json returns an empty string for a missing string key and 0
      // for a missing int key.
      this.mBookType = object.optString("categoryName");
      this.mBookReadCount = object.optInt("bssReadTotal");
      this.mFansLevel = object.optString("identityName");
      this.mDisLikeCount = object.optInt("dislikedCount", 0);
      this.mBeFavoredCount = object.optInt("beFavoredCount", 0);
      this.mIsAlreadyFavored = object.optInt("isSelftFavored", 0) == 1;
      this.mIsAlreadyDisLike = object.optInt("hasDisliked", 0) == 1;
    }
  }

  public long getBookId()
  {
    return this.mBookId;
  }

  public void setBookId(long bookId)
  {
    this.mBookId = bookId;
  }

  public String getName()
  {
    return this.mName;
  }

  public void setName(String name)
  {
    this.mName = name;
  }

  public String getBookType()
  {
    return this.mBookType;
  }

  public void setBookType(String bookType)
  {
    this.mBookType = bookType;
  }

  public String getAuthor()
  {
    return this.mAuthor;
  }

  public void setAuthor(String author)
  {
    this.mAuthor = author;
  }

  public String getBriefInfo()
  {
    return this.mBriefInfo;
  }

  public void setBriefInfo(String briefInfo)
  {
    this.mBriefInfo = briefInfo;
  }

  public String getRecomWord()
  {
    return this.mRecomWord;
  }

  public void setRecomWord(String recomWord)
  {
    this.mRecomWord = recomWord;
  }

  public long getAddTime()
  {
    return this.mAddTime;
  }

  public void setAddTime(long addTime)
  {
    this.mAddTime = addTime;
  }

  public String getAddTimeStr()
  {
    return this.mAddTimeStr;
  }

  public void setAddTimeStr(String addTimeStr)
  {
    this.mAddTimeStr = addTimeStr;
  }

  /**
   * A negative stored count is reported as 0.
   */
  public int getBeFavoredCount()
  {
    return this.mBeFavoredCount >= 0 ? this.mBeFavoredCount : 0;
  }

  public int getDisLikeCount()
  {
    return this.mDisLikeCount >= 0 ? this.mDisLikeCount : 0;
  }

  public void setBeFavoredCount(int beFavoredCount)
  {
    this.mBeFavoredCount = beFavoredCount;
  }

  public void setDisLikeCount(int disLikeCount)
  {
    this.mDisLikeCount = disLikeCount;
  }

  public boolean isAlreadyFavored()
  {
    return this.mIsAlreadyFavored;
  }

  public boolean isAlreadyDisLike()
  {
    return this.mIsAlreadyDisLike;
  }

  /**
   * Favoring adds one to the favored count and clears an existing dislike, which lowers the
   * dislike count; unfavoring subtracts one, clamped at zero. For example, favored 5, disliked 3
   * and already disliked become favored 6, disliked 2 and not disliked.
   */
  public void setIsAlreadyFavored(boolean favored)
  {
    this.mIsAlreadyFavored = favored;
    if (favored)
    {
      this.mBeFavoredCount += 1;
      // The flag is set before this call, and setIsAlreadyDisLike(false) takes its else branch,
      // which makes no call back here, so the two setters cannot loop.
      if (this.mIsAlreadyDisLike)
        setIsAlreadyDisLike(false);
    }
    else
    {
      this.mBeFavoredCount -= 1;
    }
    if (this.mBeFavoredCount < 0)
      this.mBeFavoredCount = 0;
  }

  /**
   * Mirrors setIsAlreadyFavored: disliking adds one and removes an existing favor, undisliking
   * subtracts one, and the count is clamped at zero.
   */
  public void setIsAlreadyDisLike(boolean disLiked)
  {
    this.mIsAlreadyDisLike = disLiked;
    if (disLiked)
    {
      this.mDisLikeCount += 1;
      // mIsAlreadyDisLike is already true here, and setIsAlreadyFavored(false) does not call back,
      // so the recursion stops after one step.
      if (this.mIsAlreadyFavored)
        setIsAlreadyFavored(false);
    }
    else
    {
      this.mDisLikeCount -= 1;
    }
    if (this.mDisLikeCount < 0)
      this.mDisLikeCount = 0;
  }

  public String getFansLevel()
  {
    return this.mFansLevel;
  }

  public void setFansLevel(String fansLevel)
  {
    this.mFansLevel = fansLevel;
  }

  public int getBookReadcount()
  {
    return this.mBookReadCount;
  }

  /**
   * Not cached; each call asks BookShelfManager again, so the result follows later shelf changes.
   */
  public boolean isAlreadyInBookShelf()
  {
    return BookShelfManager.getInstance().isInShelf(this.mBookId);
  }

  public boolean isOffline()
  {
    return this.mIsOffline;
  }
}
