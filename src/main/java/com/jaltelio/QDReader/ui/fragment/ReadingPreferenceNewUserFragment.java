/*
 * Runs a reading-preference screen inside GuidActivity in one of two modes, chosen by the "type"
 * argument. For a new user it first shows a boy/girl chooser. A tap there stores the gender,
 * slides in that side's ChooseCategoryView and hides the other tab. In setting mode it skips the
 * chooser, highlights the stored gender's tab and lets the tabs flip between both category views.
 * initViews reads the mode, wires the views and then loads selections, locally for new users or
 * through CategoryApi otherwise. The category views call back into onSelectionCompleted and
 * onTypeSwitched, and the click, switch and save paths all share isBoySelected, genderIndex and
 * the chooser layout's visibility.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.helper.StartupHelper;
import com.jaltelio.QDReader.component.api.CategoryApi;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GuidActivity;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;
import com.jaltelio.QDReader.ui.view.ChooseCategoryView;

import java.util.ArrayList;

public class ReadingPreferenceNewUserFragment extends BasePagerFragment implements View.OnClickListener, ChooseCategoryView.SelectionListener {
    /**
     * True while the boy category view is in front; onClick flips it before calling switchTab,
     * which reads it to pick the slide direction.
     */
    boolean isBoySelected = true; // 当前类型


    /**
     * 页面类型
     */
    private int pageType = GuidActivity.TYPE_NEW_USER;

    /**
     * 获得 boys-0 OR girls-1
     */
    private int genderIndex = -1;

    private View layoutChooseGender;// 选择男女视图
    private View boyOption;// 男性选项
    private View girlOption;// 女性选项

    private View layoutChooseCategoryGender; // 男女频切换视图
    private ChooseCategoryView categoryViewBoy;
    private ChooseCategoryView categoryViewGirl;

    private View tabBoy;
    private TextView tvBoyTab;
    private View tabGirl;
    private TextView tvGirlTab;
    private View layoutChooseCategory;

    /**
     * Hold the id string each category view last reported through onSelectionCompleted; in
     * new-user mode that side's string is passed straight to saveSelection.
     */
    private String boyCategories;
    private String girlCategories;

    private StartupHelper preferenceHelper;
    protected ChargeLoadingDialog loadingDialog;
    private GuidActivity activity2;

    /**
     * Set whenever showRewardDialog is called instead of fetching categories, and cleared at the
     * start of each loadSelections.
     */
    private boolean loginPending;
    /**
     * Becomes true once CategoryApi returns a non-empty list for either gender; trackEvent reports
     * it as "1" or "0".
     */
    private boolean categoryChanged = false;
    /**
     * Set by onTypeSwitched in setting mode to mark which side the user changed.
     */
    private boolean boyAdjusted = false;
    private boolean girlAdjusted = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_personalization_newuser;
    }

    @Override
    protected void initViews() {
        // Without arguments pageType stays TYPE_NEW_USER and genderIndex stays -1, so neither
        // chooser option counts as picked.
        if (getArguments() != null) {
            pageType = getArguments().getInt("type");
            if (pageType == GuidActivity.TYPE_SETTING) {
                String genderIdStr = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
                // Only the exact string "0" maps to 0 (boys); any other stored value maps to 1
                // (girls), and a missing key falls back to "0".
                genderIndex = "0".equals(genderIdStr) ? 0 : 1;
            } else {
                recordEvent("qd_C_newdevice_freetype", false);
            }
        }
        // The host context must be a GuidActivity or this cast throws ClassCastException; views
        // must be wired before loadSelections, which drives the category views.
        activity2 = (GuidActivity) contentView.getContext();
        initViewsAndListeners();
        loadSelections();
    }

    @Override
    public void onDestroyView() {
        // Dismisses a loading dialog left up by saveSelection so it does not stay on screen after
        // the fragment's view is gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void initViewsAndListeners() {
        // 选择男女频
        layoutChooseGender = contentView.findViewById(R.id.layoutChooseGender);
        boyOption = layoutChooseGender.findViewById(R.id.rltChooseBoy);
        boyOption.setOnClickListener(this);
        girlOption = layoutChooseGender.findViewById(R.id.rltChooseGirl);
        girlOption.setOnClickListener(this);

        // 选择分类
        layoutChooseCategoryGender = contentView.findViewById(R.id.layoutChooseCategoryGender);

        tabBoy = contentView.findViewById(R.id.layoutTabForBoy);
        tabBoy.setOnClickListener(this);
        tabGirl = contentView.findViewById(R.id.layoutTabForGirl);
        tabGirl.setOnClickListener(this);

        layoutChooseCategory = contentView.findViewById(R.id.layoutChooseCategory);
        categoryViewBoy = (ChooseCategoryView) contentView.findViewById(R.id.categoryViewForBoy);
        tvBoyTab = (TextView) contentView.findViewById(R.id.tv_boy_tab);
        tvGirlTab = (TextView) contentView.findViewById(R.id.tv_girl_tab);

        // The second argument tells each category view whether it runs in new-user mode.
        categoryViewBoy.setGenderMode(true, pageType == GuidActivity.TYPE_NEW_USER);
        categoryViewBoy.setSelectionCompleteListener(this);

        categoryViewGirl = (ChooseCategoryView) contentView.findViewById(R.id.categoryViewForGirl);
        categoryViewGirl.setGenderMode(false, pageType == GuidActivity.TYPE_NEW_USER);
        categoryViewGirl.setSelectionCompleteListener(this);

        // In setting mode the gender is already stored, so the chooser and gender switch are
        // hidden and the category area shows at once; the boy branch keeps isBoySelected at its
        // default true.
        if (pageType == GuidActivity.TYPE_SETTING) {
            if (genderIndex == 0) {
                tabBoy.setSelected(true);
                tabGirl.setSelected(false);
            } else {
                tabBoy.setSelected(false);
                tabGirl.setSelected(true);
                categoryViewGirl.setVisibility(View.VISIBLE);
                isBoySelected = false;
            }
            layoutChooseGender.setVisibility(View.GONE);
            layoutChooseCategoryGender.setVisibility(View.GONE);
            layoutChooseCategory.setVisibility(View.VISIBLE);

            // These tab colors mark the tab of the stored gender as active.
            tvBoyTab.setTextColor(ContextCompat.getColor(getContext(), isBoySelected ? R.color.color_ed424b : R.color.color_3b3f47));
            tabBoy.setBackgroundResource(isBoySelected ? R.drawable.round_3_fff5f5_bg : R.drawable.round_3_f5f7fa_bg);
            tabGirl.setBackgroundResource(isBoySelected ? R.drawable.round_3_f5f7fa_bg : R.drawable.round_3_fff5f5_bg);
            tvGirlTab.setTextColor(ContextCompat.getColor(getContext(), isBoySelected ? R.color.color_3b3f47 : R.color.color_ed424b));
        } else {
            // New users start on the gender chooser; the category area stays hidden until
            // saveGenderSetting reveals it.
            layoutChooseGender.setVisibility(View.VISIBLE);
            layoutChooseCategoryGender.setVisibility(View.GONE);
            layoutChooseCategory.setVisibility(View.GONE);
        }

        int[] touchIds = {R.id.layoutTabForBoy, R.id.layoutTabForGirl, R.id.rltChooseBoy, R.id.rltChooseGirl};
        activity2.withIds(touchIds, null);
    }

    private void loadSelections() {
        // Cleared on every load so a pending flag from an earlier attempt does not carry over.
        loginPending = false;
        if (pageType == GuidActivity.TYPE_NEW_USER) {
            categoryViewBoy.loadCategories();
            categoryViewGirl.loadCategories();
        } else {
            // Without network the views are still reloaded with empty selections, after a toast
            // showing ErrorCode's message for -10004.
            if (!NetworkUtil.isNetworkAvailable()) {
                showToast(ErrorCode.getResultMessage(-10004));
                applySelections(new ArrayList<Long>(), new ArrayList<Long>());
                return;
            }
            // When the activity reports it is not refreshing, the remote fetch is skipped,
            // showRewardDialog is called and loginPending is set, leaving the category views
            // unloaded.
            if (!activity2.isRefreshing()) {
                activity2.showRewardDialog();
                loginPending = true;
                return;
            }

            CategoryApi.getCategories(activity2, new CategoryApi.CategoryListCallback() {
                @Override
                public void onCategoriesLoaded(ArrayList<Long> boys, ArrayList<Long> girls) {
                    // Either list being non-null and non-empty marks categoryChanged; for example
                    // boys [3] with girls [] sets it, while two empty lists leave it false.
                    if ((boys != null && boys.size() > 0) || (girls != null && girls.size() > 0)) {
                        categoryChanged = true;
                    }
                    applySelections(boys, girls);
                }

                @Override
                public void onMessageError(String message) {
                    showToast(message);
                    // Error paths apply empty selections so both views still reload, just with
                    // nothing preselected.
                    applySelections(new ArrayList<Long>(), new ArrayList<Long>());
                }

                @Override
                public void onResponseError(QDHttpResp result) {
                    // A null response skips the toast but still reloads with empty selections.
                    if (result != null) {
                        String message = ErrorCode.getResultMessage(result.getCode());
                        showToast(message);
                    }
                    applySelections(new ArrayList<Long>(), new ArrayList<Long>());
                }

                @Override
                public void onUnauthorized() {
                    // Unlike the error paths, this leaves the views unloaded and only sets
                    // loginPending.
                    activity2.showRewardDialog();
                    loginPending = true;
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutTabForBoy:
                // A tap on the tab that is already active does nothing; only a change of side runs
                // switchTab.
                if (!isBoySelected) {// 点击switch 出来
                    isBoySelected = true;
                    switchTab();
                }
                break;
            case R.id.layoutTabForGirl:
                if (isBoySelected) {// 点击switch 出来
                    isBoySelected = false;
                    switchTab();
                }
                break;
            case R.id.rltChooseBoy:// 选择男频
                // genderIndex starts at -1, so the first tap on either option always acts and
                // repeat taps on the same option are ignored; it must be set before
                // saveGenderSetting, which stores it as "0" or "1".
                if (genderIndex != 0) {
                    genderIndex = 0;
                    saveGenderSetting();
                    switchToBoy();
                    isBoySelected = true;
                }
                break;
            case R.id.rltChooseGirl:// 选择女频
                if (genderIndex != 1) {
                    genderIndex = 1;
                    saveGenderSetting();
                    switchToGirl();
                    isBoySelected = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionCompleted(int type, String ids) {
        // Type 0 is the boy view; any other value is treated as the girl view.
        if (type == 0) {
            boyCategories = ids;
            activity2.trackEvent("qd_C_newdevice_category_boy_confirm", false);
        } else {
            girlCategories = ids;
            activity2.trackEvent("qd_C_newdevice_category_girl_confirm", false);
        }
        if (pageType == GuidActivity.TYPE_NEW_USER) {
            // In new-user mode a completed choice enters the app right away with that side's ids;
            // in setting mode the ids are only kept.
            saveSelection(true, type == 0 ? boyCategories : girlCategories);
        }
    }

    @Override
    public void onTypeSwitched(int type) {
        if (pageType == GuidActivity.TYPE_SETTING) {
            // GuidActivity.setSaveEnabled(true) disables the save button, so save stays off while
            // both views have no selections.
            if (!categoryViewBoy.hasSelections() && !categoryViewGirl.hasSelections()) {
                activity2.setSaveEnabled(true);
            } else {
                activity2.setSaveEnabled(false);
            }
            // Records which side was adjusted and sends the matching adjust event, which
            // trackEvent tags with categoryChanged.
            if (type == 0) {
                boyAdjusted = true;
                trackEvent("qd_D_adjust_category_boy");
            } else {
                girlAdjusted = true;
                trackEvent("qd_D_adjust_category_girl");
            }
        }
    }

    /**
     * Each view gets its selections before it reloads, so the reload can reflect them.
     */
    private void applySelections(ArrayList<Long> boysSelections, ArrayList<Long> girlsSelections) {
        categoryViewBoy.setSelections(boysSelections);
        categoryViewBoy.reloadCategories();
        categoryViewGirl.setSelections(girlsSelections);
        categoryViewGirl.reloadCategories();
    }

    /**
     * 切换到男频
     */
    private void switchToBoy() {
        activity2.trackEvent("qd_C_newdevice_freetype_boy", false);
        //第一次欢迎页面切换
        if (pageType == GuidActivity.TYPE_NEW_USER) {
            // In new-user mode the other tab is hidden, leaving only the chosen side's tab.
            tabGirl.setSelected(false);
            tabGirl.setVisibility(View.GONE);
        }
        tabBoy.setBackgroundResource(R.drawable.round_3_fff5f5_bg);
        tvBoyTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ed424b));
        Animation alphaInAnimation = AnimationUtils.loadAnimation(activity2,
                R.anim.alpha_in);
        tabBoy.startAnimation(alphaInAnimation);
        tabBoy.setSelected(true);

        // The chooser, already set GONE by saveGenderSetting, is animated out to the left while
        // the boy view slides in from the right.
        layoutChooseGender.setVisibility(View.GONE);
        Animation leftAnimation = AnimationUtils.loadAnimation(activity2,
                R.anim.push_left_out_no_alpha);
        layoutChooseGender.startAnimation(leftAnimation);

        categoryViewBoy.setVisibility(View.VISIBLE);
        Animation rightInAnimation = AnimationUtils.loadAnimation(activity2,
                R.anim.push_left_in_no_alpha);
        categoryViewBoy.startAnimation(rightInAnimation);

        categoryViewGirl.setVisibility(View.GONE);
    }

    /**
     * 切换到女频
     */
    private void switchToGirl() {
        activity2.trackEvent("qd_C_newdevice_freetype_girl", false);
        //第一次欢迎页面切换
        if (pageType == GuidActivity.TYPE_NEW_USER) {
            tabBoy.setSelected(false);
            tabBoy.setVisibility(View.GONE);
        }
        tvGirlTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ed424b));
        // Sets the girl tab's left margin to 0 on its layout params; the tab's parent must be a
        // LinearLayout for this cast to succeed.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabGirl.getLayoutParams();
        params.leftMargin = 0;

        tabGirl.setBackgroundResource(R.drawable.round_3_fff5f5_bg);
        Animation alphaInAnimation = AnimationUtils.loadAnimation(activity2,
                R.anim.alpha_in);
        tabGirl.startAnimation(alphaInAnimation);
        tabGirl.setSelected(true);

        //隐藏当前选择的gender
        Animation leftAnimation = AnimationUtils.loadAnimation(activity2,
                R.anim.push_left_out_no_alpha);
        layoutChooseGender.startAnimation(leftAnimation);
        layoutChooseGender.setVisibility(View.GONE);

        // 显示分类选择
        categoryViewBoy.setVisibility(View.GONE);

        categoryViewGirl.setVisibility(View.VISIBLE);
        Animation rightInAnimation = AnimationUtils.loadAnimation(activity2,
                R.anim.push_left_in_no_alpha);
        categoryViewGirl.startAnimation(rightInAnimation);
    }

    public void saveSelection(boolean toMain, String selectType) {
        // Each visible category view starts its loading animation; the null checks let this run
        // even before initViewsAndListeners.
        if (categoryViewBoy != null && categoryViewBoy.getVisibility() == View.VISIBLE) {
            categoryViewBoy.startLoadingAnimation();
        }
        if (categoryViewGirl != null && categoryViewGirl.getVisibility() == View.VISIBLE) {
            categoryViewGirl.startLoadingAnimation();
        }
        // The loading dialog appears only while the gender chooser is still visible; it is created
        // once and then reused.
        if (layoutChooseGender != null && layoutChooseGender.getVisibility() == View.VISIBLE) {
            if (loadingDialog == null) {
                loadingDialog = new ChargeLoadingDialog(activity2);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.setMessage(getStringSafe(R.string.shouyedingzhizhong));
                loadingDialog.show();
            }
        }

        // The StartupHelper is created lazily on the first save and reused afterwards.
        if (preferenceHelper == null) {
            preferenceHelper = new StartupHelper(activity2);
        }
        preferenceHelper.enterApp(toMain, selectType);
    }

    /**
     * 保存选择的男女频
     */

    private void saveGenderSetting() {
        // Stores the gender under the same key initViews reads in setting mode, "0" for boys and
        // "1" for girls.
        QDConfig.getInstance().SetSetting("isActiveAdd", "YES");
        QDConfig.getInstance().SetSetting("SettingSiteTypeId", (genderIndex == 0 ? "0" : "1"));

        // Hides the chooser and shows the category area; switchToBoy or switchToGirl then decides
        // which category view is visible.
        layoutChooseGender.setVisibility(View.GONE);

        layoutChooseCategoryGender.setVisibility(View.GONE);
        layoutChooseCategory.setVisibility(View.VISIBLE);
    }

    private void switchTab() {
        // Boy side: the girl view is set GONE right after its slide-out starts.
        if (isBoySelected) {//选择男频
            tabBoy.setSelected(true);
            tabGirl.setSelected(false);
            trackEvent("qd_D_category_boy");
            tvBoyTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ed424b));
            tabBoy.setBackgroundResource(R.drawable.round_3_fff5f5_bg);
            tabGirl.setBackgroundResource(R.drawable.round_3_f5f7fa_bg);
            tvGirlTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3b3f47));
            Animation rightInAnimation = AnimationUtils.loadAnimation(activity2,
                    R.anim.push_right_in_no_alpha);
            categoryViewBoy.startAnimation(rightInAnimation);

            Animation rightOutAnimation = AnimationUtils.loadAnimation(activity2,
                    R.anim.push_right_out_no_alpha);
            categoryViewGirl.startAnimation(rightOutAnimation);
            categoryViewGirl.setVisibility(View.GONE);

            categoryViewBoy.setVisibility(View.VISIBLE);

        } else {
            tvGirlTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ed424b));
            tabGirl.setBackgroundResource(R.drawable.round_3_fff5f5_bg);
            tabBoy.setBackgroundResource(R.drawable.round_3_f5f7fa_bg);
            tvBoyTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3b3f47));
            tabBoy.setSelected(false);
            tabGirl.setSelected(true);

            final Animation leftAnimation = AnimationUtils.loadAnimation(activity2,
                    R.anim.push_left_out_no_alpha);

            // Girl side: the boy view is set GONE only when its slide-out ends, so it stays
            // visible during the animation.
            leftAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    categoryViewBoy.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            categoryViewBoy.startAnimation(leftAnimation);

            Animation leftInAnimation = AnimationUtils.loadAnimation(activity2,
                    R.anim.push_left_in_no_alpha);
            categoryViewGirl.startAnimation(leftInAnimation);
            categoryViewGirl.setVisibility(View.VISIBLE);
            trackEvent("qd_D_category_girl");
        }
    }

    private void showToast(String msg) {
        // Blank messages are skipped, so no empty toast is shown.
        if (!FormatUtils.isBlank(msg))
            QDToast.show(activity2, msg, 1);
    }

    private void trackEvent(String desEventId) {
        // Events are sent only in setting mode, each with one pair for id 20162018 whose value is
        // "1" when categoryChanged is true and "0" otherwise.
        if (pageType == GuidActivity.TYPE_SETTING) {
            activity2.trackEvent(desEventId, false, false,
                    new IdNamePair[]{new IdNamePair(20162018, categoryChanged ? "1" : "0")});
        }
    }
}
