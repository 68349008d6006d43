/*
 * Queues a download task per book and submits them to ThreadPool.getInstance(3), reporting each
 * task's state, progress and errors as broadcasts that QDBookDownloadCallback decodes. The start
 * methods add a task to the tasks list and the tasksById map, record its id in queuedIds and call
 * scheduleNext, which submits the head of the list only while no task reports a state of 2 or
 * more. A task ends by calling removeTask, which drops it from both collections and calls
 * scheduleNext, so the next task starts. Tasks remember the user id at creation and abort at their
 * next user check once it has changed.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.BookDownloader;
import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bll.callback.ChapterProgressCallback;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class QDBookDownloadManager
{
    // Task states: 1 waiting, 2-4 running, 5 finished; 0 when the task belongs to another user
    interface DownloadTask extends Runnable
    {

        /**
         * Returns 0 when the signed-in user differs from the task's user, the same value
         * getTaskState gives for an absent task, so callers treat it as gone.
         */
        public abstract int getState();

        /**
         * True only stops the ticker and broadcasts, leaving the collections to the caller as
         * stopAll does; false also cancels running work and removes the task.
         */
        public abstract void stop(boolean flag);

        /**
         * Percent: 0 at creation, 10 once preparation ends, then 10 plus up to 90 scaled by
         * finished work.
         */
        public abstract int getProgress();
    }

    /**
     * Downloads a whole book through one BookDownloader call; used by startPreload and for books
     * startBatchDownload finds isJingPai.
     */
    private class CachedBookDownloadTask
        implements DownloadTask
    {

        private long bookId;
        /**
         * Set by stop; every send method checks it so a stopped task broadcasts nothing more.
         */
        private boolean stopped;
        private boolean autoBuy;
        private int state;
        private boolean skipNetworkCheck;
        /**
         * User id captured at construction; compared with the current user before each step.
         */
        private long userId;
        private Handler handler;
        private int progress;
        private int lastProgress;
        /**
         * Re-posts itself every 1000 ms, so progress is re-broadcast each second until a
         * removeCallbacks call stops it.
         */
        private Runnable progressUpdater;

        /**
         * Announces state 2, then, if connected, moves to state 4 and starts the download;
         * otherwise error -10004 is broadcast and every task stops.
         */
        @Override
        public void run()
        {
            if (isUserUnchanged())
            {
                state = 2;
                sendState(state);
                if (checkConnection())
                {
                    state = 4;
                    startDownload();
                }
            }
        }

        /**
         * Interrupts whatever the shared pool instance 3 is running, not only this task, and stops
         * the ticker.
         */
        public void cancelTask()
        {
            ThreadPool.getInstance(3).shutdownNow();
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public int getState()
        {
            if (userId != QDUserManager.getInstance().getUserId())
            {
                return 0;
            } else
            {
                return state;
            }
        }

        @Override
        public int getProgress()
        {
            return progress;
        }

        /**
         * The three checks stop at the first failure, each of which has already removed this task
         * or stopped all tasks.
         */
        private void startDownload()
        {
            if (isUserUnchanged() && checkNetwork() && checkConnection())
            {
                ChapterProgressCallback chapterprogresscallback = new ChapterProgressCallback() {

                    @Override
                    public void onChapterContent(ChapterContentItem chaptercontentitem, long l)
                    {
                    }

                    @Override
                    public void onEnd()
                    {
                    }

                    @Override
                    public void onError(String s, int i)
                    {
                        // Errors end the task the same way as success; onFinished ignores the id
                        // argument.
                        CachedBookDownloadTask.this.onFinished(0L);
                    }

                    @Override
                    public void onErrorWithId(String s, long l)
                    {
                        CachedBookDownloadTask.this.onFinished(l);
                    }

                    @Override
                    public void onFinished(boolean flag)
                    {
                        CachedBookDownloadTask.this.onFinished(0L);
                    }

                    @Override
                    public void onPrepared()
                    {
                        // The first 10 percent marks preparation; onProgress spreads the remaining
                        // 90 over the work.
                        progress = 10;
                        sendProgress();
                    }

                    @Override
                    public void onProgress(long total, long done)
                    {
                        lastProgress = progress;
                        // Multiplying in long before dividing keeps precision: total 200, done 50
                        // gives 90*50/200 = 22, so progress 32; done equal to total gives 100.
                        progress = (int)(90L * done / total) + 10;
                        // Broadcasts only when the integer percent changes; the ticker still
                        // repeats the latest value every second.
                        if (lastProgress != progress)
                        {
                            sendProgress();
                        }
                    }

                    @Override
                    public void onStart()
                    {
                    }
                };
                (new BookDownloader(bookId, 0L, false, chapterprogresscallback)).startDownloadWithFlags(false, false, autoBuy);
                // The ticker starts only after startDownloadWithFlags returns and first fires one
                // second later.
                handler.postDelayed(progressUpdater, 1000L);
            }
        }

        /**
         * Removal comes before the state 5 broadcast, so the next task may already be submitted
         * when receivers hear of the finish.
         */
        private void onFinished(long l)
        {
            state = 5;
            removeTask(true);
            sendState(state);
        }

        private boolean isUserUnchanged()
        {
            if (QDUserManager.getInstance().getUserId() != userId)
            {
                removeTask(false);
                return false;
            } else
            {
                return true;
            }
        }

        /**
         * When downloads are not allowed on this network, the task ends as finished in state 5 and
         * its id goes to pausedIds.
         */
        private boolean checkNetwork()
        {
            if (!skipNetworkCheck && !NetworkUtil.isNetworkAllowed())
            {
                state = 5;
                sendState(state);
                removeTask(true);
                return false;
            } else
            {
                return true;
            }
        }

        /**
         * No connection broadcasts error -10004 for this book and stops every task through the
         * outer stopAll, not only this one.
         */
        private boolean checkConnection()
        {
            boolean flag = NetworkUtil.isConnected();
            if (!flag)
            {
                sendError(-10004, ErrorCode.getResultMessage(-10004));
                stopAll();
            }
            return flag;
        }

        /**
         * Removes whatever task tasksById holds for bookId; true adds the id to pausedIds, but
         * removeIdleState clears that list at once if no tasks remain, so the last of three queued
         * tasks finishing leaves pausedIds empty. Then the ticker stops and scheduleNext may
         * submit the next task.
         */
        private void removeTask(boolean flag)
        {
            DownloadTask downloadtask = tasksById.get(bookId);
            tasks.remove(downloadtask);
            tasksById.delete(bookId);
            if (flag)
            {
                pausedIds.add(Long.valueOf(bookId));
            }
            removeIdleState();
            handler.removeCallbacks(progressUpdater);
            scheduleNext();
        }

        /**
         * True, as from stopAll, clears only the ticker and BookDownloader's downloading mark;
         * false also interrupts the pool for a running task (state 2 to 4) and removes the task,
         * which schedules the next one.
         */
        @Override
        public void stop(boolean flag)
        {
            stopped = true;
            if (flag)
            {
                handler.removeCallbacks(progressUpdater);
                BookDownloader.clearDownloading(bookId);
                return;
            }
            if (state > 1 && state < 5)
            {
                cancelTask();
            }
            BookDownloader.clearDownloading(bookId);
            removeTask(false);
        }

        private void sendProgress()
        {
            if (!stopped)
            {
                Intent intent = QDBookDownloadManager.this.createIntent(bookId, 4);
                intent.putExtra("progress", progress);
                AppContext.getInstance().sendBroadcast(intent);
            }
        }

        private void sendState(int i)
        {
            if (!stopped)
            {
                Intent intent = QDBookDownloadManager.this.createIntent(bookId, i);
                AppContext.getInstance().sendBroadcast(intent);
            }
        }

        private void sendError(int i, String s)
        {
            if (!stopped)
            {
                QDBookDownloadManager.this.broadcastError(i, s, bookId);
            }
        }

        /**
         * flag is skipNetworkCheck and flag1 autoBuy; the task starts waiting in state 1.
         */
        public CachedBookDownloadTask(long l, boolean flag, boolean flag1)
        {
            state = 1;
            handler = new Handler(Looper.getMainLooper());
            progress = 0;
            lastProgress = 0;
            progressUpdater = new Runnable() {

                @Override
                public void run()
                {
                    sendProgress();
                    handler.postDelayed(progressUpdater, 1000L);
                }
            };
            bookId = l;
            userId = QDUserManager.getInstance().getUserId();
            skipNetworkCheck = flag;
            autoBuy = flag1;
        }
    }

    /**
     * Downloads a book chapter by chapter: refreshes the chapter list, asks the server which VIP
     * chapter ids may be fetched, starts a batch download for each chapter to fetch, and finishes
     * when every one has reported back.
     */
    private class NetworkBookDownloadTask
        implements DownloadTask
    {

        private long bookId;
        private boolean stopped;
        private boolean autoBuy;
        private int state;
        private boolean skipNetworkCheck;
        private long userId;
        private Handler handler;
        /**
         * Chapter ids still waiting for a callback; totalCount holds its size when downloading
         * begins and is the divisor for progress.
         */
        private ArrayList<Long> pendingChapterIds;
        private int progress;
        private int totalCount;
        private Runnable progressUpdater;

        /**
         * Announces state 2 and, if connected, continues through the chapter list and chapter
         * downloads on this pool thread.
         */
        @Override
        public void run()
        {
            if (isUserUnchanged())
            {
                state = 2;
                sendState(state);
                if (checkConnection())
                {
                    downloadChapters();
                }
            }
        }

        public void cancelTask()
        {
            ThreadPool.getInstance(3).shutdownNow();
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public int getState()
        {
            if (userId != QDUserManager.getInstance().getUserId())
            {
                return 0;
            } else
            {
                return state;
            }
        }

        @Override
        public int getProgress()
        {
            return progress;
        }

        /**
         * The start time lets a connection failure be reported with its elapsed milliseconds.
         */
        private void downloadChapters()
        {
            long l = System.currentTimeMillis();
            if (!isUserUnchanged())
            {
                return;
            }
            if (!checkConnection())
            {
                reportChapterListRequest(false, System.currentTimeMillis() - l, -1L, String.valueOf(-10004));
                return;
            }
            // On -20020 the task waits for this book's thread from startDownloadThread, if one is
            // recorded; any other result is broadcast as an update (state 3) unless stopped.
            // Either way the task moves to state 3 at 10 percent.
            int i = ChapterManager.getInstance(bookId, true).fetchChapters(skipNetworkCheck, true, true);
            if (i == -20020)
            {
                Thread thread = threads.get(bookId);
                if (thread != null)
                {
                    try
                    {
                        // Blocks the pool thread until that thread ends; an interrupt is only
                        // logged and the task carries on.
                        thread.join();
                    }
                    catch (InterruptedException interruptedexception)
                    {
                        Logger.exception(interruptedexception);
                    }
                }
            } else
            if (!stopped)
            {
                broadcastUpdate(i, bookId);
            }
            state = 3;
            progress = 10;
            sendProgress();
            fetchChapterList();
        }

        /**
         * Each check removes or stops the task when it fails, so a false return needs no further
         * cleanup here.
         */
        private void fetchChapterList()
        {
            if (!isUserUnchanged())
            {
                return;
            }
            if (!checkPermission())
            {
                return;
            }
            if (!checkConnection())
            {
                return;
            }
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("bookid", String.valueOf(bookId));
            QDHttpClient qdhttpclient = (new QDHttpClient.Builder()).build();
            String s = Urls.getVipChapterListUrl();
            QDHttpResp qdhttpresp = qdhttpclient.executePost(s, contentvalues);
            ArrayList arraylist = new ArrayList();
            // The Data array is read with optLong; a failed request or a Result other than 0
            // leaves the list empty, so only free chapters get queued.
            if (qdhttpresp.isSuccess() && qdhttpresp.toJson().optInt("Result", -1) == 0)
            {
                JSONArray jsonarray = qdhttpresp.toJson().optJSONArray("Data");
                if (jsonarray != null)
                {
                    int k = jsonarray.length();
                    for (int i = 0; i < k; i++)
                    {
                        arraylist.add(Long.valueOf(jsonarray.optLong(i)));
                    }

                }
            }
            ArrayList<ChapterItem> arraylist1 = ChapterManager.getInstance(bookId, true).getChapters();
            boolean flag = ChapterManager.getInstance(bookId, true).isFreeLimit();
            Iterator iterator = arraylist1.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                ChapterItem chapteritem = (ChapterItem)iterator.next();
                // Queued if not yet downloaded and either free (IsVip 0) or listed by the server
                // while the book is not free-limited; a listed VIP chapter is skipped when
                // isFreeLimit is true.
                if (!ChapterManager.getInstance(bookId, true).hasDownloaded(chapteritem.ChapterId) && (chapteritem.IsVip == 0 || arraylist.contains(chapteritem.ChapterId) && !flag))
                {
                    pendingChapterIds.add(Long.valueOf(chapteritem.ChapterId));
                }
            } while (true);
            // With nothing to fetch, onChapterDone(-1) removes nothing from the empty list and
            // takes its finish path.
            if (pendingChapterIds.size() == 0)
            {
                onChapterDone(-1L);
                return;
            } else
            {
                totalCount = pendingChapterIds.size();
                state = 4;
                downloadEachChapter();
                return;
            }
        }

        /**
         * Iterates a copy because each completion callback removes an id from pendingChapterIds; a
         * callback running during the loop would otherwise break the iteration with
         * ConcurrentModificationException.
         */
        private void downloadEachChapter()
        {
            if (!isUserUnchanged())
            {
                return;
            }
            if (!checkPermission())
            {
                return;
            }
            if (!checkConnection())
            {
                return;
            }
            ArrayList arraylist = new ArrayList();
            arraylist.addAll(pendingChapterIds);
            for (Iterator iterator = arraylist.iterator(); iterator.hasNext();)
            {
                final long id = ((Long)iterator.next()).longValue();
                // Errors and finish all count as the chapter being done; onErrorWithId uses the id
                // the callback reports rather than the captured one.
                ChapterManager.getInstance(bookId, true).startBatchDownload(3, id, false, new ChapterContentCallback() {

                    @Override
                    public void onChapterContent(ChapterContentItem chaptercontentitem, long l)
                    {
                    }

                    @Override
                    public void onError(String s, int i)
                    {
                        onChapterDone(id);
                    }

                    @Override
                    public void onErrorWithId(String s, long l)
                    {
                        onChapterDone(l);
                    }

                    @Override
                    public void onFinished(boolean flag)
                    {
                        onChapterDone(id);
                    }

                    @Override
                    public void onStart()
                    {
                    }
                });
            }

            handler.postDelayed(progressUpdater, 1000L);
        }

        /**
         * Long.valueOf makes this remove the value rather than an index; an id not in the list,
         * such as -1 or a repeated callback, changes nothing.
         */
        private void onChapterDone(long l)
        {
            pendingChapterIds.remove(Long.valueOf(l));
            // The last outstanding id finishes the task: state 5, removal with the id added to
            // pausedIds, then the state broadcast.
            if (pendingChapterIds.size() == 0)
            {
                state = 5;
                removeTask(true);
                sendState(state);
                return;
            } else
            {
                // Example: totalCount 8 with 2 pending gives 6*90/8 = 67 in integer math, so 77
                // percent; the ticker broadcasts it, not this method.
                progress = (totalCount - pendingChapterIds.size()) * 90 / totalCount + 10;
                // Called for their side effects, removal on a user change and stopping all on a
                // lost connection; results unused.
                isUserUnchanged();
                checkConnection();
                return;
            }
        }

        private boolean isUserUnchanged()
        {
            if (QDUserManager.getInstance().getUserId() != userId)
            {
                removeTask(false);
                return false;
            } else
            {
                return true;
            }
        }

        /**
         * Continues when autoBuy is set or the network allows downloads, and ChapterManager
         * enables download-all; otherwise the task ends in state 5 and goes to pausedIds.
         */
        private boolean checkPermission()
        {
            if ((autoBuy || NetworkUtil.isNetworkAllowed()) && ChapterManager.getInstance(bookId, true).isEnableDownloadAll())
            {
                return true;
            } else
            {
                state = 5;
                sendState(state);
                removeTask(true);
                return false;
            }
        }

        private boolean checkConnection()
        {
            boolean flag = NetworkUtil.isConnected();
            if (!flag)
            {
                sendError(-10004, ErrorCode.getResultMessage(-10004));
                stopAll();
            }
            return flag;
        }

        private void removeTask(boolean flag)
        {
            DownloadTask downloadtask = tasksById.get(bookId);
            tasks.remove(downloadtask);
            tasksById.delete(bookId);
            if (flag)
            {
                pausedIds.add(Long.valueOf(bookId));
            }
            removeIdleState();
            handler.removeCallbacks(progressUpdater);
            scheduleNext();
        }

        /**
         * Unlike the cached task this leaves BookDownloader's downloading mark alone; true only
         * stops the ticker.
         */
        @Override
        public void stop(boolean flag)
        {
            stopped = true;
            if (flag)
            {
                handler.removeCallbacks(progressUpdater);
                return;
            }
            if (state > 1 && state < 5)
            {
                cancelTask();
            }
            removeTask(false);
        }

        private void sendProgress()
        {
            if (!stopped)
            {
                Intent intent = QDBookDownloadManager.this.createIntent(bookId, 4);
                intent.putExtra("progress", progress);
                AppContext.getInstance().sendBroadcast(intent);
            }
        }

        private void sendState(int i)
        {
            if (!stopped)
            {
                Intent intent = QDBookDownloadManager.this.createIntent(bookId, i);
                AppContext.getInstance().sendBroadcast(intent);
            }
        }

        private void sendError(int i, String s)
        {
            if (!stopped)
            {
                QDBookDownloadManager.this.broadcastError(i, s, bookId);
            }
        }

        public NetworkBookDownloadTask(long l, boolean flag, boolean flag1)
        {
            state = 1;
            pendingChapterIds = new ArrayList<Long>();
            handler = new Handler(Looper.getMainLooper());
            progress = 0;
            totalCount = 0;
            progressUpdater = new Runnable() {

                @Override
                public void run()
                {
                    sendProgress();
                    handler.postDelayed(progressUpdater, 1000L);
                }
            };
            bookId = l;
            userId = QDUserManager.getInstance().getUserId();
            skipNetworkCheck = flag;
            autoBuy = flag1;
        }
    }

    /**
     * getStatus maps state 1 to WAITING, 2 to 4 to DOWNLOADING, anything else to NONE; it never
     * returns PAUSED.
     */
    public enum Status
    {
        WAITING,
        DOWNLOADING,
        PAUSED,
        NONE
    }


    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile QDBookDownloadManager instance = null;
    /**
     * Ids of tasks that ended through removeTask(true); cleared whenever the task list becomes
     * empty.
     */
    private ArrayList<Long> pausedIds;
    /**
     * Ids added by the start methods; removed by cancelDownload or cleared with the other lists.
     */
    private ArrayList<Long> queuedIds;
    private android.support.v4.util.LongSparseArray<DownloadTask> tasksById;
    /**
     * Queue order, head submitted first; copy-on-write lets scheduleNext and stopAll iterate a
     * snapshot while tasks remove themselves.
     */
    private CopyOnWriteArrayList<DownloadTask> tasks;
    private android.support.v4.util.LongSparseArray<Thread> threads;

    public QDBookDownloadManager()
    {
        tasks = new CopyOnWriteArrayList<DownloadTask>();
        tasksById = new android.support.v4.util.LongSparseArray<DownloadTask>();
        threads = new android.support.v4.util.LongSparseArray<Thread>();
        queuedIds = new ArrayList<Long>();
        pausedIds = new ArrayList<Long>();
    }

    /**
     * Checks twice, outside and inside the lock, so only the first calls pay for synchronization.
     */
    public static QDBookDownloadManager getInstance()
    {
        if (instance == null)
        {
            synchronized (QDBookDownloadManager.class)
            {
                if (instance == null)
                {
                    instance = new QDBookDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queues only when getTaskState is 0: no task, or one owned by another user. flag is
     * skipNetworkCheck and flag1 autoBuy.
     */
    public void startDownload(long l, boolean flag, boolean flag1)
    {
        if (getTaskState(l) == 0)
        {
            NetworkBookDownloadTask networkbookdownloadtask = new NetworkBookDownloadTask(l, flag, flag1);
            tasks.add(networkbookdownloadtask);
            tasksById.put(l, networkbookdownloadtask);
            queuedIds.add(Long.valueOf(l));
            scheduleNext();
        }
    }

    public void startPreload(long l, boolean flag, boolean flag1)
    {
        if (getTaskState(l) == 0)
        {
            CachedBookDownloadTask cachedbookdownloadtask = new CachedBookDownloadTask(l, flag, flag1);
            tasks.add(cachedbookdownloadtask);
            tasksById.put(l, cachedbookdownloadtask);
            queuedIds.add(Long.valueOf(l));
            scheduleNext();
        }
    }

    /**
     * A cached task for isJingPai books, with flag1 as skipNetworkCheck and autoBuy false,
     * otherwise a network task. A repeated id is skipped because its first task already reports
     * state 1. scheduleNext runs once, even for an empty array.
     */
    public void startBatchDownload(long al[], boolean flag, boolean flag1)
    {
        int j = al.length;
        for (int i = 0; i < j; i++)
        {
            long l = al[i];
            if (getTaskState(l) == 0)
            {
                if (BookShelfManager.getInstance().isJingPai(l))
                {
                    CachedBookDownloadTask cachedbookdownloadtask = new CachedBookDownloadTask(l, flag1, false);
                    tasks.add(cachedbookdownloadtask);
                    tasksById.put(l, cachedbookdownloadtask);
                    queuedIds.add(Long.valueOf(l));
                } else
                {
                    NetworkBookDownloadTask networkbookdownloadtask = new NetworkBookDownloadTask(l, flag, flag1);
                    tasks.add(networkbookdownloadtask);
                    tasksById.put(l, networkbookdownloadtask);
                    queuedIds.add(Long.valueOf(l));
                }
            }
        }

        scheduleNext();
    }

    /**
     * False when the book has no task; otherwise drops its ids and stops it with false, which
     * removes it and schedules the next. The finally block runs removeIdleState on both paths.
     */
    public boolean cancelDownload(long bookId)
    {
        boolean cancelled;
        try
        {
            DownloadTask downloadtask = tasksById.get(bookId);
            if (downloadtask == null)
            {
                return false;
            }
            queuedIds.remove(Long.valueOf(bookId));
            pausedIds.remove(Long.valueOf(bookId));
            downloadtask.stop(false);
            cancelled = true;
        }
        finally
        {
            removeIdleState();
        }
        return cancelled;
    }

    /**
     * Emptying the id lists here also discards pausedIds entries just added by removeTask.
     */
    private void removeIdleState()
    {
        if (tasks.size() == 0)
        {
            queuedIds.clear();
            pausedIds.clear();
        }
    }

    /**
     * True as soon as any id has a task in the map, whatever its state or user; an empty array
     * gives false.
     */
    public boolean isAnyDownloading(long al[])
    {
        int j = al.length;
        for (int i = 0; i < j; i++)
        {
            if (((DownloadTask)tasksById.get(al[i])) != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * stop(true) keeps each task from removing itself and rescheduling; the lists are cleared here
     * instead. Tasks call this when the connection is lost.
     */
    public void stopAll()
    {
        for (DownloadTask downloadtask : tasks)
        {
            downloadtask.stop(true);
        }
        queuedIds.clear();
        pausedIds.clear();
        tasks.clear();
        tasksById.clear();
        ThreadPool.getInstance(3).shutdownNow();
    }

    public boolean hasTasks()
    {
        while (tasks.size() == 0) 
        {
            return false;
        }
        return true;
    }

    /**
     * At most one chapter-list thread per book while its entry exists. Offline books or result
     * -10018 broadcast error -10016, -10000 broadcasts error -10000, and any other result is
     * broadcast as an update.
     */
    public void startDownloadThread(final long bookId, final boolean autoBuy)
    {
        if (threads.get(bookId) == null)
        {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run()
                {
                    int j = ChapterManager.getInstance(bookId, true).fetchChapters(autoBuy, true);
                    if (!ChapterManager.getInstance(bookId, true).isOffline() && j != -10018)
                    {
                        if (j == -10000)
                        {
                            broadcastError(-10000, ErrorCode.getResultMessage(-10000), bookId);
                        } else
                        {
                            broadcastUpdate(j, bookId);
                        }
                    } else
                    {
                        broadcastError(-10016, ErrorCode.getResultMessage(-10016), bookId);
                    }
                    threads.delete(bookId);
                }
            });
            thread.start();
            threads.put(bookId, thread);
        }
    }

    /**
     * Fetches the chapter list on the calling thread and broadcasts the result as an update (state
     * 3).
     */
    public void downloadBook(long bookId)
    {
        broadcastUpdate(ChapterManager.getInstance(bookId, true).fetchChapters(true, false, false), bookId);
    }

    public Status getStatus(long bookId)
    {
        switch (getTaskState(bookId))
        {
        case 0:
        case 5:
        case 6:
        default:
            return Status.NONE;

        case 1:
            return Status.WAITING;

        case 2:
        case 3:
        case 4:
            return Status.DOWNLOADING;
        }
    }

    public boolean isDownloading(long bookId)
    {
        Status status = getStatus(bookId);
        return status != null && status != Status.NONE;
    }

    public int getProgress(long bookId)
    {
        DownloadTask downloadtask = tasksById.get(bookId);
        if (downloadtask != null)
        {
            return downloadtask.getProgress();
        } else
        {
            return 0;
        }
    }

    /**
     * 0 when no task exists, and also when the task belongs to another user, since its getState
     * returns 0.
     */
    private int getTaskState(long bookId)
    {
        DownloadTask downloadtask = tasksById.get(bookId);
        if (downloadtask != null)
        {
            return downloadtask.getState();
        } else
        {
            return 0;
        }
    }

    /**
     * Any task at state 2 or more blocks submission: tasks [A in state 4, B in state 1] submit
     * nothing; after A calls removeTask the list is [B] and B is submitted. Finishing tasks set
     * state 5 but leave the list before this runs.
     */
    private void scheduleNext()
    {
        CopyOnWriteArrayList copyonwritearraylist = tasks;
        Iterator iterator = copyonwritearraylist.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            if (((DownloadTask)iterator.next()).getState() >= 2)
            {
                return;
            }
        } while (true);
        if (tasks.size() != 0)
        {
            // The head may belong to another user (state 0); its run removes it and calls
            // scheduleNext again.
            ThreadPool.getInstance(3).submit((Runnable)tasks.get(0));
        }
    }

    private void reportChapterListRequest(boolean flag, long l, long l1, String s)
    {
        ChannelCodes.reportFailure(flag, l, l1, s, "DEV_GETCHAPTERLIST");
    }

    private void broadcastError(int i, String s, long l)
    {
        Intent intent = createIntent(l, 6);
        intent.putExtra("code", i);
        intent.putExtra("msg", s);
        AppContext.getInstance().sendBroadcast(intent);
    }

    private void broadcastUpdate(int i, long l)
    {
        Intent intent = createIntent(l, 3);
        intent.putExtra("updateChapterReturn", i);
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * The action must match the one QDBookDownloadCallback registers for and checks; qdbookid and
     * state are its extra keys.
     */
    private Intent createIntent(long l, int i)
    {
        Intent intent = new Intent();
        intent.setAction("com.jaltelio.QDReader.components.ACTION_DOWNLOAD_MANAGER");
        intent.putExtra("qdbookid", l);
        intent.putExtra("state", i);
        return intent;
    }
}
