/*
 * Declares a search view that shows, appends and counts SearchItem results and shows the keyword.
 * It also receives total, recommendation and tag data as raw JSON. Its presenter interface is
 * empty.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.search.SearchItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SearchContract {

    interface SearchView extends BaseView<SearchPresenter> {

        void showResults(List<SearchItem> result);

        void showKeyword(String keyword);

        void showCount(int count);

        void showTotal(JSONObject result);

        void showRecommend(JSONObject result);

        void showTagResults(JSONArray list, JSONArray array);

        void appendResults(List<SearchItem> items);
    }

    interface SearchPresenter {

    }
}
