/*
 * Holds a one-method callback interface for delivering a string result.
 */
package com.jaltelio.QDReader.core.network;

public class Listeners {
    public Listeners() {
    }

    public interface StringListener {
        void onResult(String result);
    }
}
