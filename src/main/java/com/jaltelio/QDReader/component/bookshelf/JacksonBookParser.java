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

/**
 * Streaming version of BookInfoParser that reads token by token instead of building a JSONObject
 * tree. Unknown keys whose values are containers are skipped so that the object nesting stays in
 * step.
 */
public class JacksonBookParser
        extends BookInfoParser
{
    private void parseChapters(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.b() == JsonToken.START_ARRAY) {
            while (parser.a() != JsonToken.END_ARRAY)
            {
                ChapterItem item = new ChapterItem();
                if (parser.b() == JsonToken.START_OBJECT) {
                    while (parser.a() != JsonToken.END_OBJECT)
                    {
                        String name = parser.c();
                        JsonToken token = parser.a();
                        // Chapter keys are short and compared case-sensitively, unlike the
                        // case-insensitive keys in parseData and parse.
                        if (name.equals("c"))
                        {
                            item.ChapterId = parser.g();
                        } else if (name.equals("n"))
                        {
                            item.ChapterName = parser.e();
                        } else
                        {
                            if (name.equals("cci")) {
                                continue;
                            }
                            if (name.equals("v"))
                            {
                                item.IsVip = parser.f();
                            } else if (name.equals("p"))
                            {
                                item.Price = parser.f();
                            } else if (name.equals("t"))
                            {
                                item.UpdateTime = parser.g();
                            } else if (name.equals("w"))
                            {
                                item.WordsCount = parser.f();
                            } else if (name.equals("vc"))
                            {
                                item.VolumeCode = parser.e();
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
                                    String str = parser.e();
                                    if ((str != null) && (str.length() > 0)) {
                                        // The order value arrives as text. A non-numeric string
                                        // throws NumberFormatException, which parse catches,
                                        // failing the whole parse. An empty or null string leaves
                                        // ShowOrder unchanged.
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
                    // A chapter is added only when the element passed the START_OBJECT check;
                    // other elements are dropped.
                    this.chapters.add(item);
                }
            }
        }
    }

    private void parseData(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.b() == JsonToken.START_OBJECT) {
            while (parser.a() != JsonToken.END_OBJECT)
            {
                String str = parser.c();
                JsonToken token = parser.a();
                // Keys are matched ignoring case, so "bookid" and "BookId" both fill QDBookId.
                if (str.equalsIgnoreCase("BookId"))
                {
                    this.book.QDBookId = parser.g();
                } else if (str.equalsIgnoreCase("BookName"))
                {
                    this.book.BookName = parser.e();
                } else if (str.equalsIgnoreCase("IsReload"))
                {
                    // IsReload is exposed through getReloadFlag. It is not reset between calls, so
                    // a response without it keeps the earlier value.
                    this.reloadFlag = parser.f();
                } else if (str.equalsIgnoreCase("Author"))
                {
                    this.book.Author = parser.e();
                } else if (str.equalsIgnoreCase("From"))
                {
                    // value is not stored
                } else if (str.equalsIgnoreCase("BookStatus"))
                {
                    this.book.BookStatus = parser.e();
                } else if (str.equalsIgnoreCase("LastVipChapterUpdateTime"))
                {
                    this.book.LastChapterTime = parser.g();
                } else if (str.equalsIgnoreCase("LastVipUpdateChapterId"))
                {
                    this.book.LastChapterId = parser.g();
                } else if (str.equalsIgnoreCase("LastVipUpdateChapterName"))
                {
                    this.book.LastChapterName = parser.e();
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

    private void parseMChapters(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.b() == JsonToken.START_ARRAY)
        {
            // chapterUpdates is created only when MChapters holds an array. parse never resets it,
            // so without MChapters it stays null or keeps an earlier call's list.
            this.chapterUpdates = new ArrayList<>();
            while (parser.a() != JsonToken.END_ARRAY) {
                if (parser.b() == JsonToken.START_OBJECT)
                {
                    ChapterUpdate chapterUpdate = new ChapterUpdate();
                    while (parser.a() != JsonToken.END_OBJECT)
                    {
                        String str = parser.c();
                        JsonToken token = parser.a();
                        if (str.equals("c")) {
                            chapterUpdate.chapterId = parser.g();
                        } else if (str.equals("t")) {
                            chapterUpdate.updateTime = parser.g();
                        } else if (token == JsonToken.START_ARRAY) {
                            JsonSkipper.skipArray(parser);
                        } else if (token == JsonToken.START_OBJECT) {
                            JsonSkipper.skipObject(parser);
                        }
                    }
                    // Missing c or t keys leave the id or time at 0 in the added update.
                    this.chapterUpdates.add(chapterUpdate);
                }
            }

        }
    }

    // Units are read past without being stored
    private void parseUnits(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.b() == JsonToken.START_ARRAY) {
            while (parser.a() != JsonToken.END_ARRAY) {
                if (parser.b() == JsonToken.START_OBJECT) {
                    while (parser.a() != JsonToken.END_OBJECT)
                    {
                        String str = parser.c();
                        JsonToken token = parser.a();
                        // UnitId, UnitName and WordsCount are passed over without a skip call,
                        // which holds only while their values are scalars.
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

    private void parseVolumes(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.b() == JsonToken.START_ARRAY) {
            while (parser.a() != JsonToken.END_ARRAY)
            {
                VolumeItem item = new VolumeItem();
                if (parser.b() == JsonToken.START_OBJECT) {
                    while (parser.a() != JsonToken.END_OBJECT)
                    {
                        String str = parser.c();
                        JsonToken token = parser.a();
                        if (str.equals("VolumeCode")) {
                            item.VolumeCode = parser.e();
                        } else if (str.equals("VolumeName")) {
                            item.VolumeName = parser.e();
                        } else if (token == JsonToken.START_ARRAY) {
                            JsonSkipper.skipArray(parser);
                        } else if (token == JsonToken.START_OBJECT) {
                            JsonSkipper.skipObject(parser);
                        }
                    }
                    // A volume is added only for object elements. A missing VolumeCode or
                    // VolumeName stays at the VolumeItem default.
                    this.volumes.add(item);
                }
            }

        }
    }

    @Override
    public boolean parse(String content)
    {
        // Starts as true, so content whose first token is not an object returns true with only the
        // defaults below filled in.
        boolean bool = true;
        this.jsonText = content;
        // Defaults are set before reading. The chapters and volumes lists must exist before Data
        // is read, because parseChapters and parseVolumes add to them without creating them.
        this.book = new BookItem();
        this.book.Type = "qd";
        this.book.CategoryId = 0;
        this.book.Status = -1;
        this.book.Position3 = 1;
        // The book is tagged with the current user's id when parsing, not from the JSON.
        this.book.QDUserId = QDUserManager.getInstance().getQDUserId();
        this.chapters = new ArrayList<>();
        this.volumes = new ArrayList<>();
        try
        {
            JsonParser parser = new JsonFactory().a(content);
            parser.a();
            if (parser.b() == JsonToken.START_OBJECT) {
                while (parser.a() != JsonToken.END_OBJECT)
                {
                    String str = parser.c();
                    JsonToken token = parser.a();
                    if (str.equalsIgnoreCase("Data"))
                    {
                        parseData(parser);
                    } else if (str.equalsIgnoreCase("Result"))
                    {
                        this.result = parser.f();
                        // A nonzero Result stops at once and returns false. Keys after Result are
                        // not read, but a Data object that came earlier has already filled the
                        // book.
                        if (this.result != 0) {
                            return false;
                        }
                    } else if (str.equalsIgnoreCase("Message"))
                    {
                        // The message is stored but has no getter in BookInfoParser.
                        this.message = parser.h();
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
            Logger.exception(e);
            bool = false;
        }
        return bool;
    }
}
