/*
 * Bottom-anchored, transparent login picker. Each option records loginType and hands off to the
 * presenter. The account option instead starts QDLoginActivity with request code 101 and passes
 * its result straight back to the caller. Presenter callbacks, WXLOGIN broadcasts and SDK results
 * are handled by QDLoginBaseActivity; this class adds the layout, click routing, a success toast
 * and an animated finish. finish slides the panel out and closes the activity only when the
 * animation ends, unless animateOnFinish has been cleared.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.AppInstallChecker;

import java.util.HashMap;

public class QDLoginDialogActivity extends QDLoginBaseActivity implements Handler.Callback, View.OnClickListener {

    private boolean animateOnFinish = true;
    // 0：账号登录 1：facebook登录 2：LINE登录 3：手机号登录
    private int loginType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparent(true);
        // Pins the window to the bottom edge across the full width, so the layout shows as a
        // sheet.
        getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
        // Locks the orientation to whichever one the device is in at creation, so the sheet does
        // not rotate while open.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_login_dialog);
        initViews();
        Animation bottomIntoAnim = AnimationUtils.loadAnimation(this, R.anim.reader_menu_bottom_enter);
        View content = findViewById(R.id.layoutContent);
        content.startAnimation(bottomIntoAnim);
        trackEvent("qd_A136", false);
        withParams(this, new HashMap<>());
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isNoTitle() {
        return true;
    }

    protected void initViews() {
        findViewById(R.id.layoutRoot).setOnClickListener(this);
        // layoutContent gets a listener with no case in onClick. This makes it clickable, so taps
        // on the panel are consumed instead of reaching layoutRoot, whose click closes the sheet.
        findViewById(R.id.layoutContent).setOnClickListener(this);

        //微信未安装需修改背景
        if (!AppInstallChecker.getInstance().isAppInstalled(this, "com.tencent.mm")) {
            findViewById(R.id.ivWx).setBackgroundResource(R.drawable.round_100_d5d9e0_bg);
        }
        findViewById(R.id.facebookLayout).setOnClickListener(this);
        findViewById(R.id.lineLayout).setOnClickListener(this);
        findViewById(R.id.mobileLayout).setOnClickListener(this);
        findViewById(R.id.linLoginOther).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account login result and its data are forwarded unchanged. resultSet stops the base
        // finish from overwriting them with RESULT_CANCELED, and the exit animation is skipped.
        if (requestCode == 101) {
            setResult(resultCode, data);
            resultSet = true;
            animateOnFinish = false;
            finish();
        }
    }

    @Override
    public void finish() {
        // The real finish runs in onAnimationEnd, after the panel has slid out.
        // overridePendingTransition(0, 0) then drops the system transition, because the panel has
        // already animated.
        if (animateOnFinish) {
            Animation bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.reader_menu_bottom_exit);
            bottomOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    QDLoginDialogActivity.super.finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            View content = findViewById(R.id.layoutContent);
            content.startAnimation(bottomOutAnim);
        } else {
            super.finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void setLoading(boolean pullToRefresh) {
        super.setLoading(pullToRefresh);
        // setLoading is the presenter's success callback. Only Facebook and LINE logins (loginType
        // 1 and 2) add a second, success toast after the base handling.
        if (loginType == 1 || loginType == 2) {
            QDToast.show(this, getString(R.string.dengluchenggong), 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutRoot:
                finish();
                break;
            case R.id.facebookLayout: //合作方登陆
                loginType = 1;
                presenter.loginWithFacebook();
                trackEvent("qd_A137", false);
                break;
            case R.id.lineLayout: //line 登录
                loginType = 2;
                presenter.loginWithLine();
                trackEvent("qd_A138", false);
                break;
            case R.id.mobileLayout:
                loginType = 3;
                presenter.openRegister();
                trackEvent("qd_A139", false);
                break;
            case R.id.linLoginOther:
                loginType = 0;
                startAccountLogin();
                trackEvent("qd_A140", false);
                break;

        }
    }

    private void startAccountLogin() {
        Intent intent = new Intent(this, QDLoginActivity.class);
        startActivityForResult(intent, 101);
    }
}
