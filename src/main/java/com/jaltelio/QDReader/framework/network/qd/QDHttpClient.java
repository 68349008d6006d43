package com.jaltelio.QDReader.framework.network.qd;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.common.HttpClientBase;
import com.jaltelio.QDReader.framework.network.config.HttpConfig;
import com.jaltelio.QDReader.framework.network.qd.task.DownloadTask;
import com.jaltelio.QDReader.framework.network.qd.task.GetRequestTask;
import com.jaltelio.QDReader.framework.network.qd.task.HttpGetTask;
import com.jaltelio.QDReader.framework.network.qd.task.HttpPostTask;

import java.util.ArrayList;

/**
 * The active task list is static and shared by every client instance, so cancelByContext reaches
 * tasks from all clients.
 */
public class QDHttpClient extends HttpClientBase {

	/**
	 * Not synchronized; tasks are added on the caller thread and removed from the main-thread
	 * callbacks.
	 */
	private static ArrayList<TaggedTask> activeTasks = new ArrayList<TaggedTask>();
	private DownloadTask currentDownload;

	public static final class Builder {
		private HttpConfig config;

		public Builder() {
			this.config = new HttpConfig();
		}

		public Builder setCacheEnabled(boolean cacheEnabled) {
			this.config.cacheEnabled = cacheEnabled;
			return this;
		}

		public Builder setLazyInit(boolean lazyInit) {
			this.config.lazyInit = lazyInit;
			return this;
		}

		public Builder setKeepAlive(boolean keepAlive) {
			this.config.keepAlive = keepAlive;
			return this;
		}

		public QDHttpClient build() {
			return new QDHttpClient(this);
		}
	}

	private QDHttpClient(Builder builder) {
		this.config = builder.config;
	}

	/** async get */
	public void enqueueGet(String tag, String url, ResponseListener callback) {
		HttpGetTask getTask = new HttpGetTask(engine, url, tag, callback, config);
		getTask.setListener(responseHandler);
		// The tag is what cancelByContext matches against, so callers pass Context.toString() for
		// tasks tied to a screen.
		activeTasks.add(new TaggedTask(tag, getTask));
		ThreadPool.getInstance(config.threadPoolType).submit(getTask);
	}

	/** sync get */
	public QDHttpResp executeRequest(String url) {
		// The sync variants never register in activeTasks, so they cannot be cancelled by tag or
		// task.
		HttpGetTask getTask = new HttpGetTask(engine, config);
		getTask.setListener(responseHandler);
		return getTask.execute(null, url, 0);
	}

	/** async post without form values */
	public void enqueuePlain(String tag, String url, ResponseListener callback) {
		enqueuePost(tag, url, null, callback);
	}

	/** async post */
	public void enqueuePost(String tag, String url, ContentValues values, ResponseListener callback) {
		HttpPostTask postTask = new HttpPostTask(engine, tag, url, values, callback, config);
		postTask.setListener(responseHandler);
		activeTasks.add(new TaggedTask(tag, postTask));
		ThreadPool.getInstance(config.threadPoolType).submit(postTask);
	}

	/** sync post */
	public QDHttpResp executePost(String url, ContentValues values) {
		HttpPostTask postTask = new HttpPostTask(engine, config);
		postTask.setListener(responseHandler);
		return postTask.post(url, values);
	}

	/** sync post in bytes */
	public QDHttpResp executeBytesPost(String url, byte[] body) {
		HttpPostTask postTask = new HttpPostTask(engine, config);
		return postTask.postBytes(url, body);
	}

	/** sync post */
	public QDHttpResp executeFormPost(String url, ContentValues values, String bodyString) {
		HttpPostTask postTask = new HttpPostTask(engine, config);
		return postTask.postWithBody(url, values, bodyString);
	}

	/** async get through the cache-controlled get task */
	public void enqueueCachedGet(String tag, String url, ResponseListener callback) {
		// No response handler is set here, unlike the other async paths.
		GetRequestTask runnable = new GetRequestTask(engine, url, tag, callback, config);
		activeTasks.add(new TaggedTask(tag, runnable));
		ThreadPool.getInstance(config.threadPoolType).submit(runnable);
	}

	/** sync get returning the bitmap of the response, runs in same thread as the caller */
	public Bitmap loadBitmap(String url) {
		GetRequestTask clientTask = new GetRequestTask(engine, config);
		QDHttpResp rs = clientTask.fetch(url);
		if (rs != null) {
			return rs.getBitmap();
		} else {
			return null;
		}
	}

	/** async download */
	public void enqueueDownload(String tag, String url, ContentValues values, String targetFile, boolean overwrite,
			ResponseListener callback) {
		// These flags are written into the shared config object, so they leak into later requests
		// made with this client.
		config.overwrite = overwrite;
		config.useGet = true;
		// Only the latest async download is remembered; starting another replaces the one
		// cancelDownload can reach.
		currentDownload = new DownloadTask(engine, url, values, targetFile, callback, config);
		currentDownload.setListener(responseHandler);
		activeTasks.add(new TaggedTask(tag, currentDownload));
		ThreadPool.getInstance(config.threadPoolType).submit(currentDownload);
	}

	/** sync download */
	public QDHttpResp downloadSync(String url, String targetFile, boolean resume) {
		// The resume argument is not used; resuming depends on config.overwrite left by an earlier
		// call.
		config.useGet = true;
		DownloadTask clientTask = new DownloadTask(engine, url, targetFile, config);
		return clientTask.download();
	}

	/** sync download post Request */
	public QDHttpResp downloadSyncPost(String url, ContentValues values, String targetFile, boolean resume) {
		config.useGet = false;
		DownloadTask clientTask = new DownloadTask(engine, url, values, targetFile, config);
		return clientTask.download();
	}

	/**
	 * cancel the download task started by enqueueDownload
	 */
	public void cancelDownload() {
		if (currentDownload != null) {
			currentDownload.setCancelled(true);
		}
	}

	/**
	 * returns the cancelled flag of the download task started by enqueueDownload
	 */
	public boolean isDownloading() {
		// Returns the cancelled flag, so true means the download was cancelled, not that it is
		// running.
		return (currentDownload == null) ? false : currentDownload.isCancelled();
	}

	/** cancel task by task instance */
	public static void cancelByTask(Cancelable task) {
		try {
			// Iterates over a copy so removing from activeTasks inside the loop does not throw
			// ConcurrentModificationException.
			ArrayList<TaggedTask> removeList = new ArrayList<TaggedTask>();
			removeList.addAll(activeTasks);
			for (TaggedTask t : removeList) {
				if (t != null) {
					Cancelable x = t.getTask();
					// Matched by identity, not equals.
					if (x != null && x == task) {
						x.cancel();
						activeTasks.remove(t);
					}
				}
			}
			removeList.clear();
		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	/** cancel task by context */
	public static void cancelByContext(Context ctx) {
		try {
			// Tags are compared with the context's toString, so tasks must have been queued with
			// that same string.
			String tag = ctx.toString();
			ArrayList<TaggedTask> removeList = new ArrayList<TaggedTask>();
			removeList.addAll(activeTasks);
			for (TaggedTask t : removeList) {
				if (t != null && t.getTag().equals(tag)) {
					Cancelable x = t.getTask();
					// A null task in a matching entry throws and is swallowed by the catch, ending
					// the loop early.
					x.cancel();
					activeTasks.remove(t);
				}
			}
			removeList.clear();
		} catch (Exception e) {
			Logger.exception(e);
		}
	}
}
