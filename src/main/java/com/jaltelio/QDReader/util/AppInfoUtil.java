/*
 * Reports facts about the running app: the name of the topmost activity, the app name for the
 * current distribution channel, and whether an activity's class is on a fixed allow list of
 * screens.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序相关信息
 */
public class AppInfoUtil {
	
	/**
	 * 获取顶层Activity
	 * @param ctx Context对象
	 */
	public static String getTopActivityName(Context ctx) {
		ActivityManager am = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
		// Only one task is requested, the most recent, so element 0 is the foreground task and its
		// top activity is converted to a string.
		List<ActivityManager.RunningTaskInfo> lr = am.getRunningTasks(1);
		return (lr != null) ? lr.get(0).topActivity.toString() : null;
	}
	
    public static String getAppName(Context ctx){
        String appName;
        // Channel builds read a separate name resource; all other builds use the default app name.
        if (AppConfig.isCpsChannel()){
            appName = ctx.getString(R.string.app_name_cps);
        }else{
            appName = ctx.getString(R.string.app_name);
        }
        return appName;
    }

    //Activity白名单
    public static boolean isWhitelistedActivity(Activity activity) {
        // The list is rebuilt on every call and matched by simple class name, so a class with one
        // of these names in any package also matches.
        List<String> whiteActivityList = new ArrayList<>();
        whiteActivityList.add("AudioPlayActivity");
        whiteActivityList.add("QDReaderActivity");
        whiteActivityList.add("SplashActivity");
        whiteActivityList.add("MicroBlogTrendCommentDeliverActivity");
        whiteActivityList.add("BookCommentDeliverActivity");
        whiteActivityList.add("BookCommentReplyActivity");
        whiteActivityList.add("ChapterCommentEditActivity");
        whiteActivityList.add("QDRecomBooksCommentsDialogActivity");
        whiteActivityList.add("SpecialColumnCommentReplyActivity");
        whiteActivityList.add("BuyActivity");
        whiteActivityList.add("AudioBuyActivity");
        whiteActivityList.add("DalsaTorDownloadActivity");
        whiteActivityList.add("BookRoleAddTagActivity");

        // Anonymous classes have an empty simple name, so the isEmpty check makes them never
        // match.
        String name = activity.getClass().getSimpleName();

        if (!TextUtils.isEmpty(name) && whiteActivityList.contains(name)) {
            return true;
        }

        return false;
    }
}
