/*
 * Wraps an OkHttp response body so that reads through source() count bytes and post the running
 * total, with the URL and content length, to a ProgressListener on the main thread. Content type
 * and length queries pass straight to the wrapped body.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    /**
     * Shared across instances and bound to the main looper, so listener callbacks run on the main
     * thread whichever thread reads the body.
     */
    private static final android.os.Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResponseBody body;
    private String url;
    private ProgressListener listener;
    private BufferedSource source;

    ProgressResponseBody(String url, ProgressListener listener, ResponseBody body) {
        this.url = url;
        this.listener = listener;
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    /**
     * Built once and cached, so every read goes through the same counting wrapper and its running
     * total.
     */
    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(wrapSource(body.source()));
        }
        return source;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // Kept per wrapped source: totalBytesRead accumulates across reads, and lastReported
            // is the total last posted.
            long totalBytesRead;
            long lastReported;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read returns -1 at end of stream, which adds 0; e.g. reads of 8192, 4096 and
                // then -1 give a total of 12288.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Only post to the main thread when the byte count actually changed
                if (listener != null && lastReported != totalBytesRead) {
                    lastReported = totalBytesRead;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reads totalBytesRead when it runs, not when it was
                            // posted, so a callback may report a larger total than existed at
                            // posting time.
                            listener.onProgress(url, totalBytesRead, contentLength());
                        }
                    });
                }
                return bytesRead;
            }
        };
    }

    interface ProgressListener {
        void onProgress(String url, long bytesRead, long total);
    }
}
