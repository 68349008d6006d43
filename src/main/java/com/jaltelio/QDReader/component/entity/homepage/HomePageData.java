/*
 * Top-level object that Gson builds from a home page JSON response, one field per key named in
 * @SerializedName. Every getter returns the stored reference and every setter stores the given one
 * without copying, so a list obtained here and changed elsewhere changes this object too. A key
 * missing from the JSON leaves its field null, so callers must check each section before use. It
 * carries the same set of section types that HomePageItem holds, under similar names.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomePageData {
    @SerializedName("AuthorBooks")
    private AuthorBooksBean authorBooks;
    @SerializedName("AuthorInfo")
    private AuthorInfoBean authorInfo;
    /**
     * Key "AuthorTitle" is read into an AuthorFansBean. The getter and setter keep the authorTitle
     * name, not the type's name.
     */
    @SerializedName("AuthorTitle")
    private AuthorFansBean authorTitle;
    @SerializedName("BookReview")
    private BookReviewBean bookReview;
    @SerializedName("ChapterReview")
    private ChapterReviewBean chapterReview;
    @SerializedName("Column")
    private ColumnBean column;
    /**
     * Holds the list Gson built, or null when "Dynamic" is absent. An empty JSON array gives an
     * empty list instead.
     */
    @SerializedName("Dynamic")
    private List<DynamicBean> dynamic;
    /**
     * Shares its type with myBookList. The two differ only in the JSON key they are read from, so
     * swapping the keys swaps the sections.
     */
    @SerializedName("HasBookList")
    private HasAuthorBookListBean hasBookList;
    @SerializedName("LatestChapter")
    private LatestChapterUpdateBean latestChapter;
    /**
     * Key "AuthorTalk" fills this field, whose accessors are getMicroBlogBean and setMicroBlogBean
     * rather than names built on the key.
     */
    @SerializedName("AuthorTalk")
    private HomePageMicroBlogBean microBlogBean;
    @SerializedName("MyBookList")
    private HasAuthorBookListBean myBookList;
    /**
     * Null when "NewBookNotice" is missing from the JSON, like every other section here.
     */
    @SerializedName("NewBookNotice")
    private List<AuhtorNewBookNoticeBean> newBookNotice;
    @SerializedName("UserInfo")
    private UserInfoBean userInfo;
    @SerializedName("YueLi")
    private YueLiBean yueLi;

    public AuthorBooksBean getAuthorBooks() {
        return this.authorBooks;
    }

    public void setAuthorBooks(AuthorBooksBean authorBooksBean) {
        this.authorBooks = authorBooksBean;
    }

    public AuthorInfoBean getAuthorInfo() {
        return this.authorInfo;
    }

    public void setAuthorInfo(AuthorInfoBean authorInfoBean) {
        this.authorInfo = authorInfoBean;
    }

    public AuthorFansBean getAuthorTitle() {
        return this.authorTitle;
    }

    public void setAuthorTitle(AuthorFansBean authorFansBean) {
        this.authorTitle = authorFansBean;
    }

    public BookReviewBean getBookReview() {
        return this.bookReview;
    }

    public void setBookReview(BookReviewBean bookReviewBean) {
        this.bookReview = bookReviewBean;
    }

    public ChapterReviewBean getChapterReview() {
        return this.chapterReview;
    }

    public void setChapterReview(ChapterReviewBean chapterReviewBean) {
        this.chapterReview = chapterReviewBean;
    }

    public ColumnBean getColumn() {
        return this.column;
    }

    public void setColumn(ColumnBean columnBean) {
        this.column = columnBean;
    }

    public HasAuthorBookListBean getHasBookList() {
        return this.hasBookList;
    }

    public void setHasBookList(HasAuthorBookListBean hasAuthorBookListBean) {
        this.hasBookList = hasAuthorBookListBean;
    }

    public LatestChapterUpdateBean getLatestChapter() {
        return this.latestChapter;
    }

    public void setLatestChapter(LatestChapterUpdateBean latestChapterUpdateBean) {
        this.latestChapter = latestChapterUpdateBean;
    }

    public HasAuthorBookListBean getMyBookList() {
        return this.myBookList;
    }

    public void setMyBookList(HasAuthorBookListBean hasAuthorBookListBean) {
        this.myBookList = hasAuthorBookListBean;
    }

    public UserInfoBean getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfoBean userInfoBean) {
        this.userInfo = userInfoBean;
    }

    public YueLiBean getYueLi() {
        return this.yueLi;
    }

    public void setYueLi(YueLiBean yueLiBean) {
        this.yueLi = yueLiBean;
    }

    public List<DynamicBean> getDynamic() {
        return this.dynamic;
    }

    public void setDynamic(List<DynamicBean> list) {
        this.dynamic = list;
    }

    public List<AuhtorNewBookNoticeBean> getNewBookNotice() {
        return this.newBookNotice;
    }

    public void setNewBookNotice(List<AuhtorNewBookNoticeBean> list) {
        this.newBookNotice = list;
    }

    public HomePageMicroBlogBean getMicroBlogBean() {
        return this.microBlogBean;
    }

    public void setMicroBlogBean(HomePageMicroBlogBean homePageMicroBlogBean) {
        this.microBlogBean = homePageMicroBlogBean;
    }
}
