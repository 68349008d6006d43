/*
 * Lets the user pick boy or girl on a reading-preference page and shows the choice on two option
 * buttons. The starting choice comes from the SettingSiteTypeId setting. Each click that changes
 * the choice runs onGenderPicked, which may save the setting, sends a tracking event, sets
 * dataChanged, may call setSaveEnabled(false) on the host GuidActivity, and redraws the buttons.
 * Callers can read getDataIsChange afterwards and call saveSetting themselves to store the choice.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GuidActivity;
import com.jaltelio.QDReader.ui.fragment.ReadingPreferenceSettingFragment;

/**
 * 阅读偏好性别页面
 */
public class ReadingPreferenceSexView extends LinearLayout implements View.OnClickListener{
    /**
     * 0 for boy and 1 for girl once initView has run; the starting -1 is replaced straight away.
     */
    private int selectedGender = -1;   //选择的性别 0 = 男 1 = 女
    /**
     * The page type: refreshChoice only redraws when it equals TYPE_SETTING, and onGenderPicked
     * only saves when it equals TYPE_NEW_USER.
     */
    private int initialGender = GuidActivity.TYPE_SETTING;  //设置偏好的页面类型
    ReadingPreferenceSettingFragment settingFragment;
    /**
     * Set on the first change and never cleared.
     */
    boolean dataChanged = false; //性别选择是否改变

    private GuidActivity activity;

    private  View genderLayout;
    private  View boyButton;
    private  View girlButton;

    ImageView boyIcon;
    ImageView girlIcon;

    /**
     * This constructor leaves settingFragment null, so onGenderPicked never reaches the
     * save-enable check.
     */
    public ReadingPreferenceSexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReadingPreferenceSexView(Context context, ReadingPreferenceSettingFragment fragment) {
        super(context);
        this.settingFragment = fragment;
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        activity = (GuidActivity)getContext();
        View childView = activity.getLayoutInflater().inflate(R.layout.item_personalization_sex, null, false);
        addView(childView);

        // Only the stored value "0", or no stored value through the default, gives boy; any other
        // string gives girl.
        selectedGender = "0".equals(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"))
                ? 0 : 1;

        genderLayout = findViewById(R.id.layoutChooseGender);
        boyButton =  genderLayout.findViewById(R.id.rltChooseBoy);
        boyButton.setOnClickListener(this);
        girlButton = genderLayout.findViewById(R.id.rltChooseGirl);
        girlButton.setOnClickListener(this);

        boyIcon = (ImageView) genderLayout.findViewById(R.id.img_right_boy);
        girlIcon = (ImageView) genderLayout.findViewById(R.id.img_right_girl);

        refreshChoice();
        // The same two ids are also given to the activity's click tracking; this view has already
        // set its own listeners on them.
        activity.withIds(new int[] {R.id.rltChooseBoy, R.id.rltChooseGirl}, null);
    }

    /**
     * Both check icons use the same drawable. The chosen side shows its icon and the highlighted
     * background, and the other side hides its icon and takes the plain background.
     */
    private void refreshChoice(){
            if(initialGender == GuidActivity.TYPE_SETTING){     //页面类型时设置的页面
                girlIcon.setBackgroundResource(R.drawable.v7_ic_gou_hongse);
                boyIcon.setBackgroundResource(R.drawable.v7_ic_gou_hongse);
                if(selectedGender == 1){   //选中性别是女
                    girlIcon.setVisibility(View.VISIBLE);
                    girlButton.setBackgroundResource(R.drawable.round_8_fff5f5_bg);
                    boyIcon.setVisibility(View.GONE);
                    boyButton.setBackgroundResource(R.drawable.round_8_f5f7fa_bg);
                }else{      //选中性别是男
                    girlIcon.setVisibility(View.GONE);
                    girlButton.setBackgroundResource(R.drawable.round_8_f5f7fa_bg);
                    boyIcon.setVisibility(View.VISIBLE);
                    boyButton.setBackgroundResource(R.drawable.round_8_fff5f5_bg);
                }
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltChooseBoy:
                // Clicking the option that is already chosen does nothing, so no repeat tracking
                // event is sent and dataChanged is not set again.
                if(selectedGender != 0){
                    selectedGender = 0;
                    onGenderPicked();
                }
                break;
            case R.id.rltChooseGirl:
                if(selectedGender != 1){
                    selectedGender = 1;
                    onGenderPicked();
                }
                break;
            default:break;
        }
    }

    private void onGenderPicked() {
        //当页面类型是新用户时才保存设置
        if(initialGender == GuidActivity.TYPE_NEW_USER){
            saveSetting();
        }

        if(selectedGender == 1){
            activity.trackEvent("qd_C_newdevice_freetype_girl", false);
        }else{
            activity.trackEvent("qd_C_newdevice_freetype_boy", false);
        }
        dataChanged = true;
        // The fragment's category string counts as non-empty only after commas are removed and it
        // is trimmed. For example, ",," is skipped, while "12,34" leads to setSaveEnabled(false).
        if(settingFragment != null && settingFragment.getSelectedCategories() != null && settingFragment.getSelectedCategories().replace(",", "").trim().length() > 0){
            activity.setSaveEnabled(false);
        }
        refreshChoice();
    }

    /**
     * Writes isActiveAdd as YES and stores the choice as "0" or "1", the same values initView
     * reads back.
     */
    public void saveSetting(){
        QDConfig.getInstance().SetSetting("isActiveAdd","YES");
        QDConfig.getInstance().SetSetting("SettingSiteTypeId", selectedGender == 0 ? "0" : "1");
    }

    public boolean getDataIsChange(){
        return dataChanged;
    }
}
