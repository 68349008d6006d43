/*
 * Presents the PayPal recharge screen as a ChargeCommonView and fills it with a product list
 * fetched from the server. Picking a product stores it in the inherited products field and
 * requests goods detail for its id. The reply's Data string is opened in a browser through the
 * host activity, sometimes after a promotion dialog. Pull-to-refresh reloads the list, and the
 * other-way link is passed to the host activity. onCreate must run first, since it reads the
 * arguments and creates the Products that later calls use.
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
import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.OldChargeDetailActivity;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeBaseView;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeCommonView;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChargePaypalFragment extends ChargeChannelBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChargeBaseView.ChargeListener, ChargeBaseView.OtherChargeWayListener {

    /**
     * readArguments runs before onCreateView reads the inherited name and moneyNum fields.
     * products starts as an empty Products and is replaced when the user selects an item.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readArguments();
        products = new Products();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen is built in code instead of inflated from a layout, which is why getLayoutId
        // returns 0.
        chargeView = new ChargeCommonView(activity, "newcharge_paypalpay", false);
        chargeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chargeView.setSupportEdit(false);
        chargeView.setHeader(name, ContextCompat.getDrawable(activity, R.drawable.payicon_paypal));
        bindListeners();
        loadProducts();
        // The base class loads the charge info with the argument 7; completion arrives in
        // onChargeInfoLoaded, which refreshes the view's adapter.
        loadChargeInfo(7);

        return chargeView;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    private void bindListeners() {
        chargeView.setOnRefreshListener(this);
        chargeView.setChargeListener(this);
        chargeView.setOtherChargeWayListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        chargeView.updateView();
    }

    /**
     * Both callbacks stop the refresh indicator, so a pull-to-refresh ends whether the request
     * succeeds or fails. On failure the code is turned into a message through ErrorCode.
     */
    public void loadProducts() {
        try {
            RechargeApi.loadSubscriptionList(activity, new ChargeCallback() {
                @Override
                public void onSuccess(ReChargeRespItem result) {
                    chargeView.setRefreshing(false);
                    // Unchecked cast: for this request Data must hold a list of ChargeProductItem,
                    // which the view shows together with the inherited moneyNum.
                    ArrayList<ChargeProductItem> data = (ArrayList<ChargeProductItem>) result.Data;
                    chargeView.setProductList(data, moneyNum);
                    chargeView.setTip(result.Tips);
                }

                @Override
                public void onError(int code, String message) {

                    Logger.e("ChargePaypal", "onError");
                    chargeView.setRefreshing(false);
                    chargeView.setLoadingError(ErrorCode.getResultMessage(code));
                }
            });
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void requestPayment() {
        // The tracking key joins two string resources, converts them with EventKeyBuilder.toPinyin
        // and prefixes qd_H_. It is sent before the request starts.
        String eventCode = getString(R.string.charge_paypal) + getString(R.string.queding);
        UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(eventCode), false);
        // The id is taken from products, which onChargeSelected sets just before calling here.
        RechargeApi.loadGoodsDetail(activity, new ChargeCallback() {
            @Override
            public void onSuccess(ReChargeRespItem result) {
                handlePayResponse(result);
            }

            @Override
            public void onError(int code, String message) {
                // Code -9 gets the generic pay_result_fail text. Any other code shows the server
                // message followed by the code, so a message Busy with code 3 becomes Busy(3).
                // loadData then resets the view in both cases.
                if (code != -9) {
                    QDToast.show(activity, message + "(" + code + ")", false);
                } else {
                    QDToast.show(activity, getString(R.string.pay_result_fail), false);
                }
                chargeView.loadData();
            }
        }, products.getId());
    }

    /**
     * Data is expected to be the payment URL string. The promotion values sit in a Promotion
     * object nested inside result.Promotion. If it is absent, the exception is logged and
     * isRemainder, messageType and message keep whatever they held before.
     */
    public void handlePayResponse(Object obj){
        ReChargeRespItem result = (ReChargeRespItem) obj;
        final String data = (String) result.Data;
        JSONObject json = result.Promotion;
        try {
            JSONObject object = json.optJSONObject("Promotion");
            isRemainder = object.optInt("IsRemainder");
            messageType = object.optInt("MessageType");
            message = object.optString("Message");
        } catch (Exception e) {
            Logger.exception(e);
        }
        // When isShow equals 1, a non-empty message is shown in a confirm dialog whose button
        // labels depend on isRemainder. The positive button pays and the negative one reloads the
        // view. An empty message pays at once.
        if (isShow == 1) {
            switch (isRemainder) {
                case 1:
                    if (!TextUtils.isEmpty(message)) {
                        DialogUtils.showConfirmDialog(activity, getResources().getString(R.string.tishi), message, getResources().getString(R.string.chongzhi), getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startPayment(data);
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                chargeView.loadData();
                            }
                        });
                    } else {
                        startPayment(data);
                    }
                    break;
                case 0:
                    if (!TextUtils.isEmpty(message)) {
                        // For isRemainder 0 the negative button also calls updateView and
                        // dismisses the dialog itself.
                        DialogUtils.showConfirmDialog(activity, getResources().getString(R.string.tishi), message, getResources().getString(R.string.jixu_chongzhi), getResources().getString(R.string.wozhidaole), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startPayment(data);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                chargeView.updateView();
                                chargeView.loadData();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        startPayment(data);
                    }
                    break;
            }
        } else { //直接支付
            startPayment(data);
        }
    }

    /**
     * The URL is handed to the host activity's openBrowser; nothing happens when activity is null.
     */
    public void startPayment(Object obj) {
        String url = (String) obj;
        if (activity != null) {
            activity.openBrowser(url);
        }
    }

    @Override
    public void onChargeInfoLoaded() {
        ((ChargeCommonView) chargeView).refreshAdapter();
    }

    @Override
    public void onRefresh() {
        loadProducts();
    }

    /**
     * Each selection replaces the stored product and at once starts a payment request for it.
     */
    @Override
    public void onChargeSelected(Products product) {
        Logger.d("ChargePaypal", "products:" + product.toString());
        this.products = product;
        requestPayment();
    }

    /**
     * The cast assumes the host activity is an OldChargeDetailActivity.
     */
    @Override
    public void onOtherWayClick() {
        if (activity != null) {
            ((OldChargeDetailActivity) activity).onNoticeClick();
        }
    }
}
