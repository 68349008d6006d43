/*
 * Persists play mode and play time in preferences, and writes the current song's position back to
 * its book's bookshelf entry.
 */
package com.jaltelio.QDReader.audiobook.util;

import android.content.Context;

import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.core.text.PreferenceUtil;

public class AudioBookHelper {
    public static int getPlayMode(Context context, int defaultValue) {
        return PreferenceUtil.getInt(context, "playmode", defaultValue);
    }

    public static void setPlayMode(Context context, int currentPlayMode) {
        PreferenceUtil.saveInt(context, "playmode", currentPlayMode);
    }

    public static long getPlayTime(Context context) {
        return PreferenceUtil.getLong(context, "AUDIO_PLAY_TIME", 0L);
    }

    public static void setPlayTime(Context context, long time) {
        PreferenceUtil.saveLong(context, "AUDIO_PLAY_TIME", time);
    }

    public static void saveSongProgress(SongInfo curSong, long currentPosition) {
        ChapterManager everyChapterData = ChapterManager.getInstance(curSong.getBookId(), false);
        // The song index is shifted down by one before ChapterManager maps it to the chapter index
        // stored with the progress.
        int chapterIndex = everyChapterData.getReverseIndex(curSong.getIndex() - 1);
        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(curSong.getBookId());
        // Books not found on the shelf are skipped, so no progress is saved for them.
        if (bookItem != null) {
            // The position is narrowed to int, so values past Integer.MAX_VALUE wrap.
            BookShelfManager.getInstance().updateReadPosition(bookItem.QDBookId, curSong.getId(), (int) currentPosition, 0.0F, chapterIndex);
        }
    }
}
