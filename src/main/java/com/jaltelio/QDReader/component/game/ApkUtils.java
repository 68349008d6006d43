/*
 * Static helpers for game downloads: reading a stream fully into memory, opening the system
 * package installer for an APK in the app's download directory, and building an HTTP client with
 * 20-second connect and read timeouts. installApk refuses any name whose canonical path falls
 * outside that directory before it builds the install intent.
 */
package com.jaltelio.QDReader.component.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApkUtils {

    /**
     * Copies until read returns -1, in 1 KB chunks, then closes the stream and returns everything
     * read as one array.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while((len = inputStream.read(buffer)) != -1){
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }

    //安装方法
    public static void installApk(String apkName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String apkDir = StoragePaths.getDownloadDir();
            // The name is appended to the directory path, so a name holding ".." could resolve
            // elsewhere; in that case the method returns without starting anything.
            if (!isInsideDir(new File(apkDir + "/"), new File(apkDir + "/" + apkName))) {
                return;
            }
            // 创建URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                String packageName = AppContext.getContext().getPackageName();
                String authority = packageName + ".provider";
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(AppContext.getContext(), authority, new File(apkDir + "/" + apkName));
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(apkDir + "/" + apkName)), "application/vnd.android.package-archive");
            }
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Compares canonical paths, so "." and ".." are resolved first; the trailing separator keeps
     * "/dl" from matching "/dl2/x.apk". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
    }
}
