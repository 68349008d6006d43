/*
 * Appends debug lines to per-day, per-tag text files off the calling thread. write puts a LogEntry
 * on a shared Vector queue. enqueue submits a drain task to a ThreadPool when none is running;
 * that task flushes entries from the head in arrival order until the queue is empty, then clears
 * the writing flag. Each flush opens its file, appends to it and closes it, so no file stays open
 * between entries.
 */
package com.jaltelio.QDReader.component.statistics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * 存储本地日志
 */
public class FileLogger {

	private static Vector<LogEntry> entries = new Vector<LogEntry>();
	/**
	 * True while a drain task is queued or running. enqueue checks it to avoid submitting a second
	 * task.
	 */
	private static boolean writing = false;
	/**
	 * @param tag console tag
	 * @param message debug output
	 */
	public static void write(String tag, String message) {
		enqueue("d", tag, message);
	}

	private static void enqueue(String level, String tag, String message) {
		entries.add(new LogEntry(level, tag, message));
		if (!writing) {
			writing = true;
			Runnable r = new Runnable() {
				@Override
				public void run() {
					while (entries.size() > 0) {
						try {
							// The head entry is removed only after flush returns, so entries are
							// written in the order they were added.
							LogEntry entry = entries.get(0);
							entry.flush();
							entries.remove(0);
						} catch (Exception e) {
							Logger.exception(e);
						}
					}
				writing = false;
				}
			};
			
			ThreadPool.getInstance(4).submit(r);
		}
		
	}
	
	private static class LogEntry {
		
		private String level;
		private String tag;
		private String message;
		
		public LogEntry(String level, String tag, String message) {
			this.level = level;
			this.tag = tag;
			this.message = message;
		}
		
		public void flush() {
			try {
				Date date = new Date();
				
				String fileSuffix = FormatUtils.formatDateYmd(date);
				
				StringBuilder sb = new StringBuilder();
				sb.append(DateFormatUtil.formatDateTime(date.getTime()));
				sb.append("    ");
				sb.append(level);
				sb.append("    ");
				sb.append(tag);
				sb.append("    ");
				sb.append(message);
				// Each line holds the timestamp, level, tag and message, separated by four spaces
				// and ended with \r\n.
				sb.append("\r\n");
				
				String dirPath = StoragePaths.getLogDir();
				// There is one file per day and tag: the formatDateYmd date, then "_", the tag and
				// "_log.txt", placed after the log directory path.
				File file = new File(dirPath + fileSuffix + "_" + tag + "_log.txt");
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}

				// true opens the file in append mode, so earlier entries for the same day and tag
				// are kept.
				FileWriter fw = new FileWriter(file, true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(sb.toString());
				// newLine adds the platform line separator after the \r\n already written, which
				// leaves a blank line between entries.
				bw.newLine();
				bw.close();
				fw.close();
			} catch (Exception e) {
				// Errors are printed and swallowed, so a failed write drops only this entry.
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
