/*
 * Holds the detail of one recommended book list: its owner, counts, share and help texts, its
 * books as nested BooksBean entries, its labels, and other lists by the same owner or related to
 * it. Most members are plain accessors. Integer flags are exposed as booleans, mostly by comparing
 * to 1. Labels is the single source for two derived lists that are built lazily and reused. The
 * honor list keeps type 1 labels. The category list keeps labels of any type other than 0 and 1
 * and is headed by an "all" entry. updateCategoryLabels then marks selection inside the category
 * list, and setIsChasedCreator keeps the follow flag and the follow count moving together.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelsBean;
import com.jaltelio.QDReader.framework.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class RecomBookDetail
{
  private String AddBookText;
  private String AuthorHeadImg;
  private long AuthorId;
  private String AuthorName;
  /**
   * Besides being a plain count, this value becomes the count of the "all" entry that
   * genalateLabels puts at the head of the category labels.
   */
  private int BookCount;
  private long BookEditTime;
  private String BookEditTimeDesc;
  private String BookListType;
  private int BookListTypeId;
  private List<BooksBean> Books;
  /**
   * Read only through canBeChased, which treats exactly 1 as true.
   */
  private int CanFavor;
  private int CollectCount;
  private int CommentCount;
  private int CorAuthorId;
  private String Des;
  private int FlowerCount;
  private String FlowerUserCount;
  /**
   * Exposed as getCreatorFansCount; setIsChasedCreator moves it by one per call and clamps it at
   * zero.
   */
  private int FollowCount;
  private String ForwardWords;
  private String HelpUrl;
  private int Id;
  private int IsAddBook;
  private String IsAddBookMsg;
  /**
   * The setter stores only 0 or 1, but the getter treats any non-zero value as true.
   */
  private int IsCollect;
  /**
   * Has no plain accessor; it is read and written through getIsChasedCreator and
   * setIsChasedCreator as 1 or 0.
   */
  private int IsFollow;
  private int IsSelfCreate;
  /**
   * Raw label list from which both honorLabelItems and categoryListLabelItems are derived; null
   * entries in it are skipped by both builders.
   */
  private List<LabelsBean> Labels;
  private long MoreId;
  private String Name;
  private int OwnerCommentCount;
  private String OwnerDes;
  private List<QDRecomBookListItem> OwnerOtherBookLists;
  private int OwnerOtherBookListsCount;
  private int RelationBookListCount;
  private List<QDRecomBookListItem> RelationBookLists;
  private String ShareImgUrl;
  private String ShareTitle;
  private String ShareUrl;
  private String ThanksWords;
  /**
   * Public cache filled by genalateLabels; the same list instance is cleared and refilled on each
   * rebuild.
   */
  public List<LabelsBean> categoryListLabelItems;
  /**
   * Public cache filled by genalateHonorLabels, reused across rebuilds like
   * categoryListLabelItems.
   */
  public List<LabelsBean> honorLabelItems;
  /**
   * Not derived from any other field here; it stays 0 until the setter is called.
   */
  private int totalCountForDisplay = 0;
  
  public int getTotalCountForDisplay()
  {
    return this.totalCountForDisplay;
  }
  
  public void setTotalCountForDisplay(int totalCountForDisplay)
  {
    this.totalCountForDisplay = totalCountForDisplay;
  }
  
  public String getForwardWords()
  {
    return this.ForwardWords;
  }
  
  public void setForwardWords(String forwardWords)
  {
    this.ForwardWords = forwardWords;
  }
  
  public String getThanksWords()
  {
    return this.ThanksWords;
  }
  
  public void setThanksWords(String thanksWords)
  {
    this.ThanksWords = thanksWords;
  }
  
  public String getFlowerUserCount()
  {
    return this.FlowerUserCount;
  }
  
  public void setFlowerUserCount(String flowerUserCount)
  {
    this.FlowerUserCount = flowerUserCount;
  }
  
  public List<QDRecomBookListItem> getRelationBookLists()
  {
    return this.RelationBookLists;
  }
  
  public void setRelationBookLists(List<QDRecomBookListItem> relationBookLists)
  {
    this.RelationBookLists = relationBookLists;
  }
  
  public List<QDRecomBookListItem> getOwnerOtherBookLists()
  {
    return this.OwnerOtherBookLists;
  }
  
  public void setOwnerOtherBookLists(List<QDRecomBookListItem> ownerOtherBookLists)
  {
    this.OwnerOtherBookLists = ownerOtherBookLists;
  }
  
  public String getAddBookText()
  {
    return this.AddBookText;
  }
  
  public void setAddBookText(String addBookText)
  {
    this.AddBookText = addBookText;
  }
  
  public String getAuthorHeadImg()
  {
    return this.AuthorHeadImg;
  }
  
  public void setAuthorHeadImg(String authorHeadImg)
  {
    this.AuthorHeadImg = authorHeadImg;
  }
  
  public long getAuthorId()
  {
    return this.AuthorId;
  }
  
  public void setAuthorId(long authorId)
  {
    this.AuthorId = authorId;
  }
  
  public String getAuthorName()
  {
    return this.AuthorName;
  }
  
  public void setAuthorName(String authorName)
  {
    this.AuthorName = authorName;
  }
  
  public int getBookCount()
  {
    return this.BookCount;
  }
  
  public void setBookCount(int bookCount)
  {
    this.BookCount = bookCount;
  }
  
  public long getBookEditTime()
  {
    return this.BookEditTime;
  }
  
  public void setBookEditTime(long bookEditTime)
  {
    this.BookEditTime = bookEditTime;
  }
  
  public String getBookEditTimeDesc()
  {
    return this.BookEditTimeDesc;
  }
  
  public void setBookEditTimeDesc(String bookEditTimeDesc)
  {
    this.BookEditTimeDesc = bookEditTimeDesc;
  }
  
  public String getBookListType()
  {
    return this.BookListType;
  }
  
  public void setBookListType(String bookListType)
  {
    this.BookListType = bookListType;
  }
  
  public int getBookListTypeId()
  {
    return this.BookListTypeId;
  }
  
  public void setBookListTypeId(int bookListTypeId)
  {
    this.BookListTypeId = bookListTypeId;
  }
  
  public int getCollectCount()
  {
    return this.CollectCount;
  }
  
  public void setCollectCount(int collectCount)
  {
    this.CollectCount = collectCount;
  }
  
  public int getCommentCount()
  {
    return this.CommentCount;
  }
  
  public void setCommentCount(int commentCount)
  {
    this.CommentCount = commentCount;
  }
  
  public int getCorAuthorId()
  {
    return this.CorAuthorId;
  }
  
  public void setCorAuthorId(int corAuthorId)
  {
    this.CorAuthorId = corAuthorId;
  }
  
  public String getDes()
  {
    return this.Des;
  }
  
  public void setDes(String des)
  {
    this.Des = des;
  }
  
  public int getFlowerCount()
  {
    return this.FlowerCount;
  }
  
  public void setFlowerCount(int flowerCount)
  {
    this.FlowerCount = flowerCount;
  }
  
  public String getHelpUrl()
  {
    return this.HelpUrl;
  }
  
  public void setHelpUrl(String helpUrl)
  {
    this.HelpUrl = helpUrl;
  }
  
  public int getId()
  {
    return this.Id;
  }
  
  public void setId(int id)
  {
    this.Id = id;
  }
  
  /**
   * Only the value 1 reads as true, so 0, 2 or -1 all read as false.
   */
  public boolean getIsAddBook()
  {
    return this.IsAddBook == 1;
  }
  
  public void setIsAddBook(int isAddBook)
  {
    this.IsAddBook = isAddBook;
  }
  
  public String getIsAddBookMsg()
  {
    return this.IsAddBookMsg;
  }
  
  public void setIsAddBookMsg(String isAddBookMsg)
  {
    this.IsAddBookMsg = isAddBookMsg;
  }
  
  public boolean getIsCollect()
  {
    return this.IsCollect != 0;
  }
  
  public void setIsCollect(boolean isCollect)
  {
    // Maps the boolean back to 1 or 0 so the stored int agrees with what getIsCollect reports.
    int i = 0;
    if (isCollect) {
      i = 1;
    }
    this.IsCollect = i;
  }
  
  /**
   * As with IsAddBook, only the value 1 reads as true.
   */
  public boolean getIsSelfCreate()
  {
    return this.IsSelfCreate == 1;
  }
  
  public void setIsSelfCreate(int isSelfCreate)
  {
    this.IsSelfCreate = isSelfCreate;
  }
  
  public long getMoreId()
  {
    return this.MoreId;
  }
  
  public void setMoreId(long moreId)
  {
    this.MoreId = moreId;
  }
  
  public String getName()
  {
    return this.Name;
  }
  
  public void setName(String name)
  {
    this.Name = name;
  }
  
  public int getOwnerCommentCount()
  {
    return this.OwnerCommentCount;
  }
  
  public void setOwnerCommentCount(int ownerCommentCount)
  {
    this.OwnerCommentCount = ownerCommentCount;
  }
  
  public String getOwnerDes()
  {
    return this.OwnerDes;
  }
  
  public void setOwnerDes(String ownerDes)
  {
    this.OwnerDes = ownerDes;
  }
  
  public int getOwnerOtherBookListsCount()
  {
    return this.OwnerOtherBookListsCount;
  }
  
  public void setOwnerOtherBookListsCount(int ownerOtherBookListsCount)
  {
    this.OwnerOtherBookListsCount = ownerOtherBookListsCount;
  }
  
  public int getRelationBookListCount()
  {
    return this.RelationBookListCount;
  }
  
  public void setRelationBookListCount(int relationBookListCount)
  {
    this.RelationBookListCount = relationBookListCount;
  }
  
  public String getShareImgUrl()
  {
    return this.ShareImgUrl;
  }
  
  public void setShareImgUrl(String shareImgUrl)
  {
    this.ShareImgUrl = shareImgUrl;
  }
  
  public String getShareTitle()
  {
    return this.ShareTitle;
  }
  
  public void setShareTitle(String shareTitle)
  {
    this.ShareTitle = shareTitle;
  }
  
  public String getShareUrl()
  {
    return this.ShareUrl;
  }
  
  public void setShareUrl(String shareUrl)
  {
    this.ShareUrl = shareUrl;
  }
  
  public List<BooksBean> getBooks()
  {
    return this.Books;
  }
  
  public void setBooks(List<BooksBean> books)
  {
    this.Books = books;
  }
  
  public List<LabelsBean> getLabels()
  {
    return this.Labels;
  }
  
  public void setLabels(List<LabelsBean> labels)
  {
    this.Labels = labels;
  }
  
  /**
   * Rebuilds honorLabelItems from Labels, keeping non-null entries of type 1 in their original
   * order; for example, labels of types [1, 2, 1, 0] leave the first and third.
   */
  public List<LabelsBean> genalateHonorLabels()
  {
    // The existing list is cleared rather than replaced, so references callers already hold see
    // the rebuilt contents.
    if (this.honorLabelItems == null) {
      this.honorLabelItems = new ArrayList();
    }
    if (!this.honorLabelItems.isEmpty()) {
      this.honorLabelItems.clear();
    }
    // With no Labels the cache stays empty and that empty list is returned.
    if (this.Labels == null) {
      return this.honorLabelItems;
    }
    // The loop has no condition in its header and leaves only through the return once every label
    // is scanned.
    for (int i = 0;; i++)
    {
      if (i >= this.Labels.size()) {
        return this.honorLabelItems;
      }
      LabelsBean bean = this.Labels.get(i);
      if ((bean != null) && (bean.getType() == 1)) {
        this.honorLabelItems.add(bean);
      }
    }
  }
  
  /**
   * Builds the list only when it is null or empty, so after a non-empty build a change to Labels
   * shows up only after genalateHonorLabels is called directly; with no type 1 labels, every call
   * rescans.
   */
  public List<LabelsBean> getHonorLabelItems()
  {
    if ((this.honorLabelItems == null) || (this.honorLabelItems.isEmpty())) {
      genalateHonorLabels();
    }
    return this.honorLabelItems;
  }
  
  /**
   * Builds lazily like getHonorLabelItems; when Labels is null the result is an empty list, and
   * otherwise it holds at least the "all" entry, so it is not rebuilt again.
   */
  public List<LabelsBean> getCategoryListLabelItems()
  {
    if ((this.categoryListLabelItems == null) || (this.categoryListLabelItems.isEmpty())) {
      genalateLabels();
    }
    if (this.categoryListLabelItems == null) {
      this.categoryListLabelItems = new ArrayList();
    }
    return this.categoryListLabelItems;
  }

  /**
   * Rebuilds categoryListLabelItems by skipping null labels and those of type 0 or 1, then
   * inserting the "all" entry at index 0 with id -1 and count BookCount; for example, types [1, 3,
   * 0, 4] with BookCount 20 give [all (20), type 3, type 4].
   */
  public List<LabelsBean> genalateLabels()
  {
    if (this.categoryListLabelItems == null) {
      this.categoryListLabelItems = new ArrayList();
    }
    if (!this.categoryListLabelItems.isEmpty()) {
      this.categoryListLabelItems.clear();
    }
    // The early return skips the "all" entry, so a null Labels yields an empty list rather than a
    // one-entry list.
    if (this.Labels == null) {
      return this.categoryListLabelItems;
    }
    for (int i = 0; ; i++)
    {
      if (i >= this.Labels.size())
      {
        // "all" entry at the head of the category labels
        LabelsBean allBean = new LabelsBean(-1L, AppContext.getContext().getString(ResourceIds.StringIds.component_app_all), true);
        allBean.setCount(getBookCount());
        // Inserted after the scan so that it sits ahead of every kept label.
        this.categoryListLabelItems.add(0, allBean);
        return this.categoryListLabelItems;
      }
      LabelsBean bean = this.Labels.get(i);
      if (bean != null)
      {
        int j = bean.getType();
        if ((j == 1) || (j == 0)) {
          continue;
        }
        this.categoryListLabelItems.add(bean);
      }
    }
  }
  
  /**
   * Every entry that isSameLabel matches to selectedBean gets the given flag, and every other
   * entry is cleared; passing false, or a null selectedBean, therefore leaves nothing selected.
   */
  public void updateCategoryLabels(LabelsBean selectedBean, boolean selected)
  {
    // Builds the list only when it is null; an existing empty list is left alone and the loop
    // below then does nothing.
    if (this.categoryListLabelItems == null) {
      genalateLabels();
    }
    for (int i = 0; i < this.categoryListLabelItems.size(); i++)
    {
      LabelsBean bean = this.categoryListLabelItems.get(i);
      if (isSameLabel(bean, selectedBean)) {
        bean.setSelected(selected);
      } else {
        bean.setSelected(false);
      }
    }
  }
  
  /**
   * Two labels match when both are non-null, their ids are equal and their names are equal; the
   * name of first is dereferenced, so it must not be null once the ids match.
   */
  public static boolean isSameLabel(LabelsBean first, LabelsBean second)
  {
    return (first != null) && (second != null) && (first.getId() == second.getId()) && (first.getName().equals(second.getName()));
  }
  
  /**
   * Sets IsFollow to 1 or 0 and moves FollowCount by one in the same direction, then clamps it at
   * zero; for example, a count of 0 with chased false goes to -1 and then back to 0. The count
   * moves on every call, whatever the previous flag was.
   */
  public void setIsChasedCreator(boolean chased)
  {
    this.IsFollow = chased ? 1 : 0;
    if (chased) {
      this.FollowCount += 1;
    } else {
      this.FollowCount -= 1;
    }
    if (this.FollowCount < 0) {
      this.FollowCount = 0;
    }
  }
  
  public boolean getIsChasedCreator()
  {
    return this.IsFollow == 1;
  }
  
  public int getCreatorFansCount()
  {
    return this.FollowCount;
  }
  
  public boolean canBeChased()
  {
    return this.CanFavor == 1;
  }
  
  /**
   * One book inside Books, a plain holder whose integer flags HasDisliked and IsSelftFavored read
   * as true only when they are 1.
   */
  public static class BooksBean
  {
    private int BeFavoredCount;
    private String BookAuthor;
    private String BookBriefWords;
    private long BookEditTime;
    private String BookEditTimeDesc;
    private long BookId;
    private String BookIntroWords;
    private String BookName;
    private long BssReadTotal;
    private String CategoryName;
    private int DislikedCount;
    private int HasDisliked;
    private String IdentityName;
    private int IsOffLine;
    private int IsSelftFavored;
    private long MoreId;
    private int Pos;
    private int WordsCount;
    
    public int getBeFavoredCount()
    {
      return this.BeFavoredCount;
    }
    
    public void setBeFavoredCount(int beFavoredCount)
    {
      this.BeFavoredCount = beFavoredCount;
    }
    
    public String getBookAuthor()
    {
      return this.BookAuthor;
    }
    
    public void setBookAuthor(String bookAuthor)
    {
      this.BookAuthor = bookAuthor;
    }
    
    public String getBookBriefWords()
    {
      return this.BookBriefWords;
    }
    
    public void setBookBriefWords(String bookBriefWords)
    {
      this.BookBriefWords = bookBriefWords;
    }
    
    public long getBookEditTime()
    {
      return this.BookEditTime;
    }
    
    public void setBookEditTime(long bookEditTime)
    {
      this.BookEditTime = bookEditTime;
    }
    
    public String getBookEditTimeDesc()
    {
      return this.BookEditTimeDesc;
    }
    
    public void setBookEditTimeDesc(String bookEditTimeDesc)
    {
      this.BookEditTimeDesc = bookEditTimeDesc;
    }
    
    public long getBookId()
    {
      return this.BookId;
    }
    
    public void setBookId(long bookId)
    {
      this.BookId = bookId;
    }
    
    public String getBookIntroWords()
    {
      return this.BookIntroWords;
    }
    
    public void setBookIntroWords(String bookIntroWords)
    {
      this.BookIntroWords = bookIntroWords;
    }
    
    public String getBookName()
    {
      return this.BookName;
    }
    
    public void setBookName(String bookName)
    {
      this.BookName = bookName;
    }
    
    public long getBssReadTotal()
    {
      return this.BssReadTotal;
    }
    
    public void setBssReadTotal(long bssReadTotal)
    {
      this.BssReadTotal = bssReadTotal;
    }
    
    public String getCategoryName()
    {
      return this.CategoryName;
    }
    
    public void setCategoryName(String categoryName)
    {
      this.CategoryName = categoryName;
    }
    
    public int getDislikedCount()
    {
      return this.DislikedCount;
    }
    
    public void setDislikedCount(int dislikedCount)
    {
      this.DislikedCount = dislikedCount;
    }
    
    /**
     * True only when the stored value is exactly 1.
     */
    public boolean getHasDisliked()
    {
      return this.HasDisliked == 1;
    }
    
    public void setHasDisliked(int hasDisliked)
    {
      this.HasDisliked = hasDisliked;
    }
    
    public String getIdentityName()
    {
      return this.IdentityName;
    }
    
    public void setIdentityName(String identityName)
    {
      this.IdentityName = identityName;
    }
    
    public boolean getIsOffLine()
    {
      return this.IsOffLine == 0;
    }
    
    public void setIsOffLine(int isOffLine)
    {
      this.IsOffLine = isOffLine;
    }
    
    /**
     * True only when the stored value is exactly 1.
     */
    public boolean getIsSelftFavored()
    {
      return this.IsSelftFavored == 1;
    }
    
    public void setIsSelftFavored(int isSelftFavored)
    {
      this.IsSelftFavored = isSelftFavored;
    }
    
    public long getMoreId()
    {
      return this.MoreId;
    }
    
    public void setMoreId(long moreId)
    {
      this.MoreId = moreId;
    }
    
    public int getWordsCount()
    {
      return this.WordsCount;
    }
    
    public void setWordsCount(int wordsCount)
    {
      this.WordsCount = wordsCount;
    }
    
    public int getPos()
    {
      return this.Pos;
    }
    
    public void setPos(int pos)
    {
      this.Pos = pos;
    }
  }
}
