/*
 * Shared base for request tasks, holding the network client, the shared options, two listeners,
 * the URL and a target string. Subclasses run on a pool thread through run or synchronously
 * through their own request methods. cancel only detaches the listeners, so work in progress
 * continues but its results are no longer delivered.
 */
package com.jaltelio.QDReader.framework.network.qd.task;

import com.jaltelio.QDReader.framework.network.NetworkClient;
import com.jaltelio.QDReader.framework.network.common.ResponseCallback;
import com.jaltelio.QDReader.framework.network.qd.Cancelable;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.network.support.RequestOptions;

public abstract class BaseRequestTask implements Cancelable, Runnable {

	protected NetworkClient client;
	protected RequestOptions config;
	/**
	 * Set through setListener; DownloadTask passes it the raw Response before reading the body.
	 */
	protected ResponseCallback listener;
	protected ResponseListener callback;
	/**
	 * DownloadTask uses this as the destination file path; GetRequestTask sets it as the request
	 * tag.
	 */
	protected String target;
	protected String url;

	public BaseRequestTask(NetworkClient p, RequestOptions config) {
		this.client = p;
		this.config = config;
	}

	/** async http request */
	public BaseRequestTask(NetworkClient p, String url, String targetFile, ResponseListener cb, RequestOptions config) {
		this.client = p;
		this.config = config;
		this.callback = cb;
		this.target = targetFile;
		this.url = url;
	}

	@Override
	public void cancel() {
		// Subclasses check callback for null before each delivery, so clearing it suppresses the
		// remaining callbacks.
		callback = null;
		listener = null;
	}

	public void setListener(ResponseCallback l) {
		listener = l;
	}
}
