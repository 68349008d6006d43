/*
 * Immutable pair of a billing response code and message, with success defined as code RESPONSE_OK.
 */
package com.jaltelio.QDReader.util.googlepay;

/**
 * Outcome of a store billing call: a response code (0 is success) and a message.
 */
public class BillingResult {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts; RESPONSE_USER_CANCELED and RESPONSE_BILLING_UNAVAILABLE both give false,
     * so callers read getResponse to tell them apart.
     */
    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }
}
