/*
 * A web browser screen that runs the base QDBrowserActivity with account cookies, a bound game
 * service, and hooks for login and payment results. onCreate sets the toolbar height, user agent
 * and pending check before the base setup, then binds the service, which onDestroy unbinds.
 * onNoticeClick copies stored account settings into WebView cookies for two domains.
 * onActivityResult calls it again when the login screen returns, so a successful login reloads the
 * page with the new cookies. Registered listeners receive the login and payment outcomes.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jaltelio.QDReader.component.game.GameServiceConnector;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;

import java.util.HashMap;

public class GameBrowserActivity extends QDBrowserActivity {

    protected int toolbarHeight;

    public GameBrowserActivity() {
        // Reload after login is on by default; setShouldReload(false) skips one reload.
        shouldReload = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 44 dp in pixels, used by setTopBarHidden.
        toolbarHeight = DensityUtil.dip2px(44.0F);
        CookieSyncManager.createInstance(this);
        AppConfig.getInstance().setUserAgent("Mozilla/mobile");
        setPendingCheck(true);
        super.onCreate(savedInstanceState);
        GameServiceConnector.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.d("GameBrowserActivity", "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.d("GameBrowserActivity", "onServiceDisconnected");
            }
        });
        withParams(this, new HashMap<String, Object>());

    }

    @Override
    public void onNoticeClick() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (webView != null) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // getCookies returns a "; "-joined string, or an empty one when there is no token;
        // splitting an empty string yields one empty piece, which the length check skips.
        for (String cookie : getCookies().split("; ")) {
            if (cookie.length() > 0) {
                // Each pair is set for both domains, each with a matching domain attribute.
                cookieManager.setCookie(".books.example", cookie + "; domain=.books.example");
                cookieManager.setCookie(".books-global.example", cookie + "; domain=.books-global.example");
            }
        }
        try {
            // createInstance comes first because CookieSyncManager.getInstance throws
            // IllegalStateException when no instance exists; that exception is logged, not
            // rethrown.
            CookieSyncManager.createInstance(AppContext.get());
            CookieSyncManager.getInstance().sync();
        } catch (IllegalStateException e) {
            Logger.exception(e);
        }
        super.onNoticeClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
       applyStatusBar(immersiveMode);
        // JavaScript is enabled again on every resume, after the status bar mode is applied.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private String getCookies() {
        if (!QDConfig.isInitialized()) {
            QDConfig.getInstance().init();
        }
        String sCMFUToken = QDConfig.getInstance().GetSetting("SettingCmfuToken", "");

        StringBuffer sb = new StringBuffer();
        // The other fields are added only when this token is non-empty: a token t gives
        // cmfuToken=t; ywguid=…; ywkey=…; appId=…; areaId=….
        if (sCMFUToken != null && sCMFUToken.length() > 0) {
            sb.append("cmfuToken=" + sCMFUToken);
            sb.append("; ywguid=" + QDConfig.getInstance().GetSetting("SettingYWGuid", ""));
            sb.append("; ywkey=" + QDConfig.getInstance().GetSetting("SettingYWKey", ""));
            sb.append("; appId=" + AppConfig.getInstance().getAppId());
            sb.append("; areaId=" + AppConfig.getInstance().getAreaId());
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the login flow; cookies are rewritten first, whatever the result.
        if (requestCode == 100) {
            onNoticeClick();
            if (resultCode == RESULT_OK) {
                if (loginResultListener != null) {
                    loginResultListener.onLoginResult(true);
                }
                if (shouldReload) {
                    String url1 = webView.getUrl();
                    // Reloads the current page, or falls back to url when the WebView has none.
                    if (url1 == null || TextUtils.isEmpty(url1)) {
                        loadUrlWithParams(webView, url);
                    } else {
                        loadUrlWithParams(webView, url1);
                    }
                } else {
                    // One reload was skipped, and the default is restored for the next login.
                    shouldReload = true;
                }
            } else {
                if (loginResultListener != null) {
                    loginResultListener.onLoginResult(false);
                }

                // A cancelled or failed login steps back in web history or closes the screen.
                showLoadingMore();
            }
        } else if (requestCode == 119) {
            // Request 119 forwards only whether the payment screen returned RESULT_OK.
            if (payResultListener != null) {
                payResultListener.onPayResult(resultCode == RESULT_OK);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameServiceConnector.unbindFromService(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The close control is shown before the base class handles the back key.
            setCloseVisible(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setLoginResultListener(LoginResultListener listener) {
        // null is ignored, so a listener can be replaced but not cleared.
        if (listener != null) {
            loginResultListener = listener;
        }
    }

    public void setPayResultListener(PayResultListener listener) {
        if (listener != null) {
            payResultListener = listener;
        }
    }

    public void setShouldReload(boolean flag) {
        shouldReload = flag;
    }

    public void showLoadingMore() {
        // Goes back one page after initRiskHandler when history allows; otherwise finishes the
        // activity.
        if (webView != null && webView.canGoBack()) {
            initRiskHandler();
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void setTopBarHidden(boolean flag) {
        // flag true shows the bar at toolbarHeight and passes false to the base method; flag false
        // sets the height to 0 and passes true.
        isShowTop = flag;
        setTopBarHeight(isShowTop ? toolbarHeight : 0);
        super.setTopBarHidden(!isShowTop);
    }

    public void applyStatusBar(boolean isImmersive) {
        SystemUiHelper.setImmersive(getWindow().getDecorView(), this, isImmersive, true);
    }

    @Override
    public void setCloseVisible(boolean flag) {
        super.setCloseVisible(flag);
    }

    public void showHeader() {
        // Asks the game service to clear its point; when the service is unbound nothing happens,
        // and errors are logged.
        try {
            if (GameServiceConnector.service != null) {
                GameServiceConnector.service.clearPoint();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Reports whether the game service is bound and holds an unseen point, using it up. Remote errors count as none.
     */
    public boolean showFooter() {
        try {
            return GameServiceConnector.service != null && GameServiceConnector.service.consumePoint();
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    public void setImmersive(boolean flag) {
        immersiveMode = flag;
    }

    /**
     * Set only through the setters above, which ignore null.
     */
    private LoginResultListener loginResultListener;
    private PayResultListener payResultListener;
    protected boolean shouldReload;
    protected boolean immersiveMode;

    public interface LoginResultListener {
        void onLoginResult(boolean flag);
    }

    public interface PayResultListener {
        void onPayResult(boolean flag);
    }
}
