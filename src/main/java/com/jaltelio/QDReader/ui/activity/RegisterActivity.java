/*
 * Hosts the two registration pages in one container and shows only one at a time: a
 * RegisterMobileFragment at index 0 and a MobileLoginFragment at index 1. The ScreenIndex intent
 * extra, or a later activity result, picks the page through onNoticeClick and showFragment. Those
 * methods drive RegisterPagerAdapter by hand instead of through a ViewPager. The activity also
 * keeps the registration values (phone number, verification code, nickname, password, country
 * code, validate param item and token), so they outlive the page fragments. It forwards mode and
 * refresh calls to whichever fragment currently exists.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.component.entity.ValidateParamItem;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.fragment.MobileLoginFragment;
import com.jaltelio.QDReader.ui.fragment.RegisterMobileFragment;

import java.util.HashMap;
import java.util.List;

public class RegisterActivity extends BaseActivity {
    private FrameLayout mainContainer;
    private FragmentManager fragmentManager;
    private RegisterPagerAdapter pagerAdapter;
    private RegisterMobileFragment mobileFragment;
    private MobileLoginFragment loginFragment;
    private ValidateParamItem validateParamItem;
    private String phoneNumber;
    private String nickName;
    private String password;

    /**
     * Page to show: 0 is the mobile register page and 1 is the login page; onNoticeClick turns any
     * other value into 1.
     */
    public int screenIndex = 0;
    /**
     * Dialing prefix for the phone number; the CountryCode extra returned from requests 104 and
     * 113 replaces it, and isOverseasCountry compares it against "+86".
     */
    public String countryCode = "+886";
    private String verifyCode = "";
    public String inputText = "";
    /**
     * Session key of the sent SMS code (MobileValidateView stores it); the register request sends
     * it back with the code.
     */
    public String validateToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        fragmentManager = getSupportFragmentManager();

        // Must run before the adapter is used, so that fragments the fragment manager recreated
        // are held in the fields and getItem does not build new ones.
        restoreFragments();

        pagerAdapter = new RegisterPagerAdapter(fragmentManager);

        showPrepare();

        withParams(this, new HashMap<>());
    }

    private void showPrepare() {
        mainContainer = (FrameLayout) findViewById(R.id.main_container);

        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra("ScreenIndex")) {
                screenIndex = intent.getIntExtra("ScreenIndex", 0);
            }
        }

        onNoticeClick();
    }

    public void onNoticeClick() {
        // Any index outside 0..1 falls back to 1, so a ScreenIndex of 5 or -1 shows the login
        // page.
        if (screenIndex < 0 || screenIndex > 1) {
            screenIndex = 1;
        }

        showFragment(screenIndex);
    }

    private void showFragment(int position) {
        // instantiate the page, make it the primary item and finish the update
        int otherPosition = position == 0 ? 1 : 0;
        Fragment otherFragment = otherPosition == 0 ? mobileFragment : loginFragment;
        // The other page's fragment is detached first so only one page sits in the container; e.g.
        // position 1 gives otherPosition 0 and removes mobileFragment when it is added.
        if (otherFragment != null && otherFragment.isAdded()) {
            pagerAdapter.destroyItem(mainContainer, otherPosition, otherFragment);
        }
        // instantiateItem reuses a fragment already in the manager under this page's tag or else
        // calls getItem, and finishUpdate commits the transaction the adapter queued.
        Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(mainContainer, position);
        pagerAdapter.setPrimaryItem(mainContainer, 0, currentFragment);
        pagerAdapter.finishUpdate(mainContainer);
    }

    private void restoreFragments() {
        List<Fragment> fragments = fragmentManager.getFragments();

        // On first creation the manager holds no fragments and nothing is restored; otherwise each
        // restored page fragment is cached in its field and made visible in one transaction, and
        // any failure while doing so is only logged.
        if (fragments != null && fragments.size() > 0) {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment;
                for (int i = 0; i < fragments.size(); i++) {
                    fragment = fragments.get(i);
                    if (fragment instanceof RegisterMobileFragment) {
                        mobileFragment = (RegisterMobileFragment) fragment;
                        transaction.show(mobileFragment);
                    }

                    if (fragment instanceof MobileLoginFragment) {
                        loginFragment = (MobileLoginFragment) fragment;
                        transaction.show(loginFragment);
                    }
                }
                transaction.commit();
            } catch (Exception exception) {
                Logger.exception(exception);
            }
        }
    }

    public void setMobileMode(int pageIndex) {
        // Forwards to the register page only if it has been created; otherwise the call does
        // nothing. setLoginMode does the same for the login page.
        if (mobileFragment != null) {
            mobileFragment.selectPage(pageIndex);
        }
    }

    public void setLoginMode(int pageIndex) {
        if (loginFragment != null) {
            loginFragment.setCurrentPage(pageIndex);
        }
    }

    public void setValidateParamItem(ValidateParamItem validateParamItem) {
        this.validateParamItem = validateParamItem;
    }

    public ValidateParamItem getValidateParamItem() {
        return validateParamItem;
    }

    public void setMobileInput(String inputText) {
        if (mobileFragment != null) {
            mobileFragment.showValidateInfo(inputText);
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 104 can change both the country code, refreshing the register page, and the
        // shown page; request 113 only changes the country code and refreshes the login page.
        // Results other than RESULT_OK are ignored.
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("CountryCode")) {
                    countryCode = data.getStringExtra("CountryCode");
                    refreshMobileFragment();
                }

                if (data != null && data.hasExtra("ScreenIndex")) {
                    screenIndex = data.getIntExtra("ScreenIndex", 0);
                    onNoticeClick();
                }
            }
        } else if (requestCode == 113) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("CountryCode")) {
                    countryCode = data.getStringExtra("CountryCode");
                    refreshLoginFragment();
                }
            }
        }
    }

    /**
     * Returns the token stored in validateToken, which is null until something sets it.
     */
    public String initRiskHandler() {
        return validateToken;
    }

    /**
     * Device type sent with the register request.
     */
    public String showHeader() {
        return android.os.Build.MODEL;
    }

    /**
     * Language sent with the register request.
     */
    public String notifyLanguageChanged() {
        return LocaleUtil.getLanguageCode(this);
    }

    /**
     * True for every code other than "+86", including the default "+886".
     */
    public boolean isOverseasCountry() {
        return !countryCode.equals("+86");
    }

    private void refreshMobileFragment() {
        if (mobileFragment != null) {
            mobileFragment.refreshInputView();
        }
    }

    private void refreshLoginFragment() {
        if (loginFragment != null) {
            loginFragment.refreshLoginPage();
        }
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public class RegisterPagerAdapter extends FragmentPagerAdapter {

        public RegisterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // fragment shown for the given page
        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 falls through to case 0 and yields the register fragment;
            // each fragment is built once and kept in the activity field that restoreFragments and
            // showFragment also use.
            switch (position) {
                default:
                case 0:
                    if (mobileFragment == null) {
                        mobileFragment = new RegisterMobileFragment();
                    }
                    return mobileFragment;
                case 1:
                    if (loginFragment == null) {
                        loginFragment = new MobileLoginFragment();
                    }
                    return loginFragment;
            }
        }

        // number of pages
        @Override
        public int getCount() {
            return 2;
        }
    }
}
