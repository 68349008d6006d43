/*
 * Maps DalsaTorBuyInfo objects to rows of one SQLite table through greenDAO. createTable and
 * dropTable manage the schema. The two bindValues overloads write an entity into 1-based statement
 * slots for inserts and updates. readKey and both readEntity methods read 0-based cursor columns,
 * shifted by a caller-supplied offset. After an insert, updateKeyAfterInsert copies the new row id
 * back onto the entity, which getKey and hasKey then report.
 */
package com.jaltelio.QDReader.comic.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping for DalsaTorBuyInfo with a nullable Long key; the column order in Properties,
 * createTable, bindValues and readEntity must stay identical, because every access is by position.
 */
public class DalsaTorBuyInfoDao extends AbstractDao<DalsaTorBuyInfo, Long> {

    /**
     * Must match the quoted table name used in createTable, dropTable and the index statement.
     */
    public static final String TABLENAME = "DALSATOR_BUY_INFO";

    /**
     * Properties of entity DalsaTorBuyInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key. The String properties map to nullable
         * TEXT columns, and the int ones map to NOT NULL INTEGER columns.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Balance = new Property(2, int.class, "Balance", false, "BALANCE");
        public final static Property ComicId = new Property(3, String.class, "comicId", false, "COMIC_ID");
        public final static Property IsAutoBuy = new Property(4, int.class, "isAutoBuy", false, "IS_AUTO_BUY");
        public final static Property BuyTheBook = new Property(5, int.class, "buyTheBook", false, "BUY_THE_BOOK");
        public final static Property BuyJson = new Property(6, String.class, "buyJson", false, "BUY_JSON");
        public final static Property FullBookPrice = new Property(7, int.class, "fullBookPrice", false, "FULL_BOOK_PRICE");
    }


    public DalsaTorBuyInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DalsaTorBuyInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same optional clause goes into both the table and the index statements, so calling
        // this with true on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on _id sits alongside the INTEGER PRIMARY KEY declaration of the same
        // column.
        db.execSQL("CREATE TABLE " + constraint + "\"DALSATOR_BUY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"UID\" TEXT," + // 1: uid
                "\"BALANCE\" INTEGER NOT NULL ," + // 2: Balance
                "\"COMIC_ID\" TEXT," + // 3: comicId
                "\"IS_AUTO_BUY\" INTEGER NOT NULL ," + // 4: isAutoBuy
                "\"BUY_THE_BOOK\" INTEGER NOT NULL ," + // 5: buyTheBook
                "\"BUY_JSON\" TEXT," + // 6: buyJson
                "\"FULL_BOOK_PRICE\" INTEGER NOT NULL );"); // 7: fullBookPrice
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DALSATOR_BUY_INFO__id ON DALSATOR_BUY_INFO" +
                " (\"_id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops a table's indexes together with the table, so the _id index needs no
        // separate statement.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DALSATOR_BUY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DalsaTorBuyInfo entity) {
        // The statement object is reused across entities, so null fields that are skipped below
        // would otherwise still carry the previous entity's values.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // When _id is null, slot 1 stays NULL, so SQLite assigns a fresh rowid to the INTEGER
        // PRIMARY KEY on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        // Primitive int fields are always bound, widened to long, which satisfies the NOT NULL
        // columns.
        stmt.bindLong(3, entity.getBalance());
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(4, comicId);
        }
        stmt.bindLong(5, entity.getIsAutoBuy());
        stmt.bindLong(6, entity.getBuyTheBook());
 
        String buyJson = entity.getBuyJson();
        if (buyJson != null) {
            stmt.bindString(7, buyJson);
        }
        stmt.bindLong(8, entity.getFullBookPrice());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DalsaTorBuyInfo entity) {
        // This overload mirrors the DatabaseStatement one line for line, so any column change must
        // be made in both.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        stmt.bindLong(3, entity.getBalance());
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(4, comicId);
        }
        stmt.bindLong(5, entity.getIsAutoBuy());
        stmt.bindLong(6, entity.getBuyTheBook());
 
        String buyJson = entity.getBuyJson();
        if (buyJson != null) {
            stmt.bindString(7, buyJson);
        }
        stmt.bindLong(8, entity.getFullBookPrice());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets these columns start partway through a wider cursor row; with offset 0
        // the key is column 0, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DalsaTorBuyInfo readEntity(Cursor cursor, int offset) {
        // The arguments follow DalsaTorBuyInfo's constructor order. With offset 3, for example,
        // uid is read from column 4 and fullBookPrice from column 10.
        DalsaTorBuyInfo entity = new DalsaTorBuyInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.getInt(offset + 2), // Balance
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // comicId
            cursor.getInt(offset + 4), // isAutoBuy
            cursor.getInt(offset + 5), // buyTheBook
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // buyJson
            cursor.getInt(offset + 7) // fullBookPrice
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DalsaTorBuyInfo entity, int offset) {
        // Refills an existing instance in place instead of allocating a new one, using the same
        // column positions as the constructor-based variant.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBalance(cursor.getInt(offset + 2));
        entity.setComicId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsAutoBuy(cursor.getInt(offset + 4));
        entity.setBuyTheBook(cursor.getInt(offset + 5));
        entity.setBuyJson(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFullBookPrice(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DalsaTorBuyInfo entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the rowid returned by the insert is the _id value, so
        // the entity now holds its stored key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DalsaTorBuyInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DalsaTorBuyInfo entity) {
        // Reports true only once an _id is set, either by the caller or by updateKeyAfterInsert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Declares to greenDAO that stored rows of this entity can be changed through update
        // calls.
        return true;
    }
    
}
