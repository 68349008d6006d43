package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in SDK, not rebuilt): an SDK error. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
