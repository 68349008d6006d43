/*
 * Holds store product details and purchases keyed by product id, read through two lookups.
 */
package com.jaltelio.QDReader.util.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * Product prices and unconsumed purchases found in the store, by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * HashMap lookup: an unknown id gives null.
     */
    public SkuDetails getSkuDetails(String productId) {
        return skuDetails.get(productId);
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }
}
