/*
 * Gathers the fields a book detail view uses from many list and JSON item types, then carries them
 * between Android components as a Parcelable. The fields are id, name, author, category,
 * description, word count, AlgInfo, keyword, source tag and IsOutBook. Each source constructor
 * copies only the fields its source offers, and the rest stay 0 or null. writeToParcel and the
 * Parcel constructor must handle the ten fields in the same order. Android finds the class's
 * CREATOR to call that Parcel constructor.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.component.entity.homepage.AuhtorBookListBean;
import com.jaltelio.QDReader.component.entity.search.SearchItem;

import org.json.JSONObject;

public class ShowBookDetailItem implements Parcelable
{
    /**
     * Book id; stays 0 when an item constructor is given a null source.
     */
    public long mQDBookId;
    public String mBookName;
    public String mAuthor;
    public String mCategoryName;
    public String mDescription;
    public int mWordsCount;
    public String mAlgInfo;
    public String mKeyWord;
    /**
     * Source tag. It is "recommend" from the BookStoreItem, DailyReadingItem, JSON and
     * BookStoreRecommendItem constructors and "search" from the SearchItem constructor. The other
     * constructors leave it null.
     */
    public String mFrom;
    /**
     * Only the RankingRightItem constructor sets this; every other constructor leaves it 0.
     */
    public int IsOutBook;

    /**
     * Id-only construction: every other field stays null or 0.
     */
    public ShowBookDetailItem(long qdBookId)
    {
        this.mQDBookId = qdBookId;
    }

    /**
     * This constructor and the other item constructors below skip all copying on a null item,
     * giving an object with id 0 instead of throwing.
     */
    public ShowBookDetailItem(BookStoreItem item)
    {
        if (item != null) {
            this.mQDBookId = item.BookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.AuthorName;
            this.mCategoryName = item.CategoryName;
            this.mDescription = item.Description;
            this.mWordsCount = item.WordsCount;
            this.mAlgInfo = item.AlgInfo;
            this.mFrom = "recommend";
        }
    }

    public ShowBookDetailItem(AuhtorBookListBean item)
    {
        if (item != null) {
            this.mQDBookId = item.getBookId();
            this.mBookName = item.getBookName();
            this.mAuthor = item.getAuthorName();
            this.mDescription = item.getDescription();
            this.mCategoryName = item.getCategoryName();
            this.mWordsCount = item.getWordsCount();
        }
    }

    public ShowBookDetailItem(SearchItem item)
    {
        if (item != null) {
            this.mQDBookId = item.BookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.AuthorName;
            this.mCategoryName = item.CategoryName;
            this.mDescription = item.Description;
            // The cast narrows the search item's word count to int, so a value outside int range
            // does not keep its value.
            this.mWordsCount = ((int)item.WordsCount);
            this.mAlgInfo = item.AlgInfo;
            // Only the SearchItem constructor fills mKeyWord.
            this.mKeyWord = item.keyword;
            this.mFrom = "search";
        }
    }

    public ShowBookDetailItem(BookListLastWeekDetailBookItem item)
    {
        if (item != null) {
            this.mQDBookId = item.QDBookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.AuthorName;
            this.mDescription = item.Des;
        }
    }

    public ShowBookDetailItem(DailyReadingItem item)
    {
        if (item != null) {
            this.mQDBookId = item.BookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.AuthorName;
            this.mCategoryName = item.SubCategoryName;
            this.mDescription = item.Description;
            this.mAlgInfo = item.AlgInfo;
            this.mFrom = "recommend";
        }
    }

    public ShowBookDetailItem(RecommentItem item)
    {
        if (item != null) {
            this.mQDBookId = item.BookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.AuthorName;
            this.mCategoryName = item.CategoryName;
            this.mDescription = item.Description;
        }
    }

    public ShowBookDetailItem(BookLostItem item)
    {
        if (item != null) {
            this.mQDBookId = item.BookId;
            this.mBookName = item.BookName;
        }
    }

    public ShowBookDetailItem(BookItem item)
    {
        if (item != null) {
            this.mQDBookId = item.QDBookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.Author;
        }
    }

    public ShowBookDetailItem(MissBookWeekItem item)
    {
        if (item != null) {
            this.mQDBookId = item.BookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.Author;
            this.mDescription = item.Description;
            this.mCategoryName = item.CategoryName;
            this.mWordsCount = item.WordsCount;
        }
    }

    public ShowBookDetailItem(RankingRightItem item)
    {
        if (item != null) {
            this.mQDBookId = item.BookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.AuthorName;
            this.mDescription = item.BookDescription;
            this.mCategoryName = item.BookCategory;
            this.mWordsCount = item.BookWords;
            this.IsOutBook = item.IsOutBook;
        }
    }

    public ShowBookDetailItem(BookStoreSanJiangItem item)
    {
        if (item != null) {
            this.mQDBookId = item.QDBookId;
            this.mBookName = item.BookName;
            this.mAuthor = item.AuthorName;
            this.mDescription = item.BookDescription;
            this.mCategoryName = item.BookCategory;
            this.mWordsCount = item.BookWords;
        }
    }

    /**
     * Missing keys give 0 for numbers and empty strings rather than null for text. So a JSON-built
     * item differs from an item-built one in which fields are null.
     */
    public ShowBookDetailItem(JSONObject item)
    {
        this.mQDBookId = item.optLong("BookId");
        this.mBookName = item.optString("BookName");
        this.mAuthor = item.optString("AuthorName");
        this.mCategoryName = item.optString("CategoryName");
        this.mDescription = item.optString("Description");
        this.mWordsCount = item.optInt("WordsCount");
        this.mAlgInfo = item.optString("AlgInfo");
        this.mFrom = "recommend";
    }

    public ShowBookDetailItem(BookStoreRecommendItem item)
    {
        if (item != null)
        {
            this.mQDBookId = item.getBookId();
            this.mBookName = item.getBookName();
            this.mAuthor = item.getAuthorName();
            this.mCategoryName = item.getCategoryName();
            this.mDescription = item.getDescription();
            this.mAlgInfo = item.getAlgInfo();
            this.mFrom = "recommend";
        }
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the ten fields in a fixed order: id as long, four strings, word count as int, three
     * strings, then IsOutBook as int. The Parcel constructor reads them back in exactly this
     * order, so adding or moving a field means changing both methods, or every later field reads
     * shifted data.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeLong(this.mQDBookId);
        parcel.writeString(this.mBookName);
        parcel.writeString(this.mAuthor);
        parcel.writeString(this.mCategoryName);
        parcel.writeString(this.mDescription);
        parcel.writeInt(this.mWordsCount);
        parcel.writeString(this.mAlgInfo);
        parcel.writeString(this.mKeyWord);
        parcel.writeString(this.mFrom);
        parcel.writeInt(this.IsOutBook);
    }

    /**
     * Rebuilds an item in the same order writeToParcel uses; strings written as null come back as
     * null.
     */
    public ShowBookDetailItem(Parcel parcel)
    {
        this.mQDBookId = parcel.readLong();
        this.mBookName = parcel.readString();
        this.mAuthor = parcel.readString();
        this.mCategoryName = parcel.readString();
        this.mDescription = parcel.readString();
        this.mWordsCount = parcel.readInt();
        this.mAlgInfo = parcel.readString();
        this.mKeyWord = parcel.readString();
        this.mFrom = parcel.readString();
        this.IsOutBook = parcel.readInt();
    }

    /**
     * Android looks up this static field by name to unmarshal the class; createFromParcel hands
     * the parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<ShowBookDetailItem> CREATOR = new Parcelable.Creator<ShowBookDetailItem>()
    {
        public ShowBookDetailItem createFromParcel(Parcel parcel)
        {
            return new ShowBookDetailItem(parcel);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        public ShowBookDetailItem[] newArray(int size)
        {
            return new ShowBookDetailItem[size];
        }
    };

}
