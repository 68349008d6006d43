/*
 * A page step that builds text metrics from the paint context and runs a PageLayouter over the
 * page.
 */
package format.epub.view;

import android.content.res.Resources;

import com.jaltelio.QDReader.framework.epubengine.layout.EpubPage;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.paint.ZLPaintContext;
import format.epub.view.style.StyleCollection;

/**
 * Lays out a page in the text area of the paint context.
 */
public class LayoutProcessor extends PageProcessor {

    private final ZLPaintContext paintContext;
    private final PageLayouter layouter = new PageLayouter();

    public LayoutProcessor(ZLPaintContext paintContext) {
        this.paintContext = paintContext;
    }

    /**
     * Overrides the base handle without calling it, so the base step's status marking is not done
     * here.
     */
    @Override
    protected void handle(EpubPage page) {
        // Text width is the full width less both margins, for example 1080 - 48 - 48 = 984. The
        // height is the full height, with nothing taken off.
        int textWidth = paintContext.getWidth() - paintContext.getLeftMargin() - paintContext.getRightMargin();
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        ZLTextMetrics metrics = new ZLTextMetrics(dpi, textWidth, paintContext.getHeight(),
                StyleCollection.getInstance().getBaseStyle().getFontSize(), paintContext.getWidth(),
                paintContext.getHeight(), paintContext.getLeftMargin());
        // A new LayoutState for each page, so every page starts from the base style.
        layouter.layoutState(new LayoutState(paintContext, metrics));
        layouter.layoutPage(page);
    }
}
