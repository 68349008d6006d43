/*
 * Listener told of a tick id and of a built OkHttp request with its URL.
 */
package com.ixlefen.ywlogin.login;

import android.content.ContentValues;

import okhttp3.Request;

public interface AuthState {
    void onTick(long sequenceId);

    void onRequestBuilt(boolean authFlag, Request.Builder requestBuilder, String url, ContentValues params);
}
