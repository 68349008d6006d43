package com.google.android.gms.common;

/** Stand-in for Play services (Google's Maven only): Play services need an update or repair. */
public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes no repair intent and keeps the code only in the message; the Play services class also
     * carries an intent and getConnectionStatusCode.
     */
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}
