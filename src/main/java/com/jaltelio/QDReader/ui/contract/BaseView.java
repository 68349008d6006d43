/*
 * Generic view half of each contract; setPresenter hands the view its presenter of type T.
 */
package com.jaltelio.QDReader.ui.contract;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
