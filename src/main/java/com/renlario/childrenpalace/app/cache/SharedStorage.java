/*
 * Opens the single private preferences file shared by LocalAuth and UserInfoCache, so their keys
 * must not clash.
 */
package com.renlario.childrenpalace.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序的本地键值存储
 */
public class SharedStorage {
	private static final String CORE_NAME = "childrenpalace_core";

	public static SharedPreferences getCoreSharedPreferences(Context context) {
		return context.getSharedPreferences(CORE_NAME, Context.MODE_PRIVATE);
	}
}
