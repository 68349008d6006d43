/*
 * Loads the hour red-packet square list 20 items per request and keeps every loaded page in
 * adItems, which is passed whole to the view. setHasMore(true) restarts from page 1 and replaces
 * the list on success, while setHasMore(false) requests the next page and appends to it. pageIndex
 * advances only after a reply with Result 0.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.HourHongBaoAdContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HongBaoSquarePresenter2 extends BasePresenter<HourHongBaoAdContract.HourHongBaoAdView> implements HourHongBaoAdContract.HourHongBaoAdPresenter {
    private Context context;
    private List<HourHongBaoSquareAdItem> adItems;
    /**
     * The next page to request; it starts at 1 and grows by one per successful page.
     */
    private int pageIndex = 1;

    /**
     * 红包广场列表的presenter，处理分页等数据请求操作
     *
     * @param _mContext 上下文
     * @param _view     列表视图
     */
    public HongBaoSquarePresenter2(Context _mContext, HourHongBaoAdContract.HourHongBaoAdView _view) {
        context = _mContext;
        attachView(_view);
        if(adItems == null)
            adItems = new ArrayList<>();
    }

    @Override
    public void setHasMore(final boolean hasMore) {
        Logger.e("loadData 4", "getListByPage");
        // Example: a first call with true requests page 1 and success moves pageIndex to 2; a
        // following call with false then requests page 2.
        pageIndex = hasMore ? 1 : pageIndex;
        RedPacketApi.fetchPageData(context, 20, pageIndex, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                int count = 0;
                if (hasMore) {
                    // The clear happens before Result is checked.
                    adItems.clear();
                }
                JSONObject object = resp.toJson();
                if (object != null && object.optInt("Result", -1) == 0) {
                    JSONArray array = object.optJSONArray("Data");
                    if(array != null){
                        count = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            adItems.add(new HourHongBaoSquareAdItem(array.optJSONObject(i),0));
                        }
                    }
                    pageIndex++;
                    if(getView() != null){
                        // The view receives the accumulated list, plus ResultCodes.isOk applied to
                        // this page's item count.
                        getView().showAds(adItems, ResultCodes.isOk(count));
                    }
                } else {
                    if (getView() != null) {
                        getView().showLoadFailure(resp, resp == null ? "" : resp.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (getView() != null) {
                    getView().showLoadFailure(resp, resp == null ? "" : resp.getErrorMessage());
                }
            }
        });
    }
}
