/*
 * Carries the outcome of one HTTP call: a success flag, the HTTP status or a negative internal
 * error code, the body text, its source and a clock offset.
 */
package com.ixlefen.ywlogin.network;

import android.graphics.Bitmap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class HttpResult {

    private boolean success;
    public int code;
    private String body;
    private int cacheType; // 1:cache 2:network 0:unknown
    private Bitmap bitmap;
    public long timeOffset = -1;

    public HttpResult() {
    }

    public HttpResult(boolean success, int code) {
        this.success = success;
        this.code = code;
    }

    public HttpResult(boolean success, int code, int cacheType, String body, long timeOffset) {
        this.success = success;
        this.code = code;
        this.body = body;
        this.cacheType = cacheType;
        this.timeOffset = timeOffset;
    }

    /**
     * Content requires success plus either a non-empty body or a bitmap that is not recycled, so a
     * successful response with an empty body has no content.
     */
    public boolean hasContent() {
        return (success && 
                ((body != null && body.length() > 0) || (bitmap != null && (bitmap.isRecycled() == false))));
    }

    public String getBody() {
        return body;
    }

    /**
     * If parsing throws, this result is downgraded in place to failure with code -20006, which
     * ErrorMessages maps to its JSON error text, and null is returned.
     */
    public JSONObject getJson() {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            success = false;
            code = -20006;
            json = null;
        }
        return json;
    }
}
