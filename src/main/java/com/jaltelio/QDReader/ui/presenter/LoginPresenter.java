/*
 * Drives the login screen. It starts each sign-in route from the host activity: Facebook, LINE,
 * result-intent logins via QDLoginManager, token login, the three browser login types and
 * registration. Progress and errors are relayed to the ActivityView. Routes that yield an external
 * credential pass it to LoginHelper, which reports back through the LoginViewListener methods
 * implemented here. The Facebook route only completes if the host activity forwards its
 * onActivityResult to this presenter. Successful external sign-ins also call markActiveAdd, which
 * flips a one-time setting.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.jaltelio.QDReader.bll.helper.LoginHelper;
import com.jaltelio.QDReader.component.entity.UnionLoginItem;
import com.jaltelio.QDReader.component.user.QDLoginManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.PackageHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDLoginNoDisplayActivity;
import com.jaltelio.QDReader.ui.activity.RegisterActivity;
import com.jaltelio.QDReader.ui.contract.ActivityContract;
import com.jaltelio.QDReader.util.BuyResultToast;
import com.ixlefen.ywlogin.LoginConfig;

import java.util.Arrays;
import java.util.List;

public class LoginPresenter extends BasePresenter<ActivityContract.ActivityView> implements LoginHelper.LoginViewListener, ActivityContract.ActivityPresenter {

    /**
     * Built from the host activity with this presenter as its listener; the listener is cleared in
     * loadComments.
     */
    private LoginHelper unionLoginHelper;
    private CallbackManager facebookCallbackManager;
    /**
     * Created lazily by the first loginWithIntent call and reused after that.
     */
    private QDLoginManager.QQLoginCallBack qqLoginCallback;


    public LoginPresenter(ActivityContract.ActivityView view) {
        super.attachView(view);
        unionLoginHelper = new LoginHelper(view.getHostActivity());
        unionLoginHelper.setViewListener(this);
    }

    public LoginHelper getUnionLoginHelper() {
        return unionLoginHelper;
    }

    /**
     * Besides the base behaviour, it unregisters this presenter from LoginHelper and releases the
     * QDLoginManager singleton.
     */
    @Override
    public void loadComments() {
        super.loadComments();

        if (unionLoginHelper != null) {
            unionLoginHelper.setViewListener(null);
        }
        QDLoginManager.getInstance().release();
    }

    private void initQqCallback() {
        qqLoginCallback = new QDLoginManager.QQLoginCallBack() {
            @Override
            public void onStart() {
                // Login callbacks can arrive after the view is detached, so every view call here
                // is guarded.
                if (isViewAttached() && getView() != null){
                    getView().showLoadingMessage();
                }
            }

            @Override
            public void onSuccess(String clientid, String userName, String sessionKey) {

                // The one-time setting is marked before the credential is handed to LoginHelper.
                markActiveAdd();

                if (unionLoginHelper != null) {
                    unionLoginHelper.loginWithMobile(clientid, userName);
                }
            }

            @Override
            public void onError(String message, int code) {

                if (isViewAttached() && getView() != null){
                    getView().showCodeMessage(code, message);
                }
            }
        };
    }

    /**
     * Does nothing without a helper; otherwise it forwards both values to
     * LoginHelper.loginWithPassword.
     */
    public void bindThirdParty(String userNameOrMobile, String code) {
        if (unionLoginHelper == null)
            return;
        unionLoginHelper.loginWithPassword(userNameOrMobile, code);
    }

    public void bindThirdPartyById(String userName, long userId) {
        if (unionLoginHelper == null)
            return;
        unionLoginHelper.loginWithGuid(userName, userId);
    }


    public void openRegister() {
        if (isViewAttached()) {
            Activity activity = getView().getHostActivity();
            Intent intent = new Intent();
            intent.setClass(activity, RegisterActivity.class);
            intent.putExtra("ScreenIndex", 1);
            // This register entry uses request code 110 and ScreenIndex 1, while
            // openRegisterForResult uses 100 with no extra, so the host tells the two results
            // apart by code.
            activity.startActivityForResult(intent, 110);
        }
    }

    public void loginWithFacebook() {
        if (getView() == null) return;
        // If the Facebook SDK is not initialized, the call returns silently without any message to
        // the user.
        if (FacebookSdk.isInitialized()) {
            // AccessToken验证是否成功
            // 1 AccessToken对象不为null
            // 2 AccessToken对象没过期
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isAutoLogout = false;
            // A current, unexpired token means a session already exists; it is logged out below
            // before the new login dialog opens.
            if (accessToken != null && !accessToken.isExpired()) {
                isAutoLogout = true;
            }
            LoginButton loginButton = new LoginButton(getView().getHostActivity());
            loginButton.setReadPermissions("email");
            // A new callback manager is made per attempt and replaces the previous one;
            // onActivityResult forwards only to the current one.
            facebookCallbackManager = CallbackManager.Factory.create();
            loginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    String token = loginResult.getAccessToken().getToken();
                    Logger.e("onSuccess: ");
                    markActiveAdd();
                    if (unionLoginHelper != null)
                        unionLoginHelper.loginWithKey(token);

                }

                @Override
                public void onCancel() {
                    Logger.e("onCancel: ");
                    if (isViewAttached() && getView() != null) {
                        // -100 marks a user cancel and -101 an SDK error, so the view can tell the
                        // two apart.
                        getView().showErrorMessage(-100, getView().getHostActivity().getString(R.string.quxiaodenglu));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (isViewAttached() && getView() != null) {
                        getView().showErrorMessage(-101, e.getMessage());
                        Logger.e("onError: " + e);
                    }
                }
            });
            if (isAutoLogout) {
                // 如果已经登录退出一下
                LoginManager.getInstance().logOut();
            }
            // 弹窗登录
            LoginManager.getInstance().logInWithReadPermissions(getView().getHostActivity(), Arrays.asList("email"));
        }
    }

    public void loginWithLine() {
        if (isViewAttached()) {
            try {
                if (getView() != null && getView().getHostActivity() != null) {
                    int status = PackageHelper.isPackageInstalled(getView().getHostActivity(), "jp.naver.line.android");
                    // A status of 0 means the LINE app is not installed; any other status starts
                    // the LINE login flow.
                    if (status == 0) {//本机未安装line，提示用户安装line
                        QDToast.show(getView().getHostActivity(), getView().getHostActivity().getString(R.string.please_install_line_to_login), 1);

                        // Only a QDLoginNoDisplayActivity host is finished after the toast; other
                        // hosts stay open.
                        if (getView().getHostActivity() != null && getView().getHostActivity() instanceof QDLoginNoDisplayActivity) {
                            getView().getHostActivity().finish();
                        }
                    } else {//本机已安装Line
                        Intent intent = LineLoginApi.getLoginIntent(getView().getHostActivity(), "YOUR_LINE_CHANNEL_ID");
                        // Request code 1 sends the LINE result to the host activity's
                        // onActivityResult, not through this presenter.
                        getView().getHostActivity().startActivityForResult(intent, 1);
                    }
                }

            } catch (Exception e) {
                // Any failure while checking or launching is shown as a toast with the exception's
                // message.
                if (getView() != null) {
                    QDToast.show(getView().getHostActivity(), e.getMessage(), 1);
                    Logger.e("loginByLine: " + e.toString());
                }
            }
        }
    }

    public void loginWithSdk(String token) {
        QDLoginManager.getInstance().loginWithToken(token, new QDLoginManager.LoginCallback() {
            // Set by onSuccess. A later onError passes !toastShown, so after a notice was shown
            // (true) the error arrives with false.
            private boolean toastShown;

            @Override
            public void onError(int code, String message) {
                if (isViewAttached()) {
                    getView().showErrorMessageWithRetry(code, message, !toastShown);
                }
            }

            @Override
            public void onSuccess(String userName) {
                if (isViewAttached()) {
                    getView().notifyLanguageChanged();
                    toastShown = BuyResultToast.showMztNotice(getView().getHostActivity(), userName, true);
                }
            }

            @Override
            public void onThirdPartyLogin(String clientid, String userName) {
                if (unionLoginHelper != null)
                    unionLoginHelper.loginWithThirdParty(clientid, userName);
            }

            @Override
            public void onLogout() {
                // Logging out drops cached reader pages.
                PageCache.getInstance().resetCache();
            }

            @Override
            public void onStatusChanged(boolean isFinished) {
            }
        });
    }

    public void loginWithIntent(Intent intent) {
        // The callback is created on first use and reused for later result intents.
        if (qqLoginCallback == null)
            initQqCallback();
        QDLoginManager.getInstance().handleQQLoginResult(intent, qqLoginCallback);
    }

    public void loginWithYwTypeOne() {
        if (isViewAttached()) {
            // The three browser login methods differ only in the type number 1, 2 or 3; app and
            // area ids come from AppConfig.
            LoginConfig.openBrowser(getView().getHostActivity(), 1, AppConfig.getInstance().getAppId(), AppConfig.getInstance().getAreaId());
        }
    }

    public void loginWithYwTypeThree() {
        if (isViewAttached()) {
            LoginConfig.openBrowser(getView().getHostActivity(), 3, AppConfig.getInstance().getAppId(), AppConfig.getInstance().getAreaId());
        }
    }

    public void loginWithYwTypeTwo() {
        if (isViewAttached()) {
            LoginConfig.openBrowser(getView().getHostActivity(), 2, AppConfig.getInstance().getAppId(), AppConfig.getInstance().getAreaId());
        }
    }

    public void openRegisterForResult() {
        if (isViewAttached()) {
            Activity activity = getView().getHostActivity();
            Intent intent = new Intent();
            intent.setClass(activity, RegisterActivity.class);
            activity.startActivityForResult(intent, 100);
        }
    }

    public void onLoginDone() {
        markActiveAdd();
    }

    /**
     * Each LoginViewListener callback maps to a single view call and is dropped while no view is
     * attached.
     */
    @Override
    public void onLoginSuccess(boolean providerName) {
        if (isViewAttached()) {
            getView().setLoading(providerName);
        }
    }

    @Override
    public void showError(String errorMessage) {
        if (isViewAttached()) {
            getView().showToast(errorMessage);
        }
    }

    @Override
    public void onPasswordLocked() {
        if (isViewAttached()) {
            getView().showContent();
        }
    }

    @Override
    public void onValidateShown() {
        if (isViewAttached()) {
            getView().showEmptyView();
        }
    }

    @Override
    public void onValidateDismissed() {
        if (isViewAttached()) {
            getView().finishRefresh();
        }
    }

    @Override
    public void showLoading(String info) {
        if (isViewAttached()) {
            getView().showInfo(info);
        }
    }

    /**
     * Returns an empty string without a helper.
     */
    public String getUnionAccountName() {
        if (unionLoginHelper != null) {
            return unionLoginHelper.getSavedAccounts();
        }
        return "";
    }

    /**
     * Returns null without a helper, so callers must handle null.
     */
    public List<UnionLoginItem> getUnionLoginItems() {
        if (unionLoginHelper != null) {
            return unionLoginHelper.getUnionLoginItems();
        }
        return null;
    }

    protected void markActiveAdd() {
        // The setting defaults to NO, so the first call writes isActiveAdd YES and
        // SettingSiteTypeId 0. Every later call finds YES and changes nothing.
        if ("NO".equalsIgnoreCase(QDConfig.getInstance().GetSetting("isActiveAdd", "NO"))) {
            QDConfig.getInstance().SetSetting("isActiveAdd", "YES");
            QDConfig.getInstance().SetSetting("SettingSiteTypeId", String.valueOf(0));
        }
    }

    /**
     * Must be called from the host activity's onActivityResult for Facebook login to finish;
     * before any Facebook attempt it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
