/*
 * Reacts to connectivity broadcasts in three steps. It first notifies the network-change listener,
 * then tells the connected listener if Wi-Fi or mobile data is connected. Finally, it pauses audio
 * playback when the broadcast's network is mobile and the SettingMobilePlayAudio setting is "0".
 * The owner sets and clears the connected listener through setConnectedListener and
 * clearConnectedListener.
 */
package com.jaltelio.QDReader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.core.config.QDConfig;

public class NetworkStateChangeReceiver extends BroadcastReceiver {


    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    public interface ConnectedListener {
        void onConnected();
    }

    private NetworkChangeListener networkListener;
    private ConnectedListener connectedListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (networkListener != null) {
                networkListener.onNetworkChanged();
            }

            ConnectivityManager service = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE );

            if (connectedListener != null) {
                //mobile是否连接
                NetworkInfo mn = service.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                //wifi是否连接
                NetworkInfo wn = service.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi is checked before mobile, and the else branch makes onConnected fire at
                // most once per broadcast even when both are up; with neither connected it is not
                // called.
                if (wn != null && wn.isConnected()) {
                    connectedListener.onConnected();
                } else if (mn != null && mn.isConnected()) {
                    connectedListener.onConnected();
                }
            }

            if (service != null) {
                // The network type is taken from the broadcast itself, not from whichever network
                // is currently active.
                NetworkInfo activeNetInfo = android.support.v4.net.ConnectivityManagerCompat.getNetworkInfoFromBroadcast(service,intent);
                if (activeNetInfo!= null) {
                    switch (activeNetInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:   //移动网络
                        {
                            // The setting defaults to "0", so unless it has been changed, audio
                            // that is playing when the broadcast names a mobile network is paused;
                            // any other value leaves it playing.
                            int int_mobile = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")).intValue();
                            try {
                                if (AudioPlayerHolder.service != null) {
                                    if (AudioPlayerHolder.service.isPlaying() && 0 == int_mobile) {
                                        AudioPlayerHolder.service.pause();
                                    }
                                }
                            } catch (RemoteException e) {
                                ThrowableExtension.printStackTrace(e);
                            }


                            break;
                        }

                        default:
                            break;
                    }

                }
            }
        }
    }

    public void setConnectedListener(ConnectedListener connectedListener) {
        this.connectedListener = connectedListener;
    }

    public void clearConnectedListener() {
        this.connectedListener = null;
    }
}
