/*
 * Runs a two-step mobile registration flow inside a pager. Page 0 is the input view and page 1 is
 * the validation view. Other code moves between them with selectPage and pushes updates with
 * showValidateInfo and refreshInputView. Each page refreshes when it is selected. initViews must
 * run before selectPage, because viewPager is only assigned there.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDNoScrollViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.RegisterMobileInputView;
import com.jaltelio.QDReader.ui.view.RegisterMobileValidateView;

import java.util.ArrayList;

public class RegisterMobileFragment extends BasePagerFragment {
    QDNoScrollViewPager viewPager;
    private ListPagerAdapter pagerAdapter;
    /**
     * List order fixes the page indices: index 0 is the input view and index 1 the validation
     * view. onPageSelected casts each page by that order.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private RegisterMobileValidateView validateView;
    private RegisterMobileInputView inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.register_mobile_activity;
    }

    @Override
    protected void initViews() {
        viewPager = (QDNoScrollViewPager) contentView.findViewById(R.id.mViewPager);
        initPages();
        // Smooth-scrolls to the input page. The input view is refreshed separately in initPages,
        // because selecting the page that is already current may not raise onPageSelected.
        selectPage(0);
    }

    private void initPages() {
        inputView = new RegisterMobileInputView(getContext());
        // Refreshed here so the first page has content even if no page-selected event arrives for
        // index 0.
        inputView.refresh();
        pageViews.add(inputView);
        validateView = new RegisterMobileValidateView(getContext());
        pageViews.add(validateView);
        pagerAdapter = new ListPagerAdapter<>(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int index) {
                View v = pageViews.get(index);
                // Any index other than 1 is cast as the input view, which only holds while
                // pageViews has exactly these two entries in this order.
                if (index == 1) {
                    RegisterMobileValidateView validateView = (RegisterMobileValidateView) v;
                    validateView.refresh();
                } else {
                    RegisterMobileInputView registerMobileInputView = (RegisterMobileInputView) v;
                    registerMobileInputView.refresh();
                }
            }
        });
    }

    public void selectPage(int index) {

        viewPager.setCurrentItem(index, true);
    }

    /**
     * Does nothing before initViews has created the validation view.
     */
    public void showValidateInfo(String info) {
        if (validateView != null) {
            validateView.setValidateInfosTextView(info);
        }
    }

    /**
     * Does nothing before initViews, for the same reason as showValidateInfo.
     */
    public void refreshInputView() {
        if (inputView != null) {
            inputView.refresh();
        }
    }
}
