/*
 * Checks runtime permissions for an activity and can ask for the ones not yet granted. It works
 * either on a list the caller gives or on the fixed storage and phone-state pair.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

  /**
   * 动态权限处理方法
   *
   * @param activity 相应的activity
   * @param permissions 需要的权限
   * @param requestCode 请求码
   * @param isAsk 是否对未授予的权限发起请求
   *
   * @return true：不用请求权限，false：需要允许权限请求
   */
  public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode,
      boolean isAsk) {
    // Stays true only if every listed permission is already granted; a null or empty array returns
    // true without asking.
    boolean permissGranted = true;
    List<String> permissionList = new ArrayList<>();

    if (permissions != null && permissions.length > 0) {
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(activity, permission)
            != PackageManager.PERMISSION_GRANTED) {
          permissGranted = false;
          permissionList.add(permission);
        }
      }

      if (isAsk && permissionList.size() > 0) {
        String[] object = new String[permissionList.size()];
        permissionList.toArray(object);

        // Only the missing permissions are requested; the answer comes later through the
        // activity's onRequestPermissionsResult with this requestCode, while this call returns
        // false at once.
        ActivityCompat.requestPermissions(activity, object, requestCode);
      }
    }

    return permissGranted;
  }

  public static boolean requestDefaultPermissions(Activity activity, int requestCode,
      boolean isAsk) {
    return requestPermissions(activity, APP_PERMISSIONS, requestCode, isAsk);
  }

  /**
   * Declared after its use, but static initialization runs before any call, so
   * requestDefaultPermissions always sees it filled.
   */
  private static final String[] APP_PERMISSIONS = new String[] {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_PHONE_STATE
  };
}
