package com.renlario.childrenpalace.app.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renlario.childrenpalace.app.common.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 直播期间把系统日志（logcat）记到文件 live_log.txt，供排查直播问题；直播页面关闭时停止
 */
public class LogCatService extends Service {

	private Process process;

	@Override
	public void onCreate() {
		super.onCreate();
		File dir = getExternalFilesDir(null);
		File file = new File(dir != null ? dir : getFilesDir(), "live_log.txt");
		try {
			process = Runtime.getRuntime().exec(
					new String[] { "logcat", "-v", "time", "-f", file.getAbsolutePath() });
		} catch (IOException e) {
			Logger.e("LogCatService", "logcat 启动失败:" + e.getMessage());
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		if (process != null) {
			process.destroy();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
