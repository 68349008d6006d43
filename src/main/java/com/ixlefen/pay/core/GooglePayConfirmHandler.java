/*
 * Passing null means a Google answer without an orderId yields a result whose order id is null.
 */
package com.ixlefen.pay.core;

/**
 * Answer of the Google purchase notify; the order id comes from the answer alone.
 */
final class GooglePayConfirmHandler extends ConfirmPayHandler {

    GooglePayConfirmHandler(OrderCallback callback) {
        super(callback, null);
    }
}
