/*
 * Records microphone audio into the file path passed to the constructor, using one MediaRecorder
 * kept between calls. onResume must succeed first, since it creates the recorder and the target
 * file that start then configures and starts. stop or onPause stops recording, and end resets and
 * releases the recorder and clears it so a later onResume builds a new one.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import com.renlario.childrenpalace.app.common.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 录音
 * 
 */
public class MR_Audio {
	/**
	 * Target file, set in onResume from recordFilePath; start writes to its absolute path.
	 */
	private File soundFile;
	/**
	 * Null until onResume and again after end; start assumes it is non-null.
	 */
	private MediaRecorder mMediaRecorder = null;
	private Context context;
	private String recordFilePath;

	public MR_Audio(Context context,String FileName) {
		this.context = context;
		recordFilePath=FileName;
	}

	/*
	 * 录音初始化
	 */
	public boolean onResume() {
		// Returns false if external storage is not mounted, if the recorder cannot be created, or
		// if the missing file cannot be created. If a recorder already exists, nothing is rebuilt
		// and it returns true.
		boolean flag = false;
		Logger.v("xdyLog.Show", "mMediaRecorder onResume");
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", Toast.LENGTH_LONG).show();
		} else {
			if (mMediaRecorder == null) {
				try {
					mMediaRecorder = new MediaRecorder();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "请确认杀毒软件是否阻止了录音功能", 5000).show();
					return false;
				}
				soundFile = new File(recordFilePath);
				if (!soundFile.exists()) {
					try {
						soundFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
			}
			flag = true;
		}
		return flag;
	}

	/** 停止录音 */
	public void onPause() {
		Logger.v("xdyLog.KG", "mMediaRecorder onPause");
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				Logger.v("xdyLog.KG", "mMediaRecorder Exception");
				e.printStackTrace();
			}
		}
	}

	/** 开始录音 */
	public boolean start() {
		boolean flag = true;
		try {
			Logger.v("xdyLog.KG", "mMediaRecorder start");
			// reset returns the recorder to its initial state so it can be configured again after
			// an earlier recording; the setters then run in the order MediaRecorder requires:
			// source, format, encoder, output file, then prepare and start.
			mMediaRecorder.reset();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			Logger.v("xdyLog.Show", "录音开启成功");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
			flag = false;
		}
		return flag;

	}

	/** 录音结束 */
	public void end() {
		// release frees the native recorder; clearing the field makes getMaxAmplitude return 0 and
		// makes onResume build a new recorder.
		if (mMediaRecorder != null) {
			Logger.v("xdyLog.KG", "mMediaRecorder end");
			try {
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/** 录音结束 */
	public void stop() {
		// Like onPause but without logging; a failing stop, as when nothing is recording, is
		// ignored.
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {

			}
		} 
	}

	/**
	 * 获取音量
	 */
	public int getMaxAmplitude() {
		// Returns the peak amplitude MediaRecorder reports since the previous call, or 0 when
		// there is no recorder.
		int MaxAmplitude = 0;
		if (mMediaRecorder != null) {
			MaxAmplitude = mMediaRecorder.getMaxAmplitude();
		} else {
			Logger.v("xdyLog.KG", "mMediaPlayer==null");
		}
		return MaxAmplitude;
	}

}
