/*
 * Callback for an item load, reporting its start, the loaded list of QDCommonItem subtypes, or an
 * error code with a message.
 */
package com.jaltelio.QDReader.component.api.listener;

import com.jaltelio.QDReader.component.entity.QDCommonItem;

import java.util.ArrayList;

public interface ItemCallback<T extends QDCommonItem> {
    void onStart();

    void onSuccess(ArrayList<T> items);

    void onError(int errorCode, String errorMsg);
}
