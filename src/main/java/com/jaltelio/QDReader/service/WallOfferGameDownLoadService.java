/*
 * Runs game APK downloads for clients that bind through GameBinder and reports each step as a
 * broadcast with action progressAction. The extras carry the game id under "id" and a step name
 * under "action"; library callbacks add "taskid", and progress updates add "Progess". All
 * bookkeeping is keyed by the game id as a string: downloadTasks holds running or paused requests,
 * progressMap the last progress, completedTasks finished requests and gameItems the name and
 * package of each started game. startDownload fills these maps, the DownloadListener callbacks
 * move or drop entries on completion or failure, and deleteDownload drops them on request.
 */
package com.jaltelio.QDReader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.ixlefen.download.lib.DownloadListener;
import com.ixlefen.download.lib.DownloadRequest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WallOfferGameDownLoadService extends Service
{
    /**
     * Last progress seen for one game: game id, library task id and the value passed to
     * onProgress.
     */
    public class DownloadProgress
    {
        public int id;
        public int taskId;
        public int progress;
    }

    /**
     * Name and package stored when a game's download starts; nothing in this service removes an
     * entry afterwards.
     */
    public class GameItem
    {
        public int gameId;
        public String apkName;
        public String packageName;
    }

    /**
     * Written by every callback of every download, so it holds the task id of whichever callback
     * ran last, narrowed from long to int.
     */
    private int lastTaskId;
    private Map<String, DownloadRequest2> downloadTasks = new HashMap<String, DownloadRequest2>();
    private Map<String, DownloadProgress> progressMap = new HashMap<String, DownloadProgress>();
    private Map<String, DownloadRequest2> completedTasks = new HashMap<String, DownloadRequest2>();
    private Map<String, GameItem> gameItems = new HashMap<String, GameItem>();
    public ArrayList<String> pendingGameIds = new ArrayList<String>();
    /**
     * Relative folder name handed to the library's init; the save path comes separately from
     * StoragePaths.
     */
    String gameDownloadDir = "QDReader/game/";
    /**
     * Every broadcast uses this one action; receivers tell steps apart by the "action" extra.
     */
    final String progressAction = "android.intent.action.GAMEDOWN_PROGESS";

    private void updateProgress(int id, int taskId, int progress)
    {
        DownloadProgress downloadProgress = new DownloadProgress();
        downloadProgress.id = id;
        downloadProgress.taskId = taskId;
        downloadProgress.progress = progress;
        // One entry per game: a later call for the same id replaces the earlier one.
        progressMap.put(String.valueOf(id), downloadProgress);
        Logger.d("downloadProcessMap.size()=", String.valueOf(progressMap.size()));
    }

    private void addGameItem(int game, String apkname, String packageName)
    {
        GameItem gameItem = new GameItem();
        gameItem.gameId = game;
        gameItem.apkName = apkname;
        gameItem.packageName = packageName;

        Logger.d("gameItem.gameId", String.valueOf(gameItem.gameId));
        Logger.d("gameItem.apkName", String.valueOf(gameItem.apkName));
        Logger.d("gameItem.packageName", String.valueOf(gameItem.packageName));
        gameItems.put(String.valueOf(game), gameItem);
        Logger.d("gameItemMap.size()=", String.valueOf(gameItems.size()));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new GameBinder whose getService hands back this service object for
        // direct calls.
        return new GameBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * These getters return the service's own maps rather than copies, so anything a caller changes
     * in them changes the service's state.
     */
    public Map<String, GameItem> getGameItems()
    {
        return gameItems;
    }
    public Map<String, DownloadRequest2> getDownloadTasks()
    {
        return downloadTasks;
    }
    public Map<String, DownloadRequest2> getCompletedTasks()
    {
        return completedTasks;
    }
    public Map<String, DownloadProgress> getProgressMap()
    {
        return progressMap;
    }

    public void startDownload(int id, String apkname, String downurl,String packageName, int threadCount, long appSize)
    {
        Logger.d("startDownLoad");
        Logger.d("map.size() = ", String.valueOf(downloadTasks.size()));
        // At most two downloads are listed at once: with 0 or 1 in downloadTasks a new one may
        // proceed, with 2 or more the call is refused with "OnlyOne" and nothing is recorded.
        if (downloadTasks.size() > 1)
        {
            Intent intent = new Intent();
            intent.setAction(progressAction);
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putString("action", "OnlyOne");
            intent.putExtras(bundle);
            sendBroadcast(intent);
        } else
        {
            // Captured so each listener reports the game it was created for, whereas lastTaskId is
            // shared by all of them.
            final int gameId = id;
            DownloadRequest2 request = new DownloadRequest2();
            // The request is built before the duplicate check, so on the reclick path it is simply
            // dropped.
            request.setSavePath(StoragePaths.getDownloadPath());
            // A game already in downloadTasks, running or paused, gets "reclick" instead of a
            // second request.
            if (!downloadTasks.containsKey(String.valueOf(id)))
            {
                // Stored before init and start, so a repeat call for this id from then on takes
                // the reclick branch.
                downloadTasks.put(String.valueOf(id), request);
                addGameItem(id, apkname, packageName);
                Intent intent = new Intent();
                intent.setAction(progressAction);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                // "preStart" goes out before the library is set up; "Start", with the task id,
                // follows from the listener's onStart.
                bundle.putString("action", "preStart");
                intent.putExtras(bundle);
                sendBroadcast(intent);
                request.init(this, gameDownloadDir, packageName, 1, threadCount, appSize, new DownloadListener()
                {
                    @Override
                    public void onStart(long taskid)
                    {
                        lastTaskId = (int) taskid;
                        Intent intent = new Intent();
                        intent.setAction(progressAction);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", gameId);
                        bundle.putString("action", "Start");
                        bundle.putInt("taskid", lastTaskId);
                        Logger.e("downloadTaskId", String.valueOf(lastTaskId));
                        intent.putExtras(bundle);
                        // Progress for this game restarts at 0 when the library reports the start.
                        updateProgress(gameId, lastTaskId, 0);
                        sendBroadcast(intent);
                    }
                    @Override
                    public void onPause(long taskid)
                    {
                        lastTaskId = (int) taskid;
                        Intent intent = new Intent();
                        intent.setAction(progressAction);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", gameId);
                        bundle.putString("action", "Pause");
                        bundle.putInt("taskid", lastTaskId);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onProgress(long taskid, int progress)
                    {
                        lastTaskId = (int) taskid;
                        Intent intent = new Intent();
                        intent.setAction(progressAction);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", gameId);
                        bundle.putString("action", "Progess");
                        bundle.putInt("Progess", progress);
                        bundle.putInt("taskid", lastTaskId);
                        Logger.e("id", String.valueOf(gameId));
                        Logger.e("downloadTaskId", String.valueOf(lastTaskId));
                        Logger.e("Progess", String.valueOf(progress));
                        intent.putExtras(bundle);
                        updateProgress(gameId, lastTaskId, progress);
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onComplete(long taskid)
                    {
                        lastTaskId = (int) taskid;
                        Intent intent = new Intent();
                        intent.setAction(progressAction);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", gameId);
                        bundle.putString("action", "Complete");
                        bundle.putInt("taskid", lastTaskId);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        // The request moves to completedTasks and leaves downloadTasks and
                        // progressMap, freeing one of the two download slots.
                        completedTasks.put(String.valueOf(gameId), downloadTasks.get(String.valueOf(gameId)));
                        downloadTasks.remove(String.valueOf(gameId));
                        progressMap.remove(String.valueOf(gameId));

                    }

                    @Override
                    public void onFailed(long taskid)
                    {
                        lastTaskId = (int) taskid;
                        Intent intent = new Intent();
                        intent.setAction(progressAction);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", gameId);
                        bundle.putString("action", "Failed");
                        bundle.putInt("taskid", lastTaskId);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        // Unlike onComplete, a failed request is kept in no map, so startDownload
                        // accepts this game id again.
                        downloadTasks.remove(String.valueOf(gameId));
                        progressMap.remove(String.valueOf(gameId));
                    }
                });
                // From here the library runs the download and reports through the listener above.
                request.start(apkname, downurl, true);
            } else
            {
                Intent intent = new Intent();
                intent.setAction(progressAction);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putString("action", "reclick");
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Stops the game's download where it is; the task stays listed, so starting it again is refused
     * with "reclick".
     */
    public void pauseDownload(int gameid, int downloadTaskId)
    {
        DownloadRequest2 request = downloadTasks.get(String.valueOf(gameid));
        // A game id with no listed task is ignored.
        if (request != null)
        {
            request.stop(downloadTaskId);
        }
    }

    public void deleteDownload(int gameid, int downloadTaskId)
    {
        // With no listed task for the id, request is null: "Del" is still broadcast, the stop call
        // then throws, the exception is logged and no map changes.
        DownloadRequest2 request = downloadTasks.get(String.valueOf(gameid));
        try
        {
            Intent intent = new Intent();
            intent.setAction(progressAction);
            Bundle bundle = new Bundle();
            bundle.putInt("id", gameid);
            bundle.putString("action", "Del");
            intent.putExtras(bundle);
            sendBroadcast(intent);
            request.stop(downloadTaskId);
            // The task is stopped and deleted before its map entries go, so a throw from the
            // library leaves the entries in place.
            request.delete(downloadTaskId, true);
            downloadTasks.remove(String.valueOf(gameid));
            progressMap.remove(String.valueOf(gameid));
        } catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    public class GameBinder extends Binder
    {
        /**
         * Returns the service object itself, which only makes sense to a client bound in the same
         * process.
         */
        public WallOfferGameDownLoadService getService()
        {
            return WallOfferGameDownLoadService.this;
        }
    }
}
