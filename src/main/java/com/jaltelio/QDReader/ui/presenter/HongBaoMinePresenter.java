/*
 * Fetches one page of HongBaoMine records through BookListApi2.loadByPair and flattens them into
 * view rows for the view. On refresh the rows start with a HEAD row carrying the total count and
 * amount. A SECTION row is added whenever the received-time flag changes between consecutive
 * records, and each record gets a CONTENT row. For a later page, the caller's current list is
 * checked so that a first record sharing its flag with the last shown row does not open a second
 * section. Parsing exceptions reach the view as a string-resource message.
 */
package com.jaltelio.QDReader.ui.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;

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

public class HongBaoMinePresenter extends BasePresenter<HongBaoMineContract.HongBaoMineView> implements HongBaoMineContract.HongBaoMinePresenter {

    private Context context;

    public HongBaoMinePresenter(Context ctx, HongBaoMineContract.HongBaoMineView view) {
        this.context = ctx;
        attachView(view);
    }

    @Override
    public void loadHongBaoPage(int pageIndex, int pageSize, final boolean isRefresh, final List<HongBaoMine> list) {
        BookListApi2.loadByPair(context, pageIndex, pageSize, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp httpResp) {
                JSONObject jsonObject = httpResp.toJson();
                // optInt without a default gives 0, so a response that lacks Result but has Data
                // is still parsed. A response that fails this check makes no view call.
                if (jsonObject != null && jsonObject.optInt("Result") == 0 && jsonObject.has("Data")) {
                    JSONObject data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        parseHongBaoList(data, isRefresh, list);
                    } else {
                        getView().hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp) {
                getView().showError(httpResp.getErrorMessage());
            }
        });

    }

    /**
     * When the Hongbaos key is absent, nothing is sent to the view, not even hideLoading.
     */
    private void parseHongBaoList(JSONObject jsonObject, boolean isRefresh, List<HongBaoMine> list) {
        try {
            if (jsonObject.has("Hongbaos")) {
                JSONArray array = jsonObject.optJSONArray("Hongbaos");
                if (array != null && array.length() > 0) {
                    List<HongBaoMine> tempList = new ArrayList<>();
                    // Count and TotalAmount fall back to 0 when absent; count is passed to
                    // showHongBaos as the server total, not the size of this page.
                    int count = 0, sumCoin = 0;
                    if (jsonObject.has("Count")) {
                        count = jsonObject.optInt("Count");
                    }
                    if (jsonObject.has("TotalAmount")) {
                        sumCoin = jsonObject.optInt("TotalAmount");
                    }
                    // The HEAD row is built only on refresh, since an appended page continues
                    // below the header that is already shown.
                    if (isRefresh) {
                        HongBaoMine hongbaoMine = new HongBaoMine();
                        hongbaoMine.setHongbaoCount(count);
                        hongbaoMine.setSumCoin(sumCoin);
                        hongbaoMine.setViewType(HongBaoViewType.HEAD);
                        tempList.add(hongbaoMine);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        HongBaoMine content = new HongBaoMine(obj);
                        // On refresh the first record always opens a section. On a later page it
                        // opens one only when its flag differs from the last row already shown.
                        if (i == 0) {
                            if (isRefresh) {
                                HongBaoMine section = new HongBaoMine();
                                section.setReceivedTime(content.getReceivedTime());
                                section.setViewType(HongBaoViewType.SECTION);
                                tempList.add(section);
                                content.setViewType(HongBaoViewType.CONTENT);
                                tempList.add(content);
                            } else {
                                HongBaoMine lastItem = list.get(list.size() - 1);
                                if (lastItem.getReceivedFlag().equals(content.getReceivedFlag())) {
                                    content.setViewType(HongBaoViewType.CONTENT);
                                    tempList.add(content);
                                } else {
                                    HongBaoMine section = new HongBaoMine();
                                    section.setReceivedTime(content.getReceivedTime());
                                    section.setViewType(HongBaoViewType.SECTION);
                                    tempList.add(section);
                                    content.setViewType(HongBaoViewType.CONTENT);
                                    tempList.add(content);
                                }
                            }
                        } else {
                            // For later records, the previous flag is recomputed from the raw
                            // ReceivedTime in the JSON with DateUtils.formatTimeFlag. For example,
                            // flags A, A, B on refresh give HEAD, SECTION, A, A, SECTION, B, and
                            // each SECTION takes the received time of the record it heads.
                            JSONObject lastObj = array.getJSONObject(i - 1);
                            long time = lastObj.optLong("ReceivedTime");
                            String reveivedFlag = DateUtils.formatTimeFlag(time);
                            if (reveivedFlag.equals(content.getReceivedFlag())) {
                                content.setViewType(HongBaoViewType.CONTENT);
                                tempList.add(content);
                            } else {
                                HongBaoMine section = new HongBaoMine();
                                section.setReceivedTime(content.getReceivedTime());
                                section.setViewType(HongBaoViewType.SECTION);
                                tempList.add(section);
                                content.setViewType(HongBaoViewType.CONTENT);
                                tempList.add(content);
                            }
                        }
                    }
                    getView().showHongBaos(tempList, isRefresh, count);
                } else {
                    getView().hideLoading();
                }
            }
        } catch (Exception e) {
            // Any exception while building rows, such as from getJSONObject or list.get, is
            // printed and turned into a single error message for the view.
            ThrowableExtension.printStackTrace(e);
            getView().showError(context.getString(R.string.jiexishujushibai));
        }

    }
}
