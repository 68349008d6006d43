/*
 * Turns a JSON response string of the form {Result, Message, Data:[...]} into a list of BookItem
 * records, using Jackson's streaming parser. parseJson creates the parser and positions it on the
 * first token. parseResponse then walks the top-level fields and hands the Data array to
 * parseData, which fills the bookList field one object at a time. getBookList reads that field
 * afterward, so it is meaningful only after parseJson has run.
 */
package com.jaltelio.QDReader.component.bookshelf;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class BookListParser {


    /**
     * Holds the books from the last Data array parsed. It stays null until parseData runs, and
     * getBookList covers that case with an empty list.
     */
    private ArrayList<BookItem> bookList;

    public BookListParser() {
    }

    /**
     * Returns true only when parseResponse finds a Result of 0. Malformed JSON, a non-numeric
     * Result or any other exception is logged and yields false. The first nextToken moves onto the
     * opening token so parseResponse can check that it is an object.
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
     * Each loop pass reads a field name, and the following nextToken moves onto its value, so the
     * checks below read the value directly. A nonzero Result returns false at once and leaves
     * later fields unread: {"Data":[...],"Result":1} still fills bookList before failing, while
     * {"Result":1,"Data":[...]} does not. With no Result key the method returns false even if Data
     * was parsed.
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
                // The message text is read and dropped. A scalar value needs no skipping, because
                // the next nextToken steps past it.
                jp.getText();
                continue;
            }

            // Unrecognised arrays and objects are handed to JsonSkipper. Unrecognised scalar
            // values need no call.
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


    private void parseData(JsonParser jp) throws Exception {


        // The list is replaced on every call, so a Data value that is not an array leaves an empty
        // list rather than null or an earlier result.
        bookList = new ArrayList<BookItem>();
        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return;
        }

        // Entries that are not objects, such as bare numbers or strings, are passed over. Each
        // object becomes one BookItem, appended in array order.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                continue;
            }

            BookItem bi = new BookItem();

            // Status starts at 0 for every parsed book. Keys absent from the object leave those
            // fields as BookItem's constructor set them.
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

            if(bookList == null) {
                bookList = new ArrayList<BookItem>();
            }
            bookList.add(bi);
        }

    }

    /**
     * Never returns null: before any Data array is parsed it returns a new empty list. Afterward
     * it returns the field's own list, so a caller's changes show in later calls.
     */
    public ArrayList<BookItem> getBookList() {
        return bookList == null ? new ArrayList<BookItem>() : bookList;
    }



}
