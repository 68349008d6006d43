/*
 * Chains a PageProcessor to a LayoutProcessor over a fixed PageLayout and runs it page by page
 * over synthetic text models. Each new EpubPage is seeded with the end position of the page before
 * it. The tests check that pages join without gaps and that every word is laid out exactly once.
 */
package format.epub.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.framework.epubengine.layout.EpubPage;
import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;
import com.jaltelio.QDReader.framework.epubengine.model.TextElement;
import com.jaltelio.QDReader.readerengine.epubsupport.layout.PageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages an epub text model the way EpubPaginator2 does: each page starts where the one before it
 * ended, until the last page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageLayouterTest {

    /**
     * Builds paragraphs that each hold the given number of copies of "word", with a SPACE element
     * between neighbours. The count passed with each paragraph allows five per word: four letters
     * and a separator.
     */
    private static ElementList.Model model(int paragraphs, int words) {
        ElementList.Model model = new ElementList.Model();
        char[] word = "word".toCharArray();
        for (int p = 0; p < paragraphs; p++) {
            List<ContentElement> elements = new ArrayList<ContentElement>();
            for (int w = 0; w < words; w++) {
                if (w > 0) {
                    elements.add(ContentElement.SPACE);
                }
                elements.add(new TextElement(word, 0, word.length));
            }
            model.addParagraph(elements, words * 5);
        }
        return model;
    }

    /**
     * Lays out pages until one reports itself last and returns them in order. The cap of 100
     * rounds stops a layout that never reaches the end from hanging the test.
     */
    private static List<EpubPage> paginate(ElementList.Model model) {
        PageProcessor processor = new PageProcessor();
        processor.setNextProcessor(new LayoutProcessor(new PageLayout(300, 400, 0, 320, 480, 10, 10)));
        List<EpubPage> pages = new ArrayList<EpubPage>();
        EpubPage page = new EpubPage();
        page.getStartPosition().set(new TextPosition(ElementList.create(model, 0)));
        for (int i = 0; i < 100; i++) {
            processor.process(page);
            pages.add(page);
            if (page.isLastPage()) {
                break;
            }
            EpubPage next = new EpubPage();
            // Each later page is seeded with the previous page's end position, which the first
            // test then compares with that page's start.
            next.getStartPosition().set(page.getEndPosition());
            page = next;
        }
        return pages;
    }

    @Test
    public void pagesFollowEachOtherAndCoverTheText() {
        // 40 paragraphs of 200 words make 8000 words, which the test expects to need more than one
        // page under the layout above.
        ElementList.Model model = model(40, 200);
        List<EpubPage> pages = paginate(model);

        assertTrue(pages.size() > 1);
        EpubPage last = pages.get(pages.size() - 1);
        assertTrue(last.isLastPage());
        int words = 0;
        for (int i = 0; i < pages.size(); i++) {
            EpubPage page = pages.get(i);
            assertTrue(page.isLoaded());
            assertFalse(page.getLines().isEmpty());
            // Every line on a page comes with exactly one page range, and the word count below
            // walks those ranges.
            assertEquals(page.getLines().size(), page.getPageRanges().size());
            if (i > 0) {
                assertEquals(0, pages.get(i - 1).getEndPosition().compareTo(page.getStartPosition()));
            }
            for (PageRange range : page.getPageRanges()) {
                for (com.jaltelio.QDReader.framework.epubengine.model.TextElementArea area : range.getElementAreas()) {
                    if (area.element instanceof TextElement) {
                        words++;
                    }
                }
            }
        }
        // Every word of the text is placed on exactly one page.
        assertEquals(40 * 200, words);
    }

    @Test
    public void aParagraphStartingWithAFullWidthSpaceKeepsItsWords() {
        ElementList.Model model = new ElementList.Model();
        char[] word = "word".toCharArray();
        List<ContentElement> elements = new ArrayList<ContentElement>();
        // U+3000 is the ideographic, full-width space, used here as a one-character text element
        // that opens the paragraph.
        elements.add(new TextElement(new char[] {'\u3000'}, 0, 1));
        for (int w = 0; w < 20; w++) {
            elements.add(ContentElement.SPACE);
            elements.add(new TextElement(word, 0, word.length));
        }
        // 101 is the leading space plus 20 words of five characters each, four letters and a
        // separator.
        model.addParagraph(elements, 101);
        int words = 0;
        for (EpubPage page : paginate(model)) {
            for (PageRange range : page.getPageRanges()) {
                for (com.jaltelio.QDReader.framework.epubengine.model.TextElementArea area : range.getElementAreas()) {
                    // Matching on the first character 'w' keeps the full-width space element,
                    // itself a TextElement, out of the word count.
                    if (area.element instanceof TextElement && ((TextElement) area.element).getFirstChar() == 'w') {
                        words++;
                    }
                }
            }
        }
        assertEquals(20, words);
    }
}
