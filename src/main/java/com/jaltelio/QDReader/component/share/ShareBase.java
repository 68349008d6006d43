/*
 * Gives each share a package name and the steps built on it: an install check through
 * PackageManager, the joined share text, and shareByIntent, which picks either one app or the
 * system chooser. Subclasses override getPackageName and startShare. A null package makes every
 * install check pass.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.framework.core.AppContext;

/**
 * One way of sharing a ShareItem. The result goes to the ShareCallBack given to startShare.
 * Shares to another app hand the text to that app with ACTION_SEND.
 */
public abstract class ShareBase {

    public interface ShareCallBack {
        void onComplete(boolean success, String errMessage, ShareItem shareItem);
    }

    public abstract void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack);

    /**
     * Package of the app this share hands the item to; null when no app is needed.
     */
    protected String getPackageName() {
        return null;
    }

    public boolean isAppInstalled() {
        // Uses the application context, so it can be called without an activity.
        return isInstalled(AppContext.getContext(), getPackageName());
    }

    public boolean isVersionSupported() {
        // Has no version rule of its own: a share counts as supported whenever its app is
        // installed.
        return isAppInstalled();
    }

    protected static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // No package means no app is needed, so the check passes.
            return true;
        }
        try {
            // Flag 0 only asks whether the package exists; NameNotFoundException means it does
            // not.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Title, description and URL as one text, leaving out the empty parts.
     */
    protected static String getShareText(ShareItem item) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{item.Title, item.Description, item.Url}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    // Two spaces separate the parts that are present: Title "A", no description
                    // and Url "u" give "A  u".
                    sb.append("  ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Sends the item's text to the app of getPackageName(), or to the system chooser when there is
     * none. Reports failure when the app is missing or nothing can take the text.
     */
    protected void shareByIntent(Activity activity, ShareItem item, ShareCallBack callBack) {
        String packageName = getPackageName();
        if (!isInstalled(activity, packageName)) {
            callBack.onComplete(false, "", item);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.Title);
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(item));
        try {
            if (TextUtils.isEmpty(packageName)) {
                // With no package, the user picks the app in a chooser titled with the item's
                // title.
                activity.startActivity(Intent.createChooser(intent, item.Title));
            } else {
                intent.setPackage(packageName);
                activity.startActivity(intent);
            }
            // Success means an app was started, not that it finished sharing.
            callBack.onComplete(true, "", item);
        } catch (ActivityNotFoundException e) {
            callBack.onComplete(false, "", item);
        }
    }
}
