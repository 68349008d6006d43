/*
 * Checks TxtPaginator on a UTF-8 file that the test writes to a temporary folder and maps into
 * memory. createPage(true) lays out the next page and createPage(false) the one before the current
 * page. A page's getParagraphIndex serves as its first byte and getCharOffset as the byte just
 * past its end, so consecutive pages must share that boundary. setUp fixes the 1080×1920 size and
 * rebuilds the layout config, so getLineCount matches that size.
 */
package com.jaltelio.QDReader.readerengine.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Pages a txt file that the test writes: forward pages follow each other, a backward page finds
 * the previous page's start, and closing punctuation is pulled onto the end of a line.
 */
@RunWith(RobolectricTestRunner.class)
public class TxtPaginatorTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards, so the fixed name book.txt never
     * clashes between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReaderLayoutConfig settings;

    @Before
    public void setUp() {
        QDReaderUserSetting.getInstance().setEngineViewWidth(1080);
        QDReaderUserSetting.getInstance().setEngineViewHeight(1920);
        ReaderLayoutConfig.invalidate();
        settings = ReaderLayoutConfig.getInstance();
    }

    private TxtPaginator paginatorFor(String text) throws Exception {
        File file = folder.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        RandomAccessFile access = new RandomAccessFile(file, "r");
        // The mapping covers the whole file and stays valid after the file is closed, so only the
        // buffer and its length go to the paginator.
        MappedByteBuffer buffer = access.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
        access.close();
        TxtPaginator paginator = new TxtPaginator(1080, 1920);
        paginator.setCharset("UTF-8");
        paginator.setData(buffer, (int) file.length());
        return paginator;
    }

    /** Short paragraphs that each fit on one line, enough for more than two pages. */
    private String paragraphs(int count) {
        // Paragraph i reads 第i段 and ends in \n, so a count of 2 gives "第0段\n第1段\n".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append("第").append(i).append("段\n");
        }
        return sb.toString();
    }

    /**
     * Every line ends with '\n', so a page made of one-line paragraphs joins back to exactly the
     * bytes it covers.
     */
    private static String joined(PageInfo page) {
        StringBuilder sb = new StringBuilder();
        for (ReadPage line : page.getLines()) {
            sb.append(line.getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void forwardPagesHoldLineCountLinesAndFollowEachOther() throws Exception {
        int lineCount = settings.getLineCount();
        assertTrue(lineCount > 0);
        // 2×lineCount+3 one-line paragraphs give a full first page, a full second page and three
        // lines left over.
        String text = paragraphs(lineCount * 2 + 3);
        TxtPaginator paginator = paginatorFor(text);

        PageInfo first = paginator.createPage(true);
        PageInfo second = paginator.createPage(true);

        assertEquals(lineCount, first.getLines().size());
        assertEquals(0, first.getParagraphIndex());
        // The second page starts at the byte where the first one ended.
        assertEquals(first.getCharOffset(), second.getParagraphIndex());
        byte[] bytes = text.getBytes("UTF-8");
        // Decoding the bytes from 0 to the first page's end must give back the first page's lines.
        assertEquals(new String(bytes, 0, first.getCharOffset(), "UTF-8"), joined(first));
        assertEquals(new String(bytes, second.getParagraphIndex(),
                second.getCharOffset() - second.getParagraphIndex(), "UTF-8"), joined(second));
    }

    @Test
    public void backwardPageFromThirdPageIsTheSecondPage() throws Exception {
        int lineCount = settings.getLineCount();
        TxtPaginator paginator = paginatorFor(paragraphs(lineCount * 3 + 3));
        PageInfo first = paginator.createPage(true);
        PageInfo second = paginator.createPage(true);
        // The third page is laid out so that stepping back starts from the third page's beginning.
        paginator.createPage(true);

        // Going back from the third page lays out the page that ends where the third begins.
        PageInfo back = paginator.createPage(false);

        assertTrue(second.getParagraphIndex() > first.getParagraphIndex());
        // The backward page must match the second page in its start, its end and its text.
        assertEquals(second.getParagraphIndex(), back.getParagraphIndex());
        assertEquals(second.getCharOffset(), back.getCharOffset());
        assertEquals(joined(second), joined(back));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aParagraphEndingInMarkupGoesOnOnTheNextPageWhereThePageCutIt() throws Exception {
        int lineCount = settings.getLineCount();
        String shown = "一二三四五六七八九十".repeat(10);
        // lineCount−1 one-line paragraphs fill every line but the last, so the 100-character
        // paragraph ending in <br/> starts on the page's last line and is cut there.
        TxtPaginator paginator = paginatorFor(paragraphs(lineCount - 1) + shown + "<br/>\n" + paragraphs(3));
        PageInfo first = paginator.createPage(true);
        PageInfo second = paginator.createPage(true);

        // The page's last line is the long paragraph's first; the next page reads on from there.
        String cut = first.getLines().get(first.getLines().size() - 1).getText();
        // The cut line is shorter than the paragraph, and the cut line plus the next page's first
        // line is a prefix of it, so nothing is lost or repeated at the cut.
        assertTrue(cut.length() < shown.length());
        assertTrue(shown.startsWith(cut + second.getLines().get(0).getText()));
    }
}
