/*
 * Bridges actions from a game web page to native Android features. The page sends an action name
 * with a JSON argument, and handleJsRequest dispatches on that name. It does the work against the
 * current host Activity or app-wide services, then answers through callJs with the page's
 * callbackId echoed back so the page can pair replies with requests. Login, recharge, date picking
 * and shortcut creation answer later, from listeners or image-load callbacks that captured the
 * callbackId. Several actions only act when the host is a GameBrowserActivity, and any action not
 * matched here goes to DeepLinkRouter. The static helpers at the end locate the launcher's
 * favorites provider so a shortcut can be looked up by title.
 */
package com.jaltelio.QDReader.webview.api;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.Toast;

import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.game.GameDownloadManager;
import com.jaltelio.QDReader.core.network.traceroute.NetworkTypeUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.webview.BaseJsPlugin;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.receiver.ShortcutReceiver;
import com.jaltelio.QDReader.ui.activity.GameBrowserActivity;
import com.jaltelio.QDReader.ui.activity.GamePayBrowserActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDBrowserActivity;
import com.jaltelio.QDReader.ui.activity.TabBrowserActivity;
import com.jaltelio.QDReader.ui.dialog.ShareMoreDialog;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mRuntime, inherited from BaseJsPlugin, supplies the Activity hosting the page; most branches
 * re-read it and check its type before casting.
 */
public class GameJsBridge extends BaseJsPlugin implements Handler.Callback {
    private static final String logTag = "QDJSSDK." + GameJsBridge.class.getSimpleName() + ".";

    /**
     * Only paramJson[0] is read, and it must be a JSON object with an int callbackId and an
     * optional query object. Every action matched here returns true, even when its work fails,
     * because exceptions are logged and swallowed. Only the fallback branch can return false, when
     * DeepLinkRouter reports -1.
     */
    @Override
    protected boolean handleJsRequest(String jsBridge, final String callback,
                                   String action, String... paramJson) {
        Activity activity = mRuntime.getActivity();
        try {
            // A malformed argument throws JSONException here; it is logged below, the method still
            // returns true, and the page gets no reply.
            JSONObject json = new JSONObject(paramJson[0]);
            int callbackId = 0;
            JSONObject paramObj = null;
            if (json != null) {
                // optInt yields 0 when callbackId is missing, and optJSONObject yields null when
                // query is absent. Actions that need query return early on null without replying.
                callbackId = json.optInt("callbackId");
                paramObj = json.optJSONObject("query");
            }
            if ("login".equals(action)) {
                activity = mRuntime.getActivity();
                // Outside a GameBrowserActivity nothing happens and the page never gets a reply.
                // Inside one, reloading is turned off and the listener is registered before the
                // dialog is shown. The reply carries code 0 when logged in and -1 otherwise.
                if(activity != null && activity instanceof GameBrowserActivity){
                    try{
                        ((GameBrowserActivity) activity).setShouldReload(false);
                        // callbackId is assigned twice above, so it is not effectively final; this
                        // final copy lets the anonymous listener capture it.
                        final int id = callbackId;
                        ((GameBrowserActivity) activity).setLoginResultListener(new GameBrowserActivity.LoginResultListener() {
                            @Override
                            public void onLoginResult(boolean isLogged) {
                                try{
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("callbackId", id);
                                    callJs("", buildResult(isLogged ? 0 : -1, "", jsonObject));
                                }catch (Exception e){
                                    Logger.exception(e);
                                }
                            }
                        });
                        ((GameBrowserActivity) activity).showRewardDialog();
                    }catch(Exception e){
                        Logger.exception(e);
                    }
                }

            } else if("chargeBookMoney".equals(action)){
                activity = mRuntime.getActivity();
                // The recharge screen is opened first and the pay listener set right after. The
                // page is answered only from onPayResult, with code 0 on success and -1 otherwise;
                // other hosts get no reply.
                if(activity != null && activity instanceof GameBrowserActivity){
                    ((GameBrowserActivity) activity).openRechargeWithSource("game",119);
                    final int id = callbackId;
                    ((GameBrowserActivity) activity).setPayResultListener(new GameBrowserActivity.PayResultListener(){
                        @Override
                        public void onPayResult(boolean isSucess) {
                            try{
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("callbackId", id);
                                callJs("", buildResult(isSucess ? 0 : -1, "", jsonObject));
                            }catch (Exception e){
                                Logger.exception(e);
                            }
                        }
                    });
                }
            }else if ("doClickButton".equals(action)){
                // optString turns missing keys into empty strings, so the download manager never
                // receives null here. The reply goes out as soon as the download is started, not
                // when it finishes.
                if (paramObj == null) return true;
                String showName = paramObj.optString("showName");
                String gamePackageName = paramObj.optString("gamePackageName");
                String url = paramObj.optString("url");
                String iconUrl = paramObj.optString("iconUrl");
                String cmd = paramObj.optString("detailUrl");
                GameDownloadManager.getInstance().startDownload(showName, gamePackageName, url, iconUrl, cmd);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("downloadState".equals(action)){
                if (paramObj == null) return true;
                String gamePackageName = paramObj.optString("gamePackageName");
                // The download manager builds the reply object itself, and callbackId is added
                // onto it before sending.
                JSONObject jsonObject = GameDownloadManager.getInstance().getDownloadState(gamePackageName);
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if("goBack".equals(action)){
                activity = mRuntime.getActivity();
                // showLoadingMore runs only in a GameBrowserActivity, but the page is answered
                // from any host.
                if(activity != null && activity instanceof GameBrowserActivity){
                    ((GameBrowserActivity) activity).showLoadingMore();
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("version".equals(action)){
                // The version object from the download manager is sent as the reply with
                // callbackId added, the same way as downloadState.
                JSONObject jsonObject = GameDownloadManager.getInstance().getAppVersionInfo();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("setDate".equals(action)){
                activity = mRuntime.getActivity();
                // No Activity means no dialog and no reply; otherwise the reply waits until the
                // user picks a date.
                if(activity == null) return true;
                final int id = callbackId;
                showDatePicker(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("year", year);
                                // DatePicker months are zero-based. A picked month index of 2 with
                                // day 5 is sent as month 3, and the date string ends in -3-5,
                                // because no part is zero-padded.
                                jsonObject.put("month", month + 1);
                                jsonObject.put("dayOfMonth", dayOfMonth);
                                jsonObject.put("date", year + "-" + (month + 1) + "-" + dayOfMonth);
                                jsonObject.put("callbackId", id);
                                callJs("", buildResult(jsonObject));
                            } catch (Exception e) {
                                Logger.exception(e);
                            }
                        }
                });
            }else if ("copy".equals(action)){
                if (paramObj == null) return true;
                // The clipboard is reached through the application context, so copying works
                // without an Activity. A null service skips the copy, but the page is still
                // answered.
                ClipboardManager clipboard = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", paramObj.optString("content"));
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("setTitleBarShowState".equals(action)){
                if (paramObj == null) return true;
                // A missing isShowBar key reads as false. The value goes unchanged to
                // setTopBarHidden and negated to setImmersive and applyStatusBar, and only in a
                // GameBrowserActivity; the reply is sent from any host.
                boolean isShowBar = paramObj.optBoolean("isShowBar");
                activity = mRuntime.getActivity();
                if(activity != null && activity instanceof GameBrowserActivity){
                    ((GameBrowserActivity) activity).setTopBarHidden(isShowBar);
                    ((GameBrowserActivity) activity).setImmersive(!isShowBar);
                    ((GameBrowserActivity) activity).applyStatusBar(!isShowBar ? true : false);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("showToast".equals(action)){
                if (paramObj == null) return true;
                activity = mRuntime.getActivity();
                // The toast uses LENGTH_LONG and is skipped when there is no Activity; the reply
                // is sent either way.
                if(activity != null){
                    Toast.makeText(activity, paramObj.optString("toast"), Toast.LENGTH_LONG).show();
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("showQQDialog".equals(action)){
                if (paramObj == null) return true;
                // openQQChat quietly does nothing when the app is absent or no activity handles
                // the link, yet the page is still told the call completed.
                openQQChat(paramObj.optString("qq"));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("isShowCloseBtn".equals(action)){
                if(paramObj == null) return true;
                // Unlike most actions, this one replies only when the host is a
                // GameBrowserActivity; a missing enable key reads as false.
                boolean enable = paramObj.optBoolean("enable");

                activity = mRuntime.getActivity();
                if(activity != null && activity instanceof GameBrowserActivity){
                    ((GameBrowserActivity) activity).setCloseVisible(enable);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("callbackId", callbackId);
                    callJs("", buildResult(jsonObject));
                }
            }else if ("setScreenDirection".equals(action)){
                if(paramObj == null) return true;
                activity = mRuntime.getActivity();
                if (activity != null){
                    // opt 1 selects landscape; any other value, including a missing key read as 0,
                    // selects portrait.
                    int opt = paramObj.optInt("opt");
                    if (opt == 1) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("isWifi".equals(action)){
                String networkStatus = NetworkTypeUtil.getNetworkType(AppContext.getContext());
                JSONObject jsonObject = new JSONObject();
                // isWifi is true only when NetworkTypeUtil returns exactly "WIFI", compared
                // case-sensitively.
                jsonObject.put("isWifi", networkStatus.equals("WIFI"));
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if("checkH5GameCenterPackageAdv".equals(action)){
                activity = mRuntime.getActivity();
                if(activity != null && activity instanceof GameBrowserActivity){
                    // The value returned by showFooter is passed to the page as point. This branch
                    // and the next use the buildResult overload with an explicit 0, and both reply
                    // only inside a GameBrowserActivity.
                    boolean point = ((GameBrowserActivity) activity).showFooter();
                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("point", point);
                        jsonObject.put("callbackId", callbackId);
                        callJs("", buildResult(jsonObject, 0));
                    }catch (Exception e){
                        Logger.exception(e);
                    }
                }
            }else if("cancelH5GameCenterPackageAdv".equals(action)){
                activity = mRuntime.getActivity();
                if(activity != null && activity instanceof GameBrowserActivity){
                    ((GameBrowserActivity) activity).showHeader();
                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("callbackId", callbackId);
                        callJs("", buildResult(jsonObject, 0));
                    }catch (Exception e){
                        Logger.exception(e);
                    }
                }
            }else if("finishGameCenter".equals(action)){
                activity = mRuntime.getActivity();
                // Only a GameBrowserActivity is finished. The reply is still sent after finish is
                // requested, and also from other hosts.
                if(activity != null && activity instanceof GameBrowserActivity){
                    try{
                        activity.finish();
                    }catch (Exception e){
                        Logger.exception(e);
                    }
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("showMore".equals(action)) {
                if(paramObj == null) return true;
                // The whole query object is forwarded to a QDBrowserActivity or TabBrowserActivity
                // host, and no reply is sent. Other host types ignore the action.
                if (mRuntime.getActivity() instanceof QDBrowserActivity) {
                    ((QDBrowserActivity) mRuntime.getActivity()).showMoreButton(paramObj);
                } else if (mRuntime.getActivity() instanceof TabBrowserActivity) {
                    TabBrowserActivity tabActivity = (TabBrowserActivity) mRuntime.getActivity();
                    if (tabActivity != null)
                        tabActivity.setRefreshAction(paramObj);
                }
            } else if ("hideMore".equals(action)) {
                // No early return guards paramObj here, so a missing query is forwarded to the
                // host as null.
                if (mRuntime.getActivity() instanceof QDBrowserActivity) {
                    ((QDBrowserActivity) mRuntime.getActivity()).hideMoreButton(paramObj);
                } else if (mRuntime.getActivity() instanceof TabBrowserActivity) {
                    TabBrowserActivity tabActivity = (TabBrowserActivity) mRuntime.getActivity();
                    if (tabActivity != null)
                        tabActivity.clearRefreshAction(paramObj);
                }
            }  else if ("share".equals(action)) {
                if(paramObj == null) return true;
                activity = mRuntime.getActivity();
                // The ShareItem is filled from title, desc, pic and url with ShareType 5 and no
                // shareOption. The reply is sent as soon as the dialog is shown, not when sharing
                // completes.
                ShareItem item = new ShareItem();
                item.Title = paramObj.optString("title");
                item.Description = paramObj.optString("desc");
                item.ImageUrl = paramObj.optString("pic");
                item.Url = paramObj.optString("url");
                item.ShareType = 5;
                item.shareOption = null;
                ShareMoreDialog mShareMoreDialog = new ShareMoreDialog(activity, item, true);
                mShareMoreDialog.show();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if("openNewWindow".equals(action)){
                if(paramObj == null) return true;
                // The URL is opened in a new GamePayBrowserActivity under the Url extra. A failed
                // launch is logged, and the page is answered anyway.
                String url = paramObj.optString("url");
                try {
                    activity = mRuntime.getActivity();
                    Intent intent = new Intent();
                    intent.setClass(activity, GamePayBrowserActivity.class);
                    intent.putExtra("Url",url);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.exception(e);
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if("closeCurWindow".equals(action)){
                activity = mRuntime.getActivity();
                // Only a GamePayBrowserActivity closes, so a page in any other host is answered
                // without anything closing.
                if(activity instanceof GamePayBrowserActivity){
                    activity.finish();
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("gameShortCutByName".equals(action)){
                if (paramObj == null) return true;
                String gameName = paramObj.optString("gameName");
                activity = mRuntime.getActivity();
                // hasShortcut returns false for a null Activity, an empty name, or a provider it
                // cannot find or query, so false means either not found or not known.
                boolean isExist = hasShortcut(activity, gameName);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isExist", isExist);
                jsonObject.put("callbackId", callbackId);
                callJs("", buildResult(jsonObject));
            }else if ("createGameShortCut".equals(action)){
                if (paramObj == null) return true;
                // No reply is sent here; createShortcutWithIcon answers after the icon load ends,
                // with action set to true or false.
                int id = callbackId;
                createShortcutWithIcon(paramObj.optString("gameName"), paramObj.optString("url"), paramObj.optString("iconUrl"), mRuntime.getActivity(), id);
            }else{
                // Any other action name is handed to DeepLinkRouter with the raw query object,
                // which may be null.
                return DeepLinkRouter.routeJsonAction(activity, action, paramObj) != -1;
            }
        } catch (JSONException e) {
            Logger.exception(e);
        } catch (Exception e) {
            Logger.exception(e);
        }

        return true;
    }

    /**
     * Opens the picker preset to today. Calendar.MONTH is zero-based, just as DatePickerDialog
     * expects, so no adjustment is needed. A null context shows nothing, and the listener never
     * fires.
     */
    private void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener) {
        if(context == null) return;
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(context, listener,
                mYear, mMonth, mDay);
        dateDialog.show();
    }

    /**
     * Scans every installed package for either of two fixed package names, ignoring case, and
     * stops at the first match.
     */
    private boolean isQQInstalled(Context context) {
        boolean flag = false;
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * True when at least one activity resolves the intent. Checking first keeps startActivity from
     * being called on a link nothing can open, which would throw ActivityNotFoundException.
     */
    private boolean canHandleIntent(Context context, Intent intent) {
        List<ResolveInfo> packageInfos = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        return !packageInfos.isEmpty();
    }

    private void openQQChat(String qq) {
       Activity activity = mRuntime.getActivity();
        // Returns without any effect when there is no Activity or the app is not installed.
        if (!(activity != null && isQQInstalled(activity))) return;

        // The number is URI-encoded so its characters cannot break the query string of the chat
        // link.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(qq);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (canHandleIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Loads the image asynchronously through ImageLoader; exactly one of the callback's methods
     * reports the result.
     */
    private void loadImage(Context context, String url, GlideImageLoaderConfig.LoadCallback callback){
        ImageLoader.preload(context, url, callback);
    }

    /**
     * Asks the launcher to pin a shortcut that opens MainGroupActivity with the URL as its data.
     * The URL is also the shortcut id, so a second request with the same URL targets the same
     * shortcut. The PendingIntent to ShortcutReceiver uses request code 0 with
     * FLAG_UPDATE_CURRENT, so one PendingIntent is reused across requests. Returns false when
     * pinning is unsupported; true means only that the request was sent, not that the user
     * accepted it.
     */
    private boolean addShortcut(Context context, String url, String title, Bitmap bitmap) {
        boolean suported = false;
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent shortcutInfoIntent = new Intent(context, MainGroupActivity.class);
            shortcutInfoIntent.setData(Uri.parse(url));
            shortcutInfoIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, url).setIcon(IconCompat.createWithBitmap(bitmap)).setShortLabel(title).setIntent(shortcutInfoIntent).build();
            Intent pinnedShortcutCallbackIntent = new Intent(context, ShortcutReceiver.class);
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            suported = ShortcutManagerCompat.requestPinShortcut(context, info, successCallback.getIntentSender());
        }
        return suported;
    }

    /**
     * Runs in two stages: first the icon is loaded, then the pin request is made from the success
     * callback. The page gets action set to the result of addShortcut, or false if the icon load
     * fails, always with the captured callbackId.
     */
    private void createShortcutWithIcon(String title, String url, String iconUrl, final Activity activity, final int callbackId){
        loadImage(activity, iconUrl, new GlideImageLoaderConfig.LoadCallback() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                try{
                    boolean suc = addShortcut(activity,url,title,bitmap);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", suc);
                    jsonObject.put("callbackId", callbackId);
                    callJs("", buildResult(jsonObject));
                }catch (Exception e){
                    Logger.exception(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action",false);
                    jsonObject.put("callbackId", callbackId);
                    callJs("", buildResult(jsonObject));
                }catch (Exception e1){
                    Logger.exception(e1);
                }
            }
        });
    }

    /**
     * Queries the launcher favorites table for rows whose title equals the given name; any
     * matching row counts as existing. authority starts as null, so getFavoritesUri is always
     * consulted.
     */
    private static boolean hasShortcut(Context context, String title){
        if(context == null || TextUtils.isEmpty(title)) return false;
        String authority = null;
        if(TextUtils.isEmpty(authority)){
            authority = getFavoritesUri(context);
        }

        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        if(!TextUtils.isEmpty(authority)) {
            try {
                Cursor c = cr.query(Uri.parse(authority), new String[]{"title", "iconResource"}, "title=?",
                        new String[]{title}, null);
                if (null != c && c.getCount() > 0) {
                    result = true;
                } else {
                    result = false;
                }

                // The cursor is closed once its row count has been read. Query exceptions are
                // logged below and leave result false.
                if (null != c && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        return result;
    }

    /**
     * Resolves the default home activity. The result is empty when nothing resolves, or when the
     * match is the system package "android", which is what resolves when no default home app is
     * set.
     */
    private static String getHomePackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info != null && info.activityInfo != null) {
            if (info.activityInfo.packageName.equals("android")) {
                return "";
            } else {
                return info.activityInfo.packageName;
            }
        } else {
            return "";
        }
    }

    /**
     * Looks for a provider guarded by the stock launcher's READ_SETTINGS permission.
     */
    private static String getLauncherAuthority(Context context) {
        String READ_SETTINGS_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";
        return findAuthorityByPermission(context, READ_SETTINGS_PERMISSION);
    }

    /**
     * Walks the providers of every installed package. Returns the first authority whose read or
     * write permission equals the given one and which contains ".launcher.settings". Returns an
     * empty string when the permission is empty, when nothing matches, or when the package query
     * throws.
     */
    private static String findAuthorityByPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        try {
            List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos == null) {
                return "";
            }

            for (PackageInfo info : packInfos) {
                ProviderInfo[] providedProviders = info.providers;
                if (providedProviders != null) {
                    for (ProviderInfo provider : providedProviders) {
                        if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {

                            if (!TextUtils.isEmpty(provider.authority) && provider.authority.contains(".launcher.settings")) {
                                return provider.authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Finds the favorites provider in three steps. First a provider guarded by the stock launcher
     * permission, then one guarded by the home package's own permission, then a fixed authority
     * chosen by SDK level. For a home package a.b, the second step searches for
     * a.b.permission.READ_SETTINGS; an empty home package gives .permission.READ_SETTINGS.
     */
    private static String getFavoritesUri(Context context) {
        String authority = getLauncherAuthority(context);
        if (authority == null || authority.trim().equals("")) {
            String phoneLauncherName = getHomePackageName(context);
            authority = findAuthorityByPermission(context, phoneLauncherName + ".permission.READ_SETTINGS");
        }
        if (TextUtils.isEmpty(authority)) {
            // The fallback applies only when both searches came up empty: below FROYO it uses
            // launcher, below KITKAT launcher2, and otherwise launcher3.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                authority = "com.android.launcher.settings";
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                authority = "com.android.launcher2.settings";
            } else {
                //4.4以后的默认桌面这个
                authority = "com.android.launcher3.settings";
            }
        }
        return "content://" + authority + "/favorites?notify=true";
    }
}
