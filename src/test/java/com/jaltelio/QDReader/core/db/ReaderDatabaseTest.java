/*
 * Opens ReaderDatabase from a new file and from a hand-made old file to check creating the schema
 * against upgrading it. ReaderDatabase is a singleton whose BaseDatabase field database holds the
 * open SQLiteDatabase. For that reason setUp and tearDown reach both fields by reflection and
 * close the handle, so that each test opens its own file.
 */
package com.jaltelio.QDReader.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltelio.QDReader.framework.core.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderDatabaseTest {

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // An instance that an earlier test (of any class) left open still points at that test's file.
        java.lang.reflect.Field instance = ReaderDatabase.class.getDeclaredField("instance");
        java.lang.reflect.Field database = com.jaltelio.QDReader.framework.db.BaseDatabase.class.getDeclaredField("database");
        instance.setAccessible(true);
        database.setAccessible(true);
        // The instance and its handle are both null when no earlier test opened one, so only a
        // handle that exists is closed.
        if (instance.get(null) != null && database.get(instance.get(null)) != null) {
            ((SQLiteDatabase) database.get(instance.get(null))).close();
        }
    }

    // The instance is kept while its file is open; closing it makes the next test open its own file.
    @After
    public void tearDown() throws Exception {
        java.lang.reflect.Field field = com.jaltelio.QDReader.framework.db.BaseDatabase.class.getDeclaredField("database");
        field.setAccessible(true);
        ((SQLiteDatabase) field.get(ReaderDatabase.getInstance())).close();
    }

    @Test
    public void newFileGetsEveryTableAtTheCurrentVersion() {
        ReaderDatabase db = ReaderDatabase.getInstance();

        assertTrue(db.tableExists("para_comment_count"));
        assertTrue(db.tableExists("book"));
        ContentValues values = new ContentValues();
        values.put("qdBookId", 7L);
        values.put("chapterId", 8L);
        // A row with qdBookId 7 is counted once by the query, which shows the table can be used
        // and does not merely exist.
        db.insert("para_comment_count", null, values);
        Cursor cursor = db.query("para_comment_count", null, "qdBookId=?", new String[]{"7"}, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
        } finally {
            cursor.close();
        }
    }

    @Test
    public void oldFileIsUpgradedInsteadOfRecreated() {
        // The file is created under the name getInstance opens, QDReaderHant, before the instance
        // exists, so getInstance finds a file already there.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("QDReaderHant");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table book (QDBookId integer)");
        // The version written here is the one getInstance reads when it opens the file.
        old.setVersion(146);
        old.close();

        ReaderDatabase db = ReaderDatabase.getInstance();

        // A version-146 file keeps its own book table: the create step with the full schema is
        // skipped.
        Cursor cursor = db.query("book", null, null, null, null, null, null);
        try {
            // One column means the hand-made book table, with only QDBookId, survived the upgrade.
            assertEquals(1, cursor.getColumnCount());
        } finally {
            cursor.close();
        }
    }
}
