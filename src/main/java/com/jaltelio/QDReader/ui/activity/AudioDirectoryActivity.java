/*
 * Shows the chapter list of one audio book. start() records whether the launcher was the player,
 * and onCreate builds the adapter, marks the chapter now playing, and asks ChapterLoader for the
 * chapters. showChapters then fills the list on the UI thread. A tap either opens the player at
 * that chapter or posts a ChapterSelectEvent back to the player, and then the screen closes.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.AudioModels;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.bll.helper.ChapterLoader;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.AudioDirectoryAdapter;

import java.util.ArrayList;

/**
 * Chapter list of an audio book. Tapping a chapter closes the list: opened from the player, it
 * posts a ChapterSelectEvent, which the player screen plays; opened elsewhere, it starts the player
 * at that chapter.
 */
public class AudioDirectoryActivity extends BaseActivity {
    /**
     * Book id, read from the intent in onCreate. It is 0 when the extra is missing.
     */
    private long adid;
    private QDRefreshLayout refreshLayout;
    private AudioDirectoryAdapter adapter;
    /**
     * Replaced by the loaded list in showChapters. The ChapterSelectEvent position indexes into
     * this list.
     */
    private ArrayList<ChapterItem> chapters = new ArrayList<>();

    /**
     * wholeSale 1 marks a book sold whole, whose chapters show no lock.
     */
    public static void start(Context context, long adid, int wholeSale) {
        Intent intent = new Intent(context, AudioDirectoryActivity.class);
        intent.putExtra("AudioAdid", adid);
        intent.putExtra("WholeSale", wholeSale);
        // True only when the launching context is an AudioPlayActivity. Taps branch on this flag.
        intent.putExtra("FromPlayer", context instanceof AudioPlayActivity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adid = getIntent().getLongExtra("AudioAdid", 0L);
        setToolbarEnabled(true);
        refreshLayout = new QDRefreshLayout(this);
        setContentView(refreshLayout);
        setTitle(getString(R.string.mulu));

        adapter = new AudioDirectoryAdapter(this);
        adapter.setHidePlayIcon(getIntent().getIntExtra("WholeSale", 0) == 1);
        adapter.setOnItemClickListener(new AudioDirectoryAdapter.AudioClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ChapterItem chapter = adapter.getChapter(position);
                // When not opened from the player, a new player starts at this chapter. A null
                // chapter does nothing in either branch.
                if (chapter != null && !getIntent().getBooleanExtra("FromPlayer", false)) {
                    AudioPlayActivity.start(AudioDirectoryActivity.this, adid, chapter.ChapterId, true);
                    finish();
                } else if (chapter != null) {
                    AudioModels.ChapterSelectEvent event = new AudioModels.ChapterSelectEvent();
                    event.songId = chapter.ChapterId;
                    // indexOf compares with equals against the last loaded list and gives -1 if
                    // the chapter is not in it.
                    event.position = chapters.indexOf(chapter);
                    EventBus.getInstance().post(event);
                    finish();
                }
            }
        });
        // The playing chapter is highlighted only if the service's current song belongs to this
        // book. getCurrentSong crosses a binder, and its RemoteException is only logged.
        try {
            SongInfo song = AudioPlayerHolder.service == null ? null : AudioPlayerHolder.service.getCurrentSong();
            if (song != null && song.getBookId() == adid) {
                adapter.setPlayingChapterId(song.getId());
            }
        } catch (RemoteException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Pull-to-refresh is off, and the loading view stays up until showChapters replaces it.
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.showLoadingView();

        // The handler callback returns false and handles no messages itself. Results arrive
        // through LoadCallback instead.
        new ChapterLoader(new UiHandler(new android.os.Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        })).load(adid, new ChapterLoader.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<ChapterItem> data) {
                showChapters(data);
            }

            @Override
            public void onEmpty() {
                // An empty result goes through the same path as a loaded one, which stops the
                // loading state and shows the empty view.
                showChapters(new ArrayList<ChapterItem>());
            }
        });
    }

    private void showChapters(final ArrayList<ChapterItem> data) {
        // The loader callbacks may run off the main thread, so the views are updated through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // chapters is assigned together with the adapter data, so tap positions match the
                // list that is shown.
                chapters = data;
                adapter.setChapters(data);
                refreshLayout.setRefreshing(false);
                // The empty-view text is set only for a list with no chapters. With chapters
                // present, the list is shown as is.
                if (data.isEmpty()) {
                    refreshLayout.setEmptyViewInfo(getString(R.string.zanwu_mulu), 0, false);
                    refreshLayout.setIsEmpty(true);
                }
                // Redraws the list after the data is replaced, both for a loaded list and for an
                // empty one.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
