package com.jaltelio.QDReader.framework.network.qd;

/** asynchronous listeners */
public abstract class ResponseListener extends HttpListenerBase {

	/**
	 * Callbacks are delivered on the main thread except where noted otherwise.
	 */
	public ResponseListener() {
		super();
	}

	/** called on the main thread when the task starts running */
	public void onStart() {}
	
	/** called during downloading */
	public void onProgress(long total, long progress) {}
	
	/** called before connection is made */
	public void onPrepare() {}
	
	/** called on the worker thread when a response is returned */
	public void onResponse(QDHttpResp resp) {}
	
	public void onCancel() {}
	
	/** called on succeeded */
	public abstract void onSuccess(QDHttpResp rs);
	
	/** called on failed */
	public abstract void onFailure(QDHttpResp rs);
}
