/*
 * Plays an on-demand video through a VODPlayer in a full-screen activity, with a seek bar, a
 * play/pause button and elapsed and total time labels. Each player callback becomes a Message
 * posted to myHandler, which updates the widgets and the playback flags on the thread that built
 * the activity. For authority "2" or "3" with a positive freeTime, a position past freeTime
 * seconds pauses playback and asks for a token or shows a sign-up notice. The player is released
 * at most once, from a back press, a logout broadcast or onDestroy.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.media.VODPlayer;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSVideoView;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;

import java.lang.reflect.Field;
import java.util.List;

public class FindVodPlayActivity extends Activity implements VODPlayer.OnVodPlayListener {
	private static final String TAG = "FindVodPlayActivity";
	private GSVideoView mGSVideoView;
	private VODPlayer mGSOLPlayer;
	private SeekBar mSeekBarPlayViedo;
	private ImageButton mPauseScreenplay;
	private TextView mNowTimeTextview, mAllTimeTextView;
	private String vodIdOrLocalPath;
	/**
	 * Set when the user starts dragging the seek bar so position updates stop moving the thumb;
	 * the next seek callback clears it.
	 */
	private boolean isTouch = false;
	/**
	 * 0 means playing and 1 means paused or stopped; the play/pause button branches on it.
	 */
	private int VIEDOPAUSEPALY = 0;
	private LinearLayout seeklayout;
	/**
	 * True after playback stops; the next play must call play() again rather than resume(), and
	 * MSG_ON_INIT then seeks to position.
	 */
	private Boolean isEnd = false;
	/**
	 * Milliseconds picked on the seek bar after playback ended, applied once the restarted item
	 * reports init.
	 */
	private int position = 0;
	private static final String DURATION = "DURATION";
	private static final int DURITME = 2000;
	private RelativeLayout progressrelayout;

	interface MSG {
		int MSG_ON_INIT = 1;
		int MSG_ON_STOP = 2;
		int MSG_ON_POSITION = 3;
		int MSG_ON_VIDEOSIZE = 4;
		int MSG_ON_PAGE = 5;
		int MSG_ON_SEEK = 6;
		int MSG_ON_AUDIOLEVEL = 7;
		int MSG_ON_ERROR = 8;
		int MSG_ON_PAUSE = 9;
		int MSG_ON_RESUME = 10;
		int MSG_ON_FREEEND = 11;
	}

	/**
	 * Free preview length in seconds from the intent; 0 turns the limit off.
	 */
	private int freeTime;
	private String attendeeToken;
	/**
	 * "2" asks for a token at the free limit and "3" shows a sign-up notice; other values have no
	 * limit.
	 */
	private String authority;
	private AlertDialog.Builder builder = null;
	private boolean released = false;

	@SuppressLint("HandlerLeak")
	protected Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG.MSG_ON_INIT:
				Bundle mbundle = msg.getData();
				int duration = mbundle.getInt(DURATION);
				mSeekBarPlayViedo.setMax(duration);
				VIEDOPAUSEPALY = 0;
				// A replay started after the end jumps to the saved position, e.g. a drag to 30000
				// after the end gives seekTo(30000) here.
				if (isEnd) {
					mGSOLPlayer.seekTo(position);
					isEnd = false;
				}
				// The seek bar keeps milliseconds and the label shows seconds, e.g. 3725000
				// becomes 3725 and then "01:02:05".
				duration = duration / 1000;
				GenseeLog.i(TAG, "MSG_ON_INIT duration = " + duration);
				mAllTimeTextView.setText(getTime(duration));
				mPauseScreenplay.setImageResource(R.drawable.pause);
				// Hides the loading overlay that is shown whenever play() is called.
				progressrelayout.setVisibility(View.GONE);
				break;
			case MSG.MSG_ON_STOP:
				isEnd = true;
				VIEDOPAUSEPALY = 1;
				// Brings the controls back so the play button can be reached after the end.
				if (seeklayout.getVisibility() == View.GONE)
					seeklayout.setVisibility(View.VISIBLE);
				mPauseScreenplay.setImageResource(R.drawable.play);
				break;
			case MSG.MSG_ON_POSITION:
				// While the user drags, position updates are dropped so the thumb stays under the
				// finger.
				if (isTouch) {
					return;
				}
				// falls through: position and seek updates share the progress display
			case MSG.MSG_ON_SEEK:
				// A seek result ends the drag state, so later position updates move the bar again.
				isTouch = false;
				int pos = (Integer) msg.obj;
				mSeekBarPlayViedo.setProgress(pos);
				pos = pos / 1000;
				mNowTimeTextview.setText(getTime(pos));
				break;
			case MSG.MSG_ON_FREEEND:
				// Playback is paused first, so it stays paused until a correct token resumes it.
				mGSOLPlayer.pause();
				if (authority.equals("2")) {
					PutAttendeeToken();
				} else if (authority.equals("3")) {
					FreeEnd();
				}
				break;
			case MSG.MSG_ON_ERROR:
				int errcode = (Integer) msg.obj;
				// Codes 1 to 5 each show a failure toast for play, pause, resume, stop or progress
				// change; any other code is ignored.
				switch (errcode) {
				case 1:
					Toast.makeText(getApplicationContext(), "播放失败",
							DURITME).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "暂停失败",
							DURITME).show();
					break;
				case 5:
					Toast.makeText(getApplicationContext(), "进度变化失败",
							DURITME).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "恢复失败",
							DURITME).show();
					break;
				case 4:
					Toast.makeText(getApplicationContext(), "停止失败",
							DURITME).show();
					break;
				default:
					break;
				}
				break;
			case MSG.MSG_ON_PAUSE:
				VIEDOPAUSEPALY = 1;
				mPauseScreenplay.setImageResource(R.drawable.play);
				break;
			case MSG.MSG_ON_RESUME:
				VIEDOPAUSEPALY = 0;
				mPauseScreenplay.setImageResource(R.drawable.pause);
				break;
			case MSG.MSG_ON_VIDEOSIZE:
			case MSG.MSG_ON_PAGE:
			case MSG.MSG_ON_AUDIOLEVEL:
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Turns seconds into zero-padded HH:MM:SS; hours are not capped, so 360000 gives "100:00:00".
	 */
	private String getTime(int time) {
		StringBuilder sBuilder = new StringBuilder();
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 3600 % 60;
		sBuilder.append(String.format("%02d", hour));
		sBuilder.append(":");
		sBuilder.append(String.format("%02d", minute));
		sBuilder.append(":");
		sBuilder.append(String.format("%02d", second));
		return sBuilder.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake during playback; the title feature is requested before
		// setContentView, as the platform requires.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_vodplay);

		mGSVideoView = (GSVideoView) findViewById(R.id.gsvideoview);
		mSeekBarPlayViedo = (SeekBar) findViewById(R.id.seekbarpalyviedo);
		mPauseScreenplay = (ImageButton) findViewById(R.id.pauseresumeplay);
		mNowTimeTextview = (TextView) findViewById(R.id.palynowtime);
		mAllTimeTextView = (TextView) findViewById(R.id.palyalltime);
		seeklayout = (LinearLayout) findViewById(R.id.seeklayout);
		progressrelayout = (RelativeLayout) findViewById(R.id.progressrelayout);
		// initPlayer reads the intent and starts playback, and it may call finish() when the play
		// parameter is missing.
		registerRecevier();
		initPlayer();
		addLisener();

	}

	@Override
	public void onBackPressed() {
		release();
		super.onBackPressed();
	}

	private void addLisener() {
		mGSVideoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (seeklayout.getVisibility() == View.GONE) {
					seeklayout.setVisibility(View.VISIBLE);
				} else {
					seeklayout.setVisibility(View.GONE);
				}
			}
		});
		mPauseScreenplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// After the end the item is replayed from the start with play() and the overlay is
				// shown; otherwise a paused item is resumed.
				if (VIEDOPAUSEPALY == 0) {
					mGSOLPlayer.pause();
				} else if (VIEDOPAUSEPALY == 1) {
					if (isEnd) {
						isEnd = false;
						mGSOLPlayer.play(vodIdOrLocalPath, FindVodPlayActivity.this, "");
						progressrelayout.setVisibility(View.VISIBLE);
					} else {
						mGSOLPlayer.resume();
					}
				}
			}
		});
		mSeekBarPlayViedo
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekbar) {
						if (mGSOLPlayer != null) {
							int pos = seekbar.getProgress();
							Logger.v("xdyLog.Show", "isEnd:"+String.valueOf(isEnd));
							GenseeLog.d(TAG, "onStopTrackingTouch pos = " + pos);
							// A stopped player cannot seek, so the target is saved and play()
							// restarts the item; MSG_ON_INIT then applies it.
							if (isEnd) {
								position = pos;
								mGSOLPlayer.play(vodIdOrLocalPath, FindVodPlayActivity.this, "");
								progressrelayout.setVisibility(View.VISIBLE);
							} else {
								mGSOLPlayer.seekTo(pos);
							}
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						isTouch = true;
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
					}
				});
	}

	private void initPlayer() {
		// "play_param" is required; a missing freeTime defaults to 0, which turns the limit off.
		vodIdOrLocalPath = getIntent().getStringExtra("play_param");
		freeTime = getIntent().getIntExtra("freeTime", 0);
		authority = getIntent().getStringExtra("authority");
		attendeeToken = getIntent().getStringExtra("attendeeToken");
		Logger.v(TAG, "vodIdOrLocalPath:" + vodIdOrLocalPath + " freeTime:" + freeTime 
				+ " authority:" + authority);
		if (vodIdOrLocalPath == null) {
			Toast.makeText(this, "点播数据异常", 0).show();
			finish();
		} else {
			// Guards against building a second player if this runs again.
			if (mGSOLPlayer == null) {
				mGSVideoView.setRenderMode(GSVideoView.RenderMode.RM_FILL_CENTER_CROP);
				mGSOLPlayer = new VODPlayer();
				mGSOLPlayer.setGSVideoView(mGSVideoView);
				mGSOLPlayer.play(vodIdOrLocalPath, this, "");
				progressrelayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onInit(int result, boolean videoExist, int duration,
			List<DocInfo> docs) {
		Message message = new Message();
		// 1 equals MSG_ON_INIT; the duration goes in the bundle under DURATION, and the handler
		// does not read the docs list.
		message.what = 1;
		message.obj = docs;
		Bundle mBundle = new Bundle();
		mBundle.putInt(DURATION, duration);
		message.setData(mBundle);
		myHandler.sendMessage(message);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCaching(boolean arg0) {

	}

	@Override
	public void onChat(List<ChatMsg> arg0) {
	}

	@Override
	public void onPlayStop() {
		myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_STOP, 0));
	}

	@Override
	public void onPosition(int position) {
		if (authority.equals("2") || authority.equals("3")) {
			// Milliseconds are cut to whole seconds before the comparison, e.g. with freeTime 300
			// a position of 300999 gives 300 and still updates, while 301000 gives 301 and
			// triggers the limit.
			if((position / 1000) > freeTime && freeTime > 0){
				Logger.v(TAG, "onPosition pos = " + position);
				myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_FREEEND, position));
			}else{
				Logger.v(TAG, "onPosition pos = " + position);
				myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_POSITION, position));
			}
		}else{
			Logger.v(TAG, "onPosition pos = " + position);
			myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_POSITION, position));
		}

	}

	@Override
	public void onVideoSize(int videoW, int videoH, int aspRatio) {
		myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_VIDEOSIZE, 0));
	}

	@Override
	public void onSeek(int position) {
		// The display updates first, then the limit is checked, so a seek past the free time also
		// triggers the prompt.
		myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_SEEK, position));
		if (authority.equals("2") || authority.equals("3")) {
			if((position / 1000) > freeTime && freeTime > 0){
				Logger.v(TAG, "onPosition pos = " + position);
				myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_FREEEND, position));
			}
		}
	}

	@Override
	public void onAudioLevel(int level) {
		myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_AUDIOLEVEL,
				level));
	}

	@Override
	public void onError(int code) {
		myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_ERROR, code));
	}

	@Override
	public void onPlayPause() {
		myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_PAUSE, 0));
	}

	@Override
	public void onPlayResume() {
		myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_RESUME, 0));
	}

	@Override
	public void onPageSize(int width, int height,int rotation) {
		myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_PAGE, width));
	}

	@Override
	public void onVideoStart() {

	}

	private void stopPlay() {
		if (mGSOLPlayer != null) {
			mGSOLPlayer.stop();
		}
	}

	/**
	 * The flag makes repeat calls from back press, logout and onDestroy do nothing; the player is
	 * stopped before it is released.
	 */
	private void release() {
		if (released) {
			return;
		}
		released = true;
		stopPlay();

		if (null != mGSOLPlayer) {
			mGSOLPlayer.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a back press the player is already released, and the flag skips it here; the
		// receiver is always unregistered.
		release();
		unregisterRecevier();
	}

	private void FreeEnd(){
		// Not cancelable, so the only way out is the OK button, which leaves through onBackPressed
		// and releases the player.
		builder = new AlertDialog.Builder(this).setTitle("报名后才能继续观看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void PutAttendeeToken(){
		final EditText edit = new EditText(this);
		// A dialog that cannot be cancelled, offering token entry, confirm and cancel.
		builder = new AlertDialog.Builder(this).setTitle("请输入口令").setIcon(android.R.drawable.ic_dialog_info).setView(edit).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String mInputToken = edit.getText().toString();
				if (mInputToken.equals(attendeeToken)) {
					InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					// 99999 seconds, about 27.7 hours, lifts the free limit for the rest of this
					// session.
					freeTime = 99999;
					try {
						// Sets the private mShowing field on the dialog's superclass through
						// reflection before dismiss(); if that fails the error is only printed and
						// playback still resumes.
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为true，表示对话框已显示
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mGSOLPlayer.resume();
				}else{
					try {
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，表示对话框已关闭
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// On a wrong token playback stays paused, and the user can try again or
					// cancel.
					Toast.makeText(getApplicationContext(), "口令错误！", DURITME).show();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves the activity and releases the player.
				onBackPressed();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getAction();
			// After a logout the player is released and the activity is closed.
			if ("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH".equals(id)) {//退出登录
				Logger.v("xdyLog.Login", "注销成功，退出点播");
				release();
				finish();
					}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as the
	 * activity.
	 */
	private void registerRecevier(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.action.childrenpalace.ACTION_LOGIN_OUT_FINISH");
		registerReceiver(refreshUiReceiver,intentFilter);
	}

	private void unregisterRecevier(){
		unregisterReceiver(refreshUiReceiver);
	}
}
