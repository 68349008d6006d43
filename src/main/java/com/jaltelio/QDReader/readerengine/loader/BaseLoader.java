/*
 * Base for chapter loaders: it holds the book id and item, a paginator, a load callback, and a
 * UiHandler that calls back into this object. handleMessage sends every handler message to the
 * subclass's dispatchMessage, so subclasses can post work to themselves through messageHandler.
 * Subclasses must supply pager creation, message dispatch and cancellation; the other hooks do
 * nothing by default, and loadChapter returns false.
 */
package com.jaltelio.QDReader.readerengine.loader;

import android.os.Handler;
import android.os.Message;

import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.readerengine.callback.LoadCallback;
import com.jaltelio.QDReader.readerengine.paging.BasePaginator;

public abstract class BaseLoader
  implements Handler.Callback
{
  protected BookItem bookItem;
  protected long bookId;
  protected BasePaginator pager;
  protected LoadCallback readerListener;
  protected UiHandler messageHandler;

  public BaseLoader(long bookId)
  {
    this.bookId = bookId;
    // The handler is built with this as its callback, so messages it delivers reach
    // dispatchMessage.
    this.messageHandler = new UiHandler(this);
  }

  public BaseLoader(BookItem bookItem)
  {
    this.bookItem = bookItem;
    // The BookItem constructor reads QDBookId right away, so the item must not be null.
    this.bookId = bookItem.QDBookId;
    this.messageHandler = new UiHandler(this);
  }

  public abstract void cancelPendingLoads();

  public abstract void createPager(int width, int height);

  public abstract boolean dispatchMessage(Message message);

  @Override
  public boolean handleMessage(Message message)
  {
    return dispatchMessage(message);
  }

  public boolean loadChapter(long chapterId, boolean preload)
  {
    // false means the chapter is not ready yet; subclasses return true when content is already
    // available.
    return false;
  }

  public void loadChapter(long chapterId, boolean preload, ChapterContentCallback callback)
  {
  }

  public void onVisibilityChanged(boolean visible)
  {
  }

  public void prefetchChapter(long chapterId, boolean preload)
  {
  }

  public void reset()
  {
  }

  public void setReaderListener(LoadCallback readerListener)
  {
    this.readerListener = readerListener;
  }
}
