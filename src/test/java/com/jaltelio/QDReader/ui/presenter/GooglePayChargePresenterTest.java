package com.jaltelio.QDReader.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jaltelio.QDReader.component.entity.recharge.ChargeViewModel;
import com.jaltelio.QDReader.ui.contract.ChargeContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Play charge page: the charge items load only after billing setup succeeds, so a
 * failed setup shows the store's message and starts no item load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GooglePayChargePresenterTest {

    private static class RecordingView implements ChargeContract.ChargeView {
        final List<String> calls = new ArrayList<>();
        String warning;

        @Override public void setPresenter(ChargeContract.ChargePresenter presenter) { }
        @Override public void showChargeOptions(List<ChargeViewModel> payItemsVM) { calls.add("options"); }
        @Override public void showLoading() { calls.add("loading"); }
        @Override public void showEmptyState() { calls.add("empty"); }
        @Override public void showError(String msg) { calls.add("error"); }
        @Override public void showWarning(String msg) { calls.add("warning"); warning = msg; }
        @Override public void showRetry() { calls.add("retry"); }
        @Override public void showRefresh() { calls.add("refresh"); }
        @Override public void showMessage(String msg) { calls.add("message"); }
        @Override public void hideLoading() { calls.add("hide"); }
        @Override public void showPayResult(String payState) { calls.add("payResult"); }
    }

    @Test
    public void failedBillingSetupShowsWarningAndLoadsNoItems() {
        RecordingView view = new RecordingView();
        GooglePayChargePresenter presenter = new GooglePayChargePresenter(RuntimeEnvironment.getApplication(), view);

        presenter.start();

        assertEquals(1, view.calls.size());
        assertEquals("warning", view.calls.get(0));
        assertNotNull(view.warning);
        // No receiver was registered, so releasing must not fail.
        presenter.release();
    }
}
