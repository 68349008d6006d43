/*
 * Reads the body of each response that is not content-encoded and looks printable, and hands it as
 * text to the ContentHolder's listener after the rest of the chain has run. The response itself is
 * returned unchanged. The whole body is buffered and the text is read from a copy of that buffer,
 * so the caller can still consume it.
 */
package com.jaltelio.QDReader.framework.network.common;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Passes the text body of each response to the listener of the holder.
 */
public class BodyInterceptor implements Interceptor {

	private static final Charset utf8Charset = Charset.forName("UTF-8");

	private ContentHolder holder;

	public BodyInterceptor(ContentHolder holder) {
		this.holder = holder;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {

		// A null chain yields null rather than a response.
		if (chain == null) {
			return null;
		}

		Request request = chain.request();
		Response response = chain.proceed(request);

		ResponseBody body = response.body();
		// Read before buffering; an unknown length (-1) does not block the listener, only an exact
		// 0 does.
		long contentLength = body.contentLength();
		// encoded body is not passed on
		if (isEncoded(response.headers())) {
			return response;
		}

		Buffer buffer;
		BufferedSource source = body.source();
		// Pulls the whole body into the source's buffer so it can be inspected without consuming
		// it.
		source.request(Long.MAX_VALUE); // Buffer the entire body.
		buffer = source.buffer();
		Charset charset = utf8Charset;
		MediaType contentType = body.contentType();
		if (contentType != null) {
			try {
				// Uses the charset named in Content-Type, falling back to UTF-8 when none is
				// named; an unsupported charset skips the listener but still returns the response.
				charset = contentType.charset(utf8Charset);
			} catch (UnsupportedCharsetException e) {
				return response;
			}
		}

		if (!isPrintable(buffer)
				|| contentLength == 0) { //内容为空直接返回
			return response;
		}

		try {
			// clone() copies the buffer, so readString drains the copy and leaves the original
			// bytes for the downstream reader.
			String value = buffer.clone().readString(charset);
			if (holder != null && holder.getBodyListener() != null) {
				holder.getBodyListener().onResponse(value);
			}

		} catch(OutOfMemoryError error) {

		}

		return response;
	}

	/**
	 * Any Content-Encoding other than identity, for example gzip, counts as encoded.
	 */
	private boolean isEncoded(Headers headers) {
		String contentEncoding = headers.get("Content-Encoding");
		return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
	}


	/**
	 * Copies at most the first 64 bytes and decodes up to 16 code points from them. Any control
	 * character that is not whitespace marks the data as binary. For example, tab and newline
	 * pass, while a 0x00 byte returns false.
	 */
	static boolean isPrintable(Buffer buffer) throws EOFException {
		try {
			Buffer prefix = new Buffer();
			long byteCount = buffer.size() < 64 ? buffer.size() : 64;
			buffer.copyTo(prefix, 0, byteCount);
			for (int i = 0; i < 16; i++) {
				if (prefix.exhausted()) {
					break;
				}
				int codePoint = prefix.readUtf8CodePoint();
				if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
					return false;
				}
			}
			return true;
		} catch (EOFException e) {
			return false; // Truncated UTF-8 sequence.
		}
	}

}
