/*
 * Queues comic sections for download on a single worker thread, in the order they are added, and
 * tracks each one in an Entry keyed by comic and section id. addSections records the new entries,
 * saves a waiting download record, tells the listeners and submits one task per entry. Each task,
 * in download, runs the picture downloader, moves the entry to finished, failed or paused and
 * saves the record again. A pending count falls as each task ends and triggers onAllFinished at
 * zero. pauseAll and onUserChanged stop work through each entry's stopped flag, and every listener
 * call is posted to the main thread.
 */
package com.jaltelio.QDReader.comic.download;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.DownloadHistory;
import com.jaltelio.QDReader.framework.core.log.Logger;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads comic sections one at a time, in the order they were added, keeps each section's state
 * in the download history and tells the listeners.
 */
public class ComicDownloadManager {

    /**
     * These values are written as the status of the download records and counted by
     * getDownloadProgress.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    /**
     * The status that the download screens read as finished.
     */
    public static final int STATE_FINISHED = 104;
    public static final int STATE_FAILED = 3;
    public static final int STATE_PAUSED = 4;

    /**
     * Error codes saved with failed records and passed to onSectionFailed; 0 means none.
     */
    public static final int ERROR_DOWNLOAD = 1;
    public static final int ERROR_STOPPED = 2;

    private static ComicDownloadManager instance;

    /**
     * Numbers the picture requests of the reader, in the order they are made.
     */
    public final AtomicLong requestIdCounter = new AtomicLong();

    /**
     * Copy-on-write, so listeners can be added or removed while the main thread walks the list.
     */
    private final List<ComicDownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so the manager can be built on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every section added since the last stop, by comic and then section id, with its state.
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
    /**
     * A single-thread executor from getInstance, which runs one section at a time in submission
     * order.
     */
    private final ExecutorService worker;
    /**
     * Tasks submitted and not yet ended, guarded by the entries lock; it falls even for tasks that
     * return early after a stop.
     */
    private int pending;

    private static class Entry {
        final ComicSection section;
        volatile int state = STATE_WAITING;
        /**
         * Raised by a stop; the running download checks it after each picture.
         */
        volatile boolean stopped;
        /**
         * The first record saved for this section; later records keep its user.
         */
        volatile DownloadHistory firstHistory;

        Entry(ComicSection section) {
            this.section = section;
        }
    }

    ComicDownloadManager(ExecutorService worker) {
        this.worker = worker;
    }

    public static synchronized ComicDownloadManager getInstance() {
        if (instance == null) {
            instance = new ComicDownloadManager(Executors.newSingleThreadExecutor());
        }
        return instance;
    }

    public void addListener(ComicDownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ComicDownloadListener listener) {
        listeners.remove(listener);
    }

    private static String key(ComicSection section) {
        // The entries map key: comic 12 and section 3 give "12/3".
        return section.comicId + "/" + section.sectionId;
    }

    /**
     * Queues the sections that are not already waiting or downloading. onlyWifi is passed on to
     * the listeners.
     */
    public void addSections(List<ComicSection> sections, boolean onlyWifi) {
        List<Entry> added = new ArrayList<>();
        synchronized (entries) {
            for (ComicSection section : sections) {
                Entry entry = entries.get(key(section));
                // A section already waiting or downloading is skipped; a finished, failed or
                // paused one gets a fresh Entry, so its state and first record start over.
                if (entry != null && (entry.state == STATE_WAITING || entry.state == STATE_DOWNLOADING)) {
                    continue;
                }
                entry = new Entry(section);
                entries.put(key(section), entry);
                added.add(entry);
                pending++;
            }
        }
        for (Entry entry : added) {
            // Saving and telling happen outside the lock; the record is written to the database on
            // the calling thread.
            saveHistory(entry, 0, 0, null);
            tell(listener -> listener.onSectionQueued(entry.section, onlyWifi));
        }
        if (!added.isEmpty()) {
            // Only the comic of the first added section is reported in onSectionsAdded.
            String comicId = added.get(0).section.comicId;
            HashMap<String, ComicSection> map = sectionsOf(comicId);
            tell(listener -> listener.onSectionsAdded(map, onlyWifi));
        }
        // Tasks are submitted after the queue events are posted, so on the main thread
        // onSectionQueued comes before that section's onSectionStart.
        for (final Entry entry : added) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    download(entry);
                }
            });
        }
    }

    private HashMap<String, ComicSection> sectionsOf(String comicId) {
        HashMap<String, ComicSection> map = new HashMap<>();
        synchronized (entries) {
            for (Entry entry : entries.values()) {
                if (entry.section.comicId.equals(comicId)) {
                    // The section as it stands now: the listeners read its state when they are told,
                    // after the download thread may have moved on.
                    ComicSection s = entry.section;
                    ComicSection section = new ComicSection(s.get_id(), s.comicId, s.sectionId, s.name, s.sectionIndex, s.payType, s.coverUrl, s.pageCount);
                    section.payFlag = s.payFlag;
                    section.downloadHistory = s.downloadHistory;
                    section.buyStatus = s.buyStatus;
                    map.put(section.sectionId, section);
                }
            }
        }
        return map;
    }

    private void download(final Entry entry) {
        try {
            // A section paused while waiting still has its task queued; it ends here with no
            // events, its paused record already saved by pauseAll.
            if (entry.stopped) {
                return;
            }
            entry.state = STATE_DOWNLOADING;
            tell(listener -> listener.onSectionStart(entry.section));
            long size;
            try {
                size = new ComicPicDownloader(app()).downloadSection(entry.section, new ComicPicDownloader.Progress() {
                    @Override
                    public boolean onPicDone(int done, int total, long bytes) {
                        // Integer percent: 3 of 8 pictures gives 300 / 8 = 37; a section with no
                        // pictures counts as 100.
                        int percent = total == 0 ? 100 : done * 100 / total;
                        tell(listener -> listener.onSectionProgress(entry.section, percent, done, total));
                        // The downloader gets false after a picture once the stop flag is raised,
                        // which is how a running section learns of pauseAll.
                        return !entry.stopped;
                    }
                });
            } catch (Exception e) {
                Logger.exception(e);
                // Read once, so the state, the record and the event agree on paused versus failed
                // even if a stop arrives meanwhile.
                boolean stopped = entry.stopped;
                entry.state = stopped ? STATE_PAUSED : STATE_FAILED;
                saveHistory(entry, 0, stopped ? ERROR_STOPPED : ERROR_DOWNLOAD, e.getMessage());
                tell(listener -> listener.onSectionFailed(entry.section, stopped ? ERROR_STOPPED : ERROR_DOWNLOAD, e.getMessage()));
                return;
            }
            entry.state = STATE_FINISHED;
            saveHistory(entry, size, 0, null);
            tell(listener -> listener.onSectionFinished(entry.section, size));
        } finally {
            boolean allDone;
            synchronized (entries) {
                // The finally block counts every task, including stopped and failed ones, so
                // onAllFinished comes once when the last submitted task ends.
                allDone = --pending == 0;
            }
            if (allDone) {
                tell(listener -> listener.onAllFinished());
            }
        }
    }

    private interface Event {
        void to(ComicDownloadListener listener);
    }

    /**
     * The listeners update screens: they are told on the main thread, in the order of the events.
     */
    private void tell(final Event event) {
        // Each event is queued on the main thread in call order; the listener list is read when it
        // runs, not when it is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ComicDownloadListener listener : listeners) {
                    event.to(listener);
                }
            }
        });
    }

    private ComicAppContext app() {
        return ComicManager.getInstance().getAppContext();
    }

    private void saveHistory(Entry entry, long size, int errorCode, String errorMsg) {
        ComicAppContext app = app();
        if (app == null) {
            return;
        }
        DownloadHistory history = new DownloadHistory();
        // Later records keep the first record's user, so a download begun before a user change is
        // still saved under that user.
        history.uin = entry.firstHistory == null ? app.getUin() : entry.firstHistory.uin;
        history.historyComicId = entry.section.comicId;
        history.historySectionId = entry.section.sectionId;
        history.sectionIndex = entry.section.sectionIndex;
        history.status = entry.state;
        history.size = size;
        history.downloadSize = size;
        // Records written before a section finishes show 0 percent and size 0; only a finished one
        // shows 100 and the downloaded size.
        history.percentage = entry.state == STATE_FINISHED ? 100 : 0;
        history.errorCode = errorCode;
        history.errorMsg = errorMsg;
        // The record then goes through saveDownloadHistory, which reuses the stored row for the
        // same comic, section and user, so it is updated in place.
        history.historyUpdatetime = System.currentTimeMillis();
        ((DalsaTorManager) app.getManager(ComicAppContext.MANAGER_COMIC)).saveDownloadHistory(history);
        // The section object also carries its latest record, which sectionsOf copies for
        // listeners.
        entry.section.downloadHistory = history;
        if (entry.firstHistory == null) {
            entry.firstHistory = history;
        }
    }

    public DownloadProgress getDownloadProgress(String comicId) {
        DownloadProgress progress = new DownloadProgress();
        synchronized (entries) {
            for (Entry entry : entries.values()) {
                if (!entry.section.comicId.equals(comicId)) {
                    continue;
                }
                progress.totalCount++;
                // Every state other than the four listed, STATE_PAUSED included, counts as paused.
                switch (entry.state) {
                    case STATE_WAITING:
                        progress.waitingCount++;
                        break;
                    case STATE_DOWNLOADING:
                        progress.downloadingCount++;
                        break;
                    case STATE_FINISHED:
                        progress.finishedCount++;
                        break;
                    case STATE_FAILED:
                        progress.failedCount++;
                        break;
                    default:
                        progress.pausedCount++;
                        break;
                }
            }
        }
        return progress;
    }

    /**
     * Tells the listeners again which of the comic's sections the downloader holds: the list has
     * loaded.
     */
    public void refreshComic(String comicId) {
        HashMap<String, ComicSection> map = sectionsOf(comicId);
        tell(listener -> listener.onSectionsAdded(map, true));
    }

    /**
     * Stops every waiting and running section; they stay known as paused.
     */
    public void pauseAll(int reason) {
        List<Entry> paused = new ArrayList<>();
        synchronized (entries) {
            for (Entry entry : entries.values()) {
                // Waiting sections are marked paused at once; running ones only get the stop flag
                // and keep their state until download ends them.
                if (entry.state == STATE_WAITING || entry.state == STATE_DOWNLOADING) {
                    entry.stopped = true;
                    if (entry.state == STATE_WAITING) {
                        entry.state = STATE_PAUSED;
                        paused.add(entry);
                    }
                }
            }
        }
        // Only the waiting ones get a record and an event here; running ones get theirs from
        // download.
        for (final Entry entry : paused) {
            saveHistory(entry, 0, ERROR_STOPPED, null);
            tell(listener -> listener.onSectionFailed(entry.section, ERROR_STOPPED, null));
        }
    }

    public void stopAll() {
        pauseAll(0);
    }

    /**
     * Another user signed in: the previous user's downloads stop and are forgotten here; their
     * records stay with that user.
     */
    public void onUserChanged(int reason, String lastUserId) {
        // Clearing the map does not cancel queued tasks: they still run, and stopAll has set their
        // stop flag so they end early.
        stopAll();
        synchronized (entries) {
            entries.clear();
        }
    }
}
