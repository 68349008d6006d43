/*
 * Feeds hand-written JSON to two response parsers and checks what they keep.
 * ChapterListParser.parse returns whether Result was zero and fills a map of chapters keyed by
 * CId. BookShelfSyncParser.parseJson reads ServerTime, the HasNewList entries and CaseMap from
 * Data. The inputs mix in unknown objects, nested arrays and bare numbers, and the parsers must
 * step over them without losing the fields that follow.
 */
package com.jaltelio.QDReader.component.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JacksonParserTest {

    @Test
    public void chapterListIsKeyedByChapterIdPastUnknownNesting() {
        ChapterListParser parser = new ChapterListParser();
        // Extra comes before Result, and Skip and More nest arrays inside objects. The bare 7 in
        // the Chapter array has no CId and adds no entry. The second CId 11 entry replaces the
        // first, so the size is 2 and chapter 11 reads "One again".
        assertTrue(parser.parse("{\"Extra\":{\"a\":[1,{\"b\":[2,3]}],\"c\":4},\"Result\":0,\"Message\":\"ok\","
                + "\"Data\":{\"Skip\":[[1],{\"x\":{}}],\"Chapter\":["
                + "{\"CId\":11,\"CN\":\"One\",\"Price\":5,\"More\":{\"y\":[1,2]}},"
                + "7,"
                + "{\"CId\":12,\"CN\":\"Two\",\"JuniorPrice\":3},"
                + "{\"CId\":11,\"CN\":\"One again\"}]}}"));
        assertEquals(2, parser.getChapters2().size());
        assertEquals("One again", parser.getChapters2().get(11L).ChapterName);
        // JuniorPrice is read into DiscountPrice, so chapter 12 has 3.
        assertEquals(3, parser.getChapters2().get(12L).DiscountPrice);
    }

    @Test
    public void chapterListStopsOnNonZeroResultAndStartsEmptyEachTime() {
        ChapterListParser parser = new ChapterListParser();
        assertTrue(parser.parse("{\"Result\":0,\"Data\":{\"Chapter\":[{\"CId\":1,\"CN\":\"a\"}]}}"));
        // A Result of -2 makes parse return false. The map is then empty even though the first
        // call had added chapter 1, so the chapters of an earlier call do not carry over.
        assertFalse(parser.parse("{\"Result\":-2,\"Data\":{\"Chapter\":[{\"CId\":2,\"CN\":\"b\"}]}}"));
        assertEquals(0, parser.getChapters2().size());
        // Text that is not JSON makes parse return false instead of throwing.
        assertFalse(parser.parse("not json"));
    }

    @Test
    public void shelfSyncReadsServerTimeNewChaptersAndCaseMap() {
        BookShelfSyncParser parser = new BookShelfSyncParser();
        // HasNewList holds four items: a full entry for book 7, the bare 5, a second entry for
        // book 7, and one for book 8.
        assertTrue(parser.parseJson("{\"Data\":{\"ServerTime\":1700,\"Junk\":{\"a\":[{\"b\":1}],\"c\":2},"
                + "\"HasNewList\":[{\"BookId\":7,\"ChapterId\":70,\"ChapterName\":\"Seventy\",\"ChapterTime\":99,"
                + "\"ChapterCount\":3,\"Extra\":[1,[2]]},5,{\"BookId\":7},{\"BookId\":8}],"
                + "\"CaseMap\":[{\"Id\":1,\"Sid\":10}]},\"Result\":0}"));
        assertEquals(1700L, parser.getServerTime());
        // Three entries are kept, so only the bare number is dropped. getNewBookCount gives 2 for
        // entries that name books 7, 7 and 8.
        assertEquals(3, parser.getNewList().size());
        BookShelfSyncParser.NewChapterInfo first = parser.getNewList().get(0);
        assertEquals(70L, first.chapterId);
        assertEquals("Seventy", first.chapterName);
        assertEquals(3, first.chapterCount);
        assertEquals(2, parser.getNewBookCount());
        assertEquals(10, parser.getCaseMap().get(0).sid);
    }

    @Test
    public void shelfSyncNeedsAZeroResult() {
        // Data is present but Result is missing, and parsing still fails, so a missing Result does
        // not count as zero.
        assertFalse(new BookShelfSyncParser().parseJson("{\"Data\":{\"ServerTime\":1}}"));
        assertFalse(new BookShelfSyncParser().parseJson("{\"Result\":1,\"Data\":{}}"));
    }
}
