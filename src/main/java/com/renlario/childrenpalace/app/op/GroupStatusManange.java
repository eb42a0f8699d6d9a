/*
 * Records per user, in preferences named after the user's phone, whether each group was joined. A
 * success stores true under the group name, and a failure removes the key. A lookup defaults to
 * false, so a missing key and a failure read the same.
 */
package com.renlario.childrenpalace.app.op;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

/**
 * 登录状态管理
 */
public class GroupStatusManange {
	private final String GROUP_STATUS ="GROUP_STATUS_";

	private SharedPreferences preferences;

	public GroupStatusManange(Context ctx){
		PeibanApplication app = (PeibanApplication) ctx.getApplicationContext();
		UserInfoVo userInfoVo = app.getUserInfoVo();

		preferences = ctx.getSharedPreferences(GROUP_STATUS + userInfoVo.getPhone(), Context.MODE_PRIVATE);
	}

	/**
	 * 登录成功
	 * @param groupname
	 */
	public void loginSuccee(String groupname){
		Logger.v("xdyLog.op", groupname + "登录成功");
		// commit writes synchronously, so the status is stored before this returns.
		preferences.edit().putBoolean(groupname, true).commit();
	}

	/**
	 * 登录失败
	 * @param groupname
	 */
	public void loginFailure(String groupname){
		Logger.v("xdyLog.op", groupname + "登录失败");
		if(preferences.contains(groupname)){
			preferences.edit().remove(groupname).commit();
		}
	}

	/**
	 * 获取登录状态
	 * @param groupname
	 */
	public boolean getLoginStatus(String groupname){
		boolean state =  preferences.getBoolean(groupname, false);
		Logger.v("xdyLog.op", groupname + "登录状态：" + state);
		return state;
	}

	/**
	 * 清除登录状态数据
	 */
	public void clear(){
		// Removes every group's status for this user only, since the preferences file is per
		// phone.
		preferences.edit().clear().commit();
	}
}
