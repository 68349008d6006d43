/*
 * Handles two notification button broadcasts. One cancels the playback notification (id 1) and
 * stops the bound audio player service if one exists. The other cancels every audio download and
 * then the download notification (id 2). Other actions, or a missing action, are ignored.
 */
package com.jaltelio.QDReader.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.bll.helper.AudioDownloadManager;

/**
 * 这个 BroadCast 专门处理播放界面
 * 推送上面的按钮事件
 */
public class AudioReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;
        //取消推送
        if (action.equals("ACTION_CANCEL_PLAY_NOTIFICATION")) {
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(1);
            // The service is stopped only when a player is bound; a RemoteException from that call
            // is printed, and the receiver then returns normally.
            if (AudioPlayerHolder.service != null) {
                try {
                    AudioPlayerHolder.service.stop();
                } catch (RemoteException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else if (action.equals("ACTION_CANCEL_DOWNLOAD_NOTIFICATION")) {
            AudioDownloadManager audioDownloadManager = new AudioDownloadManager(context.getApplicationContext());
            audioDownloadManager.cancelAll();
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(2);
        }
    }
}
