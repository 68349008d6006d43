/*
 * Issues HTTP requests by building one task per call over the inherited client and options.
 * Asynchronous calls register the task under a tag in a static list and submit it to the
 * ThreadPool chosen by options.threadPoolType. Synchronous calls run the task's request method on
 * the caller's thread and return its QDHttpResp. Tasks leave the list when cancelled by instance
 * or by a context's toString tag. Every task from one client shares that client's single
 * RequestOptions object, which the download methods modify before each request.
 */
package com.jaltelio.QDReader.framework.network.qd;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.common.NetworkBase;
import com.jaltelio.QDReader.framework.network.qd.task.DownloadTask;
import com.jaltelio.QDReader.framework.network.qd.task.GetRequestTask;
import com.jaltelio.QDReader.framework.network.qd.task.GetRequestTask2;
import com.jaltelio.QDReader.framework.network.qd.task.PostRequestTask;
import com.jaltelio.QDReader.framework.network.support.RequestOptions;

import java.util.ArrayList;

public class QDHttpClient extends NetworkBase {

	/**
	 * Static, so it is shared by every client instance. The shown tasks remove themselves through
	 * cancelByTask after delivering their result on the handler thread.
	 */
	private static ArrayList<TaggedTask> activeTasks = new ArrayList<TaggedTask>();
	/**
	 * Only the most recent enqueueDownload task is kept; a second call replaces it, so
	 * cancelDownload then reaches only the newer one.
	 */
	private DownloadTask currentDownload;

	/**
	 * Collects all flags into one RequestOptions, and build passes that same object to the client.
	 */
	public static final class Builder {
		private RequestOptions config;

		public Builder() {
			this.config = new RequestOptions();
		}

		public Builder setCacheEnabled(boolean cacheEnabled) {
			this.config.cacheEnabled = cacheEnabled;
			return this;
		}

		public Builder setLazyLoad(boolean lazyInit) {
			this.config.lazyInit = lazyInit;
			return this;
		}

		/** the second switch: false sends get requests with no-cache */
		public Builder setFlagB(boolean followRedirects) {
			this.config.followRedirects = followRedirects;
			return this;
		}

		/** the third switch */
		public Builder setFlagC(boolean logEnabled) {
			this.config.logEnabled = logEnabled;
			return this;
		}

		/** true sends get requests with no-store, so no cached copy is used */
		public Builder setForceRefresh(boolean forceNetwork) {
			this.config.forceNetwork = forceNetwork;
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
		// The client keeps the builder's RequestOptions instance itself, not a copy, so later
		// writes by the download methods change that object too.
		this.options = builder.config;
	}

	/** async get */
	public void enqueueGet(String tag, String url, ResponseListener callback) {
		GetRequestTask2 getTask = new GetRequestTask2(client, url, tag, callback, options);
		getTask.setListener(responseCallback);
		// The tag lets cancelByContext find this task when the tag equals a context's toString
		// value.
		activeTasks.add(new TaggedTask(tag, getTask));
		ThreadPool.getInstance(options.threadPoolType).submit(getTask);
	}

	/** sync get */
	public QDHttpResp executeRequest(String url) {
		GetRequestTask2 getTask = new GetRequestTask2(client, options);
		getTask.setListener(responseCallback);
		// Runs on the caller's thread and blocks until the task returns.
		return getTask.getWithCache(null, url, 0);
	}

	/** async post without form values */
	public void enqueuePlain(String tag, String url, ResponseListener callback) {
		// Delegates with null form values.
		enqueuePost(tag, url, null, callback);
	}

	/** async post */
	public void enqueuePost(String tag, String url, ContentValues values, ResponseListener callback) {
		PostRequestTask postTask = new PostRequestTask(client, tag, url, values, callback, options);
		postTask.setListener(responseCallback);
		activeTasks.add(new TaggedTask(tag, postTask));
		ThreadPool.getInstance(options.threadPoolType).submit(postTask);
	}

	/** sync post */
	public QDHttpResp executePost(String url, ContentValues values) {
		PostRequestTask postTask = new PostRequestTask(client, options);
		postTask.setListener(responseCallback);
		return postTask.postForm(url, values);
	}

	/** sync post in bytes */
	public QDHttpResp executeBytesPost(String url, byte[] body) {
		PostRequestTask postTask = new PostRequestTask(client, options);
		// No setListener call here, unlike executePost, so this task's listener stays null.
		return postTask.postBytes(url, body);
	}

	/** sync post */
	public QDHttpResp executeFormPost(String url, ContentValues values, String bodyString) {
		PostRequestTask postTask = new PostRequestTask(client, options);
		return postTask.postMultipart(url, values, bodyString);
	}

	/** async get through the cache-controlled get task */
	public void enqueueCachedGet(String tag, String url, ResponseListener callback) {
		// No listener is set; the shown GetRequestTask never reads one.
		GetRequestTask runnable = new GetRequestTask(client, url, tag, callback, options);
		activeTasks.add(new TaggedTask(tag, runnable));
		ThreadPool.getInstance(options.threadPoolType).submit(runnable);
	}

	/** sync get returning the bitmap of the response, runs in same thread as the caller */
	public Bitmap loadBitmap(String url) {
		// This runs on the caller's thread and returns whatever bitmap the response carries, which
		// may be null.
		GetRequestTask clientTask = new GetRequestTask(client, options);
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
		// The task holds these same options and reads overwrite and useGet only when download runs
		// on the worker thread. They must stay unchanged until then.
		options.overwrite = overwrite;
		options.useGet = true;
		currentDownload = new DownloadTask(client, url, values, targetFile, callback, options);
		currentDownload.setListener(responseCallback);
		activeTasks.add(new TaggedTask(tag, currentDownload));
		ThreadPool.getInstance(options.threadPoolType).submit(currentDownload);
	}

	/** sync download */
	public QDHttpResp downloadSync(String url, String targetFile, boolean resume) {
		// Resuming is carried to the task through config.overwrite.
		options.overwrite = !resume;
		options.useGet = true;
		DownloadTask clientTask = new DownloadTask(client, url, targetFile, options);
		return clientTask.download();
	}

	/** sync download post Request */
	public QDHttpResp downloadSyncPost(String url, ContentValues values, String targetFile, boolean resume) {
		// Only useGet is set here; overwrite keeps whatever value the last download call left on
		// the shared options.
		options.useGet = false;
		DownloadTask clientTask = new DownloadTask(client, url, values, targetFile, options);
		return clientTask.download();
	}

	/**
	 * cancel the download task started by enqueueDownload
	 */
	public void cancelDownload() {
		if (currentDownload != null) {
			// The download loop checks this flag once per buffer read and then returns code
			// -10011.
			currentDownload.setCancelled(true);
		}
	}

	/**
	 * returns the cancelled flag of the download task started by enqueueDownload
	 */
	public boolean isDownloading() {
		// True once cancelDownload has run; false when no download was ever enqueued.
		return (currentDownload == null) ? false : currentDownload.isCancelled();
	}

	/** cancel task by task instance */
	public static void cancelByTask(Cancelable task) {
		try {
			ArrayList<TaggedTask> removeList = new ArrayList<TaggedTask>();
			// Iterates over a copy so that removing from activeTasks inside the loop does not
			// throw ConcurrentModificationException.
			removeList.addAll(activeTasks);
			for (TaggedTask t : removeList) {
				if (t != null) {
					Cancelable x = t.getTask();
					// Matches by identity, so every entry holding this exact instance is cancelled
					// and removed.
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
			// A null ctx throws inside the try and is only logged.
			String tag = ctx.toString();
			ArrayList<TaggedTask> removeList = new ArrayList<TaggedTask>();
			removeList.addAll(activeTasks);
			for (TaggedTask t : removeList) {
				if (t != null && t.getTag().equals(tag)) {
					Cancelable x = t.getTask();
					// cancel only clears the task's listeners; a running DownloadTask keeps
					// transferring, because its cancelled flag is separate.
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
