package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in SDK, not rebuilt): a login token. Nobody is signed in
 * here, so there is no current token.
 */
public class AccessToken {

    private final String token;
    private final long expiresAtMillis;

    public AccessToken(String token, long expiresAtMillis) {
        this.token = token;
        this.expiresAtMillis = expiresAtMillis;
    }

    /**
     * Always null here, whereas the Facebook SDK returns the token cached from the last login.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public static boolean isCurrentAccessTokenActive() {
        AccessToken current = getCurrentAccessToken();
        return current != null && !current.isExpired();
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
