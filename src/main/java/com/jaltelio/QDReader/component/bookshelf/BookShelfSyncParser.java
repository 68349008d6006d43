/*
 * Parses a bookshelf sync response into several results read back through getters: the server
 * time, a list of books with new chapters, a case map, a server case of category, book and
 * deleted-id lists, and a simple book list. parseJson opens a Jackson streaming parser,
 * parseResponse checks the top-level Result and passes the Data object to parseData, and parseData
 * dispatches each known key to its own handler. Every handler stores its output in a field of this
 * parser or of the serverCase object. BookInfo, AudioInfo and ComicInfo all append to the single
 * serverCase.bookInfoList, each item tagged by its Type string. Getters are meant to be read after
 * parseJson; several return null when their key never appeared.
 */
package com.jaltelio.QDReader.component.bookshelf;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class BookShelfSyncParser {

    /**
     * Copied from Data.ServerTime; it stays 0 when the response has none.
     */
    private long serverTime;
    /**
     * Null until a HasNewList key is met, then replaced on each such key.
     */
    private ArrayList<NewChapterInfo> newList;
    /**
     * Keyed by book id with a placeholder value, so its size counts distinct ids rather than
     * entries: entries for books 5, 5 and 9 give three NewChapterInfo items but a size of 2. It is
     * created once with the parser and never cleared, so a second parseJson on the same instance
     * adds to the ids from the first.
     */
    private android.support.v4.util.LongSparseArray<Integer> newBookIndex = new android.support.v4.util.LongSparseArray();
    /**
     * Null until a CaseMap key is met.
     */
    private ArrayList<CaseMapItem> caseMap;
    /**
     * Created anew when a ServerCase key is met. Getters that read through it fall back to empty
     * lists only while it is null; the lists inside it may still be null.
     */
    private ServerCase serverCase;
    /**
     * Null until a SimpleTxtBookInfoPageList key is met; getSimpleBookList hides that with an
     * empty list.
     */
    private ArrayList<BookItem> simpleBookList;

    public BookShelfSyncParser() {

    }

    /**
     * Returns true only when Result is present and 0. Any exception, including malformed JSON or a
     * number outside int range passed to getIntValue, is logged and turned into false. Fields
     * already filled before the failure keep their values.
     */
    public boolean parseJson(String qdbookstring) {
        boolean success = false;
        try {
            JsonFactory jf = new JsonFactory();

            JsonParser jp = jf.createParser(qdbookstring);
            jp.nextToken();

            success = parseResponse(jp);

            jp.close();
        } catch (Exception e) {
            Logger.exception(e);
            success = false;
        }

        return success;
    }

    /**
     * Each pass reads a field name, then moves onto its value. A nonzero Result returns false
     * immediately, so a Data object placed after it is never parsed, while one placed before it
     * has already filled the fields. A missing Result also gives false.
     */
    private boolean parseResponse(JsonParser jp) throws Exception {

        boolean hasResult = false;

        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            return false;
        }

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();

            JsonToken token = jp.nextToken();

            if (fieldname.equalsIgnoreCase("Data")) {
                parseData(jp);
                continue;
            }

            if (fieldname.equalsIgnoreCase("Result")) {
                hasResult = true;
                if (jp.getIntValue() != 0) {
                    return false;
                } else {
                    continue;
                }
            }

            if (fieldname.equalsIgnoreCase("Message")) {
                // The message is read and discarded.
                jp.getText();
                continue;
            }

            // Unknown arrays and objects go to JsonSkipper; unknown scalar values are stepped past
            // by the next nextToken.
            if (token == JsonToken.START_ARRAY) {
                JsonSkipper.skipArray(jp);
                continue;
            }

            if (token == JsonToken.START_OBJECT) {
                JsonSkipper.skipObject(jp);
                continue;
            }
        }

        return hasResult;

    }


    /**
     * Reads the Data object with the parser positioned on each key's value token. Each handler
     * must finish on that value's last token, so the next nextToken here lands on the following
     * field name. A Data value that is not an object is ignored, and every field keeps its earlier
     * value.
     */
    private void parseData(JsonParser jp) throws Exception {

        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            return;
        }

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();

            JsonToken token = jp.nextToken();

            if (fieldname.equalsIgnoreCase("ServerTime")) {
                serverTime = jp.getLongValue();
                continue;
            }

            if (fieldname.equalsIgnoreCase("HasNewList")) {
                parseNewList(jp);
                continue;
            }

            if (fieldname.equalsIgnoreCase("CaseMap")) {
                parseCaseMap(jp);
                continue;
            }

            if (fieldname.equalsIgnoreCase("ServerCase")) {
                parseServerCase(jp);
                continue;
            }

            if (fieldname.equalsIgnoreCase("SimpleTxtBookInfoPageList")) {
                parseSimpleBookList(jp);
                continue;
            }

            if (token == JsonToken.START_ARRAY) {
                JsonSkipper.skipArray(jp);
                continue;
            }

            if (token == JsonToken.START_OBJECT) {
                JsonSkipper.skipObject(jp);
                continue;
            }
        }
    }

    /**
     * newList is replaced before the type check, so a HasNewList that is not an array leaves an
     * empty list. In that case newBookIndex is left untouched.
     */
    private void parseNewList(JsonParser jp) throws Exception {

        newList = new ArrayList();

        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return;
        }

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }

            NewChapterInfo newChapterInfo = new NewChapterInfo();

            // An entry without BookId keeps bookId 0 and is indexed under 0 like any other id.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();

                JsonToken token = jp.nextToken();

                if (fieldname.equalsIgnoreCase("BookId")) {
                    newChapterInfo.bookId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("ChapterId")) {
                    newChapterInfo.chapterId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("ChapterName")) {
                    newChapterInfo.chapterName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("ChapterTime")) {
                    newChapterInfo.chapterTime = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("ChapterCount")) {
                    newChapterInfo.chapterCount = jp.getIntValue();
                    continue;
                }

                if (token == JsonToken.START_ARRAY) {
                    JsonSkipper.skipArray(jp);
                    continue;
                }

                if (token == JsonToken.START_OBJECT) {
                    JsonSkipper.skipObject(jp);
                    continue;
                }

            }

            newList.add(newChapterInfo);
            // Putting 1 again for an id already present overwrites that entry, so the index grows
            // only for ids not seen before.
            newBookIndex.put(newChapterInfo.bookId, 1);

        }
    }

    /**
     * Each object becomes one CaseMapItem, with Id and Sid read as ints and missing keys left at
     * 0. An Id beyond int range makes getIntValue throw, which fails the whole parse. The list is
     * replaced even when CaseMap is not an array.
     */
    private void parseCaseMap(JsonParser jp) throws Exception {
        caseMap = new ArrayList();

        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return;
        }

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }

            CaseMapItem mapItem = new CaseMapItem();

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();

                JsonToken token = jp.nextToken();

                if (fieldname.equalsIgnoreCase("Id")) {
                    mapItem.id = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("Sid")) {
                    mapItem.sid = jp.getIntValue();
                    continue;
                }

                if (token == JsonToken.START_ARRAY) {
                    JsonSkipper.skipArray(jp);
                    continue;
                }

                if (token == JsonToken.START_OBJECT) {
                    JsonSkipper.skipObject(jp);
                    continue;
                }

            }

            caseMap.add(mapItem);
        }
    }

    /**
     * A new ServerCase replaces any earlier one before the type check. A ServerCase that is not an
     * object therefore leaves all three lists null, and getBookList, getCateInfoList and
     * getDelBookIds then return null. For an object, bookInfoList is created before the loop, so
     * BookInfo, AudioInfo and ComicInfo entries share one list in the order their keys appear.
     */
    private void parseServerCase(JsonParser jp) throws Exception {
        serverCase = new ServerCase();

        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            return;
        }

        serverCase.bookInfoList = new ArrayList();

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();

            JsonToken token = jp.nextToken();

            if (fieldname.equalsIgnoreCase("CateInfo")) {
                parseCateInfo(jp);
                continue;
            }

            if (fieldname.equalsIgnoreCase("BookInfo")) {
                parseBookInfo(jp);
                continue;
            }
            if (fieldname.equalsIgnoreCase("AudioInfo")) {
                parseAudioInfo(jp);
                continue;
            }
            if (fieldname.equalsIgnoreCase("ComicInfo")) {
                parseComicInfo(jp);
                continue;
            }

            if (fieldname.equalsIgnoreCase("DelBookId")) {
                parseDelBookIds(jp);
                continue;
            }

            if (token == JsonToken.START_ARRAY) {
                JsonSkipper.skipArray(jp);
                continue;
            }

            if (token == JsonToken.START_OBJECT) {
                JsonSkipper.skipObject(jp);
                continue;
            }
        }

    }

    /**
     * cateInfoList is replaced on each call and stays empty when CateInfo is not an array. The
     * size is logged in both cases, so an empty result logs 0.
     */
    private void parseCateInfo(JsonParser jp) throws Exception {

        serverCase.cateInfoList = new ArrayList();

        if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                    continue;
                }
                if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                    continue;
                }

                CateInfo cateInfo = new CateInfo();

                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String fieldname = jp.getCurrentName();

                    JsonToken token = jp.nextToken();

                    if (fieldname.equalsIgnoreCase("Id")) {
                        cateInfo.id = jp.getIntValue();
                        continue;
                    }

                    if (fieldname.equalsIgnoreCase("Name")) {
                        cateInfo.name = jp.getText();
                        continue;
                    }

                    if (token == JsonToken.START_ARRAY) {
                        JsonSkipper.skipArray(jp);
                        continue;
                    }

                    if (token == JsonToken.START_OBJECT) {
                        JsonSkipper.skipObject(jp);
                        continue;
                    }

                }

                serverCase.cateInfoList.add(cateInfo);
            }
        }

        Logger.d("BookShelfSync", "mServerCase.mCateInfoList size() = " + serverCase.cateInfoList.size());
    }

    /**
     * Builds one BookItem of type qd per object. The six chapter locals are declared outside the
     * loop but reset at the start of each item. Without that reset, a book lacking
     * LastUpdateChapterName would inherit the previous book's name.
     */
    private void parseBookInfo(JsonParser jp) throws Exception {

        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return;
        }

        long lastVipChapterUpdateTime = 0;
        long lastVipChapterId = 0;
        String lastVipChapterName =null;
        long lastChapterTime = 0;
        long lastChapterId = 0;
        String lastChapterName =null;

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }

            BookItem bi = new BookItem();
            lastVipChapterUpdateTime = 0;
            lastVipChapterId = 0;
            lastVipChapterName = null;
            lastChapterTime = 0;
            lastChapterId = 0;
            lastChapterName = null;

            bi.Status = 0;


            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();

                JsonToken token = jp.nextToken();

                if (fieldname.equalsIgnoreCase("BookId")) {
                    bi.QDBookId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("BookName")) {
                    bi.BookName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("Author")) {
                    bi.Author = jp.getText();
                    continue;
                }


                // The From value is not read; a scalar value is stepped past by the next
                // nextToken.
                if (fieldname.equalsIgnoreCase("From")) {
                    continue;
                }

                if (fieldname.equalsIgnoreCase("BookStatus")) {
                    bi.BookStatus = jp.getText();
                    continue;
                }

                // Sid fills QDCategoryId, while CategoryId below fills the separate
                // BookCategoryId.
                if (fieldname.equalsIgnoreCase("Sid")) {
                    bi.QDCategoryId = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsTop")) {
                    bi.IsTop = jp.getIntValue();
                    continue;
                }

                // Regular and VIP chapter details are held in locals rather than on bi, because
                // only one of the two sets is kept once the object ends.
                if (fieldname.equalsIgnoreCase("LastVipUpdateChapterId")) {
                    lastVipChapterId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastVipUpdateChapterName")) {
                    lastVipChapterName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastVipChapterUpdateTime")) {
                    lastVipChapterUpdateTime = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastUpdateChapterID")) {
                    lastChapterId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastUpdateChapterName")) {
                    lastChapterName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastChapterUpdateTime")) {
                    lastChapterTime = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("Adid")) {
                    bi.Adid = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("SourceBookId")) {
                    bi.SourceBookId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("CategoryId")) {
                    bi.BookCategoryId = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("CategoryName")) {
                    bi.BookCategoryName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("SubCategoryId")) {
                    bi.BookSubCategoryId = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("SubCategoryName")) {
                    bi.BookSubCategoryName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsPublication")) {
                    bi.IsPublication = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsJingPai")) {
                    bi.IsJingPai = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("WholeSale")) {
                    bi.WholeSale = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("FreeType")) {
                    bi.FreeType = jp.getIntValue();
                    continue;
                }

                if (token == JsonToken.START_ARRAY) {
                    JsonSkipper.skipArray(jp);
                    continue;
                }

                if (token == JsonToken.START_OBJECT) {
                    JsonSkipper.skipObject(jp);
                    continue;
                }

            }

            // use whichever of the regular and VIP chapter updates is newer
            if (lastChapterTime > lastVipChapterUpdateTime) {
                bi.LastChapterId = lastChapterId;
                bi.LastChapterName = lastChapterName;
                bi.LastChapterTime = lastChapterTime;
            } else {
                // Ties go to the VIP values because the test is strict: regular and VIP times of
                // 100 and 100 copy the VIP id, name and time. When neither time arrived, both are
                // 0, so the VIP values 0 and null are used even if a regular chapter id was sent.
                bi.LastChapterId = lastVipChapterId;
                bi.LastChapterName = lastVipChapterName;
                bi.LastChapterTime = lastVipChapterUpdateTime;
            }

            bi.Type = "qd";
            // SortTime is set equal to whichever chapter time was chosen above.
            bi.SortTime = bi.LastChapterTime;
            if (serverCase.bookInfoList == null) {
                serverCase.bookInfoList = new ArrayList<BookItem>();
            }
            serverCase.bookInfoList.add(bi);
        }
    }

    /**
     * Maps comic keys onto BookItem: CmId becomes QDBookId, the BookId key becomes Adid, and
     * ActionStatus fills BookStatus. No chapter id is read, so LastChapterId is always 0, and the
     * last section's name and update time fill the chapter name and time.
     */
    private void parseComicInfo(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return;
        }

        long comicLastUpdateTime = 0;
        String comicLastUpdateSectionName = null;

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }

            BookItem bi = new BookItem();

            bi.Status = 0;

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();

                JsonToken token = jp.nextToken();

                if (fieldname.equalsIgnoreCase("CmId")) {
                    bi.QDBookId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("ComicName")) {
                    bi.BookName = jp.getText();
                    continue;
                }

                //作者名
                if (fieldname.equalsIgnoreCase("Author")) {
                    bi.Author = jp.getText();
                    continue;
                }

                //封面
                if (fieldname.equalsIgnoreCase("CoverUrl")) {
                    bi.Cover = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("From")) {
                    continue;
                }

                if (fieldname.equalsIgnoreCase("ActionStatus")) {
                    bi.BookStatus = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("Sid")) {
                    bi.QDCategoryId = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsTop")) {
                    bi.IsTop = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastUpdateSectionUpdateTime")) {
                    comicLastUpdateTime = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastUpdateSectionName")) {
                    comicLastUpdateSectionName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("BookId")) {
                    bi.Adid = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("FreeType")) {
                    bi.FreeType = jp.getIntValue();
                    continue;
                }

                if (token == JsonToken.START_ARRAY) {
                    JsonSkipper.skipArray(jp);
                    continue;
                }

                if (token == JsonToken.START_OBJECT) {
                    JsonSkipper.skipObject(jp);
                    continue;
                }

            }


            bi.Type = "comic";
            bi.LastChapterId = 0;
            bi.LastChapterName = comicLastUpdateSectionName;
            bi.LastChapterTime = comicLastUpdateTime;
            // The two locals are cleared after each item. The next comic without those keys then
            // gets null and 0 instead of this comic's values.
            comicLastUpdateTime = 0;
            comicLastUpdateSectionName = null;
            bi.SortTime = bi.LastChapterTime;

            if (serverCase.bookInfoList == null) {
                serverCase.bookInfoList = new ArrayList<BookItem>();
            }

            serverCase.bookInfoList.add(bi);
        }

    }

    /**
     * Audio entries take their ids from other keys than qd books: Adid fills QDBookId and BookId
     * fills Adid. LastChapterId is always 0. The chapter name and time come from
     * LastUpdateChapterName and LastChapterUpdateTime, with no VIP comparison.
     */
    private void parseAudioInfo(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return;
        }

        long audioLastUpdateTime = 0;
        String audioLastUpdateChapterName = null;

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }

            BookItem bi = new BookItem();

            bi.Status = 0;

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();

                JsonToken token = jp.nextToken();

                if (fieldname.equalsIgnoreCase("Adid")) {
                    bi.QDBookId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("BookName")) {
                    bi.BookName = jp.getText();
                    continue;
                }

                //作者名
                if (fieldname.equalsIgnoreCase("Author")) {
                    bi.Author = jp.getText();
                    continue;
                }

                //封面
                if (fieldname.equalsIgnoreCase("CoverUrl")) {
                    bi.Cover = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("From")) {
                    continue;
                }

                if (fieldname.equalsIgnoreCase("BookStatus")) {
                    bi.BookStatus = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("Sid")) {
                    bi.QDCategoryId = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsTop")) {
                    bi.IsTop = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastChapterUpdateTime")) {
                    audioLastUpdateTime = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("LastUpdateChapterName")) {
                    audioLastUpdateChapterName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("BookId")) {
                    bi.Adid = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("FreeType")) {
                    bi.FreeType = jp.getIntValue();
                    continue;
                }

                if (token == JsonToken.START_ARRAY) {
                    JsonSkipper.skipArray(jp);
                    continue;
                }

                if (token == JsonToken.START_OBJECT) {
                    JsonSkipper.skipObject(jp);
                    continue;
                }

            }


            bi.Type = "audio";
            bi.LastChapterId = 0;
            bi.LastChapterName = audioLastUpdateChapterName;
            bi.LastChapterTime = audioLastUpdateTime;
            // Cleared after each item, so one audio entry's chapter values do not carry into the
            // next.
            audioLastUpdateTime = 0;
            audioLastUpdateChapterName = null;
            bi.SortTime = bi.LastChapterTime;


            if (serverCase.bookInfoList == null) {
                serverCase.bookInfoList = new ArrayList<BookItem>();
            }
            serverCase.bookInfoList.add(bi);
        }

    }

    /**
     * Reads the same per-book keys as BookListParser.parseData into a separate list for
     * getSimpleBookList. These items get no Type, chapter or SortTime values. The list is replaced
     * on each call, and entries that are not objects are passed over.
     */
    private void parseSimpleBookList(JsonParser jp) throws Exception {
        simpleBookList = new ArrayList<>();
        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return;
        }

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }

            BookItem bi = new BookItem();

            bi.Status = 0;

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();

                JsonToken token = jp.nextToken();

                if (fieldname.equalsIgnoreCase("BookId")) {
                    bi.QDBookId = jp.getLongValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("BookName")) {
                    bi.BookName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("Author")) {
                    bi.Author = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("CategoryId")) {
                    bi.BookCategoryId = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("CategoryName")) {
                    bi.BookCategoryName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("SubCategoryId")) {
                    bi.BookSubCategoryId = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("SubCategoryName")) {
                    bi.BookSubCategoryName = jp.getText();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsPublication")) {
                    bi.IsPublication = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsJingPai")) {
                    bi.IsJingPai = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("WholeSale")) {
                    bi.WholeSale = jp.getIntValue();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("FreeType")) {
                    bi.FreeType = jp.getIntValue();
                    continue;
                }

                if (token == JsonToken.START_ARRAY) {
                    JsonSkipper.skipArray(jp);
                    continue;
                }

                if (token == JsonToken.START_OBJECT) {
                    JsonSkipper.skipObject(jp);
                    continue;
                }

            }
            if (simpleBookList == null) {
                simpleBookList = new ArrayList<BookItem>();
            }
            simpleBookList.add(bi);
        }

    }

    /**
     * Keeps only integer tokens: [3, "4", 5.0, 7] yields [3, 7]. The list is replaced before the
     * type check, so a DelBookId that is not an array leaves it empty.
     */
    private void parseDelBookIds(JsonParser jp) throws Exception {

        serverCase.delBookIds = new ArrayList<Long>();

        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return;
        }

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() != JsonToken.VALUE_NUMBER_INT) {
                continue;
            }

            serverCase.delBookIds.add(jp.getLongValue());
        }
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Returns null when the response had no HasNewList key; there is no empty-list fallback here.
     */
    public ArrayList<NewChapterInfo> getNewList() {
        return newList;
    }

    /**
     * Counts distinct book ids, including those from earlier parseJson calls on this instance, not
     * the number of entries.
     */
    public int getNewBookCount() {
        return newBookIndex.size();
    }

    /**
     * Returns null when no CaseMap key was parsed.
     */
    public ArrayList<CaseMapItem> getCaseMap() {
        return caseMap;
    }

    /**
     * Falls back to an empty list only when no ServerCase was parsed. A ServerCase without a
     * CateInfo key gives null.
     */
    public ArrayList<CateInfo> getCateInfoList() {
        return serverCase == null ? new ArrayList<CateInfo>() : serverCase.cateInfoList;
    }

    /**
     * Returns the combined list of qd, audio and comic items, distinguished by their Type field.
     * It is null when the ServerCase value was not an object.
     */
    public ArrayList<BookItem> getBookList() {
        return serverCase == null ? new ArrayList<BookItem>() : serverCase.bookInfoList;
    }

    public ArrayList<BookItem> getSimpleBookList() {
        return simpleBookList == null ? new ArrayList<BookItem>() : simpleBookList;
    }

    /**
     * Null when a ServerCase was parsed without a DelBookId key.
     */
    public ArrayList<Long> getDelBookIds() {
        return serverCase == null ? new ArrayList<Long>() : serverCase.delBookIds;
    }

    /**
     * One HasNewList entry. As a non-static inner class, each instance belongs to a
     * BookShelfSyncParser, which is how parseNewList creates it.
     */
    public class NewChapterInfo {
        public long bookId;
        public long chapterId;
        public String chapterName;
        public long chapterTime;
        public int chapterCount;
    }

    /**
     * One CaseMap entry; both values stay 0 when their keys are missing.
     */
    public class CaseMapItem {
        public int id;
        public int sid;
    }

    /**
     * Groups the lists carried by the ServerCase object; each list is null until its key, or for
     * bookInfoList the object itself, is met.
     */
    public class ServerCase {
        public ArrayList<CateInfo> cateInfoList;
        public ArrayList<BookItem> bookInfoList;
        public ArrayList<Long> delBookIds;
    }

    /**
     * One CateInfo entry, holding an int id and its display name.
     */
    public class CateInfo {
        public int id;
        public String name;
    }
}
