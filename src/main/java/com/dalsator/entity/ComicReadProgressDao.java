/*
 * Maps ComicReadProgress objects to rows of one SQLite table and back, for greenDAO's AbstractDao.
 * Every mapping depends on one column order. The Properties ordinals, the CREATE TABLE column
 * list, the 1-based bind indices (ordinal plus one), and the cursor offsets and constructor
 * arguments all follow the same sequence. Adding or moving a field therefore means changing all of
 * them together. Inserts and updates go through bindValues and reads go through readKey and
 * readEntity. After an insert, updateKeyAfterInsert copies the new row id into the entity so
 * getKey and hasKey can see it.
 */
package com.dalsator.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.comic.entity.ComicReadProgress;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO data access object for the COMIC_READ_PROGRESS table; its key "_id" is the fourth column,
 * in the order of the ComicReadProgress constructor.
 */
public class ComicReadProgressDao extends AbstractDao<ComicReadProgress, Long> {

    public static final String TABLENAME = "COMIC_READ_PROGRESS";

    /**
     * Properties of entity ComicReadProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is both the column position and the constructor argument index. The key is
         * not the first column here, so key reads use position 3 rather than 0.
         */
        public final static Property SectionId = new Property(0, String.class, "sectionId", false, "SECTION_ID");
        public final static Property Uin = new Property(1, String.class, "uin", false, "UIN");
        public final static Property ComicId = new Property(2, String.class, "comicId", false, "COMIC_ID");
        /**
         * This is the only property flagged as primary key, and the only column whose name is not
         * the upper-case form of its field.
         */
        public final static Property Id = new Property(3, Long.class, "_id", true, "_id");
        public final static Property ComicName = new Property(4, String.class, "comicName", false, "COMIC_NAME");
        public final static Property SectionName = new Property(5, String.class, "sectionName", false, "SECTION_NAME");
        public final static Property PicId = new Property(6, String.class, "picId", false, "PIC_ID");
        public final static Property PicSeq = new Property(7, int.class, "picSeq", false, "PIC_SEQ");
        public final static Property OffsetY = new Property(8, int.class, "offsetY", false, "OFFSET_Y");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property IsSaveServer = new Property(10, boolean.class, "isSaveServer", false, "IS_SAVE_SERVER");
        /**
         * This is the only BLOB column. It is bound and read as a raw byte array and may be NULL.
         */
        public final static Property SectionReadeds = new Property(11, byte[].class, "sectionReadeds", false, "SECTION_READEDS");
        public final static Property ReadTs = new Property(12, long.class, "readTs", false, "READ_TS");
        public final static Property MSectionIndex = new Property(13, int.class, "mSectionIndex", false, "M_SECTION_INDEX");
    }


    public ComicReadProgressDao(DaoConfig config) {
        super(config);
    }

    public ComicReadProgressDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backing primitive fields are NOT NULL, while String, Long and byte[] fields may
        // hold NULL; readEntity follows this split when it decides which columns to check with
        // isNull.
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC_READ_PROGRESS\" (" + //
                "\"SECTION_ID\" TEXT," + // 0: sectionId
                "\"UIN\" TEXT," + // 1: uin
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"_id\" INTEGER PRIMARY KEY ," + // 3: _id
                "\"COMIC_NAME\" TEXT," + // 4: comicName
                "\"SECTION_NAME\" TEXT," + // 5: sectionName
                "\"PIC_ID\" TEXT," + // 6: picId
                "\"PIC_SEQ\" INTEGER NOT NULL ," + // 7: picSeq
                "\"OFFSET_Y\" INTEGER NOT NULL ," + // 8: offsetY
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"IS_SAVE_SERVER\" INTEGER NOT NULL ," + // 10: isSaveServer
                "\"SECTION_READEDS\" BLOB," + // 11: sectionReadeds
                "\"READ_TS\" INTEGER NOT NULL ," + // 12: readTs
                "\"M_SECTION_INDEX\" INTEGER NOT NULL );"); // 13: mSectionIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMIC_READ_PROGRESS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ComicReadProgress entity) {
        // The statement may be reused for several entities, so old bindings are cleared first. A
        // field that is null now then stays unbound and is written as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        String sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindString(1, sectionId);
        }
 
        String uin = entity.getUin();
        if (uin != null) {
            stmt.bindString(2, uin);
        }
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }
 
        // A null _id leaves parameter 4 unbound, so the INTEGER PRIMARY KEY column gets NULL and
        // SQLite assigns a new row id, which updateKeyAfterInsert later copies back.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(4, _id);
        }
 
        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(5, comicName);
        }
 
        String sectionName = entity.getSectionName();
        if (sectionName != null) {
            stmt.bindString(6, sectionName);
        }
 
        String picId = entity.getPicId();
        if (picId != null) {
            stmt.bindString(7, picId);
        }
        // Primitive fields are bound without a null check because their columns are NOT NULL. The
        // index is the ordinal plus one; for example, picSeq at ordinal 7 goes to index 8.
        stmt.bindLong(8, entity.getPicSeq());
        stmt.bindLong(9, entity.getOffsetY());
        stmt.bindLong(10, entity.getType());
        // The boolean is stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(11, entity.getIsSaveServer() ? 1L: 0L);
 
        byte[] sectionReadeds = entity.getSectionReadeds();
        if (sectionReadeds != null) {
            stmt.bindBlob(12, sectionReadeds);
        }
        stmt.bindLong(13, entity.getReadTs());
        stmt.bindLong(14, entity.getMSectionIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ComicReadProgress entity) {
        // This is the same mapping as the DatabaseStatement overload, for the framework
        // SQLiteStatement. Both must use identical indices and null handling, or rows written by
        // the two paths would differ.
        stmt.clearBindings();
 
        String sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindString(1, sectionId);
        }
 
        String uin = entity.getUin();
        if (uin != null) {
            stmt.bindString(2, uin);
        }
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(4, _id);
        }
 
        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(5, comicName);
        }
 
        String sectionName = entity.getSectionName();
        if (sectionName != null) {
            stmt.bindString(6, sectionName);
        }
 
        String picId = entity.getPicId();
        if (picId != null) {
            stmt.bindString(7, picId);
        }
        stmt.bindLong(8, entity.getPicSeq());
        stmt.bindLong(9, entity.getOffsetY());
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getIsSaveServer() ? 1L: 0L);
 
        byte[] sectionReadeds = entity.getSectionReadeds();
        if (sectionReadeds != null) {
            stmt.bindBlob(12, sectionReadeds);
        }
        stmt.bindLong(13, entity.getReadTs());
        stmt.bindLong(14, entity.getMSectionIndex());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the fourth column, so it is read at offset + 3. With offset 0 that is cursor
        // column 3; with offset 5, where five other columns come first, it is column 8.
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }    

    @Override
    public ComicReadProgress readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 14 columns starting at offset, so they may follow other columns
        // in the same row. Nullable columns are checked with isNull first, while NOT NULL columns
        // are read directly.
        ComicReadProgress entity = new ComicReadProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sectionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // _id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // comicName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sectionName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // picId
            cursor.getInt(offset + 7), // picSeq
            cursor.getInt(offset + 8), // offsetY
            cursor.getInt(offset + 9), // type
            cursor.getShort(offset + 10) != 0, // isSaveServer
            cursor.isNull(offset + 11) ? null : cursor.getBlob(offset + 11), // sectionReadeds
            cursor.getLong(offset + 12), // readTs
            cursor.getInt(offset + 13) // mSectionIndex
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ComicReadProgress entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets and null
        // handling as the constructor-based readEntity.
        entity.setSectionId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.set_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setComicName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSectionName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPicId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPicSeq(cursor.getInt(offset + 7));
        entity.setOffsetY(cursor.getInt(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        // Reads back the 1 or 0 written by bindValues; any non-zero value becomes true.
        entity.setIsSaveServer(cursor.getShort(offset + 10) != 0);
        entity.setSectionReadeds(cursor.isNull(offset + 11) ? null : cursor.getBlob(offset + 11));
        entity.setReadTs(cursor.getLong(offset + 12));
        entity.setMSectionIndex(cursor.getInt(offset + 13));
     }

    @Override
    protected final Long updateKeyAfterInsert(ComicReadProgress entity, long rowId) {
        // Stores SQLite's row id in the entity so later updates and deletes address the inserted
        // row; for example, rowId 42 makes get_id() return 42.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ComicReadProgress entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ComicReadProgress entity) {
        // The entity must not be null here, since get_id is called directly. A non-null id means
        // the entity already has a row.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that this entity's fields may be set after
        // construction, which updateKeyAfterInsert and the in-place readEntity rely on.
        return true;
    }

}
