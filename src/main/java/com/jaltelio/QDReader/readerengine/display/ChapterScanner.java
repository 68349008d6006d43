/*
 * Finds chapter titles in a plain text file by reading it in 2048-byte blocks and splitting each
 * block into lines at newline bytes suited to the detected charset. Short lines that begin with 第,
 * followed by a number and one of 章节卷回篇话, become Bookmark entries that record their byte offset.
 * Each match is also reported to an optional listener with a progress percent. The collected list
 * then goes to ChapterDao.replaceChapters, whose result is returned; with no matches the method
 * returns false without calling it.
 */
package com.jaltelio.QDReader.readerengine.display;

import com.jaltelio.QDReader.core.text.FileEncodingUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.config.ChapterDao;
import com.jaltelio.QDReader.readerengine.entity.bookmark.Bookmark;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描文本文件中的章节标题
 */
public class ChapterScanner {
	private File file = null;
	private String charset = null;
	private int bookId = 0;
	/**
	 * Never cleared, so repeated scan() calls add to the same list.
	 */
	private ArrayList<Bookmark> chapters = new ArrayList();
	private ChapterFoundListener listener;

	public ChapterScanner(String filePath, int bookId, ChapterFoundListener listener) {
		this.file = new File(filePath);
		this.bookId = bookId;
		this.listener = listener;
	}

	public boolean scan() throws Exception {
		if (this.charset == null)
			this.charset = FileEncodingUtil.getEncoding(this.file);
		// Matches 第, optional whitespace, 1 to 10 ASCII, full-width or Chinese numerals, optional
		// whitespace, then one of 章节卷回篇话, e.g. "第 12 章".
		Pattern pattern = Pattern.compile("[第][\\s]?[\\d〇零一二三四五六七八九十百千万０１２３４５６７８９]{1,10}[\\s]?[章节卷回篇话]");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			if (fis != null) {
				byte[] buffer = new byte[2048];
				// Used as the denominator of the progress percent.
				int totalLen = fis.available();
				int offset = 0;
				int len;
				while ((len = fis.read(buffer)) != -1) {
					// Shrinks the array to the bytes actually read, so the line loop stops at real
					// data.
					if (len < buffer.length)
						buffer = Arrays.copyOf(buffer, len);
					int ptr = 0;
					while (ptr < buffer.length) {
						int end = findLineEnd(buffer, ptr);
						// No newline found, so the rest of the block is treated as one line.
						if (end < 0) {
							end = buffer.length;
						}

						// Only lines of at most 100 bytes are decoded as title candidates.
						if ((end >= 0) && (end - ptr <= 100)) {
							byte[] temp = new byte[end - ptr];
							System.arraycopy(buffer, ptr, temp, 0, end - ptr);
							try {
								String content = new String(temp, this.charset).trim();

								content = content.replace("☆", "");
								content = content.replace("、", "");
								content = content.replace("　　", "");

								Matcher matcher = pattern.matcher(content);
								// Needs a pattern match somewhere in the line and the line itself
								// must start with 第.
								if ((matcher.find()) && (content.indexOf("第") == 0)) {
									Bookmark item = new Bookmark();
									item.BookId = this.bookId;
									item.ChapterName = content;
									// The absolute byte offset of the line start, e.g. the block
									// at offset 2048 with ptr 100 gives 2148.
									item.Position = (ptr + offset);

									this.chapters.add(item);

									if (this.listener != null) {
										// For example, Position 2148 in a 10000-byte file gives
										// 21.
										int percent = item.Position * 100 / totalLen;
										this.listener.onChapterFound(content.trim(), percent);
									}
								}

							} catch (UnsupportedEncodingException e) {
								Logger.exception(e);
							}

							// Steps past the newline, which is two bytes in UTF-16 and one byte
							// otherwise.
							if (("UTF-16LE".equals(this.charset)) || ("UTF-16BE".equals(this.charset))) {
								ptr = end + 2;
							} else
								ptr = end + 1;

						} else {
							// Jumps to the newline of the long line; the next pass sees a
							// zero-length line there and steps past it.
							ptr = end;
						}
					}

					offset += buffer.length;
				}
			}
		} catch (Exception ex) {
			Logger.exception(ex);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}

		return this.chapters.size() != 0 ? ChapterDao.replaceChapters(this.chapters, this.bookId) : false;
	}

	/**
	 * Returns the index of the first newline at or after from, or -1 if there is none. UTF-16LE
	 * needs the byte pair 10,0 and UTF-16BE needs 0,10, and the index points at the first byte of
	 * the pair. For any other charset a single byte 10 counts, and the final byte of the block is
	 * never checked.
	 */
	private int findLineEnd(byte[] buffer, int from) {
		int returnIndex = -1;
		if (this.charset.equals("UTF-16LE")) {
			for (int i = from; i < buffer.length; i++) {
				if (i < buffer.length - 1) {
					byte temp = buffer[i];
					byte temp2 = buffer[(i + 1)];
					if ((temp == 10) && (temp2 == 0)) {
						returnIndex = i;
						break;
					}
				}
			}
		} else if (this.charset.equals("UTF-16BE")) {
			for (int i = from; i < buffer.length; i++) {
				if (i < buffer.length - 1) {
					byte temp = buffer[i];
					byte temp2 = buffer[(i + 1)];
					if ((temp == 0) && (temp2 == 10)) {
						returnIndex = i;
						break;
					}
				}
			}
		} else {
			for (int i = from; i < buffer.length; i++)
				if ((i < buffer.length - 1) && (buffer[i] == 10)) {
					returnIndex = i;
					break;
				}
		}
		return returnIndex;
	}

	public static abstract interface ChapterFoundListener {
		public abstract void onChapterFound(String chapterName, int percent);
	}
}
