/*
 * Defines a greenDAO schema of seven comic-related tables at schema version 3 and hands out
 * sessions over one shared database. The constructor stores a config for each DAO class in the
 * inherited daoConfigMap, which every ComicDaoSession then copies. The open helpers create all
 * tables on a fresh database, and the dev helper rebuilds them when the stored version is older.
 */
package com.dalsator.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltelio.QDReader.comic.entity.DalsaTorBuyInfoDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class ComicDaoMaster extends AbstractDaoMaster {
    /**
     * Given to both the open helper and the master, so when a database carries a lower stored
     * version, SQLiteOpenHelper calls onUpgrade; raising this number is what triggers the dev
     * helper's rebuild.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The same seven DAOs are listed here, in dropAllTables and in the constructor, so a new
        // table must be added to all three.
        ComicSectionDao.createTable(db, ifNotExists);
        ComicHistoryDao.createTable(db, ifNotExists);
        DownloadHistoryDao.createTable(db, ifNotExists);
        DalsaTorUpdateReadProgressFailDao.createTable(db, ifNotExists);
        DalsaTorBuyInfoDao.createTable(db, ifNotExists);
        ComicDao.createTable(db, ifNotExists);
        ComicReadProgressDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ComicSectionDao.dropTable(db, ifExists);
        ComicHistoryDao.dropTable(db, ifExists);
        DownloadHistoryDao.dropTable(db, ifExists);
        DalsaTorUpdateReadProgressFailDao.dropTable(db, ifExists);
        DalsaTorBuyInfoDao.dropTable(db, ifExists);
        ComicDao.dropTable(db, ifExists);
        ComicReadProgressDao.dropTable(db, ifExists);
    }

    public static abstract class ComicOpenHelper extends DatabaseOpenHelper {
        public ComicOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate only runs on a database without a stored
            // version, where no table exists yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class ComicDevOpenHelper extends ComicOpenHelper {
        public ComicDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a table absent from the old schema does not abort the drop.
            // Every table is then recreated empty, so an upgrade such as 2 to 3 discards all
            // stored comics, history and progress.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * ComicDaoSession looks up all seven DAO classes registered here, so leaving one out makes
     * that lookup return null.
     */
    public ComicDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ComicSectionDao.class);
        registerDaoClass(ComicHistoryDao.class);
        registerDaoClass(DownloadHistoryDao.class);
        registerDaoClass(DalsaTorUpdateReadProgressFailDao.class);
        registerDaoClass(DalsaTorBuyInfoDao.class);
        registerDaoClass(ComicDao.class);
        registerDaoClass(ComicReadProgressDao.class);
    }

    @Override
    public AbstractDaoSession newSession() {
        return newComicSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newComicSession(type);
    }

    public ComicDaoSession newComicSession() {
        return new ComicDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public ComicDaoSession newComicSession(IdentityScopeType type) {
        return new ComicDaoSession(db, type, daoConfigMap);
    }

}
