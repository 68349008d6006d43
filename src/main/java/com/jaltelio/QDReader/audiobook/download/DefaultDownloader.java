/*
 * Downloads one request's URL into a local file on the calling thread. It copies the data in 8 KB
 * chunks, reports progress to the request and checks the request's cancel flag between chunks.
 * Every failure leaves as a DownloadException that carries one of DownloadQueue's error codes. Any
 * file that was not completely written is deleted, so a file left at the target path always holds
 * a finished download.
 */
package com.jaltelio.QDReader.audiobook.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the source URL and writes it to the destination path. A request that carries a song is
 * written into the destination folder under the song's id, where the player looks for it.
 */
public class DefaultDownloader implements Downloader {

    private static final int BUFFER_SIZE = 8192;

    @Override
    public void download(DownloadRequest request) throws DownloadException {
        // The destination URI's path is used as a file path. With a song attached, that path is
        // the folder and the song id is the file name: path d and id 42 give d/42.
        File target = new File(request.getDestinationUri().getPath());
        if (request.getSongInfo() != null) {
            target = new File(target, String.valueOf(request.getSongInfo().getId()));
        }
        File parent = target.getParentFile();
        // Missing parent folders are created before any network traffic, so a folder that cannot
        // be made fails as ERROR_FILE without contacting the server.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new DownloadException(DownloadQueue.ERROR_FILE, "can not create " + parent);
        }
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            URLConnection connection = new URL(request.getUri().toString()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Only a 2xx status is accepted; any other, such as 404, ends as ERROR_HTTP with
                // the code in the message. Connections that are not HTTP skip this check.
                if (code < 200 || code >= 300) {
                    throw new DownloadException(DownloadQueue.ERROR_HTTP, "http " + code);
                }
            }
            // getContentLength gives -1 when no length is sent, and notifyProgress then reports 0
            // percent throughout.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            try {
                // Opening the output is wrapped on its own, so a file that cannot be written
                // reports ERROR_FILE rather than ERROR_NETWORK.
                out = new FileOutputStream(target);
            } catch (IOException e) {
                throw new DownloadException(DownloadQueue.ERROR_FILE, e.getMessage());
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            long read = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // The flag is checked after each chunk is read and before it is written, so a
                // cancel takes effect within one chunk.
                if (request.isCancelled()) {
                    throw new DownloadException(DownloadQueue.ERROR_CANCELLED, "cancelled");
                }
                out.write(buffer, 0, n);
                read += n;
                request.notifyProgress(total, read);
            }
            out.flush();
            // Set only after the last chunk is flushed. Anything that throws before this leaves
            // done false, and finally deletes the partial file.
            done = true;
        } catch (DownloadException e) {
            throw e;
        } catch (IOException e) {
            throw new DownloadException(DownloadQueue.ERROR_NETWORK, e.getMessage());
        } finally {
            close(in);
            close(out);
            if (!done) {
                target.delete();
            }
        }
    }

    /**
     * Close failures are swallowed so that a failing input close neither replaces the exception in
     * flight nor skips closing the output and deleting the file.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
