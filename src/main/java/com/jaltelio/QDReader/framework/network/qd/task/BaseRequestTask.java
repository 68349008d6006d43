package com.jaltelio.QDReader.framework.network.qd.task;

import com.jaltelio.QDReader.framework.network.HttpEngine;
import com.jaltelio.QDReader.framework.network.common.ResponseHandler;
import com.jaltelio.QDReader.framework.network.config.HttpConfig;
import com.jaltelio.QDReader.framework.network.qd.Cancelable;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

/**
 * Base for tasks that run on the thread pool and report through a ResponseListener.
 */
public abstract class BaseRequestTask implements Cancelable, Runnable {

	protected HttpEngine client;
	protected HttpConfig config;
	protected ResponseHandler listener;
	protected ResponseListener callback;
	protected String target;
	protected String url;

	public BaseRequestTask(HttpEngine p, HttpConfig config) {
		this.client = p;
		this.config = config;
	}

	/** async http request */
	public BaseRequestTask(HttpEngine p, String url, String targetFile, ResponseListener cb, HttpConfig config) {
		this.client = p;
		this.config = config;
		this.callback = cb;
		this.target = targetFile;
		this.url = url;
	}

	/**
	 * Cancelling only nulls the callbacks; the network call in progress keeps running and its
	 * result is dropped.
	 */
	@Override
	public void cancel() {
		callback = null;
		listener = null;
	}

	public void setListener(ResponseHandler l) {
		listener = l;
	}
}
