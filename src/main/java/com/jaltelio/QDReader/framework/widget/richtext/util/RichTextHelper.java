/*
 * Single entry point that hands the content and the target TextView, together with a TagSoup
 * Parser, to HtmlParser and returns its parsed result.
 */
package com.jaltelio.QDReader.framework.widget.richtext.util;

import android.text.Spanned;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.richtext.d.HtmlParser;

import org.ccil.cowan.tagsoup.Parser;

/**
 * Turns the rich text markup of a column (HTML with book cards) into styled text for a TextView.
 */
public class RichTextHelper {

    public static Spanned toRichText(String content, TextView view) {
        // Null content is passed on as an empty string.
        return new HtmlParser(content == null ? "" : content, null, null, new Parser(), view).parse();
    }
}
