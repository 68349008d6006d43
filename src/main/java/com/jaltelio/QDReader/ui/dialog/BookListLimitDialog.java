/*
 * Shows a notice built from a JSON object, in one of two styles. Style 1 shows a message with the
 * share buttons; style 2 lists up to two limits, each marked as passed or not. createContentView
 * finds the views and calls bindData, which fills the texts and hands each limit row to bindLimit;
 * bindLimit can also switch the dialog into the share layout. Every button closes the dialog and,
 * when the host is a CreateRecomBookListActivity, finishes it too. The go button first routes
 * ActionUrl through DeepLinkRouter.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.CreateRecomBookListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListLimitDialog extends BaseDialogBuilder implements View.OnClickListener {

    /**
     * Kept to load drawables, route the deep link and finish the host activity.
     */
    private Context context4;
    private View rootView;

    private TextView titleText;
    private TextView bindText;
    private TextView bindDescText;
    private TextView valueText;
    private TextView descText;
    private TextView actionButton;
    private TextView pauseButton;
    private TextView goButton;
    private View closeButton;
    private LinearLayout shareLayout;

    /**
     * May be null, in which case bindData leaves every view as laid out.
     */
    private JSONObject data;

    private int style; //1，分享布局；2，限制条件列表
    /**
     * Read from ActionUrl in bindData and used only by the go button.
     */
    private String actionUrl;

    public BookListLimitDialog(Context context, int Style, JSONObject json) {
        super(context);
        context4 = context;
        style = Style;
        data = json;

        setTransparentBackground(true);
        setBackgroundRadius(8);
    }

    @Override
    protected View createContentView() {
        rootView = inflater.inflate(R.layout.qd_phone_bind, null);
        titleText = (TextView)rootView.findViewById(R.id.tvTitle);
        bindText = (TextView)rootView.findViewById(R.id.tvBind);
        bindDescText = (TextView)rootView.findViewById(R.id.tvBindDesc);
        valueText = (TextView)rootView.findViewById(R.id.tvValue);
        descText = (TextView)rootView.findViewById(R.id.tvDesc);
        actionButton = (TextView)rootView.findViewById(R.id.tvAction);
        pauseButton = (TextView)rootView.findViewById(R.id.tvPause);
        goButton = (TextView)rootView.findViewById(R.id.tvGo);
        closeButton = rootView.findViewById(R.id.ivClose);
        shareLayout = (LinearLayout)rootView.findViewById(R.id.layoutForShare);

        // Fills the views before they are shown, so it must follow every lookup above.
        bindData();

        actionButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Close, action and pause behave alike: dismiss, then finish the host if it is a
        // CreateRecomBookListActivity.
        if (v.getId() == R.id.ivClose || v.getId() == R.id.tvAction || v.getId() == R.id.tvPause) {
            dismiss();
            if(context4 instanceof CreateRecomBookListActivity){
                ((CreateRecomBookListActivity)context4).finish();
            }
        } else if (v.getId() == R.id.tvGo) {
            //按 ActionUrl 跳转
            DeepLinkRouter.updateConfig(context4, Uri.parse(actionUrl));
            dismiss();
            if(context4 instanceof CreateRecomBookListActivity){
                ((CreateRecomBookListActivity)context4).finish();
            }
        }
    }

    private void bindData(){

        if(data != null){

            // optString returns an empty string for a missing key, so absent fields show as empty
            // text rather than failing.
            actionUrl = data.optString("ActionUrl");
            pauseButton.setText(data.optString("CancelText"));
            goButton.setText(data.optString("ActionText"));

            // Style 1 hides every limit row and the action button, leaving the title and the share
            // layout.
            if(style == 1){
                titleText.setText(data.optString("Message"));
                actionButton.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                bindDescText.setVisibility(View.GONE);
                bindText.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                valueText.setVisibility(View.GONE);

            } else if(style == 2){
                titleText.setText(data.optString("Title"));
                JSONArray rules = data.optJSONArray("Limits");
                // With two or more limits both rows are filled and extra entries are ignored.
                // Exactly one limit hides the second row. An empty or missing array leaves both
                // rows as laid out.
                if(rules != null && rules.length() > 0) {
                    if (rules.length() >= 2) {
                        bindLimit(1, rules.optJSONObject(0), bindText, bindDescText);
                        bindLimit(2, rules.optJSONObject(1), valueText, descText);
                    } else if (rules.length() >= 1) {
                        descText.setVisibility(View.GONE);
                        valueText.setVisibility(View.GONE);
                        bindLimit(1, rules.optJSONObject(0), bindText, bindDescText);
                    }
                }
            }
        }
    }

    /**
     * type is the row number; only row 1 can switch the dialog to the share layout.
     */
    private void bindLimit(int type, JSONObject item, TextView tv, TextView desc){
        if(item != null && tv != null && desc != null){
            Drawable drawable = null;
            // optInt gives 0 for a missing key, so a missing Passed counts as not passed. Any
            // value other than 0 or 1 leaves the row without an icon and without texts.
            if(item.optInt("Passed") == 0){
                drawable = ContextCompat.getDrawable(context4, R.drawable.v7_ic_jubao_hongse);
                if(type == 1){
                    shareLayout.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                }
            }else if(item.optInt("Passed") == 1){
                drawable = ContextCompat.getDrawable(context4, R.drawable.v7_ic_xuanzhong_lvse);
            }

            if(drawable != null){
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to a
                // 14dp square first.
                drawable.setBounds(0, 0, DensityUtil.dp2px(14f),
                        DensityUtil.dp2px(14f));
                tv.setCompoundDrawablePadding(DensityUtil.dp2px(6f));
                tv.setCompoundDrawables(drawable, null, null, null);

                tv.setText(item.optString("LimitName"));
                desc.setText(item.optString("Tips"));
            }
        }
    }
}
