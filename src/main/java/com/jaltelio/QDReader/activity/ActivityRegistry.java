/*
 * Keeps a process-wide stack of live activities so they can all be finished at once, then asks the
 * system to restart the package.
 */
package com.jaltelio.QDReader.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

public class ActivityRegistry {
	private static ActivityRegistry instance;

	public static ActivityRegistry getInstance() {
		if (instance == null)
			instance = new ActivityRegistry();
		return instance;
	}

	private static Stack<Activity> activities;

	private ActivityRegistry() {
		activities = new Stack<>();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAll() {
		// The size is read once before the loop; entries are finished in insertion order, null
		// slots are skipped, and the stack is emptied afterwards.
		for (int i = 0, size = activities.size(); i < size; i++) {
			if (null != activities.get(i)) {
				(activities.get(i)).finish();
			}
		}
		activities.clear();
	}

	public void restartApp(Context context) {
		try {
			finishAll();
			ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName());
		} catch (Exception ex) {
		}
	}

}
