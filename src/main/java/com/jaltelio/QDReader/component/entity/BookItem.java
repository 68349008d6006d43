/*
 * Holds one bookshelf entry and moves it between four forms: a database row, a server JSON record,
 * an Android Parcel, and the in-memory fields the rest of the app reads. A row can be read by
 * column name or through a parallel array of column names. getContentValues writes back under the
 * same column names, so a saved item can be reloaded by either cursor constructor. The JSON
 * constructor stamps the current user and time and picks the newest chapter from two sets of
 * server fields. writeToParcel and the Parcel constructor share one fixed field order, while
 * isOffline and isSeriesBook query BookShelfManager by BookId instead of reading fields of this
 * object.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

public class BookItem implements Parcelable
{
	/**
	 * Codes stored in Status; the only one this class assigns is STATUS_ADDED, through the field
	 * default and the JSON constructor.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_PREVIEWED = -4;
	public static final int STATUS_DELETED = -3;
	public static final int STATUS_MOVED = -2;
	public static final int STATUS_ADDED = -1;

	public long QDUserId;
	/**
	 * Local key passed to BookShelfManager by isOffline and isSeriesBook; the JSON constructor
	 * leaves it 0 and puts the server "BookId" into QDBookId instead.
	 */
	public int BookId;
	public long QDBookId;
	public String BookName;
	public String Cover;
	public String FilePath;
	/**
	 * Compared, ignoring case, against "audio" and "comic" in getQDBookType; the JSON constructor
	 * keeps "qd" for any BookType other than 2.
	 */
	public String Type = "qd";
	public String BookStatus;
	public int Status = -1;
	public int CategoryId;
	public int QDCategoryId;
	public String Author;
	public long Position;
	public int Position2;
	/**
	 * Set to 1 by the no-argument and JSON constructors; the cursor constructors take it from the
	 * row, and the array-driven one leaves 0 when no Position3 column is listed.
	 */
	public int Position3;
	public int StartScrollY;
	// the row position a list shows the book at
	public int Pos;
	public String LastReadTimeString;
	public String PercentString;
	public float ReadPercent;
	public long FileSize;
	public long LastReadTime;
	public int IsGeneratedChapter;
	public long LastChapterId;
	public String LastChapterName;
	public long LastChapterTime;
	public String LastChapterTimeStr;
	public int UnReadChapter;
	public int AddSource;
	public long SortTime;
	public long OpTime ;
	public int IsTop;
	/**
	 * Travels through a parcel as one byte but is never written to the database; the int IsChecked
	 * below is carried by neither.
	 */
	public boolean isChecked = false;
	private int qdBookType;
	/**
	 * Filled only from JSON and parcels and returned by getOffline; isOffline ignores it and reads
	 * the shelf setting instead.
	 */
	private int IsOffline;
	public int IsVip;
	public int EnableVoteMonth;
	public int EnableDonate;
	public int IsChecked;
	public long Adid;
	/**
	 * -1 means no source book was given, and the JSON constructor uses -1 as its fallback; it is
	 * not among the columns getContentValues writes.
	 */
	public long SourceBookId = -1L;
	public int BookCategoryId;
	public String BookCategoryName;
	public int BookSubCategoryId;
	public String BookSubCategoryName;
	public int IsPublication;
	public int IsJingPai;
	public int WholeSale;
	/**
	 * -1 means unset; the JSON constructor passes -1 as the fallback when the key is missing.
	 */
	public int FreeType = -1;

	/**
	 * Starts a fresh entry for the signed-in user; OpTime and SortTime come from two separate
	 * clock reads, so they can differ by a millisecond.
	 */
	public BookItem()
	{
		this.Position3 = 1;
		this.OpTime = System.currentTimeMillis();
		this.QDUserId = QDUserManager.getInstance().getUserId();
		this.SortTime = System.currentTimeMillis();
	}

	/**
	 * Reads each column by name from the cursor's current row, so the query's projection has to
	 * include every name used here. It calls Object's constructor rather than the no-argument one,
	 * so QDUserId, OpTime and Position3 come only from the row. Adid, SourceBookId, IsVip and the
	 * other fields not read here keep their declaration defaults.
	 */
	public BookItem(Cursor c)
	{
		super();
		this.BookId = c.getInt(c.getColumnIndex("BookId"));
		this.QDBookId = c.getLong(c.getColumnIndex("QDBookId"));
		this.BookName = c.getString(c.getColumnIndex("BookName"));
		this.Cover = c.getString(c.getColumnIndex("Cover"));
		this.FilePath = c.getString(c.getColumnIndex("FilePath"));
		this.Position = c.getInt(c.getColumnIndex("Position"));
		this.Position2 = c.getInt(c.getColumnIndex("Position2"));
		this.Position3 = c.getInt(c.getColumnIndex("Position3"));
		this.StartScrollY = c.getInt(c.getColumnIndex("StartScrollY"));
		this.Type = c.getString(c.getColumnIndex("Type"));
		this.FileSize = c.getLong(c.getColumnIndex("FileSize"));
		this.ReadPercent = c.getFloat(c.getColumnIndex("ReadPercent"));
		this.LastReadTime = c.getLong(c.getColumnIndex("LastReadTime"));
		this.CategoryId = c.getInt(c.getColumnIndex("CategoryId"));
		this.Author = c.getString(c.getColumnIndex("Author"));
		this.QDUserId = c.getLong(c.getColumnIndex("QDUserId"));
		this.Status = c.getInt(c.getColumnIndex("Status"));

		this.BookStatus = c.getString(c.getColumnIndex("BookStatus"));
		this.IsGeneratedChapter = c.getInt(c.getColumnIndex("IsGeneratedChapter"));
		this.LastChapterId = c.getLong(c.getColumnIndex("LastChapterId"));
		this.LastChapterName = c.getString(c.getColumnIndex("LastChapterName"));
		this.LastChapterTime = c.getLong(c.getColumnIndex("LastChapterTime"));
		this.UnReadChapter = c.getInt(c.getColumnIndex("UnReadChapter"));

		this.AddSource = c.getInt(c.getColumnIndex("AddSource"));
		this.SortTime = c.getLong(c.getColumnIndex("SortTime"));
		this.OpTime = c.getLong(c.getColumnIndex("OpTime"));
		this.IsTop = c.getInt(c.getColumnIndex("IsTop"));

		this.BookCategoryId = c.getInt(c.getColumnIndex("BookCategoryId"));
		this.BookCategoryName = c.getString(c.getColumnIndex("BookCategoryName"));
		this.BookSubCategoryId = c.getInt(c.getColumnIndex("BookSubCategoryId"));
		this.BookSubCategoryName = c.getString(c.getColumnIndex("BookSubCategoryName"));
		this.IsPublication = c.getInt(c.getColumnIndex("IsPublication"));
		this.IsJingPai = c.getInt(c.getColumnIndex("IsJingPai"));
		this.WholeSale = c.getInt(c.getColumnIndex("WholeSale"));
		this.FreeType = c.getInt(c.getColumnIndex("FreeType"));
	}

	/**
	 * Reads only the columns listed in tempCI, where tempCI[i] names cursor column i, so the array
	 * must follow the query's column order. Names match ignoring case, unknown names are skipped,
	 * and a repeated name lets the later column win. Unlike the by-name constructor this one also
	 * reads Adid; unlisted fields keep their defaults, for example Type stays "qd".
	 */
	public BookItem(Cursor c, String[] tempCI)
	{
		super();
		for (int i = 0; i < tempCI.length; i++)
		{
			String ci = tempCI[i];

			if (ci.equalsIgnoreCase("BookId"))
			{
				this.BookId = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("QDBookId"))
			{
				this.QDBookId = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("BookName"))
			{
				this.BookName = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("Cover"))
			{
				this.Cover = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("FilePath"))
			{
				this.FilePath = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("Position"))
			{
				this.Position = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("Position2"))
			{
				this.Position2 = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("Position3"))
			{
				this.Position3 = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("StartScrollY"))
			{
				this.StartScrollY = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("Type"))
			{
				this.Type = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("FileSize"))
			{
				this.FileSize = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("ReadPercent"))
			{
				this.ReadPercent = c.getFloat(i);
			}
			else if (ci.equalsIgnoreCase("LastReadTime"))
			{
				this.LastReadTime = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("CategoryId"))
			{
				this.CategoryId = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("Author"))
			{
				this.Author = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("QDUserId"))
			{
				this.QDUserId = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("Status"))
			{
				this.Status = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("BookStatus"))
			{
				this.BookStatus = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("IsGeneratedChapter"))
			{
				this.IsGeneratedChapter = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("LastChapterId"))
			{
				this.LastChapterId = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("LastChapterName"))
			{
				this.LastChapterName = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("LastChapterTime"))
			{
				this.LastChapterTime = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("UnReadChapter"))
			{
				this.UnReadChapter = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("AddSource"))
			{
				this.AddSource = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("SortTime"))
			{
				this.SortTime = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("IsTop"))
			{
				this.IsTop = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("OpTime"))
			{
				this.OpTime = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("Adid"))
			{
				this.Adid = c.getLong(i);
			}
			else if (ci.equalsIgnoreCase("BookCategoryId"))
			{
				this.BookCategoryId = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("BookCategoryName"))
			{
				this.BookCategoryName = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("BookSubCategoryId"))
			{
				this.BookSubCategoryId = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("BookSubCategoryName"))
			{
				this.BookSubCategoryName = c.getString(i);
			}
			else if (ci.equalsIgnoreCase("IsPublication"))
			{
				this.IsPublication = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("IsJingPai"))
			{
				this.IsJingPai = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("WholeSale"))
			{
				this.WholeSale = c.getInt(i);
			}
			else if (ci.equalsIgnoreCase("FreeType"))
			{
				this.FreeType = c.getInt(i);
			}
		}
	}

	/**
	 * Builds an entry from a server book record, and a null object leaves every field at its
	 * declaration default. Any exception is logged and swallowed, so fields assigned before it
	 * stay set and the rest keep their defaults.
	 */
	public BookItem(JSONObject object)
	{
		super();
		try
		{
			if (object != null)
			{
				// The server's BookId goes into QDBookId; the local BookId stays 0.
				this.QDBookId = object.optLong("BookId");
				this.BookName = object.optString("BookName");
				// BookType 1 gives "qd" and 2 gives "audio"; any other value, including a missing
				// key read as 0, leaves the default "qd".
				int bookType = object.optInt("BookType");

				if (bookType == 1)
				{
					this.Type = "qd";
				} else if (bookType == 2)
				{
					this.Type = "audio";
				}

				// A new server book gets no shelf group, the STATUS_ADDED code, a Position3 of 1
				// and the current user, matching the no-argument constructor.
				this.CategoryId = 0;
				this.Status = -1;
				this.Position3 = 1;
				this.QDUserId = QDUserManager.getInstance().getUserId();

				this.Author = object.optString("Author");
				this.BookStatus = object.optString("BookStatus");

				this.OpTime = System.currentTimeMillis();
				this.SortTime = System.currentTimeMillis();
				this.IsOffline = object.optInt("IsOffline");
				this.IsPublication = object.optInt("IsPublication");
				this.IsJingPai = object.optInt("IsJingPai");
				this.WholeSale = object.optInt("WholeSale");
				this.IsVip = object.optInt("IsVip");
				this.EnableVoteMonth = object.optInt("EnableVoteMonth");
				this.EnableDonate = object.optInt("EnableDonate");
				// When an AudioInfo key exists, Adid is taken only from that nested object and
				// stays 0 if the object or its Adid is absent; the top-level Adid is read only
				// when AudioInfo is missing.
				if (object.has("AudioInfo")) {
					JSONObject audioJson = object.optJSONObject("AudioInfo");
					if (audioJson != null) {
						if (audioJson.has("Adid")) {
							this.Adid = audioJson.optLong("Adid");
						}
					}
				} else {
					this.Adid = object.optLong("Adid");
				}
				this.SourceBookId = object.optLong("SourceBookId", -1L);

				// Keeps whichever chapter update is newer. For example, LastChapterUpdateTime 1200
				// against LastVipChapterUpdateTime 900 takes the free-chapter fields, while equal
				// times, including both keys missing (0 and 0), take the VIP fields.
				if (object.optLong("LastChapterUpdateTime") > object.optLong("LastVipChapterUpdateTime"))
				{
					this.LastChapterId = object.optLong("LastUpdateChapterID");
					this.LastChapterName = object.optString("LastUpdateChapterName");
					this.LastChapterTime = object.optLong("LastChapterUpdateTime");
				} else
				{
					this.LastChapterId = object.optLong("LastVipUpdateChapterId");
					this.LastChapterName = object.optString("LastVipUpdateChapterName");
					this.LastChapterTime = object.optLong("LastVipChapterUpdateTime");
				}
				// The record's CategoryId and SubCategoryId land in the BookCategory and
				// BookSubCategory fields, not in CategoryId, which was set to 0 above.
				this.BookCategoryId = object.optInt("CategoryId");
				this.BookCategoryName = object.optString("CategoryName");
				this.BookSubCategoryId = object.optInt("SubCategoryId");
				this.BookSubCategoryName = object.optString("SubCategoryName");
				this.FreeType = object.optInt("FreeType", -1);
			}
		} catch (Exception e)
		{
			Logger.exception(e);
		}
	}

	/**
	 * Uses the same column names the cursor constructors read, so a row inserted from these values
	 * can be loaded back. Display strings, Pos, isChecked, QDCategoryId, IsOffline, IsVip,
	 * EnableVoteMonth, EnableDonate and SourceBookId are not written.
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("BookId", BookId);
		values.put("QDBookId", QDBookId);
		values.put("BookName", BookName);
		values.put("FilePath", FilePath);
		values.put("Cover", Cover);
		values.put("Type", Type);
		values.put("Position", Position);
		values.put("Position2", Position2);
		values.put("Position3", Position3);
		values.put("StartScrollY", StartScrollY);

		values.put("LastReadTime", LastReadTime);
		values.put("ReadPercent", ReadPercent);
		values.put("FileSize", FileSize);
		values.put("CategoryId", CategoryId);
		values.put("Author", Author);
		values.put("QDUserId", QDUserId);
		values.put("Status", Status);
		values.put("BookStatus", BookStatus);
		values.put("IsGeneratedChapter", IsGeneratedChapter);
		values.put("LastChapterId", LastChapterId);
		values.put("LastChapterName", LastChapterName);
		values.put("LastChapterTime", LastChapterTime);
		values.put("UnReadChapter", UnReadChapter);
		values.put("AddSource", AddSource);
		values.put("SortTime", SortTime);
		values.put("IsTop", IsTop);
		values.put("OpTime", OpTime);
		values.put("Adid",Adid);

		values.put("BookCategoryId", BookCategoryId);
		values.put("BookCategoryName", BookCategoryName);
		values.put("BookSubCategoryId", BookSubCategoryId);
		values.put("BookSubCategoryName", BookSubCategoryName);
		values.put("IsPublication",IsPublication);
		values.put("IsJingPai",IsJingPai);
		values.put("WholeSale",WholeSale);
		values.put("FreeType", FreeType);

		return values;
	}

	/**
	 * These flags count as set only when the stored value is exactly 1; 0, 2 or any other value
	 * reads as false.
	 */
	public boolean isPublication()
	{
		return IsPublication == 1;
	}

	public boolean isJingPai()
	{
		return IsJingPai == 1;
	}

	public int getIsPublication(){
	   return  IsPublication;
	}

	public int getIsJingPai(){
		return  IsJingPai;
	}

	public boolean isWholeSale()
	{
		return WholeSale == 1;
	}

	public int getIsWholeSale()
	{
		return WholeSale;
	}

	/**
	 * Reads the per-book IsOffline setting that BookShelfManager keeps under BookId, not the
	 * IsOffline field. A null or empty setting gives false, "1" gives true and any other number
	 * gives false. A non-numeric string makes Integer.valueOf throw NumberFormatException.
	 */
	public boolean isOffline(){
		boolean isOffline = false;
		String _isOffline = BookShelfManager.getInstance().getBookSetting(BookId, "IsOffline");
		if (!TextUtils.isEmpty(_isOffline)){
			isOffline = Integer.valueOf(_isOffline) == 1;
		}
		return isOffline;
	}

	/**
	 * Returns the field filled from JSON or a parcel, which can differ from the shelf setting that
	 * isOffline reports.
	 */
	public int getOffline(){
		return IsOffline;
	}

	public int getFreeType() {
		return FreeType;
	}

	public void setFreeType(int FreeType)
	{
		this.FreeType = FreeType;
	}


	/**
	 * Lets Android rebuild items from a parcel by handing it to the Parcel constructor.
	 */
	public static final Parcelable.Creator<BookItem> CREATOR = new Parcelable.Creator<BookItem>()
	{
		@Override
		public BookItem createFromParcel(Parcel in)
		{
			return new BookItem(in);
		}

		@Override
		public BookItem[] newArray(int size)
		{
			return new BookItem[size];
		}
	};

	/**
	 * No file descriptors are written, so this reports 0.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes fields in a fixed order that the Parcel constructor reads back one for one. Adding,
	 * removing or reordering a write without the matching read shifts every later value into the
	 * wrong field. Pos, IsChecked and qdBookType are not carried.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(BookId);
		dest.writeLong(QDBookId);
		dest.writeString(BookName);
		dest.writeString(FilePath);
		dest.writeString(Cover);
		dest.writeString(Type);
		dest.writeLong(Position);
		dest.writeInt(Position2);
		dest.writeInt(Position3);
		dest.writeInt(StartScrollY);

		dest.writeLong(LastReadTime);
		dest.writeFloat(ReadPercent);
		dest.writeLong(FileSize);
		dest.writeInt(CategoryId);
		dest.writeString(Author);
		dest.writeLong(QDUserId);
		dest.writeInt(Status);
		dest.writeString(BookStatus);
		dest.writeInt(IsGeneratedChapter);
		dest.writeLong(LastChapterId);
		dest.writeString(LastChapterName);
		dest.writeLong(LastChapterTime);
		dest.writeString(LastChapterTimeStr);
		dest.writeString(PercentString);
		dest.writeString(LastReadTimeString);
		dest.writeInt(UnReadChapter);
		dest.writeInt(AddSource);
		dest.writeLong(SortTime);
		dest.writeInt(IsTop);
		dest.writeLong(OpTime);
		dest.writeInt(QDCategoryId);
		// The boolean goes out as one byte, 1 or 0, and any nonzero byte reads back as true.
		dest.writeByte((byte) (isChecked ? 1 : 0));
		dest.writeInt(IsOffline);
		dest.writeInt(IsPublication);
		dest.writeInt(IsJingPai);
		dest.writeInt(WholeSale);
		dest.writeInt(IsVip);
		dest.writeInt(EnableVoteMonth);
		dest.writeInt(EnableDonate);
		dest.writeLong(Adid);
		dest.writeLong(SourceBookId);
		dest.writeInt(BookCategoryId);
		dest.writeString(BookCategoryName);
		dest.writeInt(BookSubCategoryId);
		dest.writeString(BookSubCategoryName);
		dest.writeInt(FreeType);
	}

	/**
	 * Reads in exactly the order writeToParcel wrote; the no-argument constructor is not run, so
	 * the user id and times come only from the parcel.
	 */
	protected BookItem(Parcel in)
	{
		this.BookId = in.readInt();
		this.QDBookId = in.readLong();
		this.BookName = in.readString();
		this.FilePath = in.readString();
		this.Cover = in.readString();
		this.Type = in.readString();
		this.Position = in.readLong();
		this.Position2 = in.readInt();
		this.Position3 = in.readInt();
		this.StartScrollY = in.readInt();

		this.LastReadTime = in.readLong();
		this.ReadPercent = in.readFloat();
		this.FileSize = in.readLong();
		this.CategoryId = in.readInt();
		this.Author = in.readString();
		this.QDUserId = in.readLong();
		this.Status = in.readInt();
		this.BookStatus = in.readString();
		this.IsGeneratedChapter = in.readInt();
		this.LastChapterId = in.readLong();
		this.LastChapterName = in.readString();
		this.LastChapterTime = in.readLong();
		this.LastChapterTimeStr = in.readString();
		this.PercentString = in.readString();
		this.LastReadTimeString = in.readString();
		this.UnReadChapter = in.readInt();
		this.AddSource = in.readInt();
		this.SortTime = in.readLong();
		this.IsTop = in.readInt();
		this.OpTime = in.readLong();
		this.QDCategoryId = in.readInt();
		this.isChecked = in.readByte() != 0;
		this.IsOffline = in.readInt();
		this.IsPublication = in.readInt();
		this.IsJingPai = in.readInt();
		this.WholeSale = in.readInt();
		this.IsVip = in.readInt();
		this.EnableVoteMonth = in.readInt();
		this.EnableDonate = in.readInt();
		this.Adid = in.readLong();
		this.SourceBookId = in.readLong();
		this.BookCategoryId = in.readInt();
		this.BookCategoryName = in.readString();
		this.BookSubCategoryId = in.readInt();
		this.BookSubCategoryName = in.readString();
		this.FreeType = in.readInt();
	}

	/**
	 * Asks BookShelfManager about the local BookId; the SourceBookId field is not consulted.
	 */
	public boolean isSeriesBook()
	{
		return BookShelfManager.getInstance().hasSourceBook(BookId);
	}

	/**
	 * 获取QDBookType的值
	 */
	public int getQDBookType()
	{
		// Type is checked before the publication flag. An item with Type "comic" and IsPublication
		// 1 returns COMIC, only an item of any other Type with IsPublication 1 returns
		// PUBLICATION, and the rest fall through to TEXT.
		if ("audio".equalsIgnoreCase(Type))
		{
			return QDBookType.AUDIO.getValue();

		} else if ("comic".equalsIgnoreCase(Type))
		{
			return QDBookType.COMIC.getValue();
		} else if (isPublication())
		{
			return QDBookType.PUBLICATION.getValue();
		}
		return QDBookType.TEXT.getValue();
	}
}
