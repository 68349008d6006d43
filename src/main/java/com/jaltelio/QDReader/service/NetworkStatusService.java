/*
 * Listens for connectivity changes for as long as the service runs, since the receiver is
 * registered in onCreate and unregistered in onDestroy. When the network named in the broadcast is
 * mobile data, it calls pauseAll on the comic download manager. It also pauses audio that is
 * playing, unless the user's mobile-audio setting is non-zero.
 */
package com.jaltelio.QDReader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.net.ConnectivityManagerCompat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.comic.download.ComicDownloadManager;
import com.jaltelio.QDReader.core.config.QDConfig;

public class NetworkStatusService extends Service
{

    private IntentFilter intentFilter;
    private NetworkStatusService.NetworkChangeBroadcastReceiver networkReceiver;

    @Override
    public void onCreate()
    {
        super.onCreate();
        //实例化过滤器并设置要过滤的广播
        intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        //实例化广播监听
        networkReceiver = new NetworkStatusService.NetworkChangeBroadcastReceiver();
        //注册广播
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        //注销广播
        unregisterReceiver(networkReceiver);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only started, never bound; null refuses any bind.
        return null;
    }

    //广播监听类
    public class NetworkChangeBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Same action string the filter was built with, so in practice every delivery passes
            // this check.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                //获得ConnectivityManager对象
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    //获取ConnectivityManager对象对应的NetworkInfo对象
                    NetworkInfo activeNetInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connMgr, intent);//注意这里不是 getActiveNetworkInfo
                    //判断当前是否为移动数据网络
                    if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Comic downloads are paused on every switch to mobile data, whatever the
                        // settings say.
                        ComicDownloadManager.getInstance().pauseAll(100);

                        // Read fresh on each change; a missing setting reads as "0", and 0 means
                        // playing audio gets paused on mobile data.
                        int SettingMobilePlayAudioDisplay = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0"));
                        try {
                            // Calls on the player service can throw RemoteException, which is only
                            // printed; the broadcast is otherwise ignored.
                            if (AudioPlayerHolder.service != null && AudioPlayerHolder.service.isPlaying()) {
                                if (SettingMobilePlayAudioDisplay == 0)
                                    AudioPlayerHolder.service.pause();
                            }
                        }catch (RemoteException e){
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                }
            }
        }
    }
}
