/*
 * Shows a quick-charge panel for comics that always offers a fixed 10.00 top-up through the last
 * used charge way, next to an other-charge button that opens the recharge screen. All views and
 * listeners are set up in `createContentView`.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.view.View;

import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.util.ChargeHelper;

public class ComicQuickChargeDialog extends BaseDialogBuilder {
    private BaseActivity activity;
    private View rootView;
    private QuickChargeView quickChargeView;
    private ChargeWayItem chargeWay;

    public ComicQuickChargeDialog(BaseActivity ctx) {
        super(ctx);
        activity = ctx;
    }

    @Override
    protected View createContentView() {
        rootView = inflater.inflate(R.layout.dialog_comic_quick_charge, null);
        quickChargeView = (QuickChargeView) rootView.findViewById(R.id.quick_charge_view);
        quickChargeView.setVisibility(View.VISIBLE);
        // The charge way is read once, at inflation, and feeds both the label and the recharge
        // call.
        chargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
        quickChargeView.setQuickChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is fixed at 10 here, unlike `BatchOrderDialog`, which charges the
                // exact shortfall.
                double chargeSum = 10;
                ChargeHelper.startRecharge(activity, chargeSum, chargeWay, null);
            }
        });
        quickChargeView.setOtherChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOtherCharge();
            }
        });
        quickChargeView.showOtherCharge(chargeWay);
        quickChargeView.setQuickChargeText(chargeWay.Name + "¥" + " 10.00");
        return rootView;
    }

    private void openOtherCharge() {
        // Uses the same source tag and code as the other-charge button in `BatchOrderDialog`.
        activity.openRechargeWithSource("BatchOrderDialog", 119);
    }
}
