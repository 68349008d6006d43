/*
 * Pairs a charge view with its presenter. The presenter has a single entry point, handleResult,
 * which takes an untyped Object. The view exposes states for it to drive: options, loading, empty,
 * error, warning, retry, refresh, message and payment result.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.recharge.ChargeViewModel;

import java.util.List;

public interface ChargeContract {
    interface ChargePresenter {
        void handleResult(Object tagData);
    }

    interface ChargeView extends BaseView<ChargePresenter> {
        void showChargeOptions(List<ChargeViewModel> payItemsVM);

        void showLoading();

        void showEmptyState();

        void showError(String msg);

        void showWarning(String msg);

        void showRetry();

        void showRefresh();

        void showMessage(String msg);

        void hideLoading();

        void showPayResult(String payState);
    }
}
