/*
 * Decodes the missing bitmaps of the current section's pictures on the ComicExecutor, passing the
 * screen width to each decode, and reports the outcome through a PicLoadCallback. The caller's
 * picture list is copied before the task is queued, but the picture objects themselves are shared.
 * The task therefore writes bitmap and mState into the same objects the reader holds. The
 * callbacks run on the executor's thread, not the caller's.
 */
package com.jaltelio.QDReader.comic.bll.manager;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicExecutor;
import com.jaltelio.QDReader.comic.app.ComicReaderContext;
import com.jaltelio.QDReader.comic.bll.PicLoadCallback;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.download.DownloadTask;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the pictures of the section being read.
 */
public class ComicBookManager {

    private final ComicAppContext app;

    public ComicBookManager(ComicAppContext app) {
        this.app = app;
    }

    /**
     * Decodes every picture of the current section that has no bitmap yet, in the background and
     * in order. A picture that fails is marked failed (mState 1) and reported, and loading stops
     * there; otherwise onSuccess follows the last one.
     */
    public void loadSectionPics(final ComicReaderContext readState, final PicLoadCallback callback) {
        // A null list yields an empty copy, so the task goes straight to onSuccess; the copy keeps
        // the loop stable if readState.picList is replaced or changed afterwards.
        final List<ComicSectionPicInfo> pics = readState.picList == null
                ? new ArrayList<ComicSectionPicInfo>() : new ArrayList<>(readState.picList);
        // Read on the calling thread and handed to every decode as the target width.
        final int width = app.getContext().getResources().getDisplayMetrics().widthPixels;
        ComicExecutor.getInstance().execute(new DownloadTask() {
            @Override
            public void run() {
                ComicDataLoader loader = (ComicDataLoader) app.getLoader(ComicAppContext.LOADER_DATA);
                for (ComicSectionPicInfo pic : pics) {
                    // A live, unrecycled bitmap is kept; a recycled one is decoded again.
                    if (pic.bitmap != null && !pic.bitmap.isRecycled()) {
                        continue;
                    }
                    try {
                        pic.bitmap = loader.loadPicBitmap(pic, width);
                        pic.mState = 0;
                    } catch (Exception e) {
                        Logger.exception(e);
                        pic.mState = 1;
                        if (callback != null) {
                            callback.onError(pic);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
