/*
 * Sends search requests built from ContentValues and unpacks the search reply for the view.
 * postSearch posts the parameters and passes a reply with Result 0 or above to showTotal, while
 * negative results and failures go to showKeyword with a message. handleSearchResult splits the
 * reply's Data into cards, result items, order and filter lines and the current order, and always
 * ends with showRecommend.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltelio.QDReader.component.api.SearchApi;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.SearchContract;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultPresenter extends BasePresenter<SearchContract.SearchView> implements Handler.Callback, SearchContract.SearchPresenter {
    private Context context;

    public SearchResultPresenter(Context _context, SearchContract.SearchView _view) {
        context = _context;
        attachView(_view);
    }

    public void postSearch(String keyword, ContentValues contentValues, int type) {
        // An existing keyword entry is kept and the argument only fills one in when absent; a null
        // ContentValues is passed on unchanged.
        if (contentValues != null && !contentValues.containsKey("keyword")) {
            contentValues.put("keyword", keyword);
        }

        SearchApi.fetchSearchConfig(context, contentValues, new ResponseListener() {

            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject object = resp.toJson();
                // A reply without JSON reuses onFailure, so the error message goes to showKeyword.
                if (object == null) {
                    onFailure(resp);
                } else {
                    int result = object.optInt("Result");
                    // Only negative Results count as errors; a missing Result reads as 0 and goes
                    // to showTotal.
                    if (result < 0) {
                        getView().showKeyword(object.optString("Message"));
                    } else {
                        getView().showTotal(object);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                getView().showKeyword(resp.getErrorMessage());
            }
        });
    }

    public void handleSearchResult(JSONObject json, String keyword, int type) {
        JSONObject data = json.optJSONObject("Data");
        if (data != null) {
            // Only type 1 also shows cards from CardPage, before the regular results.
            if (type == 1) {
                List<SearchItem> cardItems = SearchApi.parseCards(keyword, data.optJSONArray("CardPage"));
                getView().showResults(cardItems);
            }
            JSONArray BookListSet;
            // Type 4 reads results from BookListSet and every other type reads them from Books.
            if (type == 4) {
                BookListSet = data.optJSONArray("BookListSet");
            } else {
                BookListSet = data.optJSONArray("Books");
            }
            List<SearchItem> searchItems = SearchApi.parseSearchResults(keyword, BookListSet, type);
            getView().appendResults(searchItems);

            JSONArray jsonArray = data.optJSONArray("OrderLinePages");
            // Order lines pass through unchanged; filter lines are kept only when their
            // FilterUnions array is non-empty.
            JSONArray orderLinePages = filterLinesByType(jsonArray, 0);
            JSONArray filterLinesByType = filterLinesByType(data.optJSONArray("FilterLinePages"), 1);
            getView().showTagResults(orderLinePages, filterLinesByType);

            // showCount runs only when CurrentOrder is present, so an absent key is not reported
            // as 0.
            if (data.has("CurrentOrder")) {
                int currentOrder = data.optInt("CurrentOrder");
                getView().showCount(currentOrder);
            }
        }
        // showRecommend receives the whole reply even when Data is missing.
        getView().showRecommend(json);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Returns null for a null input, for a type other than 0 or 1, and for type 1 when no line
     * survives; for example, three filter lines with one empty FilterUnions give an array of two.
     */
    private JSONArray filterLinesByType(JSONArray data, int type) {
        JSONArray rtn = null;
        if (data != null) {
            if (type == 1) {
                JSONArray filterLines = new JSONArray();
                int length = data.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = data.optJSONObject(i);
                    JSONArray temp = obj.optJSONArray("FilterUnions");
                    if (temp != null && temp.length() > 0) {
                        filterLines.put(obj);
                    }
                }
                if (filterLines.length() > 0) {
                    rtn = filterLines;
                }
            } else if (type == 0) {
                rtn = data;
            }
        }
        return rtn;
    }
}
