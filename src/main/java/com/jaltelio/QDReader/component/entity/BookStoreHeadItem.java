/*
 * Builds a book-list header from a server JSON object. Tag fields come from its nested
 * "BookListWithSameCategory" object, and each id in that object's "ThreeBookIds" array becomes a
 * book entry.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookStoreHeadItem {

    /**
     * The defaults 2 and 4 survive only when the nested object is absent. When it is present, a
     * missing TagType or TagGroupId key sets 0.
     */
    public int CategoryId = 2;//书籍频道(2：男生；1：女生)
    public int GroupId = 4;//类别ID（1：主题   2：分类  3：类型  4：筛选）
    public String Name;//类型名称
    public String Des;//简介描述
    public int Count;//书籍总数
    public int TagId;//类型ID
    public ArrayList<BookInBookListRank> booksInList = new ArrayList<>();

    /**
     * json must be non-null. If the nested object is missing, only the defaults remain and
     * booksInList stays empty.
     */
    public BookStoreHeadItem(JSONObject json) {
        JSONObject object = json.optJSONObject("BookListWithSameCategory");
        if (object != null) {
            CategoryId = object.optInt("TagType");
            GroupId = object.optInt("TagGroupId");
            Name = object.optString("TagName");
            Des = object.optString("Des");
            Count = object.optInt("Count");
            TagId = object.optInt("TagId");

            JSONArray jsonArray = object.optJSONArray("ThreeBookIds");
            if (jsonArray != null) {
                // Each entry becomes a BookInBookListRank with only QDBookId set. optInt yields 0
                // for entries that are not numbers, so an array ["x"] adds one book with id 0.
                for (int i = 0; i < jsonArray.length(); i++) {
                    int qdBookId = jsonArray.optInt(i);
                    BookInBookListRank listRank =  new BookInBookListRank();
                    listRank.QDBookId = qdBookId;
                    booksInList.add(listRank);
                }
            }
        }
    }
}
