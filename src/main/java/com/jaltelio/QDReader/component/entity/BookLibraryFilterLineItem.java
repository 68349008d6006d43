/*
 * Models one row of a book library filter, built from a JSON array of options, where each option
 * may carry a nested second-level row. The constructor turns each JSON object into a
 * BookLibraryFilterItem and, when an object has an "Extvalue" array, builds a child row stored in
 * secondaryMap under that option's Id. Callers move the selection with setSelectedIndex or
 * setSelectedId. They then read getSelectedItem and getSelectedSecondaryLineItem, which look up
 * the child row of whichever option is currently selected. getDefaultSiteLine builds a fixed
 * two-option row from localized strings.
 */
package com.jaltelio.QDReader.component.entity;

import android.util.LongSparseArray;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookLibraryFilterLineItem {
    protected String key;
    protected int level = 0;
    /**
     * Index into primaryItems. A value of -1 means nothing is selected; the getters then return
     * null.
     */
    protected int selectedIndex;
    protected ArrayList<BookLibraryFilterItem> primaryItems;//Level成员
    /**
     * Maps an option's Id to its child row. It stays null until some option has an "Extvalue" key,
     * and can be empty if every such array is null or empty.
     */
    protected LongSparseArray<BookLibraryFilterLineItem> secondaryMap;//子成员

    /**
     * Example: [{Id:5,Name:"A",Extvalue:[{Id:7,Name:"B"}]},{Id:6,Name:"C"}] gives two primary
     * items, and secondaryMap maps 5 to a level-2 row holding item 7. Null JSON objects in the
     * array are skipped, but each item's position argument is still its array index i.
     */
    public BookLibraryFilterLineItem(String key, int level, long categoryId, JSONArray bookLibraryFilterItems) {
        this.key = key;
        this.level = level;
        primaryItems = new ArrayList<BookLibraryFilterItem>();
        // A null array yields an empty row, and selectedIndex is still set below.
        int itemSize = bookLibraryFilterItems == null ? 0 : bookLibraryFilterItems.length();
        for (int i = 0; i < itemSize; i++) {
            JSONObject jsonObject = bookLibraryFilterItems.optJSONObject(i);
            if (jsonObject != null) {
                BookLibraryFilterItem item = new BookLibraryFilterItem(jsonObject.optLong("Id", 0), jsonObject.optString("Name", ""), i, categoryId, key);
                primaryItems.add(item);
                if (jsonObject.has("Extvalue")) {
                    if (secondaryMap == null) {
                        secondaryMap = new LongSparseArray<BookLibraryFilterLineItem>();
                    }
                    JSONArray secondJsonObject = jsonObject.optJSONArray("Extvalue");
                    if (secondJsonObject != null && secondJsonObject.length() > 0) {
                        // The child row is keyed by "SubTag", falling back to this row's key, and
                        // always gets level 2. Its entries are still tagged with categoryId.
                        BookLibraryFilterLineItem item2 = new BookLibraryFilterLineItem(jsonObject.optString("SubTag", key), 2, categoryId, secondJsonObject);
                        // Level-2 rows default to -1 in the constructor, so a nested row is
                        // explicitly forced to select its first entry.
                        item2.setSelectedIndex(0);
                        secondaryMap.put(jsonObject.optLong("Id", -1), item2);
                    }
                }
            }
        }
        // Rows at level 0 or 1 start with the first entry selected; deeper rows start with no
        // selection.
        if (level < 2) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
    }

    public int getSize() {
        return primaryItems == null ? 0 : primaryItems.size();
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public BookLibraryFilterItem getFilterItemAt(int position) {
        return position > -1 && position < getSize() ? primaryItems.get(position) : null;
    }

    public BookLibraryFilterItem getSelectedItem() {
        return getFilterItemAt(this.selectedIndex);
    }

    /**
     * Returns null when nothing is selected, when no option has children, or when the selected
     * option's Id has no entry in the map.
     */
    public BookLibraryFilterLineItem getSelectedSecondaryLineItem() {
        BookLibraryFilterItem item = getSelectedItem();
        return item == null || secondaryMap == null ? null : secondaryMap.get(item.getId());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int mSelectedIndex) {
        this.selectedIndex = mSelectedIndex;
    }

    /**
     * Linear search by item Id. On a match it moves the selection and returns the new index. On a
     * miss it returns -1 and leaves selectedIndex unchanged.
     */
    public int setSelectedId(int selectedId) {
        int size = primaryItems == null ? 0 : primaryItems.size();
        for (int i = 0; i < size; i++) {
            if (primaryItems.get(i).getId() == selectedId) {
                this.selectedIndex = i;
                return selectedIndex;
            }
        }
        return -1;
    }

    /**
     * The type is passed as categoryId. Level 0 means the first entry is preselected, and a
     * positive type that matches one of the two Ids overrides that choice. Any exception, such as
     * a JSON parse failure, is logged and null is returned.
     */
    public static BookLibraryFilterLineItem getDefaultSiteLine(int type) {
        BookLibraryFilterLineItem item = null;
        try {
            String jsonString = String.format("[{\"Id\": 11,\"Name\": \"%1$s\"},", AppContext.getInstance().getString(ResourceIds.StringIds.booktype_nansheng));
            String jsonString2 = String.format("{\"Id\": 12,\"Name\": \"%1$s\"}]", AppContext.getInstance().getString(ResourceIds.StringIds.booktype_nvsheng));
            JSONArray temp_site_array = new JSONArray(jsonString + jsonString2);
            item = new BookLibraryFilterLineItem("SiteType", 0, type, temp_site_array);
            if (type > 0) {
                item.setSelectedId(type);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return item;
    }

    /**
     * 获取所有一级分类
     */
    public ArrayList<BookLibraryFilterItem> getPrimaryItems() {
        // Returns the live list, so changes made by a caller affect this row.
        return primaryItems;
    }

    public LongSparseArray<BookLibraryFilterLineItem> getSecondaryMap() {
        return secondaryMap;
    }
}
