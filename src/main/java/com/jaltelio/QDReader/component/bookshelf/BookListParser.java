package com.jaltelio.QDReader.component.bookshelf;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

/**
 * Parses a response whose "Data" is a flat array of books into BookItem entries.
 */
public class BookListParser {


    private ArrayList<BookItem> bookList;

    public BookListParser() {
    }

    /**
     * Same contract as the sync parser: exceptions are logged and turned into false.
     */
    public boolean parseJson(String qdbookstring) {
        boolean success = false;
        try {
            JsonFactory jf = new JsonFactory();

            JsonParser jp = jf.a(qdbookstring);
            jp.a();

            success = parseResponse(jp);

            jp.close();
        } catch (Exception e) {
            Logger.exception(e);
            success = false;
        }

        return success;
    }

    /**
     * True only when "Result" is present and 0. A non-zero "Result" stops parsing immediately.
     */
    private boolean parseResponse(JsonParser jp) throws Exception {

        boolean hasResult = false;

        if (jp.b() != JsonToken.START_OBJECT) {
            return false;
        }

        while (jp.a() != JsonToken.END_OBJECT) {
            String fieldname = jp.c();

            JsonToken token = jp.a();

            if (fieldname.equalsIgnoreCase("Data")) {
                parseData(jp);
                continue;
            }

            if (fieldname.equalsIgnoreCase("Result")) {
                hasResult = true;
                if (jp.f() != 0) {
                    return false;
                } else {
                    continue;
                }
            }

            if (fieldname.equalsIgnoreCase("Message")) {
                jp.e();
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

        return hasResult;

    }


    /**
     * The list is replaced on each "Data" field before the type check. A non-array "Data" leaves
     * an empty list.
     */
    private void parseData(JsonParser jp) throws Exception {


        bookList = new ArrayList<BookItem>();
        if (jp.b() != JsonToken.START_ARRAY) {
            return;
        }

        while (jp.a() != JsonToken.END_ARRAY) {
            if (jp.b() != JsonToken.START_OBJECT) {
                continue;
            }
            if (jp.b() != JsonToken.START_OBJECT) {
                continue;
            }

            BookItem bi = new BookItem();

            // Status is always 0 for parsed items, and the response has no key for it.
            bi.Status = 0;

            while (jp.a() != JsonToken.END_OBJECT) {
                String fieldname = jp.c();

                JsonToken token = jp.a();

                if (fieldname.equalsIgnoreCase("BookId")) {
                    bi.QDBookId = jp.g();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("BookName")) {
                    bi.BookName = jp.e();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("Author")) {
                    bi.Author = jp.e();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("CategoryId")) {
                    bi.BookCategoryId = jp.f();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("CategoryName")) {
                    bi.BookCategoryName = jp.e();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("SubCategoryId")) {
                    bi.BookSubCategoryId = jp.f();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("SubCategoryName")) {
                    bi.BookSubCategoryName = jp.e();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsPublication")) {
                    bi.IsPublication = jp.f();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("IsJingPai")) {
                    bi.IsJingPai = jp.f();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("WholeSale")) {
                    bi.WholeSale = jp.f();
                    continue;
                }

                if (fieldname.equalsIgnoreCase("FreeType")) {
                    bi.FreeType = jp.f();
                    continue;
                }

                // Unknown nested values are skipped whole to keep the loop on this object's field
                // names.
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
     * Never returns null. Before any "Data" has been parsed, it returns a new empty list each
     * call.
     */
    public ArrayList<BookItem> getBookList() {
        return bookList == null ? new ArrayList<BookItem>() : bookList;
    }



}
