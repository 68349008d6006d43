package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in SDK, not rebuilt): outcome of a login or share. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
