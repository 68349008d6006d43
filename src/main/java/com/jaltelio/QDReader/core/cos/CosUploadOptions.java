/*
 * Immutable upload settings copied from a builder whose fields start at defaults; CosUploadManager
 * joins the host to each upload url and gives the timeout to its HTTP client.
 */
package com.jaltelio.QDReader.core.cos;

/**
 * Settings of the uploads to the app's cloud storage: the storage host and the time allowed for
 * one upload. The builder holds the defaults, which the app's callers use as they are.
 */
public class CosUploadOptions {

    private final String host;
    private final int timeoutSeconds;

    /**
     * Copies the builder's values, so changing the builder afterwards does not alter these
     * options.
     */
    public CosUploadOptions(CosUploadOptionsBuilder builder) {
        this.host = builder.host;
        this.timeoutSeconds = builder.timeoutSeconds;
    }

    public String getHost() {
        return host;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static class CosUploadOptionsBuilder {
        // the app's storage server, named under its example domain like its other servers; the
        // setting qd.server.url points it, with the app's other servers, at this machine
        private String host = System.getProperty("qd.server.url", "https://cos.example/");
        /**
         * Seconds, applied separately to connect, write and read, so one whole upload may take
         * longer than this.
         */
        private int timeoutSeconds = 60;

        public CosUploadOptionsBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public CosUploadOptionsBuilder setTimeoutSeconds(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }
    }
}
