/*
 * Performs a GET and turns the response into a QDHttpResp through ResponseParser.parseBitmap. When
 * config.networkAllowed is false, the request may only be answered from cache. run posts onStart,
 * calls fetch, delivers onResponse on the worker thread for successes only, then posts onSuccess
 * or onFailure and unregisters the task.
 */
package com.jaltelio.QDReader.framework.network.qd.task;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.network.NetworkClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.network.parser.ResponseParser;
import com.jaltelio.QDReader.framework.network.support.RequestOptions;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequestTask extends BaseRequestTask {

	public GetRequestTask(NetworkClient p, RequestOptions config) {
		super(p, config);
	}

	/** async get request */
	public GetRequestTask(NetworkClient p, String url, String targetFile, ResponseListener cb, RequestOptions config) {
		super(p, url, targetFile, cb, config);
	}

	@Override
	public void run() {
		// Posted whether or not a callback exists; the null check happens on the handler thread.
		this.client.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
			}
		});
		if (callback != null) {
			callback.onPrepare();
		}

		final QDHttpResp resp = fetch(url);
		if (callback != null) {

			if (resp.isSuccess()) {
				// Unlike DownloadTask, onResponse is called only for successful responses.
				callback.onResponse(resp);
			}

			this.client.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						if (resp.isSuccess())
							callback.onSuccess(resp);
						else
							callback.onFailure(resp);

						// Unregisters this task and clears its listeners after delivery.
						QDHttpClient.cancelByTask(GetRequestTask.this);
					}
				}
			});
		}
	}

	public QDHttpResp fetch(String url) {
		Request request;
		CacheControl.Builder cacheBuilder = new CacheControl.Builder();
		// without network access only cached responses are accepted
		if (!config.networkAllowed) {
			cacheBuilder.onlyIfCached();
		}
		try {
			// A malformed URL makes the builder throw IllegalArgumentException, which becomes code
			// -20063. target is attached as the request tag.
			request = new Request.Builder().cacheControl(cacheBuilder.build()).url(url).tag(target).get().build();
		} catch (IllegalArgumentException e) {
			ThrowableExtension.printStackTrace(e);

			return new QDHttpResp(false, -20063);
		}
		QDHttpResp ds;
		try {
			Call call = client.getClient().newCall(request);

			Response response = call.execute();
			// The URL is passed along to the parser together with the response.
			ds = ResponseParser.parseBitmap(url, response);

		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			ds = ResponseParser.fromException(e);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// Non-I/O exceptions map to -10001, so fetch returns a response object on every path.
			ds = new QDHttpResp(false, -10001);
		}
		return ds;
	}
}
