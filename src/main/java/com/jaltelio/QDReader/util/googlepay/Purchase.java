/*
 * Immutable record of one purchase, holding the store's order JSON text as received and its
 * signature, both returned unchanged.
 */
package com.jaltelio.QDReader.util.googlepay;

/**
 * A store purchase: its order data as the store sent it and the store's signature of that data.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
