/*
 * Single-method interface for anything that can be asked to refresh.
 */
package com.jaltelio.QDReader.ui.contract;

public interface Refreshable {
    public void refresh();
}
