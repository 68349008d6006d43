/*
 * A content element that carries the StyleTag whose style opens at this point of a paragraph.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;

import format.epub.common.text.model.StyleTag;

/**
 * Opens the style of an html tag; ContentElement.STYLE_CLOSE closes it.
 */
public class StyleTagElement extends ContentElement {

    public final StyleTag tag;

    public StyleTagElement(StyleTag tag) {
        this.tag = tag;
    }
}
