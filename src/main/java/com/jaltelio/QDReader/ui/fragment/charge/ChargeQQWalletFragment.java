/*
 * Presents the QQ wallet recharge screen as a ChargeCommonView and pays through a legacy charge
 * process. onCreate seeds appId from the cloud config entry QQ. loadProducts fills the product
 * list, may replace appId with one from the server, and stores the result in AppIdRecord, where
 * requestPayment reads it for its install and version checks. Selecting a product checks its price
 * and creates a VIP order for that amount. The returned JSON then goes to the process's pay call,
 * sometimes after a promotion dialog, and the result is shown in a toast.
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
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.RechargeApi;
import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.component.recharge.ChargeProcessFactory;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcessLegacy;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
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

public class ChargeQQWalletFragment extends ChargeChannelBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChargeBaseView.ChargeListener, ChargeBaseView.OtherChargeWayListener {
    /**
     * Starts as the cloud-config app id and is overwritten by a non-empty server value in
     * loadProducts.
     */
    protected String appId;

    /**
     * Created lazily on the first payment request and reused for later ones.
     */
    private IChargeProcessLegacy chargeProcess;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        appId = CloudConfig.getInstance().getExternalAppConfig("QQ").AppId;
        products = new Products();

        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chargeView = new ChargeCommonView(activity, "newcharge_qqpay");
        chargeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chargeView.setHeader(name, ContextCompat.getDrawable(activity, R.drawable.payicon_qq));
        bindListeners();

        // Products load before the charge info; the charge info uses the argument 5 and completes
        // through onChargeInfoLoaded.
        loadProducts();
        loadChargeInfo(5);

        return chargeView;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void loadProducts() {
        try {
            RechargeApi.loadVipInfo(activity, new ChargeCallback() {
                @Override
                public void onSuccess(ReChargeRespItem result) {
                    chargeView.setRefreshing(false);
                    ArrayList<ChargeProductItem> data = (ArrayList<ChargeProductItem>) result.Data;
                    chargeView.setProductList(data, moneyNum);
                    // An empty server AppId keeps the current value. AppIdRecord is updated on
                    // every success, so the install check uses the latest id.
                    if (!TextUtils.isEmpty(result.AppId)) {
                        appId = result.AppId;
                    }
                    AppIdRecord.getInstance().setQQWalletAppId(appId);
                }

                @Override
                public void onError(int code, String message) {
                    chargeView.setRefreshing(false);
                    chargeView.setLoadingError(ErrorCode.getResultMessage(code));
                }
            });
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void bindListeners() {
        chargeView.setOnRefreshListener(this);
        chargeView.setChargeListener(this);
        chargeView.setOtherChargeWayListener(this);
    }

    @Override
    public void onRefresh() {
        loadProducts();
    }

    @Override
    public void onChargeSelected(Products product) {
        this.products = product;
        requestPayment();
    }

    @Override
    public void onOtherWayClick() {
        if (activity != null) {
            ((OldChargeDetailActivity) activity).onNoticeClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        chargeView.updateView();
    }

    public void requestPayment() {
        // A null or empty price is rejected here because Double.parseDouble below would throw on
        // it. The view is reset and a long toast shows xuanzhe_chongzhi_jiner.
        if (products.getPrice() == null || "".equals(products.getPrice())) {
            chargeView.loadData();
            QDToast.show(activity, getString(R.string.xuanzhe_chongzhi_jiner), Toast.LENGTH_LONG);
            return;
        }
        // If the factory returns null, the request stops here without resetting the view or
        // showing a toast.
        if(chargeProcess == null){
            chargeProcess = ChargeProcessFactory.createLegacyProcess(2);
        }
        if(chargeProcess == null){
            return;
        }
        // Both checks use the app id held in AppIdRecord; each failure resets the view and shows a
        // short toast.
        if (!chargeProcess.isInstalled(activity,AppIdRecord.getInstance().getQQWalletAppId())) {
            chargeView.loadData();
            QDToast.show(activity, getString(R.string.tishi_anzhuang_QQ), Toast.LENGTH_SHORT);
            return;
        }
        if(!chargeProcess.isVersionSupported(activity,AppIdRecord.getInstance().getQQWalletAppId())){
            chargeView.loadData();
            QDToast.show(activity, getString(R.string.tishi_shengji_QQ), Toast.LENGTH_SHORT);
            return;
        }
        // The tracking event is sent only after all checks pass.
        String eventCode = getString(R.string.charge_qqwallet) + getString(R.string.queding);
        UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(eventCode), false);
        // The order amount is the selected product's price string parsed as a double, so 6.00
        // becomes 6.0.
        RechargeApi.createVipOrder(activity, new ChargeCallback() {
            @Override
            public void onSuccess(ReChargeRespItem result) {
                try {
                    // If Data is not a JSONObject, the cast throws; the exception is logged and
                    // the view is reset instead of paying.
                    JSONObject json = (JSONObject) result.Data;
                    handlePayResponse(json);
                } catch (Exception e) {
                    Logger.exception(e);
                    chargeView.loadData();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Code -9 gets the generic pay_result_fail text. Other codes show the message
                // followed by the code in parentheses.
                if (code != -9) {
                    QDToast.show(activity, message + "(" + code + ")", false);
                } else {
                    QDToast.show(activity, getString(R.string.pay_result_fail), false);
                }
                chargeView.loadData();
            }
        }, Double.parseDouble(products.getPrice()));
    }

    /**
     * The promotion values come from a Promotion object inside the response. When it is missing,
     * the exception is logged and the previous isRemainder, messageType and message remain.
     */
    public void handlePayResponse(Object obj) {
        final JSONObject json = (JSONObject) obj;
        try {
            JSONObject object = json.optJSONObject("Promotion");
            isRemainder = object.optInt("IsRemainder");
            messageType = object.optInt("MessageType");
            message = object.optString("Message");
        } catch (Exception e) {
            Logger.exception(e);
        }
        // A dialog appears only when isShow is 1 and message is non-empty; otherwise payment
        // starts directly. isRemainder picks the buttons: positive buttons pay, negative ones
        // reload the view, and the case 1 negative button also calls updateView.
        if (!TextUtils.isEmpty(message) && isShow == 1) {
            DialogHelper dialogHelper = new DialogHelper(getActivity());
            dialogHelper.setTitle(getString(R.string.tishi));
            dialogHelper.setDesc(message);
            switch (isRemainder) {
                case 0:
                    dialogHelper.setPositiveButton(getString(R.string.jixu_chongzhi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPayment(json);

                            dialog.dismiss();
                        }
                    });
                    dialogHelper.setNegativeButton(getString(R.string.wozhidaole), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chargeView.loadData();
                            dialog.dismiss();
                        }
                    });
                    break;
                case 1:
                    dialogHelper.setPositiveButton(getString(R.string.chongzhi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPayment(json);
                            dialog.dismiss();
                        }
                    });
                    dialogHelper.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chargeView.loadData();
                            chargeView.updateView();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
            // The dismiss listener is attached after showing. Every dismissal, including those
            // done by the button handlers, calls loadData once more.
            dialogHelper.showCentered();
            dialogHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    chargeView.loadData();
                }
            });

        } else {
            startPayment(json);
        }
    }

    /**
     * With no charge process and a non-null activity, payment fails with a toast. Otherwise the
     * order JSON is serialised and passed to pay, and its callback resets the view and shows the
     * returned text in a toast.
     */
    public void startPayment(Object obj) {
        final JSONObject jsonObject = (JSONObject) obj;
        if (chargeProcess == null && activity != null) {
            QDToast.show(activity, R.string.pay_result_fail, Toast.LENGTH_SHORT);
        } else {
            chargeProcess.pay(activity, jsonObject.toString(), new IChargeProcessLegacy.CallBack() {
                @Override
                public void onResult(String result) {
                    chargeView.loadData();
                    QDToast.show(activity,result,true);
                }
            });

        }

    }

    @Override
    public void onChargeInfoLoaded() {
        ((ChargeCommonView) chargeView).refreshAdapter();
    }

    /**
     * Resets the view with loadData, the same call the failure paths use.
     */
    public void dismissLoading(){
        chargeView.loadData();
    }
}
