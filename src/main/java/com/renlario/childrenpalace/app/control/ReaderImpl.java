/*
 * Controls one press-to-talk recording at a time. showDg makes a timestamped .amr file, starts the
 * recorder, and shows a dialog whose label a self-reposting Runnable updates every second.
 * cancelDg reverses those steps, measures the length, and passes the path to the stop hook. The
 * file field is the shared state: it is non-null exactly while a recording is running.
 */
package com.renlario.childrenpalace.app.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.action.AudioRecorderAction;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话：showDg 开始录音并显示录音框，cancelDg 结束录音并调用 stop；
 * 不足一秒时删除录音，stop 收到 ""
 */
public class ReaderImpl {

	/**
	 * Minimum length in whole seconds, compared with the truncated result of elapsed.
	 */
	private static final int MIN_TIME = 1;

	private Activity activity;
	private Handler handler;
	private AudioRecorderAction recorder;
	private Dialog dialog;
	private TextView txtTime;
	private File file;
	private long startTime;
	private int readerTime;

	/**
	 * Reposts itself every 1000 ms until cancelDg removes it, so the label counts up 0'', 1'',
	 * 2''.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			txtTime.setText(String.format("正在录音 %d''", elapsed()));
			handler.postDelayed(this, 1000);
		}
	};

	public ReaderImpl(Activity activity, Handler handler, AudioRecorderAction recorder) {
		this.activity = activity;
		this.handler = handler;
		this.recorder = recorder;
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.chat_voice_dialog);
		txtTime = (TextView) dialog.findViewById(R.id.sound_recording_tv);
	}

	/**
	 * 录音文件所在目录
	 */
	public static File getAudioPath(Context context) {
		// Builds a per-package voice directory on external storage and creates it when it is
		// absent.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + context.getPackageName() + "/voice");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public void showDg() {
		// A recording is already running, so a repeated press is ignored.
		if (file != null) {
			return;
		}
		file = new File(getAudioPath(activity), System.currentTimeMillis() + ".amr");
		try {
			recorder.start(file);
		} catch (IOException e) {
			// Clearing file lets the next showDg try again, and makes cancelDg do nothing for this
			// failed attempt.
			file = null;
			Toast.makeText(activity, "无法录音", Toast.LENGTH_SHORT).show();
			return;
		}
		// The clock starts only after the recorder has started, so the time spent setting it up is
		// not counted.
		startTime = SystemClock.elapsedRealtime();
		handler.post(tick);
		dialog.show();
	}

	public void cancelDg() {
		if (file == null) {
			return;
		}
		// The tick is removed first so it cannot update the label after the dialog is dismissed.
		handler.removeCallbacks(tick);
		dialog.dismiss();
		recorder.stop();
		// readerTime is stored whether or not the clip is kept. For example, 900 ms truncates to
		// 0, which is below MIN_TIME, so the file is deleted and stop gets "". 1500 ms gives 1, so
		// the file is kept.
		readerTime = elapsed();
		String path = file.getAbsolutePath();
		if (readerTime < MIN_TIME) {
			file.delete();
			path = "";
		}
		// file is cleared before stop is called, so an override of stop can begin a new recording
		// with showDg.
		file = null;
		stop(path);
	}

	/**
	 * 上一次录音的秒数
	 */
	public int getReaderTime() {
		return readerTime;
	}

	/**
	 * 录音结束，path 为录音文件，太短时为 ""
	 */
	public void stop(String path) {
	}

	private int elapsed() {
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}
}
