/*
 * Login page of the guide screen, shown inside GuidActivity. Its buttons start the presenter's
 * loginWithFacebook or loginWithLine, open QDLoginActivity for other logins, or pass skip taps to
 * an injected listener. It registers on the EventBus in initViews and unregisters in onDestroy. In
 * between, BookEvent type 702 opens MainGroupActivity and finishes the guide, and type 701
 * switches the guide to step 1. Each button path also sends a tracking event through the activity.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.jaltelio.QDReader.component.event.BookEvent;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GuidActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDLoginActivity;
import com.squareup.otto.Subscribe;

public class NewUserGuideLoginFragment extends BasePagerFragment implements View.OnClickListener
{
    GuidActivity guidActivity;
    private View lineLoginView;
    View.OnClickListener skipClickListener;
    private View facebookButton;

    public int getLayoutId()
    {
        return R.layout.fragment_guide_login;
    }

    protected void initViews()
    {
        // The content view's context must be a GuidActivity, and this cast must run before
        // bindViews because bindViews calls withIdParams on guidActivity.
        guidActivity = (GuidActivity)contentView.getContext();
        bindViews();
        // A failed registration is only logged, so the page still works but receives no BookEvent.
        try
        {
            EventBus.getInstance().register(this);
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
        }
        guidActivity.trackEvent("qd_C_newdevice_intro", false);
    }

    public void onDestroy()
    {
        // Mirrors the registration in initViews, and a failure here is also only logged.
        try
        {
            EventBus.getInstance().unregister(this);
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
        }
        super.onDestroy();
    }

    @Subscribe
    public void handleLoginEvent(BookEvent event)
    {
        if (event != null)
        {
            switch (event.getType())
            {
                // Stores "YES" for the isActiveAdd setting before leaving the guide for the main
                // screen.
                case 702:
                    QDConfig.getInstance().SetSetting("isActiveAdd", "YES");
                    enterMainGroup();
                    break;
                case 701://跳转登入界面
                    showLoginPage();
                    break;
                default:
                    break;
            }
        }
    }

    private void bindViews(){
        contentView.findViewById(R.id.tvSkip).setOnClickListener(this);
        this.facebookButton = contentView.findViewById(R.id.facebookLoginView);
        this.lineLoginView = contentView.findViewById(R.id.lineView);
        this.facebookButton.setOnClickListener(this);
        this.lineLoginView.setOnClickListener(this);
        contentView.findViewById(R.id.tvLogin).setOnClickListener(this);
        guidActivity.withIdParams(new int[] { R.id.facebookLoginView, R.id.lineView, R.id.tvLogin, R.id.tvSkip }, null);
    }


    public void onClick(View view)
    {
        // Dispatches by view id; a click from any id not listed here does nothing.
        switch (view.getId())
        {
            case R.id.tvLogin:
                onOtherLoginClick();
                break;
            case R.id.tvSkip:
                // Skip has no behaviour of its own, so a tap does nothing unless
                // setSkipClickListener was called first.
                if(skipClickListener!=null)
                    skipClickListener.onClick(view);
                break;
            case R.id.facebookLoginView:
                onFacebookLoginClick();
                break;
            case R.id.lineView:
                onLineLoginClick();
                break;
        }
    }

    private void onFacebookLoginClick(){
        // The tap is tracked before the network check, so it is counted even when the toast for
        // error code -10004 is shown and no login starts.
        guidActivity.trackEvent("qd_C_newdevice_intro_facebooklogin", false);
        if (!NetworkUtil.isNetworkAvailable())
        {
            QDToast.show(guidActivity, ErrorCode.getResultMessage(-10004), 1);
            return;
        }
        guidActivity.presenter.loginWithFacebook();
    }

    private void onLineLoginClick(){
        guidActivity.presenter.loginWithLine();
        guidActivity.trackEvent("qd_C_newdevice_intro_linelogin", false);
    }

    private void onOtherLoginClick(){
        // Started through the fragment, so the result comes back to it under request code 101.
        startActivityForResult(new Intent(guidActivity, QDLoginActivity.class), 101);
        guidActivity.trackEvent("qd_C_newdevice_intro_otherlogin", false);
    }

    private void showLoginPage(){
        guidActivity.showStep(1);
    }

    private void enterMainGroup(){
        Intent intent = new Intent(guidActivity, MainGroupActivity.class);
        guidActivity.overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        startActivity(intent);
        // Finishing the guide means going back from the main screen does not return to it.
        guidActivity.finish();
    }

    public void setSkipClickListener(View.OnClickListener skipClickListener)
    {
        this.skipClickListener = skipClickListener;
    }
}
