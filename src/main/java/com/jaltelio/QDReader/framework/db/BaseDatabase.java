/*
 * Opens one SQLite file and passes the common database calls through to it. A subclass calls
 * openDatabase with its file. The parent folders are created, the file is opened or created, and
 * the stored version decides whether the subclass's onCreate or onUpgrade hook runs. Every later
 * method uses the protected database field directly, so none of them may be called before
 * openDatabase has set it.
 */
package com.jaltelio.QDReader.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;

/**
 * One SQLite file. A new file (version 0) gets its tables from onCreate, an existing one is brought
 * up to date by onUpgrade. The other methods run on the open database.
 */
public abstract class BaseDatabase {
    /**
     * Null until openDatabase runs; the pass-through methods below would then throw.
     */
    protected SQLiteDatabase database;

    protected void openDatabase(File file) {
        File parent = file.getParentFile();
        // mkdirs creates any missing folders, because openOrCreateDatabase does not create parent
        // folders.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        // SQLite reports version 0 for a file whose user version was never set. That routes a new
        // file to onCreate; any other version goes to onUpgrade.
        if (database.getVersion() == 0) {
            onCreate();
        } else {
            onUpgrade();
        }
    }

    /**
     * Subclass hook for the table definitions; openDatabase does not call it.
     */
    protected abstract void createTables();

    protected abstract void onCreate();

    protected abstract void onUpgrade();

    /**
     * Subclasses copy their files to the backup folders.
     */
    public void backupDatabase() {
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // Passes the arguments straight to SQLiteDatabase. The caller owns the returned cursor and
        // must close it.
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor queryWithLimit(String table, String[] columns, String selection, String[] selectionArgs,
                                 String groupBy, String having, String orderBy, String limit) {
        // limit is the SQL LIMIT clause as text, for example "10" or "20,10".
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when SQLite reports a failure.
        return database.insert(table, nullColumnHack, values);
    }

    /**
     * Replaces the row that conflicts on a unique key, or inserts when there is none; returns the
     * row id, or -1 on failure.
     */
    public long replace(String table, String nullColumnHack, ContentValues values) {
        return database.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public SQLiteStatement compileStatement(String sql) {
        return database.compileStatement(sql);
    }

    /**
     * Pairs with endTransaction. The changes are committed only if setTransactionSuccessful was
     * called before endTransaction; otherwise they are rolled back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean tableExists(String table) {
        Cursor cursor = null;
        try {
            // Counts the sqlite_master rows of type table with that name. The name is bound as an
            // argument, so quotes in it need no escaping.
            cursor = database.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{table});
            // True only when a count row exists and it is above 0.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
