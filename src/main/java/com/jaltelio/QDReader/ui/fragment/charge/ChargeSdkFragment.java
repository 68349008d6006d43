/*
 * Generic SDK payment page that reuses ChargeDetailFragment's list and hands the work to a
 * DirectChargePresenter. Items load once the views are initialised, no extra row is bound here,
 * and pay submits the adapter's selected id and amount.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.ui.contract.ChargeContract;
import com.jaltelio.QDReader.ui.presenter.DirectChargePresenter;

/**
 * 通用SDK支付渠道页面
 */
public class ChargeSdkFragment extends ChargeDetailFragment {
    private DirectChargePresenter sdkPresenter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // init presenter
        sdkPresenter = new DirectChargePresenter(getContext(), this, getPayType());
    }

    @Override
    protected void initViews() {
        super.initViews();
        sdkPresenter.loadChargeItems();
    }

    /**
     * Returning false for every row leaves all binding to the base class.
     */
    @Override
    protected boolean bindItemView(int position, RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    @Override
    protected void submitPayment() {
        sdkPresenter.startPay(adapter.getSelectedId(), adapter.getSelectedAmount());
    }

    @Override
    public ChargeContract.ChargePresenter getPresenter() {
        return sdkPresenter;
    }
}
