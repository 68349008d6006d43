/*
 * Supplies the search home screen with hot words and ad-backed keys. loadHotWords fetches raw
 * hot-search JSON and hands it to the view through showKeywords, and parseHotWords turns such JSON
 * into a list of word strings for showHistory. loadAdKeys loads ads for five fixed positions and
 * converts them into SearchKeyItem entries for showHotKeys.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.SearchApi;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.search.SearchKeyItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.SearchKeyContract;
import com.jaltelio.QDReader.ui.widget.ad.ADUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHotWordPresenter extends BasePresenter<SearchKeyContract.SearchKeyView2> implements SearchKeyContract.SearchKeyPresenter {
    private Context context;
    /**
     * The ad position keys requested together by loadAdKeys.
     */
    private String[] positionKeys = new String[]{"search_home_1","search_home_2","search_home_3","search_home_4","search_home_5"};

    public SearchHotWordPresenter(Context _context, SearchKeyContract.SearchKeyView2 _view) {
        context = _context;
        attachView(_view);
    }

    public void loadHotWords(int type) {
        SearchApi.fetchHotSearch(context, type, new ResponseListener() {

            @Override
            public void onSuccess(QDHttpResp resp) {
                // A reply without parseable JSON is routed to onFailure, which gives showError the
                // error message or an empty string.
                if (resp == null || resp.toJson() == null) {
                    onFailure(resp);
                    return;
                }
                getView().showKeywords(resp.toJson());
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                getView().showError(resp != null ? resp.getErrorMessage() : "");
            }
        });
    }

    /**
     * Collects each entry's Word from Data.HotWordPageList; a non-zero Result yields an empty
     * list.
     */
    public void parseHotWords(JSONObject json, int type) {
        ArrayList<String> keys = new ArrayList<>();
        try {
            if (json.getInt("Result") == 0) {
                keys.clear();
                JSONObject jsonObject = json.getJSONObject("Data");
                JSONArray jsonarray = jsonObject.optJSONArray("HotWordPageList");

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject object = jsonarray.optJSONObject(i);
                    String key = object.optString("Word");
                    keys.add(key);
                }
            }
        } catch (Exception e) {
            // Any parse error, such as a missing Result, Data or list, is logged and stops the
            // loop; words collected before it are still shown.
            Logger.exception(e);
        }
        // showHistory is always called, possibly with an empty list.
        getView().showHistory(keys);
    }

    public void loadAdKeys(){
        ADUtil.loadAds(context, positionKeys, new ADUtil.ADCallback() {
            @Override
            public void onLoaded(ArrayList<QDADItem> items) {
                if(getView() != null){
                    getView().showHotKeys(convertAdsToKeys(items));
                }
            }

            @Override
            public void onEmpty() {
                // With no ads the view still receives an empty list, so it is updated in both
                // outcomes.
                if(getView() != null){
                    getView().showHotKeys(new ArrayList<SearchKeyItem>());
                }
            }
        });
    }

    /**
     * 把自定义广告位换成搜索热词
     */
    private ArrayList<SearchKeyItem> convertAdsToKeys(ArrayList<QDADItem> items) {
        ArrayList<SearchKeyItem> searchKeyItems = new ArrayList<SearchKeyItem>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                QDADItem item = items.get(i);
                if (item == null)
                    continue;
                SearchKeyItem searchKeyItem = new SearchKeyItem();
                searchKeyItem.ActionUrl = item.ActionUrl;
                // Every converted entry gets Type 3 and the same Col value.
                searchKeyItem.Type = 3;
                searchKeyItem.Cover = item.ADImage;
                // Pos is the index in the input list, so a skipped null shifts later positions:
                // with items [a, null, b], b gets Pos 2.
                searchKeyItem.Pos = i;
                searchKeyItem.Position = item.PositionMark;
                searchKeyItem.Key = item.description;
                searchKeyItem.Col = "weinituijian";
                searchKeyItems.add(searchKeyItem);
            }
        }
        return searchKeyItems;
    }
}
