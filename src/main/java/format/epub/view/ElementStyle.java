/*
 * Font settings for one element, where any value left unset is filled from a parent by inherit.
 */
package format.epub.view;

/**
 * Style attributes set on a single element; null or 0 means not set.
 */
public class ElementStyle {

    public String fontFamily;
    public int fontSize;
    public Boolean bold;
    public Boolean italic;
    public Boolean underline;

    /**
     * Takes every value this style does not set from base.
     */
    public void inherit(ElementStyle base) {
        // A null base leaves every value as it is.
        if (base == null) {
            return;
        }
        if (fontFamily == null) {
            fontFamily = base.fontFamily;
        }
        // A size of 0 or less counts as unset: 0 over a base of 18 becomes 18, while 12 stays 12.
        if (fontSize <= 0) {
            fontSize = base.fontSize;
        }
        if (bold == null) {
            bold = base.bold;
        }
        if (italic == null) {
            italic = base.italic;
        }
        if (underline == null) {
            underline = base.underline;
        }
    }
}
