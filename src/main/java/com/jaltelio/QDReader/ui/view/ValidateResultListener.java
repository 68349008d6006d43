/*
 * Single-method callback that hands a token string to its implementer.
 */
package com.jaltelio.QDReader.ui.view;

public interface ValidateResultListener {
    void onResult(String token);
}
