/*
 * Package-manager helpers that check whether a package is installed, start another app's launcher
 * activity with extras taken from a query string, and read this app's version code. launchApp
 * returns silently when the package is unknown, and getVersionCode falls back to 0 when the lookup
 * fails.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.text.UrlUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageHelper {

  /**
   * 判断指定包名的app是否已安装
   *
   * @param packageName 包名
   */
  public static int isPackageInstalled(Context context, String packageName) {
    // 1 when found, 0 otherwise, from a case-insensitive scan of every installed package.
    int result = 0;

    PackageManager manager = context.getPackageManager();
    List<PackageInfo> pkgList = manager.getInstalledPackages(0);

    for (int i = 0; i < pkgList.size(); i++) {
      PackageInfo pI = pkgList.get(i);
      if (pI.packageName.equalsIgnoreCase(packageName)) {
        result = 1;
        break;
      }

    }

    return result;
  }

  /**
   * 启动一个app
   * @param context
   *         activity
   * @param packageName
   *         要启动的app包名称
   */
  public static void launchApp(Activity context, String packageName, String data) {

    PackageInfo pinfo;
    try {
      // An unknown package ends the call without a launch.
      pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      ThrowableExtension.printStackTrace(e);
      return;
    }

    Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
    intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
    intentToResolve.setPackage(pinfo.packageName);
    List<ResolveInfo> ris = context.getPackageManager().queryIntentActivities(intentToResolve, 0);
    Iterator<ResolveInfo> iter = ris.iterator();
    // Only the first launcher activity found is used; if there is none, nothing is started.
    ResolveInfo aRi = iter.hasNext() ? iter.next() : null;

    if (aRi != null) {
      // className holds the activity's package name and classLabel its class name; together they
      // form an explicit component.
      String className = aRi.activityInfo.packageName;
      String classLabel = aRi.activityInfo.name;

      Intent ix = new Intent(Intent.ACTION_MAIN);
      ix.addCategory(Intent.CATEGORY_LAUNCHER);
      ix.setComponent(new ComponentName(className, classLabel));
      Map<String, String> map = UrlUtils.parseQuery(data);
      Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

      while (it.hasNext()) {
        Map.Entry<String, String> item = it.next();
        String key = item.getKey();
        String value = item.getValue();
        // Keys take the form type.name, and only the part between the first and second dot becomes
        // the extra name. An I, L or B prefix makes an int, long or boolean extra, any other
        // prefix makes a string, and keys without a dot are skipped. For example, I.page with
        // value 3 adds an int extra page = 3.
        String[] keys = key.split("\\.");

        if (keys.length > 1) {
          try {
            if ("I".equalsIgnoreCase(keys[0])) {
              ix.putExtra(keys[1], Integer.valueOf(value));
            } else if ("L".equalsIgnoreCase(keys[0])) {
              ix.putExtra(keys[1], Long.valueOf(value));
            } else if ("B".equalsIgnoreCase(keys[0])) {
              ix.putExtra(keys[1], Boolean.parseBoolean(value));
            } else {
              ix.putExtra(keys[1], value);
            }
          } catch (NumberFormatException e) {
            // An int or long value that is not a number is skipped; the app still launches.
          }
        }
      }
      context.startActivity(ix);
    }
  }

  public static int getVersionCode(Context context) {
    int code = 0;
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // 0 when the lookup throws or returns null.
      code = packageInfo == null ? 0 : packageInfo.versionCode;
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    return code;
  }
}
