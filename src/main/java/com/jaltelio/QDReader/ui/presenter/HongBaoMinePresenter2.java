/*
 * Loads one page of the user's hongbao records and turns the JSON reply into a flat list of typed
 * rows for the view. A reply with Result 0 and a Data object goes to parseHongBaoList. On refresh
 * it adds a HEAD summary row first. It then adds CONTENT rows, with a SECTION row wherever a
 * record's send flag differs from the record before it. Later pages compare their first record
 * with the last row of the list the caller passes in, so sections carry on across pages.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.BookListApi2;
import com.jaltelio.QDReader.component.entity.HongBaoMine;
import com.jaltelio.QDReader.component.entity.HongBaoViewType;
import com.jaltelio.QDReader.component.util.DateUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.HongBaoMineContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HongBaoMinePresenter2 extends BasePresenter<HongBaoMineContract.HongBaoMineView> implements HongBaoMineContract.HongBaoMinePresenter {

    /**
     * Used both to issue the request and to read the localized parse-failure string.
     */
    private Context context;

    public HongBaoMinePresenter2(Context context, HongBaoMineContract.HongBaoMineView view) {
        this.context = context;
        super.attachView(view);
    }

    @Override
    public void loadHongBaoPage(int pageIndex, int pageSize, final boolean refresh, final List<HongBaoMine> data) {

        // refresh and data are captured as finals so the parser knows whether to start a new list
        // or continue the caller's current one.
        BookListApi2.loadByPairAlt(context, pageIndex, pageSize, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject object = resp.toJson();
                if (object != null) {
                    int itemCode = object.optInt("Result");
                    // Only Result 0 is handled; any other code, or a reply that does not parse as
                    // JSON, leaves the view untouched.
                    if (itemCode == 0) {
                        if (object.has("Data")) {
                            JSONObject dataObject = object.optJSONObject("Data");
                            if (dataObject != null) {
                                parseHongBaoList(dataObject, refresh, data);
                            } else {
                                // Data is present but not an object, so there are no rows to show
                                // and only the loading state is ended.
                                getView().hideLoading();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                getView().showError(resp.getErrorMessage());
            }
        });
    }

    private void parseHongBaoList(JSONObject data, boolean refresh, List<HongBaoMine> list) {
        try {
            if (data.has("Hongbaos")) {
                JSONArray hongbaos = data.optJSONArray("Hongbaos");

                if (hongbaos != null && hongbaos.length() > 0) {
                    List<HongBaoMine> arrayList = new ArrayList<>();
                    // Count and TotalAmount fall back to 0 when absent; hongbaoCount also goes to
                    // showHongBaos.
                    int hongbaoCount = data.has("Count")?data.optInt("Count"):0;
                    int sumCoin = data.has("TotalAmount")?data.optInt("TotalAmount"):0;
                    // The summary row is added only on refresh, at index 0, ahead of every record.
                    if(refresh){
                        HongBaoMine headData = new HongBaoMine();
                        headData.setHongbaoCount(hongbaoCount);
                        headData.setSumCoin(sumCoin);
                        headData.setViewType(HongBaoViewType.HEAD);
                        arrayList.add(headData);
                    }
                    for (int i = 0; i < hongbaos.length(); i++) {
                        JSONObject jobj = hongbaos.getJSONObject(i);

                        HongBaoMine item = new HongBaoMine(jobj);

                        // The first record has no earlier record in this page, so on refresh it
                        // always opens a section; otherwise it is compared with the caller's last
                        // row.
                        if (i == 0) {
                            if (refresh) {
                                HongBaoMine model = new HongBaoMine();
                                model.setSendTime(item.getSendTime());
                                model.setViewType(HongBaoViewType.SECTION);
                                arrayList.add(model);
                                item.setViewType(HongBaoViewType.CONTENT);
                                arrayList.add(item);
                            } else {
                                // On a non-refresh call the list must hold at least one row, since
                                // get(size - 1) on an empty list throws and the catch below
                                // reports a parse failure.
                                if (list.get(list.size() - 1).getSendFlag().equals(item.getSendFlag())) {
                                    item.setViewType(HongBaoViewType.CONTENT);
                                    arrayList.add(item);
                                } else {
                                    HongBaoMine model = new HongBaoMine();
                                    model.setSendTime(item.getSendTime());
                                    model.setViewType(HongBaoViewType.SECTION);
                                    arrayList.add(model);
                                    item.setViewType(HongBaoViewType.CONTENT);
                                    arrayList.add(item);
                                }
                            }
                        } else {
                            // The previous record's flag is recomputed from its raw SentTime. For
                            // example, a refresh with flags X, X, Y yields HEAD, SECTION, CONTENT,
                            // CONTENT, SECTION, CONTENT.
                            if (!DateUtils.formatTimeFlag(hongbaos.getJSONObject(i - 1).optLong("SentTime")).equals(item.getSendFlag())) {
                                HongBaoMine model = new HongBaoMine();
                                model.setSendTime(item.getSendTime());
                                model.setViewType(HongBaoViewType.SECTION);
                                arrayList.add(model);
                                item.setViewType(HongBaoViewType.CONTENT);
                                arrayList.add(item);
                            } else {
                                item.setViewType(HongBaoViewType.CONTENT);
                                arrayList.add(item);
                            }
                        }
                    }
                    // arrayList holds only this page's rows, plus the head on refresh, and the
                    // refresh flag is passed along with them.
                    getView().showHongBaos(arrayList, refresh, hongbaoCount);
                } else {
                    // An empty or non-array Hongbaos only ends loading; a reply with no Hongbaos
                    // key calls no view method.
                    getView().hideLoading();
                }
            }
        } catch (Exception e) {
            // Any JSON or index error drops the rows built so far and shows the localized
            // parse-failure message.
            ThrowableExtension.printStackTrace(e);
            getView().showError(context.getString(R.string.jiexishujushibai));
        }
    }
}
