/*
 * Tells whether the app's own process is currently in the foreground, as ActivityManager reports
 * it.
 */
package com.renlario.childrenpalace.app.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class RunUtil {

	/**
	 * 程序是否在前台
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only an exact match on the package name counts, so processes with a ":" suffix
				// are ignored; the first match decides.
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// No process list or no matching process means not in the foreground.
		return false;
	}
}
