/*
 * Maps Comic objects to rows of the COMIC table through greenDAO. createTable and dropTable build
 * and remove the 32-column table. Properties gives each column an ordinal, and that ordinal must
 * match the CREATE TABLE order, the bind positions and the cursor positions below. On insert or
 * update the base DAO calls bindValues, which puts each field at parameter ordinal+1; on query it
 * calls readEntity or readKey with a cursor offset, and each read takes column offset+ordinal.
 * After an insert, the new row id is written back into the entity's _id.
 */
package com.dalsator.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.comic.entity.Comic;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by the nullable Long _id. A Comic whose _id is null on insert gets its id from SQLite, and
 * updateKeyAfterInsert stores that id on the object.
 */
public class ComicDao extends AbstractDao<Comic, Long> {

    /**
     * Table name as used in the DDL strings below, which spell "COMIC" out again rather than
     * reading this constant, so a rename must touch both.
     */
    public static final String TABLENAME = "COMIC";

    /**
     * 属性，对数据库表中每个字段的封装
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal; it must equal the column's place in
         * createTable, minus one from its bind index, and its cursor offset in readComic and
         * readInto. Only Id is marked as primary key, and "_id" is both its property and column
         * name.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ComicId = new Property(1, String.class, "comicId", false, "COMIC_ID");
        public final static Property ComicName = new Property(2, String.class, "comicName", false, "COMIC_NAME");
        public final static Property ChapterCount = new Property(3, int.class, "chapterCount", false, "CHAPTER_COUNT");
        public final static Property ComicSize = new Property(4, long.class, "comicSize", false, "COMIC_SIZE");
        public final static Property ComicStatus = new Property(5, int.class, "comicStatus", false, "COMIC_STATUS");
        public final static Property PayType = new Property(6, int.class, "payType", false, "PAY_TYPE");
        public final static Property BuyType = new Property(7, int.class, "buyType", false, "BUY_TYPE");
        /**
         * The one BLOB column; it is stored and read back as raw bytes with no parsing here.
         */
        public final static Property ChapterInfo = new Property(8, byte[].class, "chapterInfo", false, "CHAPTER_INFO");
        public final static Property SectionCount = new Property(9, int.class, "sectionCount", false, "SECTION_COUNT");
        /**
         * Java boolean with no SQLite type of its own, so it is stored as an INTEGER 1 or 0; see
         * the bind and read code.
         */
        public final static Property IsChapterSplit = new Property(10, boolean.class, "isChapterSplit", false, "IS_CHAPTER_SPLIT");
        public final static Property UpdateTime = new Property(11, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ComicCoverUrl = new Property(12, String.class, "comicCoverUrl", false, "COMIC_COVER_URL");
        public final static Property Type = new Property(13, int.class, "type", false, "TYPE");
        public final static Property Author = new Property(14, String.class, "author", false, "AUTHOR");
        public final static Property Discount = new Property(15, int.class, "discount", false, "DISCOUNT");
        public final static Property DiscountStart = new Property(16, long.class, "discountStart", false, "DISCOUNT_START");
        public final static Property DiscountEnd = new Property(17, long.class, "discountEnd", false, "DISCOUNT_END");
        public final static Property IsMonthly = new Property(18, int.class, "isMonthly", false, "IS_MONTHLY");
        public final static Property MonthlyStart = new Property(19, long.class, "monthlyStart", false, "MONTHLY_START");
        public final static Property MonthlyEnd = new Property(20, long.class, "monthlyEnd", false, "MONTHLY_END");
        public final static Property ErrorMsg = new Property(21, String.class, "errorMsg", false, "ERROR_MSG");
        public final static Property ErrorCode = new Property(22, int.class, "errorCode", false, "ERROR_CODE");
        public final static Property CheckLevel = new Property(23, int.class, "checkLevel", false, "CHECK_LEVEL");
        public final static Property SpecialFree = new Property(24, int.class, "specialFree", false, "SPECIAL_FREE");
        public final static Property SpecialFreeStart = new Property(25, long.class, "specialFreeStart", false, "SPECIAL_FREE_START");
        public final static Property SpecialFreeEnd = new Property(26, long.class, "specialFreeEnd", false, "SPECIAL_FREE_END");
        public final static Property CommentCount = new Property(27, long.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property LastUpdateSectionId = new Property(28, String.class, "lastUpdateSectionId", false, "LAST_UPDATE_SECTION_ID");
        public final static Property LastUpdateSectionName = new Property(29, String.class, "lastUpdateSectionName", false, "LAST_UPDATE_SECTION_NAME");
        public final static Property LastUpdateSectionUpdateTime = new Property(30, long.class, "lastUpdateSectionUpdateTime", false, "LAST_UPDATE_SECTION_UPDATE_TIME");
        public final static Property IsVip = new Property(31, int.class, "IsVip", false, "IS_VIP");
    }


    /**
     * The base class takes the statements and identity scope from config; nothing else is set up
     * here.
     */
    public ComicDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 建表语句
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "COMIC" and is a
        // no-op when the table exists; with false it fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Nullable columns are exactly those whose Java type can hold null (Long, String, byte[]).
        // Every primitive field maps to INTEGER NOT NULL. "_id" INTEGER PRIMARY KEY makes _id the
        // SQLite rowid, which is why the rowid from an insert can serve as the key.
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"COMIC_ID\" TEXT," + // 1: comicId
                "\"COMIC_NAME\" TEXT," + // 2: comicName
                "\"CHAPTER_COUNT\" INTEGER NOT NULL ," + // 3: chapterCount
                "\"COMIC_SIZE\" INTEGER NOT NULL ," + // 4: comicSize
                "\"COMIC_STATUS\" INTEGER NOT NULL ," + // 5: comicStatus
                "\"PAY_TYPE\" INTEGER NOT NULL ," + // 6: payType
                "\"BUY_TYPE\" INTEGER NOT NULL ," + // 7: buyType
                "\"CHAPTER_INFO\" BLOB," + // 8: chapterInfo
                "\"SECTION_COUNT\" INTEGER NOT NULL ," + // 9: sectionCount
                "\"IS_CHAPTER_SPLIT\" INTEGER NOT NULL ," + // 10: isChapterSplit
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 11: updateTime
                "\"COMIC_COVER_URL\" TEXT," + // 12: comicCoverUrl
                "\"TYPE\" INTEGER NOT NULL ," + // 13: type
                "\"AUTHOR\" TEXT," + // 14: author
                "\"DISCOUNT\" INTEGER NOT NULL ," + // 15: discount
                "\"DISCOUNT_START\" INTEGER NOT NULL ," + // 16: discountStart
                "\"DISCOUNT_END\" INTEGER NOT NULL ," + // 17: discountEnd
                "\"IS_MONTHLY\" INTEGER NOT NULL ," + // 18: isMonthly
                "\"MONTHLY_START\" INTEGER NOT NULL ," + // 19: monthlyStart
                "\"MONTHLY_END\" INTEGER NOT NULL ," + // 20: monthlyEnd
                "\"ERROR_MSG\" TEXT," + // 21: errorMsg
                "\"ERROR_CODE\" INTEGER NOT NULL ," + // 22: errorCode
                "\"CHECK_LEVEL\" INTEGER NOT NULL ," + // 23: checkLevel
                "\"SPECIAL_FREE\" INTEGER NOT NULL ," + // 24: specialFree
                "\"SPECIAL_FREE_START\" INTEGER NOT NULL ," + // 25: specialFreeStart
                "\"SPECIAL_FREE_END\" INTEGER NOT NULL ," + // 26: specialFreeEnd
                "\"COMMENT_COUNT\" INTEGER NOT NULL ," + // 27: commentCount
                "\"LAST_UPDATE_SECTION_ID\" TEXT," + // 28: lastUpdateSectionId
                "\"LAST_UPDATE_SECTION_NAME\" TEXT," + // 29: lastUpdateSectionName
                "\"LAST_UPDATE_SECTION_UPDATE_TIME\" INTEGER NOT NULL ," + // 30: lastUpdateSectionUpdateTime
                "\"IS_VIP\" INTEGER NOT NULL );"); // 31: isVip
    }

    /**
     * 删除表
     */
    public static void dropTable(Database db, boolean ifExist) {
        // With ifExist false, dropping a table that is not there raises an SQL error; with true it
        // is silently skipped.
        String sql = "DROP TABLE " + (ifExist ? "IF EXISTS " : "") + "\"COMIC\"";
        db.execSQL(sql);
    }

    /**
     * 绑定列和属性
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comic entity) {
        // Both bindValues overloads hand off to bindComic overloads with identical bodies, so any
        // column change must be made in both bindComic methods.
        bindComic(stmt, entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Comic entity) {
        // This overload receives greenDAO's database-agnostic statement wrapper; the one above
        // receives Android's SQLiteStatement directly.
        bindComic(stmt, entity);
    }

    /**
     * 绑定属性
     */
    protected final void bindComic(DatabaseStatement stmt, Comic entity) {
        // Statements are reused across rows, so stale values from the previous entity must be
        // cleared first. Cleared parameters read as NULL, which is how every skipped null field
        // below ends up stored as NULL.
        stmt.clearBindings();

        // A null _id leaves parameter 1 as NULL, so on insert SQLite assigns the next rowid.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(2, comicId);
        }

        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(3, comicName);
        }
        // Primitive getters cannot return null, so these are bound unconditionally, matching the
        // NOT NULL columns. int values widen to long without loss.
        stmt.bindLong(4, entity.getChapterCount());
        stmt.bindLong(5, entity.getComicSize());
        stmt.bindLong(6, entity.getComicStatus());
        stmt.bindLong(7, entity.getPayType());
        stmt.bindLong(8, entity.getBuyType());

        // A null array leaves CHAPTER_INFO as NULL rather than an empty blob, so readers see null
        // again, not a zero-length array.
        byte[] chapterInfo = entity.getChapterInfo();
        if (chapterInfo != null) {
            stmt.bindBlob(9, chapterInfo);
        }
        stmt.bindLong(10, entity.getSectionCount());
        // For example, isChapterSplit true binds 1 at parameter 11, and readComic turns that back
        // into true because 1 != 0.
        stmt.bindLong(11, entity.getIsChapterSplit() ? 1L : 0L);
        stmt.bindLong(12, entity.getUpdateTime());

        String comicCoverUrl = entity.getComicCoverUrl();
        if (comicCoverUrl != null) {
            stmt.bindString(13, comicCoverUrl);
        }
        stmt.bindLong(14, entity.getType());

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(15, author);
        }
        stmt.bindLong(16, entity.getDiscount());
        stmt.bindLong(17, entity.getDiscountStart());
        stmt.bindLong(18, entity.getDiscountEnd());
        stmt.bindLong(19, entity.getIsMonthly());
        stmt.bindLong(20, entity.getMonthlyStart());
        stmt.bindLong(21, entity.getMonthlyEnd());

        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(22, errorMsg);
        }
        stmt.bindLong(23, entity.getErrorCode());
        stmt.bindLong(24, entity.getCheckLevel());
        stmt.bindLong(25, entity.getSpecialFree());
        stmt.bindLong(26, entity.getSpecialFreeStart());
        stmt.bindLong(27, entity.getSpecialFreeEnd());
        stmt.bindLong(28, entity.getCommentCount());

        String lastUpdateSectionId = entity.getLastUpdateSectionId();
        if (lastUpdateSectionId != null) {
            stmt.bindString(29, lastUpdateSectionId);
        }

        String lastUpdateSectionName = entity.getLastUpdateSectionName();
        if (lastUpdateSectionName != null) {
            stmt.bindString(30, lastUpdateSectionName);
        }
        stmt.bindLong(31, entity.getLastUpdateSectionUpdateTime());
        // Last parameter is 32, one above IsVip's ordinal 31; the statement built by the base DAO
        // must have exactly this many placeholders.
        stmt.bindLong(32, entity.getIsVip());
    }

    /**
     * Same column order and null handling as the DatabaseStatement version above; the two must
     * stay in step or rows written through one path will differ from the other.
     */
    protected final void bindComic(SQLiteStatement stmt, Comic entity) {
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(2, comicId);
        }

        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(3, comicName);
        }
        stmt.bindLong(4, entity.getChapterCount());
        stmt.bindLong(5, entity.getComicSize());
        stmt.bindLong(6, entity.getComicStatus());
        stmt.bindLong(7, entity.getPayType());
        stmt.bindLong(8, entity.getBuyType());

        byte[] chapterInfo = entity.getChapterInfo();
        if (chapterInfo != null) {
            stmt.bindBlob(9, chapterInfo);
        }
        stmt.bindLong(10, entity.getSectionCount());
        stmt.bindLong(11, entity.getIsChapterSplit() ? 1L : 0L);
        stmt.bindLong(12, entity.getUpdateTime());

        String comicCoverUrl = entity.getComicCoverUrl();
        if (comicCoverUrl != null) {
            stmt.bindString(13, comicCoverUrl);
        }
        stmt.bindLong(14, entity.getType());

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(15, author);
        }
        stmt.bindLong(16, entity.getDiscount());
        stmt.bindLong(17, entity.getDiscountStart());
        stmt.bindLong(18, entity.getDiscountEnd());
        stmt.bindLong(19, entity.getIsMonthly());
        stmt.bindLong(20, entity.getMonthlyStart());
        stmt.bindLong(21, entity.getMonthlyEnd());

        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(22, errorMsg);
        }
        stmt.bindLong(23, entity.getErrorCode());
        stmt.bindLong(24, entity.getCheckLevel());
        stmt.bindLong(25, entity.getSpecialFree());
        stmt.bindLong(26, entity.getSpecialFreeStart());
        stmt.bindLong(27, entity.getSpecialFreeEnd());
        stmt.bindLong(28, entity.getCommentCount());

        String lastUpdateSectionId = entity.getLastUpdateSectionId();
        if (lastUpdateSectionId != null) {
            stmt.bindString(29, lastUpdateSectionId);
        }

        String lastUpdateSectionName = entity.getLastUpdateSectionName();
        if (lastUpdateSectionName != null) {
            stmt.bindString(30, lastUpdateSectionName);
        }
        stmt.bindLong(31, entity.getLastUpdateSectionUpdateTime());
        stmt.bindLong(32, entity.getIsVip());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key lives in the first column of the entity's block, so reading it needs only the
        // offset.
        return readId(cursor, offset);
    }

    public Long readId(Cursor cursor, int offset) {
        // Returns null for a NULL _id, which happens for example in an outer-joined row with no
        // matching COMIC row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 通过cursor进行数据读取
     */
    @Override
    public Comic readEntity(Cursor cursor, int offset) {
        // Builds a new object; the three-argument readEntity below fills an existing one instead.
        return readComic(cursor, offset);
    }

    public Comic readComic(Cursor cursor, int offset) {
        // Arguments follow the Comic constructor's parameter order, which must match the ordinals.
        // offset lets the columns sit anywhere in a wider row, e.g. with offset 32 the author is
        // read from column 46. Only nullable columns are checked with isNull; a NULL in a
        // primitive column would come back from getInt or getLong as 0.
        Comic entity = new Comic(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // comicId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicName
                cursor.getInt(offset + 3), // chapterCount
                cursor.getLong(offset + 4), // comicSize
                cursor.getInt(offset + 5), // comicStatus
                cursor.getInt(offset + 6), // payType
                cursor.getInt(offset + 7), // buyType
                cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8), // chapterInfo
                cursor.getInt(offset + 9), // sectionCount
                cursor.getShort(offset + 10) != 0, // isChapterSplit
                cursor.getLong(offset + 11), // updateTime
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // comicCoverUrl
                cursor.getInt(offset + 13), // type
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // author
                cursor.getInt(offset + 15), // discount
                cursor.getLong(offset + 16), // discountStart
                cursor.getLong(offset + 17), // discountEnd
                cursor.getInt(offset + 18), // isMonthly
                cursor.getLong(offset + 19), // monthlyStart
                cursor.getLong(offset + 20), // monthlyEnd
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // errorMsg
                cursor.getInt(offset + 22), // errorCode
                cursor.getInt(offset + 23), // checkLevel
                cursor.getInt(offset + 24), // specialFree
                cursor.getLong(offset + 25), // specialFreeStart
                cursor.getLong(offset + 26), // specialFreeEnd
                cursor.getLong(offset + 27), // commentCount
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // lastUpdateSectionId
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // lastUpdateSectionName
                cursor.getLong(offset + 30), // lastUpdateSectionUpdateTime
                cursor.getInt(offset + 31) // isVip
        );
        return entity;
    }

    /**
     * 通过列数据封装进Entity对象
     */
    @Override
    public void readEntity(Cursor cursor, Comic entity, int offset) {
        // Overwrites every field of the given entity in place, including _id, so the caller's
        // object then mirrors the row at offset.
        readInto(cursor, entity, offset);
    }

    public void readInto(Cursor cursor, Comic entity, int offset) {
        // Same column mapping as readComic, through setters; changes to one must be made to the
        // other.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapterCount(cursor.getInt(offset + 3));
        entity.setComicSize(cursor.getLong(offset + 4));
        entity.setComicStatus(cursor.getInt(offset + 5));
        entity.setPayType(cursor.getInt(offset + 6));
        entity.setBuyType(cursor.getInt(offset + 7));
        entity.setChapterInfo(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
        entity.setSectionCount(cursor.getInt(offset + 9));
        // Any non-zero value reads as true; only 0 gives false.
        entity.setIsChapterSplit(cursor.getShort(offset + 10) != 0);
        entity.setUpdateTime(cursor.getLong(offset + 11));
        entity.setComicCoverUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setType(cursor.getInt(offset + 13));
        entity.setAuthor(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDiscount(cursor.getInt(offset + 15));
        entity.setDiscountStart(cursor.getLong(offset + 16));
        entity.setDiscountEnd(cursor.getLong(offset + 17));
        entity.setIsMonthly(cursor.getInt(offset + 18));
        entity.setMonthlyStart(cursor.getLong(offset + 19));
        entity.setMonthlyEnd(cursor.getLong(offset + 20));
        entity.setErrorMsg(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setErrorCode(cursor.getInt(offset + 22));
        entity.setCheckLevel(cursor.getInt(offset + 23));
        entity.setSpecialFree(cursor.getInt(offset + 24));
        entity.setSpecialFreeStart(cursor.getLong(offset + 25));
        entity.setSpecialFreeEnd(cursor.getLong(offset + 26));
        entity.setCommentCount(cursor.getLong(offset + 27));
        entity.setLastUpdateSectionId(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setLastUpdateSectionName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setLastUpdateSectionUpdateTime(cursor.getLong(offset + 30));
        entity.setIsVip(cursor.getInt(offset + 31));
    }

    /**
     * 存储key
     */
    @Override
    protected final Long updateKeyAfterInsert(Comic entity, long rowId) {
        // Called by the base DAO after an insert. Because _id is the rowid alias, rowId is the
        // row's primary key, and setting it lets later updates and deletes by key find this row.
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * 返回主键
     */
    @Override
    public Long getKey(Comic entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * 是否含有key
     */
    @Override
    public boolean hasKey(Comic entity) {
        // Unlike getKey, this requires a non-null entity, since it dereferences it directly.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true so the base DAO may write back into Comic objects, such as setting the key
        // after insert.
        return true;
    }

}
