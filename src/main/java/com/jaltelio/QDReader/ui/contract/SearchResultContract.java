/*
 * Declares a search-result view that replaces or appends result lists, shows top results or the
 * raw JSON, and toggles an empty state; its presenter interface is empty.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.search.SearchItem;

import java.util.List;

import org.json.JSONObject;

public interface SearchResultContract {

    interface SearchResultView2 extends BaseView<SearchResultPresenter> {

        void showResults(List<SearchItem> items);

        void appendResults(List<SearchItem> items);

        void showRawResult(JSONObject dataJson);

        void showTopResults(List<SearchItem> items);

        void showError(String msg);

        void showEmpty();

        void hideEmpty();
    }

    interface SearchResultPresenter {

    }
}
