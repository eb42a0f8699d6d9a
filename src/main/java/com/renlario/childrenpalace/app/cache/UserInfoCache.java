/*
 * Stores the current user as one fastjson string in the shared core preferences, so it survives a
 * restart; a null argument erases it.
 */
package com.renlario.childrenpalace.app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

/**
 * 当前用户信息缓存（以 JSON 保存，程序重启后仍可读取）
 */
public class UserInfoCache {
	private static final String KEY_USER_INFO = "userInfo";
	private SharedPreferences sharedPreferences;

	public UserInfoCache(Context context) {
		sharedPreferences = SharedStorage.getCoreSharedPreferences(context);
	}

	/**
	 * 保存当前用户，传入 null 时清除
	 */
	public void cacheUserInfo(UserInfoVo userInfoVo) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (userInfoVo == null) {
			editor.remove(KEY_USER_INFO);
		} else {
			// Serialised with fastjson, and read back by getCacheUserInfo with the same library.
			editor.putString(KEY_USER_INFO, JSON.toJSONString(userInfoVo));
		}
		// commit writes synchronously, so a read right after sees the change.
		editor.commit();
	}

	/**
	 * 读取缓存的用户，没有时返回 null
	 */
	public UserInfoVo getCacheUserInfo() {
		String json = sharedPreferences.getString(KEY_USER_INFO, null);
		// An empty stored string also counts as no user.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return JSON.parseObject(json, UserInfoVo.class);
	}
}
