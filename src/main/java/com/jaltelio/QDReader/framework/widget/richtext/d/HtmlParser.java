/*
 * Turns an HTML-like string into styled Android text by acting as the SAX content handler for the
 * supplied XMLReader. Each opening tag either writes text or puts a zero-width marker span at the
 * current end of output. The matching closing tag finds the newest marker of that kind and swaps
 * it for a real span over the text appended in between. Besides standard tags it accepts book and
 * bitmap, whose inner text is JSON that becomes a card span or an image span. parse() drives the
 * whole pass and then trims paragraph spans, so every callback relies on the single output builder
 * being appended to in document order.
 */
package com.jaltelio.QDReader.framework.widget.richtext.d;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.R2;
import com.jaltelio.QDReader.framework.widget.richtext.b.BookItemData;
import com.jaltelio.QDReader.framework.widget.richtext.span.BulletListSpan;
import com.jaltelio.QDReader.framework.widget.richtext.span.DotIndicatorSpan;
import com.jaltelio.QDReader.framework.widget.richtext.span.HeadingSpan;
import com.jaltelio.QDReader.framework.widget.richtext.span.ImageUrlSpan;
import com.jaltelio.QDReader.framework.widget.richtext.span.LazyDrawableSpan;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * HtmlParser 基于 Html 解析类 新增 <book></book>
 */
public class HtmlParser implements ContentHandler {

    /**
     * Raw markup, kept until parse() reads it.
     */
    private String source;
    /**
     * Supplied by the caller; parse() installs this parser as its content handler, and unknown
     * tags pass it on to tagHandler.
     */
    private XMLReader reader;
    /**
     * Sole result buffer: every callback appends to it or marks spans on it, and parse() returns
     * it.
     */
    private SpannableStringBuilder output;

    // Scale factors for heading levels.
    private static final float[] headingScales = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f};

    /**
     * Creates a parser for the given XML string.
     *
     * @param source HTML 字符串
     */
    public HtmlParser(String source, Html.ImageGetter imageGetter,
                      Html.TagHandler tagHandler, XMLReader reader, TextView view) {
        // Only stores the arguments; no parsing happens until parse() is called.
        this.source = source;
        this.reader = reader;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.output = new SpannableStringBuilder();
        this.hostView = new WeakReference<>(view);
    }

    private Html.TagHandler tagHandler;
    /**
     * Weakly held, so parsing does not keep the view alive; get() may return null by the time a
     * bitmap tag closes.
     */
    WeakReference<TextView> hostView;

    /**
     * @return 解析后的 Spanned 字符串
     */
    public Spanned parse() {
        // Must be set before parse so the reader's callbacks reach openTag, closeTag and
        // characters below.
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(source)));
        } catch (SAXException | IOException e) {
            // We are reading from a string. There should not be IO problems.
            throw new RuntimeException(e);
        }

        // Fix flags and range for paragraph-type markup.
        try {
            // Paragraph spans are retagged SPAN_PARAGRAPH, and any span left with zero length is
            // dropped.
            Object[] obj = output.getSpans(0, output.length(), ParagraphStyle.class);
            for (Object o : obj) {
                int start = output.getSpanStart(o);
                int end = output.getSpanEnd(o);

                // If the last line of the range is blank, back off by one.
                if (end - 2 >= 0) {
                    // For example, a quote covering "ab\n\n" at 0..4 ends at 3 instead, so the
                    // span stops after the first newline.
                    if (output.charAt(end - 1) == '\n' &&
                            output.charAt(end - 2) == '\n') {
                        end--;
                    }
                }

                if (end == start) {
                    output.removeSpan(o);
                } else {
                    output.setSpan(o, start, end, Spannable.SPAN_PARAGRAPH);
                }
            }
        } catch (Exception e) {
            // A failure while retagging is logged, and output is returned with any spans not yet
            // visited left as they were.
            Logger.exception(e);
        }
        return output;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        openTag(localName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        closeTag(localName);
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {

        // Collapses runs of spaces and newlines into one space. Each whitespace character is
        // compared with the last one already emitted, from sb or, when sb is empty, from output.
        // Example: output "a" plus chunk "  b\n c" gives " b c". At document start the predecessor
        // counts as '\n', so leading whitespace is dropped. Tabs and other whitespace are copied
        // unchanged.
        StringBuilder sb = new StringBuilder();

        /*
         * Ignore whitespace that immediately follows other whitespace;
         * newlines count as spaces.
         */

        for (int i = 0; i < length; i++) {
            char c = ch[i + start];

            if (c == ' ' || c == '\n') {
                char pred;
                int len = sb.length();

                if (len == 0) {
                    len = output.length();

                    if (len == 0) {
                        pred = '\n';
                    } else {
                        pred = output.charAt(len - 1);
                    }
                } else {
                    pred = sb.charAt(len - 1);
                }

                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }

        output.append(sb);
    }

    @Override
    public void ignorableWhitespace(char ch[], int start, int length)
            throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    private void openTag(String localName, Attributes attributes) {

        // Tag names are matched in lower case, so "B" and "b" behave alike; the tag handler still
        // receives the original spelling.
        String lName = localName.toLowerCase();
        switch (lName) {
            case "p":
            case "div":
                ensureParagraphBreak(output);
                break;
            case "strong":
            case "b":
                pushSpan(output, new BoldMark());
                break;
            case "em":
            case "cite":
            case "dfn":
            case "i":
                pushSpan(output, new ItalicMark());
                break;
            case "font":
                pushFont(output, attributes);
                break;
            case "blockquote":
                ensureParagraphBreak(output);
                pushSpan(output, new QuoteMark());
                break;
            case "li":
                ensureParagraphBreak(output);
                pushSpan(output, new ListItemMark());
                break;
            case "a":
                pushLink(output, attributes);
                break;
            case "u":
                pushSpan(output, new UnderlineMark());
                break;
            case "img":
                pushImage(output, attributes, imageGetter);
                break;
            case "strike":
                pushSpan(output, new StrikeMark());
                break;
            case "hr":
                // The "[hr]" placeholder gives the marker real text to cover once the closing tag
                // replaces it.
                ensureNewline(output);
                pushSpan(output, new DotIndicatorSpan(AppContext.getApplication()));
                output.append("[hr]");
                break;
            case "book":
                // The tag's inner JSON text is appended after this marker; closeTag reads it back
                // to build the card.
                ensureNewline(output);
                pushSpan(output, new LazyDrawableSpan(AppContext.getApplication()));
                break;
            case "bitmap":
                ensureNewline(output);
                pushSpan(output, new ImageUrlSpan(AppContext.getApplication()));
                break;
            default:
                // Matches h1 through h6; for example "h3" gives level '3' - '0' = 3.
                if ((lName.length() == 2) &&
                        (lName.toLowerCase().charAt(0) == 'h') &&
                        (lName.charAt(1) >= '1') && (lName.charAt(1) <= '6')) {
                    ensureParagraphBreak(output);
                    pushSpan(output, new HeadingLevel(lName.charAt(1) - '0'));
                } else if (tagHandler != null) {
                    tagHandler.handleTag(true, localName, output, reader);
                }
                break;
        }
    }

    private void closeTag(String localName) {
        String lName = localName.toLowerCase();
        switch (lName) {
            // br is handled only on close; on open it falls to default, where a present tag
            // handler sees it.
            case "br":
                appendLineBreak(output);
                break;
            case "p":
            case "div":
                ensureParagraphBreak(output);
                break;
            case "strong":
            case "b":
                replaceSpan(output, BoldMark.class, new StyleSpan(Typeface.BOLD));
                break;
            case "em":
            case "cite":
            case "dfn":
            case "i":
                replaceSpan(output, ItalicMark.class, new StyleSpan(Typeface.ITALIC));
                break;
            case "font":
                popFont(output);
                break;
            case "blockquote":
                ensureParagraphBreak(output);
                replaceSpan(output, QuoteMark.class, new QuoteSpan());
                break;
            case "li":
                ensureParagraphBreak(output);
                replaceSpan(output, ListItemMark.class, new BulletListSpan());
                break;
            case "a":
                popLink(output);
                break;
            case "u":
                replaceSpan(output, UnderlineMark.class, new UnderlineSpan());
                break;
            case "strike":
                replaceSpan(output, StrikeMark.class, new StrikethroughSpan());
                break;
            case "hr":
                // The marker is swapped for a fresh DotIndicatorSpan covering the "[hr]" text
                // appended on open.
                replaceSpan(output, DotIndicatorSpan.class, new DotIndicatorSpan(AppContext.getApplication()));
                break;
            case "book":
                String bookData = null;
                BookItemData data = null;
                try {
                    // Reads the text from the book marker to the end, expected to be BookItemData
                    // JSON. If it cannot be parsed, data stays null and the zero-width marker is
                    // left in place.
                    bookData = spanText(output, LazyDrawableSpan.class);
                    data = BookItemData.fromJson(bookData);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (data != null) {
                    replaceSpan(output, LazyDrawableSpan.class, new LazyDrawableSpan(AppContext.getApplication(), data));
                }
                break;
            case "bitmap":
                try {
                    // Expects a JSON object with a "Url" key; a missing key gives "". Any failure
                    // is passed to ThrowableExtension.printStackTrace and the marker stays.
                    String text = spanText(output, ImageUrlSpan.class);
                    if (text != null && text.length() > 0) {
                        JSONObject object = new JSONObject(text);
                        String url = object.optString("Url");
                        // hostView.get() may be null here if the view has been collected.
                        replaceSpan(output, ImageUrlSpan.class, new ImageUrlSpan(AppContext.getApplication(), url, hostView.get(), false));
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                break;
            default:
                if ((lName.length() == 2) &&
                        (lName.toLowerCase().charAt(0) == 'h') &&
                        (lName.charAt(1) >= '1') && (lName.charAt(1) <= '6')) {

                    // The newline is appended before popHeading, so the heading span includes its
                    // trailing line break.
                    ensureNewlineTail(output);
                    popHeading(output);
                } else if (tagHandler != null) {
                    tagHandler.handleTag(false, localName, output, reader);
                }
                break;
        }
    }

    /**
     * Zero-width marker types: each records where an open tag began, and its class is how
     * replaceSpan finds it again.
     */
    private static class BoldMark {
    }

    private static class ListItemMark {
    }

    /**
     * May be null; pushImage then falls back to the default drawable.
     */
    private Html.ImageGetter imageGetter;

    /**
     * Makes text end with a blank line unless it is empty. Examples: "ab" becomes "ab\n\n", "ab\n"
     * becomes "ab\n\n", and "ab\n\n" and "" are left unchanged.
     */
    private static void ensureParagraphBreak(SpannableStringBuilder text) {
        int len = text.length();

        if (len >= 1 && text.charAt(len - 1) == '\n') {
            if (len >= 2 && text.charAt(len - 2) == '\n') {
                return;
            }

            text.append("\n");
            return;
        }

        if (len != 0) {
            text.append("\n\n");
        }
    }

    private static void pushSpan(SpannableStringBuilder text, Object mark) {
        int len = text.length();

        // SPAN_MARK_MARK keeps the zero-length span ahead of text appended later, so getSpanStart
        // still returns the offset where the tag opened.
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void pushFont(SpannableStringBuilder text, Attributes attributes) {
        // Attributes are read with an empty namespace URI; either value may be null, and popFont
        // skips whichever is missing.
        String color = attributes.getValue("", "color");
        String face = attributes.getValue("", "face");

        int len = text.length();
        text.setSpan(new FontMark(color, face), len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void popFont(SpannableStringBuilder text) {
        int len = text.length();
        Object obj = lastSpan(text, FontMark.class);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        // If no text followed the opening tag, the marker is just removed and no style is applied.
        if (where != len) {
            FontMark f = (FontMark) obj;

            if (f != null) {
                if (!TextUtils.isEmpty(f.color)) {
                    // "@name" is looked up among color resources of the "android" package; an
                    // unknown name yields id 0 and no span.
                    if (f.color.startsWith("@")) {
                        Resources res = AppContext.getApplication().getResources();
                        String name = f.color.substring(1);
                        int colorRes = res.getIdentifier(name, "color", "android");
                        if (colorRes != 0) {
                            ColorStateList colors = res.getColorStateList(colorRes);
                            text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null),
                                    where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        int c = getHtmlColor(f.color);
                        if (c != -1) {
                            // OR-ing in 0xFF000000 forces full alpha, so "#ff0000" gives 0xFF0000
                            // and then 0xFFFF0000.
                            text.setSpan(new ForegroundColorSpan(c | 0xFF000000),
                                    where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                if (f.face != null) {
                    text.setSpan(new TypefaceSpan(f.face), where, len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Tries named colors first, after lower-casing, so "Navy" gives 0xFF000080. Otherwise it
     * parses the string as a number, so "#00ff00" gives 0x00FF00. A parse failure returns -1,
     * which popFont reads as "no color".
     */
    private static int getHtmlColor(String color) {
        Integer i = colorNames.get(color.toLowerCase());
        if (i != null) {
            return i;
        } else {
            try {
                return parseNumber(color, -1);
            } catch (NumberFormatException nfe) {
                return -1;
            }
        }
    }

    /**
     * Color names mapped to opaque ARGB values; both "gray" and "grey" spellings are present.
     */
    private static final HashMap<String, Integer> colorNames = new HashMap<>();

    static {
        colorNames.put("black", 0xFF000000);
        colorNames.put("darkgray", 0xFF444444);
        colorNames.put("gray", 0xFF888888);
        colorNames.put("lightgray", 0xFFCCCCCC);
        colorNames.put("white", 0xFFFFFFFF);
        colorNames.put("red", 0xFFFF0000);
        colorNames.put("green", 0xFF00FF00);
        colorNames.put("blue", 0xFF0000FF);
        colorNames.put("yellow", 0xFFFFFF00);
        colorNames.put("cyan", 0xFF00FFFF);
        colorNames.put("magenta", 0xFFFF00FF);
        colorNames.put("aqua", 0xFF00FFFF);
        colorNames.put("fuchsia", 0xFFFF00FF);
        colorNames.put("darkgrey", 0xFF444444);
        colorNames.put("grey", 0xFF888888);
        colorNames.put("lightgrey", 0xFFCCCCCC);
        colorNames.put("lime", 0xFF00FF00);
        colorNames.put("maroon", 0xFF800000);
        colorNames.put("navy", 0xFF000080);
        colorNames.put("olive", 0xFF808000);
        colorNames.put("purple", 0xFF800080);
        colorNames.put("silver", 0xFFC0C0C0);
        colorNames.put("teal", 0xFF008080);
    }

    /**
     * Reads an optional leading '-', then picks the radix from the prefix: "0x" or "0X" means hex,
     * "#" means hex, any other leading '0' means octal, and otherwise decimal. Examples: "#1A"
     * gives 26, "010" gives 8, "-0x10" gives -16, and "0" returns 0 early. defaultValue is
     * returned only for null input. Bad digits, or a value too large for int such as "#ffffffff",
     * throw NumberFormatException from Integer.parseInt.
     */
    public static int parseNumber(CharSequence string, int defaultValue) {
        if (string != null) {
            String value = string.toString();
            final int length = value.length();
            boolean sign = '-' == value.charAt(0);
            int i = sign ? 1 : 0;
            int radix = 10;
            if ('0' == value.charAt(i)) {
                if (i == length - 1) return 0;
                char c = value.charAt(i + 1);
                if ('x' == c || 'X' == c) {
                    i += 2;
                    radix = 16;
                } else {
                    i += 1;
                    radix = 8;
                }
            } else if ('#' == value.charAt(i)) {
                i += 1;
                radix = 16;
            }
            int factor = Integer.parseInt(value.substring(i), radix) * (sign ? -1 : 1);
            defaultValue = factor;
        }
        return defaultValue;
    }

    private static Object lastSpan(Spanned text, Class kind) {
        // Takes the last span getSpans returns as the innermost open tag of that kind; returns
        // null when there is none.
        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    /**
     * Returns the text from the newest marker of this kind to the end, or null if nothing was
     * appended since. The marker itself is left in place.
     */
    private String spanText(Editable text, Class kind) {
        Object obj = lastSpan(text, kind);
        int where = text.getSpanStart(obj);
        int len = text.length();
        return (where != len) ? text.subSequence(where, len).toString() : null;
    }

    /**
     * Removes the marker and, if text was appended since it, applies repl over that range. For
     * example, a marker at 5 with length 9 gives repl over 5..9. EXCLUSIVE_EXCLUSIVE keeps later
     * appends from growing the span.
     */
    private static void replaceSpan(SpannableStringBuilder text, Class kind, Object repl) {
        int len = text.length();
        Object obj = lastSpan(text, kind);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        if (where != len) {
            text.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class ItalicMark {
    }

    private static class UnderlineMark {
    }

    private static class QuoteMark {
    }

    private static class FontMark {
        public String color;
        public String face;

        public FontMark(String color, String face) {
            this.color = color;
            this.face = face;
        }
    }

    private static class HeadingLevel {
        private int level;

        public HeadingLevel(int level) {
            this.level = level;
        }
    }

    private static void pushImage(SpannableStringBuilder text, Attributes attributes,
                                  Html.ImageGetter img) {
        // src may be null; it is passed as-is to the getter and stored in the ImageSpan.
        String src = attributes.getValue("", "src");
        Drawable d = null;

        if (img != null) {
            d = img.getDrawable(src);
        }

        if (d == null) {
            // The fallback drawable is sized to its intrinsic dimensions; if even that is null,
            // the tag adds nothing.
            d = AppContext.getApplication().getResources().getDrawable(R2.Drawable2.defaultcover);
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } else {
                return;
            }
        }

        int len = text.length();
        // A single U+FFFC object-replacement character is the only text the ImageSpan covers. img
        // has no close case, so the span is complete on open.
        text.append("\uFFFC");

        text.setSpan(new ImageSpan(d, src), len, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static class StrikeMark {
    }

    private static void pushLink(SpannableStringBuilder text, Attributes attributes) {
        String href = attributes.getValue("", "href");
        int len = text.length();

        // A null href is stored too; popLink then removes the marker without adding a link.
        text.setSpan(new LinkMark(href), len, len, Spannable.SPAN_MARK_MARK);
    }

    private static class LinkMark {
        public String href;

        public LinkMark(String href) {
            this.href = href;
        }
    }

    private static void appendLineBreak(SpannableStringBuilder text) {
        // Always appends, unlike ensureNewline, so consecutive br tags give consecutive newlines.
        text.append("\n");
    }


    private static void popLink(SpannableStringBuilder text) {
        int len = text.length();
        Object obj = lastSpan(text, LinkMark.class);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        if (where != len) {
            LinkMark h = (LinkMark) obj;

            if (h != null) {
                if (h.href != null) {
                    text.setSpan(new URLSpan(h.href), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private static void popHeading(SpannableStringBuilder text) {
        int len = text.length();
        Object obj = lastSpan(text, HeadingLevel.class);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        if (where != len) {
            HeadingLevel h = (HeadingLevel) obj;

            if (h != null) {
                // The level is the 1 to 6 taken from the tag name in openTag.
                text.setSpan(new HeadingSpan(h.level), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Appends '\n' only when text is non-empty and does not already end in one, so an hr, book or
     * bitmap at document start adds no newline.
     */
    private void ensureNewline(Editable text) {
        int len = text.length();
        if (len > 0) {
            if (text.charAt(len - 1) != '\n') {
                text.append("\n");
            }
        }
    }

    /**
     * Same rule as ensureNewline; it is called just before a heading is closed.
     */
    private void ensureNewlineTail(Editable text) {
        int len = text.length();
        if (len > 0) {
            if (text.charAt(len - 1) != '\n') {
                text.append("\n");
            }
        }
    }
}
