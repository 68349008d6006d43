/*
 * Holds a list of books, typed as RecomBookDetail's nested BooksBean, with a separate total count,
 * plus the same owner-other and related book-list fields and counts that RecomBookDetail carries,
 * all through plain getters and setters with no logic of their own.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class RecomBookDetailFilter
{
  /**
   * Uses the nested BooksBean of RecomBookDetail, so these entries can be handled by the same code
   * as the books of a full detail.
   */
  private List<RecomBookDetail.BooksBean> Books;
  private List<QDRecomBookListItem> OwnerOtherBookLists;
  private int OwnerOtherBookListsCount;
  private int RelationBookListCount;
  private List<QDRecomBookListItem> RelationBookLists;
  /**
   * Stored independently of Books; nothing here keeps it equal to the list's size.
   */
  private int TotalCount;
  
  public List<QDRecomBookListItem> getRelationBookLists()
  {
    return this.RelationBookLists;
  }
  
  public void setRelationBookLists(List<QDRecomBookListItem> relationBookLists)
  {
    this.RelationBookLists = relationBookLists;
  }
  
  public int getRelationBookListCount()
  {
    return this.RelationBookListCount;
  }
  
  public void setRelationBookListCount(int relationBookListCount)
  {
    this.RelationBookListCount = relationBookListCount;
  }
  
  public List<QDRecomBookListItem> getOwnerOtherBookLists()
  {
    return this.OwnerOtherBookLists;
  }
  
  public void setOwnerOtherBookLists(List<QDRecomBookListItem> ownerOtherBookLists)
  {
    this.OwnerOtherBookLists = ownerOtherBookLists;
  }
  
  public int getOwnerOtherBookListsCount()
  {
    return this.OwnerOtherBookListsCount;
  }
  
  public void setOwnerOtherBookListsCount(int ownerOtherBookListsCount)
  {
    this.OwnerOtherBookListsCount = ownerOtherBookListsCount;
  }
  
  public int getTotalCount()
  {
    return this.TotalCount;
  }
  
  public void setTotalCount(int totalCount)
  {
    this.TotalCount = totalCount;
  }
  
  public List<RecomBookDetail.BooksBean> getBooks()
  {
    return this.Books;
  }
  
  public void setBooks(List<RecomBookDetail.BooksBean> books)
  {
    this.Books = books;
  }
}
