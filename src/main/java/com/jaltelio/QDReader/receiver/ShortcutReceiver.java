/*
 * Logs a debug line for each broadcast it receives and does nothing else.
 */
package com.jaltelio.QDReader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltelio.QDReader.framework.core.log.Logger;

public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ShortcutReceiver","onReceive: ");
    }
}
