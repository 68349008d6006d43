package com.linecorp.linesdk;

/** Stand-in for the LINE SDK (a sign-in SDK, not rebuilt): the credential of a login. */
public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
