/*
 * Loads online chapters through ChapterManager, turns their text into pages in PageCache, and
 * tells readerListener when a chapter is ready or has failed. loadChapter resolves the requested
 * chapter, falling back to the book's saved position. It then returns true on a cache hit, or
 * starts a download whose results come back through chapterCallback. The callback either paginates
 * the text with paragraph comment and activity data attached, or, on a per-chapter error, builds a
 * buy page that may be preceded by a volume page. The currentChapter field ties these together:
 * clearing it in cancelPendingLoads makes the callback ignore content and buy-page results.
 */
package com.jaltelio.QDReader.readerengine.loader;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.os.Message;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.ParagraphCommentManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountListEntry;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.PageTextLayouter;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.paging.ChapterPageBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONObject;

public class ChapterContentLoader extends BaseLoader {
    /**
     * Chapter being loaded. It is set by loadChapter and findDefaultChapter and cleared by
     * cancelPendingLoads. The callbacks use it for titles, and notifyChapterChanged uses it for
     * the id.
     */
    private ChapterItem currentChapter;
    /**
     * Lays out volume pages in buildBuyPage. It stays null until createPager runs, and while it is
     * null no volume page is built.
     */
    private PageTextLayouter pageBuilder;

    public ChapterContentLoader(long bookId) {
        super(bookId);
    }

    @Override
    public boolean dispatchMessage(Message msg) {
        // Always false: this loader handles no message codes itself.
        return false;
    }

    @Override
    public void createPager(int w, int h) {
        pager = new ChapterPageBuilder(w, h, bookId);
        pageBuilder = new PageTextLayouter(ReaderLayoutConfig.getInstance());
    }

    @Override
    public boolean loadChapter(long chapterId, boolean isBuy) {
        // True only when cached pages can be used as they are.
        boolean isDownloaded = false;
        currentChapter = ChapterManager.getInstance(bookId, true).getChapter(chapterId);
        if (currentChapter == null) {
            // Ids 0 and -10000 are excluded from the PositionEvent. Any other unknown id posts it
            // before the fallback.
            if (chapterId != 0L && chapterId != -10000L) {
                EventBus.getInstance().post(new PositionEvent(152));
            }
            // fall back to the chapter stored in the book's reading position
            chapterId = findDefaultChapter();
        }

        // After a failed fallback, chapterId is -10000, and that id is still looked up and
        // downloaded.
        ChapterContent chapterContent = PageCache.getInstance().getChapterContent(chapterId, bookId);
        if (chapterContent == null) {
            ChapterManager.getInstance(bookId, true).downloadChapter(chapterId, isBuy, false, chapterCallback);
        } else {
            ChapterItem chapterItem = ChapterManager.getInstance(bookId, true).getChapter(chapterId);
            //是vip章节
            if (chapterItem != null && chapterItem.IsVip == 1 && chapterContent.isEndOfChapter()
                    && isBuy) {
                // A VIP chapter cached as end of chapter is a buy page built by buildBuyPage. When
                // isBuy is set, it is evicted and downloaded again instead of being shown.
                PageCache.getInstance().removeChapterContent(chapterId, bookId);
                ChapterManager.getInstance(bookId, true).downloadChapter(chapterId, isBuy, false, chapterCallback);
            } else {
                isDownloaded = true;
            }
        }
        return isDownloaded;
    }

    private long findDefaultChapter() {
        // -10000 is returned when the book isn't on the shelf or no chapter exists at the computed
        // index.
        long defaultChapterId = -10000L;
        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
        if (bookItem != null) {
            int position = bookItem.Position3;
            int count = ChapterManager.getInstance(bookId, true).getChapterCount();
            // A Position3 above 0 and below the chapter count is treated as one-based: 5 with 10
            // chapters gives index 4. Negative values become 0. A value of 0, or one at or past
            // the count, is used unchanged.
            if (position > 0 && position < count) {
                position = position - 1;
            } else if (position < 0) {
                position = 0;
            }

            // This also overwrites currentChapter, possibly with null.
            currentChapter = ChapterManager.getInstance(bookId, true).getChapterAt(position);
            if (currentChapter != null) {
                defaultChapterId = currentChapter.ChapterId;
                // Moves the shelf item's in-memory position to the chosen chapter and resets
                // Position2 to 0.
                bookItem.Position = defaultChapterId;
                bookItem.Position2 = 0;
            }
        }
        return defaultChapterId;
    }

    @Override
    public void prefetchChapter(long chapterId, boolean isBuy) {
        // Same download as loadChapter, but with the third flag true and no cache check.
        ChapterManager.getInstance((int) bookId, true).downloadChapter((int) chapterId, isBuy, true, chapterCallback);
    }

    @Override
    public void loadChapter(long chapterId, boolean isBuy, ChapterContentCallback callback) {
        // Unlike the other loadChapter, this one reports through the given callback and returns
        // nothing. On a usable cache hit it does nothing, and the callback is not called.
        ChapterContent chapterContent = PageCache.getInstance().getChapterContent(chapterId, bookId);
        if (chapterContent == null) {
            ChapterManager.getInstance(bookId, true).downloadChapterAsync(chapterId, isBuy, callback);
        } else {
            ChapterItem chapterItem = ChapterManager.getInstance(bookId, true).getChapter(chapterId);
            //是vip章节
            if (chapterItem != null && chapterItem.IsVip == 1 && chapterContent.isEndOfChapter()
                    && isBuy) {
                PageCache.getInstance().removeChapterContent(chapterId, bookId);
                ChapterManager.getInstance(bookId, true).downloadChapterAsync(chapterId, isBuy, callback);
            }
        }
    }

    public void buildChapterPages(ChapterContentItem data, long chapterId, String chapterName) {
        // Null data builds nothing and leaves the cache unchanged.
        if(data != null)
        {
            ChapterContent chapterContent = new ChapterContent();
            chapterContent.setChapterId(chapterId);
            chapterContent.setEndOfChapter(false);
            // The -10000 chapter is paginated by paginateChapter, without comment counts, settings
            // or activity data.
            if (chapterId == -10000L) {
                Vector<PageInfo> pages = pager.paginateChapter(chapterId, chapterName);
                chapterContent.setContent(new ChapterContent2().appendText(data.getChapterContent()));
                chapterContent.setLines(pages);
                PageCache.getInstance().putChapterContent(chapterId, bookId, chapterContent);
            } else {
                ChapterItem chapter = ChapterManager.getInstance(bookId, true).getChapter(chapterId);
                data.setChapterItem(chapter);

                // Paragraph comment counts are attached unless the chapter's VolumeCode is "100";
                // a chapter the manager doesn't know still gets them.
                if (chapter == null || !"100".equals(chapter.VolumeCode)) {
                    ParagraphCommentCountListEntry paragraphCommentCount = ParagraphCommentManager.getInstance().getCommentCount(bookId, chapterId);
                    if (paragraphCommentCount != null) {
                        data.setParagraphCommentCountListEntry(paragraphCommentCount);
                    }
                }

                // The setting defaults to "1", and any value other than "0" enables paragraph
                // comments. Every page then gets that result as its selected flag.
                String paraCommentStatus = BookShelfManager.getInstance().getBookSettingOrDefault(bookId, "IsChapterCommentEnable", "1");
                boolean isParagraphEnable = !paraCommentStatus.equals("0");
                data.setChapterCommentEnable(isParagraphEnable);

                JSONObject actContent = ChapterManager.getInstance(bookId, true).getCachedJson(chapterId);
                if (actContent != null) {
                    data.setChapterActivityContent(actContent);
                }

                // paginate runs on the merged page data while it still holds the paragraph markers
                // stripped below.
                ChapterContent2 pageContent = pager.createPageData(data, chapterName);
                //分页后信息
                Vector<PageInfo> pages = pager.paginate(pageContent, chapterId, chapterName);
                for (PageInfo page : pages) {
                    page.setSelected(isParagraphEnable);
                }

                //重新保存到chaptercontent，用pagecount保存总评论数，lines参数保存
                chapterContent.setContent(new ChapterContent2().appendText(data.getChapterContent()));
                //对带评论格式读入的内容进行处理，去除评论符号
                pageContent.replaceAllRegex("\\[PARA:([\\-]?\\d+)\\|S:(\\d+)\\|E:(\\d+)\\]", "");
                // Markers such as [PARA:-2|S:0|E:15] have now been removed from pageContent, which
                // replaces the raw text set two lines above.
                chapterContent.setContent(pageContent);
                chapterContent.setPageCount(data.getChapterCommentSize());
                chapterContent.setLines(pages);
                //评论模式已改变时不cache
                paraCommentStatus = BookShelfManager.getInstance().getBookSettingOrDefault(bookId, "IsChapterCommentEnable", "1");
                if ((!paraCommentStatus.equals("0")) == isParagraphEnable) {
                    PageCache.getInstance().putChapterContent(chapterId, bookId, chapterContent);
                }
            }
        }
    }

    public void buildBuyPage(String errorMsg, long chapterId, String chapterName) {
        // Any cached content for the chapter is replaced by a buy page whose content is the error
        // message.
        PageCache.getInstance().removeChapterContent(chapterId, bookId);
        ChapterContent chapterContent = new ChapterContent();
        chapterContent.setChapterId(chapterId);
        chapterContent.setContent(new ChapterContent2().appendText(errorMsg));
        // End of chapter is the flag loadChapter checks to recognise a cached VIP buy page.
        chapterContent.setEndOfChapter(true);
        ChapterManager chapterManager = ChapterManager.getInstance(bookId, true);
        Vector<PageInfo> lines = new Vector<PageInfo>();
        PageInfo buyPage = new PageInfo();
        buyPage.setChapterName(chapterName);
        buyPage.setChapterId(chapterId);
        buyPage.setPageType(QDRichPageType.PAGE_TYPE_BUY);
        buyPage.setCategory(QDPageCategory.PAGE_CATEGORY_QD);
        lines.add(buyPage);
        // The buy page is flagged as last page exactly when the chapter starts a volume.
        buyPage.setLastPage(chapterManager.isVolumeStart(chapterId));
        //分卷
        VolumeItem valItem = chapterManager.getVolume();
        int switchType = QDReaderUserSetting.getInstance().getPageSwitch();
        // A volume page is added only when all of these hold: the chapter starts a volume, volume
        // data exists, createPager has run, and the page switch setting isn't 6.
        if (chapterManager.isVolumeStart(chapterId) == true && valItem != null && pageBuilder != null && switchType != 6) {
            ChapterContent2 chapterDesc = pageBuilder.createContent(valItem.VolumeDescription, valItem.VolumeName);
            try {
                boolean isPortrait = QDReaderUserSetting.getInstance().getScreenOrientation() == 1;
                // Sizes depend on orientation: 154 and 33 dp when getScreenOrientation returns 1,
                // and 123 and 20 dp otherwise. The 50 dp value is used in both cases.
                PageInfo textLines = pageBuilder.paginate(chapterDesc.toString(), valItem.VolumeName, DensityUtil.dp2px(50.0f), isPortrait ? (float) DensityUtil.dp2px(154.0f) : (float) DensityUtil.dp2px(123.0f), isPortrait ? (float) DensityUtil.dp2px(33.0f) : (float) DensityUtil.dp2px(20.0f));
                // A blank description marks the volume page as first page.
                textLines.setFirstPage(TextUtils.isEmpty(valItem.VolumeDescription.trim()));
                textLines.setPageType(QDRichPageType.PAGE_TYPE_VOLUME);
                textLines.setFooterText(TextUtils.isEmpty(valItem.BookName) ? "" : valItem.BookName);
                textLines.setHeaderText(TextUtils.isEmpty(valItem.AuthorName) ? "" : valItem.AuthorName);
                // Inserted at index 0, so the volume page comes before the buy page.
                lines.add(0, textLines);
            } catch (UnsupportedEncodingException e) {
                // On an encoding error, only the buy page is cached.
                ThrowableExtension.printStackTrace(e);
            }
        }
        chapterContent.setLines(lines);
        PageCache.getInstance().putChapterContent(chapterId, bookId, chapterContent);
        notifyChapterChanged();
    }

    public void notifyChapterChanged() {
        if (readerListener != null) {
            // Sends 0 when no chapter is current, for instance after cancelPendingLoads.
            long chapterId = currentChapter == null ? 0L : currentChapter.ChapterId;
            readerListener.onLoadStart(chapterId);
        }
    }

    private void showError(String msg, int code, long chapterId, String chapterName) {
        if (readerListener != null) {
            readerListener.onLoadError(msg, code, chapterId, chapterName);
        }
    }

    private ChapterContentCallback chapterCallback = new ChapterContentCallback() {

        @Override
        public void onStart() {
            Logger.e("onLoading");
            // Nothing is reported when no chapter is current.
            if (currentChapter != null) {
                long chapterId = currentChapter.ChapterId;
                String chapterName = currentChapter.ChapterName;
                if (readerListener != null) {
                    readerListener.onLoadText(chapterId, chapterName);
                }
            }
        }

        @Override
        public void onChapterContent(ChapterContentItem data, long chapterId) {
            // Results that arrive after currentChapter was cleared are dropped. The title comes
            // from currentChapter, while the id comes from the event.
            if (currentChapter != null) {
                String chapterName = currentChapter.ChapterName;
                buildChapterPages(data, chapterId, chapterName);
            }
        }

        @Override
        public void onFinished(boolean streamLoad) {
            // Still notifies, with id 0, after currentChapter was cleared.
            notifyChapterChanged();
        }

        @Override
        public void onError(String errorMsg, int errroCode) {
            // Errors are reported even with no current chapter, using id 0 and an empty title.
            long chapterId = currentChapter == null ? 0L : currentChapter.ChapterId;
            String chapterName = currentChapter == null ? "" : currentChapter.ChapterName;
            showError(errorMsg, errroCode, chapterId, chapterName);
        }

        @Override
        public void onErrorWithId(String errorMsg, long chapterId) {
            if (currentChapter != null) {
                // The title is looked up by the event's id; currentChapter only decides whether
                // the buy page is built.
                String chapterName = ChapterManager.getInstance(bookId, true).getChapterName(chapterId);
                buildBuyPage(errorMsg, chapterId, chapterName);
            }
        }
    };

    @Override
    public void cancelPendingLoads() {
        // Only clears the current chapter. Downloads already started still call back, but their
        // content and buy-page results are then ignored.
        currentChapter = null;
    }

}
