/*
 * Shows the payment page for one channel. The page view is built in code, and the product list and
 * the promotion info are loaded when it is created. When the user picks a product, submitCharge
 * creates an order. handleOrder then either shows a promotion dialog or goes straight to startPay,
 * which passes the order's pay data to a legacy charge process. That process's result string is
 * posted as a message to resultHandler, which on success records the payment, saves this channel
 * as the last one used, reloads the promotion info and tells the host activity. The fields
 * orderId, payType and payData carry the current order between these steps, and products holds the
 * chosen product.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.RechargeApi;
import com.jaltelio.QDReader.component.entity.recharge.AlipayRespItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeOrderItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.entity.recharge.Result;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.recharge.ChargeProcessFactory;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcessLegacy;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.OldChargeDetailActivity;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeBaseView;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeCommonView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 支付宝页面
 */

public class ChargeAlipayFragment extends ChargeChannelBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChargeBaseView.ChargeListener, ChargeBaseView.OtherChargeWayListener {
    /**
     * Page number passed to loadChargeList; it starts at 1 and nothing in this class changes it,
     * so every refresh asks for the same page.
     */
    private int pageIndex = 1;

    /**
     * Pay data of the most recent order; the dialog buttons in handleOrder read it later, so it is
     * stored before handleOrder runs.
     */
    private String payData;
    private String orderId;
    private int payType;

    /**
     * Created on the first startPay call and reused for every later payment on this page.
     */
    private IChargeProcessLegacy chargeProcess;



    /**
     * Arguments are read first, then products gets a fresh Products, which onChargeSelected
     * replaces with the user's choice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        products = new Products();
    }

    /**
     * Returns 0 because onCreateView builds the page view in code instead of inflating a layout.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * The view must exist before bindListeners and both loads, since their callbacks write to
     * chargeView; the 3 given to loadChargeInfo is the source sent to loadPageData and is used
     * again after a successful payment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        chargeView = new ChargeCommonView(activity, "newcharge_alipay");
        chargeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chargeView.setHeader(name, ContextCompat.getDrawable(activity, R.drawable.payicon_alipay));
        bindListeners();
        loadAlipayProducts();
        loadChargeInfo(3);
        return chargeView;
    }

    public void loadAlipayProducts() {
        try {
            // Only an AlipayRespItem response is used: its Data list is shown together with
            // moneyNum from the arguments, and the refresh spinner is stopped.
            RechargeApi.loadChargeList(activity, new ChargeCallback() {
                @Override
                public void onSuccess(ReChargeRespItem qDHttpResp) {
                    if (qDHttpResp instanceof AlipayRespItem) {
                        chargeView.setRefreshing(false);
                        ArrayList<ChargeProductItem> chargeProductItems = ((AlipayRespItem) qDHttpResp).Data;
                        chargeView.setProductList(chargeProductItems, moneyNum);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Logger.e("ChargeAlipay", "message");
                    chargeView.setRefreshing(false);
                    chargeView.setLoadingError(ErrorCode.getResultMessage(code));
                }

            }, pageIndex);

        } catch (Exception e) {
            // An exception thrown while starting the request is only logged, and the view is left
            // as it is.
            Logger.exception(e);
        }
    }

    private void bindListeners() {
        chargeView.setOnRefreshListener(this);
        chargeView.setChargeListener(this);
        chargeView.setOtherChargeWayListener(this);
    }


    /**
     * Pull-to-refresh reloads the product list only, not the promotion info.
     */
    @Override
    public void onRefresh() {
        loadAlipayProducts();
    }

    /**
     * Called when the user confirms a product: the choice replaces the current products and an
     * order is created at once.
     */
    @Override
    public void onChargeSelected(Products products) {
        Logger.d("ChargeAlipay", "products:" + products.toString());
        this.products = products;
        submitCharge();
    }

    /**
     * The cast needs the host to be an OldChargeDetailActivity; any other host throws a
     * ClassCastException, which is caught and logged.
     */
    @Override
    public void onOtherWayClick() {
        try {
            if (activity != null) {
                ((OldChargeDetailActivity) activity).onNoticeClick();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        chargeView.updateView();
    }

    /**
     * Removes pending payment results so that resultHandler never touches the view after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        resultHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Needs a non-empty price; otherwise it asks the user to pick an amount and reloads the view.
     * An order is handled only when Result is 0 and Data is a ChargeOrderItem, and its fields are
     * stored before handleOrder so the dialog buttons can use payData.
     */
    public void submitCharge() {

        if (products.getPrice() != null && !"".equals(products.getPrice())) {
            UedasUidLoader.track(EventKeyBuilder.toPinyin("qd_H_" + getStringSafe(R.string.charge_alipay) + getStringSafe(R.string.queding)), false);
            RechargeApi.createOrder(activity, new ChargeCallback() {
                @Override
                public void onSuccess(ReChargeRespItem qDHttpResp) {
                    if (qDHttpResp.Result == 0) {
                        if (qDHttpResp.Data instanceof ChargeOrderItem) {
                            ChargeOrderItem item = (ChargeOrderItem) qDHttpResp.Data;
                            orderId = item.OrderId;
                            payType = item.PayType;
                            payData = item.Data;
                            handleOrder(item);
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // Code -9 shows a generic pay-failed text; any other code shows the server
                    // message with the code appended, for example message "failed" and code 5
                    // become "failed(5)". Both paths reload the view.
                    if (code != -9) {
                        QDToast.show(activity, message + "(" + code + ")", false);
                    } else {
                        QDToast.show(activity,  getStringSafe(R.string.pay_result_fail), false);
                    }
                    chargeView.loadData();
                }

            }, products);
        } else {
            QDToast.show(activity, getStringSafe(R.string.xuanzhe_chongzhi_jiner), 1);
            chargeView.loadData();
        }
    }

    /**
     * Copies the promotion fields of the order into the shared base fields; if reading Promotion
     * throws, the error is logged and the values from the previous order stay.
     */
    public void handleOrder(Object obj) {
        ChargeOrderItem item = (ChargeOrderItem) obj;
        try {
            JSONObject itemPromotion = item.Promotion;
            isRemainder = itemPromotion.optInt("IsRemainder");
            messageType = itemPromotion.optInt("MessageType");
            message = itemPromotion.optString("Message");
        } catch (Exception e) {
            Logger.exception(e);
        }

        // A dialog appears only when the order carries a message and the last page data had IsShow
        // 1; in every other case payment starts at once.
        if (!TextUtils.isEmpty(message) && isShow == 1) {
            final DialogHelper dialog = new DialogHelper(activity);
            dialog.setTitle(getStringSafe(R.string.tishi));
            dialog.setDesc(message);

            // isRemainder picks the buttons: 0 offers continue or acknowledge, 1 offers charge or
            // cancel, and cancel in case 1 also calls updateView; any other value adds no buttons.
            switch (isRemainder) {
                case 0:
                    dialog.setPositiveButton(getStringSafe(R.string.jixu_chongzhi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPay(payData);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(getStringSafe(R.string.wozhidaole), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chargeView.loadData();
                            dialog.dismiss();
                        }
                    });
                    break;
                case 1:
                    dialog.setPositiveButton(getStringSafe(R.string.chongzhi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPay(payData);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(getStringSafe(R.string.quxiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chargeView.loadData();
                            chargeView.updateView();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
            // The dismiss listener is attached after showing and reloads the view on each
            // dismissal, including after a positive button has started payment.
            dialog.showCentered();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    chargeView.loadData();
                }
            });
        } else {
            orderId = item.OrderId;
            payType = item.PayType;
            payData = item.Data;
            startPay(payData);
        }
    }


    /**
     * The argument must be a String; it is logged and passed to legacy process type 1. A payment
     * error is caught and its stack trace printed.
     */
    public void startPay(Object obj) {
        String payInfo = (String) obj;
        Logger.e(payInfo);
        if (chargeProcess == null)
            chargeProcess = ChargeProcessFactory.createLegacyProcess(1);

        try {
            chargeProcess.pay(activity, payInfo, new IChargeProcessLegacy.CallBack() {
                @Override
                public void onResult(String data) {
                    // Empty results are dropped; a non-empty one is posted as message 723 so that
                    // resultHandler processes it on its own looper.
                    if (!TextUtils.isEmpty(data)) {
                        Message msg = new Message();
                        msg.what = 723;
                        msg.obj = data;
                        resultHandler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Built when the fragment instance is created, so it uses the looper of the thread that
     * constructed the fragment. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 支付宝支付结果
                case 723:
                    if (msg.obj != null) {
                        Result result = new Result((String) msg.obj);
                        if (result.resultStatus != null && result.resultStatus.equals("9000")) {
                            // Parses the chosen product's price as a double and stores it as the
                            // last payment on this channel.
                            ChargeInfoSetManager.getIntence().setAlipayLastPay(Double.parseDouble(products.getPrice()));
                            QDReaderUserSetting.getInstance().setSettingIsFirstPay(false);
                            chargeView.loadData();
                            // Name, url and key are saved as the last used channel only when this
                            // page's key equals the channel string resource.
                            if (!TextUtils.isEmpty(key) && key.equals(getStringSafe(R.string.charge_channel_alipay))) {
                                QDConfig.getInstance().SetSetting("SettingLastCharge1", name);
                                QDConfig.getInstance().SetSetting("SettingLastChargeUrl1", url);
                                QDConfig.getInstance().SetSetting("SettingLastChargeKey1", key);
                            }

                            // The stored value is read back and multiplied by 100 for the event; a
                            // price of "6" becomes 6.0 and is sent as "600.0".
                            double lastPay = ChargeInfoSetManager.getIntence().getAlipayLastPay();
                            IdNamePair p = new IdNamePair(20161036, String.valueOf(lastPay * 100));
                            UedasUidLoader.track(EventKeyBuilder.toPinyin("qd_H_" + getStringSafe(R.string.charge_alipay) + "_Success"), false, p);

                            // Reloads promotion info with the same source 3 used in onCreateView,
                            // then reports result 0 to the host activity.
                            loadChargeInfo(3);
                            if (activity != null) {
                                ((OldChargeDetailActivity) activity).onChargeResult(0);
                            }
                        } else {
                            // A memo that is null, empty or the text "null" is not shown; the view
                            // is reloaded in every failure case.
                            if (result.memo != null && !result.memo.equals("") && !result.memo.equals("null")) {
                                QDToast.show(activity, result.memo, false);
                            }
                            chargeView.loadData();
                        }

                    }
                    break;

            }
            return false;
        }
    });

    /**
     * Called by the base class after promotion info loads or fails, and redraws the product list;
     * the cast holds because onCreateView always creates a ChargeCommonView.
     */
    @Override
    public void onChargeInfoLoaded() {
        ((ChargeCommonView) chargeView).refreshAdapter();
    }
}
