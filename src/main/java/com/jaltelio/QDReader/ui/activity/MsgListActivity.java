/*
 * Shows messages in a two-page ViewPager and feeds both pages from the bound MsgService. onCreate
 * builds the pages, registers for the update broadcast and binds the service; onServiceConnected
 * stores the service, tells every DataListener and loads both pages. Sender lists are read on a
 * ThreadPool worker and handed to the adapter on the UI thread. Every path checks msgService
 * first, so nothing loads before the bind completes or after it drops.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.component.msg.MsgServiceComponents;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.MsgListAdapter;
import com.jaltelio.QDReader.ui.view.SocialMsgView;

import java.util.ArrayList;

/**
 * Message centre: page 0 is the message list (SocialMsgView), page 1 the conversations by sender.
 * The activity binds MsgService and hands it to the pages that registered as DataListener.
 */
public class MsgListActivity extends BaseActivity {

    /**
     * Told when the message service is bound and unbound.
     */
    public interface DataListener {
        void onDataConnected(MsgService service);

        void onDataDisconnected();
    }

    /**
     * The registered pages, kept free of duplicates by addDataListener. The callbacks iterate over
     * a copy, so a listener may add or remove itself while it is being told.
     */
    private final ArrayList<DataListener> dataListeners = new ArrayList<>();
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected; every reader
     * checks it before use.
     */
    private MsgService msgService;
    private SocialMsgView socialMsgView;
    private QDRefreshLayout senderListView;
    private MsgListAdapter senderAdapter;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MsgServiceComponents.MsgServiceBinder to reach the service
            // object. Listeners receive the service before either page starts loading.
            msgService = (MsgService) ((MsgServiceComponents.MsgServiceBinder) service).getService();
            for (DataListener listener : new ArrayList<>(dataListeners)) {
                listener.onDataConnected(msgService);
            }
            socialMsgView.loadMessages(-1, true);
            refreshSenders();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgService = null;
            for (DataListener listener : new ArrayList<>(dataListeners)) {
                listener.onDataDisconnected();
            }
        }
    };

    /**
     * The service's pull stored new messages: both pages reload.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the bind completes are dropped; onServiceConnected
            // loads both pages anyway.
            if (msgService != null) {
                socialMsgView.loadMessages(-1, true);
                refreshSenders();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        socialMsgView = new SocialMsgView(this);
        senderListView = new QDRefreshLayout(this);
        senderListView.setRefreshEnable(false);
        senderAdapter = new MsgListAdapter(this, new ArrayList<MsgSender>());
        senderListView.setAdapter(senderAdapter);

        // Both pages are created once and held here. instantiateItem and destroyItem only attach
        // and detach these same views, so a page keeps its content when the pager drops it.
        final View[] pages = new View[]{socialMsgView, senderListView};
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(viewPager);
        setTitle(R.string.xiaoxi);
        registerReceiver(updateReceiver, new IntentFilter("com.jaltelio.QDReader.message.NEW_UPDATE"));
        // BIND_AUTO_CREATE starts the service if needed. The connection callbacks arrive later on
        // the main thread, so msgService is still null when onCreate ends.
        bindService(new Intent(this, MsgService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void addDataListener(DataListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
        // A listener that registers after the bind gets the service at once. It is told again even
        // if it was already in the list.
        if (msgService != null) {
            listener.onDataConnected(msgService);
        }
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    /**
     * Deletes the conversation with this sender, its messages included, then reloads the senders.
     */
    public void loadMsgSenders(final long senderId) {
        if (msgService == null) {
            return;
        }
        // Captured here so the worker keeps a non-null service even if the connection drops before
        // the job runs.
        final MsgService service = msgService;
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                service.updateSenderStatus(QDUserManager.getInstance().getUserId(), senderId);
                // Runs on the worker thread; refreshSenders posts its own worker job and hands its
                // result to the UI thread.
                refreshSenders();
            }
        });
    }

    /**
     * Called after the shown messages were marked read: the conversations are reloaded so their
     * unread counts match.
     */
    public void onNoticeClick() {
        refreshSenders();
    }

    private void refreshSenders() {
        final MsgService service = msgService;
        if (service == null) {
            return;
        }
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MsgSender> senders = service.loadSenders(QDUserManager.getInstance().getUserId());
                // The sender list is built on the worker, but setSenders changes an adapter that
                // backs a view, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        senderAdapter.setSenders(senders);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        socialMsgView.release();
        try {
            unregisterReceiver(updateReceiver);
            unbindService(serviceConnection);
        } catch (Exception e) {
            com.jaltelio.QDReader.framework.core.log.Logger.exception(e);
        }
        super.onDestroy();
    }
}
