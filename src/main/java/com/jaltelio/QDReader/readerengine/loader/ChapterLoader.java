/*
 * Loads chapters of an epub book and turns them into paged content. loadChapter returns true only
 * when PageCache already holds the chapter. If no parsed epub is registered for the book, a
 * CoverExtractor thread parses the file, registers it, posts message 2 to load the chapter, and
 * writes out a cover image for the shelf. Loaded chapter text comes back through mChapterCallback,
 * which paginates it into PageCache and then signals onLoadStart. createPager must run before any
 * content arrives, because saveChapterContent casts pager to EpubPaginator.
 */
package com.jaltelio.QDReader.readerengine.loader;

import android.os.Message;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.config.ChapterContentLoader;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.epub.ChapterSegment;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubNavPoint;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubParser;
import com.jaltelio.QDReader.readerengine.display.HtmlParser;
import com.jaltelio.QDReader.readerengine.paging.EpubPaginator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChapterLoader extends BaseLoader
{
  /**
   * The parsed book, also registered in ChapterContentLoader; CoverExtractor sets it from its own
   * thread.
   */
  private EpubParser epub;
  /**
   * The chapter id truncated to int, used both as the id and as the index for looking up the
   * chapter's nav point.
   */
  private int chapterIndex;
  private ChapterContentCallback mChapterCallback = new ChapterContentCallback()
  {
    @Override
    public void onStart()
    {
      if (ChapterLoader.this.readerListener != null)
      {
        EpubNavPoint navPoint = ChapterContentLoader.getInstance(ChapterLoader.this.bookId).getChapterItem(ChapterLoader.this.chapterIndex);
        // A chapter with no nav point gets an empty label instead of null.
        String label = navPoint == null ? "" : navPoint.label;
        ChapterLoader.this.readerListener.onLoadText(0L, label);
      }
    }

    @Override
    public void onChapterContent(ChapterContentItem item, long chapterId)
    {
      ChapterLoader.this.saveChapterContent(item.getChapterContent(), (int)chapterId);
    }

    @Override
    public void onFinished(boolean success)
    {
      ChapterLoader.this.notifyChapterLoaded();
    }

    @Override
    public void onError(String message, int code)
    {
      if (ChapterLoader.this.readerListener != null)
      {
        EpubNavPoint navPoint = ChapterContentLoader.getInstance(ChapterLoader.this.bookId).getChapterItem(ChapterLoader.this.chapterIndex);
        String label = navPoint == null ? "" : navPoint.label;
        ChapterLoader.this.readerListener.onLoadError(message, code, ChapterLoader.this.chapterIndex, label);
      }
    }

    @Override
    public void onErrorWithId(String message, long chapterId)
    {
    }
  };

  public ChapterLoader(BookItem bookItem)
  {
    super(bookItem);
  }

  @Override
  public boolean dispatchMessage(Message message)
  {
    boolean handled = true;
    switch (message.what)
    {
    // Message 1 comes from CoverExtractor when the file is missing; the listener gets error code
    // -20000 with chapter 0 and no label.
    case 1:
      if (this.readerListener != null)
        this.readerListener.onLoadError(ErrorCode.getResultMessage(-20000), -20000, 0L, null);
      break;
    // Message 2 is queued after the epub is parsed; it starts the content load from the handler
    // instead of the worker thread.
    case 2:
      int chapterId = message.arg1;
      ChapterContentLoader.getInstance(this.bookId).loadChapterContent(chapterId, this.mChapterCallback, this.messageHandler);
      break;
    default:
      // Returning false lets the handler treat any other message as unhandled.
      handled = false;
      break;
    }
    return handled;
  }

  @Override
  public void createPager(int width, int height)
  {
    this.pager = new EpubPaginator(width, height);
  }

  @Override
  public boolean loadChapter(long chapterId, boolean preload)
  {
    boolean loaded = false;
    this.chapterIndex = ((int)chapterId);
    this.epub = ChapterContentLoader.getInstance(this.bookId).getChapterData();
    // No parsed book yet means the first open, which needs the background parse; the result then
    // comes only through messages and callbacks.
    if (this.epub == null)
      new CoverExtractor((int)chapterId).start();
    else if (PageCache.getInstance().getChapterContent(chapterId, this.bookId) == null)
      ChapterContentLoader.getInstance(this.bookId).loadChapterContent((int)chapterId, this.mChapterCallback, this.messageHandler);
    else
      loaded = true;
    // Returns false on both load paths, because the content arrives later through
    // mChapterCallback.
    return loaded;
  }

  public void notifyChapterLoaded()
  {
    if (this.readerListener != null)
      this.readerListener.onLoadStart(this.chapterIndex);
  }

  @Override
  public void cancelPendingLoads()
  {
    // Passing null removes every pending message and callback, including a queued message 2.
    if (this.messageHandler != null)
      this.messageHandler.removeCallbacksAndMessages(null);
  }

  private void saveChapterContent(String content, int chapterId)
  {
    // Any older entry for this chapter is dropped before the content is rebuilt.
    PageCache.getInstance().removeChapterContent(chapterId, this.bookId);
    ChapterContent chapterContent = new ChapterContent();
    chapterContent.setChapterId((long)chapterId);
    // The chapter HTML is wrapped in a one-element list because parseHtml takes a list of
    // documents.
    ArrayList<String> htmlList = new ArrayList<>();
    htmlList.add(content);
    ArrayList<ChapterSegment> segments = HtmlParser.parseHtml(htmlList);
    ((EpubPaginator)this.pager).setPageItems(segments);
    ((EpubPaginator)this.pager).setSource(this.epub);
    EpubNavPoint navPoint = ChapterContentLoader.getInstance(this.bookId).getChapterItem(this.chapterIndex);
    String label = navPoint == null ? "" : navPoint.label;
    // The chapter id and label go to the paginator, and the pages it returns become the content's
    // lines.
    chapterContent.setLines(this.pager.paginate(null, chapterId, label));
    PageCache.getInstance().putChapterContent(chapterId, this.bookId, chapterContent);
  }

  // Opens the epub, requests the chapter and saves the cover image for the shelf.
  private class CoverExtractor extends Thread
  {
    private int chapterId;

    public CoverExtractor(int chapterId)
    {
      this.chapterId = chapterId;
    }

    @Override
    public void run()
    {
      String path = ChapterLoader.this.bookItem.FilePath;
      // A missing file posts message 1, so the listener gets an error instead of waiting.
      if (!new File(path).exists())
      {
        ChapterLoader.this.messageHandler.sendEmptyMessage(1);
        return;
      }
      ChapterLoader.this.epub = new EpubParser(path);
      if (ChapterLoader.this.epub == null)
      {
        ChapterLoader.this.messageHandler.sendEmptyMessage(1);
        return;
      }
      ChapterContentLoader.getInstance(ChapterLoader.this.bookId).setChapterData(ChapterLoader.this.epub);
      // The chapter request is posted before the cover work, so opening the chapter doesn't wait
      // on copying the cover.
      Message message = ChapterLoader.this.messageHandler.obtainMessage();
      message.what = 2;
      message.arg1 = this.chapterId;
      ChapterLoader.this.messageHandler.sendMessage(message);
      if (TextUtils.isEmpty(ChapterLoader.this.bookItem.BookName))
      {
        // An empty book name is taken from the file name; for example, "/books/Sample.epub"
        // becomes "Sample".
        String bookName = path.substring(path.lastIndexOf("/") + 1).replace(".epub", "");
        ChapterLoader.this.bookItem.BookName = bookName;
      }
      if (!new File(ChapterLoader.this.bookItem.Cover).exists())
      {
        // A millisecond timestamp gives each new cover file its own name under the cover
        // directory.
        ChapterLoader.this.bookItem.Cover = (StoragePaths.getCoverPath() + System.currentTimeMillis() + ".jpg");
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try
        {
          inputStream = ChapterLoader.this.epub.getImageStream(ChapterLoader.this.epub.coverId);
          if (inputStream != null)
          {
            outputStream = new FileOutputStream(new File(ChapterLoader.this.bookItem.Cover));
            // The cover stream is copied in 4096-byte chunks until read returns -1 at end of
            // stream.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1)
              outputStream.write(buffer, 0, read);
            outputStream.flush();
          }
        }
        catch (IOException ioException)
        {
          Logger.exception(ioException);
          // After a copy error, the cover is set to empty, and that empty value is what gets
          // written to the shelf.
          ChapterLoader.this.bookItem.Cover = "";
        }
        finally
        {
          try
          {
            if (inputStream != null)
              inputStream.close();
            if (outputStream != null)
              outputStream.close();
          }
          catch (IOException ioException)
          {
            Logger.exception(ioException);
          }
        }
        // The shelf is updated after every copy attempt, including one where the epub returned no
        // cover stream.
        BookShelfManager.getInstance().updateBookInfo(ChapterLoader.this.bookItem.BookId, ChapterLoader.this.bookItem.BookName, ChapterLoader.this.bookItem.Author, ChapterLoader.this.bookItem.Cover);
      }
    }
  }
}
