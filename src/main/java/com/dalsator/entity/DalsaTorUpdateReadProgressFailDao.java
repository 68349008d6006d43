/*
 * Stores and loads DalsaTorUpdateReadProgressFail objects in one six-column SQLite table for
 * greenDAO's AbstractDao. The key _id comes first, then four nullable text columns and one NOT
 * NULL integer. The Properties ordinals, CREATE TABLE order, bind indices (ordinal plus one) and
 * cursor offsets follow this same order and must be edited together. bindValues feeds inserts and
 * updates, and the readEntity methods rebuild objects from a cursor. updateKeyAfterInsert gives a
 * newly inserted entity its generated id.
 */
package com.dalsator.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.comic.entity.DalsaTorUpdateReadProgressFail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO data access object for the DALSATOR_UPDATE_READ_PROGRESS_FAIL table, keyed by "_id".
 */
public class DalsaTorUpdateReadProgressFailDao extends AbstractDao<DalsaTorUpdateReadProgressFail, Long> {

    public static final String TABLENAME = "DALSATOR_UPDATE_READ_PROGRESS_FAIL";

    /**
     * Properties of entity DalsaTorUpdateReadProgressFail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 puts the key in the first column and first constructor argument.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uin = new Property(1, String.class, "uin", false, "UIN");
        public final static Property ComicId = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property SectionId = new Property(3, String.class, "sectionId", false, "SECTION_ID");
        public final static Property PicId = new Property(4, String.class, "picId", false, "PIC_ID");
        /**
         * readTs is the only primitive field, so it is the only NOT NULL column and the only one
         * always bound.
         */
        public final static Property ReadTs = new Property(5, long.class, "readTs", false, "READ_TS");
    }


    public DalsaTorUpdateReadProgressFailDao(DaoConfig config) {
        super(config);
    }

    public DalsaTorUpdateReadProgressFailDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DALSATOR_UPDATE_READ_PROGRESS_FAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"UIN\" TEXT," + // 1: uin
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"SECTION_ID\" TEXT," + // 3: sectionId
                "\"PIC_ID\" TEXT," + // 4: picId
                "\"READ_TS\" INTEGER NOT NULL );"); // 5: readTs
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DALSATOR_UPDATE_READ_PROGRESS_FAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DalsaTorUpdateReadProgressFail entity) {
        // Bindings from the previous use of the statement are cleared so that a null field stays
        // unbound, and is written as NULL, instead of keeping an old value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves parameter 1 unbound, so SQLite assigns the INTEGER PRIMARY KEY on
        // insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uin = entity.getUin();
        if (uin != null) {
            stmt.bindString(2, uin);
        }
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }
 
        String sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindString(4, sectionId);
        }
 
        String picId = entity.getPicId();
        if (picId != null) {
            stmt.bindString(5, picId);
        }
        // readTs at ordinal 5 binds to index 6 with no null check, matching its NOT NULL column.
        stmt.bindLong(6, entity.getReadTs());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DalsaTorUpdateReadProgressFail entity) {
        // Mirrors the DatabaseStatement overload for SQLiteStatement; both must keep the same
        // indices.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uin = entity.getUin();
        if (uin != null) {
            stmt.bindString(2, uin);
        }
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }
 
        String sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindString(4, sectionId);
        }
 
        String picId = entity.getPicId();
        if (picId != null) {
            stmt.bindString(5, picId);
        }
        stmt.bindLong(6, entity.getReadTs());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the start of this entity's columns; with offset 2 that is cursor column
        // 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DalsaTorUpdateReadProgressFail readEntity(Cursor cursor, int offset) {
        // The five nullable columns are checked with isNull first, while readTs is read directly
        // as a long.
        DalsaTorUpdateReadProgressFail entity = new DalsaTorUpdateReadProgressFail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sectionId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // picId
            cursor.getLong(offset + 5) // readTs
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DalsaTorUpdateReadProgressFail entity, int offset) {
        // Refreshes an existing instance in place with the same offsets and null handling as the
        // constructor path.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSectionId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPicId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReadTs(cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(DalsaTorUpdateReadProgressFail entity, long rowId) {
        // Copies SQLite's row id into the entity so later updates and deletes find the inserted
        // row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DalsaTorUpdateReadProgressFail entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DalsaTorUpdateReadProgressFail entity) {
        // The entity must not be null here. A non-null _id means it already has a row.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets AbstractDao set fields, such as the key after insert, on existing instances.
        return true;
    }

}
