/*
 * A personalised recommendation for one book, held in private fields behind getters and setters
 * and filled from a server JSON object or through the setters. Pos and SiteId never come from
 * JSON, so the caller must set them. Unlike BookStoreItem, this class also reads BssReadTotal and
 * CategoryId from JSON.
 */
package com.jaltelio.QDReader.component.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class BookStoreRecommendItem implements Serializable {
  /**
   * json must be non-null. The opt getters never throw here: missing keys give "" for strings and
   * 0 for numbers, so an absent value and an empty one look the same. AuthorName is read only from
   * "AuthorName", with no fallback to "Author" as BookStoreItem has.
   */
  public BookStoreRecommendItem(JSONObject json) {
    AlgInfo = json.optString("AlgInfo");
    AuthorId = json.optLong("AuthorId");
    AuthorName = json.optString("AuthorName");
    BookId = json.optLong("BookId");
    BookName = json.optString("BookName");
    BookStatus = json.optString("BookStatus");
    BssReadTotal = json.optLong("BssReadTotal");
    CategoryId = json.optInt("CategoryId");
    CategoryName = json.optString("CategoryName");
    Description = json.optString("Description");
    RecReason = json.optString("RecReason");
    WordsCount = json.optInt("WordsCount");
  }

  /**
   * Leaves every field at its default except Col; the caller fills the rest through the setters.
   */
  public BookStoreRecommendItem() {

  }

  private String AlgInfo;
  private long AuthorId;
  private String AuthorName;
  private long BookId;
  private String BookName;
  private String BookStatus;
  private long BssReadTotal;
  private int CategoryId;
  private String CategoryName;
  private String Description;
  private String RecReason;
  private int Pos;
  private int SiteId;
  private int WordsCount;
  /**
   * Col starts with a fixed value and has no getter or setter shown here, so it keeps that value
   * for every instance.
   */
  private String Col="gexinghuatuijian";



  public String getAlgInfo() {
    return AlgInfo;
  }

  public void setAlgInfo(String algInfo) {
    AlgInfo = algInfo;
  }

  public long getAuthorId() {
    return AuthorId;
  }

  public void setAuthorId(long authorId) {
    AuthorId = authorId;
  }

  public String getAuthorName() {
    return AuthorName;
  }

  public void setAuthorName(String authorName) {
    AuthorName = authorName;
  }

  public long getBookId() {
    return BookId;
  }

  public void setBookId(long bookId) {
    BookId = bookId;
  }

  public String getBookName() {
    return BookName;
  }

  public void setBookName(String bookName) {
    BookName = bookName;
  }

  public int getWordsCount() {
    return WordsCount;
  }

  public void setWordsCount(int wordsCount) {
    WordsCount = wordsCount;
  }

  public String getBookStatus() {
    return BookStatus;
  }

  public void setBookStatus(String bookStatus) {
    BookStatus = bookStatus;
  }

  public long getBssReadTotal() {
    return BssReadTotal;
  }

  public void setBssReadTotal(long bssReadTotal) {
    BssReadTotal = bssReadTotal;
  }

  public int getCategoryId() {
    return CategoryId;
  }

  public void setCategoryId(int categoryId) {
    CategoryId = categoryId;
  }

  public String getCategoryName() {
    return CategoryName;
  }

  public void setCategoryName(String categoryName) {
    CategoryName = categoryName;
  }

  public String getDescription() {
    return Description;
  }

  public void setDescription(String description) {
    Description = description;
  }

  public String getRecReason() {
    return RecReason;
  }

  public void setRecReason(String recReason) {
    RecReason = recReason;
  }

  public int getPos() {
    return Pos;
  }

  public void setPos(int pos) {
    Pos = pos;
  }

  public int getSiteId() {
    return SiteId;
  }

  public void setSiteId(int siteId) {
    SiteId = siteId;
  }
}
