/*
 * Carries one request's outcome: success flag, code, body, source and the raw OkHttp response. The
 * code is an HTTP status or a negative internal code. isValid requires success plus a non-empty
 * body or a live bitmap. The JSON accessors mark the result failed with -20006 when the body does
 * not parse, which changes later isValid and getErrorMessage results.
 */
package com.ixlefen.pay.core.network;

import android.graphics.Bitmap;

import okhttp3.Response;

import org.json.JSONObject;

import com.ixlefen.pay.core.utils.PayLogger;

public class HttpResult
{
    private String body;
    /**
     * As set by ResponseParser: 1 for cache only, 2 when a network response exists, 0 otherwise.
     */
    private int source;
    /**
     * -1 unless given; parseResponse passes 0.
     */
    public long cacheTime;
    public int code;
    public Response rawResponse;
    private boolean success;
    private Bitmap bitmap;

    public HttpResult() {
        this.cacheTime = -1L;
        this.rawResponse = null;
    }
    
    public HttpResult(final boolean success, final int code) {
        this.cacheTime = -1L;
        this.rawResponse = null;
        this.success = success;
        this.code = code;
    }
    
    public HttpResult(final boolean success, final int code, final int source, final String body, final long cacheTime) {
        this.cacheTime = -1L;
        this.rawResponse = null;
        this.success = success;
        this.code = code;
        this.body = body;
        this.source = source;
        this.cacheTime = cacheTime;
    }
    
    public boolean isValid() {
        // Example: a successful result with body "" is invalid, while one with body "{}" is valid.
        return this.success && ((this.body != null && this.body.length() > 0) || (this.bitmap != null && !this.bitmap.isRecycled()));
    }
    
    public int getCode() {
        return this.code;
    }
    
    /**
     * Returns null if the body does not parse, after downgrading this result to failed.
     */
    public JSONObject getJsonObject() {
        JSONObject root = null;
        try {
            root = new JSONObject(this.body);
        }
        catch (Exception e) {
            PayLogger.logException(e);
            this.success = false;
            this.code = -20006;
        }
        return root;
    }
    
    public int getSource() {
        return this.source;
    }
    
    /**
     * Checks only already-valid results. OutOfMemoryError is caught separately, since a very large
     * body can exhaust memory while parsing.
     */
    public boolean isJsonValid() {
        boolean valid = false;
        if (this.isValid()) {
            try {
                new JSONObject(this.body);
                valid = true;
            }
            catch (Exception e) {
                PayLogger.logException(e);
                this.success = false;
                this.code = -20006;
            }
            catch (OutOfMemoryError e2) {
                PayLogger.logException(e2);
                this.success = false;
                this.code = -20006;
            }
        }
        return valid;
    }
    
    public String getErrorMessage() {
        return ErrorMessages.getErrorMessage(this.code);
    }
}
