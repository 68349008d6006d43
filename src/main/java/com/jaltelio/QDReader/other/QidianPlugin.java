/*
 * Exposes a set of methods to web pages loaded in the app's browser activities through Android's
 * JavascriptInterface bridge, turning page script calls into native actions on the host activity
 * held in ctx. Calls fall into navigation (open books, URLs, whitelisted activities, charge
 * screens), account flows (login prompts, ticket or credential hand-off that finishes the
 * browser), bookshelf and reading-statistics queries, and small UI hooks such as refresh
 * visibility and sharing. Most methods look at ctx's concrete type to choose between
 * BrowserActivity and TabBrowserActivity behaviour. Return values are plain ints, longs or strings
 * so the page script can read them directly.
 */
package com.jaltelio.QDReader.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfSyncManager;
import com.jaltelio.QDReader.component.cache.ReadDurationDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.PackageHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BrowserActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDBrowserActivity;
import com.jaltelio.QDReader.ui.activity.TabBrowserActivity;
import com.jaltelio.QDReader.util.BuyResultToast;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QidianPlugin {
    private static final String TAG = "QidianPlugin";
    /**
     * Host activity supplied at construction; every bridge method acts on or through it.
     */
    private BaseActivity ctx = null;

    public QidianPlugin(BaseActivity c) {
        ctx = c;
    }

    @JavascriptInterface
    public void startLayaGame(String gameUrl, int isFullScreen, int screenOrientation) {
        Logger.e("LayaGame", "laya box game gameUrl" + gameUrl + " isFullScreen" + isFullScreen + " screenOrientation" + screenOrientation);

        if (!TextUtils.isEmpty(gameUrl)) {
            gameUrl = gameUrl.replace(" ", "").replace("-", "").trim().toLowerCase();

            Logger.e("LayaGame", "gameUrl change to: " + gameUrl);
            if (!gameUrl.contains("relatedid")){
                Toast.makeText(ctx, R.string.not_laya_game, Toast.LENGTH_SHORT).show();
                OpenUrl(gameUrl);
            }
        }
    }

    /**
     * Reads an Android system property by reflection on android.os.SystemProperties.get; on any
     * reflection failure the caught exception is logged and defaultValue is returned unchanged.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class, String.class);
            value = (String) mtd.invoke(clz, key, "");
        } catch (Exception e) {
            Logger.e("getSystemProperty", "key = " + key + ", error = " + e.getMessage());
        }
        Logger.e("getSystemProperty", key + " = " + value);
        return value;
    }


    /**
     * Chooses the 64-bit plugin name whenever the device reports any non-empty 64-bit ABI list
     * property, otherwise the 32-bit name.
     */
    private String getRuntimeABI1() {
        String abi = "layaPlugin";
        String cpuabi = getSystemProperty("ro.product.cpu.abilist64", "");
        Logger.e("getRuntimeABI", ">>>>>>>>>>>>>cpu abi=" + cpuabi);

        if (cpuabi.length() > 0) {
            abi = "layaPlugin_64";
        } else {
            abi = "layaPlugin";
        }

        return abi;
    }

    /**
     * Unlike the property-based variant, this picks the 64-bit plugin only when the primary ABI
     * string is exactly "arm64-v8a"; any other value, including other 64-bit ABIs, maps to
     * "layaPlugin".
     */
    private String getRuntimeABI() {
        String abi = "layaPlugin";
        String cpuabi = "";

        cpuabi = Build.CPU_ABI;
        Logger.e("getRuntimeABI", ">>>>>>>>>>>>>cpu abi=" + cpuabi);

        if ("arm64-v8a".equals(cpuabi)) {
            abi = "layaPlugin_64";
            Logger.e("选择", "layaPlugin_64");
        } else {
            abi = "layaPlugin";
            Logger.e("选择", "layaPlugin");
        }
        return abi;
    }

    @JavascriptInterface
    public void showRefresh(boolean visible) {
        // A BrowserActivity host is told the requested visibility directly, while a
        // TabBrowserActivity host only recomputes its title bar's refresh state and ignores the
        // visible argument.
        if (ctx instanceof BrowserActivity) {
            ((QDBrowserActivity) ctx).setRefreshVisible(visible);
        } else if (ctx instanceof TabBrowserActivity) {
            ((TabBrowserActivity) ctx).titleView.updateRefreshVisibility();
        }
    }

    @JavascriptInterface
    public void share(String title, String desc, String imgUrl, String link, int type) {
        // Sharing goes ahead only when ctx.isRefreshing() is true; otherwise the reward dialog is
        // shown instead and nothing is shared.
        if (!ctx.isRefreshing()) {
            ctx.showRewardDialog();
        } else {
            ShareHelper.shareLink(ctx, title, desc, imgUrl, link, type);
        }
    }

    @JavascriptInterface
    public void share(String title, String desc, String imgUrl, String link, int type, String handleUrl) {
        if (!ctx.isRefreshing()) {
            ctx.showRewardDialog();
        } else {
            ShareHelper.shareLinkWithHandle(ctx, title, desc, imgUrl, link, type, handleUrl, false);
        }
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void exit() {
        // Sets RESULT_OK before finishing so the launching activity receives a success result,
        // which Finish() does not do.
        ctx.setResult(Activity.RESULT_OK);
        ctx.finish();
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void OpenBook(long QDBookId) {
        // Opens the main activity with the book id as an extra for it to open.
        Intent intent = new Intent(ctx, MainGroupActivity.class);
        intent.putExtra("OpenQDBookId", QDBookId);
        ctx.startActivity(intent);
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void goToCharge() {
        // The charge detail screen is launched only when initIxlefenPay returns false; the
        // "Source" extra marks the web bridge as the origin.
        if (!ChargeHelper.initIxlefenPay()) {
            Intent intent = ChargeHelper.getChargeDetailIntent(ctx);
            intent.putExtra("Source", "QidianPlugin");
            ctx.startActivity(intent);
        }
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void ShowBook(long QDBookId) {
        ShowBookDetailItem item = new ShowBookDetailItem(QDBookId);
        ctx.openBookDetail(item);
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void GoTo(String ClassName, String ExtendData) {
        // Only component class names listed in DeepLinkRouter.APP_COMPONENTS can be started; any
        // other name returns without effect.
        if (!DeepLinkRouter.APP_COMPONENTS.contains(ClassName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(ctx, ClassName);
        try {
            // Each key of the JSON in ExtendData becomes an extra typed by its JSON value:
            // {"BookId":123,"Name":"x"} yields an int BookId and a String Name, a number too large
            // for int becomes a Long, a fraction a Double, and booleans or nested objects are
            // stored as their toString text.
            JSONObject jso = new JSONObject(ExtendData);
            Iterator it = jso.keys();
            while (it.hasNext()) {
                String tempKey = (String) it.next();
                Object val = jso.get(tempKey);
                if (val instanceof Integer) {
                    intent.putExtra(tempKey, (Integer) val);
                } else if (val instanceof Long) {
                    intent.putExtra(tempKey, (Long) val);
                } else if (val instanceof Double) {
                    intent.putExtra(tempKey, (Double) val);
                } else {
                    intent.putExtra(tempKey, val.toString());
                }
            }
        } catch (Exception e) {
            // If parsing fails the error is only logged and the activity still starts, carrying
            // whatever extras were added before the failure.
            Logger.exception(e);
        }
        ctx.startActivity(intent);
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void OpenUrl(String url) {
        ctx.openLink(url);
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void SelfLogin(String ticket) {
        // Any host that is not a BrowserActivity is cast to TabBrowserActivity, so this must only
        // be called from one of those two activity types.
        if (ctx instanceof BrowserActivity) {
            ((BrowserActivity) ctx).finishWithTicket(ticket);
        } else {
            ((TabBrowserActivity) ctx).finishWithTicket(ticket);
        }
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void AutoLogin(String QDUserUp, String QDPwdMd5, String AutoGuid) {
        // Same host split as SelfLogin, passing the three credentials to the activity-specific
        // finishing method.
        if (ctx instanceof BrowserActivity) {
            ((BrowserActivity) ctx).finishWithLoginResult(QDUserUp, QDPwdMd5, AutoGuid);
        } else {
            ((TabBrowserActivity) ctx).finishWithTicketCodeMessage(QDUserUp, QDPwdMd5, AutoGuid);
        }
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void Finish() {
        if (ctx != null) {
            ctx.finish();
        }
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void synchroBookShelf() {
        // Requests a full bookshelf sync with no callback, so the page gets no completion signal.
        BookShelfSyncManager.getInstance().syncAll(null);
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public int GetVersionCode() {
        return AppConfig.getInstance().getAppVersionCode();
    }

    @JavascriptInterface
    public String GetQDHeader() {
        // Returns the app's encrypted request-parameter string for the page to attach to its own
        // requests.
        return AppConfig.getInstance().getEncryptedParams();
    }

    @JavascriptInterface
    public String GetVersion() {
        return AppConfig.getInstance().getVersionName();
    }

    @JavascriptInterface
    public void login() {
        ctx.showRewardDialog();
    }

    @JavascriptInterface
    public int isLogin() {
        // Reports 1 or 0 to the page based on ctx.isRefreshing(), the same check the share methods
        // use.
        return ctx.isRefreshing() ? 1 : 0;
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public int checkInstalled(String appName) {
        return PackageHelper.isPackageInstalled(ctx, appName);
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void startPackage(String appName, String action) {
        PackageHelper.launchApp(ctx, appName, action);
    }

    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void showMZT(String text) {
        BuyResultToast.showMztNotice(ctx, text, false);
    }

    @JavascriptInterface
    public void reloadCheckInStatus() {
        CheckInApi.getInstance().refreshCheckInCount(ctx, null);
    }

    @JavascriptInterface
    public int addBookToShelf(long bookId, String bookName, String authorName) {
        // Result codes for the page: 0 added, 1 already on the shelf (the initial value), 2 add
        // failed, 3 invalid book id.
        int ret = 1;
        // Ids of zero or below are rejected before any bookshelf lookup.
        if (bookId <= 0) {
            QDToast.show(ctx, R.string.params_error, 1);
            ret = 3;

        } else if (BookShelfManager.getInstance().isInShelf(bookId)) {
            QDToast.show(ctx, R.string.gaizuopinyizaishujiazhong, 1);
        } else {
            BookItem item = new BookItem();
            item.QDBookId = bookId;
            item.BookName = bookName;
            item.Author = authorName;
            if (BookShelfManager.getInstance().addBook(item, false)) {
                QDToast.show(ctx, R.string.yijiarushujia, 1);
                ret = 0;
            } else {
                QDToast.show(ctx, R.string.jiashujiashibai, 1);
                ret = 2;
            }
        }
        return ret;
    }

    @JavascriptInterface
    public int getReadingPrefer() {
        // Stored site type plus one, so the default "0" gives 1; a stored value that is not an
        // integer makes parseInt throw.
        int defaultGender = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")) + 1;
        Logger.d(TAG + ": sex = " + defaultGender);
        return defaultGender;
    }

    @JavascriptInterface
    public long getReadingDuration(String partnerId, boolean onlyOnThePlatform) {
        // Hyphens are stripped before parsing, so "-12" becomes partner 12; an id that is still
        // non-numeric throws NumberFormatException.
        int partner = Integer.valueOf(partnerId.replace("-", ""));
        // The same partner value fills both partner arguments, and the flag is inverted so
        // onlyOnThePlatform=true passes false.
        long totalTime = ReadDurationDao.getReadTimeTotal(QDUserManager.getInstance().getUserId(), partner, partner, !onlyOnThePlatform);
        Logger.d(TAG + ": totalTime = " + totalTime);
        // Integer division by 1000 truncates, so a stored total of 4500 is reported as 4.
        return totalTime / 1000;
    }

    @JavascriptInterface
    public String getLatestBook(String partnerId) {
        BookItem item = BookShelfManager.getInstance().getCurrentBook();
        String jsonStr = null;
        JSONObject jsonObject = null;
        // With no current book the method returns null rather than an empty JSON object.
        if (item != null) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("bookId", item.QDBookId);
                jsonObject.put("bookName", item.BookName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                Logger.d(TAG + ": qidian object = " + jsonObject.toString());
                jsonStr = jsonObject.toString();
            }
        }
        return jsonStr;

    }

    @JavascriptInterface
    public void showSource(String html) {
        // isDestroyed() exists only from API 17, so the version check guards that call, and a
        // destroyed host skips the hand-off entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !ctx.isDestroyed()) {
            // BrowserActivity hosts receive the page source for posting, TabBrowserActivity hosts
            // share it as text, and other hosts ignore it.
            if (ctx instanceof BrowserActivity) {
                ((QDBrowserActivity) ctx).postSourceText(html);
            } else if (ctx instanceof TabBrowserActivity) {
                ((TabBrowserActivity) ctx).shareText(html);
            }
        }
    }
}
