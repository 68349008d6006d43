/*
 * Hosts a two-page pager for mobile login: page 0 is a MobileLoginView and page 1 a
 * MobileValidateView, both built in initViews and wrapped in a ListPagerAdapter. Selecting a page
 * refreshes that page's view. Callers switch pages with setCurrentPage and ask for a login-page
 * refresh with refreshLoginPage.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDNoScrollViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.MobileLoginView;
import com.jaltelio.QDReader.ui.view.MobileValidateView;

import java.util.ArrayList;

public class MobileLoginFragment extends BasePagerFragment
{
    QDNoScrollViewPager viewPager;
    private ListPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews = new ArrayList<>();
    private MobileLoginView mobileLoginView;
    private MobileValidateView otherLoginView;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public int getLayoutId(){
        return R.layout.register_mobile_activity;
    }

    protected void initViews(){
        viewPager = (QDNoScrollViewPager)contentView.findViewById(R.id.mViewPager);
        setupPager();
        setCurrentPage(0);
    }

    /**
     * The add calls fix the page order in pageViews: index 0 is the login view and index 1 the
     * validate view. onPageSelected casts each view by that index, so reordering the adds would
     * break the casts. The login view is refreshed once here because it is the first page shown.
     */
    private void setupPager()
    {
        mobileLoginView = new MobileLoginView(getActivity());
        mobileLoginView.refresh();
        pageViews.add(mobileLoginView);
        otherLoginView = new MobileValidateView(getActivity());
        pageViews.add(otherLoginView);
        pagerAdapter = new ListPagerAdapter<>(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrollStateChanged(int state){
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            }

            public void onPageSelected(int position){
                View view = pageViews.get(position);
                // Any index other than 1 is treated as the login page.
                if (position == 1){
                    ((MobileValidateView)view).refreshInfo();
                    return;
                }
                ((MobileLoginView)view).refresh();
            }
        });
    }

    public void setCurrentPage(int index)
    {
        viewPager.setCurrentItem(index, true);
    }

    public void refreshLoginPage(){
        // mobileLoginView is null until initViews has run, so a call made before the views exist
        // does nothing.
        if (mobileLoginView != null){
            mobileLoginView.refresh();
        }
    }
}
