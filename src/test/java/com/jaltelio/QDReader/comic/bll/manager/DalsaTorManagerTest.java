/*
 * Checks that DalsaTorManager keeps a section list written by saveSectionInfos as part of comic
 * 7's history, and that clearComicData removes it. The test saves one paid section marked as
 * already bought. It reads that section back through getComicHistory with its id, name, pay type
 * and buy status intact. It then clears the comic, after which the history lookup returns null.
 */
package com.jaltelio.QDReader.comic.bll.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.FakeComicSource;
import com.jaltelio.QDReader.comic.entity.ComicHistory;
import com.jaltelio.QDReader.comic.entity.ComicSectionInfo;
import com.jaltelio.QDReader.comic.entity.QDSectionBuyStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DalsaTorManagerTest {

    @Test
    public void theDirectorysSectionListIsKeptForOfflineUntilTheComicIsCleared() throws Exception {
        ComicAppContext app = new ComicAppContext();
        app.init(RuntimeEnvironment.getApplication(), new FakeComicSource().loader());
        DalsaTorManager manager = (DalsaTorManager) app.getManager(ComicAppContext.MANAGER_COMIC);
        ArrayList<ComicSectionInfo> infos = new ArrayList<>();
        // PayType is 1 and the status is ALREADY_BUY, and the read-back below must keep both.
        ComicSectionInfo paid = new ComicSectionInfo(new JSONObject("{\"SectionId\":\"s1\",\"SectionName\":\"one\",\"PayType\":1}"));
        paid.setBuyStatus(new QDSectionBuyStatus("s1", QDSectionBuyStatus.ALREADY_BUY));
        infos.add(paid);
        manager.saveSectionInfos("7", infos);

        ComicHistory history = manager.getComicHistory("7");
        assertEquals(1, history.sectionInfos.size());
        ComicSectionInfo read = history.sectionInfos.get(0);
        assertEquals("s1", read.getSectionId());
        assertEquals("one", read.getSectionName());
        assertEquals(1, read.getPayType());
        assertTrue(read.getBuyStatus().isSectionPaid());

        manager.clearComicData("7", false);
        // After clearing, the whole history is gone, not only its section list.
        assertNull(manager.getComicHistory("7"));
    }
}
