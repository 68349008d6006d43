/*
 * Immutable price record of one product.
 */
package com.jaltelio.QDReader.util.googlepay;

/**
 * Store price of a product: the price text as shown, the amount in millionths and the currency.
 */
public class SkuDetails {
    private final String price;
    /**
     * Price in millionths of the currency unit: 1990000 with currency code USD stands for 1.99.
     */
    private final long priceAmountMicros;
    private final String currencyCode;

    public SkuDetails(String price, long priceAmountMicros, String currencyCode) {
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
