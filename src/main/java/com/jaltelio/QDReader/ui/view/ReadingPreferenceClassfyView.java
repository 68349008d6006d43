/*
 * Hosts a ChooseCategoryView on a reading-preference page and fills it with the user's saved
 * category selections. It must sit in a GuidActivity, since initView casts its context to one.
 * setup starts everything by configuring the category view and calling requestSelections. That
 * method either lets the category view load by itself, applies an empty selection when offline or
 * on error, or fetches the boy and girl lists and applies the one that matches selectionType. When
 * the activity has to show its dialog first, loading is set, and retryPending repeats the request
 * later.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.CategoryApi;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GuidActivity;

import java.util.ArrayList;

/**
 * 阅读偏好分类页面
 */
public class ReadingPreferenceClassfyView extends LinearLayout {
    /**
     * Defaults to the new-user value, which makes requestSelections skip the server fetch.
     */
    private int gender = GuidActivity.TYPE_NEW_USER;

    private GuidActivity activity;
    private String selections;
    /**
     * Set when the request stopped at the activity's dialog, so retryPending knows to run it
     * again. It is cleared at the start of each request.
     */
    private boolean loading;

    private ChooseCategoryView categoryView;
    private int selectionType;

    public ReadingPreferenceClassfyView(Context context) {
        super(context);
        initView();
    }

    public ReadingPreferenceClassfyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReadingPreferenceClassfyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The same selectionType later picks the boy list (0) or the girl list (any other value) from
     * the server response. The listener is registered before requestSelections, so it is in place
     * when selections arrive.
     */
    public void setup(int gender, int selectionType, ChooseCategoryView.SelectionListener listener) {
        this.gender = gender;
        this.selectionType = selectionType;
        categoryView.setGenderMode(selectionType == 0, gender == GuidActivity.TYPE_NEW_USER);
        categoryView.setSelectionCompleteListener(listener);
        requestSelections();
    }

    private void initView() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        activity = (GuidActivity) getContext();
        View childView = LayoutInflater.from(activity).inflate(R.layout.item_personalization_classfy, null, false);
        addView(childView);
        categoryView = (ChooseCategoryView) findViewById(R.id.categoryViewForBoy);
    }

    private void requestSelections() {
        loading = false;
        // For new users, only the category view's own loading runs, and no saved selections are
        // fetched.
        if (gender == GuidActivity.TYPE_NEW_USER) {
            categoryView.loadCategories();
        } else if (!NetworkUtil.isNetworkAvailable()) {
            // When offline, a toast shows ErrorCode's message for -10004, and then an empty
            // selection is applied so the grid still reloads.
            QDToast.show(activity, ErrorCode.getResultMessage(-10004), Toast.LENGTH_SHORT);
            applySelections(new ArrayList<Long>());
        } else {
            // When the activity is not refreshing, the dialog is shown and the fetch is put off;
            // retryPending runs this method again later.
            if (!activity.isRefreshing()) {
                activity.showRewardDialog();
                loading = true;
                return;
            }
            CategoryApi.getCategories(activity, new CategoryApi.CategoryListCallback() {
                @Override
                public void onCategoriesLoaded(ArrayList<Long> boySelections, ArrayList<Long> girlSelections) {
                    if (selectionType == 0) {
                        applySelections(boySelections);
                    } else {
                        applySelections(girlSelections);
                    }
                }

                @Override
                public void onMessageError(String message) {
                    // Message errors and response errors both fall back to an empty selection, so
                    // the view is still reloaded.
                    Logger.e("message", message + "");
                    applySelections(new ArrayList<Long>());
                }

                @Override
                public void onResponseError(QDHttpResp response) {
                    if (response != null) {
                        Logger.e("message  onError", ErrorCode.getResultMessage(response.getCode()) + "");
                    }
                    applySelections(new ArrayList<Long>());
                }

                @Override
                public void onUnauthorized() {
                    // An unauthorized response also shows the dialog and sets loading, so a later
                    // retryPending fetches again.
                    activity.showRewardDialog();
                    loading = true;
                }
            });

        }
    }

    public void retryPending() {
        if (loading) {
            requestSelections();
        }
    }

    /**
     * The selections are stored in the category view before it reloads, so the reload shows them.
     * When any selection exists, the activity's setSaveEnabled(false) is called.
     */
    private void applySelections(ArrayList<Long> categories){
        categoryView.setSelections(categories);
        categoryView.reloadCategories();
        if(activity != null && hasSelections()){
            activity.setSaveEnabled(false);
        }
    }

    /**
     * Also caches the string in selections. A blank result from the category view gives an empty
     * string.
     */
    public String getAllSelections() {
        StringBuffer categroys = new StringBuffer();
        selections = categoryView.getSelections();
        if (!FormatUtils.isBlank(selections)) {
            categroys.append(selections);
        }
        return categroys.toString();
    }

    public boolean hasSelections() {
        return categoryView != null ? categoryView.hasSelections() : false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Refreshes the category adapter each time this view becomes visible.
        if (visibility == View.VISIBLE && categoryView != null) {
            categoryView.refreshAdapter();
        }
    }

}
