/*
 * Broadcast receiver that turns the download-manager intents into typed callbacks for subclasses;
 * register and unregister attach it to a Context for that one action, and onReceive decodes the
 * book id and state extras into one abstract method.
 */
package com.jaltelio.QDReader.component.bll.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jaltelio.QDReader.framework.core.log.Logger;

public abstract class QDBookDownloadCallback extends BroadcastReceiver
{

    public QDBookDownloadCallback()
    {
    }

    public void register(Context context)
    {
        try
        {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.jaltelio.QDReader.components.ACTION_DOWNLOAD_MANAGER");
            context.registerReceiver(this, intentfilter);
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws on Android; here such exceptions are
     * only logged, so a second unregister does not propagate an error.
     */
    public void unregister(Context context)
    {
        try
        {
            context.unregisterReceiver(this);
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Book id defaults to -1 and state to 0 when extras are absent; states 2 start, 3 update
        // with the chapter fetch result, 4 progress, 5 finish and 6 error, matching
        // QDBookDownloadManager's intents, and any other state, such as 1 or 0, is ignored.
        if ("com.jaltelio.QDReader.components.ACTION_DOWNLOAD_MANAGER".equals(intent.getAction()))
        {
            long l = intent.getLongExtra("qdbookid", -1L);
            switch (intent.getIntExtra("state", 0))
            {
            default:
                return;

            case 2:
                onDownloadStarted(l);
                return;

            case 4:
                onDownloadProgress(l, intent.getIntExtra("progress", 0));
                return;

            case 5:
                onDownloadFinished(l);
                return;

            case 3:
                onDownloadUpdated(l, intent.getIntExtra("updateChapterReturn", 0));
                return;

            case 6:
                onDownloadError(l, intent.getIntExtra("code", 0), intent.getStringExtra("msg"));
                break;
            }
        }
    }

    protected abstract void onDownloadError(long l, int i, String s);

    protected abstract void onDownloadFinished(long l);

    protected abstract void onDownloadProgress(long l, int i);

    protected abstract void onDownloadStarted(long l);

    protected abstract void onDownloadUpdated(long l, int i);
}
