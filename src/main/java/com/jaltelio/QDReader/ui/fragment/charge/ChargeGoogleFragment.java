/*
 * Runs the Google Play top-up screen through a GooglePayChargePresenter that is created in
 * onCreate with this fragment as its view. Billing is started when the views are built and again
 * on every pull-to-refresh, and it is released in onDestroyView. Activity results go to the
 * presenter. Submitting hands the selected product's amounts and id to the presenter's pay call.
 * onCreate must therefore run before initViews, submitPayment or onActivityResult, since each of
 * them uses the presenter.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.component.entity.recharge.GearsProductInfo;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.ChargeContract;
import com.jaltelio.QDReader.ui.presenter.GooglePayChargePresenter;
import com.jaltelio.QDReader.ui.viewholder.recharge.GearsChargeViewHolder;

public class ChargeGoogleFragment extends ChargeDetailFragment {


    private GooglePayChargePresenter googlePayHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here, before any view exists, so initViews can start billing on
        // it straight away.
        googlePayHelper = new GooglePayChargePresenter(getContext(), this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        googlePayHelper.initBilling();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.showLoadingView();
                // The loading view is shown first, then billing setup is retried from the start,
                // so the refresh gesture doubles as a reconnect.
                googlePayHelper.initBilling();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing here pairs with the initBilling in initViews, so a recreated view sets billing
        // up again.
        googlePayHelper.release();
    }

    @Override
    protected boolean bindItemView(int position, RecyclerView.ViewHolder holder) {
        // Returns false for every position, so this fragment adds no item binding of its own.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void submitPayment() {
        // Without a selected holder and product no purchase is started; a failure toast is shown
        // only when getActivity() is non-null.
        GearsChargeViewHolder holder = adapter.getGearsHolder();
        if (holder != null && holder.getSelectedProduct() != null) {
            GearsProductInfo info = holder.getSelectedProduct();
            // Passes the product's qdAmount, its original amount and its productId, in that order.
            googlePayHelper.pay(getActivity(), info.qdAmount, info.getOriginAmount(), info.productId);
        } else if (getActivity() != null) {
            QDToast.show(getContext(), getActivity().getString(R.string.google_pay_fail), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without checking requestCode; the presenter decides which
        // results it handles.
        googlePayHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ChargeContract.ChargePresenter getPresenter() {
        // Returns the instance created in onCreate, so this is null before onCreate has run.
        return googlePayHelper;
    }

}
