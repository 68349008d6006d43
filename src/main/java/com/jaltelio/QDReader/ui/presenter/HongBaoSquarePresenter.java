/*
 * Loads the hongbao square page through BookListApi2.loadByLongKey and passes each section of the
 * reply to its own view call. parseSquareData works in a fixed order: ads placed into three slots
 * by Pos, the chat news message, the hourly entry, then the hongbao item list. A non-zero Result
 * shows the server Message, and a network failure shows the response's error message. An exception
 * during parsing shows a localized parse-failure string, even though earlier sections may already
 * have been pushed to the view.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.BookListApi2;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareAd;
import com.jaltelio.QDReader.component.entity.HongBaoSquareHourEntryItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareMessage;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.HongBaoSquareContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HongBaoSquarePresenter extends BasePresenter<HongBaoSquareContract.HongBaoSquareView> implements HongBaoSquareContract.HongBaoSquarePresenter {
    private Context context;

    public HongBaoSquarePresenter(Context context, HongBaoSquareContract.HongBaoSquareView view) {
        this.context = context;
        super.attachView(view);
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, long key) {
        // With a null context no request is made and the view gets no callback at all.
        if (context != null) {
            BookListApi2.loadByLongKey(context, pageIndex, pageSize, key, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    JSONObject jsonObject = resp.toJson();
                    if (jsonObject != null) {
                        int result = jsonObject.optInt("Result");
                        if (result == 0) {
                            JSONObject data = jsonObject.optJSONObject("Data");
                            // When Data is missing, data is null and the first has() call throws;
                            // the catch in parseSquareData turns that into the parse-failure
                            // message.
                            parseSquareData(data);
                        } else {
                            // The error shown is an empty string when the reply carries no
                            // Message.
                            String ms = jsonObject.has("Message") ? jsonObject.optString("Message") : "";
                            getView().showError(ms);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                    getView().showError(resp.getErrorMessage());
                }
            });
        }
    }

    private void parseSquareData(JSONObject data) {
        try {
            if (data.has("Ads")) {
                JSONObject squareAds = data.optJSONObject("Ads");
                if (squareAds != null && squareAds.has("Data")) {
                    JSONArray aJA = squareAds.optJSONArray("Data");
                    if (aJA != null && aJA.length() > 0) {

                        ArrayList<BookStoreAdItem> listItems = new ArrayList();
                        // Each slot keeps the last ad seen for its Pos. Pos 3 goes to the third
                        // slot, Pos 2 to the second, and any other value, including 1 or 0, to the
                        // first. For example, Pos values 2, 1, 2 give first = the Pos 1 ad, second
                        // = the later Pos 2 ad, and third = null.
                        HongBaoSquareAd third = null;
                        HongBaoSquareAd second = null, first = null;
                        for (int i = 0; i < aJA.length(); i++) {
                            JSONObject jsonObjectAd = aJA.getJSONObject(i);
                            HongBaoSquareAd ad = new HongBaoSquareAd(jsonObjectAd);
                            // Every ad in this grid gets the same StatId.
                            ad.StatId = "topgrid";

                            if(ad.Pos == 3){
                                third = ad;
                            }else if(ad.Pos == 2){
                                second = ad;
                            }else {
                                first = ad;
                            }

                        }

                        // Output order is first, second, third whatever the arrival order. Empty
                        // slots are skipped, and because each array element fills some slot the
                        // list holds one to three ads.
                        if (first != null) {
                            listItems.add(first);
                        }

                        if (second != null) {
                            listItems.add(second);
                        }

                        if (third != null) {
                            listItems.add(third);
                        }

                        getView().showAds(listItems);
                    }
                }
            }

            if (data.has("ChatNews")) {
                JSONObject jsonObjectChatNews = data.optJSONObject("ChatNews");
                // optJSONObject yields null when ChatNews is not an object, and that null goes
                // straight into the constructor.
                HongBaoSquareMessage messageItem = new HongBaoSquareMessage(jsonObjectChatNews);
                if (messageItem != null) {
                    getView().showMessage(messageItem);
                }
            }

            if (data.has("ZhengdianHongbao")) {
                JSONObject jsonObjectHourHongBao = data.optJSONObject("ZhengdianHongbao");
                getView().showHourEntry(new HongBaoSquareHourEntryItem(jsonObjectHourHongBao));
            } else {
                // With no hourly entry the view is still called, with an explicit null.
                getView().showHourEntry((HongBaoSquareHourEntryItem) null);
            }

            if (data.has("HongbaoList")) {
                JSONObject jsonObjectHongbaoList = data.optJSONObject("HongbaoList");

                // A missing or empty hongbao list ends loading. A HongbaoList with no Data key
                // calls neither showItems nor hideLoading.
                if (jsonObjectHongbaoList == null) {
                    getView().hideLoading();
                } else {
                    if (jsonObjectHongbaoList.has("Data")) {
                        JSONArray aJAHongbaoList = jsonObjectHongbaoList.optJSONArray("Data");
                        if (aJAHongbaoList != null && aJAHongbaoList.length() > 0) {
                            List<HongBaoSquareItem> list = new ArrayList<>();
                            for (int i = 0; i < aJAHongbaoList.length(); i++) {
                                JSONObject jsonObjectHongbaoItem = aJAHongbaoList.getJSONObject(i);
                                HongBaoSquareItem squareItem = new HongBaoSquareItem(jsonObjectHongbaoItem);
                                list.add(squareItem);
                            }
                            getView().showItems(list);
                        } else {
                            getView().hideLoading();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reached by null Data, by a failing getJSONObject, or by an entity constructor
            // throwing.
            ThrowableExtension.printStackTrace(e);
            getView().showError(context.getString(R.string.jiexishujushibai));
        }
    }
}
