/*
 * Runs either the first-launch guide or the reading-preference settings screen, chosen by the
 * "Type" extra. Step 0 shows the login fragment and step 1 shows a preference fragment. Settings
 * mode opens straight at step 1 with save and back buttons, while the new-user flow opens at step
 * 0 with a close button. Skip, close and the back key on new-user step 1 all end in submitGuide,
 * which hands off to StartupHelper.enterApp.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.helper.StartupHelper;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;
import com.jaltelio.QDReader.ui.fragment.NewUserGuideLoginFragment;
import com.jaltelio.QDReader.ui.fragment.ReadingPreferenceNewUserFragment;
import com.jaltelio.QDReader.ui.fragment.ReadingPreferenceSettingFragment;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.HashMap;

public class GuidActivity extends QDLoginBaseActivity
        implements View.OnClickListener {

    public static int TYPE_NEW_USER = 0;
    public static int TYPE_SETTING = 1;
    /**
     * Holds TYPE_NEW_USER or TYPE_SETTING from the "Type" extra. It decides the buttons, the
     * starting step and which preference fragment step 1 uses.
     */
    int guideType = TYPE_NEW_USER;
    /**
     * 0 is the login step and 1 the preference step; onKeyDown reads this to decide what the back
     * key does.
     */
    int currentStep = 0;
    RelativeLayout titleLayout;
    TextView saveButton;
    TextView titleView;
    TextView tipView;
    FragmentManager fragmentManager;

    NewUserGuideLoginFragment loginFragment;
    ReadingPreferenceSettingFragment settingFragment;
    ReadingPreferenceNewUserFragment newUserFragment;
    protected ChargeLoadingDialog loadingDialog;

    private StartupHelper newUserSettingHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_guide);

        // A missing extra means the new-user flow.
        guideType = getIntent().getIntExtra("Type", TYPE_NEW_USER);
        titleLayout = (RelativeLayout) findViewById(R.id.rltTitleLayout);
        titleView = (TextView) findViewById(R.id.tvTitle);
        tipView = (TextView) findViewById(R.id.tvTitleTip);
        saveButton = (TextView) findViewById(R.id.tvSave);
        findViewById(R.id.layoutBack).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.tvClose).setOnClickListener(this);

        // The buttons are set up here because showStep never changes them.
        updateBottomBar(guideType);
        initStep();

        withIdParams(new int[]{R.id.tvSave, R.id.tvClose}, null);
        withParams(this, new HashMap());
    }

    public void updateBottomBar(int type) {
        // Settings mode shows save and back and hides close; any other type gets the reverse.
        if (type ==TYPE_SETTING) {
            saveButton.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutBack).setVisibility(View.VISIBLE);
            findViewById(R.id.tvClose).setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            findViewById(R.id.tvClose).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutBack).setVisibility(View.GONE);
        }
    }

    public void initStep() {
        // This must be set before showStep, which begins every transaction on it.
        fragmentManager = getSupportFragmentManager();

        if (guideType == TYPE_SETTING) {
            currentStep = 1;
        } else {
            currentStep = 0;
        }
        showStep(currentStep);
    }

    public void showStep(int step) {
        currentStep = step;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Step values other than 0 and 1 only update currentStep.
        if (step == 0) {

            // Created once and reused. The activity is its skip listener, so tvSkip clicks arrive
            // in onClick.
            if (loginFragment == null) {
                loginFragment = new NewUserGuideLoginFragment();
                loginFragment.setSkipClickListener(this);
            }

            ft.setCustomAnimations(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha, R.anim.push_left_in_no_alpha,
                    R.anim.push_left_out_no_alpha);
            ft.replace(R.id.frmContainer, loginFragment);
            // commitAllowingStateLoss lets the swap go through even after state has been saved,
            // but such a change may not be restored.
            ft.commitAllowingStateLoss();

            // The login step hides the title bar, though the title and tip text are still set and
            // faded in.
            titleLayout.setVisibility(View.GONE);
            titleView.setText(getString(R.string.app_name));
            tipView.setText(getString(R.string.denglujixiangxinrentequan));
            titleView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
            tipView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
        } else if (step == 1) {
            // The pop animations here push right, unlike step 0.
            ft.setCustomAnimations(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha, R.anim.push_right_in_no_alpha,
                    R.anim.push_right_out_no_alpha);
            if (guideType == TYPE_NEW_USER) {
                if (newUserFragment == null) {
                    newUserFragment = new ReadingPreferenceNewUserFragment();
                    Bundle b = new Bundle();
                    // The fragment gets the guide type under the "type" argument.
                    b.putInt("type", guideType);
                    newUserFragment.setArguments(b);
                }
                ft.replace(R.id.frmContainer, newUserFragment);
                ft.commitAllowingStateLoss();
            } else {
                if (settingFragment == null) {
                    settingFragment = new ReadingPreferenceSettingFragment();
                    Bundle b = new Bundle();
                    b.putInt("type", guideType);
                    settingFragment.setArguments(b);
                }
                ft.replace(R.id.frmContainer, settingFragment);
                ft.commitAllowingStateLoss();
            }

            titleView.setText(getString(R.string.app_name));
            titleView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
            titleView.setVisibility(View.VISIBLE);
            titleLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
            titleLayout.setVisibility(View.VISIBLE);

            // The tip is cleared and hidden on the preference step.
            tipView.setText("");
            tipView.setVisibility(View.GONE);
        }
    }

    public void setSaveEnabled(boolean enabled) {
        if (enabled) {
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
        } else {
            saveButton.setAlpha(1f);
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutBack:
                settingFragment.handleBackPressed();
                break;
            case R.id.tvSave: {
                settingFragment.savePreferences();
                break;
            }
            case R.id.tvSkip:
            case R.id.tvClose: {
                // On first run, "isActiveAdd" is still "NO" (also the default). The code marks it
                // "YES" and stores site type "0" when the gender value is 0 and "1" for any other
                // value, so 2 gives "1".
                if("NO".equals(QDConfig.getInstance().GetSetting("isActiveAdd", "NO"))){
                    QDConfig.getInstance().SetSetting("isActiveAdd", "YES");
                    int sex = CloudConfig.getInstance().getQQImeiGender();
                    QDConfig.getInstance().SetSetting("SettingSiteTypeId", sex==0 ? "0" : "1");
                    trackEvent("qd_C_newdevice_freetype_skip", false);
                } else {
                    // Later runs choose the tracked event from the stored site type, which
                    // defaults to "0".
                    if(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0").equals("0")){
                        trackEvent("qd_C_newdevice_category_boy_skip", false);
                    } else {
                        trackEvent("qd_C_newdevice_category_girl_skip", false);
                    }
                }
                // Both skip paths submit with an empty gender type.
                submitGuide(true, "");
                break;
            }
        }
    }

    @Override
    protected void onLoginResult() {
        super.onLoginResult();
        // The classify views are refreshed only if the preference fragment has been created.
        if (settingFragment != null) {
            settingFragment.refreshClassifyViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar mode is applied again on every resume.
        StatusBarUtil.setStatusBarMode(this, true);
    }

    public void submitGuide(boolean isPost, String genderType) {
        // The dialog and the helper are created once and reused. The message is set only while the
        // dialog is not showing, and this method does not show it.
        if (loadingDialog == null) loadingDialog = new ChargeLoadingDialog(this);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(getString(R.string.shouyedingzhizhong));
        }

        if (newUserSettingHelper == null) {
            newUserSettingHelper = new StartupHelper(this);
        }
        newUserSettingHelper.enterApp(isPost, genderType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        // On the new-user preference step, back submits the guide and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentStep == 1 && guideType == TYPE_NEW_USER) {
            submitGuide(true, "");
        } else if (keyCode == KeyEvent.KEYCODE_BACK && guideType == TYPE_SETTING) {
            if (settingFragment != null) {
                // This path returns false.
                settingFragment.handleBackPressed();
            } else {
                // In settings mode, before the preference fragment exists, the key gets the
                // default handling.
                back = super.onKeyDown(keyCode, event);
            }
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
