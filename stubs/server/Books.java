/* Stand-in server (see AppServer): the books of data/books.json and the row the app's lists read for each (BookStoreItem). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public final class Books {
    private Books() {
    }

    /** Every book of data/books.json, with its volumes and chapters. */
    public static JsonArray all() throws IOException {
        return AppServer.data("books.json").getAsJsonArray();
    }

    /** The book with this id, or null. */
    public static JsonObject byId(long bookId) throws IOException {
        return AppServer.find(all(), "BookId", bookId);
    }

    /** The books of one site (0 boy, 1 girl), in the file's order. */
    public static JsonArray bySite(int siteId) throws IOException {
        JsonArray books = new JsonArray();
        for (JsonElement book : all()) {
            if (book.getAsJsonObject().get("SiteId").getAsInt() == siteId) {
                books.add(book);
            }
        }
        return books;
    }

    /** The book as the store's lists read it: name, author, category, status, words, last chapter. */
    public static JsonObject storeItem(JsonObject book) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"BookId", "BookName", "Author", "AuthorId", "CategoryId", "CategoryName",
                "SubCategoryName", "Description", "BookStatus", "BssReadTotal", "BssRecomTotal"}) {
            item.add(key, book.get(key));
        }
        item.add("AuthorName", book.get("Author"));
        item.add("ActionStatusString", book.get("BookStatus"));
        JsonArray chapters = book.getAsJsonArray("Chapters");
        JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
        item.add("LastUpdateChapterName", last.get("n"));
        item.add("LastChapterUpdateTime", last.get("t"));
        item.addProperty("WordsCount", words(book));
        return item;
    }

    /** The store rows of the books whose ids a list names, in its order; unknown ids are skipped. */
    public static JsonArray storeItems(JsonArray bookIds) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement id : bookIds) {
            JsonObject book = byId(id.getAsLong());
            if (book != null) {
                items.add(storeItem(book));
            }
        }
        return items;
    }

    /** The words of all the book's chapters. */
    public static int words(JsonObject book) {
        int words = 0;
        for (JsonElement chapter : book.getAsJsonArray("Chapters")) {
            words += chapter.getAsJsonObject().get("w").getAsInt();
        }
        return words;
    }
}
