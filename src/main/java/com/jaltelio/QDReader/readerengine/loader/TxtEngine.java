/*
 * Shows a plain text book by mapping the whole file into memory on a background thread and giving
 * the buffer and the detected charset to a TxtPaginator. onVisibilityChanged starts the mapping
 * when no buffer exists; otherwise it rebuilds the current page. The thread reports a missing file
 * or a finished page as codes 1 and 3, which dispatchMessage turns into listener calls.
 * cancelPendingLoads drops the buffer, so the next visibility change maps the file again.
 */
package com.jaltelio.QDReader.readerengine.loader;

import android.os.Handler;
import android.os.Message;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.FileEncodingUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.paging.TxtPaginator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class TxtEngine extends BaseLoader implements Handler.Callback
{
    /**
     * Null until MapFileThread maps the file, and null again after cancelPendingLoads.
     */
    private MappedByteBuffer mappedBuffer = null;
    private UiHandler handler = new UiHandler(this);
    /**
     * Charset name detected from the file once and reused on later mappings.
     */
    private String fileKey;
    /**
     * File length in bytes, set by the mapping thread.
     */
    private int fileSize;
    private PageInfo currentPage;

    public TxtEngine(BookItem bookItem)
    {
        super(bookItem);
    }

    @Override
    public boolean dispatchMessage(Message msg)
    {
        boolean handled = true;
        switch (msg.what)
        {
            // book file missing
            case 1:
                if (readerListener != null)
                    readerListener.onLoadError(ErrorCode.getResultMessage(-20000), -20000, 0L, null);
                break;
            // page built
            case 3:
                notifyLoaded();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void createPager(int w, int h)
    {
        pager = new TxtPaginator(w, h);
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        if (readerListener != null)
        {
            readerListener.onLoadText(0L, bookItem.BookName);
        }
        if (mappedBuffer == null)
        {
            // Runs on first use and after cancelPendingLoads; the listener is notified through
            // code 3 once the thread has built the page.
            new MapFileThread().start();
        } else
        {
            // The visible flag is passed on as the preferLastNnPageStart argument.
            buildPage(visible);
        }
    }

    @Override
    public void reset()
    {
        // Rebuilds the page synchronously, then posts code 3 so that notifyLoaded runs from the
        // handler.
        buildPage(true);
        handler.sendEmptyMessage(3);
    }

    public void notifyLoaded()
    {
        if (readerListener != null)
            readerListener.onLoadStart(0L);
    }

    private void buildPage(boolean preferLastNnPageStart)
    {
        if (pager != null)
            currentPage = pager.createPage(preferLastNnPageStart);
    }

    public void setLayoutSize(int width, int height)
    {
        ((TxtPaginator)pager).setPageOffsets(width, height);
    }

    public int getPageCount()
    {
        return ((TxtPaginator)pager).getStartPos();
    }

    public int getLineCount(int i)
    {
        return ((TxtPaginator)pager).getLineLength(i);
    }

    @Override
    public void cancelPendingLoads()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        // Dropping the buffer makes the next onVisibilityChanged map the file again.
        mappedBuffer = null;
    }

    private class MapFileThread extends Thread
    {
        @Override
        public void run()
        {
            File file = new File(bookItem.FilePath);
            if (!file.exists())
            {
                handler.sendEmptyMessage(1);
                return;
            }
            if(fileKey == null)
            {
                fileKey = FileEncodingUtil.getEncoding(file);
            }
            fileSize = (int) file.length();
            RandomAccessFile accessFile = null;
            try
            {
                accessFile = new RandomAccessFile(file, "r");
                // The mapping stays valid after the file is closed in the finally block, since a
                // FileChannel mapping does not depend on its channel. Failures are only logged.
                mappedBuffer = accessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            } catch (Exception e)
            {
                Logger.exception(e);
            } finally
            {
                if (accessFile != null)
                {
                    try
                    {
                        accessFile.close();
                    } catch (IOException e)
                    {
                        Logger.exception(e);
                    }
                }
            }
            pager.setCharset(fileKey);
            ((TxtPaginator)pager).setData(mappedBuffer, fileSize);
            // Builds preferring the last page start, then code 3 triggers notifyLoaded.
            buildPage(true);
            handler.sendEmptyMessage(3);
        }
    }

    public PageInfo getCurrentPage() {
        return currentPage;
    }

    public int getFileSize() {
        return fileSize;
    }

}
