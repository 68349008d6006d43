/*
 * Converts ComicSection objects to and from rows of one SQLite table for greenDAO's AbstractDao.
 * The key is the first column, so the Properties ordinals, the CREATE TABLE order, the bind
 * indices (ordinal plus one) and the cursor offsets all start with _id, and all four must change
 * together. Writes go through bindValues and reads through readKey and the two readEntity methods.
 * After an insert, updateKeyAfterInsert copies the generated row id back into the entity.
 */
package com.dalsator.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.comic.entity.ComicSection;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO data access object for the COMIC_SECTION table, keyed by "_id".
 */
public class ComicSectionDao extends AbstractDao<ComicSection, Long> {

    public static final String TABLENAME = "COMIC_SECTION";

    /**
     * Properties of entity ComicSection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 makes _id both the first column and the first constructor argument, which is
         * why readKey reads offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ComicId = new Property(1, String.class, "comicId", false, "COMIC_ID");
        public final static Property SectionId = new Property(2, String.class, "sectionId", false, "SECTION_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property SectionIndex = new Property(4, int.class, "sectionIndex", false, "SECTION_INDEX");
        public final static Property PayType = new Property(5, int.class, "payType", false, "PAY_TYPE");
        public final static Property CoverUrl = new Property(6, String.class, "coverUrl", false, "COVER_URL");
        public final static Property PageCount = new Property(7, int.class, "pageCount", false, "PAGE_COUNT");
    }


    public ComicSectionDao(DaoConfig config) {
        super(config);
    }

    public ComicSectionDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating the table again when it already exists does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC_SECTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"COMIC_ID\" TEXT," + // 1: comicId
                "\"SECTION_ID\" TEXT," + // 2: sectionId
                "\"NAME\" TEXT," + // 3: name
                "\"SECTION_INDEX\" INTEGER NOT NULL ," + // 4: sectionIndex
                "\"PAY_TYPE\" INTEGER NOT NULL ," + // 5: payType
                "\"COVER_URL\" TEXT," + // 6: coverUrl
                "\"PAGE_COUNT\" INTEGER NOT NULL );"); // 7: pageCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMIC_SECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ComicSection entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values for
        // fields that are null now. Those parameters stay unbound and are stored as NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves parameter 1 unbound, so SQLite generates the INTEGER PRIMARY KEY value
        // on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(2, comicId);
        }
 
        String sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindString(3, sectionId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // sectionIndex, payType and pageCount are ints in NOT NULL columns and are always bound;
        // for example, sectionIndex at ordinal 4 goes to index 5.
        stmt.bindLong(5, entity.getSectionIndex());
        stmt.bindLong(6, entity.getPayType());
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(7, coverUrl);
        }
        stmt.bindLong(8, entity.getPageCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ComicSection entity) {
        // Mirrors the DatabaseStatement overload for SQLiteStatement; both must keep the same
        // indices and null checks.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(2, comicId);
        }
 
        String sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindString(3, sectionId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getSectionIndex());
        stmt.bindLong(6, entity.getPayType());
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(7, coverUrl);
        }
        stmt.bindLong(8, entity.getPageCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key is cursor column 0; with offset 3 it is column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ComicSection readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, while the three NOT NULL int columns are
        // read directly. The offset lets these eight columns follow others in the same row.
        ComicSection entity = new ComicSection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // comicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sectionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // sectionIndex
            cursor.getInt(offset + 5), // payType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverUrl
            cursor.getInt(offset + 7) // pageCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ComicSection entity, int offset) {
        // Refreshes an existing instance in place, field for field, with the same offsets as the
        // constructor path.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSectionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSectionIndex(cursor.getInt(offset + 4));
        entity.setPayType(cursor.getInt(offset + 5));
        entity.setCoverUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPageCount(cursor.getInt(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(ComicSection entity, long rowId) {
        // Writes SQLite's new row id into the entity so it has a key for later updates and
        // deletes.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ComicSection entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ComicSection entity) {
        // The entity must not be null, because get_id is called directly. A non-null _id means a
        // row already exists for it.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets AbstractDao set fields such as the key on existing instances.
        return true;
    }

}
