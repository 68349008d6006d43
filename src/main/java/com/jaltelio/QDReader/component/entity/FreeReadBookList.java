/*
 * Holds a free-read book list: header texts, a ticket count, and BookStoreItem entries parsed from
 * the FreeReadList array. The JSON constructor builds a fresh list. appendFreeReadBookList serves
 * later pages by either replacing or extending that list, and it returns how many array entries
 * the page carried.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeReadBookList {
    public String Title;
    public String FreeReadUrl;
    public String ActionUrl;
    public String WayGetFreeReadText;
    public int FreeReadTicketNum;
    public List<BookStoreItem> FreeReadList;

    public FreeReadBookList() {
    }

    /**
     * With null input every field stays null, the list included. Otherwise the list is always
     * non-null, though it may be empty.
     */
    public FreeReadBookList(JSONObject json) {
        if (json == null)
            return;
        try {
            Title = json.optString("Title");
            FreeReadUrl = json.optString("FreeReadUrl");
            ActionUrl = json.optString("ActionUrl");
            WayGetFreeReadText = json.optString("WayGetFreeReadText");
            FreeReadTicketNum = json.optInt("FreeReadTicketNum");
            FreeReadList = new ArrayList<>();
            JSONArray freeReadListArray = json.optJSONArray("FreeReadList");
            // Null elements from optJSONObject are still passed to BookStoreItem, so each array
            // slot yields one item.
            if (freeReadListArray != null && freeReadListArray.length() > 0) {
                for (int i = 0; i < freeReadListArray.length(); i++) {
                    JSONObject bookObject = freeReadListArray.optJSONObject(i);
                    BookStoreItem item = new BookStoreItem(bookObject);
                    FreeReadList.add(item);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    // 填充数据，clearOld 为 true 时先清空原有数据，否则追加；返回本次解析到的条数
    public int appendFreeReadBookList(JSONObject json, boolean clearOld) {
        int itemSize = 0;
        try {
            // Items are gathered in a local list first, so an exception while parsing leaves
            // FreeReadList as it was. The header fields may already have been overwritten by then.
            List<BookStoreItem> freeReadList = new ArrayList<>();
            // A null json adds nothing and returns 0. With clearOld true, the existing list is
            // still emptied.
            if (json == null) {
            } else {
                Title = json.optString("Title");
                FreeReadUrl = json.optString("FreeReadUrl");
                ActionUrl = json.optString("ActionUrl");
                WayGetFreeReadText = json.optString("WayGetFreeReadText");
                FreeReadTicketNum = json.optInt("FreeReadTicketNum");
                JSONArray freeReadListArray = json.optJSONArray("FreeReadList");
                if (freeReadListArray != null && freeReadListArray.length() > 0) {
                    for (int i = 0; i < freeReadListArray.length(); i++) {
                        JSONObject bookObject = freeReadListArray.optJSONObject(i);
                        BookStoreItem item = new BookStoreItem(bookObject);
                        freeReadList.add(item);
                    }
                    // The count is the array length, which equals the number of items added.
                    // Example: with 10 items held and a page of 20, clearOld false leaves 30
                    // items, clearOld true leaves 20, and both return 20.
                    itemSize = freeReadListArray.length();
                }
            }
            if (FreeReadList == null) {
                FreeReadList = new ArrayList<>();
            }
            if (clearOld) {
                FreeReadList.clear();
            }
            FreeReadList.addAll(freeReadList);
        } catch (Exception e) {
            Logger.exception(e);
        }
        return itemSize;
    }
}
