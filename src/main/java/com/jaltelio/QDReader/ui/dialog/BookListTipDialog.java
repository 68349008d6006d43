package com.jaltelio.QDReader.ui.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.util.ChargeHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flower panel of a book list. The panel data carries ForwardWords, FlowerUserCount (below 0 hides
 * the count), Balance and a GearList of {Text, Price, Selected} entries, as the reward panels do.
 * The action sends the chosen gear through GoTip, or opens the recharge page when the balance is
 * below the gear's price; the owner reloads the data and calls resumeAfterCharge after a charge.
 */
public class BookListTipDialog extends BaseDialogBuilder implements View.OnClickListener {

    public interface ChargeResultListener {
        void onSuccess(JSONObject data);

        void onFailure(QDHttpResp resp, String message);
    }

    private Activity activity;
    private long bookListId;
    private JSONObject data;
    private int selectedIndex = -1;
    private boolean submitting;
    private boolean charging;
    private int sourceType;
    private ChargeResultListener chargeResultListener;
    private View.OnClickListener tipClickListener;

    private TextView wordsText;
    private TextView usersText;
    private LinearLayout gearsLayout;
    private TextView balanceText;
    private TextView actionText;

    public BookListTipDialog(Activity activity, long bookListId, JSONObject data) {
        super(activity);
        this.activity = activity;
        this.bookListId = bookListId;
        this.data = data;
    }

    @Override
    protected View createContentView() {
        View view = inflater.inflate(R.layout.dialog_book_list_tip, null);
        wordsText = (TextView) view.findViewById(R.id.tvWords);
        usersText = (TextView) view.findViewById(R.id.tvUsers);
        gearsLayout = (LinearLayout) view.findViewById(R.id.layoutGears);
        balanceText = (TextView) view.findViewById(R.id.tvBalance);
        actionText = (TextView) view.findViewById(R.id.tvAction);
        usersText.setOnClickListener(this);
        actionText.setOnClickListener(this);
        refreshView();
        return view;
    }

    public void setChargeResultListener(ChargeResultListener listener) {
        this.chargeResultListener = listener;
    }

    public void setTipClickListener(View.OnClickListener listener) {
        this.tipClickListener = listener;
    }

    /**
     * 1 is the comments page, anything else the book list page; it names the recharge source.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void onSuccess(JSONObject data) {
        this.data = data;
        refreshView();
    }

    public void reset() {
        selectedIndex = -1;
        submitting = false;
        charging = false;
        refreshView();
    }

    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        refreshView();
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
        refreshView();
    }

    public void resumeAfterCharge() {
        setCharging(false);
    }

    /**
     * The number of flowers of the chosen gear, 0 when there is none.
     */
    public int getGearText() {
        JSONObject gear = getSelectedGear();
        return gear == null ? 0 : gear.optInt("Text");
    }

    private JSONArray getGears() {
        return data == null ? null : data.optJSONArray("GearList");
    }

    private JSONObject getSelectedGear() {
        JSONArray gears = getGears();
        if (gears == null || gears.length() == 0) {
            return null;
        }
        if (selectedIndex < 0 || selectedIndex >= gears.length()) {
            // the first gear flagged Selected is the default, else the first one
            selectedIndex = 0;
            for (int i = 0; i < gears.length(); i++) {
                if (gears.optJSONObject(i).optInt("Selected") == 1) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return gears.optJSONObject(selectedIndex);
    }

    private long getBalance() {
        return data == null ? 0L : data.optLong("Balance");
    }

    private boolean needsCharge() {
        JSONObject gear = getSelectedGear();
        return gear != null && gear.optLong("Price") > getBalance();
    }

    private void refreshView() {
        if (actionText == null) {
            return;
        }
        wordsText.setText(data == null ? "" : data.optString("ForwardWords"));
        int userCount = data == null ? -1 : data.optInt("FlowerUserCount", -1);
        if (userCount < 0) {
            usersText.setVisibility(View.GONE);
        } else {
            usersText.setVisibility(View.VISIBLE);
            usersText.setText(activity.getString(R.string.booklist_tip_users, userCount));
        }
        balanceText.setText(activity.getString(R.string.booklist_tip_balance, getBalance()));

        gearsLayout.removeAllViews();
        JSONObject selected = getSelectedGear();
        JSONArray gears = getGears();
        for (int i = 0; gears != null && i < gears.length(); i++) {
            final int index = i;
            JSONObject gear = gears.optJSONObject(i);
            TextView gearText = new TextView(activity);
            gearText.setText(gear.optString("Text"));
            gearText.setPadding(DensityUtil.dpToPx(12.0F), DensityUtil.dpToPx(8.0F), DensityUtil.dpToPx(12.0F), DensityUtil.dpToPx(8.0F));
            gearText.setTextColor(ContextCompat.getColor(activity, gear == selected ? R.color.color_ed424b : R.color.color_3b3f47));
            gearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    refreshView();
                }
            });
            gearsLayout.addView(gearText);
        }

        actionText.setText(needsCharge() ? R.string.chongzhi : R.string.booklist_tip_send);
        actionText.setEnabled(selected != null && !submitting && !charging);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvUsers) {
            if (tipClickListener != null) {
                tipClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.tvAction) {
            if (getSelectedGear() == null || submitting || charging) {
                return;
            }
            if (needsCharge()) {
                if (activity instanceof BaseActivity) {
                    setCharging(true);
                    ((BaseActivity) activity).openRechargeWithSource(sourceType == 1 ? "QDRecomBooksCommentsActivity" : "RecomBookListDetailActivity",
                            ChargeHelper.REQUEST_CODE_CHARGE);
                }
            } else {
                setSubmitting(true);
                BookActionApi.reportBookListReasonTip(activity, bookListId, getGearText(), new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json, String message, int code) {
                        if (chargeResultListener != null) {
                            chargeResultListener.onSuccess(json);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp, String message) {
                        if (chargeResultListener != null) {
                            chargeResultListener.onFailure(resp, message);
                        }
                    }
                });
            }
        }
    }
}
