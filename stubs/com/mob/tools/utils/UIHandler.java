// Stand-in for com.mob.tools.utils.UIHandler (MobTools, bundled with ShareSDK; served by no
// registry): sendMessage hands the message to the callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
		return HANDLER.post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
