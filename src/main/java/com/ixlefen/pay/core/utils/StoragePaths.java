/*
 * Resolves and creates the ywpay working directory, preferring writable mounted external storage
 * over the app's internal files dir. Subdirectories such as cache are built under it and created
 * on demand.
 */
package com.ixlefen.pay.core.utils;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StoragePaths {

	public static String getBaseDir() {
		Application app = AppState.getApplication();
		String basePath = null;
		// AppState's Application must be set, since getFilesDir is called on it directly.
		File dir = AppState.getApplication().getFilesDir();
		if (dir == null) {
			// Fallback internal path built from the package name when getFilesDir returns null.
			basePath = "/data/data/" + app.getPackageName() + "/files";
		} else {
			basePath = dir.getAbsolutePath();
		}
		basePath = basePath + "/ywpay/";
		
		// Any exception while checking external storage is logged, and the internal path built
		// above is kept.
		try {
			String sdcardState = Environment.getExternalStorageState();
			if (!TextUtils.isEmpty(sdcardState)
					&& Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				dir = Environment.getExternalStorageDirectory();
				if (dir != null && dir.exists() && dir.canWrite()) {
					basePath = dir.getAbsolutePath() + "/ywpay/";
				}
			}
		} catch (Exception e) {
			PayLogger.logException(e);
		}

		dir = new File(basePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return basePath;
	}
	
	private static String getSubDir(String subDir) {
		// The base path already ends in a slash, so this gives for example .../ywpay//cache; File
		// collapses the doubled separator, and the returned path ends in /cache/.
		String dirName = getBaseDir() + '/' + subDir;
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + '/';
	}
		
	public static String getCacheDir() {
		return getSubDir("cache");
	}

}
