/*
 * Process-wide registry of live activities kept in a static stack: BaseActivity pushes itself in
 * onCreate and pops itself in onDestroy, and finishAllActivities finishes every entry to close the
 * app. It also reports the app's version name and whether its process is in the background.
 */
package com.example.beixin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Stack;

public class AppManager {
	
	private static Stack<Activity> activityStack;

	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}
	
	
	public void exitApp(Context context) {
		try {
			// Any exception while finishing is printed and swallowed, so callers never see it.
			finishAllActivities();

		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	public String getVersionName(Context context) {
		PackageManager manager = context.getApplicationContext().getPackageManager();
		// Returned when the package lookup throws NameNotFoundException.
		String name = "0.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			name = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return name;
	}

	private static Intent pendingIntent=null;
	
	
	public static void setPendingIntent(Intent i){
		pendingIntent=i;
	}



	public void finishAllActivities() {
		if (activityStack != null && activityStack.size() != 0) {
			int size = activityStack.size();
			// Walks from the oldest pushed activity to the newest, finishing each; the stack is
			// cleared once afterwards, so indexes stay valid during the loop.
			for (int i = 0; i < size; i++) {
				if (activityStack.get(i) != null) {
					activityStack.get(i).finish();
				}
			}
			activityStack.clear();
		}
	}

	public void popActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	// true when this app's process is found and is not in the foreground
	public boolean isAppInBackground(Context context) {
		ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : run) {
			if (runningAppProcessInfo.processName.equals(context.getPackageName())) {
				return runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}

		// Also false when the process is not in the running list.
		return false;
	}
}
