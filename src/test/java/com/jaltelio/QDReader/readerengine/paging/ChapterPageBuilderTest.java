/*
 * Checks ChapterPageBuilder in two steps: createPageData turns the chapter text and title into
 * marked page data, and paginate lays that data out as pages of lines. Each test fixes the reader
 * size at 1080×1920, both in the user setting and in the builder. Together they check three rules:
 * a paragraph's marker gives its id and its start and end in the text, each line carries its
 * paragraph's annotation with the comment count from the chapter's entry, and a long paragraph
 * loses no characters when it is split.
 */
package com.jaltelio.QDReader.readerengine.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountListEntry;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A chapter's text is marked paragraph by paragraph, and each laid-out line carries the paragraph
 * it came from, with that paragraph's comment count.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterPageBuilderTest {

    private ChapterPageBuilder builder;

    @Before
    public void setUp() {
        // The size goes into the user setting first, and invalidate drops the cached layout config
        // so it is rebuilt from these values, not from a previous test's.
        QDReaderUserSetting.getInstance().setEngineViewWidth(1080);
        QDReaderUserSetting.getInstance().setEngineViewHeight(1920);
        ReaderLayoutConfig.invalidate();
        builder = new ChapterPageBuilder(1080, 1920, 1L);
    }

    private static ChapterContentItem chapter(String text) {
        ChapterContentItem item = new ChapterContentItem();
        item.setChapterContent(text);
        return item;
    }

    @Test
    public void pageDataMarksTitleAndEachParagraphWithItsPositionsInTheCachedText() {
        // The title is marked PARA:-1 with S and E of 0. 第一章 plus one newline is 4 characters, so
        // 甲乙 runs from 4 to 6; the \r\n break counts as one character, so 丙丁 runs from 7 to 9.
        ChapterContent2 data = builder.createPageData(chapter("甲乙\r\n丙丁"), "第一章");

        assertTrue(data.toString(), data.toString().startsWith(
                "第一章[PARA:-1|S:0|E:0]\n甲乙[PARA:1|S:4|E:6]\n丙丁[PARA:2|S:7|E:9]"));
    }

    @Test
    public void linesCarryTheirParagraphAndItsCommentCount() {
        ChapterContentItem item = chapter("甲乙\r\n丙丁");
        ParagraphCommentCountItem count = new ParagraphCommentCountItem();
        count.setParagraphId(2);
        count.setCommentCount(5);
        // Only paragraph 2 gets a count entry, with 5 comments and a containSelf of 1.
        count.setContainSelf(1);
        List<ParagraphCommentCountItem> counts = new ArrayList<>();
        counts.add(count);
        ParagraphCommentCountListEntry entry = new ParagraphCommentCountListEntry();
        entry.setDataList(counts);
        item.setParagraphCommentCountListEntry(entry);

        Vector<PageInfo> pages = builder.paginate(builder.createPageData(item, "第一章"), 7L, "第一章");

        assertNotNull(pages);
        ParaItem first = annotationOf(pages, "甲乙");
        ParaItem second = annotationOf(pages, "丙丁");
        assertEquals(1, first.getParaId());
        assertEquals(4, first.getStartPos());
        assertEquals(6, first.getEndPos());
        // Paragraph 1 has no entry, so its line keeps a count of 0 and containSelf stays false.
        assertEquals(0, first.getCommentCount());
        assertFalse(first.isContainSelf());
        assertEquals(2, second.getParaId());
        assertEquals(7, second.getStartPos());
        assertEquals(9, second.getEndPos());
        assertEquals(5, second.getCommentCount());
        assertTrue(second.isContainSelf());
    }

    @Test
    public void aParagraphOfMoreThan2000BytesIsLaidOutWithEveryCharacterWhole() {
        // Seven characters repeated 100 times make 700 characters, which is 2100 bytes in UTF-8,
        // more than 2000.
        String paragraph = "春江潮水连海平".repeat(100);

        Vector<PageInfo> pages = builder.paginate(builder.createPageData(chapter(paragraph), "第一章"), 7L, "第一章");

        StringBuilder text = new StringBuilder();
        for (PageInfo page : pages) {
            for (ReadPage line : page.getLines()) {
                // Each line is trimmed before joining, so padding or breaks at line ends do not
                // affect the comparison with the source text.
                text.append(line.getText().trim());
            }
        }
        assertEquals("第一章" + paragraph, text.toString());
    }

    /**
     * Returns the annotation of the first line whose trimmed text equals text. Every line checked
     * on the way must be free of markers, and an AssertionError is thrown if no line matches.
     */
    private static ParaItem annotationOf(Vector<PageInfo> pages, String text) {
        for (PageInfo page : pages) {
            for (ReadPage line : page.getLines()) {
                // The stored line text never holds the paragraph marker.
                assertFalse(line.getText(), line.getText().contains("[PARA:"));
                if (text.equals(line.getText().trim())) {
                    assertNotNull(line.getAnnotation());
                    return line.getAnnotation();
                }
            }
        }
        throw new AssertionError("no line " + text);
    }
}
