/*
 * Plays the device's default notification sound once.
 */
package com.renlario.childrenpalace.app.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class SystemMusic {

	/**
	 * 播放系统默认的通知提示音
	 */
	public static void playSystemMusic(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone can return null, for example with no default sound set, and then nothing
		// plays.
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
