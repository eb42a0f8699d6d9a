/*
 * Sends friend-request calls to the sysFriends service. Each call starts from the same base
 * parameters (the user ID given plus the logged-in user's avatar, nickname and token), adds fields
 * for the action, and posts to the base URL with the endpoint name appended.
 */
package com.renlario.childrenpalace.app.op.api;

import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.http.AjaxParams;

/**
 * 好友申请：发送申请、同意、拒绝（与 BusinessApi 的 sysFriends 接口相同）
 */
public class FriendApi extends PanLvApi {
	/**
	 * Endpoint names "addFriend" and "applyFriendCheck" are appended to this base.
	 */
	private String actionUrl = "http://api.example:9992/cpiservices/sysFriends/";

	/**
	 * 请求加好友
	 * @param uid 当前用户ID
	 * @param fuid 请求加为好友的用户ID
	 * @param verifyMsg 验证信息
	 */
	public void toFriend(String uid, String fuid, String verifyMsg, ClientAjaxCallback callBack) {
		AjaxParams params = userParams(uid);
		params.put("addUserId", fuid);
		params.put("addMemo", verifyMsg);
		postPanLv(actionUrl + "addFriend", params, callBack);
	}

	/**
	 * 同意好友申请
	 * @param fuid 申请加好友的用户ID
	 */
	public void beFriend(String uid, String fuid, ClientAjaxCallback callBack) {
		applyFriendCheck(uid, fuid, "1", callBack);
	}

	/**
	 * 拒绝好友申请
	 * @param fuid 申请加好友的用户ID
	 */
	public void refuseFriend(String uid, String fuid, ClientAjaxCallback callBack) {
		applyFriendCheck(uid, fuid, "2", callBack);
	}

	/**
	 * type is the code sent as the answer: "1" from beFriend and "2" from refuseFriend.
	 */
	private void applyFriendCheck(String uid, String fuid, String type, ClientAjaxCallback callBack) {
		AjaxParams params = userParams(uid);
		params.put("applyUserId", fuid);
		params.put("type", type);
		postPanLv(actionUrl + "applyFriendCheck", params, callBack);
	}

	/**
	 * 当前用户的ID、头像、昵称与token
	 */
	private AjaxParams userParams(String uid) {
		// The avatar, nickname and token come from the application's logged-in user, while userId
		// comes from the caller. A user must be logged in, because getUserInfoVo's result is used
		// without a null check.
		PeibanApplication application = PeibanApplication.getInstance();
		UserInfoVo userInfoVo = application.getUserInfoVo();
		AjaxParams params = new AjaxParams();
		params.put("userId", uid);
		params.put("headUrl", userInfoVo.getHeadUrl());
		params.put("nickName", userInfoVo.getNickName());
		params.put("token", application.getToken());
		return params;
	}
}
