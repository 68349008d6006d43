/*
 * Carries one request's outcome: a success flag, status and sub codes, text data, elapsed time, an
 * optional bitmap, the raw Response and a tag. Success as reported by isSuccess needs both the
 * flag and usable content. toJson may downgrade the object to a failure.
 */
package com.jaltelio.QDReader.framework.network.qd;

import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.network.support.ErrorMessages;

import okhttp3.Response;

import org.json.JSONObject;

/** response including elapsed time */
public class QDHttpResp {
	private boolean success;
	private int code;
	private int subCode;
	private String data;
	/**
	 * -1 means not measured; only the five-argument constructor sets it.
	 */
	private long elapsed = -1;
	private Bitmap bitmap;
	private Response response;
	private String tag;

	public QDHttpResp() {
		
	}
	
	public QDHttpResp(boolean s) {
		success = s;
	}
	
	public QDHttpResp(boolean s, int statusCode) {
		success = s;
		this.code = statusCode;
	}

	public QDHttpResp(boolean s, int statusCode, int subCode, String d, long e) {
		success = s;
		code = statusCode;
		data = d;
		this.subCode = subCode;
		elapsed = e;
	}
	
	public QDHttpResp(boolean s, Bitmap b, String tag) {
		success = s;
		bitmap = b;
		this.tag = tag;
	}
	
	public boolean isSuccess() {
		boolean validBitmap = bitmap != null && (!bitmap.isRecycled());	
		// For example, new QDHttpResp(true, 200) reports false because it holds neither data nor a
		// bitmap.
		return success && ((data != null && data.length() > 0) || validBitmap);
	}

	public int getCode() {
		return code;
	}
	
	public String getData() {
		return data;
	}
	
	/**
	 * On null or unparsable data this returns null and mutates the object, so isSuccess becomes
	 * false and getErrorMessage maps code -10006.
	 */
	public JSONObject toJson() {
		JSONObject obj = null;
		if (data == null) {
			success = false;
			code = -10006;
		} else {
			try {
				obj = new JSONObject(data);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				success = false;
				code = -10006;
			}
		}
		return obj;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public int getSubCode() {
		return subCode;
	}

	public long getElapsed() {
		return elapsed;
	}

	public String getTag() {
		return tag;
	}
	
	public String getErrorMessage() {
		return ErrorMessages.getErrorMessage(code);
	}
}
