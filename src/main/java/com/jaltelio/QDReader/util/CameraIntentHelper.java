/*
 * Prepares camera capture and checks camera permission. createCaptureIntent builds an
 * image-capture intent that tells the camera app to write its photo to the file at imagePath,
 * creating that file first. checkCameraPermission decides whether the camera permission still has
 * to be requested before that intent is launched.
 */
package com.jaltelio.QDReader.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.storage.SdCardHelper;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.PermissionHelper;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import java.io.File;

/**
 * 照相的帮助类
 */
public class CameraIntentHelper {
    /**
     * 照相时的intent
     *
     * @param imagePath 生成图片的路径
     */
    public static Intent createCaptureIntent(Activity activity, String imagePath) {
        Intent intent;
        // The method returns null in two cases: storage is not mounted, which shows a toast, or
        // building the file or URI throws, which is logged. Callers must handle null before
        // launching the intent.
        if (SdCardHelper.isMounted()) {
            try {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(activity, AppContext.getContext().getPackageName() + ".provider", FileUtil.getOrCreateFile(imagePath, true));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                } else {
                    // Before N, a plain file URI to the same file is passed.
                    File temp = FileUtil.getOrCreateFile(imagePath, true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
                    intent.putExtra("return-data", true);
                }
                return intent;
            } catch (Exception e) {
                Logger.exception(e);
            }
        } else {
            QDToast.show(activity, activity.getString(R.string.user_center_no_sdcar), Toast.LENGTH_LONG, ToastUtil.getToastOffset(activity));
        }
        return null;
    }

    /**
     * When ScreenUtil.needsRuntimePermission() is false, the method returns true without asking.
     * Otherwise the result of PermissionHelper.requestPermissions is returned, with requestCode
     * and autoJump passed through.
     */
    public static boolean checkCameraPermission(Activity activity, int requestCode, boolean autoJump) {
        if (ScreenUtil.needsRuntimePermission()) {
            return PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode, autoJump);
        }
        return true;
    }
}
