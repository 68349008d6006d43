/*
 * Callback with an int-and-string result plus two-string error and success methods.
 */
package com.jaltelio.QDReader.bll.listener;

public interface ResultListener {
    void onCodeResult(int i, String str);

    void onError(String str, String str2);

    void onSuccess(String str, String str2);
}
