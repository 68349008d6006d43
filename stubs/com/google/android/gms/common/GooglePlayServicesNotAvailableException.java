package com.google.android.gms.common;

/** Stand-in for Play services (Google's Maven only): Play services are not on this device. */
public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The code goes only into the message; the Play services class also keeps it in the public
     * field errorCode.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
