/*
 * Shared state and loading for payment pages built on a ChargeBaseView. Subclasses call
 * readArguments to copy url, key, name, source and moneyNum from the fragment arguments, and then
 * call loadChargeInfo to fetch the page's promotion data. The response fills the event fields and
 * promotionList, pushes them into chargeView and redraws the product list. onChargeInfoLoaded runs
 * after both success and failure. isRemainder, messageType, message and products are filled in by
 * subclasses while an order is placed.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.os.Bundle;

import com.jaltelio.QDReader.component.api.RechargeApi;
import com.jaltelio.QDReader.component.entity.recharge.GearsPromotionInfo;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.fragment.BasePagerFragment;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeBaseView;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeCommonView;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeMobileView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ChargeChannelBaseFragment extends BasePagerFragment {

    /**
     * Created by the subclass; loadChargeInfo updates it only when it is non-null, and redraws
     * only when it is a ChargeCommonView or ChargeMobileView.
     */
    protected ChargeBaseView chargeView;

    /**
     * Start as empty strings and keep them when the matching argument key is absent.
     */
    String url = "";
    String key = "";
    String name = "";
    String source = "";
    double moneyNum;

    int activityType = 0;
    long endDate;
    long  startDate;
    int isShow = 0;
    int  moneyType;
    String littleTitle;

    /**
     * Cleared and refilled on every response that has a Data object, so it then matches that
     * response.
     */
    ArrayList<GearsPromotionInfo> promotionList = new ArrayList<GearsPromotionInfo>();

    int isRemainder = 0;
    int messageType = -1;
    String message = "";
    Products products;//当前选中的充值档位

    /**
     * Each field changes only when its key is present; an exception is logged and leaves the
     * fields read so far.
     */
    protected void readArguments() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("url")) {
                    url = bundle.getString("url");
                }

                if (bundle.containsKey("key")) {
                    key = bundle.getString("key");
                }

                if (bundle.containsKey("name")) {
                    name = bundle.getString("name");
                }

                if (bundle.containsKey("source")) {
                    source = bundle.getString("source");
                }

                if (bundle.containsKey("moneyNum")) {
                    moneyNum = bundle.getDouble("moneyNum");
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }


    public abstract void onChargeInfoLoaded();

    /**
     * 加载充值活动信息并刷新充值视图
     */
    public void loadChargeInfo(int source) {

        // First redraws the current list, keeping typed input on the common view, then requests
        // page data for the given source; the parameter hides the source field.
        if (chargeView instanceof ChargeCommonView) {
            ((ChargeCommonView) chargeView).refreshProductListKeepInput();
        }

        if (chargeView instanceof ChargeMobileView) {
            ((ChargeMobileView) chargeView).showSelectedProducts();
        }

        RechargeApi.loadPageData(activity, source, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject json = qdHttpResp.toJson();
                // When the response has no Data object, the earlier values stay and are still
                // pushed into the view below.
                if (json != null) {
                    JSONObject dataObject = json.optJSONObject("Data");
                    if (dataObject != null) {
                        promotionList.clear();
                        activityType = dataObject.optInt("ActivityType");
                        endDate = dataObject.optLong("EndDate");
                        isShow = dataObject.optInt("IsShow");
                        littleTitle = dataObject.optString("LittleTitle");
                        moneyType = dataObject.optInt("MoneyType");
                        startDate = dataObject.optLong("StartDate");
                        JSONArray itemArray = dataObject.optJSONArray("RechargeActivityConfig");
                        GearsPromotionInfo eventInfo;
                        if (itemArray != null) {
                            int length = itemArray.length();
                            JSONObject itemObject;
                            // Each config entry becomes one GearsPromotionInfo; a missing field
                            // gets the opt default of 0, NaN or an empty string.
                            for (int i = 0; i < length; i++) {
                                eventInfo = new GearsPromotionInfo();
                                itemObject = itemArray.optJSONObject(i);
                                eventInfo.qdAmountCondition = itemObject.optLong("PointCondition");
                                eventInfo.amountCondition = itemObject.optDouble("RechargeThreshold");
                                eventInfo.value = itemObject.optString("Result");
                                eventInfo.userTypeName = itemObject.optString("UserTypeName");
                                promotionList.add(eventInfo);
                            }
                        }
                    }
                }
                if (chargeView != null) {
                    chargeView.setEventType(activityType);
                    chargeView.setEndTime(endDate);
                    chargeView.setIsShow(isShow);
                    chargeView.setPageLittleTitle(littleTitle);
                    chargeView.setMoneyType(moneyType);
                    chargeView.setStartTime(startDate);
                    chargeView.setEventInfoList(promotionList);
                    if (chargeView instanceof ChargeCommonView) {
                        ((ChargeCommonView) chargeView).refreshProductList();
                    }
                    if (chargeView instanceof ChargeMobileView) {
                        ((ChargeMobileView) chargeView).refreshProductList();
                    }
                }

                // Runs after the view update on success, and on failure with nothing changed, so
                // subclasses can redraw in both cases.
                onChargeInfoLoaded();
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                onChargeInfoLoaded();
            }
        });

    }

}
