/*
 * Pairs a control element of a given kind with an ElementStyle, always passing true as the
 * parent's second argument.
 */
package format.epub.view;

/**
 * A control element that carries its own element style.
 */
public class StyledControlElement extends ControlElement {

    public final ElementStyle style;

    public StyledControlElement(byte kind, ElementStyle style) {
        super(kind, true);
        this.style = style;
    }
}
