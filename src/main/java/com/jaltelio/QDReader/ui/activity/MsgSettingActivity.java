/*
 * Shows and saves the user's message push preferences: four switches backed by stored settings, a
 * row whose on/off status is fetched from the server, and a help link. Stored values are read into
 * int fields, applied to the switches, and then the server status is requested; this sequence runs
 * on create and again on every resume. Each switch listener reacts only to user presses and hands
 * off to saveSwitchSetting. That method persists the new value at once or, when turning a switch
 * on while system notifications are disabled, first asks through a dialog. Stored values use 0 for
 * on and 1 for off.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.bll.TaskManager;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.DialogUtil;
import com.jaltelio.QDReader.util.NotificationCallbackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MsgSettingActivity extends BaseActivity implements View.OnClickListener
{
    private SwitchCompat socialMsgSwitch;
    private SwitchCompat systemMsgSwitch;
    private SwitchCompat signMindSwitch;
    private SwitchCompat redPacketSwitch;
    private RelativeLayout updateMindLayout;
    private TextView updateStatusText;
    private TextView helpTextView;
    /**
     * Shows the on text until the reply in showHeader replaces it; if that request fails, the last
     * known value stays.
     */
    boolean updateMindPushOn = true;
    private int checkedFlag;

    /**
     * Each holds 0 when its push type is on and 1 when off, matching the string stored under its
     * setting key; showFooter maps 0 to a checked switch.
     */
    int socialMsgPushState;
    int signMindPushState;
    int systemMsgPushState;
    int redPacketPushState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, true);
        setContentView(R.layout.activity_message_setting);
        setTitle(getString(R.string.message_center_setting));
        // Binds the views and attaches the listeners, then loads stored states into the switches
        // and starts the server request. The views must be bound here before onResume repeats the
        // last three steps.
        onNoticeClick();
        withParams(this, new HashMap<String, Object>());

        Map<String, Object> dataMap = new HashMap<>();
        // checkedFlag is sent as a string under isChecked, together with the tracked ids below.
        dataMap.put("isChecked", String.valueOf(checkedFlag));

        // The comma-separated names are the same ids as the four switches bound in onNoticeClick.
        withIdParams(parseTrackIds("cbxSocialityMsg,cbxSystemMsg,cbxSignUpdateRemind,cbxRedPacketRemind"), dataMap);
    }

    private void onNoticeClick()
    {
        socialMsgSwitch = (SwitchCompat) findViewById(R.id.cbxSocialityMsg);
        systemMsgSwitch = (SwitchCompat) findViewById(R.id.cbxSystemMsg);
        signMindSwitch = (SwitchCompat) findViewById(R.id.cbxSignUpdateRemind);
        redPacketSwitch = (SwitchCompat) findViewById(R.id.cbxRedPacketRemind);
        updateMindLayout = (RelativeLayout) findViewById(R.id.update_mind);

        updateStatusText = (TextView) findViewById(R.id.update_switch_status);
        helpTextView = (TextView) findViewById(R.id.messageHelpTextView);
        updateMindLayout.setOnClickListener(this);
        helpTextView.setOnClickListener(this);

        // Listeners are attached before showFooter calls setChecked, but each listener ignores
        // changes that were not made by a press, so restoring stored states neither saves nor
        // tracks anything.
        socialMsgSwitch.setOnCheckedChangeListener(socialMsgListener);
        systemMsgSwitch.setOnCheckedChangeListener(systemMsgListener);
        signMindSwitch.setOnCheckedChangeListener(signMindListener);
        redPacketSwitch.setOnCheckedChangeListener(redPacketListener);

        // Order matters: stored values must be in the fields before showFooter copies them to the
        // switches.
        showLoadingMore();
        showFooter();
        showHeader();
    }

    CompoundButton.OnCheckedChangeListener socialMsgListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user taps pass this check; programmatic setChecked calls from showFooter leave
            // isPressed false.
            if(buttonView.isPressed()){
                // Checked maps to 0, the stored on value; unchecked maps to 1.
                socialMsgPushState = isChecked ? 0 : 1;
                Logger.e("isSocialMsgPushOn:" + socialMsgPushState);
                if (isChecked)
                    UedasUidLoader.track("qd_D60", false);
                else
                    UedasUidLoader.track("qd_D61", false);
                // Passes this switch's dialog text resource, config key and tracking button name.
                saveSwitchSetting(buttonView, isChecked, R.string.diyishijianchanyuhudong, "SettingSocialityMsgSwitchKey", "social_message");
            }
        }
    };


    CompoundButton.OnCheckedChangeListener systemMsgListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.isPressed()){
                systemMsgPushState = isChecked ? 0 : 1;
                Logger.e("isSystemMsgPushOn:" + systemMsgPushState);
                if (isChecked)
                    UedasUidLoader.track("qd_D62", false);
                else
                    UedasUidLoader.track("qd_D63", false);
                saveSwitchSetting(buttonView, isChecked, R.string.zhongyaotongzhijishisongda, "SettingSystemMsgSwitchKey", "system_message");
            }
        }
    };

    CompoundButton.OnCheckedChangeListener signMindListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.isPressed()){
                signMindPushState = isChecked ? 0 : 1;
                Logger.e("isSignMindPushOn:" + signMindPushState);
                if (isChecked)
                    UedasUidLoader.track("qd_D65", false);
                else
                    UedasUidLoader.track("qd_D66", false);
                saveSwitchSetting(buttonView, isChecked, R.string.meiritixinglianqianyinglibao, "SettingSignMindMsgSwitchKey", "check_in_remind");
                // Only turning the reminder on asks TaskManager to run this action; any exception
                // it throws is logged and swallowed, so it cannot escape the listener after the
                // setting has been handled.
                if (signMindPushState == 0) {
                    try {
                        TaskManager.getInstance().handleAction(getApplicationContext(), "com.jaltelio.QDReader.TaskSystem.LOAD_TASK_FORM_CLOUDCONFIG");
                    }catch (Exception ex){
                        Logger.exception(ex);
                    }
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener redPacketListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.isPressed()){
                redPacketPushState = isChecked ? 0 : 1;
                // Unlike the other three switches, no per-switch tracking event is sent before
                // saving; saveSwitchSetting still records its own click item.
                saveSwitchSetting(buttonView, isChecked, R.string.bucuoguomeiyigehongbao, "SettingRedPacketMsgSwitchKey", "red_packet_remind");
                if (redPacketPushState == 0) {
                    try {
                        TaskManager.getInstance().handleAction(getApplicationContext(), "com.jaltelio.QDReader.TaskSystem.LOAD_TASK_FORM_CLOUDCONFIG");
                    }catch (Exception ex){
                        Logger.exception(ex);
                    }
                }
            }
        }
    };

    /**
     * Reads the four stored states into the int fields. Missing keys default to on (0) for social
     * and system messages and to off (1) for the sign and red packet reminders. Integer.parseInt
     * throws NumberFormatException if a stored value is not a whole number.
     */
    private void showLoadingMore() {
        String socialState = QDConfig.getInstance().GetSetting("SettingSocialityMsgSwitchKey", String.valueOf(0));
        String systemMsgState = QDConfig.getInstance().GetSetting("SettingSystemMsgSwitchKey", String.valueOf(0));
        // This local String shadows the int field of the same name, so the field is assigned
        // through this.signMindPushState below.
        String signMindPushState = QDConfig.getInstance().GetSetting("SettingSignMindMsgSwitchKey", String.valueOf(1));
        redPacketPushState = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingRedPacketMsgSwitchKey", String.valueOf(1)));
        socialMsgPushState = Integer.parseInt(socialState);
        Logger.d("isSocialMsgPushOn:"+socialMsgPushState);

        systemMsgPushState = Integer.parseInt(systemMsgState);
        this.signMindPushState = Integer.parseInt(signMindPushState);
        Logger.d("isSystemMsgPushOn:"+systemMsgPushState);
        Logger.d("isSignMindPushOn:"+this.signMindPushState);
        Logger.d("isRedPacketPushOn:"+redPacketPushState);
    }

    private void showHeader() {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getBookUpdatePushStateUrl();
        // The request is asynchronous, so the status text can change after showFooter has set it
        // from the old field value. The activity's toString() is passed as the first argument.
        httpClient.enqueuePost(toString(), url, null, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject object = resp.toJson();
                // optBoolean yields false when Data is missing or cannot be read as a boolean,
                // which shows the off status.
                updateMindPushOn = object.optBoolean("Data");
                Logger.d("isUpdateMindPushOn:"+updateMindPushOn);
                String statusText = updateMindPushOn? getString(R.string.message_center_setting_update_remind_status_on)
                        :getString(R.string.message_center_setting_update_remind_status_off);
                updateStatusText.setText(statusText);

            }

            @Override
            public void onFailure(QDHttpResp resp) {
                // Failure only logs; updateMindPushOn and the status text keep their previous
                // values.
                Logger.d("initState:error");
            }
        });
    }

    /**
     * Copies the int states to the switches: 0 checks a switch, and any other value, including an
     * unexpected stored number, unchecks it. Also redraws the update-remind status from the last
     * known updateMindPushOn.
     */
    private void showFooter() {
        if (socialMsgPushState == 0 ) {
            socialMsgSwitch.setChecked(true);
        }else{
            socialMsgSwitch.setChecked(false);
        }

        if (systemMsgPushState == 0) {
            systemMsgSwitch.setChecked(true);
        }else{
            systemMsgSwitch.setChecked(false);
        }

        if (signMindPushState == 0) {
            signMindSwitch.setChecked(true);
        }else{
            signMindSwitch.setChecked(false);
        }

        if (redPacketPushState == 0) {
            redPacketSwitch.setChecked(true);
        }else{
            redPacketSwitch.setChecked(false);
        }


        String statusText = updateMindPushOn? getString(R.string.message_center_setting_update_remind_status_on)
                :getString(R.string.message_center_setting_update_remind_status_off);
        updateStatusText.setText(statusText);

    }


    /**
     * Persists one switch, storing "0" for on and "1" for off. For example, turning the sign
     * reminder off stores "1" under SettingSignMindMsgSwitchKey at once and tracks did "0".
     * Turning any switch on while system notifications are disabled instead shows a dialog that
     * lists the title text, then returns; the value is saved only if the dialog reports success.
     */
    private void saveSwitchSetting(final CompoundButton buttonView, boolean isChecked, int title, final String key, String button) {
        final String value = String.valueOf(isChecked ? 0 : 1);
        if (isChecked && !DialogUtil.areNotificationsEnabled(this)) {
            List<TipDialog.DeclareInfo> list = new ArrayList<>();
            list.add(new TipDialog.DeclareInfo(R.drawable.v7_ic_xuanzhong_hongse, getString(title)));
            DialogUtil.showNotificationDialog(MsgSettingActivity.this, button, list, new NotificationCallbackManager.DialogCallback() {
                @Override
                public void onResult(boolean result, boolean isCancel) {
                    // On a false result nothing is stored and the switch is set back to unchecked,
                    // since the on value was never written.
                    if (result) {
                        QDConfig.getInstance().SetSetting(key, value);
                    }
                    buttonView.setChecked(result);

                    AutoTrackerItem item = new AutoTrackerItem();
                    item.setEvent("click");
                    item.setPn(MsgSettingActivity.this.getClass().getSimpleName());
                    item.setEventType(3);
                    item.setButton(button);
                    item.setDt("15");
                    // did reports the dialog outcome rather than the tap, so a declined request
                    // tracks "0".
                    item.setDid(result ? "1" : "0");
                    AutoTracker.trackItem(item);
                }
            });
            // Returning here keeps the immediate tracking and save below from running before the
            // dialog answers.
            return;
        }

        // This path covers turning a switch off, or turning it on while notifications are already
        // enabled.
        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("click");
        item.setPn(this.getClass().getSimpleName());
        item.setEventType(3);
        item.setButton(button);
        item.setDt("15");
        item.setDid(isChecked ? "1" : "0");
        AutoTracker.trackItem(item);

        QDConfig.getInstance().SetSetting(key, value);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.update_mind:
                // checkLoginState(false) decides between showRewardDialog and opening
                // UpDateActivity; the tracking event fires only on the second path.
                if (!checkLoginState(false)) {
                    showRewardDialog();
                } else {
                    UedasUidLoader.track("qd_D64", false);
                    Intent intent = new Intent();
                    intent.setClass(this, UpDateActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.messageHelpTextView:
                String url;
                // The help page is chosen by LocaleUtil.isAlternateLocale and handed to
                // openBrowser.
                if (!LocaleUtil.isAlternateLocale(this)) {
                    url = "https://help.reader.example/2019/57931874/index.html";
                } else {
                    url = "https://help.reader.example/2018/6432211/index.html";
                }
                openBrowser(url);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads stored states and re-fetches the server status each time the screen returns to
        // the front. On first start this runs right after onCreate, so both steps and the request
        // happen twice.
        showLoadingMore();
        showFooter();
        showHeader();

    }
}
