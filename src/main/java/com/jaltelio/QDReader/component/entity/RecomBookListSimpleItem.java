/*
 * Holds one recommended book list and fills it either from a JSONObject through setFieldsWithJson
 * or from Gson using the SerializedName keys. Both paths leave three book ids in one shared list,
 * read through index-based accessors: index 0 is the middle cover, 1 the left and 2 the right.
 * initDefaultFields and checkCoverImgList seed that list with three -1 placeholders, and -1
 * throughout means "no cover". The JSON path replaces the list with the ids from the "Books"
 * array. convertImgUrls(List) fills it only while all three slots still read -1.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Equality uses only the list id, so two items with the same id compare equal whatever their other
 * fields hold.
 */
public class RecomBookListSimpleItem {
    @SerializedName(value = "BookIntroWords")
    String bookIntroWords;
    @SerializedName(value = "AuthorId")
    protected long authorId;
    @SerializedName(value = "UserId")
    private int UserId;
    @SerializedName(value = "Books")
    private List<BooksBean> Books;
    private int Pos;
    private String GroupName;

    /**
     * Starts with empty strings, id -1 and a three-slot cover list of -1, so the getters have
     * values before any data arrives.
     */
    public RecomBookListSimpleItem() {
        initDefaultFields();
    }

    public String getBookIntroWords() {
        return bookIntroWords;
    }

    public void setBookIntroWords(String bookIntroWords) {
        this.bookIntroWords = bookIntroWords;
    }

    /**
     * A null argument falls back to initDefaultFields; a non-null one does not run it, so the
     * cover list stays null unless the JSON has a "Books" key.
     */
    public RecomBookListSimpleItem(JSONObject jsonObject) {
        setFieldsWithJson(jsonObject);
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public List<BooksBean> getBooks() {
        return Books;
    }

    public void setBooks(List<BooksBean> books) {
        Books = books;
    }

    public int getPos() {
        return Pos;
    }

    public void setPos(int pos) {
        Pos = pos;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    /**
     * Reads each field with an explicit fallback, so a missing key gives -1 for the id, 0 for the
     * counts and type, and "" for the strings. AuthorId and UserId are not read here and keep
     * their previous values.
     */
    protected void setFieldsWithJson(JSONObject bookListJson) {
        if (bookListJson == null) {
            initDefaultFields();
        } else {
            mListId = bookListJson.optLong("Id", -1);
            mName = bookListJson.optString("Name", "");
            mBrief = bookListJson.optString("Des", "");
            bookIntroWords = bookListJson.optString("BookIntroWords", "");
            mInclusiveBookCount = bookListJson.optInt("BookCount", 0);
            mBeCollectedCount = bookListJson.optInt("CollectCount", 0);
            mBookListType = bookListJson.optInt("BookListTypeId", 0);
            mBookListTag = bookListJson.optString("BookListType", "");
            mCreatorHeadImgUrl = bookListJson.optString("AuthorHeadImg", "");
            mCreatorName = bookListJson.optString("AuthorName", "");

            // Only runs when the key exists; the JSONArray overload then rebuilds the cover list
            // from the entries' BookId values.
            if (bookListJson.has("Books")) {
                JSONArray covers = bookListJson.optJSONArray("Books");
                convertImgUrls(covers);
            }
        }
    }

    /**
     * Counts and bookIntroWords are not reset here, so they keep whatever they held before.
     */
    protected void initDefaultFields() {
        mListId = -1;
        mName = "";
        mBrief = "";
        mBookListType = 0;
        mBookListTag = "";
        mCreatorName = "";
        mCreatorHeadImgUrl = "";
        checkCoverImgList();
    }

    /**
     * A list shorter than three is replaced as a whole, so any ids it held are dropped. For
     * example [7, 9] becomes [-1, -1, -1] before a setter writes its slot.
     */
    protected void checkCoverImgList() {

        // The size test guarantees indexes 0 to 2 exist for the set calls in the three cover
        // setters.
        if (mCoverImgUrlList == null || mCoverImgUrlList.size() < 3) {
            mCoverImgUrlList = new ArrayList<Long>();
            mCoverImgUrlList.add(0, -1l);
            mCoverImgUrlList.add(1, -1l);
            mCoverImgUrlList.add(2, -1l);
        }
    }

    /**
     * Fills the cover list from bean ids only while no cover is set yet. A list that is already
     * filled, or one whose three slots are not all -1, is left unchanged.
     */
    public void convertImgUrls(List<BooksBean> list) {
        if (list != null && !list.isEmpty()) {
            // The Long getters are unboxed against the int literal, so this compares numeric
            // values. A null or short list reads -1 here too.
            if (getCoverLeftImageId() == -1 && getCoverRightImageId() == -1 && getCoverMiddleImageId() == -1) {
                if (mCoverImgUrlList == null) {
                    mCoverImgUrlList = new ArrayList<Long>();
                } else {
                    mCoverImgUrlList.clear();
                }
                // Null beans are skipped, so the result can hold fewer ids than the input list, or
                // more than three.
                for (int i = 0; i < list.size(); i++) {
                    BooksBean booksBean = list.get(i);
                    if (booksBean != null) {
                        mCoverImgUrlList.add(booksBean.getBookId());
                    }
                }
            }
        }
    }

    /**
     * Always clears the current covers first, so an empty or null array leaves an empty list and
     * every cover getter then returns -1.
     */
    void convertImgUrls(JSONArray covers) {
        if (mCoverImgUrlList == null) {
            mCoverImgUrlList = new ArrayList<Long>();
        } else {
            mCoverImgUrlList.clear();
        }
        if (isJsonArrayQualified(covers)) {
            for (int i = 0; i < covers.length(); i++) {
                JSONObject obj = covers.optJSONObject(i);
                if (obj != null) {
                    // Entries without a BookId key are skipped. For example
                    // [{BookId:7},{},{BookId:9}] gives [7, 9], so middle = 7, left = 9 and right =
                    // -1.
                    if (obj.has("BookId"))
                        mCoverImgUrlList.add(obj.optLong("BookId", -1));
                }
            }

        }
    }


    /**
     * True only for a non-null array with at least one element.
     */
    protected boolean isJsonArrayQualified(JSONArray jsnArray) {
        return jsnArray != null && jsnArray.length() > 0;
    }

    @Override
    public boolean equals(Object o) {
        RecomBookListSimpleItem listItem = (RecomBookListSimpleItem) o;
        return this.getListId() == listItem.getListId();
    }

    /**
     * One book entry from the "Books" array; only its id feeds the cover list.
     */
    public static class BooksBean {
        @SerializedName(value = "BookId")
        private long BookId;
        @SerializedName(value = "BookName")
        private String BookName;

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
    }

    /**
     * The list id is the value equals compares; -1 marks an item built without data.
     */
    @SerializedName(value = "Id")
    protected long mListId;

    /**
     * The temporary name and the self-created flag have no JSON key. The flag changes where
     * getCreatorHeadImgUrl reads from.
     */
    protected String mTempName;
    protected boolean mIsSelfCreated;
    @SerializedName(value = "Name")
    protected String mName;
    @SerializedName(value = "Des")
    protected String mBrief;

    @SerializedName(value = "BookCount")
    protected int mInclusiveBookCount;
    @SerializedName(value = "CollectCount")
    protected int mBeCollectedCount;
    @SerializedName(value = "BookListTypeId")
    protected int mBookListType;
    @SerializedName(value = "BookListType")
    protected String mBookListTag;
    @SerializedName(value = "AuthorName")
    String mCreatorName;
    @SerializedName(value = "AuthorHeadImg")
    protected String mCreatorHeadImgUrl;

    // book ids of the cover images: middle, left, right
    @SerializedName(value = "ImgUrls")
    private List<Long> mCoverImgUrlList;

    public long getListId() {
        return mListId;
    }

    public void setListId(long listId) {
        mListId = listId;
    }

    public String getTempName() {
        return mTempName;
    }

    public void setTempName(String tempName) {
        mTempName = tempName;
    }

    public boolean getIsSelfCreated() {
        return mIsSelfCreated;
    }

    public void setIsSelfCreated(boolean isSelfCreated) {
        mIsSelfCreated = isSelfCreated;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getBrief() {
        return mBrief == null ? "" : mBrief;
    }

    public void setBrief(String brief) {
        mBrief = brief;
    }

    /**
     * Negative stored counts read as 0; for example -5 returns 0, while 12 returns 12.
     */
    public int getInclusiveBookCount() {
        return mInclusiveBookCount >= 0 ? mInclusiveBookCount : 0;
    }

    public void setInclusiveBookCount(int count) {
        mInclusiveBookCount = count;
    }

    public int getBeCollectedCount() {
        return mBeCollectedCount >= 0 ? mBeCollectedCount : 0;
    }

    public void setBeCollectedCount(int count) {
        mBeCollectedCount = count;
    }

    public int getBookListType() {
        return mBookListType;
    }

    public void setBookListType(int bookListType) {
        mBookListType = bookListType;
    }

    /**
     * A blank tag reads as ""; the creator name getter below follows the same rule.
     */
    public String getBookListTag() {
        return FormatUtils.isBlank(mBookListTag) ? "" : mBookListTag;
    }

    public void setBookListTag(String bookListTag) {
        mBookListTag = bookListTag;
    }

    public String getCreatorName() {
        return FormatUtils.isBlank(mCreatorName) ? "" : mCreatorName;
    }

    public void setCreatorName(String creatorName) {
        mCreatorName = creatorName;
    }

    /**
     * For a self-created list, prefers the signed-in user's head icon from QDUserManager and falls
     * back to the stored URL when that icon is blank. Other lists always return the stored URL,
     * which may be null.
     */
    public String getCreatorHeadImgUrl() {
        String result;
        if (mIsSelfCreated) {
            result = QDUserManager.getInstance().getUserHeadIcon();
            if (FormatUtils.isBlank(result)) {
                result = mCreatorHeadImgUrl;
            }
        } else {
            result = mCreatorHeadImgUrl;
        }
        return result;
    }

    public void setCreatorHeadImgUrl(String creatorHeadImgUrl) {
        mCreatorHeadImgUrl = creatorHeadImgUrl;
    }

    /**
     * Each cover getter checks the size before reading its index, so a null or short list gives -1
     * instead of an index error.
     */
    public Long getCoverLeftImageId() {
        return mCoverImgUrlList != null && mCoverImgUrlList.size() > 1 ? mCoverImgUrlList.get(1) : Long.valueOf(-1L);
    }

    public void setCoverLeftImageId(long coverLeftUrl) {
        // checkCoverImgList must run first so that index 1 exists; the middle and right setters
        // follow the same order.
        checkCoverImgList();
        mCoverImgUrlList.set(1, coverLeftUrl);
    }

    public Long getCoverMiddleImageId() {
        return mCoverImgUrlList != null && mCoverImgUrlList.size() > 0 ? mCoverImgUrlList.get(0) : Long.valueOf(-1L);
    }

    public void setCoverMiddleImageId(long coverMiddleUrl) {
        checkCoverImgList();
        mCoverImgUrlList.set(0, coverMiddleUrl);
    }

    public long getCoverRightImageId() {
        return mCoverImgUrlList != null && mCoverImgUrlList.size() > 2 ? mCoverImgUrlList.get(2) : -1;
    }

    public void setCoverRightImageId(long coverRightUrl) {
        checkCoverImgList();
        mCoverImgUrlList.set(2, coverRightUrl);
    }
}
