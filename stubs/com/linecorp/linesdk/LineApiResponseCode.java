package com.linecorp.linesdk;

/** Stand-in for the LINE SDK (a sign-in SDK, not rebuilt): how a LINE call ended. */
public enum LineApiResponseCode {
    SUCCESS, CANCEL, NETWORK_ERROR, SERVER_ERROR, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
