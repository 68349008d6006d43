/*
 * Settings screen with three switches: next-chapter auto-download in QDReaderUserSetting,
 * audiobook auto-buy in the QDConfig key "SettingAudioBookAutoBuy", and comic auto-buy through
 * ComicUtil.ComicAutoBuy keyed by the current user id. Each listener acts only on a change the
 * user pressed, so the setChecked calls in onCreate only display the stored state. Every press is
 * also tracked. The chapter switch and the normal auto-buy row both depend on isRefreshing(): when
 * it returns false, the switch is turned back off with a dialog, and the row opens
 * QDLoginDialogActivity instead of AutoBuyActivity.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.util.ComicUtil;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.Map;

public class QDAutoBuyManagerActivity extends BaseActivity implements View.OnClickListener {
    private QDReaderUserSetting userSetting;

    private SwitchCompat autoDownloadSwitch,audioBuySwitch,comicBuySwitch;
    private RelativeLayout normalAutoBuyLayout;
    private Intent launchIntent;
    private int autoBuyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, false);
        setContentView(R.layout.activity_dingyue);
        UedasUidLoader.track("qd_P_autoorder_manage", false);

        userSetting = QDReaderUserSetting.getInstance();
        autoDownloadSwitch = (SwitchCompat)findViewById(R.id.cbxAutoDownloadNextChapter);
        audioBuySwitch = (SwitchCompat) findViewById(R.id.cbxAutoBuyAudio);
        comicBuySwitch = (SwitchCompat) findViewById(R.id.cbxAutoBuyComic);
        normalAutoBuyLayout = (RelativeLayout) findViewById(R.id.normal_autobuy);
        // ComicHelper is initialised with this activity when ComicManager has no app context yet,
        // before the comic switch is read below.
        if (ComicManager.getInstance().getAppContext() == null) {
            ComicHelper.getInstance().init(this);
        }

        autoDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
                // isPressed() filters out programmatic setChecked calls, including the initial
                // state set further down.
                if (compoundButton.isPressed()) {
                    if (isRefreshing()) {
                        userSetting.setAutoDownloadNextChapter(bl);
                        trackEvent(bl ? "qd_D24" : "qd_D25", false);
                    } else {
                        // When isRefreshing() is false, the setting is left unchanged,
                        // showRewardDialog is called and the switch is forced back off.
                        showRewardDialog();
                        autoDownloadSwitch.setChecked(false);
                    }
                }
            }
        });

        audioBuySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isPressed()) {
                    QDAutoBuyManagerActivity.this.trackEvent(b ? "qd_D122" : "qd_D125", false);
                    if (b){
                        // The value is stored as the string "1" or "0" and read back below with
                        // default "0", so an unset value shows the switch off.
                        QDConfig.getInstance().SetSetting("SettingAudioBookAutoBuy", String.valueOf(1));
                    }else{
                        QDConfig.getInstance().SetSetting("SettingAudioBookAutoBuy", String.valueOf(0));
                    }
                }
            }
        });

        comicBuySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isPressed()) {
                    QDAutoBuyManagerActivity.this.trackEvent(b ? "qd_P_autoorder_nextcomic_on" : "qd_P_autoorder_nextcomic_off", false);
                    if (b){
                        // The comic setting is per user: the current user id is passed as a
                        // string, with null for the middle argument.
                        ComicUtil.ComicAutoBuy.setAutoBuy(true,null,String.valueOf(QDUserManager.getInstance().getUserId()));
                    }else{
                        ComicUtil.ComicAutoBuy.setAutoBuy(false,null,String.valueOf(QDUserManager.getInstance().getUserId()));
                    }
                }
            }
        });

        normalAutoBuyLayout.setOnClickListener(this);

        // The listeners are already attached here, but these calls are not presses, so they write
        // nothing and track nothing.
        if (userSetting.isAutoDownloadNextChapter()){
            autoDownloadSwitch.setChecked(true);
        }else {
            autoDownloadSwitch.setChecked(false);
        }

        if (Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0")) == 1){
            audioBuySwitch.setChecked(true);
        }else{
            audioBuySwitch.setChecked(false);
        }

        if (ComicUtil.ComicAutoBuy.isAutoBuy(null,String.valueOf(QDUserManager.getInstance().getUserId()))){
            comicBuySwitch.setChecked(true);
        }else{
            comicBuySwitch.setChecked(false);
        }

        HashMap<String,Object> properties = new HashMap<>();
        withParams(this,properties);

        Map<String,Object> reportParams = new HashMap<>();
        reportParams.put("isChecked", String.valueOf(autoBuyState));
        withIdParams(parseTrackIds("cbxAutoDownloadNextChapter,cbxAutoBuyAudio,cbxAutoBuyComic"),
                reportParams);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnBack: finish(); break;
            case R.id.normal_autobuy:
                trackEvent("qd_D28", false);
                launchIntent = new Intent();
                // This uses the same gate as the chapter switch: false opens QDLoginDialogActivity
                // and true opens AutoBuyActivity.
                if (!isRefreshing()){
                    launchIntent.setClass(this, QDLoginDialogActivity.class);
                }else{
                    launchIntent.setClass(this, AutoBuyActivity.class);
                }
                startActivity(launchIntent);
                // RESULT_OK is set for either target, and this screen stays open.
                setResult(RESULT_OK);
                break;

        }
    }

}
