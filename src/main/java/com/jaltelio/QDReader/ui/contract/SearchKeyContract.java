/*
 * Declares a view for entering search keywords. It shows an error, history strings, hot-key items
 * and keyword data passed as raw JSON, and it pairs with an empty presenter interface.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.search.SearchKeyItem;

import java.util.ArrayList;

import org.json.JSONObject;

public interface SearchKeyContract {

    interface SearchKeyView2 extends BaseView<SearchKeyPresenter> {

        void showError(String msg);

        void showHistory(ArrayList<String> items);

        void showKeywords(JSONObject result);

        void showHotKeys(ArrayList<SearchKeyItem> items);
    }

    interface SearchKeyPresenter {

    }
}
