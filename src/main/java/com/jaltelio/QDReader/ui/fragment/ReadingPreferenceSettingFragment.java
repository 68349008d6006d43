/*
 * Shows reading preferences as a three-page pager inside GuidActivity: page 0 is a
 * ReadingPreferenceSexView, and pages 1 and 2 are ReadingPreferenceClassfyView instances for boys
 * and girls. initViews reads the mode from the "type" argument, builds the pages and opens the
 * page for the stored gender. The pages report back through onSelectionCompleted and
 * onTypeSwitched, which set the adjusted flags. handleBackPressed asks whether to save when
 * anything changed, and savePreferences joins both classify pages' selections and submits them
 * through StartupHelper.saveContent, after which the sex view saves its own setting. In new-user
 * mode a completed selection goes instead through saveSelection to StartupHelper.enterApp.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.jaltelio.QDReader.bll.helper.StartupHelper;
import com.jaltelio.QDReader.component.entity.FreeAreaViewItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.TitledPagerAdapter;
import com.jaltelio.QDReader.ui.activity.GuidActivity;
import com.jaltelio.QDReader.ui.presenter.FreeAreaPresenter;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;
import com.jaltelio.QDReader.ui.view.ChooseCategoryView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.ui.view.ReadingPreferenceClassfyView;
import com.jaltelio.QDReader.ui.view.ReadingPreferenceSexView;

import java.util.ArrayList;
import java.util.List;

public class ReadingPreferenceSettingFragment extends BasePagerFragment implements ChooseCategoryView.SelectionListener {
    /**
     * 获得 boys-0 OR girls-1
     */
    int genderIndex;
    boolean loginPending;
    QDViewPagerIndicator tabIndicator;
    QDViewPager viewPager;

    private StartupHelper preferenceHelper;
    protected ChargeLoadingDialog loadingDialog;
    private GuidActivity activity3;
    /**
     * 页面类型
     */
    private int pageType = GuidActivity.TYPE_NEW_USER;
    private boolean boyAdjusted = false;
    private boolean girlAdjusted = false;

    /**
     * Pages in pager order: index 0 is the sex view, 1 boys and 2 girls; several methods look
     * views up by these positions.
     */
    ArrayList<TitledPagerAdapter.TitledPage> pages = new ArrayList<TitledPagerAdapter.TitledPage>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_personalization_setting;
    }

    @Override
    protected void initViews() {
        activity3 = (GuidActivity) contentView.getContext();
        tabIndicator = (QDViewPagerIndicator) contentView.findViewById(R.id.tabLayout);
        viewPager = (QDViewPager) contentView.findViewById(R.id.viewPager);
        // Without arguments pageType stays TYPE_NEW_USER and genderIndex stays 0, and the
        // indicator and paging keep whatever the layout sets.
        if (getArguments() != null) {
            pageType = getArguments().getInt("type");
            if (pageType == GuidActivity.TYPE_SETTING) {
                String genderIdStr = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
                // A stored "0" gives 0 and any other value gives 1; setupPages then opens page
                // genderIndex + 1.
                genderIndex = "0".equals(genderIdStr) ? 0 : 1;
                tabIndicator.setVisibility(View.VISIBLE);
                viewPager.setScrollEnabled(true);
            } else {
                recordEvent("qd_C_newdevice_freetype", false);
                tabIndicator.setVisibility(View.GONE);
                viewPager.setScrollEnabled(false);
            }
        }
        activity3.setSaveEnabled(true);

        setupPages();

        // If the activity reports it is not refreshing, showRewardDialog is called and
        // loginPending is set, but the pages are still built.
        if (!activity3.isRefreshing()) {
            activity3.showRewardDialog();
            loginPending = true;
        }
    }

    public void setupPages() {
        TitledPagerAdapter adapter = new TitledPagerAdapter(activity3, pages);
        // Pages are added only while the list is empty, so a repeat call reuses the existing
        // views; the adapter was given this same list object.
        if (pages == null || pages.size() <= 0) {
            pages.add(new TitledPagerAdapter.TitledPage(activity3.getString(R.string.yuedukouwei), new ReadingPreferenceSexView(activity3, this)));
            ReadingPreferenceClassfyView mQDReadingPreferenceClassfyView = new ReadingPreferenceClassfyView(activity3);
            mQDReadingPreferenceClassfyView.setup(pageType, 0, this);
            pages.add(new TitledPagerAdapter.TitledPage(activity3.getString(R.string.nanshengxiaoshuo), mQDReadingPreferenceClassfyView));
            ReadingPreferenceClassfyView mQDReadingPreferenceClassfyView2 = new ReadingPreferenceClassfyView(activity3);
            mQDReadingPreferenceClassfyView2.setup(pageType, 1, this);
            pages.add(new TitledPagerAdapter.TitledPage(activity3.getString(R.string.nvshengxiaoshuo), mQDReadingPreferenceClassfyView2));
        }
        viewPager.setAdapter(adapter);
        // Stored gender "1" gives genderIndex 1, so the indicator and pager open page 2, the
        // girls' view; boys open page 1, and page 0 is reached by swiping.
        tabIndicator.bindViewPager(viewPager, genderIndex + 1);
        viewPager.setCurrentItem(genderIndex + 1);
    }

    @Override
    public void onDestroyView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    public void refreshClassifyViews() {
        // Asks both classify pages to retry pending work; the size and type checks make this a
        // no-op before setupPages has run.
        if (pages.size() > 1 && pages.get(1).view instanceof ReadingPreferenceClassfyView) {
            ((ReadingPreferenceClassfyView) pages.get(1).view).retryPending();
        }
        if (pages.size() > 2 && pages.get(2).view instanceof ReadingPreferenceClassfyView) {
            ((ReadingPreferenceClassfyView) pages.get(2).view).retryPending();
        }
    }

    boolean categoryAdjusted = false;

    public void handleBackPressed() {
        // Prompts when a category type was switched or the sex view reports changed data;
        // otherwise it sends the skip event for each adjusted side and finishes the activity at
        // once.
        if (categoryAdjusted || (pages != null && pages.size() > 0 && pages.get(0).view instanceof ReadingPreferenceSexView && ((ReadingPreferenceSexView) pages.get(0).view).getDataIsChange())) {
            final DialogHelper dialogHelper = new DialogHelper(activity3);
            dialogHelper.setTitle("");
            dialogHelper.setDesc(getStringSafe(R.string.baocunpianhaotishi));
            // Cancel leaves without saving but still records a skip event for each side that was
            // adjusted.
            dialogHelper.setNegativeButton(getStringSafe(R.string.special_column_save_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (boyAdjusted) {
                        trackEvent("qd_D_adjust_category_boy_skip");
                    }
                    if (girlAdjusted) {
                        trackEvent("qd_D_adjust_category_girl_skip");
                    }
                    activity3.finish();
                }
            });
            dialogHelper.setPositiveButton(getStringSafe(R.string.special_column_save_cofirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm saves and closes only the dialog; the activity stays open.
                    savePreferences();
                    dialogHelper.dismiss();
                }
            });
            dialogHelper.showCentered();
        } else {
            if (boyAdjusted) {
                trackEvent("qd_D_adjust_category_boy_skip");
            }
            if (girlAdjusted) {
                trackEvent("qd_D_adjust_category_girl_skip");
            }
            activity3.finish();
        }
    }

    public void savePreferences() {
        if (boyAdjusted) {
            trackEvent("qd_D_adjust_category_boy_confirm");
        }
        if (girlAdjusted) {
            trackEvent("qd_D_adjust_category_girl_confirm");
        }
        submitPreferences(getSelectedCategories());
    }

    private void submitPreferences(String allSelectionTypes) {
        // Checks run in order: network, then the activity's refreshing state, then a non-empty
        // selection; any failure returns before StartupHelper is used.
        if (!NetworkUtil.isNetworkAvailable()) {
            showToast(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (!activity3.isRefreshing()) {
            activity3.showRewardDialog();
            loginPending = false;
            return;
        }

        // Commas are stripped before the length test, so "" or "," means nothing was selected and
        // shows the failure toast, while "12," becomes "12" and is submitted.
        if (allSelectionTypes == null || allSelectionTypes.replace(",", "").trim().length() <= 0) {
            QDToast.show(activity3, activity3.getString(R.string.yuedu_pianhao_baocun_shibai_tishi), 0);
        } else {
            if (preferenceHelper == null) {
                preferenceHelper = new StartupHelper(activity3);
            }
            // The sex view's setting is saved only from onItemsLoaded, that is, after saveContent
            // reports its items.
            preferenceHelper.saveContent(activity3, allSelectionTypes, new FreeAreaPresenter.FreeAreaCallback() {
                @Override
                public void onItemsLoaded(List<FreeAreaViewItem> items) {
                    if (pages != null && pages.size() > 0 && pages.get(0).view instanceof ReadingPreferenceSexView) {
                        ((ReadingPreferenceSexView) pages.get(0).view).saveSetting();
                    }
                }
            });
        }
    }

    public void saveSelection(boolean toMain, String selectType) {

        // The loading dialog is shown only in new-user mode; it is created once and dismissed in
        // onDestroyView.
        if (pageType == GuidActivity.TYPE_NEW_USER) {
            if (loadingDialog == null) {
                loadingDialog = new ChargeLoadingDialog(activity3);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.setMessage(getStringSafe(R.string.shouyedingzhizhong));
                loadingDialog.show();
            }
        }

        if (preferenceHelper == null) {
            preferenceHelper = new StartupHelper(activity3);
        }
        preferenceHelper.enterApp(toMain, selectType);
    }

    private void showToast(String msg) {
        if (!FormatUtils.isBlank(msg))
            QDToast.show(activity3, msg, 1);
    }

    private void trackEvent(String desEventId) {
        if (pageType == GuidActivity.TYPE_SETTING) {
            // Unlike the new-user fragment, the pair for id 20162018 here always carries "1".
            activity3.trackEvent(desEventId, false, false,
                    new IdNamePair[]{new IdNamePair(20162018, "1")});
        }
    }

    @Override
    public void onSelectionCompleted(int type, String ids) {
        if (type == 0) {
            activity3.trackEvent("qd_C_newdevice_category_boy_confirm", false);
        } else {
            activity3.trackEvent("qd_C_newdevice_category_girl_confirm", false);
        }
        // In new-user mode a completed choice enters the app at once with that side's ids.
        if (pageType == GuidActivity.TYPE_NEW_USER) {
            saveSelection(true, ids);
        }
    }

    @Override
    public void onTypeSwitched(int type) {
        // Set in every mode; handleBackPressed reads it to decide whether to prompt.
        categoryAdjusted = true;

        if (pageType == GuidActivity.TYPE_SETTING) {
            // Casts pages 1 and 2 without checks, so this depends on setupPages having built all
            // three pages.
            if (!((ReadingPreferenceClassfyView) pages.get(1).view).hasSelections() && !((ReadingPreferenceClassfyView) pages.get(2).view).hasSelections()) {
                activity3.setSaveEnabled(true);
            } else {
                activity3.setSaveEnabled(false);
            }
            if (type == 0) {
                boyAdjusted = true;
                trackEvent("qd_D_adjust_category_boy");
            } else {
                girlAdjusted = true;
                trackEvent("qd_D_adjust_category_girl");
            }
        }
    }

    public String getSelectedCategories() {
        // Joins the boys' and then the girls' selections, adding a comma only when the boys' part
        // is non-empty: "1,2" and "5" give "1,2,5", "" and "5" give "5", and "1,2" and "" give
        // "1,2,".
        StringBuffer selectedCategories = new StringBuffer();
        if (pages.size() > 1 && pages.get(1).view instanceof ReadingPreferenceClassfyView) {
            selectedCategories.append(((ReadingPreferenceClassfyView) pages.get(1).view).getAllSelections());
        }
        if (pages.size() > 2 && pages.get(2).view instanceof ReadingPreferenceClassfyView) {
            if (selectedCategories.length() > 0) {
                selectedCategories.append(",");
            }
            selectedCategories.append(((ReadingPreferenceClassfyView) pages.get(2).view).getAllSelections());
        }
        return selectedCategories.toString();
    }
}
