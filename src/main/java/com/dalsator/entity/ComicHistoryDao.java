/*
 * Maps ComicHistory objects to the five-column COMIC_HISTORY table through greenDAO, in the same
 * way as the COMIC mapping: column ordinals drive the bind positions (ordinal+1) and cursor
 * positions (offset+ordinal). createTable also adds a unique index on _KEY, so at most one row can
 * hold any given non-null _key. Inserted rows get their rowid written back into _id.
 */
package com.dalsator.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.comic.entity.ComicHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by the nullable Long _id, while _key is a separate text value that the unique index keeps
 * distinct.
 */
public class ComicHistoryDao extends AbstractDao<ComicHistory, Long> {

    /**
     * Matches the literal table name in the DDL strings below.
     */
    public static final String TABLENAME = "COMIC_HISTORY";

    /**
     * 属性，对数据库表中每个字段的封装
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Property "_key" maps to column "_KEY"; the index name IDX_COMIC_HISTORY__KEY is built
         * from that column name.
         */
        public final static Property Key = new Property(1, String.class, "_key", false, "_KEY");
        public final static Property ComicId = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property ComicName = new Property(3, String.class, "comicName", false, "COMIC_NAME");
        public final static Property SectionInfo = new Property(4, byte[].class, "sectionInfo", false, "SECTION_INFO");
    }


    public ComicHistoryDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 建表语句
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is nullable, including the _KEY covered by the unique index.
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"_KEY\" TEXT," + // 1: _key
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"COMIC_NAME\" TEXT," + // 3: comicName
                "\"SECTION_INFO\" BLOB);"); // 4: sectionInfo

        // Uses the same IF NOT EXISTS choice as the table. Inserting a second row with an existing
        // _key fails with a constraint error. Rows with a NULL _key are not limited, because
        // SQLite treats NULLs as distinct in a unique index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_COMIC_HISTORY__KEY" + " ON COMIC_HISTORY" +
                " (\"_KEY\" ASC);");
    }

    /**
     * 删除表
     */
    public static void dropTable(Database db, boolean ifExist) {
        // Dropping the table also removes its index, so no separate DROP INDEX is needed.
        String sql = "DROP TABLE " + (ifExist ? "IF EXISTS " : "") + "\"COMIC_HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * 绑定列和属性
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ComicHistory entity) {
        // Both overloads use bindHistory variants with identical column order; keep them in step.
        bindHistory(stmt, entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ComicHistory entity) {
        bindHistory(stmt, entity);
    }

    /**
     * 绑定属性
     */
    protected final void bindHistory(DatabaseStatement stmt, ComicHistory entity) {
        // Clears the previous row's values so that skipped null fields are stored as NULL.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        // A null _key is stored as NULL and so bypasses the uniqueness check on the index.
        String _key = entity.get_key();
        if (_key != null) {
            stmt.bindString(2, _key);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }

        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(4, comicName);
        }

        // A null array is stored as NULL, not as an empty blob.
        byte[] sectionInfo = entity.getSectionInfo();
        if (sectionInfo != null) {
            stmt.bindBlob(5, sectionInfo);
        }
    }

    /**
     * Same mapping as the DatabaseStatement version, for Android's SQLiteStatement.
     */
    protected final void bindHistory(SQLiteStatement stmt, ComicHistory entity) {
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String _key = entity.get_key();
        if (_key != null) {
            stmt.bindString(2, _key);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }

        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(4, comicName);
        }

        byte[] sectionInfo = entity.getSectionInfo();
        if (sectionInfo != null) {
            stmt.bindBlob(5, sectionInfo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    public Long readId(Cursor cursor, int offset) {
        // A NULL in column offset yields null, e.g. for a joined row with no history match.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 通过cursor进行数据读取
     */
    @Override
    public ComicHistory readEntity(Cursor cursor, int offset) {
        return readHistory(cursor, offset);
    }

    public ComicHistory readHistory(Cursor cursor, int offset) {
        // Every column is nullable, so each read is guarded by isNull; arguments follow the
        // constructor's order.
        ComicHistory entity = new ComicHistory(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // _key
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // comicName
                cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4) // sectionInfo
        );
        return entity;
    }

    /**
     * 通过列数据封装进Entity对象
     */
    @Override
    public void readEntity(Cursor cursor, ComicHistory entity, int offset) {
        readInto(cursor, entity, offset);
    }

    public void readInto(Cursor cursor, ComicHistory entity, int offset) {
        // Fills an existing object with the same mapping as readHistory, overwriting _id as well.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.set_key(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setComicName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSectionInfo(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
    }

    /**
     * 存储key
     */
    @Override
    protected final Long updateKeyAfterInsert(ComicHistory entity, long rowId) {
        // rowId equals the new _id because _id is the rowid alias, so the object can then be
        // updated or deleted by key.
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * 返回主键
     */
    @Override
    public Long getKey(ComicHistory entity) {
        // Null-safe: a null entity gives a null key.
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
    public boolean hasKey(ComicHistory entity) {
        // Needs a non-null entity.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true so the base DAO may write back into entities, e.g. the key after insert.
        return true;
    }

}
