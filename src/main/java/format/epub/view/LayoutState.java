/*
 * Tracks the current StyleNode while a paragraph's elements are walked, and keeps the paint
 * context's font matched to it, so every width, height and baseline it reports is measured in the
 * style in force. Style elements either push a node (a block tag or a starting control) or pop to
 * the parent (a style close or an ending control). Callers apply the style elements before a
 * position, then measure elements in that state.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;
import com.jaltelio.QDReader.framework.epubengine.model.TextElement;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.text.model.block.BlockTag;
import format.epub.paint.ZLPaintContext;
import format.epub.view.style.BlockStyleNode;
import format.epub.view.style.DecoratedStyleNode;
import format.epub.view.style.StyleCollection;
import format.epub.view.style.StyleEntry;

/**
 * The style in force while a paragraph is laid out, and element sizes measured in it.
 */
public class LayoutState {

    public final ZLTextMetrics metrics;
    private final ZLPaintContext paintContext;
    private StyleNode currentStyle;

    public LayoutState(ZLPaintContext paintContext, ZLTextMetrics metrics) {
        this.paintContext = paintContext;
        this.metrics = metrics;
        // Starts at the base style, which also sets the paint font right away.
        reset();
    }

    public ZLPaintContext getPaintContext() {
        return paintContext;
    }

    public ZLTextMetrics getTextStyleContext() {
        return metrics;
    }

    /**
     * Back to the base style.
     */
    public void reset() {
        setCurrentStyle(StyleCollection.getInstance().getBaseStyle());
    }

    public StyleNode getCurrentStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(StyleNode style) {
        // A null or unchanged style is ignored, so setFont, which clears the paint context's
        // cached sizes, runs only on a real change.
        if (style != null && style != currentStyle) {
            currentStyle = style;
            paintContext.setFont(style.getFontFamily(), style.getFontSize(metrics), style.isBold(),
                    style.isItalic(), style.isUnderline(), style.isStrikeThrough(), style.isSmallCaps());
        }
    }

    public boolean isStyleElement(ContentElement element) {
        return element == ContentElement.STYLE_CLOSE || element instanceof StyleTagElement
                || element instanceof ControlElement;
    }

    /**
     * Applies the style elements of the paragraph from start (inclusive) to end (exclusive).
     */
    public void applyStyles(ElementList paragraph, int start, int end) {
        for (int i = start; i < end; i++) {
            ContentElement element = paragraph.get(i);
            if (isStyleElement(element)) {
                applyStyleElement(element);
            }
        }
    }

    public void applyStyleElement(ContentElement element) {
        StyleNode style = currentStyle;
        if (element == ContentElement.STYLE_CLOSE) {
            // The base style has no parent, so an extra close leaves it in force instead of
            // failing.
            if (style.parent != null) {
                style = style.parent;
            }
        } else if (element instanceof StyleTagElement) {
            // Only a BlockTag pushes a node; any other style tag leaves the style as it was.
            if (((StyleTagElement) element).tag instanceof BlockTag) {
                BlockStyleNode block = new BlockStyleNode(style, ((StyleTagElement) element).tag);
                block.initialize(metrics);
                style = block;
            }
        } else if (element instanceof ControlElement) {
            ControlElement control = (ControlElement) element;
            if (control.isStart) {
                StyleEntry entry = StyleCollection.getInstance().getEntry(control.kind);
                // A StyledControlElement adds its own element style on top of the collection entry
                // for its kind.
                ElementStyle own = control instanceof StyledControlElement ? ((StyledControlElement) control).style : null;
                style = new DecoratedStyleNode(style, entry, own);
            } else if (style.parent != null) {
                style = style.parent;
            }
        }
        setCurrentStyle(style);
    }

    /**
     * Brings the paint context in line with the current style at a paragraph start.
     */
    public void applyParagraphStyle() {
        StyleNode style = currentStyle;
        // Clearing currentStyle first defeats the unchanged-style check, so setFont runs even when
        // the style is the same one. This brings the paint context back into line if its font was
        // changed elsewhere.
        currentStyle = null;
        setCurrentStyle(style);
    }

    /**
     * Width of the element from charIndex on.
     */
    public float getElementWidth(ContentElement element, int charIndex) {
        if (element instanceof TextElement) {
            TextElement text = (TextElement) element;
            // Measures from charIndex to the word's end: a 6-char word at charIndex 2 measures its
            // last 4 chars, and charIndex 0 measures the whole word.
            return getWordWidth(text, charIndex, text.length - charIndex, false);
        }
        if (element instanceof ImageElement) {
            return paintContext.getImageWidth((ImageElement) element, metrics, scalingType((ImageElement) element));
        }
        if (element == ContentElement.HSPACE) {
            return paintContext.getSpaceWidth();
        }
        // Every other element, SPACE and the style elements included, has width 0.
        return 0;
    }

    public float getElementHeight(ContentElement element) {
        if (element instanceof TextElement) {
            // The string height is scaled by the line-spacing percent, then the vertical shift is
            // added: 40 at 120% with no shift gives 48.
            return paintContext.getStringHeight() * currentStyle.getLineSpacePercent() / 100.0F
                    + currentStyle.getVerticalShift(metrics);
        }
        if (element instanceof ImageElement) {
            return paintContext.getImageHeight((ImageElement) element, metrics, scalingType((ImageElement) element));
        }
        return 0;
    }

    public float getElementDescent(ContentElement element) {
        return element instanceof TextElement ? paintContext.getDescent() : 0;
    }

    public float getElementAscent(ContentElement element) {
        // For text the ascent is the paint baseline offset; an image is all ascent, its full
        // height.
        return element instanceof TextElement ? paintContext.getBaselineOffset() : getElementHeight(element);
    }

    /**
     * Distance from the top of the element to its baseline.
     */
    public float getElementBaseline(ContentElement element) {
        // Height less descent: a height of 48 with a descent of 10 puts the baseline at 38.
        // Non-text elements return 0.
        return element instanceof TextElement ? getElementHeight(element) - paintContext.getDescent() : 0;
    }

    /**
     * Width of length chars of the word from start, with a hyphen after them when asked.
     */
    public float getWordWidth(TextElement word, int start, int length, boolean addHyphen) {
        float width = paintContext.getStringWidth(word.data, word.offset + start, length);
        if (addHyphen) {
            // The hyphen is measured on its own in the current font and added to the width.
            width += paintContext.getStringWidth(new char[]{'-'}, 0, 1);
        }
        return width;
    }

    private static ZLPaintContext.ScalingType scalingType(ImageElement image) {
        // Full-screen wins over inline when both are set.
        if (image.fullScreen) {
            return ZLPaintContext.ScalingType.FULLSCREEN;
        }
        return image.inline ? ZLPaintContext.ScalingType.FitMaximum : ZLPaintContext.ScalingType.IntegerCoefficient;
    }
}
