/*
 * Relays two incoming notification actions as app refresh broadcasts. Chat messages trigger a
 * session refresh and system messages trigger a notification refresh.
 */
package com.renlario.childrenpalace.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class MainBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Both arguments are ignored, so the receiver keeps no state.
	 */
	public MainBroadcastReceiver(Context context, Handler handler) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Any action other than these two is ignored.
		if ("com.sns.notify.xino.ACTION_NOTIFY_CHAT_MESSAGE".equals(action)) {
			context.sendBroadcast(new Intent(
					"com.renlario.childrenpalace.action.ACTION_REFRESH_SESSION"));
		} else if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE"
				.equals(intent.getAction())) {
			context.sendBroadcast(new Intent(
					"intent.action.childrenpalace.ACTION_REFRESH_NOTIFIY"));
		}
	}

}
