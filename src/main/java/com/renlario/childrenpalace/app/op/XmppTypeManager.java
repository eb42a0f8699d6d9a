/*
 * Stores an XMPP connection state as a string in the core shared preferences and reads it back.
 * saveXmppType writes the value synchronously and logs whether the write succeeded. getXmppType
 * returns the stop state when nothing has been stored. isSend allows sending only when the stored
 * value is exactly the authentication state.
 */
package com.renlario.childrenpalace.app.op;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.childrenpalace.app.cache.SharedStorage;
import com.renlario.childrenpalace.app.common.Logger;

public class XmppTypeManager {

	private static final String TAG = "XmppTypeManager";

	private SharedPreferences sharedPreferences;

	public XmppTypeManager(Context context) {
		sharedPreferences = SharedStorage.getCoreSharedPreferences(context);
	}

	/**
	 * 本地保存类型
	 */
	public void saveXmppType(String type) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(XmppType.XMPP_KEY, type);
		// commit blocks until the write finishes and returns whether it succeeded; a failure is
		// only logged, not returned to the caller.
		boolean isSuccee = editor.commit();
		Logger.i(TAG, "提交状态:" + isSuccee + " type:" + type);
	}

	/**
	 * 获取服务状态
	 */
	public String getXmppType() {
		String type = sharedPreferences.getString(XmppType.XMPP_KEY,
				XmppType.XMPP_STATE_STOP);
		return type;
	}

	/**
	 * 是否允许发送
	 */
	public boolean isSend() {
		Logger.i(TAG, "XmppType:" + getXmppType());
		return XmppType.XMPP_STATE_AUTHENTICATION.equals(getXmppType());
	}

	/**
	 * String values stored under XMPP_KEY, compared by exact match.
	 */
	public static class XmppType {
		/**
		 * 保存状态key
		 */
		public static final String XMPP_KEY = "xskey";

		/**
		 * 服务开启
		 */
		public static final String XMPP_STATE_START = "xsstart";

		/**
		 * 认证
		 */
		public static final String XMPP_STATE_AUTHENTICATION = "xsauth";

		/**
		 * 认证失败
		 */
		public static final String XMPP_STATE_AUTHERR = "xserauth";

		/**
		 * 再次认证
		 */
		public static final String XMPP_STATE_REAUTH = "xsreauth";

		/**
		 * 服务关闭
		 */
		public static final String XMPP_STATE_STOP = "xsstop";

	}

}
