/*
 * Builds a quick recharge view for a fee read from JSON. It shows the balance, a button that pays
 * the needed amount with the last used charge way, and a link to the full recharge page.
 * createContentView reads the data first, because the texts and the charge amount depend on it. A
 * single listener tells the two buttons apart by view id and dismisses after either action.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.util.ChargeHelper;

import org.json.JSONObject;

public class QuickChargeDialog extends BaseDialogBuilder {
    private QuickChargeView quickChargeView;
    private float needFee;
    private String balance;
    private ChargeWayItem chargeWay;
    private BaseActivity activity;
    private JSONObject data;

    public QuickChargeDialog(Context context, JSONObject datas) {
        super(context);
        // The context must be a BaseActivity, because both recharge actions run through it.
        activity = (BaseActivity)context;
        data = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View createContentView() {
        readData();

        String content = String.format(activity.getString(R.string.booklist_tips_authorshow_banlance),balance);
        SpannableString ss = new SpannableString(content);
        // Characters from index 3 to the end get the charge_product text appearance, while the
        // first three keep the default style.
        ss.setSpan(new TextAppearanceSpan(activity, R.style.charge_product), 3, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        quickChargeView = new QuickChargeView(activity);
        chargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
        quickChargeView.setViewType(1);
        quickChargeView.setDeepText(ss);
        quickChargeView.showOtherCharge(chargeWay);
        // needFee is a float, so 12.5 prints as 12.5 and 12 prints as 12.0.
        quickChargeView.setQuickChargeText(chargeWay.Name + " ¥ " + needFee);
        quickChargeView.setOtherChargeListener(chargeClickListener);
        quickChargeView.setQuickChargeListener(chargeClickListener);

        return quickChargeView;
    }

    private View.OnClickListener chargeClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ids belong to QuickChargeView's two buttons; a click from any other view does
            // nothing.
            if(v.getId() == R.id.quick_charge_layout){
                ChargeHelper.startRecharge(activity, needFee, chargeWay, null);
                dismiss();
            }else if(v.getId() == R.id.other_charge_layout){
                activity.openRecharge("Interaction");
                dismiss();
            }
        }
    };


    private void readData(){
        if(data != null){
            // NeedFee arrives in hundredths, so 1250 becomes 12.5, the amount passed to
            // startRecharge. With no data, needFee stays 0 and balance stays null.
            needFee = data.optInt("NeedFee")/ 100f;
            balance = data.optString("Balance");
        }
    }

}
