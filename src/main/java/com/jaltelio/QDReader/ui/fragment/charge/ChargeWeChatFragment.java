/*
 * Sells coin products through a channel that pays via an installed external app rather than a
 * browser. onCreate takes a default app id from CloudConfig, and a successful product load may
 * replace it with the server's AppId and store it in AppIdRecord. submitRecharge reads the id back
 * from AppIdRecord to check that the app is installed and recent enough before creating an order.
 * The order response goes through the same promotion dialog logic as the browser channel, then
 * payWithWeChat hands the order JSON to a lazily created IChargeProcessLegacy. The selected
 * products, the promotion fields and payProcess are shared across these steps, and chargeView must
 * exist first.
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
import com.jaltelio.QDReader.component.recharge.ChargeProcessFactory;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcessLegacy;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.AppIdRecord;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.OldChargeDetailActivity;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeBaseView;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeCommonView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChargeWeChatFragment extends ChargeChannelBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChargeBaseView.ChargeListener, ChargeBaseView.OtherChargeWayListener {
    /**
     * Created on the first submit and reused afterwards. It stays null if the factory returns
     * null.
     */
    private IChargeProcessLegacy payProcess;
    /**
     * Starts as the cloud-configured id and is overwritten by a non-empty AppId from the product
     * response.
     */
    protected String appId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();

        products = new Products();
        // Throws if getExternalAppConfig returns null for "WX", since AppId is read straight off
        // the result.
        appId = CloudConfig.getInstance().getExternalAppConfig("WX").AppId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chargeView = new ChargeCommonView(activity, "newcharge_wechatpay");
        chargeView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        chargeView.setHeader(name, ContextCompat.getDrawable(activity, R.drawable.payicon_wechat));
        setListeners();

        loadChannelList();
        // Starts the product list and the base-class charge info load after the listeners are
        // attached, so the view's events reach this fragment.
        loadChargeInfo(2);

        return chargeView;
    }

    @Override
    public int getLayoutId() {
        // No layout resource is used because onCreateView returns the view it builds.
        return 0;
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
        // The chosen product replaces the placeholder from onCreate and is submitted straight
        // away.
        this.products = products;
        submitRecharge();
    }

    @Override
    public void onOtherWayClick() {
        // A host that is not an OldChargeDetailActivity makes the cast fail. The
        // ClassCastException is logged instead of propagating.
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
        // Refreshes the view each time the fragment resumes, including after returning from the
        // payment app.
        chargeView.updateView();
    }

    /**
     * 获取充值数据
     */
    public void loadChannelList() {
        try {
            RechargeApi.loadCoinInfo(activity, new ChargeCallback() {
                @Override
                public void onSuccess(ReChargeRespItem result) {
                    chargeView.setRefreshing(false);
                    ArrayList list = (ArrayList) result.Data;
                    // An empty AppId in the response keeps the current id rather than clearing it.
                    if (!TextUtils.isEmpty(result.AppId))
                        appId = result.AppId;

                    // Saved every time the load succeeds, because submitRecharge reads the id from
                    // AppIdRecord and not from this field.
                    AppIdRecord.getInstance().setOtherAppId(appId);

                    // result.Data is shown as a raw product list alongside moneyNum.
                    chargeView.setProductList(list, moneyNum);
                }

                @Override
                public void onError(int errCode, String message) {
                    Logger.e("ChargeWeChat", "onError");
                    chargeView.setRefreshing(false);
                    chargeView.setLoadingError(ErrorCode.getResultMessage(errCode));
                }
            });
        } catch (Exception e) {
            Logger.exception(e);
            // Unlike the callbacks, this path runs when issuing the request throws, so the spinner
            // is stopped here too.
            chargeView.setRefreshing(false);
        }
    }

    // 提交充值数据
    public void submitRecharge() {
        // A null or empty price shows a prompt and resets the view without creating an order.
        if (products.getPrice() == null || "".equals(products.getPrice())) {
            QDToast.show(activity, getStringSafe(R.string.xuanzhe_chongzhi_jiner), 1);
            chargeView.loadData();
            return;
        }
        if (payProcess == null) {
            payProcess = ChargeProcessFactory.createLegacyProcess(3);
        }
        // If the factory returned null, nothing further happens and no message is shown.
        if (payProcess != null) {
            // The install check runs before the version check, and either failure resets the view
            // and stops before any order exists.
            if (!payProcess.isInstalled(activity, AppIdRecord.getInstance().getOtherAppId())) {
                QDToast.show(activity, getString(R.string.tishi_anzhuang_weixin), false);
                chargeView.loadData();
                return;
            } else if (!payProcess.isVersionSupported(activity, AppIdRecord.getInstance().getOtherAppId())) {
                QDToast.show(activity, getString(R.string.tishi_shengji_weixin), false);
                chargeView.loadData();
                return;
            }
            // Sends a tracking event keyed by "qd_H_" plus the pinyin of two concatenated strings.
            UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(getStringSafe(R.string.charge_weixin)
                    + getStringSafe(R.string.queding)), false);
            RechargeApi.createCoinOrder(activity, new ChargeCallback() {
                @Override
                public void onSuccess(ReChargeRespItem result) {
                    // Only Result 0 leads to payment. Other results leave the view unchanged.
                    if (result.Result == 0) {
                        JSONObject object = (JSONObject) result.Data;
                        handlePayResponse(object);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Error -9 shows the fixed failure text. Any other code shows the message with
                    // the code in parentheses, e.g. "busy(-2)". The view is reset in both cases.
                    if (errorCode == -9) {
                        QDToast.show(activity, getString(R.string.pay_result_fail), false);
                    } else {
                        QDToast.show(activity, message + "(" + errorCode + ")", false);
                    }
                    chargeView.loadData();
                }
            }, Double.parseDouble(products.getPrice()));
        }
    }

    public void handlePayResponse(Object result) {
        // Final so the dialog button listeners can pass the same order JSON to payWithWeChat.
        final JSONObject object = (JSONObject) result;
        try {
            // A missing "Promotion" object makes optJSONObject return null. The resulting
            // exception is logged, and the promotion fields keep their earlier values.
            JSONObject joMessage = object.optJSONObject("Promotion");
            isRemainder = joMessage.optInt("IsRemainder");
            messageType = joMessage.optInt("MessageType");
            message = joMessage.optString("Message");
        } catch (Exception e) {
            Logger.exception(e);
        }
        // Without a message, or when isShow is not 1, payment starts at once.
        if (!TextUtils.isEmpty(message) && isShow == 1) {
            DialogHelper dialog = new DialogHelper(activity);
            dialog.setTitle(getString(R.string.tishi));
            dialog.setDesc(message);
            // isRemainder 1 offers recharge or cancel, and cancel also calls updateView. 0 offers
            // continue or acknowledge. Other values add no buttons here.
            switch (isRemainder) {
                case 1:
                    dialog.setPositiveButton(getString(R.string.chongzhi), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            payWithWeChat(object);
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
                            payWithWeChat(object);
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
            // Attached after showing, so every dismissal, including those from the buttons,
            // reloads the view.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    chargeView.loadData();
                }
            });
        } else {
            payWithWeChat(object);
        }
    }

    public void payWithWeChat(Object result) {
        final JSONObject object = (JSONObject) result;
        // With payProcess still null, this shows the failure toast and returns.
        if (payProcess == null && activity != null) {
            QDToast.show(activity, R.string.pay_result_fail, 0);
            return;
        }
        // The whole order response is passed to the payment process as a JSON string.
        payProcess.pay(activity, object.toString(), new IChargeProcessLegacy.CallBack() {
            @Override
            public void onResult(String result) {
                // "sendReq", in any letter case, means the request reached the app, so the price
                // is stored under "WXTemp". Any other result text is shown as a toast.
                if ("sendReq".equalsIgnoreCase(result)) {
                    QDConfig.getInstance().SetSetting("WXTemp", products.getPrice());
                } else {
                    QDToast.show(activity, result, true);
                }
                // The view is reset after every result from the payment process.
                chargeView.loadData();
            }
        });
    }

    @Override
    public void onChargeInfoLoaded() {
        ((ChargeCommonView) chargeView).refreshAdapter();
    }

    /**
     * Lets callers reset the view through the same loadData call the payment paths use.
     */
    public void resetLoading() {
        chargeView.loadData();
    }
}
