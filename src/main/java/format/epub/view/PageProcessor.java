/*
 * A chain of page steps: process runs this step's handle, then passes the same page to the next
 * step if one is set. Steps are linked with setNextProcessor before use, and a subclass changes
 * only handle.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.layout.EpubPage;

/**
 * A step of preparing a page; each step hands the page on to the next one. The first step marks
 * a page whose start is known for layout.
 */
public class PageProcessor {

    private PageProcessor nextProcessor;

    public void setNextProcessor(PageProcessor nextProcessor) {
        this.nextProcessor = nextProcessor;
    }

    public void process(EpubPage page) {
        handle(page);
        if (nextProcessor != null) {
            nextProcessor.process(page);
        }
    }

    protected void handle(EpubPage page) {
        // Only a page still at status 0 whose start position is set moves to status 2; any other
        // page is left as it is.
        if (page.getLayoutStatus() == 0 && !page.getStartPosition().isUnset()) {
            page.setLayoutStatus(2);
        }
    }
}
