/*
 * Parses the book-info response with Jackson's streaming parser instead of building an object
 * tree. It fills the same fields as the base parser plus the reload flag, the result code and the
 * MChapters update list. parse walks the top-level object and hands the Data object to parseData,
 * which sends each known key to a field or to parseChapters, parseVolumes, parseUnits or
 * parseMChapters. Each helper is called with the parser on the value's first token; when the value
 * has the expected shape, it returns with the parser on the value's last token, so the caller's
 * next nextToken lands on the following field name or closing brace. Unknown keys whose values are
 * arrays or objects are consumed with JsonSkipper; a scalar takes one token.
 */
package com.jaltelio.QDReader.component.bookshelf;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class JacksonBookParser
        extends BookInfoParser
{
    /**
     * Appends one ChapterItem per object element of the Chapters array, mapping c to ChapterId, n
     * to ChapterName, v to IsVip, p to Price, t to UpdateTime, w to WordsCount, vc to VolumeCode
     * and o to ShowOrder. Key names are matched exactly, unlike the case-insensitive keys in
     * parseData. Elements that are not objects add nothing.
     */
    private void parseChapters(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY)
            {
                ChapterItem item = new ChapterItem();
                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                    while (parser.nextToken() != JsonToken.END_OBJECT)
                    {
                        // Each field takes two reads: the current token is the field name, so its
                        // name is taken before nextToken moves onto the value that the branches
                        // below read.
                        String name = parser.getCurrentName();
                        JsonToken token = parser.nextToken();
                        if (name.equals("c"))
                        {
                            item.ChapterId = parser.getLongValue();
                        } else if (name.equals("n"))
                        {
                            item.ChapterName = parser.getText();
                        } else
                        {
                            // No ChapterItem field is set for the keys cci, ui, pn and ccs.
                            if (name.equals("cci")) {
                                continue;
                            }
                            if (name.equals("v"))
                            {
                                item.IsVip = parser.getIntValue();
                            } else if (name.equals("p"))
                            {
                                item.Price = parser.getIntValue();
                            } else if (name.equals("t"))
                            {
                                item.UpdateTime = parser.getLongValue();
                            } else if (name.equals("w"))
                            {
                                item.WordsCount = parser.getIntValue();
                            } else if (name.equals("vc"))
                            {
                                item.VolumeCode = parser.getText();
                            } else
                            {
                                if (name.equals("ui")) {
                                    continue;
                                }
                                if (name.equals("pn")) {
                                    continue;
                                }
                                if (name.equals("ccs")) {
                                    continue;
                                }
                                if (name.equals("o"))
                                {
                                    // The show order arrives as text. An empty or null string
                                    // leaves ShowOrder at its default, while "12" becomes 12.
                                    // Non-numeric text makes Long.valueOf throw
                                    // NumberFormatException, which ends parse with false.
                                    String str = parser.getText();
                                    if ((str != null) && (str.length() > 0)) {
                                        item.ShowOrder = Long.valueOf(str);
                                    }
                                } else if (token == JsonToken.START_ARRAY)
                                {
                                    JsonSkipper.skipArray(parser);
                                } else if (token == JsonToken.START_OBJECT)
                                {
                                    JsonSkipper.skipObject(parser);
                                }
                            }
                        }
                    }
                    // The item is added after its closing brace, so a chapter missing some keys
                    // still appears, with those fields at their defaults.
                    this.chapters.add(item);
                }
            }
        }
    }

    /**
     * Fills book fields from Data, matching keys without regard to case. The LastVip keys go into
     * the book's LastChapter fields, and IsReload sets reloadFlag. The book must already exist,
     * which parse ensures by creating it first.
     */
    private void parseData(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
            while (parser.nextToken() != JsonToken.END_OBJECT)
            {
                String str = parser.getCurrentName();
                JsonToken token = parser.nextToken();
                if (str.equalsIgnoreCase("BookId"))
                {
                    this.book.QDBookId = parser.getLongValue();
                } else if (str.equalsIgnoreCase("BookName"))
                {
                    this.book.BookName = parser.getText();
                } else if (str.equalsIgnoreCase("IsReload"))
                {
                    this.reloadFlag = parser.getIntValue();
                } else if (str.equalsIgnoreCase("Author"))
                {
                    this.book.Author = parser.getText();
                } else if (str.equalsIgnoreCase("From"))
                {
                    // value is not stored
                } else if (str.equalsIgnoreCase("BookStatus"))
                {
                    this.book.BookStatus = parser.getText();
                } else if (str.equalsIgnoreCase("LastVipChapterUpdateTime"))
                {
                    this.book.LastChapterTime = parser.getLongValue();
                } else if (str.equalsIgnoreCase("LastVipUpdateChapterId"))
                {
                    this.book.LastChapterId = parser.getLongValue();
                } else if (str.equalsIgnoreCase("LastVipUpdateChapterName"))
                {
                    this.book.LastChapterName = parser.getText();
                } else if (str.equalsIgnoreCase("Chapters"))
                {
                    parseChapters(parser);
                } else if (str.equalsIgnoreCase("Volumes"))
                {
                    parseVolumes(parser);
                } else if (str.equalsIgnoreCase("Units"))
                {
                    parseUnits(parser);
                } else if (str.equalsIgnoreCase("MChapters"))
                {
                    parseMChapters(parser);
                } else if (token == JsonToken.START_ARRAY)
                {
                    JsonSkipper.skipArray(parser);
                } else if (token == JsonToken.START_OBJECT) {
                    JsonSkipper.skipObject(parser);
                }
            }

        }
    }

    /**
     * Creates chapterUpdates only when MChapters is an array, so without one the list stays as it
     * was (null on a new parser). Each object element yields one ChapterUpdate from its c and t
     * keys.
     */
    private void parseMChapters(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
            this.chapterUpdates = new ArrayList<>();
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                if (parser.getCurrentToken() == JsonToken.START_OBJECT)
                {
                    ChapterUpdate chapterUpdate = new ChapterUpdate();
                    while (parser.nextToken() != JsonToken.END_OBJECT)
                    {
                        String str = parser.getCurrentName();
                        JsonToken token = parser.nextToken();
                        if (str.equals("c")) {
                            chapterUpdate.chapterId = parser.getLongValue();
                        } else if (str.equals("t")) {
                            chapterUpdate.updateTime = parser.getLongValue();
                        } else if (token == JsonToken.START_ARRAY) {
                            JsonSkipper.skipArray(parser);
                        } else if (token == JsonToken.START_OBJECT) {
                            JsonSkipper.skipObject(parser);
                        }
                    }
                    this.chapterUpdates.add(chapterUpdate);
                }
            }

        }
    }

    // Units are read past without being stored
    private void parseUnits(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                    while (parser.nextToken() != JsonToken.END_OBJECT)
                    {
                        String str = parser.getCurrentName();
                        JsonToken token = parser.nextToken();
                        if ((!str.equals("UnitId")) && (!str.equals("UnitName")) && (!str.equals("WordsCount"))) {
                            if (token == JsonToken.START_ARRAY) {
                                JsonSkipper.skipArray(parser);
                            } else if (token == JsonToken.START_OBJECT) {
                                JsonSkipper.skipObject(parser);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads VolumeCode and VolumeName from each object element into a new VolumeItem, appending to
     * the list that parse created, so it relies on parse having reset volumes first.
     */
    private void parseVolumes(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY)
            {
                VolumeItem item = new VolumeItem();
                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                    while (parser.nextToken() != JsonToken.END_OBJECT)
                    {
                        String str = parser.getCurrentName();
                        JsonToken token = parser.nextToken();
                        if (str.equals("VolumeCode")) {
                            item.VolumeCode = parser.getText();
                        } else if (str.equals("VolumeName")) {
                            item.VolumeName = parser.getText();
                        } else if (token == JsonToken.START_ARRAY) {
                            JsonSkipper.skipArray(parser);
                        } else if (token == JsonToken.START_OBJECT) {
                            JsonSkipper.skipObject(parser);
                        }
                    }
                    this.volumes.add(item);
                }
            }

        }
    }

    /**
     * Resets the book, chapters and volumes before reading, so a reused parser starts from fresh
     * lists. The book gets fixed defaults and the current user's id before any field from the
     * response is read.
     */
    @Override
    public boolean parse(String content)
    {
        // Starts true, so a document with no Result key, or a root value that is not an object,
        // still returns true with only the preset book fields.
        boolean bool = true;
        this.jsonText = content;
        this.book = new BookItem();
        this.book.Type = "qd";
        this.book.CategoryId = 0;
        this.book.Status = -1;
        this.book.Position3 = 1;
        this.book.QDUserId = QDUserManager.getInstance().getUserId();
        this.chapters = new ArrayList<>();
        this.volumes = new ArrayList<>();
        try
        {
            // The first nextToken moves onto the root token; the loop then reads name and value
            // pairs just as the helper methods do.
            JsonParser parser = new JsonFactory().createParser(content);
            parser.nextToken();
            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                while (parser.nextToken() != JsonToken.END_OBJECT)
                {
                    String str = parser.getCurrentName();
                    JsonToken token = parser.nextToken();
                    if (str.equalsIgnoreCase("Data"))
                    {
                        parseData(parser);
                    } else if (str.equalsIgnoreCase("Result"))
                    {
                        // A nonzero result returns false at once and keeps the code in result.
                        // Keys after Result are not read, while a Data object that came earlier
                        // has already been parsed.
                        this.result = parser.getIntValue();
                        if (this.result != 0) {
                            return false;
                        }
                    } else if (str.equalsIgnoreCase("Message"))
                    {
                        this.message = parser.getValueAsString();
                    } else if (token == JsonToken.START_ARRAY)
                    {
                        JsonSkipper.skipArray(parser);
                    } else if (token == JsonToken.START_OBJECT)
                    {
                        JsonSkipper.skipObject(parser);
                    }
                }
            }
            parser.close();
        }
        catch (Exception e)
        {
            // Any parse error or malformed number is logged and turns the result into false;
            // fields filled before the error keep their values.
            Logger.exception(e);
            bool = false;
        }
        return bool;
    }
}
