/*
 * Callback with onEnabled and onDisabled, each receiving one int.
 */
package com.jaltelio.QDReader.bll.listener;

public interface ToggleListener {
    void onDisabled(int i);

    void onEnabled(int i);
}
