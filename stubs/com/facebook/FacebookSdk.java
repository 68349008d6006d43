package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in SDK, not rebuilt). It is never initialized here, so
 * Facebook login is not offered.
 */
public class FacebookSdk {

    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void fullyInitialize() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
