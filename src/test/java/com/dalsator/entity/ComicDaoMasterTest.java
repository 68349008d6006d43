/*
 * Checks the greenDAO schema that ComicDaoMaster builds on a Robolectric database. Each test
 * writes through one session and reads back through a fresh one, so values come from the database
 * and not from a session's cache. The tests cover a full comic round trip, a read progress row
 * loaded by the key that insert assigned, and an upgrade that must empty the tables.
 */
package com.dalsator.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicReadProgress;
import com.jaltelio.QDReader.comic.entity.DalsaTorBuyInfo;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComicDaoMasterTest {

    private ComicDaoMaster.ComicDevOpenHelper helper;
    private Database db;

    @Before
    public void setUp() {
        // The dev open helper on comic.db; getWritableDb opens the database the tests share.
        helper = new ComicDaoMaster.ComicDevOpenHelper(RuntimeEnvironment.getApplication(), "comic.db", null);
        db = helper.getWritableDb();
    }

    @Test
    public void comicRoundTripsThroughSession() {
        ComicDaoSession session = new ComicDaoMaster(db).newComicSession();
        Comic comic = new Comic();
        comic.setComicId("c1");
        comic.setComicName("name");
        comic.setChapterInfo(new byte[]{1, 2, 3});
        comic.setIsChapterSplit(true);
        comic.setLastUpdateSectionUpdateTime(99L);
        comic.setIsVip(1);
        session.getComicDao().insert(comic);
        // Insert fills the generated id into the entity.
        assertNotNull(comic.get_id());

        // A fresh session queried by comic id; unique expects at most one matching row.
        Comic read = new ComicDaoMaster(db).newComicSession().getComicDao().queryBuilder()
                .where(ComicDao.Properties.ComicId.eq("c1")).unique();
        assertEquals("name", read.getComicName());
        assertArrayEquals(new byte[]{1, 2, 3}, read.getChapterInfo());
        assertTrue(read.getIsChapterSplit());
        assertEquals(99L, read.getLastUpdateSectionUpdateTime());
        assertEquals(1, read.getIsVip());
    }

    @Test
    public void readProgressKeepsItsKeyInFourthColumn() {
        ComicReadProgress progress = new ComicReadProgress("s1", "u1", "c1", null, "comic", "section",
                "p1", 4, 120, 1, true, null, 7L, 2);
        new ComicDaoMaster(db).newComicSession().getReadProgressDao().insert(progress);

        // Loads by the key that insert assigned. The checks pin which constructor arguments land
        // in sectionId, comicId, offsetY and mSectionIndex, so a reordered column list fails here.
        ComicReadProgress read = new ComicDaoMaster(db).newComicSession().getReadProgressDao().load(progress.get_id());
        assertEquals("s1", read.getSectionId());
        assertEquals("c1", read.getComicId());
        assertEquals(120, read.getOffsetY());
        assertEquals(2, read.getMSectionIndex());
    }

    @Test
    public void upgradeDropsAndRecreatesEveryTable() {
        DalsaTorBuyInfo buyInfo = new DalsaTorBuyInfo();
        buyInfo.setComicId("c1");
        ComicDaoSession session = new ComicDaoMaster(db).newComicSession();
        session.getBuyInfoDao().insert(buyInfo);

        // Upgrading from the version just below the current one runs the helper's upgrade path, so
        // the row inserted just before must be gone.
        helper.onUpgrade(db, ComicDaoMaster.SCHEMA_VERSION - 1, ComicDaoMaster.SCHEMA_VERSION);

        assertEquals(0, new ComicDaoMaster(db).newComicSession().getBuyInfoDao().count());
    }
}
