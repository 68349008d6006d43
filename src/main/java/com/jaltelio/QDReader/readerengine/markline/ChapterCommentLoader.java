/*
 * Loads and caches chapter comment data for the reader on background pools, and pushes the results
 * into cached page layouts. refreshCommentEnabled reconciles a locally stored on/off setting with
 * the server once. preloadComments runs up to four loaders per chapter, and four id sets make each
 * loader run at most once per id. Posting a paragraph comment adds one to that paragraph's count,
 * then rewrites the counts on every cached page line of the chapter. Results reach the Listener on
 * pool threads.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.graphics.Bitmap;

import com.jaltelio.QDReader.component.api.ReviewApi2;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ParagraphCommentManager;
import com.jaltelio.QDReader.component.entity.ChapterCommentItem;
import com.jaltelio.QDReader.component.entity.EssenceChapterCommentListEntry;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountListEntry;
import com.jaltelio.QDReader.component.entity.ParagraphCommentItem;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChapterCommentLoader {

    private long chapterId;
    private Listener listener;
    /**
     * Set on the first refreshCommentEnabled call and never cleared, so the network check happens
     * at most once per instance.
     */
    private boolean loading = false;
    /**
     * Ids already requested by each loader. An id is added before its request runs, so a failed
     * request is not retried until clearLoadedIds removes it.
     */
    private Vector<Long> essenceLoadedIds = new Vector<>();
    private Vector<Long> commentCountLoadedIds = new Vector<>();
    private Vector<Long> chapterLoadedIds = new Vector<>();
    /**
     * Unlike the other three sets, this one is not touched by clearLoadedIds, so prefetchChapter
     * runs at most once per id for the life of the loader.
     */
    private Vector<Long> prefetchedIds = new Vector<>();

    /**
     * The bookId argument is stored in the field chapterId. That field is later passed as the
     * first argument to every loader and manager call.
     */
    public ChapterCommentLoader(long bookId, Listener listener) {
        this.chapterId = bookId;
        this.listener = listener;
    }

    public void refreshCommentEnabled() {
        // After the first call, the answer comes only from the stored setting and is delivered
        // synchronously on the caller's thread.
        if (loading) {
            // 已请求过网络，直接使用本地数据
            boolean isCommentEnable = BookShelfManager.getInstance()
                    .getBookSettingOrDefault(chapterId, "IsChapterCommentEnable", "1").equals("1");
            if (listener != null) {
                listener.onCommentEnabledChanged(isCommentEnable);
            }
            return;
        }
        loading = true;

        ThreadPool.getInstance(0)
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        // 获取本地数据
                        boolean isCommentEnable = BookShelfManager.getInstance()
                                .getBookSettingOrDefault(chapterId, "IsChapterCommentEnable", "1").equals("1");
                        // 获取网络数据
                        QDHttpResp resp = ReviewApi2.getReviewSummary(chapterId);
                        // Only a response whose Result is 0 can change the value. For example,
                        // Data 0 with a stored "1" rewrites the setting to "0" and reports false.
                        // A null or failed response reports the local value unchanged.
                        if (resp != null && resp.toJson() != null && resp.toJson().optInt("Result", -1) == 0) {
                            int onLineEnabled = resp.toJson().optInt("Data", 0);

                            boolean newEnabled = onLineEnabled != 0;
                            if (isCommentEnable != newEnabled) {
                                BookShelfManager.getInstance().setBookSetting(chapterId, "IsChapterCommentEnable", newEnabled ? "1" : "0");
                                isCommentEnable = newEnabled;
                            }
                        }

                        if (listener != null) {
                            listener.onCommentEnabledChanged(isCommentEnable);
                        }
                    }
                });
    }


    /**
     * Runs on pool 1. When callback is false, only the prefetch runs and the three comment loaders
     * are skipped.
     */
    public void preloadComments(final long chapterId, final boolean callback) {
        ThreadPool.getInstance(1).submit(new Runnable() {
            @Override
            public void run() {
                prefetchChapter(chapterId);

                if (callback) {
                    boolean ready = false;

                    // The loader call sits on the left of each ||, so all three loaders run even
                    // after one has succeeded. The listener fires if at least one returned true.
                    ready = fetchChapterComments(chapterId) || ready;

                    ready = loadEssenceComments(chapterId) || ready;

                    ready = loadCommentCounts(chapterId) || ready;

                    if (ready && listener != null) {
                        listener.onChapterCommentsReady(chapterId);
                    }
                }
            }
        });
    }

    /**
     * 拉取评论内容
     */
    private boolean fetchChapterComments(final long chapterId) {
        // Returns false both for an id already requested and for a null network result. Only a
        // fresh, non-null load counts as ready.
        boolean ready = false;
        if (chapterLoadedIds.contains(chapterId)) {
            return false;
        }

        chapterLoadedIds.add(chapterId);
        try {
            ready = new com.jaltelio.QDReader.component.bll.ParagraphCommentLoader(this.chapterId, chapterId).loadFromNetwork() != null
                    || ready;

        } catch (Exception e) {
            Logger.exception(e);
        }
        return ready;
    }

    /**
     * 拉取精华点评，并下载头像
     */
    private boolean loadEssenceComments(final long chapterId) {
        boolean ready = false;
        if (essenceLoadedIds.contains(chapterId)) {
            return false;
        }

        essenceLoadedIds.add(chapterId);
        try {
            // Ready becomes true as soon as the entry is non-null. Avatar downloads are only
            // submitted to pool 0 and are not awaited, so the listener may fire before the images
            // are cached.
            final EssenceChapterCommentListEntry entry = new com.jaltelio.QDReader.component.bll.EssenceCommentLoader(this.chapterId, chapterId).loadFromNetwork();
            if (entry != null) {
                ThreadPool.getInstance(0).submit(new Runnable() {
                    @Override
                    public void run() {
                        // 加载头像数据
                        List<ChapterCommentItem> chapterCommentItems = entry.getChapterCommentItems();
                        if (chapterCommentItems != null && chapterCommentItems.size() > 0) {
                            for (final ChapterCommentItem item : chapterCommentItems) {
                                ThreadPool.getInstance(0).submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // One task per comment item. Each bitmap is stored in
                                        // ImageCache under its head-icon string, and a null bitmap
                                        // is simply not stored.
                                        QDHttpClient httpClient = new QDHttpClient.Builder()
                                                .build();

                                        Bitmap bitmap = httpClient.loadBitmap(item.getUserHeadIcon());

                                        if (bitmap != null) {
                                            ImageCache.put(item.getUserHeadIcon(), bitmap);
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
                ready = true;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return ready;
    }

    /**
     * 获取评论数
     */
    private boolean loadCommentCounts(final long chapterId) {
        boolean ready = false;
        if (commentCountLoadedIds.contains(chapterId)) {
            return false;
        }

        commentCountLoadedIds.add(chapterId);
        try {
            // 加载评论数
            ready = new com.jaltelio.QDReader.component.bll.AuthorCommentsLoader(this.chapterId, chapterId).fetchAuthorComments() != null
                    || ready;
        } catch (Exception e) {
            Logger.exception(e);
        }

        return ready;
    }

    /**
     * 预拉取ChapterAction数据
     */
    private void prefetchChapter(long chapterId) {
        if (prefetchedIds.contains(chapterId)) {
            return;
        }

        prefetchedIds.add(chapterId);
        try {
            // The result is discarded. Any exception is logged, and the id stays marked, so it is
            // not fetched again.
            new com.jaltelio.QDReader.component.bll.ChapterActionLoader(this.chapterId, chapterId).fetchChapterAction();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * With a null paragraph, nothing happens, not even saving the comment. Otherwise the count
     * update always runs, and the save runs only if commentItem is also non-null. Both go to pool
     * 1 as separate tasks.
     */
    public void postParagraphComment(long chapterId, ParaItem paragraph, final ParagraphCommentItem commentItem) {
        if (paragraph != null) {
            ParagraphCommentCountItem commentCountItem = new ParagraphCommentCountItem();
            commentCountItem.setStartPositionIndex(paragraph.getStartPos());
            commentCountItem.setEndPositionIndex(paragraph.getEndPos());
            commentCountItem.setParagraphId(paragraph.getParaId());
            // A delta of one comment, flagged as containing the user's own comment, which the
            // manager adds to the paragraph's stored count.
            commentCountItem.setCommentCount(1);
            commentCountItem.setContainSelf(1);

            updateParagraphCommentCount(chapterId, commentCountItem);
        }

        if (commentItem != null && paragraph != null) {
            saveParagraphComment(chapterId, commentItem, paragraph);
        }
    }

    public void updateParagraphCommentCount(final long chapterId, final ParagraphCommentCountItem countItem) {
        ThreadPool.getInstance(1)
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ParagraphCommentCountListEntry listEntry = ParagraphCommentManager.getInstance().addCommentCount(ChapterCommentLoader.this.chapterId, chapterId, countItem);
                            // The listener is told only when the chapter's content is in
                            // PageCache, because applyCommentCounts returns false otherwise.
                            if (listEntry != null
                                    && applyCommentCounts(chapterId, listEntry)
                                    && listener != null) {
                                listener.onCommentCountsUpdated();
                            }
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                });
    }

    private void saveParagraphComment(final long chapterId, final ParagraphCommentItem commentItem, final ParaItem paragraph) {
        ThreadPool.getInstance(1)
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ParagraphCommentManager.getInstance();
                            // The static insertComment is called with the paragraph's start, end
                            // and id, the same values used for the count item.
                            ParagraphCommentManager.insertComment(ChapterCommentLoader.this.chapterId, chapterId, paragraph.getStartPos(), paragraph.getEndPos(), paragraph.getParaId(), 0, commentItem);
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                });
    }

    /**
     * Returns true whenever the chapter content is cached, even if it has no pages or no annotated
     * lines. Only the absence of content gives false.
     */
    public boolean applyCommentCounts(long chapterId, ParagraphCommentCountListEntry listEntry) {
        // Note the argument order: the method's chapterId comes first and the field second.
        ChapterContent content = PageCache.getInstance().getChapterContent(chapterId, this.chapterId);
        if (content == null) {
            return false;
        } else {
            Vector<PageInfo> pages = content.getLines();
            if (pages != null && pages.size() > 0) {
                for (PageInfo page : pages) {
                    if (page == null) {
                        continue;
                    }

                    ArrayList<ReadPage> readPages = page.getLines();
                    if (readPages != null && readPages.size() > 0) {
                        for (ReadPage readPage : readPages) {
                            // Only lines carrying a ParaItem annotation are updated. A paragraph
                            // spread over several lines is annotated on each of them and gets the
                            // same values each time.
                            if (readPage == null || readPage.getAnnotation() == null) {
                                continue;
                            }

                            applyCountToParagraph(readPage.getAnnotation(), listEntry);
                        }
                    }
                }
            }
            return true;
        }
    }

    public void clearLoadedIds(long chapterId) {
        essenceLoadedIds.remove(chapterId);
        commentCountLoadedIds.remove(chapterId);
        chapterLoadedIds.remove(chapterId);
    }


    /**
     * Every paragraph passed in is overwritten, not only the ones in the list. For example, with a
     * list holding paragraph 5 (count 3, containSelf 1), paragraph 5 gets 3/true and paragraph 7
     * gets 0/false. A null entry or null list also resets the paragraph to 0/false.
     */
    private void applyCountToParagraph(ParaItem paragraph, ParagraphCommentCountListEntry listEntry) {
        if (paragraph == null) {
            return;
        }

        int count = 0;
        boolean containSelf = false;
        if (listEntry != null && listEntry.getDataList() != null) {
            if (listEntry.getDataList().size() == 0) {
                count = 0;
            } else {
                // The first matching item wins, so later duplicates for the same paragraph id are
                // ignored.
                for (ParagraphCommentCountItem item : listEntry.getDataList()) {
                    if (item.getParagraphId() == paragraph.getParaId()) {
                        count = item.getCommentCount();
                        containSelf = item.getContainSelf() == 1;
                        break;
                    }
                }
            }
        }
        paragraph.setContainSelf(containSelf);
        paragraph.setCommentCount(count);
    }

    /**
     * Callbacks arrive on thread-pool threads, except the repeat path of refreshCommentEnabled,
     * which calls back on the caller's thread.
     */
    public interface Listener {
        /**
         * Called at most once per preloadComments call with callback set, and only if at least one
         * of the three loaders reported new data.
         */
        void onChapterCommentsReady(long chapterId);

        /**
         * Called after a posted count has been applied to cached page annotations.
         */
        void onCommentCountsUpdated();

        void onCommentEnabledChanged(boolean enabled);
    }
}
