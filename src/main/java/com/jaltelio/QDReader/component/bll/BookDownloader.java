/*
 * Downloads a whole book file, or a trial file, for one book on a background thread pool and
 * reports every outcome to a ChapterProgressCallback on the main thread. startDownloadWithFlags
 * runs BookDownloadTask, which queries the book status and then goes to downloadQteb,
 * downloadTrialBook or an error report. startDownload runs ChapterDownloadTask, which goes
 * straight to downloadTrialBook. Both paths resolve a URL, stream it with downloadToFile, fetch
 * the ks file and record the file path on the bookshelf. Worker code never calls the callback
 * itself; it posts Messages whose what code the main-looper handler turns into callback calls or
 * bus events. The static downloadingBooks, lastBookId and isBookChecked are shared by all
 * instances.
 */
package com.jaltelio.QDReader.component.bll;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.bll.callback.ChapterProgressCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class BookDownloader {
    /**
     * In-progress flag per book id, shared by every instance. downloadToFile sets it true before
     * it starts and sets it false when the download or the ks step ends. It is a concurrent map
     * because download listeners and pool tasks write to it.
     */
    private static ConcurrentHashMap<Long, Boolean> downloadingBooks = new ConcurrentHashMap<>();
    /**
     * Static, so it holds across instances: the constructor resets isBookChecked whenever a
     * downloader is built for a different book than the one before.
     */
    private static long lastBookId;
    private static boolean isBookChecked;
    private long bookId;
    private long userId;
    private long chapterId;
    /**
     * Computed once in the constructor from ChapterManager.isOffline. When true, both tasks stop
     * at once and post 620, which the handler reports as error -10016.
     */
    private boolean isFree;
    ChapterProgressCallback callback;
    /**
     * Last reported whole percentage. lastProgress keeps the previous one, so a progress message
     * is only posted when the percentage changes.
     */
    int progress;
    int lastProgress;
    private int defaultErrorCode;
    /**
     * The handler clears this after every message it handles, whatever the code.
     */
    boolean messageBusy;
    /**
     * When true, an HTTP 401 or 403 on the download paths is reported as -10017 without checking
     * the body for Result -97.
     */
    private boolean allowRetry = true;
    /**
     * Set by both start methods. markDownloaded only sets isBookChecked when this is true.
     */
    private boolean downloadRequested;
    /**
     * Selects the ThreadPool instance used both for the first task and for the follow-up ks step
     * in downloadToFile.
     */
    private int poolId = 1;

    /**
     * Dispatches on msg.what. Codes 627 (arg1 1) and 631 post bus events even without a callback.
     * Every other branch does nothing when callback is null.
     */
    DownloadCallbackHandler handler = new DownloadCallbackHandler() {
        public void handleMessage(Message msg) {
            // 627 is posted when downloadToFile finishes. arg1 1 posts PositionEvent(151) instead
            // of calling the callback; any other arg1 calls onFinished(false).
            if (msg.what == 627) {
                if (msg.arg1 == 1) {
                    BusProvider.getInstance().post(new PositionEvent(151));
                } else if (callback != null) {
                    callback.onFinished(false);
                }
            } else if (msg.what == 628) {
                if (callback != null) {
                    // arg1 is the total byte count and arg2 the downloaded byte count, both cast
                    // from long to int by the sender.
                    int total = msg.arg1;
                    int download = msg.arg2;
                    callback.onProgress(total, download);
                }
            } else if (msg.what == 619) {
                // 619 carries a DownloadResult, so the callback gets the raw response JSON
                // together with the chapter id it was built with.
                if (callback != null && msg.obj != null && msg.obj instanceof DownloadResult) {
                    DownloadResult downloadResult = (DownloadResult) msg.obj;
                    callback.onErrorWithId(downloadResult.getJsonText(), downloadResult.getChapterId());
                }
            } else if (msg.what == 618) {
                if (callback != null) {
                    // The sender must set obj, because toString is called on it without a null
                    // check.
                    String errorMessage = msg.obj.toString();
                    callback.onError(errorMessage, msg.arg1);
                }
            } else if (msg.what == 620) {
                if (callback != null) {
                    callback.onError(ErrorCode.getResultMessage(-10016), -10016);
                }
            } else if (msg.what == 629) {
                if (callback != null) {
                    callback.onPrepared();
                }
            } else if (msg.what == 630) {
                if (callback != null) {
                    callback.onEnd();
                }
            } else if (msg.what == 631) {
                BusProvider.getInstance().post(new PositionEvent(153));
            }
            messageBusy = false;
        }

    };

    public BookDownloader(long bookId, long chapterId, boolean allowRetry, ChapterProgressCallback callback) {
        this(1, bookId, chapterId, allowRetry, callback);
    }

    /**
     * The first constructor delegates here with poolId 1.
     */
    public BookDownloader(int poolId, long bookId, long chapterId, boolean allowRetry, ChapterProgressCallback callback) {
        this.poolId = poolId;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.callback = callback;
        this.allowRetry = allowRetry;
        isFree = ChapterManager.getInstance(bookId, true).isOffline();
        // Example: a downloader for book 5 and then one for book 7 resets isBookChecked to false.
        // A second downloader for book 7 keeps the current value.
        if (lastBookId != bookId) {
            lastBookId = bookId;
            isBookChecked = false;
        }
        // The user id is captured now. Each task returns silently if a different user is logged in
        // by the time it runs.
        userId = QDUserManager.getInstance().getUserId();
    }


    /**
     * refreshShelf is passed to BookDownloadTask as autoDownload, and forTrial as fromCache.
     */
    public void startDownloadWithFlags(boolean refreshShelf, boolean forceUpdate, boolean forTrial) {
        downloadRequested = true;
        ThreadPool.getInstance(poolId).submit(new BookDownloadTask(refreshShelf, forceUpdate, forTrial));
    }

    /**
     * showPurchase becomes the task's autoDownload flag, which later decides between message 627
     * with arg1 1 or arg1 0.
     */
    public void startDownload(boolean showPurchase) {
        downloadRequested = true;
        ThreadPool.getInstance(poolId).submit(new ChapterDownloadTask(showPurchase));
    }

    /**
     * Creates the current user's book directory if needed. Example: bookId 42 with type 2 gives
     * "<dir>/42.qteb", type 3 gives "<dir>/42.trial", and any other type gives "".
     */
    public static String getDownloadFilePath(int downloadType, long bookId) {
        String path = StoragePaths.getBookDir(bookId, QDUserManager.getInstance().getUserId());
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (downloadType == 2) {
            return file.getAbsolutePath() + "/" + bookId + ".qteb";
        } else if (downloadType == 3) {
            return file.getAbsolutePath() + "/" + bookId + ".trial";
        }
        return "";
    }

    /**
     * Uses the same per-user book directory as the book files, so the ks file sits next to the
     * .qteb or .trial file.
     */
    public static String getKsFilePath(long bookId) {
        String path = StoragePaths.getBookDir(bookId, QDUserManager.getInstance().getUserId());
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath() + "/" + bookId + ".ks";
    }

    class BookDownloadTask implements Runnable {
        private boolean autoDownload;
        private boolean forceUpdate;
        private boolean fromCache;

        public BookDownloadTask(boolean autoDownload, boolean forceUpdate, boolean fromCache) {
            this.autoDownload = autoDownload;
            this.forceUpdate = forceUpdate;
            this.fromCache = fromCache;
        }

        /**
         * The guards run in a fixed order: user changed (no report at all), then free book (620),
         * then no network (618 with -10004).
         */
        public void run() {
            if (userId != QDUserManager.getInstance().getUserId()) {
                return;
            }
            if (isFree) {
                handler.sendEmptyMessage(620);
                return;
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                handler.sendEmptyMessage(-10004);
                // This 618 message carries both the -10004 code and its text, which the callback
                // receives through onError.
                Message msg = new Message();
                msg.what = 618;
                msg.obj = ErrorCode.getResultMessage(-10004);
                msg.arg1 = -10004;
                handler.sendMessage(msg);
                return;
            }

            handleDownloadResponse(autoDownload, forceUpdate, fromCache);
        }
    }

    /**
     * Sets the static isBookChecked at most once per book, and only for an instance whose download
     * was started through a start method. It is called after the ks query succeeds.
     */
    private void markDownloaded() {
        if (isBookChecked) {
            return;
        }
        if (!downloadRequested) {
            return;
        }
        isBookChecked = true;
    }

    /**
     * Queries the book status and chooses the next step from it. A failed or missing response
     * reports -10017. A body that is not JSON reports the response's own message and code. Result
     * 401 (unless forceUpdate is set) downloads the full file. Result 0 either downloads the trial
     * file or returns the raw JSON. Anything else reports the server's Message field.
     */
    private void handleDownloadResponse(boolean autoDownload, boolean forceUpdate, boolean fromCache) {
        QDHttpResp resp = BookRequestApi.queryBookStatus(bookId);
        if ((resp == null) || !resp.isSuccess()) {
            Message msg = new Message();
            msg.what = 618;
            msg.obj = ErrorCode.getResultMessage(-10017);
            msg.arg1 = -10017;
            handler.sendMessage(msg);
        } else {
            JSONObject json = resp.toJson();
            if (json == null) {
                Message msg = new Message();
                msg.what = 618;
                msg.obj = resp.getErrorMessage();
                msg.arg1 = resp.getCode();
                handler.sendMessage(msg);
            } else {
                int result = json.optInt("Result");
                // When forceUpdate is true, Result 401 is not treated specially and falls into the
                // last branch, which reports the server message.
                if (result == 401 && !forceUpdate) {
                    addToBookshelf();
                    downloadQteb(autoDownload);
                } else if (result == 0) {
                    // With fromCache false, Result 0 does not download anything. The JSON is
                    // handed back through 619 and onErrorWithId.
                    if (fromCache) {
                        downloadTrialBook(autoDownload);
                    } else {
                        Message msg = new Message();
                        msg.what = 619;
                        msg.obj = new DownloadResult(json.toString(), chapterId);
                        msg.arg1 = resp.getCode();
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 618;
                    msg.obj = json.optString("Message");
                    msg.arg1 = resp.getCode();
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Reads Data.Url from the book detail response and downloads it as the .trial file with type
     * 1. Result -403 posts 630 (onEnd) and -101 posts 631 (bus event). Any other outcome,
     * including Result 0 with a blank URL, counts as a failure.
     */
    public void downloadTrialBook(boolean autoDownload) {
        QDHttpResp resp = BookRequestApi.queryBookDetail(bookId);
        boolean succeed = false;
        if (resp.isSuccess()) {
            JSONObject obj = resp.toJson();
            if (obj.optInt("Result", -1) == 0 && obj.optJSONObject("Data") != null) {
                String data = obj.optJSONObject("Data").optString("Url");

                if (!FormatUtils.isBlank(data)) {
                    succeed = true;
                    downloadToFile(data, getDownloadFilePath(3, bookId), 1, autoDownload);
                }
            } else if (obj.optInt("Result", -1) == -403) {
                succeed = true;
                Message msg = new Message();
                msg.what = 630;
                handler.sendMessage(msg);
            } else if (obj.optInt("Result", -1) == -101) {
                succeed = true;
                Message msg = new Message();
                msg.what = 631;
                handler.sendMessage(msg);
            }
        }
        // Failures are reported in this order: with allowRetry set and HTTP 401 or 403, -10017;
        // otherwise, if the raw body parses with Result -97, 620; otherwise a generic 618 with the
        // HTTP code. A body that fails to parse is logged and falls through to the generic report.
        if (!succeed) {
            if (allowRetry && (resp.getCode() == 401 || resp.getCode() == 403)) {
                Message msg = new Message();
                msg.what = 618;
                msg.obj = ErrorCode.getResultMessage(-10017);
                msg.arg1 = -10017;
                handler.sendMessage(msg);
            } else {
                if (resp.getData() != null) {
                    try {
                        JSONObject jObj = new JSONObject(resp.getData());
                        if (jObj.optInt("Result", -1) == -97) {
                            handler.sendEmptyMessage(620);
                            return;
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                Message msg = new Message();
                msg.what = 618;
                msg.obj = ErrorCode.getResultMessage(defaultErrorCode);
                msg.arg1 = resp.getCode();
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Same flow as downloadTrialBook, but it reads the URL from the book setting response and
     * saves the .qteb file with type 0. There are no special -403 or -101 cases here.
     */
    private void downloadQteb(boolean autoDownload) {
        QDHttpResp resp = BookRequestApi.queryBookSetting(bookId);
        boolean succeed = false;
        if (resp.isSuccess()) {
            JSONObject json = resp.toJson();
            if (json.optInt("Result", -1) == 0 && json.optJSONObject("Data") != null) {
                String data = json.optJSONObject("Data").optString("Url");
                if (!FormatUtils.isBlank(data)) {
                    succeed = true;
                    downloadToFile(data, getDownloadFilePath(2, bookId), 0, autoDownload);
                }

            }
        }

        // The failure handling mirrors downloadTrialBook: 401 or 403 with retry allowed gives
        // -10017, body Result -97 gives 620, and anything else gives the generic error.
        if (!succeed) {
            if (allowRetry && (resp.getCode() == 401 || resp.getCode() == 403)) {
                Message msg = new Message();
                msg.what = 618;
                msg.obj = ErrorCode.getResultMessage(-10017);
                msg.arg1 = -10017;
                handler.sendMessage(msg);
            } else {
                if (resp.getData() != null) {
                    try {
                        JSONObject jObj = new JSONObject(resp.getData());
                        if (jObj.optInt("Result", -1) == -97) {
                            handler.sendEmptyMessage(620);
                            return;
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                Message msg = new Message();
                msg.what = 618;
                msg.obj = ErrorCode.getResultMessage(defaultErrorCode);
                msg.arg1 = resp.getCode();
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 下载文件到 path，完成后获取 ks 文件并更新书架中的文件路径
     *
     * @param url
     * @param path
     * @param type
     * @param autoDownload
     */
    private void downloadToFile(String url, final String path, final int type, final boolean autoDownload) {
        // Returns without any message if this book is already marked as downloading by any
        // instance.
        if (isDownloading(bookId))
            return;
        downloadingBooks.put(bookId, true);
        // Resetting both counters makes the first progress callback that reaches a new percentage
        // post a message. 629 then makes the callback call onPrepared before any progress arrives.
        lastProgress = 0;
        progress = 0;
        handler.sendEmptyMessage(629);
        BookRequestApi.requestFileDownload(url, path, new ResponseListener() {

            @Override
            public void onProgress(long total, long download) {
                lastProgress = progress;
                // Example: total 2000 and download 500 give 25. A later call at 510 also gives 25,
                // so no message is posted until the value reaches 26.
                progress = (int) (download * 100 / total);
                if (lastProgress != progress) {
                    Message msg = new Message();
                    msg.what = 628;
                    msg.arg1 = (int) total;
                    msg.arg2 = (int) download;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                // The ks query and the shelf update run as a new task on the same pool rather than
                // inside the listener callback.
                final ExecutorService pool = ThreadPool.getInstance(poolId);
                pool.submit(new Runnable() {

                    @Override
                    public void run() {
                        String ksPath = getKsFilePath(bookId);
                        // type tells the ks query which file it belongs to: 0 for the .qteb path,
                        // 1 for the .trial path.
                        final QDHttpResp response = BookRequestApi.queryTrialChapter(bookId, ksPath, type);
                        if (response.isSuccess()) {
                            markDownloaded();
                            // The result of updateFilePath only matters when autoDownload is true.
                            // Without it, 627 with arg1 0 is sent whether or not the update
                            // worked.
                            boolean status = BookShelfManager.getInstance().updateFilePath(bookId, path);
                            if (autoDownload) {
                                if (status) {
                                    Message msg = new Message();
                                    msg.what = 627;
                                    // Inside this branch autoDownload is true, so arg1 is 1 and
                                    // the handler posts PositionEvent(151).
                                    msg.arg1 = autoDownload ? 1 : 0;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 618;
                                    msg.obj = ErrorCode.getResultMessage(defaultErrorCode);
                                    msg.arg1 = response.getCode();
                                    handler.sendMessage(msg);
                                }
                            } else {
                                handler.sendEmptyMessage(627);
                            }
                        } else {
                            // When the ks query fails, both the downloaded book file and the ks
                            // file are deleted, so no half-finished pair stays on disk.
                            FileUtil.deleteFile(path);
                            FileUtil.deleteFile(ksPath);
                            Message msg = new Message();
                            msg.what = 618;
                            msg.obj = ErrorCode.getResultMessage(defaultErrorCode);
                            msg.arg1 = response.getCode();
                            handler.sendMessage(msg);
                        }
                        // Runs after both the success and the failure branch, so a later download
                        // of this book can start.
                        downloadingBooks.put(bookId, false);
                    }
                });
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                Message msg = new Message();
                msg.what = 618;
                msg.obj = ErrorCode.getResultMessage(defaultErrorCode);
                msg.arg1 = resp.getCode();
                handler.sendMessage(msg);
                // Clears the flag when the transfer fails; otherwise isDownloading would block
                // every later attempt for this book.
                downloadingBooks.put(bookId, false);
            }
        });
    }

    /**
     * A missing key and a stored false both mean not downloading. A book id stays in the map with
     * false after its download ends, until clearDownloading removes it.
     */
    public static boolean isDownloading(long bookId) {
        if (!downloadingBooks.containsKey(bookId))
            return false;
        return downloadingBooks.get(bookId);
    }

    public static void clearDownloading(long bookId) {
        downloadingBooks.remove(bookId);
    }

    /**
     * Bound to the main looper, so handleMessage always runs on the main thread, whichever worker
     * thread sends the message.
     */
    class DownloadCallbackHandler extends Handler {
        public DownloadCallbackHandler() {
            super(Looper.getMainLooper());
        }

    }

    /**
     * Applies the same user, free and network guards as BookDownloadTask, then goes directly to
     * downloadTrialBook without the book status query.
     */
    class ChapterDownloadTask implements Runnable {
        private boolean autoDownload;

        public ChapterDownloadTask(boolean autoDownload) {
            this.autoDownload = autoDownload;
        }

        public void run() {
            if (userId != QDUserManager.getInstance().getUserId()) {
                return;
            }
            if (isFree) {
                handler.sendEmptyMessage(620);
                return;
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                handler.sendEmptyMessage(-10004);
                Message msg = new Message();
                msg.what = 618;
                msg.obj = ErrorCode.getResultMessage(-10004);
                msg.arg1 = -10004;
                handler.sendMessage(msg);
                return;
            }
            downloadTrialBook(autoDownload);
        }
    }

    /**
     * Payload for message 619, pairing the response JSON text with the chapter id of the
     * downloader that sent it.
     */
    class DownloadResult {
        private String jsonText;

        private long chapterId;

        public DownloadResult(String jsonText, long chapterId) {
            super();
            this.jsonText = jsonText;
            this.chapterId = chapterId;
        }

        public String getJsonText() {
            return jsonText;
        }

        public long getChapterId() {
            return chapterId;
        }
    }

    /**
     * Only acts for books not already on the shelf. If findByQdBookId returns null, nothing is
     * added and nothing is reported.
     */
    private void addToBookshelf() {
        if (!BookShelfManager.getInstance().isInShelf(bookId)) {
            // 不在书架的书，进行全文下载时需要将自动加入书架
            BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
            if (bookItem != null) {
                BookShelfManager.getInstance().addBook(bookItem, false, false);
            }
        }
    }
}
