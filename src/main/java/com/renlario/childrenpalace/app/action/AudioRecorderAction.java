/*
 * Records microphone audio as AMR narrowband into a file, keeping at most one MediaRecorder alive;
 * start always ends any earlier recording first.
 */
package com.renlario.childrenpalace.app.action;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AMR）
 */
public class AudioRecorderAction {

	private MediaRecorder recorder;

	public AudioRecorderAction(Context context) {
	}

	/**
	 * 开始录到 file；失败时抛出 IOException 且不在录音
	 */
	public void start(File file) throws IOException {
		stop();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			stop();
			throw new IOException(e);
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有录到数据
			}
			recorder.release();
			recorder = null;
		}
	}
}
