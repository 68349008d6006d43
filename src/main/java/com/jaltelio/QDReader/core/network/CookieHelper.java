/*
 * Keeps the WebView CookieManager loaded with the signed-in session and app parameters, and
 * supplies the same cookies as a header for the app's own HTTP requests. Session values (token,
 * ywkey, ywguid) are kept in QDConfig settings. setCmfuToken writes them, and refreshCookies
 * pushes them into the cookie store for several domains, together with the app id, area, language
 * and encrypted parameters. getCookieString pushes again, reads the cookie back for the
 * international domain, and assembles an equivalent string by hand when the store returns a blank
 * value.
 */
package com.jaltelio.QDReader.core.network;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.common.HeaderProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.RequestBody;

public class CookieHelper implements HeaderProvider {
    /**
     * Created lazily inside the synchronized getInstance, which guards it with the class lock.
     */
    private static CookieHelper instance;

    public static synchronized CookieHelper getInstance() {
        if (instance == null) {
            instance = new CookieHelper();
        }

        return instance;
    }

    /**
     * Refreshing first means the cookie read back reflects the current settings. Any exception
     * gives an empty string.
     */
    public String getCookieString() {
        String cookie;

        try {
            this.refreshCookies();
            cookie = CookieManager.getInstance().getCookie(".intl-reader.example");
            if (FormatUtils.isBlank(cookie)) {
                // The fallback builds the string from the same settings without going through the
                // cookie store.
                cookie = this.buildCookieHeader();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            cookie = "";
        }

        return cookie;
    }

    /**
     * The app's own requests carry the same cookie as its WebViews and message socket (who is signed in).
     */
    @Override
    public synchronized Map<String, String> buildHeaders(String url, String method, RequestBody body) {
        return Collections.singletonMap("Cookie", getCookieString());
    }

    public void refreshCookies() {
        // With a null WebView the third-party-cookie step is skipped and only the shared store is
        // updated.
        this.setupCookies((WebView)null);
    }

    public void setupCookies(WebView webView) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // setAcceptThirdPartyCookies exists from API 21 and applies per WebView.
            if (webView != null && Build.VERSION.SDK_INT >= 21) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            String tokenStr = QDConfig.getInstance().GetSetting("SettingCmfuToken", "");
            // Token cookies are set only when a token is stored. A signed-out state still gets the
            // site cookies, using whatever ywkey and ywguid values are stored.
            if (tokenStr != null && tokenStr.length() > 0) {
                cookieManager.setCookie(".intl-reader.example", "cmfuToken=" + this.getCmfuToken());
                cookieManager.setCookie(".reader-main.example", "cmfuToken=" + this.getCmfuToken());
            }

            String ywKey = QDConfig.getInstance().GetSetting("SettingYWKey", "");
            String ywGuid = QDConfig.getInstance().GetSetting("SettingYWGuid", "");
            // The same six cookies go to each of four domains.
            this.setSiteCookies(cookieManager, ywKey, ywGuid, ".reader-main.example");
            this.setSiteCookies(cookieManager, ywKey, ywGuid, ".reader-group.example");
            this.setSiteCookies(cookieManager, ywKey, ywGuid, ".qq.com");
            this.setSiteCookies(cookieManager, ywKey, ywGuid, ".intl-reader.example");
            if (AppConfig.isCpsChannel()) {
                cookieManager.setCookie(".intl-reader.example", "isCps=1");
                cookieManager.setCookie(".reader-main.example", "isCps=1");
            }

            try {
                // createInstance must come before getInstance, which otherwise throws
                // IllegalStateException. The inner catch logs that exception itself instead of
                // leaving it to the outer handler.
                CookieSyncManager.createInstance(AppContext.getInstance());
                CookieSyncManager.getInstance().sync();
            } catch (IllegalStateException e) {
                Logger.exception(e);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    private void setSiteCookies(CookieManager cookieManager, String ywKey, String ywGuid, String site) {
        cookieManager.setCookie(site, "QDInfo=" + AppConfig.getInstance().getEncryptedParams());
        cookieManager.setCookie(site, "ywkey=" + ywKey);
        cookieManager.setCookie(site, "ywguid=" + ywGuid);
        cookieManager.setCookie(site, "appId=" + AppConfig.getInstance().getAppId());
        cookieManager.setCookie(site, "areaId=" + AppConfig.getInstance().getAreaId());
        cookieManager.setCookie(site, "lang=" + LocaleUtil.getLanguage(AppContext.getInstance().getApplicationContext()));
    }

    public void setCmfuToken(String cmfuToken) {
        Logger.d("-----------------setCmfuToken---------------");
        QDConfig.getInstance().SetSetting("SettingCmfuToken", cmfuToken);
        // An empty or null token counts as a sign-out: ywkey is cleared and ywguid set to "0"
        // before the refresh pushes those values.
        if (TextUtils.isEmpty(cmfuToken)) {
            QDConfig.getInstance().SetSetting("SettingYWKey", "");
            QDConfig.getInstance().SetSetting("SettingYWGuid", "0");
        }

        this.refreshCookies();
    }

    public String getCmfuToken() {
        return QDConfig.getInstance().GetSetting("SettingCmfuToken", "");
    }

    /**
     * Each okhttp cookie is stored as its toString text under two domains; null entries are
     * skipped.
     */
    public void saveCookies(List<Cookie> cookieList) {
        for(int i = 0; i < cookieList.size(); ++i) {
            Cookie cookie = cookieList.get(i);
            if (cookie != null) {
                String cookieStr = cookie.toString();
                CookieManager.getInstance().setCookie(".reader-main.example", cookieStr);
                CookieManager.getInstance().setCookie(".intl-reader.example", cookieStr);
            }
        }

    }

    /**
     * Mirrors setupCookies as one header value made of name=value pairs, each followed by "; ".
     * With a token it holds cmfuToken, QDInfo, ywkey, ywguid, appId, areaId and lang; without one
     * it holds only QDInfo and lang. A domain pair is appended in both cases.
     */
    private String buildCookieHeader() {
        StringBuilder stringBuilder = new StringBuilder();
        String tokenStr = QDConfig.getInstance().GetSetting("SettingCmfuToken", "");
        if (tokenStr != null && tokenStr.length() > 0) {
            stringBuilder.append("cmfuToken=").append(this.getCmfuToken()).append("; ");
            String ywKey = QDConfig.getInstance().GetSetting("SettingYWKey", "");
            String ywGuid = QDConfig.getInstance().GetSetting("SettingYWGuid", "");
            stringBuilder.append("QDInfo=").append(AppConfig.getInstance().getEncryptedParams()).append("; ");
            stringBuilder.append("ywkey=").append(ywKey).append("; ");
            stringBuilder.append("ywguid=").append(ywGuid).append("; ");
            stringBuilder.append("appId=").append(AppConfig.getInstance().getAppId()).append("; ");
            stringBuilder.append("areaId=").append(AppConfig.getInstance().getAreaId()).append("; ");
            stringBuilder.append("lang=").append(LocaleUtil.getLanguage(AppContext.getInstance().getApplicationContext())).append("; ");
            stringBuilder.append("domain=.intl-reader.example").append("; ");
        } else {
            // Example, signed out and not CPS: "QDInfo=P; lang=L; domain=D; ", where P and L are
            // the encrypted params and language and D is the fixed domain.
            stringBuilder.append("QDInfo=").append(AppConfig.getInstance().getEncryptedParams()).append("; ");
            stringBuilder.append("lang=").append(LocaleUtil.getLanguage(AppContext.getInstance().getApplicationContext())).append("; ");
            stringBuilder.append("domain=.intl-reader.example").append("; ");
        }

        if (AppConfig.isCpsChannel()) {
            // Appended last with no trailing separator.
            stringBuilder.append("isCps=1");
        }

        return stringBuilder.toString();
    }
}
