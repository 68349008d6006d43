/*
 * One row of the home page list. itemType picks which section the row shows, and the row carries
 * the beans and ids that section needs. All section beans sit side by side and start null, and
 * nothing here ties a type to the bean it expects, so whoever builds a row must set the matching
 * bean along with the type. The viewer flags (isMaster, isAuthor, privacyStatEnable,
 * hasShequDongtai) and authorId and userId are plain values set separately, and the class never
 * derives them from the beans.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import java.util.List;

public class HomePageItem {
    /**
     * The sixteen type constants take each value from 1 to 16 exactly once: 1 to 6 are AUTHOR
     * types, 7 to 13 PERSONAL, 14 and 15 MICROBLOG, and 16 AUTHOR_SPACE. A new type needs an
     * unused value so it cannot collide with an existing one.
     */
    public static final int TYPE_AUTHOR_BOOK_LIST = 4;
    public static final int TYPE_AUTHOR_BOOK_RECOM_RELATIVE = 6;
    public static final int TYPE_AUTHOR_DYNAMIC = 3;
    public static final int TYPE_AUTHOR_FANS_LIST = 2;
    public static final int TYPE_AUTHOR_INFO = 1;
    public static final int TYPE_AUTHOR_NEW_BOOK_NOTICE = 5;
    public static final int TYPE_AUTHOR_SPACE = 16;
    public static final int TYPE_MICROBLOG_INFO = 14;
    public static final int TYPE_MICROBLOG_NOTICE = 15;
    public static final int TYPE_PERSONAL_BOOK_COMMENT = 11;
    public static final int TYPE_PERSONAL_BOOK_RECOM = 8;
    public static final int TYPE_PERSONAL_CHARPTER_COMMENT = 10;
    public static final int TYPE_PERSONAL_COLUMN = 9;
    public static final int TYPE_PERSONAL_DYNAMIC = 12;
    public static final int TYPE_PERSONAL_INFO = 7;
    public static final int TYPE_PERSONAL_YUELI = 13;
    /**
     * Set independently of mAuthorInfoBean and mUserInfoBean. This class does not check that it
     * matches the id inside those beans.
     */
    private long authorId;
    private boolean hasShequDongtai;
    private boolean isAuthor;
    private boolean isMaster;
    private List<AuhtorNewBookNoticeBean> mAuhtorNewBookNoticeBeans;
    private AuthorBooksBean mAuthorBooksBean;
    private AuthorInfoBean mAuthorInfoBean;
    private AuthorFansBean mAuthorTitleBean;
    private BookReviewBean mBookReviewBean;
    private ChapterReviewBean mChapterReviewBean;
    private ColumnBean mColumnBean;
    private List<DynamicBean> mDynamicBeans;
    /**
     * Same type as mMyBookListBean. The two are told apart only by which setter filled them.
     */
    private HasAuthorBookListBean mHasAuthorBookListBean;
    private LatestChapterUpdateBean mLatestChapterUpdateBean;
    private HomePageMicroBlogBean mMicroBlogBean;
    private HasAuthorBookListBean mMyBookListBean;
    private UserInfoBean mUserInfoBean;
    private YueLiBean mYueLiBean;
    /**
     * Plain boolean set by its setter. Nothing here derives it from UserInfoBean's int
     * privacyStat.
     */
    private boolean privacyStatEnable;
    private long userId;
    /**
     * Zero after the no-argument constructor, which matches none of the TYPE_ constants until
     * setItemType is called.
     */
    private int itemType;

    public boolean isPrivacyStatEnable() {
        return this.privacyStatEnable;
    }

    public void setPrivacyStatEnable(boolean privacyStatEnable) {
        this.privacyStatEnable = privacyStatEnable;
    }

    /**
     * Leaves itemType and both ids at 0, every bean null and every flag false.
     */
    public HomePageItem() {
    }

    /**
     * Sets only the type. Beans, ids and flags keep their defaults and must be filled by setters
     * afterwards.
     */
    public HomePageItem(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return this.itemType;
    }

    public long getAuthorId() {
        return this.authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public boolean isMaster() {
        return this.isMaster;
    }

    public void setMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAuthor(boolean isAuthor) {
        this.isAuthor = isAuthor;
    }

    public boolean isAuthor() {
        return this.isAuthor;
    }

    /**
     * Changing the type does not clear beans set for the old type, so a reused row keeps them.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getUserId() {
        return this.userId;
    }

    public AuthorBooksBean getAuthorBooksBean() {
        return this.mAuthorBooksBean;
    }

    public void setAuthorBooksBean(AuthorBooksBean authorBooksBean) {
        this.mAuthorBooksBean = authorBooksBean;
    }

    public AuthorInfoBean getAuthorInfoBean() {
        return this.mAuthorInfoBean;
    }

    public void setAuthorInfoBean(AuthorInfoBean authorInfoBean) {
        this.mAuthorInfoBean = authorInfoBean;
    }

    public AuthorFansBean getAuthorTitleBean() {
        return this.mAuthorTitleBean;
    }

    public void setAuthorTitleBean(AuthorFansBean authorFansBean) {
        this.mAuthorTitleBean = authorFansBean;
    }

    public BookReviewBean getBookReviewBean() {
        return this.mBookReviewBean;
    }

    public void setBookReviewBean(BookReviewBean bookReviewBean) {
        this.mBookReviewBean = bookReviewBean;
    }

    public ChapterReviewBean getChapterReviewBean() {
        return this.mChapterReviewBean;
    }

    public void setChapterReviewBean(ChapterReviewBean chapterReviewBean) {
        this.mChapterReviewBean = chapterReviewBean;
    }

    public ColumnBean getColumnBean() {
        return this.mColumnBean;
    }

    public void setColumnBean(ColumnBean columnBean) {
        this.mColumnBean = columnBean;
    }

    public HasAuthorBookListBean getHasBookListBean() {
        return this.mHasAuthorBookListBean;
    }

    public void setHasBookListBean(HasAuthorBookListBean hasAuthorBookListBean) {
        this.mHasAuthorBookListBean = hasAuthorBookListBean;
    }

    public LatestChapterUpdateBean getLatestChapterBean() {
        return this.mLatestChapterUpdateBean;
    }

    public void setLatestChapterBean(LatestChapterUpdateBean latestChapterUpdateBean) {
        this.mLatestChapterUpdateBean = latestChapterUpdateBean;
    }

    public HasAuthorBookListBean getMyBookListBean() {
        return this.mMyBookListBean;
    }

    public void setMyBookListBean(HasAuthorBookListBean hasAuthorBookListBean) {
        this.mMyBookListBean = hasAuthorBookListBean;
    }

    public UserInfoBean getUserInfoBean() {
        return this.mUserInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.mUserInfoBean = userInfoBean;
    }

    public YueLiBean getYueLiBean() {
        return this.mYueLiBean;
    }

    public void setYueLiBean(YueLiBean yueLiBean) {
        this.mYueLiBean = yueLiBean;
    }

    public List<DynamicBean> getDynamicBeans() {
        return this.mDynamicBeans;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * row.
     */
    public void setDynamicBeans(List<DynamicBean> list) {
        this.mDynamicBeans = list;
    }

    public List<AuhtorNewBookNoticeBean> getNewBookNoticeBeans() {
        return this.mAuhtorNewBookNoticeBeans;
    }

    public void setNewBookNoticeBeans(List<AuhtorNewBookNoticeBean> list) {
        this.mAuhtorNewBookNoticeBeans = list;
    }

    public boolean isHasShequDongtai() {
        return this.hasShequDongtai;
    }

    public void setHasShequDongtai(boolean hasShequDongtai) {
        this.hasShequDongtai = hasShequDongtai;
    }

    public HomePageMicroBlogBean getMicroBlogBean() {
        return this.mMicroBlogBean;
    }

    public void setMicroBlogBean(HomePageMicroBlogBean homePageMicroBlogBean) {
        this.mMicroBlogBean = homePageMicroBlogBean;
    }
}
