/*
 * One shared DisplayMetrics object, which holds default values until an activity passes it to
 * getMetrics.
 */
package com.renlario.childrenpalace.app.photo;

import android.util.DisplayMetrics;

/**
 * 选图界面共用的屏幕尺寸，由界面用 getMetrics 填入
 */
public class MyApplication {

	private static DisplayMetrics displayMetrics = new DisplayMetrics();

	public static DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}
}
