/*
 * Maps DownloadHistory objects to rows of one 14-column SQLite table for greenDAO's AbstractDao.
 * The key _id comes first. Text fields are nullable and every int or long field is a NOT NULL
 * integer column. One column order is shared by the Properties ordinals, the CREATE TABLE list,
 * the 1-based bind indices (ordinal plus one), and the cursor offsets and constructor arguments,
 * so a change to one must be made to all. bindValues writes rows and readKey and readEntity read
 * them back. updateKeyAfterInsert puts the generated row id into a newly inserted entity.
 */
package com.dalsator.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.comic.entity.DownloadHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO data access object for the DOWNLOAD_HISTORY table, keyed by "_id".
 */
public class DownloadHistoryDao extends AbstractDao<DownloadHistory, Long> {

    public static final String TABLENAME = "DOWNLOAD_HISTORY";

    /**
     * Properties of entity DownloadHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 makes _id the first column and first constructor argument, so readKey reads
         * offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uin = new Property(1, String.class, "uin", false, "UIN");
        public final static Property HistoryComicId = new Property(2, String.class, "historyComicId", false, "HISTORY_COMIC_ID");
        public final static Property HistorySectionId = new Property(3, String.class, "historySectionId", false, "HISTORY_SECTION_ID");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property ErrorMsg = new Property(5, String.class, "errorMsg", false, "ERROR_MSG");
        public final static Property ErrorCode = new Property(6, int.class, "errorCode", false, "ERROR_CODE");
        /**
         * downloadSize, historyUpdatetime and size are longs, while the other numeric fields are
         * ints. SQLite stores both in INTEGER columns, and the cursor reads use getLong or getInt
         * to match.
         */
        public final static Property DownloadSize = new Property(7, long.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static Property SuccessNum = new Property(8, int.class, "successNum", false, "SUCCESS_NUM");
        public final static Property Percentage = new Property(9, int.class, "percentage", false, "PERCENTAGE");
        public final static Property HistoryUpdatetime = new Property(10, long.class, "historyUpdatetime", false, "HISTORY_UPDATETIME");
        public final static Property Size = new Property(11, long.class, "size", false, "SIZE");
        public final static Property SectionIndex = new Property(12, int.class, "sectionIndex", false, "SECTION_INDEX");
        /**
         * The last column is a nullable text column that comes after the primitives, so its bind
         * index is 14 and its read offset is offset + 13.
         */
        public final static Property VideoType = new Property(13, String.class, "videoType", false, "VIDEO_TYPE");
    }


    public DownloadHistoryDao(DaoConfig config) {
        super(config);
    }

    public DownloadHistoryDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only UIN, HISTORY_COMIC_ID, HISTORY_SECTION_ID, ERROR_MSG and VIDEO_TYPE may hold NULL;
        // every other column except the key is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"UIN\" TEXT," + // 1: uin
                "\"HISTORY_COMIC_ID\" TEXT," + // 2: historyComicId
                "\"HISTORY_SECTION_ID\" TEXT," + // 3: historySectionId
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"ERROR_MSG\" TEXT," + // 5: errorMsg
                "\"ERROR_CODE\" INTEGER NOT NULL ," + // 6: errorCode
                "\"DOWNLOAD_SIZE\" INTEGER NOT NULL ," + // 7: downloadSize
                "\"SUCCESS_NUM\" INTEGER NOT NULL ," + // 8: successNum
                "\"PERCENTAGE\" INTEGER NOT NULL ," + // 9: percentage
                "\"HISTORY_UPDATETIME\" INTEGER NOT NULL ," + // 10: historyUpdatetime
                "\"SIZE\" INTEGER NOT NULL ," + // 11: size
                "\"SECTION_INDEX\" INTEGER NOT NULL ," + // 12: sectionIndex
                "\"VIDEO_TYPE\" TEXT);"); // 13: videoType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadHistory entity) {
        // Clearing first stops a reused statement from carrying the previous entity's values into
        // fields that are null now. Such parameters stay unbound and are stored as NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves parameter 1 unbound, so SQLite generates the INTEGER PRIMARY KEY on
        // insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uin = entity.getUin();
        if (uin != null) {
            stmt.bindString(2, uin);
        }
 
        String historyComicId = entity.getHistoryComicId();
        if (historyComicId != null) {
            stmt.bindString(3, historyComicId);
        }
 
        String historySectionId = entity.getHistorySectionId();
        if (historySectionId != null) {
            stmt.bindString(4, historySectionId);
        }
        // status is an int in a NOT NULL column and is always bound; ordinal 4 goes to index 5.
        stmt.bindLong(5, entity.getStatus());
 
        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(6, errorMsg);
        }
        // Indices 7 to 13 are the NOT NULL numeric columns, bound without checks. Int values are
        // widened to long by bindLong.
        stmt.bindLong(7, entity.getErrorCode());
        stmt.bindLong(8, entity.getDownloadSize());
        stmt.bindLong(9, entity.getSuccessNum());
        stmt.bindLong(10, entity.getPercentage());
        stmt.bindLong(11, entity.getHistoryUpdatetime());
        stmt.bindLong(12, entity.getSize());
        stmt.bindLong(13, entity.getSectionIndex());
 
        String videoType = entity.getVideoType();
        if (videoType != null) {
            // videoType, ordinal 13, binds to index 14, the last parameter.
            stmt.bindString(14, videoType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadHistory entity) {
        // Mirrors the DatabaseStatement overload for SQLiteStatement; both must keep the same 14
        // indices and the same null checks.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uin = entity.getUin();
        if (uin != null) {
            stmt.bindString(2, uin);
        }
 
        String historyComicId = entity.getHistoryComicId();
        if (historyComicId != null) {
            stmt.bindString(3, historyComicId);
        }
 
        String historySectionId = entity.getHistorySectionId();
        if (historySectionId != null) {
            stmt.bindString(4, historySectionId);
        }
        stmt.bindLong(5, entity.getStatus());
 
        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(6, errorMsg);
        }
        stmt.bindLong(7, entity.getErrorCode());
        stmt.bindLong(8, entity.getDownloadSize());
        stmt.bindLong(9, entity.getSuccessNum());
        stmt.bindLong(10, entity.getPercentage());
        stmt.bindLong(11, entity.getHistoryUpdatetime());
        stmt.bindLong(12, entity.getSize());
        stmt.bindLong(13, entity.getSectionIndex());
 
        String videoType = entity.getVideoType();
        if (videoType != null) {
            stmt.bindString(14, videoType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key is cursor column 0; with offset 4, where four other columns come
        // first, it is column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadHistory readEntity(Cursor cursor, int offset) {
        // Rebuilds an entity from 14 columns starting at offset. Nullable text columns are checked
        // with isNull first, while NOT NULL numeric columns are read directly with getInt or
        // getLong according to the field type.
        DownloadHistory entity = new DownloadHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // historyComicId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // historySectionId
            cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // errorMsg
            cursor.getInt(offset + 6), // errorCode
            cursor.getLong(offset + 7), // downloadSize
            cursor.getInt(offset + 8), // successNum
            cursor.getInt(offset + 9), // percentage
            cursor.getLong(offset + 10), // historyUpdatetime
            cursor.getLong(offset + 11), // size
            cursor.getInt(offset + 12), // sectionIndex
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // videoType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadHistory entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets and read
        // methods as the constructor path.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHistoryComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHistorySectionId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setErrorMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setErrorCode(cursor.getInt(offset + 6));
        entity.setDownloadSize(cursor.getLong(offset + 7));
        entity.setSuccessNum(cursor.getInt(offset + 8));
        entity.setPercentage(cursor.getInt(offset + 9));
        entity.setHistoryUpdatetime(cursor.getLong(offset + 10));
        entity.setSize(cursor.getLong(offset + 11));
        entity.setSectionIndex(cursor.getInt(offset + 12));
        entity.setVideoType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }

    @Override
    protected final Long updateKeyAfterInsert(DownloadHistory entity, long rowId) {
        // Stores SQLite's row id in the entity; for example, rowId 7 makes get_id() return 7, so
        // later updates and deletes target that row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadHistory entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadHistory entity) {
        // The entity must not be null, since get_id is called directly. A non-null _id means a row
        // already exists for it.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets AbstractDao set fields, such as the key after insert, on existing instances.
        return true;
    }

}
