/*
 * Lets the user switch eye protection on or off and tune its blue and alpha levels with two seek
 * bars. On open, the stored levels are read from QDConfig (30 and 5 when unset) and shown as
 * percentages, and the switch and settings panel follow ThemeSettings.getEyeProtection(). Moving a
 * bar updates its label and passes the value to setEyeCareColor or setEyeCareAlpha. The reset link
 * moves both bars back to 30 and 5, and that change takes the same path. Toggling the switch by
 * hand shows or hides the panel, calls toggleNightMode and tracks an event.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 护眼模式设置页面
 */
public class EyeProtectionSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SwitchCompat eyeSwitch;
    private LinearLayout settingLayout;
    private SeekBar blueSeekBar, alphaSeekBar;
    private TextView blueValueText, alphaValueText, resetText, principleText;
    /**
     * Sent as text under the isChecked tracking parameter in onCreate.
     */
    private int checkedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_eye_protection_setting);
        setTitle(R.string.huyanmoshi);
        onNoticeClick();
        withParams(this, new HashMap<String, Object>());
        Map<String, Object> params = new HashMap<>();
        params.put("isChecked", String.valueOf(checkedState));
        // Registers checkedState as a parameter for the tracking ids parsed from
        // "tbnSetEyeProtection".
        withParams(parseTrackIds("tbnSetEyeProtection"), params);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void onNoticeClick() {
        eyeSwitch = (SwitchCompat) findViewById(R.id.tbnSetEyeProtection);
        settingLayout = (LinearLayout) findViewById(R.id.setLayout);
        blueSeekBar = (SeekBar) findViewById(R.id.seekBlueValue);
        alphaSeekBar = (SeekBar) findViewById(R.id.seekAlphaValue);
        blueValueText = (TextView) findViewById(R.id.txvBlueValue);
        alphaValueText = (TextView) findViewById(R.id.txvAlphaValue);
        resetText = (TextView) findViewById(R.id.txvResetDefaultSetting);
        principleText = (TextView) findViewById(R.id.txvPrinciple);

        // Integer.valueOf throws NumberFormatException if a stored value is not a whole number.
        // These defaults are the same values the reset link restores.
        int blueValue = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingEyeProBlueValue", "30"));
        int alphaValue = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingEyeProAlphaValue", "5"));
        blueValueText.setText(String.format("%d%%", blueValue));
        alphaValueText.setText(String.format("%d%%", alphaValue));
        // Progress is set before the listeners are attached below, so this first fill moves the
        // bars without calling setEyeCareColor or setEyeCareAlpha.
        blueSeekBar.setProgress(blueValue);
        alphaSeekBar.setProgress(alphaValue);
        if (ThemeSettings.getEyeProtection() == 1) {
            eyeSwitch.setChecked(true);
            settingLayout.setVisibility(View.VISIBLE);
        } else {
            eyeSwitch.setChecked(false);
            settingLayout.setVisibility(View.GONE);
        }
        eyeSwitch.setOnCheckedChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        resetText.setOnClickListener(this);
        principleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txvResetDefaultSetting:
                // setProgress fires onProgressChanged when the value changes, so labels and
                // eye-care values update through that callback. A bar already at its default
                // triggers nothing.
                alphaSeekBar.setProgress(Integer.parseInt("5"));
                blueSeekBar.setProgress(Integer.parseInt("30"));
                break;
            case R.id.txvPrinciple:
                openBrowser(Urls.getEyeProtectionUrl());
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for drags and for programmatic setProgress alike, since fromUser is not checked.
        // For example, blue at 42 shows "42%" and calls setEyeCareColor(42).
        switch (seekBar.getId()) {
            case R.id.seekBlueValue:
                blueValueText.setText(String.format("%d%%",progress));
                setEyeCareColor(progress);
                break;
            case R.id.seekAlphaValue:
                alphaValueText.setText(String.format("%d%%",progress));
                setEyeCareAlpha(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes made while the switch is pressed, the usual sign of a user tap, are
        // handled; checked state set from code is ignored.
        if (buttonView.isPressed()) {
            if (isChecked) {
                settingLayout.setVisibility(View.VISIBLE);
            } else {
                settingLayout.setVisibility(View.GONE);
            }
            toggleNightMode();
            // The event id depends on the eye-protection setting as read after toggleNightMode:
            // qd_D57 when it equals 1, otherwise qd_D58.
            UedasUidLoader.track(ThemeSettings.getEyeProtection() == 1 ? "qd_D57" : "qd_D58", false);
        }
    }

}
