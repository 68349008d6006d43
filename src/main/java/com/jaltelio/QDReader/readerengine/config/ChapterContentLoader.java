/*
 * Loads chapter text for one EPUB book, using one process-wide instance keyed by book id.
 * setChapterData supplies the parser and its navigation points. loadChapterContent then reads one
 * entry on a pool thread and reports through the callback, with onStart, onError and onFinished
 * posted to the UI handler. Asking getInstance for a different id replaces the instance, so
 * chapter data must be set again after any id switch.
 */
package com.jaltelio.QDReader.readerengine.config;

import android.text.TextUtils;

import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubNavPoint;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubParser;

import java.util.ArrayList;

public class ChapterContentLoader {
    private EpubParser chapterData;
    private ArrayList<EpubNavPoint> chapterItems;
    /**
     * Static so that getInstance can compare the requested id with the id the current instance was
     * built for.
     */
    private static long cachedId;
    private static ChapterContentLoader instance;

    private ChapterContentLoader(long id) {
        cachedId = id;
        chapterData = null;
        chapterItems = new ArrayList();
    }

    public static ChapterContentLoader getInstance(long id) {
        if (instance == null || cachedId != id) {
            instance = new ChapterContentLoader(id);
        }
        return instance;
    }

    public void setChapterData(EpubParser data) {
        // If data is null or getNavPoints throws, the exception is only logged. chapterData has
        // already been assigned by then, while chapterItems keeps its previous list.
        try {
            chapterData = data;
            chapterItems = data.getNavPoints();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void loadChapterContent(final int index, final ChapterContentCallback callback, final UiHandler handler) {
        if (callback != null) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onStart();
                }
            });
        }

        ThreadPool.getInstance(0).submit(new Runnable() {
            public void run() {
                // A missing or empty list, or an index past the last item (for example index 5
                // with 5 items), posts error -10015 to the handler and stops.
                if (chapterItems == null || chapterItems.size() == 0 || index > chapterItems.size() - 1) {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onError(ErrorCode.getResultMessage(-10015), -10015);
                        }
                    });
                    return;
                }

                EpubNavPoint chapterItem = chapterItems.get(index);

                // Chapters with an empty playOrder are skipped entirely, so neither content nor
                // onFinished reaches the caller.
                if (!TextUtils.isEmpty(chapterItem.playOrder)) {
                    String chapterContent = chapterData.readEntryText(chapterItem.contentSrc);
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        Logger.exception(e);
                    }

                    ChapterContentItem bean = new ChapterContentItem();
                    bean.setChapterContent(chapterContent);
                    // onChapterContent runs on the pool thread, not through the handler, so the
                    // callback must accept calls off the UI thread. Only onFinished is posted
                    // afterwards.
                    callback.onChapterContent(bean, index);
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onFinished(false);
                        }
                    });
                }
            }
        });
    }

    public ArrayList<EpubNavPoint> getChapterItems() {
        return this.chapterItems;
    }

    public EpubNavPoint getChapterItem(int index) {
        // This bounds check also rejects negative indexes, returning null for them.
        return (chapterItems == null || index < 0 || index >= chapterItems.size()) ? null : chapterItems.get(index);
    }

    public int getChapterCount() {
        return chapterItems == null ? 0 : chapterItems.size();
    }

    public EpubParser getChapterData() {
        return this.chapterData;
    }
}
