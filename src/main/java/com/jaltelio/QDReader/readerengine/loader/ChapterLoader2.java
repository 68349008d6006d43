/*
 * Loads a UMD book for display through a PageLayout pager. The first visibility change starts a
 * thread that parses the file, hands the bytes of the pager's current chapter to the pager, builds
 * the page and posts message 3. If the file is missing it posts message 1, which reports error
 * -20000 to the listener. Later visibility changes and reset() only rebuild the page. createPager
 * must run before any method that casts pager, and cancelPendingLoads() drops queued messages and
 * the reader so that the next visibility change parses the file again.
 */
package com.jaltelio.QDReader.readerengine.loader;

import android.os.Handler;
import android.os.Message;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.umd.ContentIndex;
import com.jaltelio.QDReader.readerengine.entity.umd.UmdReader;
import com.jaltelio.QDReader.readerengine.paging.PageLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;

public class ChapterLoader2 extends BaseLoader implements Handler.Callback {

	private PageInfo chapterData;
	private UmdReader bookFile;

	public ChapterLoader2(BookItem bookItem) {
		super(bookItem);
	}

	/**
	 * Message 1 means the file is missing, message 3 means loading finished, and any other message
	 * is left unhandled and returns false.
	 */
	@Override
	public boolean dispatchMessage(Message msg) {
		boolean dispatched = true;
		switch (msg.what) {
		case 1:
			if (readerListener != null) {
				readerListener.onLoadError(
						ErrorCode
								.getResultMessage(-20000),
						-20000, 0, null);
			}
			break;
		case 3:
			notifyLoaded();
			break;
		default:
			dispatched = false;
			break;
		}
		return dispatched;
	}

	@Override
	public void createPager(int width, int height) {
		pager = new PageLayout(width, height);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (readerListener != null) {
			readerListener.onLoadText(0, bookItem.BookName);
		}
		// The reader is null before the first load and after cancelPendingLoads().
		if (bookFile == null) {
			new RefreshThread(visible).start();
		} else {
			loadChapterData(visible);
		}
	}

	@Override
	public void reset() {
		loadChapterData(true);
		// Notifies through the handler, the same way a background load does.
		messageHandler.sendEmptyMessage(3);
	}

	public void notifyLoaded() {
		if (readerListener != null) {
			readerListener.onLoadStart(0);
		}
	}

	@Override
	public void cancelPendingLoads() {
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
		bookFile = null;
	}

	public void updateLayout(int width, int height) {
		((PageLayout) pager).setPosition(width, height);
	}

	/**
	 * Does nothing until createPager has set the pager.
	 */
	private void loadChapterData(boolean log) {
		if (pager != null) {
			chapterData = pager.createPage(log);
		}
	}

	public ContentIndex getCurrentPage() {
		return ((PageLayout) pager).getCurrentPosition();
	}

	public ContentIndex getPreviousPage() {
		return ((PageLayout) pager).getStartPosition();
	}

	/**
	 * Returns the pager's reader, not the bookFile field.
	 */
	public UmdReader getBookFile() {
		return ((PageLayout) pager).getChapters();
	}

	/**
	 * Returns 0 when the reader is not loaded or the chapter fails to decode.
	 */
	public int getPageByteLength(int chapeterIndex) {
		int length = 0;
		try {
			if (bookFile != null) {
				length = bookFile.loadChapter(chapeterIndex).length;
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return length;
	}

	public PageInfo getChapterData() {
		return chapterData;
	}

	private class RefreshThread extends Thread {
		private boolean refresh;

		public RefreshThread(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		public void run() {
			File bookReaderFile = new File(bookItem.FilePath);
			if (!bookReaderFile.exists()) {
				messageHandler.sendEmptyMessage(1);
			} else {
				bookFile = new UmdReader(bookReaderFile.getAbsolutePath());
				try {
					// Replaces bookItem with the metadata parsed from the file.
					bookItem = bookFile.parseBook();
					ContentIndex index = ((PageLayout) pager).getCurrentPosition();
					byte[] content = bookFile.loadChapter(index.chapterIndex);

					pager.setCharset("unicode");
					((PageLayout) pager).setBuffer(content, bookFile,
							index.chapterIndex);

				} catch (Exception e) {
					Logger.exception(e);
				}
				// Runs even if parsing threw, so message 3 is still sent and the page is built
				// from whatever the pager holds.
				loadChapterData(refresh);
				messageHandler.sendEmptyMessage(3);
			}
		}

	}

}
