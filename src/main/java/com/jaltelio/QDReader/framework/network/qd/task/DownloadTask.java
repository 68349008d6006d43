/*
 * Downloads a URL into target plus ".temp", then renames the temp file to target once the byte
 * count checks out. A leftover temp file is resumed with a Range header unless config.overwrite is
 * set. run wraps download with listener calls split between the worker thread and the client's
 * handler. Progress goes through one reused ProgressUpdater posted to that handler, and the
 * cancelled flag stops the copy loop.
 */
package com.jaltelio.QDReader.framework.network.qd.task;

import android.content.ContentValues;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.network.NetworkClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.network.parser.ResponseParser;
import com.jaltelio.QDReader.framework.network.support.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends BaseRequestTask {

	private ContentValues formValues;
	/**
	 * This flag is separate from cancel(): only setCancelled changes it, and the copy loop reads
	 * it.
	 */
	private boolean cancelled;

	/**
	 * A synchronous constructor with no callback; formValues stays null, so a POST sends an empty
	 * form.
	 */
	public DownloadTask(NetworkClient p, String url, String targetFile, RequestOptions config) {
		super(p, config);
		this.url = url;
		target = targetFile;
	}

	/** post http request */
	public DownloadTask(NetworkClient p, String url, ContentValues values, String targetFile, RequestOptions config) {
		super(p, config);
		this.url = url;
		target = targetFile;
		formValues = values;
	}

	public DownloadTask(NetworkClient p, String url, ContentValues values, String targetFile, ResponseListener cb,
			RequestOptions config) {
		super(p, url, targetFile, cb, config);
		formValues = values;
	}

	@Override
	public void run() {
		if (callback != null) {
			// onStart is posted to the handler while onPrepare runs right away on this worker
			// thread, so onPrepare can run first.
			this.client.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onStart();
					}
				}
			});
			callback.onPrepare();
		}
		final QDHttpResp resp = download();

		if (callback != null) {
			// onResponse runs on the worker thread; onSuccess or onFailure follow on the handler
			// thread.
			callback.onResponse(resp);
			this.client.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						if (resp.isSuccess())
							callback.onSuccess(resp);
						else
							callback.onFailure(resp);

						// Removes this task from the static registry and clears its listeners
						// after delivery.
						QDHttpClient.cancelByTask(DownloadTask.this);
					}
				}
			});

		}
	}

	public QDHttpResp download() {
		Request request;
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		if (config.useGet) {
			// for GET, no post values added
		} else {
			FormBody.Builder formBuilder = new FormBody.Builder();
			if (formValues != null) {
				for (String k : formValues.keySet()) {
					// addEncoded expects names and values that are already URL-encoded; nothing is
					// encoded here.
					formBuilder.addEncoded(k, formValues.getAsString(k));
				}
			}
			builder.post(formBuilder.build());
		}
		// Asks for an unencoded body so that file offsets and byte counts match the Range request.
		builder.header("Accept-Encoding", "identity");
		// Always goes to the network, bypassing any HTTP cache.
		builder.cacheControl(CacheControl.FORCE_NETWORK);

		File file = new File(target + ".temp");
		// delete original file and download in one go
		if (config.overwrite) {
			File orig = new File(target);
			orig.delete();
		}
		// 如果temp中有文件，尝试续传
		if (config.overwrite || (!file.isFile()) || (!file.exists())) {
			// The temp file is discarded when overwriting or when it is not a regular file.
			// Otherwise, 4096 existing bytes produce the header bytes=4096-.
			file.delete();
		} else {
			long offset = file.length();
			if (offset > 0) {
				builder.header("RANGE", "bytes=" + offset + "-");
			}
		}

		request = builder.build();

		OutputStream stream = null;
		ProgressUpdater updater = new ProgressUpdater();

		try {
			Call call = client.getClient().newCall(request);

			Response response = call.execute();

			if (listener != null) {
				// The listener sees the response before the body is read.
				listener.onResponse(response, callback);
			}

			if (!response.isSuccessful()) {
				if (response.code() == -10013) {
					file.delete();
				}
				// A non-2xx answer is returned as parsed by ResponseParser and no body is written.
				return ResponseParser.parseResponse(response);
			} else {
				byte[] buf = new byte[1024];
				int n = 0;
				// Only a partial-content answer continues the temp file; a full body replaces it.
				long readBytes = response.code() == 206 ? file.length() : 0;

				// Appends only when resuming; otherwise the temp file is truncated.
				stream = new FileOutputStream(file, readBytes > 0);
				InputStream instream = response.body().byteStream();
				// Total is existing bytes plus the remaining body; for 4096 on disk and 10000
				// left, 14096. An unknown length of -1 reads until the stream ends.
				long contentLength = response.body().contentLength();
				long length = readBytes + contentLength;
				// -1 signals an unknown total to onProgress.
				updater.total = contentLength < 0 ? -1 : length;
				// The same updater object is posted each time, and each run reads the fields at
				// that moment, so the handler may skip intermediate values.
				client.getHandler().post(updater);
				// The loop also stops when read returns 0 or -1.
				while ((contentLength < 0 || readBytes < length) && (n = instream.read(buf, 0, buf.length)) > 0) {
					if (cancelled) {
						// The temp file stays on disk, so a later non-overwrite download can
						// resume from it.
						return new QDHttpResp(false, -10011);
					} else {
						stream.write(buf, 0, n);
						readBytes += n;
						updater.downloaded = readBytes;
						client.getHandler().post(updater);
					}
				}
				// With 14096 expected and the stream ending at 12000, the temp file is deleted and
				// code -10010 is returned.
				if (contentLength >= 0 && readBytes != length) {
					file.delete();
					return new QDHttpResp(false, -10010); 
				} else {
					File realFile = new File(target);
					file.renameTo(realFile);
					// Sub code 2 and data "ok" make isSuccess report true.
					return new QDHttpResp(true, 200, 2, "ok", -1);
				}
			}
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			// I/O failures are translated by ResponseParser; any other exception becomes code
			// -10001.
			return ResponseParser.fromException(e);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return new QDHttpResp(false, -10001);
		} finally {
			// Removes queued progress posts so onProgress is not called after the method returns.
			client.getHandler().removeCallbacks(updater);
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {	
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Fields are written on the worker thread and read when the handler runs this.
	 */
	private class ProgressUpdater implements Runnable {
		public long total;
		public long downloaded;

		@Override
		public void run() {
			if (callback != null) {
				callback.onProgress(total, downloaded);
			}
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
