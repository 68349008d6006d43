/*
 * Row model for a book-list detail screen; viewType holds one of the VIEW_TYPE_ constants, and the
 * public fields carry whatever data that row needs, with no logic here.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class RecomBookListDetailItem
{
  public static final int VIEW_TYPE_BOOK_INFO = 1;
  public static final int VIEW_TYPE_NO_BOOKS = 5;
  public static final int VIEW_TYPE_RECOMMEND_CATEGORY = 4;
  public static final int VIEW_TYPE_RECOMMEND_HEADER = 3;
  public static final int VIEW_TYPE_RELATIVE_INFO = 2;
  public RecomBookDetail.BooksBean book;
  public long bookListId;
  public int bookListCount = 0;
  public List<QDRecomBookListItem> gameListBeans;
  public RecomBookDetail mRecomBookDetail;
  public List<QDRecomBookListItem> ownerOtherBookLists;
  public int viewType;
  public boolean useOwnersBookList = false;
}
