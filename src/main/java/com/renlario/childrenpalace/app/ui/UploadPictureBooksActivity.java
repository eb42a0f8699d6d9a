/*
 * Records a voice track for a picture book into a newly named .m4a file under external storage,
 * then lets the user play it back, reset it, or pass it with the chosen photos to an upload
 * dialog. While recording, a daemon Timer ticks once a second, counts seconds in m_nTime and posts
 * messages to mHandler. mHandler updates the clock text and seek bar on the main thread and
 * finishes the recording on its own once the cap is reached. After Finish prepares a MediaPlayer
 * on the file, a separate 500 ms playerTimer drives the same seek bar during playback. The flags
 * isStart, isEnd and isplay, together with progress, are shared between these timer threads, the
 * handler and the click handlers.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.UploadPhotoDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class UploadPictureBooksActivity extends BaseActivity implements View.OnClickListener {
	// 时间控件
	@ViewInject(id = R.id.time)
	private TextView time;

	// 总时间控件
	@ViewInject(id = R.id.totaltime)
	private TextView totaltime;

	// 进度控件
	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;

	// 开始或完成按钮
	@ViewInject(id = R.id.beginorfinishbutton)
	private ImageView beginorfinishbutton;
	@ViewInject(id = R.id.beginorfinishtextview)
	private TextView beginorfinishtextview;
	@ViewInject(id = R.id.beginorfinishlayout)
	private LinearLayout beginorfinishlayout;

	// 播放或暂停按钮
	@ViewInject(id = R.id.playorpausebutton)
	private ImageView playorpausebutton;
	@ViewInject(id = R.id.playorpausetextview)
	private TextView playorpausetextview;

	@ViewInject(id = R.id.playorpauselayout)
	private LinearLayout playorpauselayout;

	// 重置
	@ViewInject(id = R.id.resetbutton)
	private ImageView resetbutton;
	@ViewInject(id = R.id.reset_layout)
	private LinearLayout reset_layout;

	@ViewInject(id = R.id.btn_back)
	private TextView btn_back; // 上一步
	@ViewInject(id = R.id.btn_next_step)
	private TextView btn_next_step; // 完成

	/**
	 * True only between a successful Begin and a Finish or reset; the one-second task counts only
	 * while it is set.
	 */
	Boolean isStart;

	/**
	 * Second shown on the seek bar; both timer tasks write it on their own threads and mHandler
	 * reads it.
	 */
	int progress = 0;
	private TimerTask task;

	private MR_Audio mr_Audio;
	private TimerTask mTimerTask;

	private Handler mHandler;

	// 播放器
	public Timer playerTimer;

	/**
	 * Set once recording has stopped, either by Finish or by reaching the cap; it gates the upload
	 * with a recording and lets Finish skip a second stop.
	 */
	private Boolean isEnd;
	/**
	 * Recording cap in seconds; it also sets the seek bar maximum before and during recording.
	 */
	private int audiomaxprogree = 0;
	private int length = 0;

	/**
	 * Daemon timer for the recording clock; a cancelled Timer cannot schedule again, so reset
	 * replaces it with a new one.
	 */
	public Timer timer = new Timer(true);
	/**
	 * Seconds recorded so far, advanced by the one-second task.
	 */
	public int m_nTime = 0;

	protected boolean isplay = false;

	protected MediaPlayer mMediaPlayer = null;

	private UserInfoVo userInfoVo;
	private String goodsInfoId;
	private List<PhotoInfo> addList = new ArrayList<PhotoInfo>();
	private PeibanApplication application;
	String recordFilepath;
	private FinalBitmap finalBitmap;

	private PowerManager.WakeLock wakeLock = null;
	private PowerManager powerManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_picture_view);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on; it is acquired in onResume and released in onPause,
		// so each acquire has a matching release.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		super.baseInit();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("绘本制作");

	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		goodsInfoId = getIntent().getStringExtra("goodsInfoId");
		addList = (List<PhotoInfo>) getIntent().getSerializableExtra("addList");

		// length is still 0 here, so the cap is 300 seconds and the total reads 05:00.
		audiomaxprogree = length > 300 ? length : 300;

		// Formats seconds as MM:SS digit by digit: for 125 it gives 125/600=0, 125%600/60=2,
		// (125%60)/10=0 and 125%10=5, so the text is 02:05.
		totaltime.setText("" + audiomaxprogree / 600 + audiomaxprogree % 600
				/ 60 + ":" + (audiomaxprogree % 60) / 10 + audiomaxprogree % 10);
		timeSeekBar.setMax(audiomaxprogree);
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		timeSeekBar.setProgress(progress);
		isStart = false;
		isEnd = false;
		// Each recording gets a new file named by a UUID and the current second, in the record
		// directory.
		recordFilepath = getPatch("record") + createFilePath() + ".m4a";
		mMediaPlayer = new MediaPlayer();
		mr_Audio = new MR_Audio(UploadPictureBooksActivity.this, recordFilepath);
		mr_Audio.onResume();

		mHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// What 1 comes from the recording task when the cap is hit. It cancels the clock,
				// shows the full cap, stops the recorder and sets isEnd before simulating a click,
				// so Finish sees isEnd and does not stop the recorder again.
				if (msg.what == 1) {
					timer.cancel();
					time.setText("" + audiomaxprogree / 600 + (audiomaxprogree)
							% 600 / 60 + ":"
							+ ((audiomaxprogree) % 60) / 10
							+ (audiomaxprogree) % 10);
					timeSeekBar.setProgress(progress);
					isEnd = true;
					mr_Audio.stop();
					beginorfinishlayout.performClick();

				} else if (msg.what == 2) {
					timeSeekBar.setProgress(progress);
					time.setText("" + progress / 600 + progress % 600 / 60
							+ ":" + (progress % 60) / 10 + progress % 10);

				} else if (msg.what == 3) {
					timeSeekBar.setProgress(maxprogree);
					time.setText("" + maxprogree / 600 + maxprogree % 600 / 60
							+ ":" + (maxprogree % 60) / 10 + maxprogree % 10);

				} else {
					Bundle bundle = msg.getData();
					time.setText(bundle.getString("time", "00:00"));
					timeSeekBar.setProgress(progress);
				}
			}
		};
		BeginTime();
	}

	private void addListener() {
		btn_back.setOnClickListener(this);
		btn_next_step.setOnClickListener(this);
		beginorfinishlayout.setOnClickListener(this);
		reset_layout.setOnClickListener(this);
		playorpauselayout.setOnClickListener(this);

	}

	private void BeginTime() {
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// While idle, the counters are held at 0, so the clock starts from zero when
				// recording begins.
				if (!isStart) {
					m_nTime = 0;
					progress = 0;
				} else {
					m_nTime++;

					progress++;
					Message mesasge = mHandler.obtainMessage();
					// With the cap at 300, ticks 1 to 299 post the time; the 300th tick posts what
					// 1 instead.
					if (audiomaxprogree > m_nTime) {
						String tempTime = "" + m_nTime / 600 + m_nTime % 600
								/ 60 + ":" + ((m_nTime % 60) / 10)
								+ m_nTime % 10;
						Bundle bundle = new Bundle();
						bundle.putString("time", tempTime);
						mesasge.setData(bundle);
					} else {
						mesasge.what = 1;
					}

					mHandler.sendMessage(mesasge);
				}
			}
		};

		// The first run is immediate, then the task runs once a second.
		timer.schedule(mTimerTask, 0, 1000);
	}

	private void EndTime() {
		m_nTime = 0;
		progress = 0;
		try {
			timer.cancel();
		} catch (Exception e) {
		}
	}

	private void startTimer() {
		playerTimer = new Timer();

		task = new TimerTask() {

			@Override
			public void run() {
				if (mMediaPlayer != null) {
					// 当前播放位置，单位毫秒
					int msec = mMediaPlayer.getCurrentPosition();
					// A position of 0 is skipped; otherwise the second is rounded up and capped,
					// so 2300 ms shows as 3 and the value never exceeds maxprogree.
					if (msec != 0) {
						progress = msec / 1000;
						progress++;
						if (progress > maxprogree) {
							progress = maxprogree;
						}
						mHandler.sendEmptyMessage(2);

					}
				}
			}
		};
		playerTimer.schedule(task, 0, 500);
	}

	private void stopTimer() {
		// Both fields are nulled, so stopTimer can be called repeatedly, as reset, pause,
		// completion and onDestroy do.
		if (playerTimer != null) {
			playerTimer.cancel();
			playerTimer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

	}

	private void Begin() {
		// State and button change only when the recorder reports that it started; otherwise the
		// screen stays ready to record.
		if (mr_Audio.start()) {
			isStart = true;
			// 开始或完成按钮,完成
			beginorfinishbutton.setImageResource(R.drawable.mr_finish);
			beginorfinishtextview.setText("完成录制");
		}

	}

	/**
	 * Length of the recorded file in whole seconds, rounded up in Finish; it is the playback seek
	 * bar maximum and the cap for the poller.
	 */
	private int maxprogree = 0;

	private void Finish() {
		// When the cap has already stopped the recorder, isEnd is true and only end is called.
		if (!isEnd) {
			mr_Audio.stop();
		}
		mr_Audio.end();
		isStart = false;
		isEnd = true;

		// 开始或完成按钮,开始
		beginorfinishbutton.setImageResource(R.drawable.mr_begin);
		playorpauselayout.setVisibility(View.VISIBLE);
		beginorfinishlayout.setVisibility(View.GONE);
		beginorfinishtextview.setText("开始录制");
		// The previous player is released before a new one is prepared on the finished file.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(recordFilepath);
			mMediaPlayer.prepare();

			int duration = mMediaPlayer.getDuration();

			// Rounds the duration up to whole seconds: 4000 ms gives 4, and 4300 ms gives 5.
			if (duration % 1000 == 0) {
				maxprogree = duration / 1000;
			} else {
				maxprogree = (duration / 1000) + 1;
			}
			Logger.v("xdyLog.Show", "duration:" + duration
					+ "  maxprogree:" + maxprogree);
			timeSeekBar.setMax(maxprogree);
			timeSeekBar.setProgress(0);
			time.setText("00:00");
			totaltime.setText("" + maxprogree / 600 + maxprogree % 600 / 60
					+ ":" + (maxprogree % 60) / 10 + maxprogree % 10);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showPrepareError();
		} catch (SecurityException e) {
			e.printStackTrace();
			showPrepareError();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showPrepareError();
		} catch (IOException e) {
			e.printStackTrace();
			showPrepareError();
		}

	}

	private void showPrepareError() {
		showToast("录音文件无法播放，请重新录制");
		playorpauselayout.setVisibility(View.GONE);
	}

	/**
	 * 设定本地录制存放路径
	 */
	private String getPatch(String localPath) {
		// Returns the directory path with a trailing slash and creates the directory if it is
		// absent; if the canonical path lookup throws, the initial value is returned.
		String path = "";
		try {
			String fileName = Environment.getExternalStorageDirectory()
					.getCanonicalFile().getAbsolutePath();
			path = fileName + "/qimingxing/" + localPath + "/";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return path;
	}

	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		String result = "";
		// A timestamp to the second follows the UUID in each name.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		result = Utilities.getUUID() + "_"
				+ sDateFormat.format(new Date());

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the recorder, releases the player and cancels both timers, so neither timer keeps
		// running after the activity is destroyed.
		if (mr_Audio != null) {
			mr_Audio.end();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}

		stopTimer();
		EndTime();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			// Back passes an empty string where next step passes recordFilepath, so the dialog
			// gets the photos without the recording.
			UploadPhotoDialog dialog = new UploadPhotoDialog(this, addList,
					userInfoVo.getUserId(), goodsInfoId, "", this).builder()
					.setCancelable(false).setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		case R.id.btn_next_step:
			// Without a finished recording, only a prompt is shown and no dialog opens.
			if(!isEnd){
				showToast("当前没有录音，您确定不需要上传录音吗");
			}else{
			UploadPhotoDialog dialog2 = new UploadPhotoDialog(this, addList,
					userInfoVo.getUserId(), goodsInfoId, recordFilepath, this)
					.builder().setCancelable(false)
					.setCanceledOnTouchOutside(false);
			dialog2.show();
			}
			break;
		case R.id.reset_layout:
			// 重置
			if (isStart) {
				isStart = false;
				mr_Audio.onPause();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				mMediaPlayer.pause();
				stopTimer();
			}

			File file = new File(recordFilepath);
			if (file.exists()) {
				file.delete();
			}
			// A new file path and recorder replace the old ones, and the seek bar, clock, flags
			// and buttons return to their initial recording state.
			recordFilepath = getPatch("record") + createFilePath() + ".m4a";
			mr_Audio = new MR_Audio(UploadPictureBooksActivity.this,
					recordFilepath);
			mr_Audio.onResume();
			timeSeekBar.setMax(audiomaxprogree);
			timeSeekBar.setProgress(0);
			time.setText("00:00");
			totaltime
					.setText(""
							+ (audiomaxprogree) / 600
							+ (audiomaxprogree) % 600 / 60
							+ ":"
							+ (((audiomaxprogree) % 60) / 10)
							+ (audiomaxprogree)
							% 10);
			m_nTime = 0;
			isStart = false;
			isEnd = false;
			// A cancelled Timer rejects new tasks, so a new daemon Timer is created before
			// BeginTime schedules on it.
			timer.cancel();
			timer = new Timer(true);
			BeginTime();
			playorpausebutton.setImageResource(R.drawable.mr_play);
			playorpausetextview.setText("播放");
			isplay = false;

			playorpauselayout.setVisibility(View.GONE);
			beginorfinishlayout.setVisibility(View.VISIBLE);

			beginorfinishbutton.setImageResource(R.drawable.mr_begin);
			beginorfinishtextview.setText("开始录制");

			break;
		case R.id.beginorfinishlayout:
			if (!isStart) {

				Begin();
			} else {
				Finish();
			}
			break;
		case R.id.playorpauselayout:
			try {
				if (!isplay) {

					if (mMediaPlayer == null) {
						try {
							Toast.makeText(UploadPictureBooksActivity.this,
									"播放器初始化失败", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						mMediaPlayer.start();
						startTimer();
					}
					// On completion, the listener resets the button, stops the poller, zeroes
					// progress and sends what 3, so the bar shows the full length.
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										playorpausebutton
												.setImageResource(R.drawable.mr_play);
										playorpausetextview.setText("播放");
										isplay = false;
										stopTimer();
										progress = 0;
										mHandler.sendEmptyMessage(3);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

					isplay = true;
					playorpausebutton.setImageResource(R.drawable.mr_pause);
					playorpausetextview.setText("暂停");

				} else {
					// Pausing keeps the player's position, so the next play resumes from there
					// while the poller is restarted.
					if (mMediaPlayer != null) {
						mMediaPlayer.pause();
						stopTimer();
						isplay = false;
						playorpausebutton.setImageResource(R.drawable.mr_play);
						playorpausetextview.setText("播放");

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		wakeLock.acquire();
		super.onResume();
	}

	@Override
	protected void onPause() {
		wakeLock.release();
		super.onPause();
	}
}
