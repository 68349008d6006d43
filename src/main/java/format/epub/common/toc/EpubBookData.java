/*
 * Builds one flat paragraph model from every spine document in order, recording the index where
 * each document's first paragraph lands. It then maps the table-of-contents entries onto those
 * starts. Text is reduced to plain paragraphs by regex: the head is removed, block ends become
 * line breaks, the remaining tags are dropped, and each non-empty line is split into word and
 * space elements. Progress goes to the options after each document.
 */
package format.epub.common.toc;

import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;
import com.jaltelio.QDReader.framework.epubengine.model.TextElement;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubParser;

import format.epub.EpubOptions;
import format.epub.common.book.BookEPub;
import format.epub.view.ElementList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * What is read from an epub book: its text model, built from the documents of the spine in
 * reading order, and its table of contents pointing into that model.
 */
public class EpubBookData {

    /**
     * Dot-all, case-insensitive and reluctant, so each head block is cut up to its first closing
     * tag and its title text never becomes a paragraph.
     */
    private static final Pattern HEAD = Pattern.compile("(?is)<head.*?</head>");
    /**
     * Closing block tags and br become line breaks before the other tags are stripped; otherwise
     * the text of neighbouring blocks would run into one paragraph.
     */
    private static final Pattern BLOCK_END = Pattern.compile("(?i)</(p|div|h[1-6]|li|tr|blockquote)>|<br\\s*/?>");
    private static final Pattern TAG = Pattern.compile("(?s)<[^>]*>");

    public final BookEPub book;
    public final ElementList.Model content;
    public final EpubNavPoint navRoot;

    private EpubBookData(BookEPub book, ElementList.Model content, EpubNavPoint navRoot) {
        this.book = book;
        this.content = content;
        this.navRoot = navRoot;
    }

    /**
     * Reads the book; null when it cannot be opened.
     */
    public static EpubBookData create(BookEPub book, EpubOptions options) {
        if (book == null) {
            return null;
        }
        book.prepare();
        EpubParser parser = book.getParser();
        if (parser == null) {
            return null;
        }
        ElementList.Model model = new ElementList.Model();
        Map<String, Integer> documentStarts = new HashMap<String, Integer>();
        int count = parser.spineIds.size();
        for (int i = 0; i < count; i++) {
            String href = parser.spineIds.get(i);
            // Recorded before the document is added, so it is the index of the document's first
            // paragraph; if the first document gives 12 paragraphs, the second starts at 12. A
            // document with no text shares its start with the next one. A spine href seen twice
            // keeps its last start.
            documentStarts.put(href, model.getParagraphCount());
            addDocument(model, parser.readEntryText(href));
            if (options != null) {
                // Percent of documents done, in integer math: with 3 documents it reports 33, 66,
                // then 100. An empty spine never enters the loop, so there is no division by zero.
                options.onProgress((i + 1) * 100 / count);
            }
        }
        // The root has level -1 and no title; every entry is added straight under it at level 0,
        // so the tree has one level.
        EpubNavPoint root = new EpubNavPoint(-1, null, null, 0);
        List<com.jaltelio.QDReader.readerengine.entity.epub.EpubNavPoint> navPoints = book.getNavPoints();
        if (navPoints != null) {
            for (com.jaltelio.QDReader.readerengine.entity.epub.EpubNavPoint navPoint : navPoints) {
                String href = navPoint.contentSrc;
                // The fragment after '#' is dropped only for the lookup, so "ch2.xhtml#s1" points
                // at the start of ch2.xhtml while the full href is what gets kept.
                String document = href == null ? null : href.split("#", 2)[0];
                Integer start = document == null ? null : documentStarts.get(document);
                // An entry whose document is not in the spine gets a null reference and paragraph
                // 0.
                root.getChildren().add(new EpubNavPoint(0, navPoint.label, start == null ? null : href,
                        start == null ? 0 : start));
            }
        }
        return new EpubBookData(book, model, root);
    }

    /**
     * Adds the paragraphs of an xhtml document: one per block element, tags dropped.
     */
    private static void addDocument(ElementList.Model model, String xhtml) {
        if (xhtml == null || xhtml.length() == 0) {
            return;
        }
        String text = HEAD.matcher(xhtml).replaceAll("");
        text = BLOCK_END.matcher(text).replaceAll("\n");
        text = TAG.matcher(text).replaceAll("");
        // These run only after tag stripping, so nothing they produce can be stripped as a tag.
        text = DateFormatUtil.unescapeHtml(DateFormatUtil.replaceNbsp(text));
        for (String line : text.split("\n")) {
            String paragraph = line.trim();
            if (paragraph.length() > 0) {
                // The length counted is that of the trimmed line, inner spaces included, and it
                // adds to the model's total length.
                model.addParagraph(toElements(paragraph), paragraph.length());
            }
        }
    }

    /**
     * Splits a paragraph into words and spaces. Each CJK char is a word of its own, so lines may
     * break between any two of them.
     */
    private static List<ContentElement> toElements(String paragraph) {
        char[] chars = paragraph.toCharArray();
        List<ContentElement> elements = new ArrayList<ContentElement>();
        int i = 0;
        while (i < chars.length) {
            char c = chars[i];
            if (Character.isWhitespace(c)) {
                // Runs of whitespace collapse to one SPACE, and none is added before the first
                // word: "  a   b" gives a, SPACE, b.
                if (!elements.isEmpty() && elements.get(elements.size() - 1) != ContentElement.SPACE) {
                    elements.add(ContentElement.SPACE);
                }
                i++;
            } else if (isCjk(c)) {
                elements.add(new TextElement(chars, i, 1));
                i++;
            } else {
                int start = i;
                while (i < chars.length && !Character.isWhitespace(chars[i]) && !isCjk(chars[i])) {
                    i++;
                }
                elements.add(new TextElement(chars, start, i - start));
            }
        }
        return elements;
    }

    private static boolean isCjk(char c) {
        return c >= '\u2e80';
    }
}
