/*
 * Sells products through one recharge channel that pays in a browser. onCreateView builds a
 * ChargeCommonView, registers this fragment as its refresh, selection and other-way listener, and
 * starts loading the product list. Picking a product calls submitRecharge, which creates an order
 * from the price. handlePayResponse then either opens the order's payment URL at once or first
 * shows a promotion dialog whose buttons pay or cancel. The selected products and the promotion
 * fields (isRemainder, messageType, message) are held on the base class, and every method here
 * needs chargeView, so none may run before onCreateView.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.api.RechargeApi;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.OldChargeDetailActivity;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeBaseView;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeCommonView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChargeTenPayFragment extends ChargeChannelBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChargeBaseView.ChargeListener, ChargeBaseView.OtherChargeWayListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read through the base class before anything else. products starts as a
        // placeholder until onChargeSelected replaces it.
        readArguments();

        products = new Products();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built in code rather than inflated, which is why getLayoutId can return 0.
        chargeView = new ChargeCommonView(activity, "newcharge_tencentpay");
        chargeView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        chargeView.setHeader(name, ContextCompat.getDrawable(activity, R.drawable.payicon_caifutong));
        setListeners();

        // Both loads start only after the listeners are attached, so refresh and selection events
        // from the view reach this fragment.
        loadChannelList();
        loadChargeInfo(4);

        return chargeView;
    }

    @Override
    public int getLayoutId() {
        // No layout resource is used because onCreateView returns the view it builds itself.
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the view up to date whenever the fragment returns to the foreground, for example
        // after the browser payment page.
        chargeView.updateView();
    }

    private void setListeners() {
        chargeView.setOnRefreshListener(this);
        chargeView.setChargeListener(this);
        chargeView.setOtherChargeWayListener(this);
    }

    @Override
    public void onRefresh() {
        loadChannelList();
    }

    @Override
    public void onChargeSelected(Products products) {
        // The chosen product becomes the one submitRecharge validates and prices, and it is
        // submitted right away.
        this.products = products;
        submitRecharge();
    }

    @Override
    public void onOtherWayClick() {
        if (activity != null) {
            ((OldChargeDetailActivity) activity).onNoticeClick();
        }
    }

    public void loadChannelList() {
        try {
            RechargeApi.loadMonthlyInfo(activity, new ChargeCallback() {
                @Override
                public void onSuccess(ReChargeRespItem result) {
                    // Both callbacks turn off the swipe spinner first, so a pull-to-refresh always
                    // ends whichever way the request goes.
                    chargeView.setRefreshing(false);
                    ArrayList list = (ArrayList) result.Data;
                    // result.Data is used as a raw list of products and shown together with
                    // moneyNum.
                    chargeView.setProductList(list, moneyNum);
                }

                @Override
                public void onError(int errCode, String message) {
                    Logger.e("ChargeTenPay", "onError");
                    chargeView.setRefreshing(false);
                    chargeView.setLoadingError(ErrorCode.getResultMessage(errCode));
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown out of the request call itself are logged here. Callback
            // outcomes are handled above.
            Logger.exception(e);
        }

    }

    // 提交充值数据
    public void submitRecharge() {
        // A missing or empty price shows a prompt, resets the view with loadData and sends no
        // order.
        if (products.getPrice() == null || "".equals(products.getPrice())) {
            QDToast.show(activity, getStringSafe(R.string.xuanzhe_chongzhi_jiner), 1);
            chargeView.loadData();
            return;
        }
        // Records a tracking event whose key is "qd_H_" plus the pinyin of two concatenated
        // strings.
        UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(getStringSafe(R.string.charge_qqpay)
                + getStringSafe(R.string.queding)), false);
        RechargeApi.createMonthlyOrder(activity, new ChargeCallback() {
            @Override
            public void onSuccess(ReChargeRespItem result) {
                // Only Result 0 goes on to payment. Any other result leaves the view as it is.
                if (result.Result == 0) {
                    JSONObject object = (JSONObject) result.Data;
                    handlePayResponse(object);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Error -9 gets the fixed failure text, while others show the message with the
                // code appended, e.g. "busy" and -2 become "busy(-2)". The view is reset either
                // way.
                if (errorCode == -9) {
                    QDToast.show(activity, getString(R.string.pay_result_fail), false);
                } else {
                    QDToast.show(activity, message + "(" + errorCode + ")", false);
                }
                chargeView.loadData();
            }
        }, Double.parseDouble(products.getPrice()));

    }

    public void handlePayResponse(Object result) {
        JSONObject object = (JSONObject) result;
        // optString gives an empty string when the response has no "Url" key.
        final String payUrl = object.optString("Url");

        try {
            // If "Promotion" is absent, optJSONObject returns null and the next line throws. The
            // catch logs it and leaves the three promotion fields at their earlier values.
            JSONObject joMessage = object.optJSONObject("Promotion");
            isRemainder = joMessage.optInt("IsRemainder");
            messageType = joMessage.optInt("MessageType");
            message = joMessage.optString("Message");
        } catch (Exception e) {
            Logger.exception(e);
        }
        // The dialog appears only when there is a promotion message and isShow is 1. Otherwise
        // payment opens directly.
        if (!TextUtils.isEmpty(message) && isShow == 1) {
            DialogHelper dialog = new DialogHelper(getActivity());
            dialog.setTitle(getString(R.string.tishi));
            dialog.setDesc(message);
            // With isRemainder 1 the buttons are recharge or cancel, and cancel also calls
            // updateView. With 0 they are continue or acknowledge. Any other value adds no buttons
            // here.
            switch (isRemainder) {
                case 1:
                    dialog.setPositiveButton(getString(R.string.chongzhi), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openPayUrl(payUrl);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            chargeView.loadData();
                            chargeView.updateView();
                            dialog.dismiss();
                        }
                    });
                    break;
                case 0:
                    dialog.setPositiveButton(getString(R.string.jixu_chongzhi), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openPayUrl(payUrl);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.wozhidaole), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            chargeView.loadData();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
            dialog.showCentered();
            // Registered after showing, so every dismissal, including the ones the buttons
            // trigger, reloads the view.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    chargeView.loadData();
                }
            });
        } else {
            openPayUrl(payUrl);
        }
    }

    public void openPayUrl(Object result) {
        // The view is reset before leaving for the browser. result must be a String or the cast
        // throws, and nothing opens once the fragment has lost its activity.
        chargeView.loadData();
        String url = (String) result;
        if (activity != null)
            activity.openBrowser(url);
    }

    @Override
    public void onChargeInfoLoaded() {
        ((ChargeCommonView) chargeView).refreshAdapter();
    }
}
