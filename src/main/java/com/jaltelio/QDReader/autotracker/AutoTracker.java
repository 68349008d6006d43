/*
 * Static entry point for click and impression tracking. The hook methods wrap an Activity's,
 * Dialog's or PopupWindow's event path in a TrackingWindowCallback and return it as an
 * AutoTrackerBinder for chained setup. The track and report methods build AutoTrackerItem records,
 * hand them to the AutoTrackerDispatcher singleton and log them. The enabled and debug flags are
 * global: AutoTrackerLayoutInflater reads enabled when it creates an inflater, and the dispatcher
 * reads debug on every add.
 */
package com.jaltelio.QDReader.autotracker;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.click.ClickTracker;
import com.jaltelio.QDReader.autotracker.click.TrackTask;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerDecorView;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

public class AutoTracker {
    /**
     * Read by AutoTrackerLayoutInflater each time it builds or wraps an inflater; when false, the
     * plain platform inflater is returned instead.
     */
    private static boolean enabled = true;

    /**
     * When true, AutoTrackerDispatcher.add shows a Toast for each added item whose eventType is
     * not 2.
     */
    private static boolean debug = false;
    private static String fallbackId = "0";

    private static String emptyText = "";

    /**
     * 绑定Activity，用作手动埋点
     */
    public static AutoTrackerBinder hookActivity(Activity activity) {
        // Same as hookWindow on the activity's window, so no page key or page tracking flag is set
        // here.
        return hookWindow(activity.getWindow());
    }

    /**
     * 绑定Dialog，用作手动埋点
     */
    public static AutoTrackerBinder hookDialog(Dialog alertDialog) {
        return hookDialog(alertDialog, null);
    }

    /**
     * Puts the tracking wrapper in front of whatever callback the window already has and forwards
     * to it. Calling this twice on one dialog wraps the first wrapper, so events pass through
     * both.
     */
    public static AutoTrackerBinder hookDialog(Dialog alertDialog, String pageName) {
        Window window = alertDialog.getWindow();
        Window.Callback wrappedCallback = window.getCallback();
        View layout = window.getDecorView();
        TrackingWindowCallback trackingWindowCallback = new TrackingWindowCallback(layout, wrappedCallback);

        // A non-empty pageName turns page tracking on under that key. Null or "" clears the key
        // and turns page tracking off.
        if (!TextUtils.isEmpty(pageName)) {
            trackingWindowCallback.setPageKey(pageName);
            trackingWindowCallback.setPageTracking(true);
        } else {
            trackingWindowCallback.setPageKey("");
            trackingWindowCallback.setPageTracking(false);
        }

        window.setCallback(trackingWindowCallback);
        return trackingWindowCallback;
    }

    /**
     * 绑定Window.Callback，用作手动埋点
     */
    public static AutoTrackerBinder hookWindow(Window window) {
        // Unlike the dialog and popup hooks, this sets no page key or tracking flag, so those keep
        // TrackingWindowCallback's own defaults.
        Window.Callback wrappedCallback = window.getCallback();
        View layout = window.getDecorView();
        TrackingWindowCallback trackingWindowCallback = new TrackingWindowCallback(layout, wrappedCallback);
        window.setCallback(trackingWindowCallback);
        return trackingWindowCallback;
    }

    /**
     * 绑定PopupWindow，用作手动埋点
     */
    public static AutoTrackerBinder hookPopupWindow(PopupWindow popupWindow, String pageName) {
        // The popup is not hooked through a window callback. Its content view is re-parented
        // inside an AutoTrackerDecorView, which must happen before setContentView so that the
        // popup shows the decor view with the old content inside it.
        View layout = popupWindow.getContentView();
        AutoTrackerDecorView decorView = new AutoTrackerDecorView(layout.getContext());
        decorView.addView(layout);
        popupWindow.setContentView(decorView);

        // No callback is wrapped here, so every call forwarded by WindowCallbackWrapper returns
        // false or null, or does nothing.
        TrackingWindowCallback trackingWindowCallback = new TrackingWindowCallback(decorView, null);

        if (!TextUtils.isEmpty(pageName)) {
            trackingWindowCallback.setPageKey(pageName);
            trackingWindowCallback.setPageTracking(true);
        } else {
            trackingWindowCallback.setPageKey("");
            trackingWindowCallback.setPageTracking(false);
        }

        decorView.setCallbackWrapper(trackingWindowCallback);
        return trackingWindowCallback;
    }

    /**
     * Runs the task on the pool returned by ThreadPool.getInstance(1), not on the caller's thread.
     */
    public static void submitTask(TrackTask runnable) {
        ThreadPool.getInstance(1).submit(runnable);
    }

    /**
     * 手动埋点
     * @param view 需要上报信息的 View 视图
     * @param param 补充字段
     */
    public static void trackView(View view, Object param){
        // Builds the click task with an empty third argument and false, and runs it on the
        // tracker pool.
        submitTask(ClickTracker.create(view, param, "", false));
    }

    /**
     * 上报item
     * @param item 上报的实体
     */
    public static void trackItem(AutoTrackerItem item){
        // Same path as reportItem; both only delegate to dispatchItem.
        dispatchItem(item);
    }

    /**
     * 上报item
     * @param item 上报的实体
     */
    public static void reportItem(AutoTrackerItem item) {
        dispatchItem(item);
    }

    /**
     * A null item is ignored. Any other item is queued whatever its event, but only "impression"
     * and "click" events are logged; other events are queued without a log line.
     */
    public static void dispatchItem(AutoTrackerItem item) {
        if (item != null) {
            AutoTrackerDispatcher.getInstance().add(item);
            if (TextUtils.equals(item.getEvent(), "impression")) {
                Logger.d("AutoTracker", "手动埋点 -> event:" + item.getPn() + ", value:" + item.getPdid());
                Logger.d("AutoTracker", "页面曝光 -> " + item.toPostString());
            } else if(TextUtils.equals(item.getEvent(), "click")) {
                Logger.d("AutoTracker", "手动埋点 -> event:" + item.getButton() + ", value:" + item.getDid());
                Logger.d("AutoTracker", "手动点击 -> " + item.toPostString());
            }
        }

    }


    /**
     * Always records event "click" with eventType 3. pn and pdt are set even when empty; every
     * other field is set only when non-empty, so null or "" leaves the item's default value.
     */
    public static void trackClick(String pn, String pdt, String button, String pdid, String did, String dt, String chapid, String col, String keyword) {
        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("click");
        item.setEventType(3);
        item.setPn(pn);
        item.setPdt(pdt);
        if (!TextUtils.isEmpty(pdid)) {
            item.setPdid(pdid);
        }
        if (!TextUtils.isEmpty(button)) {
            item.setButton(button);
        }
        if (!TextUtils.isEmpty(did)) {
            item.setDid(did);
        }
        if (!TextUtils.isEmpty(dt)) {
            item.setDt(dt);
        }
        if (!TextUtils.isEmpty(chapid)) {
            item.setChapid(chapid);
        }
        if (!TextUtils.isEmpty(col)) {
            item.setCol(col);
        }
        if (!TextUtils.isEmpty(keyword)) {
            item.setKeyword(keyword);
        }

        AutoTrackerDispatcher.getInstance().add(item);
        // Logs the raw button and did arguments, so these can read empty even though the item
        // skipped them.
        Logger.d("AutoTracker", "手动埋点 -> event:" + button + ", value:" + did);
        Logger.d("AutoTracker", "手动点击 -> " + item.toPostString());
    }

    /**
     * Shorter click form: it carries no pdt, pdid, chapid or keyword but adds pos. The empty-check
     * rule is the same as the other click form.
     */
    public static void trackClick(String pn, String button, String did, String dt, String col, String pos) {
        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("click");
        item.setEventType(3);
        item.setPn(pn);
        if (!TextUtils.isEmpty(button)) {
            item.setButton(button);
        }
        if (!TextUtils.isEmpty(did)) {
            item.setDid(did);
        }
        if (!TextUtils.isEmpty(dt)) {
            item.setDt(dt);
        }
        if (!TextUtils.isEmpty(col)) {
            item.setCol(col);
        }
        if (!TextUtils.isEmpty(pos)) {
            item.setPos(pos);
        }

        AutoTrackerDispatcher.getInstance().add(item);
        Logger.d("AutoTracker", "手动埋点 -> event:" + button + ", value:" + did);
        Logger.d("AutoTracker", "手动点击 -> " + item.toPostString());
    }

    public static void trackImpression(String pn, String pdid, String pdt, String did, String dt, String col, String algid) {
        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("impression");
        // eventType is 1 without a column and 2 with one. For example, col "" gives 1 and col
        // "banner" gives 2, and the dispatcher then shows no debug Toast for the second.
        item.setEventType(TextUtils.isEmpty(col) ? 1 : 2);
        item.setPn(pn);
        item.setPdt(pdt);
        if (!TextUtils.isEmpty(pdid)) {
            item.setPdid(pdid);
        }
        if (!TextUtils.isEmpty(did)) {
            item.setDid(did);
        }
        if (!TextUtils.isEmpty(dt)) {
            item.setDt(dt);
        }
        if (!TextUtils.isEmpty(col)) {
            item.setCol(col);
        }
        if (!TextUtils.isEmpty(algid)) {
            item.setAlgid(algid);
        }

        AutoTrackerDispatcher.getInstance().add(item);
        Logger.d("AutoTracker", "手动埋点 -> event:" + pn + ", value:" + pdid);
        Logger.d("AutoTracker", "页面曝光 -> " + item.toPostString());
    }

    /**
     * Same as the seven-argument form, but spdid and spdt take the place of did and dt, and
     * keyword is added.
     */
    public static void trackImpression(String pn, String pdid, String pdt, String spdid, String spdt, String col, String keyword, String algid) {
        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("impression");
        item.setEventType(TextUtils.isEmpty(col) ? 1 : 2);
        item.setPn(pn);
        item.setPdt(pdt);
        if (!TextUtils.isEmpty(pdid)) {
            item.setPdid(pdid);
        }
        if (!TextUtils.isEmpty(spdid)) {
            item.setSpdid(spdid);
        }
        if (!TextUtils.isEmpty(spdt)) {
            item.setSpdt(spdt);
        }
        if (!TextUtils.isEmpty(col)) {
            item.setCol(col);
        }
        if (!TextUtils.isEmpty(algid)) {
            item.setAlgid(algid);
        }
        if (!TextUtils.isEmpty(keyword)) {
            item.setKeyword(keyword);
        }

        AutoTrackerDispatcher.getInstance().add(item);
        Logger.d("AutoTracker", "手动埋点 -> event:" + pn + ", value:" + pdid);
        Logger.d("AutoTracker", "页面曝光 -> " + item.toPostString());
    }


    @SuppressWarnings("unused")
    public static void setEnabled(boolean enable) {
        // Affects only inflaters created after this call; inflaters that are already wrapped keep
        // tagging.
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isReportingDisabled() {
        // Returns false unconditionally, whatever the enabled and debug flags hold.
        return false;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AutoTracker.debug = debug;
    }
}
