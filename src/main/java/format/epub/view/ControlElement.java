/*
 * A paragraph marker that opens or closes a text kind: on start, LayoutState looks the kind up in
 * StyleCollection and pushes a style; on end, it pops back to the parent style.
 */
package format.epub.view;

import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;

/**
 * Starts or ends a text kind (emphasis, title, hyperlink and the like) that StyleCollection has
 * an entry for.
 */
public class ControlElement extends ContentElement {

    public final byte kind;
    public final boolean isStart;

    public ControlElement(byte kind, boolean isStart) {
        this.kind = kind;
        this.isStart = isStart;
    }
}
