/*
 * Builds one recommendation action from JSON: picture, title and description strings, plus a list
 * of book-list entries, each holding the ids and names of its books. The JSONObject constructor
 * fills bookListItems in document order, while the list constructor only keeps a given ad list.
 * The public field item ends up pointing at the last entry parsed.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDRecomActionItem {
    public static final String [] ADS_POSITIONS = {"booklistsquare_1", "booklistsquare_2", "booklistsquare_3", "booklistsquare_4"};
    public String mPic;
    public String mActionName;
    public String mActionDes;
    public List<QDADItem> mAds = new ArrayList();
    /**
     * Leaves the strings null and bookListItems empty.
     */
    public QDRecomActionItem(List<QDADItem> ads) {
        mAds = ads;
    }

    /**
     * A null object leaves every field at its default; missing string keys read as "".
     */
    public QDRecomActionItem(JSONObject object) {
        if(object != null) {
            mPic = object.optString("pic","");
            mActionName = object.optString("title", "");
            mActionDes = object.optString("des", "");

            JSONArray bookList = object.optJSONArray("bookList");
            if(bookList != null) {
                // Each bookList entry becomes a new QDRecomBookListItem appended to bookListItems;
                // listObject is used without a null check, so each entry must be an object.
                for(int index = 0; index < bookList.length(); index++) {
                    JSONObject listObject = bookList.optJSONObject(index);

                    // Assigns the shared field item rather than a local, so after the loop it
                    // holds the last entry.
                    item = new QDRecomBookListItem();
                    item.mBookCellId = listObject.optLong("id");
                    item.isCollect = listObject.optInt("isCollect");
                    item.mCollectCount = listObject.optLong("collectCount");
                    item.mCommentCount = listObject.optLong("commentCount");
                    item.mBookCellDesc = listObject.optString("des");
                    item.mBookCellName = listObject.optString("name");
                    item.mAuthorHeadUrl = listObject.optString("authorHeadImg");
                    item.mBookListType = listObject.optString("bookListType");
                    item.mAuthorName = listObject.optString("authorName");
                    item.mBookTag = listObject.optInt("bookListTypeId");
                    // mBookListType and mBookListLabel both read the bookListType key.
                    item.mBookListLabel = listObject.optString("bookListType");
                    item.mIsSelfCreate = listObject.optInt("isSelfCreate");
                    item.mBookCount = listObject.optLong("bookCount");
                    JSONArray books = listObject.optJSONArray("books");
                    if(books != null && books.length() > 0) {
                        for(int i = 0; i < books.length(); i++) {
                            JSONObject bookObject = books.optJSONObject(i);
                            // A fresh holder is made per book only to take its newly built Books,
                            // so every book added to mBooks is a distinct object and item.mBook
                            // ends on the last one.
                            QDRecomBookListItem bookHolder = new QDRecomBookListItem();

                            item.mBook = bookHolder.mBook;
                            item.mBook.mBookId = bookObject.optLong("bookId");
                            item.mBook.mBookName = bookObject.optString("bookName");
                            item.mBooks.add(item.mBook);
                        }
                    }

                    bookListItems.add(item);

                }
            }
        }

    }

    public QDRecomBookListItem item;

    /**
     * Field initializers run before the constructor body, so this list exists when the JSON
     * constructor appends to it even though it is declared later.
     */
    public List<QDRecomBookListItem> bookListItems = new ArrayList();
}
