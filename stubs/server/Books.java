/* Stand-in server (see AppServer): reads the data set's books, their volumes, chapters and chapter texts, and pages lists. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class Books {
    private Books() {
    }

    static JsonElement data(String name) throws IOException {
        return AppServer.data(name);
    }

    static JsonArray all() throws IOException {
        return data("books.json").getAsJsonArray();
    }

    /** The book's row, or null for an id the data set doesn't hold. */
    static JsonObject book(long bookId) throws IOException {
        for (JsonElement e : all()) {
            if (e.getAsJsonObject().get("BookId").getAsLong() == bookId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The book's table of contents: Volumes and Chapters as GetChapterList sends them. */
    static JsonObject toc(JsonObject book) throws IOException {
        return data("chapters/" + book.get("BookId").getAsLong() + ".json").getAsJsonObject();
    }

    /** A chapter's text, or null when the book or chapter is unknown. */
    static String text(long bookId, long chapterId) throws IOException {
        File file = new File(AppServer.DATA, "chapters/" + bookId + "/" + chapterId + ".txt");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Whether a book list holds the book. */
    static boolean holds(JsonObject list, long bookId) {
        for (JsonElement b : list.getAsJsonArray("Books")) {
            if (b.getAsJsonObject().get("BookId").getAsLong() == bookId) {
                return true;
            }
        }
        return false;
    }

    /** Page {@code index} (from 1) of {@code size} items; past the last page an empty list. */
    static JsonArray page(JsonArray items, int index, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (index - 1) * size); i < items.size() && page.size() < size; i++) {
            page.add(items.get(i));
        }
        return page;
    }
}
