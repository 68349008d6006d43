/*
 * The three add methods differ only in the type string handed to PushUriHandler and in whether a
 * toast may show. addToShelf looks the book up in the browse history for its name and author,
 * passes them on, and reports the outcome through the callback.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;

import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.cache.BrowseHistoryDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.push.PushUriHandler;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

/**
 * Book actions of the browse history screen: adding a browsed book, audio book or comic to the
 * shelf under the name and author kept in the history, and removing it from the history.
 */
public class BookActionHelper {

    private final Activity activity;

    public BookActionHelper(Activity activity) {
        this.activity = activity;
    }

    public void addBookToShelf(long qdBookId, boolean showToast, CheckInApi.CheckInResultCallback callback) {
        addToShelf(qdBookId, "qd", showToast, callback);
    }

    public void addAudioToShelf(long qdBookId, CheckInApi.CheckInResultCallback callback) {
        addToShelf(qdBookId, "audio", false, callback);
    }

    public void addComicToShelf(long qdBookId, CheckInApi.CheckInResultCallback callback) {
        addToShelf(qdBookId, "comic", false, callback);
    }

    public void deleteBrowseHistory(long qdBookId, CheckInApi.CheckInResultCallback callback) {
        BrowseHistoryDao.deleteBrowseHistory(qdBookId);
        // Called right after the delete; no outcome is read from the DAO.
        callback.onSuccess();
    }

    private void addToShelf(long qdBookId, String type, boolean showToast, CheckInApi.CheckInResultCallback callback) {
        // These stay null when the book is not in the history, and are passed on as null.
        String bookName = null;
        String author = null;
        // A linear scan in which the first entry with a matching id wins.
        for (BookItem item : BrowseHistoryDao.getBrowseHistory()) {
            if (item.QDBookId == qdBookId) {
                bookName = item.BookName;
                author = item.Author;
                break;
            }
        }
        // The boolean result picks the branch: true reports onSuccess, and false sends onError
        // with a string resource's text.
        if (PushUriHandler.addBookToShelf(activity, qdBookId, bookName, author, type)) {
            // Only addBookToShelf can ask for the toast; the audio and comic paths pass false.
            if (showToast) {
                QDToast.show(activity, activity.getString(R.string.jiaru_shujiachenggong), true);
            }
            callback.onSuccess();
        } else {
            callback.onError(activity.getString(R.string.jiaru_shujiashibai));
        }
    }
}
