/*
 * Carries the full detail record of one book: identity and author, category, word and chapter
 * counts, status flags, the limited-free window, the latest normal and VIP chapters, social
 * counts, and nested lists of honors, reviews, fans, roles and recommendations. Apart from
 * getAuthorInfo, every accessor reads or writes exactly one field, so the object holds whatever
 * its filler supplies and derives nothing. Counts such as HonorTotalCount and TotalFansCount are
 * stored beside the lists they describe and are never computed from list sizes. Ids are kept as
 * long, yet some setters accept only int.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.entity.author.AuthorInfoEntity;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 书籍详细信息
 */
public class BookDetailItem {
    private long Adid;
    private String AuthCopyRight;
    private String Author;
    private long AuthorId;
    /**
     * Null until setAuthorInfo supplies one or getAuthorInfo builds and caches a minimal entity.
     */
    private AuthorInfoEntity AuthorInfo;
    private String BookFansDesc;
    private String BookFansRankName;
    private String BookFansUserName;
    private int BookForumCount;
    private List<BookRecommendItem> BookFriendsRecommend;
    private ArrayList<BookHonorItem> BookHonor;
    /**
     * Kept as long, while setBookId and setSourceBookId take int, so those setters can only store
     * ids within int range.
     */
    private long BookId;
    private String BookName;
    private List<BookPeripheralItem> BookPeripheralItems;
    private BookPartInfoItem BookPartInfo;
    private ArrayList<CommentItem> BookReviewList;
    /**
     * A float passed through as given, with no rounding or range check.
     */
    private float BookStar;
    private String BookStatus;
    private long BssReadTotal;
    private int BssRecomTotal;
    private int CategoryId;
    private String CategoryName;
    private int ChargeType;
    private String DescCopyRight;
    private String Description;
    private int DonateCount;
    private int EnableDonate;
    private int EnableVoteMonth;
    private String EventFlag;
    private List<FansItem> FansList;
    private FreshManItem FreshManSimple;
    private int HonorTotalCount;
    /**
     * The Is* and Enable* flags are plain ints; nothing in this class maps their values to
     * meanings or checks their range.
     */
    private int IsJingPai;
    private int IsLimit;
    private int IsOffline;
    private int IsOutBook;
    private int IsPublication;
    private int IsVip;
    private String JoinTimeCopyRight;
    /**
     * Update times are longs stored as given; no unit or conversion is applied here.
     */
    private long LastChapterUpdateTime;
    private String LastUpdateChapter;
    private int LastUpdateChapterID;
    private String LastUpdateChapterName;
    private long LastVipChapterUpdateTime;
    private int LastVipUpdateChapterId;
    private String LastVipUpdateChapterName;
    /**
     * LimitStart and LimitEnd bound the limited-free window next to IsLimit, the same trio that
     * BookFreeLimitInfo carries; this class neither orders nor compares them.
     */
    private long LimitEnd;
    private long LimitStart;
    /**
     * A typed list with no count field beside it, unlike RecomBookList.
     */
    private List<QDRecomBookListMineTabItem> ListMineTabItems;
    private int MonthTicketCount;
    /**
     * Unlike the other lists, this stays a raw JSONArray, so readers must pull and convert entries
     * themselves; RecomBookListCount is a separate value, not its length.
     */
    private JSONArray RecomBookList;
    private int RecomBookListCount;
    private int RecommendAll;
    private String RecommendWord;
    /**
     * Read and written through getRoleItems and setRoleItems, whose names differ from the field
     * name.
     */
    private ArrayList<RoleItem> RoleList;
    private List<BookRecommendItem> SameRecommend;
    private long SourceBookId;
    private String SourceBookName;
    private String SubCategoryName;
    private int TotalChapterCount;
    /**
     * TotalFansCount and TotalRoleCount are set on their own; nothing ties them to the sizes of
     * FansList or RoleList.
     */
    private int TotalFansCount;
    private int TotalRoleCount;
    /**
     * An int here, while BookInfoItem keeps its word count as a long.
     */
    private int WordsCnt;

    /**
     * Returns the stored total, which may differ from BookHonor.size() because the two are set
     * separately.
     */
    public int getHonorTotalCount() {
        return HonorTotalCount;
    }

    public void setHonorTotalCount(int honorTotalCount) {
        HonorTotalCount = honorTotalCount;
    }

    /**
     * Like the other list getters, this returns the stored list reference rather than a copy, and
     * it is null until a setter or parser assigns it.
     */
    public List<QDRecomBookListMineTabItem> getListMineTabItems() {
        return ListMineTabItems;
    }

    public void setListMineTabItems(List<QDRecomBookListMineTabItem> listMineTabItems) {
        ListMineTabItems = listMineTabItems;
    }

    public List<BookPeripheralItem> getBookPeripheralItems() {
        return BookPeripheralItems;
    }

    public void setBookPeripheralItems(List<BookPeripheralItem> bookPeripheralItems) {
        BookPeripheralItems = bookPeripheralItems;
    }

    public int getTotalFansCount() {
        return TotalFansCount;
    }

    public void setTotalFansCount(int totalFansCount) {
        TotalFansCount = totalFansCount;
    }

    public List<FansItem> getFansList() {
        return FansList;
    }

    public void setFansList(List<FansItem> fansList) {
        FansList = fansList;
    }

    /**
     * Long overload. setAuthorId(int) writes the same field, and Java picks between the two by the
     * argument's static type. Neither overload touches an AuthorInfo already cached by
     * getAuthorInfo.
     */
    public void setAuthorId(long authorId) {
        AuthorId = authorId;
    }

    public ArrayList<RoleItem> getRoleItems() {
        return RoleList;
    }

    public void setRoleItems(ArrayList<RoleItem> roleItems) {
        RoleList = roleItems;
    }

    public long getAdid() {
        return Adid;
    }

    public void setAdid(long adid) {
        Adid = adid;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int mCategoryId) {
        CategoryId = mCategoryId;
    }

    /**
     * Returns the stored JSONArray itself, so changes made through it show up in this item.
     */
    public JSONArray getRecomBookList() {
        return RecomBookList;
    }

    public int getRecomBookListCount() {
        return RecomBookListCount;
    }

    public void setRecomBookListCount(int mRecomBookListCount) {
        RecomBookListCount = mRecomBookListCount;
    }

    public int getTotalRoleCount() {
        return TotalRoleCount;
    }

    public void setTotalRoleCount(int mTotalRoleCount) {
        TotalRoleCount = mTotalRoleCount;
    }

    public int getEnableDonate() {
        return EnableDonate;
    }

    public void setEnableDonate(int enableDonate) {
        EnableDonate = enableDonate;
    }

    public int getEnableVoteMonth() {
        return EnableVoteMonth;
    }

    public void setEnableVoteMonth(int enableVoteMonth) {
        EnableVoteMonth = enableVoteMonth;
    }

    public void setRecomBookList(JSONArray recomBookList) {
        RecomBookList = recomBookList;
    }

    public FreshManItem getFreshManSimple() {
        return FreshManSimple;
    }

    public void setFreshManSimple(FreshManItem freshManSimple) {
        FreshManSimple = freshManSimple;
    }

    public int getIsOutBook() {
        return IsOutBook;
    }

    public void setIsOutBook(int mIsOutBook) {
        IsOutBook = mIsOutBook;
    }

    public long getAuthorId() {
        return AuthorId;
    }

    /**
     * Int overload of setAuthorId; the value is widened to long, so ids beyond int range need the
     * long version.
     */
    public void setAuthorId(int authorId) {
        AuthorId = authorId;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    /**
     * Builds author info lazily. If none was set and Author is not blank, it makes an entity
     * holding only AuthorId and an empty real image URL, stores it, and returns that same object
     * on later calls. Example: with a non-blank Author, AuthorId 42 and no AuthorInfo, the first
     * call returns a new entity with id 42, and a later setAuthorId(7) leaves it at 42. With a
     * blank Author and no AuthorInfo, the method returns null.
     */
    public AuthorInfoEntity getAuthorInfo() {
        if (AuthorInfo == null && !FormatUtils.isBlank(Author)) {
            AuthorInfo = new AuthorInfoEntity();
            AuthorInfo.setAuthorId(AuthorId);
            AuthorInfo.setRealImageUrl("");
        }
        return AuthorInfo;
    }

    public void setAuthorInfo(AuthorInfoEntity authorInfo) {
        AuthorInfo = authorInfo;
    }

    public String getBookFansDesc() {
        return BookFansDesc;
    }

    public void setBookFansDesc(String bookFansDesc) {
        BookFansDesc = bookFansDesc;
    }

    public int getBookForumCount() {
        return BookForumCount;
    }

    public void setBookForumCount(int bookForumCount) {
        BookForumCount = bookForumCount;
    }

    public List<BookRecommendItem> getBookFriendsRecommend() {
        return BookFriendsRecommend;
    }

    public void setBookFriendsRecommend(List<BookRecommendItem> bookFriendsRecommend) {
        BookFriendsRecommend = bookFriendsRecommend;
    }

    public List<BookRecommendItem> getSameRecommend() {
        return SameRecommend;
    }

    public void setSameRecommend(List<BookRecommendItem> sameRecommend) {
        SameRecommend = sameRecommend;
    }

    public ArrayList<CommentItem> getBookReviewList() {
        return BookReviewList;
    }

    public void setBookReviewList(ArrayList<CommentItem> bookReviewList) {
        BookReviewList = bookReviewList;
    }

    public ArrayList<BookHonorItem> getBookHonor() {
        return BookHonor;
    }

    public void setBookHonor(ArrayList<BookHonorItem> bookHonor) {
        BookHonor = bookHonor;
    }

    public long getBookId() {
        return BookId;
    }

    /**
     * Accepts an int and widens it into the long BookId, so ids past Integer.MAX_VALUE cannot be
     * set here.
     */
    public void setBookId(int bookId) {
        BookId = bookId;
    }

    public String getSourceBookName() {
        return SourceBookName;
    }

    public void setSourceBookName(String sourceBookName) {
        SourceBookName = sourceBookName;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public long getSourceBookId() {
        return SourceBookId;
    }

    /**
     * Same int-only limit as setBookId, widened into the long SourceBookId.
     */
    public void setSourceBookId(int sourceBookId) {
        SourceBookId = sourceBookId;
    }

    public BookPartInfoItem getBookPartInfo() {
        return BookPartInfo;
    }

    public void setBookPartInfo(BookPartInfoItem bookPartInfo) {
        BookPartInfo = bookPartInfo;
    }

    public String getAuthCopyRight() {
        return AuthCopyRight;
    }

    public void setAuthCopyRight(String authCopyRight) {
        AuthCopyRight = authCopyRight;
    }

    public float getBookStar() {
        return BookStar;
    }

    public void setBookStar(float bookStar) {
        BookStar = bookStar;
    }

    public int getWordsCnt() {
        return WordsCnt;
    }

    public void setWordsCnt(int wordsCnt) {
        WordsCnt = wordsCnt;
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

    public int getBssRecomTotal() {
        return BssRecomTotal;
    }

    public void setBssRecomTotal(int bssRecomTotal) {
        BssRecomTotal = bssRecomTotal;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    /**
     * The sub-category name has its own setter here, unlike BookCategoryItem, where it can only be
     * read.
     */
    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        SubCategoryName = subCategoryName;
    }

    public String getDescCopyRight() {
        return DescCopyRight;
    }

    public void setDescCopyRight(String descCopyRight) {
        DescCopyRight = descCopyRight;
    }

    public String getJoinTimeCopyRight() {
        return JoinTimeCopyRight;
    }

    public void setJoinTimeCopyRight(String joinTimeCopyRight) {
        JoinTimeCopyRight = joinTimeCopyRight;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getIsPublication() {
        return IsPublication;
    }

    public void setIsPublication(int isPublication) {
        IsPublication = isPublication;
    }

    public int getIsJingPai() {
        return IsJingPai;
    }

    public void setIsJingPai(int isJingPai) {
        IsJingPai = isJingPai;
    }

    public int getIsLimit() {
        return IsLimit;
    }

    public void setIsLimit(int mIsLimit) {
        IsLimit = mIsLimit;
    }

    public long getLimitEnd() {
        return LimitEnd;
    }

    public void setLimitEnd(long mLimitEnd) {
        LimitEnd = mLimitEnd;
    }

    public long getLimitStart() {
        return LimitStart;
    }

    public void setLimitStart(long mLimitStart) {
        LimitStart = mLimitStart;
    }

    public int getIsOffline() {
        return IsOffline;
    }

    public void setIsOffline(int isOffline) {
        IsOffline = isOffline;
    }

    public int getIsVip() {
        return IsVip;
    }

    public void setIsVip(int isVip) {
        IsVip = isVip;
    }

    public long getLastChapterUpdateTime() {
        return LastChapterUpdateTime;
    }

    public void setLastChapterUpdateTime(long lastChapterUpdateTime) {
        LastChapterUpdateTime = lastChapterUpdateTime;
    }

    /**
     * LastUpdateChapter is a separate string from LastUpdateChapterName; neither getter falls back
     * to the other.
     */
    public String getLastUpdateChapter() {
        return LastUpdateChapter;
    }

    public void setLastUpdateChapter(String lastUpdateChapter) {
        LastUpdateChapter = lastUpdateChapter;
    }

    /**
     * The VIP chapter id, name and time mirror the LastUpdateChapter fields but are stored on
     * their own; neither set is derived from the other.
     */
    public int getLastVipUpdateChapterId() {
        return LastVipUpdateChapterId;
    }

    public void setLastVipUpdateChapterId(int mLastVipUpdateChapterId) {
        LastVipUpdateChapterId = mLastVipUpdateChapterId;
    }

    public String getLastVipUpdateChapterName() {
        return LastVipUpdateChapterName;
    }

    public void setLastVipUpdateChapterName(String mLastVipUpdateChapterName) {
        LastVipUpdateChapterName = mLastVipUpdateChapterName;
    }

    public long getLastVipChapterUpdateTime() {
        return LastVipChapterUpdateTime;
    }

    public void setLastVipChapterUpdateTime(long mLastVipChapterUpdateTime) {
        LastVipChapterUpdateTime = mLastVipChapterUpdateTime;
    }

    public int getLastUpdateChapterID() {
        return LastUpdateChapterID;
    }

    public void setLastUpdateChapterID(int mLastUpdateChapterID) {
        LastUpdateChapterID = mLastUpdateChapterID;
    }

    public String getLastUpdateChapterName() {
        return LastUpdateChapterName;
    }

    public void setLastUpdateChapterName(String lastUpdateChapterName) {
        LastUpdateChapterName = lastUpdateChapterName;
    }

    public int getTotalChapterCount() {
        return TotalChapterCount;
    }

    public void setTotalChapterCount(int totalChapterCount) {
        TotalChapterCount = totalChapterCount;
    }

    public int getMonthTicketCount() {
        return MonthTicketCount;
    }

    public void setMonthTicketCount(int monthTicketCount) {
        MonthTicketCount = monthTicketCount;
    }

    public int getDonateCount() {
        return DonateCount;
    }

    public void setDonateCount(int mDonateCount) {
        DonateCount = mDonateCount;
    }

    public int getRecommendAll() {
        return RecommendAll;
    }

    public void setRecommendAll(int recommendAll) {
        RecommendAll = recommendAll;
    }

    public String getRecommendWord() {
        return RecommendWord;
    }

    public void setRecommendWord(String recommendWord) {
        this.RecommendWord = recommendWord;
    }

    public int getChargeType() {
        return ChargeType;
    }

    public void setChargeType(int chargeType) {
        ChargeType = chargeType;
    }

    public String getEventFlag() {
        return EventFlag;
    }

    public void setEventFlag(String eventFlag) {
        EventFlag = eventFlag;
    }

    /**
     * BookFansUserName and BookFansRankName have no setters, so they can only be filled by
     * reflection, as a field-based mapper does.
     */
    public String getBookFansUserName() {
        return BookFansUserName;
    }

    public String getBookFansRankName() {
        return BookFansRankName;
    }
}
