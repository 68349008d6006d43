/*
 * Checks that the Urls builders put their arguments into the URL templates in the order given,
 * comparing only the end of each URL so that the host part plays no role.
 */
package com.jaltelio.QDReader.component.api;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlsTest {

    @Test
    public void keyedTemplatesTakeTheirArgumentsInOrder() {
        assertTrue(Urls.getBookByIdUrl(42L).endsWith("Atom.axd/Api/Book/Get?BookId=42&preview=1"));
        assertTrue(Urls.getByTypeIdUrl(3, 42L).endsWith("Atom.axd/Api/Book/GetBookAd?adpos=3&bookid=42"));
        assertTrue(Urls.getChapterBuyUrl().endsWith("Atom.axd/Api/BookUnit/Buy"));
        assertTrue(Urls.getAddExpUrl(15).endsWith("AddExp?munites=15"));
        // The five strings fill BookId, Type, PageIndex, PageSize and TimeSpan in call order, so
        // swapping two of them would still compile but would fail here.
        assertTrue(Urls.getHongBaoChatListUrl("9", "0", "1", "50", "-1")
                .endsWith("GetList?BookId=9&Type=0&PageIndex=1&PageSize=50&TimeSpan=-1"));
    }
}
