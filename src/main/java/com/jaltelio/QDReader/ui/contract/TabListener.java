/*
 * Notified with the new position when a tab is selected, and with the previous position when that
 * tab loses selection.
 */
package com.jaltelio.QDReader.ui.contract;

public interface TabListener {
    void onTabSelected(int position);
    void onTabUnselected(int lastSelectedPosition);
}
