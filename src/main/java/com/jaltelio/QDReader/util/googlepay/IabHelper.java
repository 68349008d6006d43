/*
 * Presents the billing calls the app makes, and answers each one by calling its listener on the
 * calling thread before returning. Setup succeeds, an inventory query succeeds with an empty
 * Inventory, a purchase flow reports a user cancel with no purchase, and consuming reports billing
 * unavailable. Nothing is stored between calls, so any order of calls gives the same answers.
 */
package com.jaltelio.QDReader.util.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the store billing service: it connects, its store holds no product prices and no
 * purchases, and a purchase is never paid; consuming answers that billing is unavailable.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private static final String UNAVAILABLE = "Billing service unavailable on device.";
    private static final String NOT_PAID = "Purchase not paid.";

    /**
     * Both arguments are ignored; the helper keeps no state.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * The listener is called at once, so code after startSetup runs after the setup callback; a
     * null listener throws NullPointerException.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, ""));
    }

    /**
     * The SKU lists and querySkuDetails are ignored; the Inventory is new each time, so its
     * lookups return null for every id.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    OnQueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, ""), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // The purchase passed is null, so a listener must check the result before using it.
        listener.onIabPurchaseFinished(new BillingResult(BillingResult.RESPONSE_USER_CANCELED, NOT_PAID), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, unavailable());
    }

    /**
     * Returning false tells the caller the result was not handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    private static BillingResult unavailable() {
        return new BillingResult(BillingResult.RESPONSE_BILLING_UNAVAILABLE, UNAVAILABLE);
    }
}
