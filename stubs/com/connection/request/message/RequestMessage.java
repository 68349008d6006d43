// Stand-in for the long-connection request library, which no public registry serves: one request
// message (method, path, headers, body) built with a Builder, as the app's message lists use it.
package com.connection.request.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestMessage {
    private final String method;
    private final String path;
    private final Map<String, String> headers;
    private final Map<String, String> bodyHeaders;
    private final String contentType;
    private final byte[] body;
    private final int bodyLength;
    private final boolean priorityRetry;
    private final boolean retryOnFailure;

    private RequestMessage(Builder builder) {
        method = builder.method;
        path = builder.path;
        headers = builder.headers;
        bodyHeaders = builder.bodyHeaders;
        contentType = builder.contentType;
        body = builder.body;
        bodyLength = builder.bodyLength;
        priorityRetry = builder.priorityRetry;
        retryOnFailure = builder.retryOnFailure;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getBodyHeaders() {
        return bodyHeaders;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public boolean isPriorityRetry() {
        return priorityRetry;
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public static class Builder {
        private String method = "GET";
        private String path = "/";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> bodyHeaders = new LinkedHashMap<>();
        private String contentType;
        private byte[] body;
        private int bodyLength;
        private boolean priorityRetry;
        private boolean retryOnFailure;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder body(String contentType, byte[] body, int length) {
            this.contentType = contentType;
            this.body = body;
            this.bodyLength = length;
            return this;
        }

        public Builder bodyHeader(String name, String value) {
            bodyHeaders.put(name, value);
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder priorityRetry(boolean priorityRetry) {
            this.priorityRetry = priorityRetry;
            return this;
        }

        public Builder retryOnFailure(boolean retryOnFailure) {
            this.retryOnFailure = retryOnFailure;
            return this;
        }

        public RequestMessage build() {
            return new RequestMessage(this);
        }
    }
}
