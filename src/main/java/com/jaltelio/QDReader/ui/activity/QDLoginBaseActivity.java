/*
 * Shared base for the login screens: it funnels outcomes from the WXLOGIN broadcast, third-party
 * SDK activity results and LoginPresenter callbacks into one set of view methods. Those methods
 * dismiss the loading dialog, show a toast or set the activity result. The presenter field is
 * filled through setPresenter and is used by nearly every login path. The broadcast receiver is
 * registered in onStart and unregistered in onStop. Results go through finishWithResult, which
 * marks resultSet so that finish does not replace them with RESULT_CANCELED.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.ActivityContract;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;
import com.jaltelio.QDReader.ui.presenter.LoginPresenter;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.HashMap;

public class QDLoginBaseActivity extends BaseActivity implements ActivityContract.ActivityView {
    protected boolean resultSet = false; //Result code has been set
    protected BroadcastReceiver wxReceiver;
    protected boolean receiverRegistered;
    public LoginPresenter presenter;
    protected ChargeLoadingDialog loadingDialog;

    @Override
    public void setPresenter(ActivityContract.ActivityPresenter presenter) {
            bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new LoginPresenter is not stored here; the presenter field is only ever assigned
        // through setPresenter and bindPresenter.
        new LoginPresenter(this);
        initWxReceiver();
        withParams(this, new HashMap<>());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already builds the receiver, so it is rebuilt here only when the field is null.
        if (wxReceiver == null) {
            initWxReceiver();
        }

        // Registration here is paired with the unregister in onStop, so WXLOGIN broadcasts reach
        // the receiver only while the activity is started.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.WXLOGIN");
        // On API 33 and later a runtime receiver must declare its export flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            unregisterReceiver(wxReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null)
            presenter.loadComments();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Any exit without an explicit result reports RESULT_CANCELED to the caller;
        // finishWithResult and subclasses set resultSet to keep their own code.
        if (!resultSet) {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    /**
     * Sets the result and marks it as final for finish. Any code other than RESULT_CANCELED,
     * including 1009 from setLoading, counts as a completed login and notifies the presenter.
     * GuidActivity instances never close here, and isFinish false keeps any screen open after the
     * result is set.
     */
    protected void finishWithResult(int resultCode, boolean isFinish) {
        setResult(resultCode);
        resultSet = true;
        if (resultCode != Activity.RESULT_CANCELED) {
            presenter.onLoginDone();
        }

        if (!(this instanceof GuidActivity) && isFinish) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result first, so SDK results it handles itself are processed
        // before the request-code branches below.
        if (presenter != null) presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) { //返回 ywKey 与 ywGuid
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String ywKey = data.getStringExtra("ywKey");
                    String ywGuid = data.getStringExtra("ywGuid");
                    long uid = 0;
                    // Only an all-digit ywGuid becomes the uid; for example "12345" gives 12345,
                    // while "u12" leaves uid at 0.
                    if (DateFormatUtil.isAllDigits(ywGuid)) {
                        uid = Long.parseLong(ywGuid);
                    }
                    presenter.bindThirdPartyById(ywKey, uid);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showSection(getString(R.string.login_cancel));
            }
        } else if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                finishWithResult(Activity.RESULT_OK, true);
            }
        } else if (requestCode == 11101) { //SDK登陆授权
            if (resultCode == Activity.RESULT_OK) {
                presenter.loginWithIntent(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showPrepare();
                showSection(getString(R.string.login_cancel));
            }
        } else if (requestCode == 1) {
            // LINE SDK 登录回调
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            Logger.d("line result:" + result.getResponseCode() + result.getErrorData());
            switch (result.getResponseCode()) {
                case SUCCESS: {
                    // Login successful
                    String lineUserId = "";
                    if (result.getLineCredential() == null) {
                        lineUserId = "";
                    } else {
                        lineUserId = result.getLineCredential().getAccessToken().getTokenString();
                    }
                    if (presenter != null && presenter.getUnionLoginHelper() != null) {
                        presenter.getUnionLoginHelper().loginWithTicket(lineUserId);
                    }
                    Logger.d("onActivityResult: " + lineUserId);
                    break;
                }
                case CANCEL: {
                    // Login canceled by user
                    showPrepare();
                    showSection(getString(R.string.login_cancel));
                    Logger.e("ERROR", "LINE Login Canceled by user!!");
                    break;
                }

                // Network, server, LINE app and SDK errors all show the same network_error toast
                // and leave the activity open.
                case NETWORK_ERROR: {
                    // Network error occurred
                    showSection(getString(R.string.network_error));
                    break;
                }

                case SERVER_ERROR: {
                    // Internal server error
                    showSection(getString(R.string.network_error));
                    break;
                }

                case AUTHENTICATION_AGENT_ERROR: {
                    // Something wrong in the LINE App side.
                    showSection(getString(R.string.network_error));
                    break;
                }

                case INTERNAL_ERROR: {
                    // Internal SDK error.
                    showSection(getString(R.string.network_error));
                    break;
                }

                // Any other response code is reported to the user as a cancelled login, and its
                // error data goes only to the log.
                default:
                    showSection(getString(R.string.login_cancel));
                    // Login failed
                    Logger.e("ERROR", "Login FAILED!");
                    Logger.e("ERROR", result.getErrorData().toString());
                    break;
            }
        }
        // getHostActivity returns this, so the invisible QDLoginNoDisplayActivity closes after
        // every activity result, whatever the request code.
        if (getHostActivity() instanceof QDLoginNoDisplayActivity) {
            finish();
        }
    }

    public void bindPresenter(ActivityContract.ActivityPresenter presenter) {
        // The cast throws ClassCastException for any presenter that is not a LoginPresenter.
        this.presenter = (LoginPresenter) presenter;
    }

    private void initWxReceiver() {
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.WXLOGIN")) {
                    // A missing ResultCode extra reads as 0, so a broadcast carrying only a code
                    // extra still starts the SDK login. Anything else dismisses the dialog and
                    // calls the showFooter hook.
                    int resultCode = intent.getIntExtra("ResultCode", 0);
                    if (resultCode == 0 && intent.hasExtra("code")) {
                        presenter.loginWithSdk(intent.getStringExtra("code"));
                    } else {
                        showPrepare();
                        showFooter();
                    }
                }
            }
        };
    }

    @Override
    public void setLoading(boolean pullToRefresh) {
        showPrepare();
        // On the login success path, a caller whose FromSource is NewUserQA gets result code 1009
        // instead of RESULT_OK. The flag only decides whether the screen also closes.
        String fromStr = getIntent().getStringExtra("FromSource");
        if ("NewUserQA".equals(fromStr)) {
           finishWithResult(1009, pullToRefresh);
        } else {
            finishWithResult(Activity.RESULT_OK, pullToRefresh);
        }
    }

    @Override
    public void showToast(String msg) {
        showPrepare();
        // The dialog is dismissed even when nothing is shown: a null message, or any message
        // containing "9999", produces no toast.
        if (msg != null && msg.indexOf("9999") == -1) {
            showSection(msg);
        }
    }

    @Override
    public void showContent() {
        showPrepare();
        DialogUtils.showCustomDialog(this);
    }

    @Override
    public void showEmptyView() {
        showPrepare();
    }

    @Override
    public void finishRefresh() {
        showPrepare();
    }

    @Override
    public void showInfo(String info) {
        showPrepare();
        showSection(info);
    }

    @Override
    public void showErrorMessage(int code, String msg) {
        showPrepare();
        showSection(msg);
    }

    @Override
    public void showErrorMessageWithRetry(int code, String msg, boolean showToast) {
        showPrepare();
        // Code 0 is handled as success and goes through finishWithResult, with showToast deciding
        // whether to close. Code 1003 replaces msg with login_waitting_txt.
        if (code == 0) {
            finishWithResult(Activity.RESULT_OK, showToast);
        } else if (code == 1003){
            showSection(getString(R.string.login_waitting_txt));
        } else {
            showSection(msg);
        }
    }

    /**
     * Empty hook, called when a WXLOGIN broadcast has no usable code; QDLoginNoDisplayActivity
     * overrides it to close.
     */
    protected void showFooter() {
    }

    @Override
    public void showLoadingMessage() {
        showLoading(getString(R.string.login_loading));
    }

    @Override
    public void showCodeMessage(int code, String message) {
        showPrepare();
        // The code is appended in parentheses: message "Failed" with code 5 shows "Failed(5)". An
        // empty or null message falls back to qq_login_error.
        if (!TextUtils.isEmpty(message)) {
            showSection(message + "(" + code + ")");
        } else {
            showSection(getString(R.string.qq_login_error) + "(" + code + ")");
        }
    }

    @Override
    public BaseActivity getHostActivity() {
        return this;
    }

    @Override
    public void notifyLanguageChanged() {
        showPrepare();
    }


    /**
     * The dialog is built once and reused. While it is already showing, a new text is ignored
     * rather than replacing the current message.
     */
    public void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new ChargeLoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(text);
            loadingDialog.show();
        }
    }

    /**
     * Almost every view callback calls this first, so the loading dialog never stays up behind a
     * toast or a result.
     */
    protected void showPrepare() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void showSection(String section) {
        // Every user-facing message in these login screens goes through this toast.
        QDToast.show(this, section, 1);
    }
}
