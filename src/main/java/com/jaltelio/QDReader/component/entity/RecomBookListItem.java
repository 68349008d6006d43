/*
 * Holds one recommended book list as shown on the home page, filled either from a server JSON
 * object or from a Parcel. The JSON path runs through setFieldsWithJson, which copies scalar
 * fields and rebuilds each nested list only when its key is present; updateBooks later refreshes
 * just the lists and counts, so paged book results can be appended. The list of books is then
 * edited in place by id through findBookById, and index getters return null instead of throwing.
 * The Parcel form carries only the scalar fields, so a list unparcelled from it starts with empty
 * book, label, relative, owner-other and game lists.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页推荐书单信息Item
 */
public class RecomBookListItem extends RecomBookListSimpleItem implements Parcelable  {
	
	/**
	 * Values returned by getShowType; it picks TYPE_OWNEROTHER only when the owner-other list
	 * actually holds entries.
	 */
	public static final int TYPE_RELATIVE = 0;
	public static final int TYPE_OWNEROTHER = 1;
	
	private String mBookTagToast ; // 推荐词
	private String mCreatedTime; // 创建时间
	private int mBeCommentedCount; // 书单被评论的次数
	private int mOnwerCount;// 楼主回复数
	private boolean mIsCollected; // 是否被当前用户收藏了
	/**
	 * -1 until set; a JSON object without authorId sets it to 0 instead.
	 */
	private long mAuthorId = -1; // 书单创建者Id（楼主）
	private long mCorAuthorId; // 合作者Id
	private String mCreatorSelfIntro; // 创建者的自我介绍
	private String mShareUrl; // 书单分享url
	private String mShareImgUrl; // 书单分享图片
	private String mShareTitle; // 书单分享标题
	private String mDeclarationUrl; // 书单声明url
	private String mAddBookType; // 添加书籍的文案
	
	private List<RecomBookListLabelItem> mLabelList = new ArrayList<RecomBookListLabelItem>(); // 书单标签列表
	private ArrayList<RecomBookItem> mBookList = new ArrayList<RecomBookItem>(); // 收录的推荐书籍列表

	private int mRelativeListCount; // 相关推荐书单个数
	private ArrayList<RecomBookListSimpleItem> mRelativeList = new ArrayList<RecomBookListSimpleItem>(); // 相关推荐书单列表
	
	private int mOwnerOtherListCount;// 其他书单个数
	private ArrayList<RecomBookListSimpleItem> mOwnerOtherList = new ArrayList<RecomBookListSimpleItem>(); // 其他书单列表
	
	private int mFilterCount; // 筛选出的书籍数
	private ArrayList<JSONObject> mRelativeGames = new ArrayList<JSONObject>(); //相关游戏列表
	/**
	 * Stays -1 when the server sends no moreId, both here and in initDefaultFields.
	 */
	private long mMoreDataParameter; // 获取更多书单的参数
	private boolean mCanAddMoreBook = true;
	private String mAddBookNotice = "";
	
	public RecomBookListItem() {
		super();
		initDefaultFields();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side without the other shifts every later read. With a null Parcel only the
	 * field initializers apply.
	 */
	protected RecomBookListItem(Parcel in) {
		super();
		if (in != null) {
			mListId = in.readLong();
			mName = in.readString();
			mBookTagToast = in.readString();
			mBookListType = in.readInt();
			mBookListTag = in.readString();
			mCreatedTime = in.readString();
			mBrief = in.readString();
			mBeCollectedCount = in.readInt();
			mBeCommentedCount = in.readInt();
			mOnwerCount = in.readInt();
			mInclusiveBookCount = in.readInt();
			mIsCollected = in.readByte() != 0;
			mIsSelfCreated = in.readByte() != 0;
			mCanAddMoreBook = in.readByte() != 0;
			mAddBookNotice = in.readString();
			mAuthorId = in.readLong();
			mCorAuthorId = in.readLong();
			mCreatorName = in.readString();
			mCreatorHeadImgUrl = in.readString();
			mCreatorSelfIntro = in.readString();
			mShareUrl = in.readString();
			mShareImgUrl = in.readString();
			mShareTitle = in.readString();
			mDeclarationUrl = in.readString();
			mRelativeListCount = in.readInt();
			mOwnerOtherListCount = in.readInt();
			mMoreDataParameter = in.readLong();
			mAddBookType = in.readString();
		}
	}
	
	/**
	 * The field initializers run first, then a null object falls back to initDefaultFields.
	 */
	public RecomBookListItem(JSONObject jsonObject) {
		setFieldsWithJson(jsonObject, true);
	}
	
	@Override
	protected  void initDefaultFields() {
		super.initDefaultFields();
		mBookTagToast = "";
		mCreatedTime =  "";
		mAuthorId = -1;
		mCreatorSelfIntro = "";
		mShareUrl = "";
		mShareImgUrl = "";
		mShareTitle = "";
		mDeclarationUrl = "";
		mAddBookType = "";
		
		mRelativeListCount = 0;
		mOwnerOtherListCount = 0;
		mMoreDataParameter = -1;
	}
	
	/**
	 * Scalar keys that are missing take the opt defaults given here, so calling this again on a
	 * partial object resets those fields. Nested arrays are rebuilt only when their key exists,
	 * leaving the previous list untouched otherwise. cleanExistBooks decides only whether the book
	 * list is replaced or appended to.
	 */
	private void setFieldsWithJson(JSONObject jsonObject, boolean cleanExistBooks) {
		if (jsonObject != null) {
			super.setFieldsWithJson(jsonObject);
			mBookTagToast = jsonObject.optString("bookListLabelMsg", "");
			mBeCommentedCount = jsonObject.optInt("commentCount", 0);
			mOnwerCount = jsonObject.optInt("ownerCommentCount", 0);
			// Only the integer 1 counts as true; 0, a missing key or any other number gives false.
			mIsCollected = jsonObject.optInt("isCollect", 0) == 1 ? true : false ;
			mIsSelfCreated = jsonObject.optInt("isSelfCreate", 0) == 1 ? true : false ;
			mCanAddMoreBook = jsonObject.optInt("isAddBook", 0) == 1 ? true : false;
			mAddBookNotice = jsonObject.optString("isAddBookMsg", "");
			mAuthorId = jsonObject.optLong("authorId", 0);
			mCorAuthorId = jsonObject.optLong("corAuthorId", 0);
			mCreatorSelfIntro = jsonObject.optString("ownerDes", "");
			// With no default given, org.json's optString returns an empty string for a missing
			// key.
			mCreatedTime = jsonObject.optString("bookEditTimeDesc");
			
			mRelativeListCount = jsonObject.optInt("relationBookListCount", 0);
			mOwnerOtherListCount = jsonObject.optInt("ownerOtherBookListsCount", 0);
			mMoreDataParameter = jsonObject.optLong("moreId", -1);
			mFilterCount = jsonObject.optInt("totalCount", 0);
			
			if (jsonObject.has("imgUrls")) {
				convertImgUrls(jsonObject.optJSONArray("imgUrls"));
			}
			if(jsonObject.has("labels")) {
				convertLabelList(jsonObject.optJSONArray("labels"));
			}
			if (jsonObject.has("books")) {
				convertInclusiveBooks(jsonObject.optJSONArray("books"), cleanExistBooks);
			}
			if (jsonObject.has("relationBookLists")) {
				convertRelativeList(jsonObject.optJSONArray("relationBookLists"));
			}
			if (jsonObject.has("ownerOtherBookLists")) {
				convertOwerOtherList(jsonObject.optJSONArray("ownerOtherBookLists"));
			}
			if (jsonObject.has("gameList")) {
				convertRelativeGameList(jsonObject.optJSONArray("gameList"));
			}
			
			mShareUrl = jsonObject.optString("shareUrl", "");
			mShareImgUrl = jsonObject.optString("shareImgUrl", "");
			mShareTitle = jsonObject.optString("shareTitle", "");
			mDeclarationUrl = jsonObject.optString("helpUrl", "");
			mAddBookType = jsonObject.optString("addBookText", "");
			
			
		} else {
			initDefaultFields();
		}
	}
	
	public void update(JSONObject jsonObject, boolean cleanExistBooks) {
		setFieldsWithJson(jsonObject,cleanExistBooks);
	}
	
	/**
	 * Unlike update, touches no scalar field except the three counts, and each of those only when
	 * its key is present, so an absent totalCount keeps the old filter count. jsonObject must be
	 * non-null.
	 */
	public void updateBooks(JSONObject jsonObject, boolean cleanExistBooks) {
		if (jsonObject.has("books")) {
			convertInclusiveBooks(jsonObject.optJSONArray("books"), cleanExistBooks);
		}
		if (jsonObject.has("relationBookLists")) {
			convertRelativeList(jsonObject.optJSONArray("relationBookLists"));
		}
		if (jsonObject.has("ownerOtherBookLists")) {
			convertOwerOtherList(jsonObject.optJSONArray("ownerOtherBookLists"));
		}
		if (jsonObject.has("gameList")) {
			convertRelativeGameList(jsonObject.optJSONArray("gameList"));
		}
		if (jsonObject.has("totalCount")) {
			mFilterCount = jsonObject.optInt("totalCount", 0);
		}
		if (jsonObject.has("ownerOtherBookListsCount")) {
			mOwnerOtherListCount = jsonObject.optInt("ownerOtherBookListsCount", 0);
		}
		if (jsonObject.has("relationBookListCount")) {
			mRelativeListCount = jsonObject.optInt("relationBookListCount", 0);
		}
	}
	
	/**
	 * With cleanExistBooks false, new books are appended and any whose id already appears is
	 * skipped. For example, a list holding ids 1 and 2 plus an array of 2 and 3 ends as 1, 2, 3.
	 * Books added earlier from the same array also count as existing.
	 */
	private void convertInclusiveBooks(JSONArray jsonArray, boolean cleanExistBooks) {
		RecomBookItem recomBookItem;
		if (mBookList == null) {
			mBookList = new ArrayList<RecomBookItem>();
		} else {
			if (cleanExistBooks) {
				mBookList.clear();
			}
		}
		
		if (isJsonArrayQualified(jsonArray)) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				recomBookItem = new RecomBookItem(jsonObject);
				if (recomBookItem != null && !alreadInBookList(recomBookItem.getBookId())) {
					mBookList.add(recomBookItem);
				}
			}
		}
	}
	
	/**
	 * Linear scan by id, so merging m books into n costs about n·m comparisons.
	 */
	private boolean alreadInBookList(long bookId) {
		boolean res = false;
		if (mBookList != null) {
			RecomBookItem bookItem; 
			for (int i = 0; i < mBookList.size(); i++) {
				bookItem = mBookList.get(i);
				if (bookItem != null) {
					if (bookItem.getBookId() == bookId) {
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Always replaces the labels. A non-object entry becomes a label with all default fields,
	 * because the label constructor accepts null.
	 */
	private void convertLabelList(JSONArray jsonArray) {
		if (mLabelList == null) {
			mLabelList = new ArrayList<RecomBookListLabelItem>();
		} else {
			mLabelList.clear();
		}
		
		if (isJsonArrayQualified(jsonArray)) {
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				mLabelList.add(new RecomBookListLabelItem(jsonObject));
			}	
		}
	}
	
	/**
	 * Replaces the list; null or empty JSON entries are dropped rather than stored as blank items.
	 */
	private void convertRelativeList(JSONArray jsonArray) {
		if (mRelativeList == null) {
			mRelativeList = new ArrayList<RecomBookListSimpleItem>();
		} else {
			mRelativeList.clear();
		}
		if (isJsonArrayQualified(jsonArray)) {
			
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null && jsonObject.length() > 0) {
					mRelativeList.add(new RecomBookListSimpleItem(jsonObject));
				}
			}
		}
	}
	
	private void convertOwerOtherList(JSONArray jsonArray) {
		if (mOwnerOtherList == null) {
			mOwnerOtherList = new ArrayList<RecomBookListSimpleItem>();
		} else {
			mOwnerOtherList.clear();
		}
		if (isJsonArrayQualified(jsonArray)) {
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null && jsonObject.length() > 0) {
					mOwnerOtherList.add(new RecomBookListSimpleItem(jsonObject));
				}
			}
		}
	}
	
	/**
	 * Stores the raw JSONObject entries themselves, not parsed copies.
	 */
	private void convertRelativeGameList(JSONArray jsonArray) {
		if (mRelativeGames == null) {
			mRelativeGames = new ArrayList<JSONObject>();
		} else {
			mRelativeGames.clear();
		}
		if (isJsonArrayQualified(jsonArray)) {
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null && jsonObject.length() > 0) {
					mRelativeGames.add(jsonObject);
				}
			}
		}
	}
	
	/**
	 * Appends without the id check used when merging server data, so the same book can appear
	 * twice.
	 */
	public void addBookToList(RecomBookItem recomBookItem) {
		if (mBookList == null) {
			mBookList = new ArrayList<RecomBookItem>();
		}
		if (recomBookItem != null) {
			mBookList.add(recomBookItem);
		}
	}
	
	/**
	 * Removes the first element that equals the argument according to RecomBookItem's equals.
	 */
	public void removeBookFromList(RecomBookItem recomBookItem) {
		if (recomBookItem != null && mBookList != null) {
			mBookList.remove(recomBookItem);
		}	
	}
	
	public void removeBookFromList(long bookId) {
		RecomBookItem foundItem = findBookById(bookId);
		if (foundItem != null && mBookList != null) {
			mBookList.remove(foundItem);
		}	
	}
	
	public void updateBookRecomWordInList(long bookId, String recomedWord) {
		RecomBookItem foundItem = findBookById(bookId);
		if (foundItem != null) {
			foundItem.setRecomWord(recomedWord);
		}
	}
	
	/**
	 * Flips the current favour flag rather than setting it, so two calls restore the original
	 * state.
	 */
	public void updateBookFavorStatusInList(long bookId) {
		RecomBookItem foundItem = findBookById(bookId);
		if (foundItem != null) {
			foundItem.setIsAlreadyFavored(!foundItem.isAlreadyFavored());
		}
	}
	
	/**
	 * Returns the first book whose id matches, or null when none does.
	 */
	private RecomBookItem findBookById(long bookId) {
		RecomBookItem foundItem = null;
		if (mBookList != null) {
			for (RecomBookItem bookItem : mBookList) {
				if (bookItem.getBookId() == bookId) {
					foundItem = bookItem;
					break;
				}
			}
		}
		return foundItem;
	}
	
	/**
	 * Toggles the dislike flag the same way updateBookFavorStatusInList toggles the favour flag.
	 */
	public void updateBookDisLikeStatusInList(long bookId) {
		RecomBookItem foundItem = findBookById(bookId);
		if (foundItem != null) {
			foundItem.setIsAlreadyDisLike(!foundItem.isAlreadyDisLike());
		}
	}
	
	/**
	 * Stores the full item in a list typed for simple items, and skips null.
	 */
	public void addRelativeToList(RecomBookListItem recomBookListItem) {
		if (mRelativeList == null) {
			mRelativeList = new ArrayList<RecomBookListSimpleItem>();
		}
		if (recomBookListItem != null) {
			mRelativeList.add(recomBookListItem);
		}
	}
	
	/**
	 * Name and brief go through the inherited setters, and the self-introduction is stored here.
	 */
	public void updateBasicInfo(String bookListName, String briefIntro, String creatorIntro) {
		this.setName(bookListName);
		this.setBrief(briefIntro);
		this.setCreatorSelfIntro(creatorIntro);
	}
	
	public int getRelativeRecomListLength() {
		return mRelativeList == null ? 0 : mRelativeList.size();
	}

	public int getOwnerOtherRecomListLength() {
		return mOwnerOtherList == null ? 0 : mOwnerOtherList.size();
	}
	
	public RecomBookItem getInclusiveBook(int index) {
		if (mBookList == null || index < 0 || index >= mBookList.size()) {
			return null;
		}  else {
			return mBookList.get(index);
		}	
	}
	
	public RecomBookListSimpleItem getRelativeList(int index) {
		if (mRelativeList == null || index < 0 || index >= mRelativeList.size()) {
			return null;
		}  else {
			return mRelativeList.get(index);
		}	
	}
	
	public RecomBookListSimpleItem getOwnerOtherList(int index) {
		if (mOwnerOtherList == null || index < 0 || index >= mOwnerOtherList.size()) {
			return null;
		}  else {
			return mOwnerOtherList.get(index);
		}
	}
	
	public JSONObject getRelativeGameList(int index) {
		if (mRelativeGames == null || index < 0 || index >= mRelativeGames.size()) {
			return null;
		}  else {
			return mRelativeGames.get(index);
		}
	}
	
	public String getListTagToast() {
		return mBookTagToast;
	}
	
	public void setListTagToast(String bookListToast) {
		this.mBookTagToast = bookListToast;
	}
	
	public String getCreatedTime() {
		return this.mCreatedTime;
	}
	
	/**
	 * Clamps negative stored values to 0 for display; the setter stores any value as given.
	 */
	public int getBeCommentedCount() {
		return mBeCommentedCount >= 0 ? mBeCommentedCount : 0 ;
	}
	
	public void setBeCommentedCount(int newCount) {
		this.mBeCommentedCount = newCount;
	}
	
	public int getOwnerCommentsCount() {
		return mOnwerCount >= 0 ? mOnwerCount : 0 ;
	}
	
	public int getFilterCount() {
		return mFilterCount;
	}
	
	public void setFilterCount(int filterCount) {
		this.mFilterCount = filterCount;
	}
	
	public void setOnwerCommentsCount(int newCount) {
		this.mOnwerCount = newCount;
	}
	
	/**
	 * Counts the books currently loaded, which can differ from the inherited inclusive-book count
	 * read from JSON or a Parcel.
	 */
	public int getInclusiveBookListSize() {
		return mBookList == null ? 0 : mBookList.size();
	}
	
	public boolean getIsCollected() {
		return this.mIsCollected ;
	}

	/**
	 * Moves the collected count by one in the direction of the new state and never lets it go
	 * below 0. For example, count 0 set to false gives -1, which is clamped to 0. Setting true
	 * twice adds 2.
	 */
	public void setIsCollected(boolean isCollected) {
		this.mIsCollected = isCollected;
		if (mIsCollected) {
			this.mBeCollectedCount += 1;
		} else {
			this.mBeCollectedCount -= 1;
		}
		if (mBeCollectedCount < 0) {
			mBeCollectedCount = 0;
		}
	}
	
	@Override
	public long getAuthorId() {
		return this.mAuthorId;
	}

	public void setCreatorId(long creatorId) {
		this.mAuthorId = creatorId;
	}
	
	public long getCorAuthorId() {
		return mCorAuthorId;
	}
	
	public String getCreatorSelfIntro() {
		return mCreatorSelfIntro;
	}
	
	public void setCreatorSelfIntro(String briefSelfIntro) {
		this.mCreatorSelfIntro = briefSelfIntro;
	}
	
	public String getShareUrl() {
		return this.mShareUrl;
	}
	
	public void setShareUrl(String jumpUrl) {
		this.mShareUrl = jumpUrl;
	}
	
	public String getShareImgUrl() {
		return this.mShareImgUrl ;
	}
	
	public void setShareImgUrl(String pushShareImgUrl) {
		this.mShareImgUrl = pushShareImgUrl ;
	}

	public String getShareTitle() {
		return mShareTitle;
	}

	public void setShareTitle(String mShareTitle) {
		this.mShareTitle = mShareTitle;
	}

	public String getDeclarationUrl() {
		return mDeclarationUrl;
	}

	public void setDeclarationUrl(String mDeclarationUrl) {
		this.mDeclarationUrl = mDeclarationUrl;
	}
	
	public String getAddType() {
		return mAddBookType;
	}

	public void setAddBookType(String mAddType) {
		this.mAddBookType = mAddType;
	}


	public boolean getCanAddMoreBook() {
		return mCanAddMoreBook;
	}

	public void setCanAddMoreBook(boolean mCanAddMoreBook) {
		this.mCanAddMoreBook = mCanAddMoreBook;
	}
	
	public String getAddBookNotice() {
		return mAddBookNotice;
	}

	public void setAddBookNotice(String mAddBookNotice) {
		this.mAddBookNotice = mAddBookNotice;
	}

	/**
	 * Reports the server-side total, not the length of the loaded list; getRelativeRecomListLength
	 * gives that.
	 */
	public int getRelativeListCount() {
		return mRelativeListCount > -1 ? mRelativeListCount : 0 ;
	}
	
	public int getOwnerOtherListCount() {
		return mOwnerOtherListCount > -1 ? mOwnerOtherListCount : 0 ;
	}
	
	public int getRelativeGameListCount() {
		return mRelativeGames.size() > -1 ? mRelativeGames.size() : 0 ;
	}
	
	public long getMoreDataParameter() {
		return mMoreDataParameter;
	}

	/**
	 * Depends on the loaded owner-other list, not mOwnerOtherListCount, so an unparcelled copy
	 * always reports TYPE_RELATIVE.
	 */
	public int getShowType() {
		return getOwnerOtherRecomListLength() > 0 ? TYPE_OWNEROTHER : TYPE_RELATIVE;
	}
	
	public final static Parcelable.Creator<RecomBookListItem> CREATOR = new Parcelable.Creator<RecomBookListItem>()
	{
		@Override
		public RecomBookListItem createFromParcel(Parcel in)
		{
			return new RecomBookListItem(in);
		}

		@Override
		public RecomBookListItem[] newArray(int size)
		{
			return new RecomBookListItem[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes scalar fields only; the book, label, relative, owner-other and game lists are not
	 * written, and mFilterCount is not written either. The order must match the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mListId);
		dest.writeString(mName);
		dest.writeString(mBookTagToast);
		dest.writeInt(mBookListType);
		dest.writeString(mBookListTag);
		dest.writeString(mCreatedTime);
		dest.writeString(mBrief);
		dest.writeInt(mBeCollectedCount);
		dest.writeInt(mBeCommentedCount);
		dest.writeInt(mOnwerCount);
		dest.writeInt(mInclusiveBookCount);
		dest.writeByte((byte) (mIsCollected ? 1 : 0));
		dest.writeByte((byte) (mIsSelfCreated ? 1 : 0));
		dest.writeByte((byte) (mCanAddMoreBook  ? 1 : 0));
		dest.writeString(mAddBookNotice);
		dest.writeLong(mAuthorId);
		dest.writeLong(mCorAuthorId);
		dest.writeString(mCreatorName);
		dest.writeString(mCreatorHeadImgUrl);
		dest.writeString(mCreatorSelfIntro);
		dest.writeString(mShareUrl);
	    dest.writeString(mShareImgUrl);
	    dest.writeString(mShareTitle);
	    dest.writeString(mDeclarationUrl);
	    dest.writeInt(mRelativeListCount);
	    dest.writeInt(mOwnerOtherListCount);
	    dest.writeLong(mMoreDataParameter);
	    dest.writeString(mAddBookType);
	}
	
	public int getLabelsCount() {
		return mLabelList == null ? 0 : mLabelList.size();
	}
	
	/**
	 * Returns null for a negative or out-of-range index instead of throwing.
	 */
	public RecomBookListLabelItem getLabelAt(int index) {
		if (mLabelList == null || index <= -1 || index >= mLabelList.size()) {
			return null;
		}  else {
			return mLabelList.get(index);
		}
	}
	
}
