/*
 * Drives page-by-page reading of one book: it keeps the current chapter id and page index, reads
 * that chapter's page list from the shared PageCache, and turns a page step at a chapter's edge
 * into a switch to the neighbouring chapter. Chapter loads go through a ChapterContentLoader, and
 * its callback, the inner LoadCallback, places the page index once pages exist, while
 * ChapterManager supplies chapter order, names and indices. Position follows chapterId, then
 * getPages(), then pageIndex, then currentPage, and updateFlags recomputes the first, last, start
 * and end flags after a move. Per-page RangeIndex and EndIndex cursors, plus the chapter content's
 * current index, hand out text blocks for reading aloud, and refreshState resets them.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.tts.baidu.engine.BaseSpeechEngine;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.SelectionInfo;
import com.jaltelio.QDReader.readerengine.loader.ChapterContentLoader;
import com.jaltelio.QDReader.readerengine.paging.ChapterPreloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChapterPageNavigator extends ReaderModel
{
  /**
   * The page shown now; it is replaced by loadCurrentPage, by locatePageByOffset, or by a
   * placeholder built in the load callback. The page-type predicates and getExtra read it.
   */
  private PageInfo currentPage;
  /**
   * Zero-based index into getPages(); it is kept within the list by loadCurrentPage's bounds check
   * and by the clamping in onLoadStart.
   */
  private int pageIndex;
  /**
   * Character offset still waiting to be located once the chapter's pages exist. jumpToOffset sets
   * it, a matching locatePageByOffset clears it, onPause zeroes it, and onLoadStart uses it
   * instead of the plain page index while it is above 0.
   */
  private int pendingOffset;
  private long bookId;
  private long chapterId;
  /**
   * Set only in open(); prevPage and nextPage fall back to it instead of a fresh lookup when
   * ChapterManager reports a reload.
   */
  private int chapterIndex;
  /**
   * The first onLoadStart restores the book's saved Position2/Position3 instead of clamping the
   * page index, then clears this.
   */
  private boolean firstLoad = true;
  private LoadCallback listener;

  /**
   * The loader is bound to the book's QDBookId and gets this instance's LoadCallback, so load
   * results come back into this navigator's state.
   */
  public ChapterPageNavigator(Context context, BookItem book, int width, int height)
  {
    super(context, book, width, height);
    this.loader = new ChapterContentLoader(book.QDBookId);
    this.listener = new LoadCallback();
    this.loader.setReaderListener(this.listener);
  }

  @Override
  public void open()
  {
    if (this.book == null)
      return;
    this.bookId = this.book.QDBookId;
    // The book's Position holds the saved chapter id; 0 and -1 are both mapped to -10000, as
    // loadPosition also does.
    this.chapterId = this.book.Position;
    if ((this.chapterId == 0L) || (this.chapterId == -1L))
      this.chapterId = -10000L;
    // Cached once here; later code reads it only after a ChapterManager reload.
    this.chapterIndex = getChapterIndex();
    this.loader.createPager(this.position, this.position2);
    // Position2 is matched against page text ranges and Position3 is the word offset that can
    // select a volume page; see restorePosition.
    restorePosition(this.chapterId, this.book.Position2, this.book.Position3);
    // A chapter with no pages laid yet is loaded now, from the server when there is no copy; before the
    // reader has its size (0 x 0) nothing can be laid, and the reader opens again once it has one.
    if ((getPages() == null) && (this.position > 0) && (this.position2 > 0))
      refresh();
  }

  @Override
  public void refresh()
  {
    loadPosition(this.chapterId);
  }

  @Override
  public void onPause()
  {
    // Clears the pending jump offset, then empties the preloader, the page cache and
    // ChapterManager's pending work and caches for this book, so a resume rebuilds pages from
    // scratch.
    this.pendingOffset = 0;
    ChapterPreloader.getInstance().reset();
    PageCache.getInstance().resetCache();
    ChapterManager.getInstance(this.bookId, true).clearPending();
    ChapterManager.getInstance(this.bookId, true).clearCaches();
  }

  /**
   * Asks the loader for a chapter and returns its answer. On success, a forward read restarts at
   * page 0, while a reverse read keeps pageIndex for openPrevChapter to set. When ready is false,
   * LoadCallback.onLoadStart is called right here to place the page; otherwise neighbouring
   * chapters are preloaded with the current view size.
   */
  public boolean loadPosition(long targetChapterId)
  {
    boolean loaded = false;
    if (this.loader != null)
    {
      if ((targetChapterId == 0L) || (targetChapterId == -1L))
      {
        // The field is rewritten too, so getPages() and getBookmark() use the same id as the load.
        targetChapterId = -10000L;
        this.chapterId = -10000L;
      }
      boolean autoDownload = QDReaderUserSetting.getInstance().isAutoDownloadNextChapter();
      loaded = this.loader.loadChapter(targetChapterId, autoDownload);
      if (loaded)
      {
        if (!this.reverseMode)
          this.pageIndex = 0;
        if (!this.ready)
        {
          if (this.listener != null)
            this.listener.onLoadStart(targetChapterId);
        }
        else
          ChapterPreloader.getInstance().preloadChapters(targetChapterId, this.bookId, this.book.BookId, this.position, this.position2);
      }
    }
    return loaded;
  }

  /**
   * Only prefetches through the loader, after an optional page-cache reset; chapterId, pageIndex
   * and currentPage stay as they are.
   */
  @Override
  public void loadChapter(long targetChapterId, boolean resetPageCache)
  {
    if (resetPageCache)
      PageCache.getInstance().resetCache();
    if (this.loader != null)
    {
      boolean autoDownload = QDReaderUserSetting.getInstance().isAutoDownloadNextChapter();
      this.loader.prefetchChapter(targetChapterId, autoDownload);
    }
  }

  @Override
  public void onPositionChange(long targetChapterId)
  {
    if (this.callback != null)
      this.callback.onPageStart();
    // needsRefresh suppresses preloading for exactly one position change and is cleared whatever
    // its value was.
    if ((this.book != null) && (!this.needsRefresh))
      ChapterPreloader.getInstance().preloadChapters(targetChapterId, this.bookId, this.book.BookId, this.position, this.position2);
    this.needsRefresh = false;
  }

  /**
   * When canMove(false) says the chapter's first page is reached, this switches to the previous
   * chapter and returns openPrevChapter's result; otherwise it steps back one page if possible and
   * always returns true.
   */
  @Override
  public boolean prevPage()
    throws Exception
  {
    if (canMove(false))
    {
      Logger.e("prev chapters");
      int i;
      if (ChapterManager.getInstance(this.bookId, true).isReloaded())
      {
        i = this.chapterIndex - 1;
        ChapterManager.getInstance(this.bookId, true).setReloaded(false);
      }
      else
        i = getChapterIndex() - 1;
      // With the book setting at its default "0", entries whose VolumeCode is "100" are skipped,
      // unless their ChapterId is -10000. For example, from index 5 with entry 4 coded "100", the
      // step lands on 3.
      if ("0".equals(BookShelfManager.getInstance().getBookSettingOrDefault(this.book.BookId, "isSkipWorkPlusChapter", "0")))
        i = prevNonVolumeIndex(i);
      return openPrevChapter(i, ChapterManager.getInstance(this.bookId, true).getChapterId(i));
    }
    if ((getPageCount() > 0) && (this.pageIndex > 0))
    {
      this.pageIndex -= 1;
      loadCurrentPage();
    }
    updateFlags();
    return true;
  }

  /**
   * Mirror of prevPage. At the chapter's last page it opens the next chapter, otherwise it moves
   * one page ahead and returns true. With pages absent, getPageCount() gives 1, so the in-chapter
   * step does nothing.
   */
  @Override
  public boolean nextPage()
    throws Exception
  {
    if (canMove(true))
    {
      Logger.e("next chapters");
      int i;
      if (ChapterManager.getInstance(this.bookId, true).isReloaded())
      {
        i = this.chapterIndex + 1;
        ChapterManager.getInstance(this.bookId, true).setReloaded(false);
      }
      else
        i = getChapterIndex() + 1;
      // nextNonVolumeIndex returns -1 when every later entry is coded "100"; openNextChapter then
      // returns false without switching.
      if ("0".equals(BookShelfManager.getInstance().getBookSettingOrDefault(this.book.BookId, "isSkipWorkPlusChapter", "0")))
        i = nextNonVolumeIndex(i);
      return openNextChapter(i, ChapterManager.getInstance(this.bookId, true).getChapterId(i));
    }
    int i = getPageCount();
    if ((i > 0) && (this.pageIndex < i - 1))
    {
      this.pageIndex += 1;
      loadCurrentPage();
    }
    updateFlags();
    return true;
  }

  /**
   * Switches forward and lands on page 0. A negative index means there is no target, so it returns
   * false.
   */
  public boolean openNextChapter(int index, long targetChapterId)
  {
    if (index >= 0)
    {
      // Runs before chapterId changes, so the click event and refreshState's cursor reset apply to
      // the chapter being left.
      reportEvent("chapterswitch");
      this.callback.onPageLoaded(targetChapterId);
      refreshState();
      this.reverseMode = false;
      this.loadPending = true;
      this.chapterId = targetChapterId;
      boolean loaded = loadPosition(targetChapterId);
      if (loaded)
      {
        if (getPageCount() > 0)
        {
          this.pageIndex = 0;
          loadCurrentPage();
        }
        updateFlags();
      }
      // The tracking event is sent whether or not the load succeeded, with the book id (empty when
      // there is no book) and the new chapter id from getBookmark().
      UedasUidLoader.track("qd_F74", false, new IdNamePair[] { new IdNamePair(20161017, this.book != null ? String.valueOf(this.book.QDBookId) : ""), new IdNamePair(20161018, String.valueOf(getBookmark())), new IdNamePair(20162012, String.valueOf(0)) });
      return loaded;
    }
    return false;
  }

  /**
   * Switches backward and lands on the last page of the target chapter. Unlike openNextChapter, a
   * negative index sets firstPage and returns true, because the loaded default stays true.
   */
  public boolean openPrevChapter(int index, long targetChapterId)
  {
    boolean loaded = true;
    if (index >= 0)
    {
      reportEvent("chapterswitch");
      this.callback.onPageUnloaded(targetChapterId);
      refreshState();
      // reverseMode keeps loadPosition from resetting pageIndex to 0 and lets onLoadStart move to
      // the last page.
      this.reverseMode = true;
      this.loadPending = true;
      this.chapterId = targetChapterId;
      loaded = loadPosition(targetChapterId);
      if (loaded)
      {
        if (getPageCount() > 0)
        {
          this.pageIndex = (getPageCount() - 1);
          loadCurrentPage();
        }
        updateFlags();
      }
    }
    else
    {
      this.firstPage = true;
    }
    return loaded;
  }

  /**
   * Resets every page's RangeIndex and EndIndex to -1 and the chapter's speech page to 0. The text
   * collectors start at cursor + 1, so reading aloud restarts at range 0 of page 0.
   */
  @Override
  public void refreshState()
  {
    Vector<PageInfo> pages = getPages();
    if (pages != null)
      for (int i = 0; i < pages.size(); i++)
      {
        PageInfo page = pages.get(i);
        if (page == null)
          continue;
        page.setRangeIndex(-1);
        page.setEndIndex(-1);
      }
    ChapterContent content = PageCache.getInstance().getChapterContent(this.chapterId, this.bookId);
    if (content != null)
      content.setCurrentIndex(0);
  }

  /**
   * Returns the ChapterId of the first chapter that is neither coded "100" nor -10000. Only when
   * no such chapter exists, or the list is empty, does it fall back to the current page's chapter
   * id, or 0 without a page.
   */
  @Override
  public long getCurrentTime()
  {
    long l = this.currentPage == null ? 0L : this.currentPage.getChapterId();
    ArrayList<ChapterItem> chapters = ChapterManager.getInstance(this.bookId, true).getChapters();
    if ((chapters != null) && (chapters.size() > 0))
      for (int i = 0; i < chapters.size(); i++)
      {
        ChapterItem chapter = chapters.get(i);
        if ((!"100".equals(chapter.VolumeCode)) && (chapter.ChapterId != -10000L))
          return chapter.ChapterId;
      }
    return l;
  }

  /**
   * True only when the next chapter's pages are already in PageCache with at least one page; this
   * method starts no load.
   */
  @Override
  public boolean hasNextPage()
  {
    boolean hasNext = false;
    int i = getChapterIndex() + 1;
    if (i < ChapterManager.getInstance(this.bookId, true).getChapterCount())
    {
      long l = ChapterManager.getInstance(this.bookId, true).getChapterId(i);
      ChapterContent content = PageCache.getInstance().getChapterContent(l, this.bookId);
      hasNext = (content != null) && (content.getLines().size() > 0);
    }
    return hasNext;
  }

  @Override
  public boolean hasPrevPage()
  {
    // Here index 0 gives -1, which is passed to getChapterId unchecked.
    int i = getChapterIndex() - 1;
    long l = ChapterManager.getInstance(this.bookId, true).getChapterId(i);
    ChapterContent content = PageCache.getInstance().getChapterContent(l, this.bookId);
    return (content != null) && (content.getLines().size() > 0);
  }

  // Whether paging in the given direction has to switch to another chapter.
  private boolean canMove(boolean forward)
  {
    // Forward: true unless this is the last chapter or pages remain after pageIndex. For 5 pages
    // at pageIndex 4, 4 > 4 fails, so a move is needed. Backward: true unless the index is
    // negative or a page precedes pageIndex. An empty page list counts as being at the edge in
    // both directions.
    boolean move = true;
    int i = getChapterIndex();
    int j = getPageCount();
    if (forward)
    {
      ArrayList<ChapterItem> chapters = ChapterManager.getInstance(this.bookId, true).getChapters();
      int k = chapters == null ? 0 : chapters.size();
      if ((i >= k - 1) || ((j - 1 > this.pageIndex) && (j != 0)))
        move = false;
    }
    else if ((i < 0) || ((this.pageIndex != 0) && (j != 0)))
    {
      move = false;
    }
    return move;
  }

  /**
   * Returns the first index at or after index whose VolumeCode is not "100", or -1 if none is
   * left. With an empty or null list index comes back unchanged.
   */
  private int nextNonVolumeIndex(int index)
  {
    ArrayList<ChapterItem> chapters = ChapterManager.getInstance(this.bookId, true).getChapters();
    if ((chapters != null) && (chapters.size() > 0))
    {
      // The loop starts at the given index itself, so a caller passes current + 1.
      for (; index < chapters.size(); index++)
      {
        if (!"100".equals(chapters.get(index).VolumeCode))
          return index;
      }
      index = -1;
    }
    return index;
  }

  /**
   * Walks back from index to the first entry whose VolumeCode is not "100" or whose ChapterId
   * is -10000, or -1 if none. With an empty or null list index comes back unchanged.
   */
  private int prevNonVolumeIndex(int index)
  {
    ArrayList<ChapterItem> chapters = ChapterManager.getInstance(this.bookId, true).getChapters();
    if ((chapters != null) && (chapters.size() > 0))
    {
      for (; index >= 0; index--)
      {
        ChapterItem chapter = chapters.get(index);
        if ((!"100".equals(chapter.VolumeCode)) || (chapter.ChapterId == -10000L))
          return index;
      }
      index = -1;
    }
    return index;
  }

  @Override
  public PageInfo getCurrentPage()
  {
    return this.currentPage;
  }

  @Override
  public int getPageIndex()
  {
    return this.pageIndex;
  }

  public void loadCurrentPage()
  {
    Vector<PageInfo> pages = getPages();
    // Out-of-range indices and missing pages leave currentPage as it was.
    if ((pages != null) && (this.pageIndex <= pages.size() - 1) && (this.pageIndex >= 0))
    {
      this.currentPage = pages.get(this.pageIndex);
      // A volume title page is skipped while reading aloud or when ready
      if ((this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_VOLUME) && ((this.ready) || (BaseSpeechEngine.active)) && (pages.size() > 1))
      {
        // Moves one page further and bumps pageIndex to match, so the two stay in step.
        this.currentPage = pages.get(this.pageIndex + 1);
        this.pageIndex += 1;
      }
    }
  }

  @Override
  public void setPageIndex(int index)
  {
    // Indices outside 0 to getPageCount()-1 are ignored without any change.
    if ((index >= 0) && (index < getPageCount()))
    {
      this.pageIndex = index;
      loadCurrentPage();
      updateFlags();
    }
  }

  /**
   * A page covers offsets from its ParagraphIndex up to but not including its CharOffset; with
   * pages at 0–500 and 500–1000, offset 720 picks page 1. With no match, pageIndex, currentPage
   * and pendingOffset are kept.
   */
  private void locatePageByOffset(int offset)
  {
    Vector<PageInfo> pages = getPages();
    if (pages == null)
      return;
    for (int i = 0; i < pages.size(); i++)
    {
      PageInfo page = pages.get(i);
      if ((page != null) && (page.getParagraphIndex() <= offset) && (offset < page.getCharOffset()))
      {
        this.pageIndex = i;
        this.currentPage = pages.get(this.pageIndex);
        this.pendingOffset = 0;
        return;
      }
    }
  }

  /**
   * Recomputes the four edge flags from pageIndex, the page list and the chapter index. lastPage
   * means the final page of this chapter; chapterEnd also requires the last chapter; firstPage
   * requires chapter 0, page 0; chapterStart is page 0 of any chapter.
   */
  public void updateFlags()
  {
    int i = getChapterIndex();
    Vector<PageInfo> pages = getPages();
    int j;
    if (pages == null)
      j = 0;
    else
      j = pages.size();
    if (j > 0)
    {
      if ((i >= getChapterCount() - 1) && (this.pageIndex == j - 1))
        this.chapterEnd = true;
      else
        this.chapterEnd = false;
      if (this.pageIndex == j - 1)
        this.lastPage = true;
      else
        this.lastPage = false;
    }
    else
    {
      // With no pages the single position is index 0, so pageIndex 0 counts as both first and last
      // page.
      if ((i >= getChapterCount() - 1) && (this.pageIndex == j))
        this.chapterEnd = true;
      else
        this.chapterEnd = false;
      if (this.pageIndex == j)
        this.lastPage = true;
      else
        this.lastPage = false;
    }
    if ((i == 0) && (this.pageIndex == 0))
      this.firstPage = true;
    else
      this.firstPage = false;
    if (this.pageIndex == 0)
      this.chapterStart = true;
    else
      this.chapterStart = false;
  }

  @Override
  public void reloadChapter()
  {
    loadCurrentPage();
    updateFlags();
  }

  /**
   * Sets chapterId, then scans pages in order. Going in order, a volume page found before the
   * matching range wins when wordOffset > 1. Otherwise the page whose range holds offset is
   * chosen. If currentPage is still null after the scan, the last page is used. Without cached
   * pages it only changes chapterId and returns before updateFlags.
   */
  @Override
  public void restorePosition(long targetChapterId, int offset, int wordOffset)
  {
    this.chapterId = targetChapterId;
    Vector<PageInfo> pages = getPages();
    if (pages == null)
      return;
    int i = pages.size();
    if (i > 0)
    {
      for (int j = 0; j < i; j++)
      {
        PageInfo page = pages.get(j);
        if ((page.getPageType() == QDRichPageType.PAGE_TYPE_VOLUME) && (wordOffset > 1))
        {
          this.pageIndex = j;
          loadCurrentPage();
          return;
        }
        if ((page.getParagraphIndex() <= offset) && (page.getCharOffset() > offset))
        {
          this.pageIndex = j;
          loadCurrentPage();
          break;
        }
      }
      if (this.currentPage == null)
      {
        this.pageIndex = (i - 1);
        loadCurrentPage();
      }
    }
    else if (i == 0)
    {
      this.pageIndex = 0;
      loadCurrentPage();
    }
    updateFlags();
  }

  /**
   * Returns {chapterId narrowed to int, paragraph index of the current page (0 for a page without
   * lines), book.Position3}. It returns null without a current page, and zeros when the chapter
   * list is missing or too short for the current index.
   */
  @Override
  public int[] getHighlightRange()
  {
    if (this.currentPage == null)
      return null;
    ArrayList<ChapterItem> chapters = ChapterManager.getInstance(this.bookId, true).getChapters();
    if (chapters == null)
      return new int[] { 0, 0, 0 };
    int i = getChapterIndex();
    if (chapters.size() <= i)
      return new int[] { 0, 0, 0 };
    if ((this.currentPage.getLines() != null) && (this.currentPage.getLines().size() > 0))
      return new int[] { (int)this.chapterId, this.currentPage.getParagraphIndex(), this.book.Position3 };
    return new int[] { (int)this.chapterId, 0, this.book.Position3 };
  }

  /**
   * Chapter share plus a within-chapter share of one chapter's width. With 10 chapters, index 3
   * and page 5 of 20, that is 0.3 + 0.1 × 0.25 = 0.325. It returns 0 when there are no chapters.
   */
  @Override
  public float getProgress()
  {
    float progress = 0.0F;
    int i = getChapterCount();
    if (i != 0)
    {
      float chapterShare = (float)getChapterIndex() / i;
      if (getPageCount() > 0)
        progress = 1.0F / i * ((float)this.pageIndex / getPageCount());
      progress += chapterShare;
    }
    return progress;
  }

  @Override
  public void jumpToChapter(long targetChapterId)
  {
    this.loadPending = false;
    this.reverseMode = false;
    this.chapterId = targetChapterId;
    this.pageIndex = 0;
    // pageIndex is zeroed before loading, so a successful load shows the chapter's first page and
    // then reports the switch.
    if (loadPosition(targetChapterId))
    {
      reloadChapter();
      reportEvent("chapterswitch");
    }
  }

  /**
   * Unlike jumpToChapter, pageIndex is not reset; if the offset matches no page, the previous
   * index stays. When the load succeeds but pages arrive later, pendingOffset lets onLoadStart
   * locate the page.
   */
  @Override
  public void jumpToOffset(long targetChapterId, int offset, int paragraphIndex)
  {
    this.loadPending = false;
    this.reverseMode = false;
    this.chapterId = targetChapterId;
    this.pendingOffset = offset;
    if (loadPosition(targetChapterId))
    {
      locatePageByOffset(offset);
      updateFlags();
      reportEvent("chapterswitch");
    }
  }

  @Override
  public void seekToProgress(float progress)
  {
    this.loadPending = false;
    this.reverseMode = false;
    ArrayList<ChapterItem> chapters = ChapterManager.getInstance(this.bookId, true).getChapters();
    if ((chapters == null) || (chapters.size() == 0))
      return;
    // Maps progress over indices 0 to size-1 and truncates: with 11 chapters, 0.55 gives 5.5, so
    // index 5, and 1.0 gives index 10.
    int i = (int)((-1 + chapters.size()) * progress);
    this.chapterId = chapters.get(i).ChapterId;
    this.pageIndex = 0;
    if (loadPosition(this.chapterId))
    {
      reloadChapter();
      reportEvent("chapterswitch");
    }
  }

  @Override
  public long getBookmark()
  {
    return this.chapterId;
  }

  @Override
  public int getChapterIndex()
  {
    return ChapterManager.getInstance(this.bookId, true).getChapterIndex(this.chapterId);
  }

  @Override
  public String getChapterName()
  {
    return ChapterManager.getInstance(this.bookId, true).getChapterName(this.chapterId);
  }

  @Override
  public String getChapterNameAt(float progress)
  {
    ArrayList<ChapterItem> chapters = ChapterManager.getInstance(this.bookId, true).getChapters();
    if ((chapters == null) || (chapters.size() == 0))
      return "";
    // Same index formula as seekToProgress, so the name shown for a progress value is the chapter
    // that seeking there opens.
    int i = (int)((-1 + chapters.size()) * progress);
    return chapters.get(i).ChapterName;
  }

  @Override
  public ChapterItem getChapterItem()
  {
    return ChapterManager.getInstance(this.bookId, true).getChapter(this.chapterId);
  }

  @Override
  public String getBookName()
  {
    if (this.book == null)
      return "";
    return this.book.BookName;
  }

  @Override
  public long getBookId()
  {
    if (this.book == null)
      return 0L;
    return this.book.QDBookId;
  }

  /**
   * Returns the text object held by the current chapter's cached content, or null when the chapter
   * is not cached; the span methods below work on it.
   */
  @Override
  public ChapterContent2 getPageInfo()
  {
    ChapterContent content = PageCache.getInstance().getChapterContent(this.chapterId, this.bookId);
    if (content == null)
      return null;
    return content.getContent();
  }

  @Override
  public void applyHighlight(Object span, int start, int end)
  {
    if (getPageInfo() == null)
      return;
    getPageInfo().setSpanSafe(span, start, end);
  }

  @Override
  public void setPayload(Object span)
  {
    if (getPageInfo() == null)
      return;
    getPageInfo().removeSpan(span);
  }

  /**
   * Removes every span of the given class from the chapter text via setPayload; exceptions are
   * printed and swallowed.
   */
  @Override
  public void setInterceptor(Class spanClass)
  {
    try
    {
      int i = 0;
      if (getPageInfo() != null)
      {
        Object[] spans = getPageInfo().getSpans(0, getPageInfo().length(), spanClass);
        if (spans != null)
          for (; i < spans.length; i++)
            setPayload(spans[i]);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  @Override
  public int getChapterCount()
  {
    return ChapterManager.getInstance(this.bookId, true).getChapterCount();
  }

  @Override
  public Vector<PageInfo> getPages()
  {
    ChapterContent content = PageCache.getInstance().getChapterContent(this.chapterId, this.bookId);
    if (content == null)
      return null;
    return content.getLines();
  }

  /**
   * Returns 1, not 0, when the chapter has no cached pages, so callers treat an unloaded chapter
   * as a single page.
   */
  @Override
  public int getPageCount()
  {
    if (getPages() == null)
      return 1;
    return getPages().size();
  }

  @Override
  public String[] getChapterNames()
  {
    return new String[0];
  }

  @Override
  public String getExtra()
  {
    String text = "";
    try
    {
      int i = this.currentPage.getParagraphIndex();
      int j = this.currentPage.getCharOffset();
      // The range runs from the page's ParagraphIndex to its CharOffset; "lineCount:N,content:"
      // markers are removed from it. Any exception, such as a missing current page or content, is
      // logged and "" is returned.
      text = getPageInfo().subSequence(i, j).toString().replaceAll("lineCount:\\d+,content:", "");
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    return text;
  }

  @Override
  public boolean isLocked()
  {
    return (this.currentPage != null) && (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_LOADING);
  }

  @Override
  public boolean isPayRequired()
  {
    return (this.currentPage != null) && (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_BUY);
  }

  @Override
  public boolean isCommentMode()
  {
    return (this.currentPage != null) && (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_COPYRIGHT);
  }

  @Override
  public boolean isPaused()
  {
    return (this.currentPage != null) && (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_VOLUME);
  }

  @Override
  public boolean isPageTurnable()
  {
    return (this.currentPage != null) && (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_CONTENT);
  }

  @Override
  public boolean isEmptyChapter()
  {
    return (this.currentPage != null) && (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_ERROR);
  }

  @Override
  public boolean isDownloading()
  {
    return (this.currentPage != null) && (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_DOWNLOADING);
  }

  /**
   * Sends a GET request to the click URL for the book, the current chapterId, that chapter's IsVip
   * and the action, only when both the book and the chapter item exist. A new client is built per
   * call.
   */
  private void reportEvent(String action)
  {
    ChapterItem chapter = getChapterItem();
    if ((this.book != null) && (chapter != null))
    {
      QDHttpClient client = new QDHttpClient.Builder().build();
      String url = Urls.getAddClickUrl(this.book.QDBookId, this.chapterId, chapter.IsVip, action, 0);
      client.enqueueGet(this.context.toString(), url, null);
    }
  }

  // Collects the next block of text (up to 200 characters) of the page being read aloud.
  @Override
  public String getFooter(boolean mode)
  {
    // Reads from the speech page, the content's current index raised to at least pageIndex, and
    // returns null when there is no cached content or that page is past the end.
    StringBuffer buffer = new StringBuffer();
    ChapterContent content = PageCache.getInstance().getChapterContent(this.chapterId, this.bookId);
    if (content == null)
      return null;
    int i = content.getCurrentIndex();
    if (i < this.pageIndex)
      i = this.pageIndex;
    if (i >= content.getLines().size())
      return null;
    PageInfo page = content.getLines().get(i);
    int j = page.getEndIndex();
    int k = 0;
    int l = -1;
    ArrayList<SelectionInfo> ranges = page.getRanges();
    int m;
    if (ranges == null)
      m = 0;
    else
      m = ranges.size();
    // Starts one past the page's EndIndex and takes only ranges sharing the first range's start
    // index. An unselected range replaces everything with the next-chapter marker and counts 0.
    // Blank texts are counted but not appended. For text lengths 80, 90 and 50: 80 plus a comma
    // gives 81, 81 + 90 = 171 fits, then 172 + 50 = 222 stops, so k = 2.
    int n = j + 1;
    int rangeIndex = n;
    while (rangeIndex < m)
    {
      SelectionInfo range = ranges.get(rangeIndex);
      String rangeText = range.getSelectedText();
      if (rangeIndex == n)
        l = range.getStartIndex();
      if (l != range.getStartIndex())
        break;
      if (!range.isSelected())
      {
        buffer.setLength(0);
        buffer.append("TagNextChapterAndStartTTS");
        k = 0;
        break;
      }
      if (buffer.length() + rangeText.length() <= 200)
      {
        if (!FormatUtils.isBlank(rangeText))
          buffer.append(rangeText).append(",");
        k++;
        rangeIndex++;
        continue;
      }
      if (buffer.length() == 0)
      {
        // A single range longer than 200 is still taken, cut to 500 characters, so the cursor
        // always advances past it.
        buffer.append(rangeText.substring(0, Math.min(rangeText.length(), 500)));
        k++;
      }
      break;
    }
    int endIndex = j + k;
    page.setEndIndex(endIndex);
    // Advanced from -1 by 2 gives an EndIndex of 1. Once it reaches the last range index, the
    // speech page moves on.
    if (endIndex >= m - 1)
      content.setCurrentIndex(i + 1);
    return buffer.toString();
  }

  // Collects the next block of text (up to 200 characters) of the current page for reading aloud.
  @Override
  public String getPageText(boolean peek, boolean advanceEndIndex)
  {
    String text = null;
    int i = 0;
    if (this.currentPage != null)
    {
      // RangeIndex is this page's reading cursor. Block selection below follows the same rules as
      // getFooter, but counts into i.
      int j = this.currentPage.getRangeIndex();
      if (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_VOLUME)
      {
        // A volume page yields only this marker, and no cursor moves.
        text = "TagNextPageAndStartTTS";
      }
      else if (this.currentPage.getPageType() == QDRichPageType.PAGE_TYPE_CONTENT)
      {
        StringBuffer buffer = new StringBuffer();
        int k = -1;
        ArrayList<SelectionInfo> ranges = this.currentPage.getRanges();
        int m;
        if (ranges == null)
          m = 0;
        else
          m = ranges.size();
        int n = j + 1;
        // With no ranges left, the last page of the chapter yields the next-chapter marker, and an
        // earlier page yields "". A page that is neither volume nor content returns null.
        if (n < m)
        {
          int rangeIndex = n;
          i = 0;
          while (rangeIndex < m)
          {
            SelectionInfo range = ranges.get(rangeIndex);
            String rangeText = range.getSelectedText();
            if (rangeIndex == n)
              k = range.getStartIndex();
            if (k != range.getStartIndex())
              break;
            if (!range.isSelected())
            {
              buffer.setLength(0);
              buffer.append("TagNextChapterAndStartTTS");
              i = 0;
              break;
            }
            if (buffer.length() + rangeText.length() <= 200)
            {
              if (!FormatUtils.isBlank(rangeText))
                buffer.append(rangeText).append(",");
              i++;
              rangeIndex++;
              continue;
            }
            if (buffer.length() == 0)
            {
              buffer.append(rangeText.substring(0, Math.min(rangeText.length(), 500)));
              i++;
            }
            break;
          }
        }
        else if (this.pageIndex >= getPageCount() - 1)
        {
          buffer.setLength(0);
          buffer.append("TagNextChapterAndStartTTS");
        }
        // When peek is true the text is only peeked and RangeIndex stays unchanged, so
        // the same block is returned next time.
        if (!peek)
          this.currentPage.setRangeIndex(j + i);
        // Read before any update, so the check below compares the cursor as it stood before this
        // call's advance.
        int endIndex = this.currentPage.getEndIndex();
        ChapterContent content = PageCache.getInstance().getChapterContent(this.chapterId, this.bookId);
        if (content != null)
        {
          int speechPage = content.getCurrentIndex();
          if (speechPage < this.pageIndex)
            speechPage = this.pageIndex;
          // With advanceEndIndex the EndIndex cursor used by getFooter is also advanced, and the
          // speech page moves on once this page's ranges are used up.
          if (advanceEndIndex)
          {
            this.currentPage.setEndIndex(i + endIndex);
            if (endIndex >= m - 1)
              speechPage++;
          }
          content.setCurrentIndex(speechPage);
        }
        text = buffer.toString();
      }
    }
    return text;
  }

  /**
   * Holds what the last onLoadStart saw: chapter id, page count and whether page 0 was a volume
   * page. A second delivery of the same chapter can then be recognised as having gained a front
   * page.
   */
  private class LoadCallback
    implements com.jaltelio.QDReader.readerengine.callback.LoadCallback
  {
    private long lastChapterId;
    private long lastChapterCount;
    private int lastHasVolume;

    @Override
    public void onLoadStart(long loadedChapterId)
    {
      int i = 0;
      // Renames the cache key "bookId_chapterId" to the same key plus "_new"; its result decides
      // below whether a reverse load jumps to the last page.
      boolean entryMoved = PageCache.getInstance().moveEntry(ChapterPageNavigator.this.bookId + "_" + loadedChapterId, ChapterPageNavigator.this.bookId + "_" + loadedChapterId + "_new");
      if (ChapterPageNavigator.this.firstLoad)
      {
        if (ChapterPageNavigator.this.book != null)
          ChapterPageNavigator.this.restorePosition(loadedChapterId, ChapterPageNavigator.this.book.Position2, ChapterPageNavigator.this.book.Position3);
        ChapterPageNavigator.this.firstLoad = false;
      }
      else if (ChapterPageNavigator.this.getPages() != null)
      {
        int j = ChapterPageNavigator.this.getPages().size();
        if (ChapterPageNavigator.this.reverseMode)
        {
          // Reverse reading goes to the last page only when the entry was not moved; forward
          // reading is clamped to the last page, and an empty list lifts a negative index to 0.
          if ((j > 0) && (!entryMoved))
            ChapterPageNavigator.this.pageIndex = j - 1;
        }
        else if (j > 0)
        {
          if (ChapterPageNavigator.this.pageIndex > j - 1)
            ChapterPageNavigator.this.pageIndex = j - 1;
        }
        else if (ChapterPageNavigator.this.pageIndex < 0)
        {
          ChapterPageNavigator.this.pageIndex = 0;
        }
      }
      List<PageInfo> pages = ChapterPageNavigator.this.getPages();
      int k;
      if (pages == null)
        k = 0;
      else
        k = pages.size();
      if ((k > 0) && (pages.get(0).getPageType() == QDRichPageType.PAGE_TYPE_VOLUME))
        i = 1;
      // The same chapter came back with an added volume page in front: keep showing the same page
      if ((loadedChapterId == this.lastChapterId) && (k > 1) && (k > this.lastChapterCount) && (i != this.lastHasVolume))
        ChapterPageNavigator.this.pageIndex = Math.min(k - 1, ChapterPageNavigator.this.pageIndex + 1);
      this.lastChapterId = loadedChapterId;
      this.lastChapterCount = k;
      this.lastHasVolume = i;
      // A pending jump offset beats the plain index; locatePageByOffset clears it only when a page
      // matches.
      if (ChapterPageNavigator.this.pendingOffset > 0)
        ChapterPageNavigator.this.locatePageByOffset(ChapterPageNavigator.this.pendingOffset);
      else
        ChapterPageNavigator.this.loadCurrentPage();
      ChapterPageNavigator.this.updateFlags();
      ChapterPageNavigator.this.onPositionChange(loadedChapterId);
    }

    /**
     * Shows a loading placeholder at page 0 while text is fetched. The callback is told onPageEnd
     * after a chapter switch (loadPending) and onPageError after a jump.
     */
    @Override
    public void onLoadText(long loadedChapterId, String chapterName)
    {
      ChapterPageNavigator.this.pageIndex = 0;
      ChapterPageNavigator.this.currentPage = new PageInfo();
      ChapterPageNavigator.this.currentPage.setChapterName(chapterName);
      ChapterPageNavigator.this.currentPage.setChapterId(loadedChapterId);
      ChapterPageNavigator.this.currentPage.setPageType(QDRichPageType.PAGE_TYPE_LOADING);
      ChapterPageNavigator.this.currentPage.setCategory(QDPageCategory.PAGE_CATEGORY_QD);
      if (ChapterPageNavigator.this.callback != null)
      {
        if (ChapterPageNavigator.this.loadPending)
          ChapterPageNavigator.this.callback.onPageEnd();
        else
          ChapterPageNavigator.this.callback.onPageError();
      }
    }

    @Override
    public void onLoadError(String summary, int wordCount, long loadedChapterId, String chapterName)
    {
      ChapterPageNavigator.this.pageIndex = 0;
      ChapterPageNavigator.this.currentPage = new PageInfo();
      ChapterPageNavigator.this.currentPage.setChapterName(chapterName);
      ChapterPageNavigator.this.currentPage.setChapterId(loadedChapterId);
      ChapterPageNavigator.this.currentPage.setPageType(QDRichPageType.PAGE_TYPE_ERROR);
      ChapterPageNavigator.this.currentPage.setCategory(QDPageCategory.PAGE_CATEGORY_QD);
      ChapterPageNavigator.this.currentPage.setSummary(summary);
      ChapterPageNavigator.this.currentPage.setWordCount(wordCount);
      // If the chapter has cached pages, this replaces the error placeholder with cached page 0;
      // otherwise the error page stays current.
      ChapterPageNavigator.this.loadCurrentPage();
      ChapterPageNavigator.this.updateFlags();
      ChapterPageNavigator.this.onPositionChange(loadedChapterId);
    }
  }
}
