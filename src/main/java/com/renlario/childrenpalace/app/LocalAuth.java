/*
 * Keeps a single login flag in the shared core preferences: loginSuccess sets it to true and
 * logined removes the key, so the flag is either true or absent.
 */
package com.renlario.childrenpalace.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.childrenpalace.app.cache.SharedStorage;

/**
 * 本地登录状态：登录成功时记下，退出或被挤下线时清除
 */
public class LocalAuth {
	private static final String KEY_LOGINED = "logined";
	private SharedPreferences sharedPreferences;

	public LocalAuth(Context context) {
		sharedPreferences = SharedStorage.getCoreSharedPreferences(context);
	}

	public void loginSuccess() {
		// commit writes synchronously, so the flag is on storage before the method returns.
		sharedPreferences.edit().putBoolean(KEY_LOGINED, true).commit();
	}

	/**
	 * 登录已结束（退出登录或在别处登录）
	 */
	public void logined() {
		sharedPreferences.edit().remove(KEY_LOGINED).commit();
	}
}
