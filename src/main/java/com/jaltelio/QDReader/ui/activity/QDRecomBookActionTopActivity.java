/*
 * Shows a ranked book-list view for one of two site types and lets the user switch between them
 * from a popup on the title. onCreate takes siteTypeId from the sid extra and falls back to the
 * stored SettingSiteTypeId, whose default is 1. onNoticeClick turns that id into siteType, the
 * title and the seid given to QDRecomTopActionView, then loads. Picking an item in the popup
 * repeats that loading for the chosen type and saves the choice. It also posts a TimedItem(501) on
 * the EventBus and sets RESULT_OK. The activity registers on the EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.actionsheet.ChoicePopup;
import com.jaltelio.QDReader.ui.view.QDRecomTopActionView;

import java.util.ArrayList;
import java.util.HashMap;

public class QDRecomBookActionTopActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ChoicePopup genderPopup;
    private ImageView arrowView;
    private QDRecomTopActionView top100View;
    /**
     * Either 0 or 1; it chooses seid and the popup's first selection, and stays 0 for any
     * siteTypeId other than 0 or 1.
     */
    private int siteType;
    private int siteTypeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(false, false);
        setContentView(R.layout.activity_recom_booklist_action_top);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.layoutTitle).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        arrowView = (ImageView) findViewById(R.id.ivArrow);
        top100View = (QDRecomTopActionView) findViewById(R.id.viewTop100View);
        // Integer.parseInt throws if the stored setting is not numeric.
        siteTypeId = getIntent().getIntExtra("sid", Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", String.valueOf(1))));
        onNoticeClick();
        EventBus.getInstance().register(this);
        withParams(this, new HashMap<>());
    }

    public void setTitleText(String content) {
        titleView.setText(content);
    }


    private void onNoticeClick() {
        // This plain title remains only when siteTypeId is neither 0 nor 1.
        setTitleText(getString(R.string.shudantop));
        if (siteTypeId == 1) {
            setTitleText(getString(R.string.nvsheng) + getResources().getString(R.string.shudantop));
            siteType = 1;
        } else if (siteTypeId == 0) {
            setTitleText(getString(R.string.nansheng) + getResources().getString(R.string.shudantop));
            siteType = 0;
        }
        // siteType 0 gives seid 1 and siteType 1 gives seid 2; for example, sid 1 sets siteType 1
        // and loads with seid 2.
        top100View.setSeid(siteType == 0 ? 1 : 2);
        top100View.requestBooks(false, true);
        top100View.scrollToPosition(0);
    }

    private void showGenderPopup(View parent) {
        // The popup is built once, taking its initial selection from siteType at that moment.
        if (genderPopup == null) {
            genderPopup = new ChoicePopup(this);
            ArrayList<String> titles = new ArrayList<>();
            titles.add(getString(R.string.nansheng));
            titles.add(getString(R.string.nvsheng));
            genderPopup.setItems(titles, siteType, new ChoicePopup.ChoiceItemListener() {
                @Override
                public void onItemSelected(int position) {
                    // Position 0 is the R.string.nansheng entry added first; position 1 is the
                    // R.string.nvsheng entry.
                    if (position == 0) {
                        setTitleText(getString(R.string.nansheng) + getResources().getString(R.string.shudantop));
                        QDConfig.getInstance().SetSetting("SettingSiteTypeId", String.valueOf(0));
                        if (top100View != null) {
                            top100View.setSeid(1);
                            top100View.requestBooks(false, true);
                            top100View.scrollToPosition(0);

                            // Other EventBus subscribers hear of the switch through type 501.
                            EventBus.getInstance().post(new TimedItem(501));
                        }
                        // RESULT_OK is set on every pick, even when the same entry is chosen
                        // again.
                        setResult(RESULT_OK);
                    } else if (position == 1) {
                        setTitleText(getString(R.string.nvsheng) + getResources().getString(R.string.shudantop));
                        QDConfig.getInstance().SetSetting("SettingSiteTypeId", String.valueOf(1));
                        if (top100View != null) {
                            top100View.setSeid(2);
                            top100View.requestBooks(false, true);
                            top100View.scrollToPosition(0);

                            EventBus.getInstance().post(new TimedItem(501));
                        }
                        setResult(RESULT_OK);
                    }
                }
            });
            genderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (arrowView != null) {
                        // Undoes the 180-degree turn that showGenderPopup gives the arrow while
                        // the popup is open.
                        arrowView.setRotation(0);
                    }
                }
            });
        }
        // The popup drops down under the clicked title layout; a tap while it is open does not
        // show it again.
        if (!genderPopup.isShowing()) {
            genderPopup.showAsDropDown(parent);
        }
        arrowView.setRotation(180f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutTitle:
                showGenderPopup(v);
                break;
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

}
