/*
 * Top-up screen for mobile prepaid cards, built in code around a ChargeMobileView. The fragment
 * registers itself as the view's refresh, charge and other-way listener, then loads wallet info
 * and charge info. Choosing a product stores it in the shared products field and shows a
 * confirmation dialog. Confirming calls activateCard with that product's card number and password,
 * and cancelling reloads the view. A successful activation reloads the view, shows a toast, and
 * sets RESULT_OK before finishing the host activity.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.api.RechargeApi;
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
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeMobileView;
import com.jaltelio.QDReader.util.DialogUtils;

/**
 * 手机充值界面
 */
public class ChargeMobileCardPayFragment extends ChargeChannelBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChargeBaseView.ChargeListener, ChargeBaseView.OtherChargeWayListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so whatever readArguments sets is in place when the view is
		// built.
		readArguments();
	}

	@Override
	public int getLayoutId() {
		// No layout resource is used, because onCreateView builds the view in code instead of
		// inflating one.
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		chargeView = new ChargeMobileView(activity, 1, "newcharge_cardpay");
		// -1 is MATCH_PARENT, so the view fills its container in both directions.
		chargeView.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
		chargeView.setHeader(name, ContextCompat.getDrawable(activity, R.drawable.payicon_phone));

		bindListeners();
		// Products and charge info are requested together, and onChargeInfoLoaded reapplies the
		// selection once the charge info arrives.
		loadProducts();
		loadChargeInfo(6);
		return chargeView;
	}



	private void bindListeners() {

		chargeView.setOnRefreshListener(this);
		chargeView.setChargeListener(this);
		chargeView.setOtherChargeWayListener(this);
	}

	private void showConfirmDialog() {
		// The selected product's price is highlighted in the confirmation message; products
		// must be set before this is called.
		DialogUtils.showConfirmDialog(activity, getString(R.string.wenxin_tishi),
				Html.fromHtml(getString(R.string.check_chongzhika) + "<font color='#cb0b3e'>" + products.getPrice() + "</font>" + getString(R.string.yuan_one)) + getString(R.string.sure_chognzhika_num),
				getResources().getString(R.string.queren), getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitPayment();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling reloads the view's data instead of only closing the dialog.
				chargeView.loadData();
			}
		});
	}

	public void loadProducts() {
		RechargeApi.loadWalletInfo(activity, new ChargeCallback() {
			@Override
			public void onSuccess(ReChargeRespItem data) {
				chargeView.setRefreshing(false);
				// Only Result 0 fills the view; any other result stops the spinner but leaves the
				// list as it was and shows no error.
				if (data.Result == 0) {
					chargeView.setProductList(null, moneyNum);
					((ChargeMobileView) chargeView).setDatas(data);
				}
			}

			@Override
			public void onError(int result, String error) {
				chargeView.setRefreshing(false);
				// The numeric result is turned into a readable message through ErrorCode for the
				// error state.
				chargeView.setLoadingError(ErrorCode.getResultMessage(result));
			}
		});
	}

	@Override
	public void onChargeInfoLoaded() {
		((ChargeMobileView) chargeView).refreshSelectedProducts();
	}


	public void submitPayment() {
		// The event key is "qd_H_" followed by the pinyin of the mobile-card label joined with the
		// confirm label.
		UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(getStringSafe(R.string.charge_mobilecard) + getStringSafe(R.string.queding)), false);
		// Sends "c" along with the product's id, charge type, card number and password, all taken
		// from the products field set in onChargeSelected.
		RechargeApi.activateCard(activity, new ChargeCallback() {
			@Override
			public void onSuccess(ReChargeRespItem data) {
				// A non-zero Result here does nothing at all: no toast and no reload.
				if (data.Result == 0) {

					chargeView.loadData();
					QDToast.show(activity, getString(R.string.pay_result_success), 1);
					Logger.d(data.Result + data.Message);
					// Only setting RESULT_OK and finishing depend on a non-null activity.
					if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
					}
				}
			}

			@Override
			public void onError(int result, String error) {
				chargeView.loadData();
				Logger.e(String.valueOf(result));
				// Result -9 shows the generic failure text; any other code shows the server
				// message with the code, so result 5 with "x" shows "x(5)".
				if (result != -9) {
					QDToast.show(activity, error + "(" + result + ")", false);
				} else {
					QDToast.show(activity, getString(R.string.pay_result_fail), false);
				}
			}
		}, "c", products.getId(), products.getChargeType(), products.getCardNum(), products.getPassWord());
	}

	@Override
	public void onRefresh() {
		loadProducts();
	}


	@Override
	public void onChargeSelected(Products product) {
		// The stored product is the one that both the confirmation dialog and submitPayment read.
		products = product;
		showConfirmDialog();
	}

	@Override
	public void onOtherWayClick() {
		// The host is cast to OldChargeDetailActivity, so this fragment needs that activity to
		// handle the notice click.
		if (activity != null)
			((OldChargeDetailActivity) activity).onNoticeClick();
	}
}
