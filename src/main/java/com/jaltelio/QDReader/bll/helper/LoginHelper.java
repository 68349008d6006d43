/*
 * Drives account login for one activity through an external login SDK, then completes it with the
 * app's own UserLogin. Each loginWith method records a loginType and hands ywLoginCallback to a
 * LoginConfig call. That callback either opens a captcha dialog, stores a phone and token for a
 * later SMS step, reports an error, or on a JSON reply forwards ywKey and ywGuid to
 * UserLogin.login with loginCallback. loginCallback reports the outcome to the LoginViewListener,
 * keeps a newest-first account list in QDConfig and counts wrong-password replies. loginType,
 * token, phoneNumber and validateCallback are state that later callbacks and dialog buttons read.
 */
package com.jaltelio.QDReader.bll.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.UnionLoginItem;
import com.jaltelio.QDReader.component.event.BookEvent;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDLoginManager;
import com.jaltelio.QDReader.component.user.UserLogin;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;
import com.jaltelio.QDReader.util.BuyResultToast;
import com.jaltelio.QDReader.util.EditTextUtils;
import com.ixlefen.ywlogin.LoginConfig;
import com.ixlefen.ywlogin.login.CaptchaCallback;
import com.ixlefen.ywlogin.login.LoadingCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHelper {
    private BaseActivity activity;
    /**
     * Stays -1 until a loginWith method sets it. onJson forwards only values 0 to 5, onError
     * routes 1 to resultListener, and the captcha OK button resubmits only for 0 and 1.
     */
    private int loginType = -1;
    String account = "";
    boolean rememberAccount = false;
    private int savedLoginType = -1;
    private String savedToken = "";
    private LayoutInflater inflater;
    /**
     * Counts consecutive wrong-password replies; it is reset on success and when the lock is
     * reported.
     */
    private int passwordErrorCount = 0;
    private ChargeLoadingDialog loadingDialog;
    private InputMethodManager inputMethodManager;
    private String userName = "";
    private String password = "";
    private WebView validateWebView;
    /**
     * Latest ticket or token from the SDK, reused when the captcha OK button resubmits.
     */
    private String token;
    private CaptchaCallback validateCallback;
    private DialogHelper validateDialog;
    private String phoneNumber;
    private LoginViewListener viewListener;
    private LoginResultListener resultListener;
    /**
     * The same list object is cleared and refilled by each getUnionLoginItems call, so a list
     * returned earlier changes too.
     */
    private List<UnionLoginItem> loginItems = new ArrayList<>();

    /**
     * Receives the final result of UserLogin.login, whether reached from onJson or from
     * loginWithGuid.
     */
    QDLoginManager.LoginCallback loginCallback = new QDLoginManager.LoginCallback() {

        // Set by onSuccess. When the failure message was already shown as a toast, onLoginSuccess
        // receives false.
        private boolean handled;

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int result, String msg) {
            // 0 means success. Saving the account and the tracking call run only when a view
            // listener is registered.
            if (0 == result) {
                if (viewListener != null) {
                    viewListener.onLoginSuccess(!handled);
                    saveAccount(userName);
                    UedasUidLoader.track("qd_D53",false);
                }
                // userName is filled only by loginWithPassword, so other login paths skip this
                // unless an earlier password attempt left a name behind.
                if (!"".equals(userName)) {
                    ChargeInfoSetManager.getIntence().setUserName(userName);
                }
                passwordErrorCount = 0;
                // Sent through the application context, so the broadcast does not depend on this
                // activity still being alive.
                final Intent intent = new Intent("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE");
                AppContext.getInstance().getApplicationContext().sendBroadcast(intent);
            } else if (activity.getString(R.string.account_pwd_error).equals(msg)) {
                // A counter already at 5 means this is the sixth wrong password in a row: errors
                // one to five are shown and counted, and the sixth reports the lock and resets the
                // counter to 0.
                if (passwordErrorCount == 5) {
                    if (viewListener != null) {
                        viewListener.onPasswordLocked();
                    }
                    passwordErrorCount = 0;
                } else {
                    passwordErrorCount += 1;

                    if (viewListener != null) {
                        viewListener.showError(msg);
                    }
                }
            } else if (result == 1003) {
                if (viewListener != null) {
                    viewListener.showLoading(activity.getString(R.string.login_waitting_txt));
                }
            } else {
                if (viewListener != null) {
                    viewListener.showError(msg);
                }
            }
        }

        @Override
        public void onSuccess(String message) {
            handled = BuyResultToast.showMztNotice(activity, message, true);
        }

        @Override
        public void onStatusChanged(boolean result) {
            //防止异常
            try {
                final boolean success = result;

                // Posting to the main looper makes the dialog dismissal and the event post run on
                // the UI thread, whichever thread calls this method.
                final Handler handlery = new Handler(Looper.getMainLooper());
                handlery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }

                        if (success) {
                            EventBus.getInstance().post(new BookEvent(701));
                        } else {
                            EventBus.getInstance().post(new BookEvent(702));
                        }
                    }
                });
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    /**
     * Receives every LoginConfig reply, both for the loginWith methods and for requests made from
     * the captcha dialog.
     */
    private LoadingCallback ywLoginCallback = new LoadingCallback() {

        @Override
        public void onPrepare() {
            if (loadingDialog != null) {
                loadingDialog.setMessage("加载中");
            }
        }

        // Not an override. onError calls it to close the shared loading dialog; any exception is
        // only printed.
        public void hideLoading() {
            try {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onArray(JSONArray jsonArray) {

        }

        @Override
        public void onJson(JSONObject jsonObject) {
            if (jsonObject != null) {
                // A null reply, or one without a data object, ends here and no listener is told.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    String ywKey = dataObject.optString("ywKey");
                    // Missing fields come back as an empty key and 0 through the opt getters.
                    long ywGuid = dataObject.optLong("ywGuid");

                    // loginWithPlatform leaves loginType as it was, so its result is forwarded
                    // only if an earlier call set a value from 0 to 5. With the initial -1,
                    // nothing happens.
                    if (loginType == 1 || loginType == 0 || loginType == 2 || loginType == 3 || loginType == 4
                            || loginType == 5) {
                        UserLogin.login(ywKey, ywGuid, "", loginCallback);
                    }
                }
            }

        }

        @Override
        public void onErrorWithData(int i, String s, JSONObject jsonObject) {

        }

        @Override
        public void onBool(boolean checked) {
        }

        @Override
        public void onNestedCallback(CaptchaCallback callback, String url, String
                ticket) {
            // Kept for the captcha dialog: both the web view's touch handler and the SMS-login OK
            // path call back into it.
            validateCallback = callback;
            LoginHelper.this.token = ticket;

            // A URL opens the dialog when none is showing; otherwise the open dialog's web view
            // just loads it. An empty URL only updates the stored callback and ticket.
            if (!TextUtils.isEmpty(url)) {
                if (validateDialog == null || (validateDialog != null && !validateDialog.isShowing())) {
                    showValidateDialog(url);
                } else {
                    validateWebView.loadUrl(url);
                }
            }
        }

        @Override
        public void onFailure(String token, String url) {
            // Handles the dialog the same way as onNestedCallback, but leaves validateCallback
            // unchanged.
            LoginHelper.this.token = token;
            if (!TextUtils.isEmpty(url)) {
                if (validateDialog == null || (validateDialog != null && !validateDialog.isShowing())) {
                    showValidateDialog(url);
                } else {
                    validateWebView.loadUrl(url);
                }
            }
        }

        @Override
        public void onSuccess(String phone, String token) {
            // phoneNumber is the value loginWithSmsCode later sends together with the code.
            LoginHelper.this.phoneNumber = phone;
            LoginHelper.this.token = token;
            if (LoginHelper.this.resultListener != null) {
                LoginHelper.this.resultListener.onTokenReceived(token);
            }
        }

        @Override
        public void onError(int err, String errMsg) {
            // Any SDK error also logs out an active Facebook session.
            if (com.facebook.AccessToken.isCurrentAccessTokenActive()) {
                com.facebook.login.LoginManager.getInstance().logOut();
            }
            // SMS-code logins report through resultListener and every other type through the view
            // listener, both with the code appended, as in "msg(1001)".
            if (loginType == 1) {
                if (resultListener != null) {
                    resultListener.onLoginFailed(errMsg + "(" + err + ")");
                }
            } else {
                if (viewListener != null) {
                    viewListener.showError(errMsg + "(" + err + ")");

                }
            }

            hideLoading();
        }

        @Override
        public void onSuccessWithFlag(String title, String content, boolean prompt) {
        }
    };

    /**
     * Creates the one loading dialog that the callbacks later relabel and dismiss.
     */
    public LoginHelper(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        loadingDialog = new ChargeLoadingDialog(activity);
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setResultListener(LoginResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * 设置输入框显示状态的接口
     */
    public void setViewListener(LoginViewListener listener) {
        this.viewListener = listener;
    }

    /**
     * 帐号密码登录
     */
    public void loginWithPassword(String userName, String password) {
        this.userName = userName;
        this.password = password;
        loginType = 0;

        // The credentials are also kept so the captcha OK button can resubmit them with the ticket
        // and the typed code.
        LoginConfig.authWithActivity(activity, userName, password, ywLoginCallback);
    }

    /**
     * 保存用户登陆账号
     */
    private void saveAccount(String userName) {
        // Blank names are not stored. The setting holds comma-separated names, newest first.
        if (FormatUtils.isBlank(userName)) {
            return;
        }
        String userNames = getSavedAccounts();
        if (!FormatUtils.isBlank(userNames)) {
            // A single stored name that differs from this one gets the new name prepended: stored
            // "b" with login "a" gives "a,b".
            if (!userNames.contains(",") && !userNames.equals(userName)) {
                QDConfig.getInstance().SetSetting("SettingUserAccounts", userName + "," + userNames);
            } else {
                String[] names = userNames.split(",");
                // A name already listed moves to the front: "a,b,c" with login "b" becomes
                // "b,a,c".
                if (containsAccount(names, userName)) {
                    String newUserNames = removeAccount(names, userName);
                    QDConfig.getInstance().SetSetting("SettingUserAccounts", userName + "," + newUserNames);
                } else {
                    QDConfig.getInstance().SetSetting("SettingUserAccounts", userName + "," + userNames);
                }
            }
        } else {
            QDConfig.getInstance().SetSetting("SettingUserAccounts", userName);
        }
    }

    /**
     * Rejoins the names without the first occurrence of userName, comma-separated with no trailing
     * comma: ["a","b","c"] minus "b" gives "a,c".
     */
    private String removeAccount(String[] names, String userName) {
        ArrayList<String> namesList = new ArrayList();
        StringBuilder newNames = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            namesList.add(names[i]);
        }
        namesList.remove(userName);
        for (int i = 0; i < namesList.size(); i++) {
            if (i == namesList.size() - 1) {
                newNames.append(namesList.get(i));
            } else {
                newNames.append(namesList.get(i) + ",");
            }
        }
        return newNames.toString();
    }

    /**
     * Matches whole elements only, so "ab" is not found in ["abc"], unlike a substring check on
     * the joined string.
     */
    private boolean containsAccount(String[] names, String userName) {
        boolean isContain = false;
        for (int i = 0; i < names.length; i++) {
            if (userName.equals(names[i])) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public String getSavedAccounts() {
        // Returns an empty string when no account has been saved yet.
        return QDConfig.getInstance().GetSetting("SettingUserAccounts", "");
    }

    /**
     * 手机号登录
     */
    public void loginWithMobile(String mobile, String password) {
        loginType = 2;
        LoginConfig.verifyWithPair(mobile, password, ywLoginCallback);
    }

    /**
     * 根据key登录
     */
    public void loginWithKey(String key) {
        loginType = 4;
        LoginConfig.requestWithToken(key, ywLoginCallback);
    }

    /**
     * 根据ticket登录
     */
    public void loginWithTicket(String ticket) {
        loginType = 5;
        LoginConfig.verifyWithToken(ticket, ywLoginCallback);
    }

    /**
     * 根据手机验证码登录
     */
    public void loginWithSmsCode(String smsCode, String token) {
        loginType = 1;
        // phoneNumber comes from the SDK onSuccess(phone, token). Calling this before that callback sends null.
        LoginConfig.authWithCredentials(phoneNumber, smsCode, token, ywLoginCallback);
    }

    /**
     * 第三方登录
     */
    public void loginWithPlatform(String platformType, int client) {
        // loginType is left unchanged here; see onJson.
        LoginConfig.bindWithType(platformType, client,
                ywLoginCallback);
    }

    /**
     * 根据ywKey和ywGuid登录
     */
    public void loginWithGuid(String uid, long username) {
        // Skips the SDK and goes straight to UserLogin with a key and guid the caller already
        // holds; loginType is not changed.
        UserLogin.login(uid, username, "", loginCallback);
    }

    /**
     * 自有的登录
     */
    public void loginWithThirdParty(String openId, String token) {
        loginType = 3;
        LoginConfig.requestWithPair(openId, token, ywLoginCallback);
    }

    /**
     * 获取游文集团登录项
     */
    public List<UnionLoginItem> getUnionLoginItems() {
        // Cloud config supplies extra providers under "Items"; when that config is missing, the
        // mobile entry is still returned.
        JSONObject loginObj = CloudConfig.getInstance().getAcsSelfLoginInfo();

        boolean isWeixinHidden = AppConfig.getInstance().isWeixinHidden();

        JSONArray itemsArr = null;
        if (loginObj != null && loginObj.has("Items")) {
            itemsArr = loginObj.optJSONArray("Items");
        }

        if (loginItems.size() > 0) {
            loginItems.clear();
        }

        // Mobile is always the first entry.
        UnionLoginItem loginItem = new UnionLoginItem();
        loginItem.Key = "mobile";
        loginItem.resId = R.drawable.login_mobile_icon;
        loginItems.add(loginItem);

        if (itemsArr != null && itemsArr.length() > 0) {
            for (int i = 0; i < itemsArr.length(); i++) {
                JSONObject itemObj = itemsArr.optJSONObject(i);
                loginItem = new UnionLoginItem();
                // Known keys get their icon here; any other key is added without an icon being set
                // in this method.
                loginItem.Key = itemObj.optString("Key");
                if (loginItem.Key.equals("qq")) {
                    loginItem.resId = R.drawable.login_qq_icon;
                } else if (loginItem.Key.equals("sina")) {
                    loginItem.resId = R.drawable.login_sina_icon;
                } else if (loginItem.Key.equals("alipay")) {
                    loginItem.resId = R.drawable.charge_alipay_icon;
                } else if (loginItem.Key.equals("baidu")) {
                    loginItem.resId = R.drawable.login_baidu_icon;
                } else if (loginItem.Key.equals("weixin")) {
                    // The weixin entry is dropped entirely when the app config hides it.
                    if (!isWeixinHidden) {
                        loginItem.resId = R.drawable.charge_weixin_icon;
                    } else {
                        continue;
                    }
                }

                loginItems.add(loginItem);
            }
        }

        return loginItems;
    }

    /**
     * 显示人机验证dialog
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showValidateDialog(final String url) {
        // Does nothing while the activity is finishing, so no dialog is attached to a closing
        // window.
        if (!activity.isFinishing()) {
            // Each call inflates a new view and points validateWebView at it, while the
            // DialogHelper is created once and then reused.
            View validateView = inflater.inflate(R.layout.view_login_image_validate, null);
            final EditText validateEdit = (EditText) validateView.findViewById(R.id.image_validate_edittext);
            validateWebView = (WebView) validateView.findViewById(R.id.mValidateCodeWebView);
            final TextView okButton = (TextView) validateView.findViewById(R.id.ok);
            TextView cancelButton = (TextView) validateView.findViewById(R.id.cancel);

            if (validateDialog == null) {
                validateDialog = new DialogHelper(activity);
            }

            validateDialog.addCustomViewNoMargins(validateView);
            validateDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (viewListener != null) {
                        viewListener.onValidateDismissed();
                    }
                }
            });

            validateDialog.showCentered();
            if (viewListener != null) {
                viewListener.onValidateShown();
            }

            okButton.setEnabled(false);
            validateWebView.loadUrl(url);
            validateWebView.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Lifting a finger either asks the SDK callback for a result or, when there is
                    // none yet, reloads the captcha URL. Returning false lets the web view still
                    // handle the touch, and the code field then takes focus.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            if (validateCallback != null) {
                                validateCallback.onResult(ywLoginCallback);
                            } else {
                                validateWebView.loadUrl(url);
                            }
                            break;
                        }
                    }
                    validateEdit.setFocusable(true);
                    validateEdit.setFocusableInTouchMode(true);
                    validateEdit.requestFocus();
                    return false;
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = validateEdit.getText().toString().trim();
                    // Password logins resubmit the stored credentials with the ticket and the
                    // typed code, and SMS-code logins answer the stored callback. Any other type
                    // only closes the dialog.
                    if (loginType == 0) {
                        LoginConfig.authWithActivityFields(activity, userName, password, token, code,
                                ywLoginCallback);
                    } else if (loginType == 1 && validateCallback != null) {
                        validateCallback.onResultWithArgs(token, code, ywLoginCallback);
                    }

                    if (validateDialog.isShowing()) {
                        validateDialog.dismiss();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling shows the login_cancel text through showError, then closes the
                    // dialog.
                    if (viewListener != null) {
                        viewListener.showError(activity.getString(R.string.login_cancel));
                    }

                    if (validateDialog.isShowing()) {
                        validateDialog.dismiss();
                    }
                }
            });

            validateEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // OK stays disabled while the field is empty.
                    if (s.length() > 0) {
                        okButton.setEnabled(true);
                    } else {
                        okButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            validateEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Next only drops focus and Done hides the keyboard; both consume the action.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        validateEdit.clearFocus();
                        return true;
                    }
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            validateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (validateDialog != null) {
                        // Any focus change forces the soft keyboard to stay visible in the dialog
                        // window.
                        validateDialog.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            EditTextUtils.moveCursorToEnd(validateEdit);
        }
    }

    /**
     * Implemented by the login screen; every call to it is skipped when no listener is set.
     */
    public interface LoginViewListener {

        public void showError(String errorMsg);

        public void onLoginSuccess(boolean isOK);

        public void showLoading(String msg);

        public void onPasswordLocked();

        public void onValidateShown();

        public void onValidateDismissed();
    }

    /**
     * Used for SMS-code logins: it gets the error text when loginType is 1, and the token the SDK
     * returns with the phone number.
     */
    public interface LoginResultListener {

        public void onLoginFailed(String errorMsg);

        public void onTokenReceived(String token);
    }
}
