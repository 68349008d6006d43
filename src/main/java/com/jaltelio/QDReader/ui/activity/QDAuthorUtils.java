/*
 * Caches an author's name and avatar per book id as JSON in QDConfig settings under "author_info_"
 * plus the book id, and loads it back. Saving runs on AsyncTaskRunner. Loading runs a
 * SimpleAsyncTask that reads the cache first, and when nothing usable is found it fetches the book
 * detail over HTTP, builds the Author from it and stores it. It then hands the result, which may
 * be null, to the callback.
 */
package com.jaltelio.QDReader.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookDetailItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.core.thread.AsyncTaskRunner;
import com.jaltelio.QDReader.core.thread.SimpleAsyncTask;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.io.Serializable;

public class QDAuthorUtils {

    public static void saveAuthor(long bookId, String name, String avatar) {
        Author author = new Author(bookId, name, avatar);
        saveAuthorToCache(author);
    }

    public static void saveAuthorToCache(final Author author) {
        AsyncTaskRunner.execute(() -> {
            // This is the same key that fetchAuthor reads back.
            QDConfig.getInstance().saveSetting("author_info_" + author.bookId, new Gson().toJson(author));
        });
    }

    public static void loadAuthor(long bookId, AuthorCallback callback) {
        AsyncTaskRunner.executeTask(new SimpleAsyncTask(Long.valueOf(bookId)) {
            @Override
            protected Object doInBackground(Object arg) {
                return fetchAuthor((Long) arg);
            }

            @Override
            protected void onPostExecute(Object result) {
                deliverAuthor((Author) result);
            }

            protected Author fetchAuthor(Long bookId) {
                Author author = null;
                try {
                    String content = QDConfig.getInstance().GetSetting("author_info_" + bookId, null);
                    // A parse failure is logged and leaves author null, which sends the lookup to
                    // the network.
                    author = new Gson().fromJson(content, Author.class);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (author == null) {
                    // The client is built with caching and lazy load turned off.
                    QDHttpClient qdHttpClient = new QDHttpClient.Builder().setCacheEnabled(false).setLazyLoad(false).build();
                    QDHttpResp qdHttpResp = qdHttpClient.executeRequest(Urls.getBookDetailInfoUrl(bookId, 0));
                    // Anything other than HTTP 200 with server code 0 leaves author null, so the
                    // callback receives null. A successful fetch is written back to the cache
                    // asynchronously through saveAuthorToCache.
                    if (qdHttpResp != null && qdHttpResp.getCode() == 200) {
                        try {
                            ServerResponse<BookDetailItem> serverResponse = new Gson().fromJson(qdHttpResp.getData(), new TypeToken<ServerResponse<BookDetailItem>>() {
                            }.getType());
                            if (serverResponse.code == 0) {
                                BookDetailItem bookDetailItem = serverResponse.data;
                                author = new Author(bookId, bookDetailItem.getAuthor(), bookDetailItem.getAuthorInfo().getRealImageUrl());
                                saveAuthorToCache(author);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
                return author;
            }

            // A null callback is skipped, and the author passed on may itself be null.
            protected void deliverAuthor(Author author) {
                if (callback != null) callback.onAuthorLoaded(author);
            }
        });
    }

    /**
     * Gson serialises the public fields, and the no-argument constructor lets Gson create
     * instances when reading the cached JSON.
     */
    public static class Author implements Serializable {
        public long bookId;
        public String name;
        public String avatar;

        public Author() {
        }

        public Author(long bookId, String name, String avatar) {
            this.bookId = bookId;
            this.name = name;
            this.avatar = avatar;
        }
    }

    public interface AuthorCallback {
        void onAuthorLoaded(Author author);
    }
}
