/*
 * Acts as a click listener for voice messages, holding at most one MediaPlayer and the one view
 * that is animating. Every click first stops whatever is playing, so a second tap on the same view
 * works as a stop toggle. Playback ends through stop, whether the sound finishes or another
 * message is tapped, which releases the player and resets the icon animation.
 */
package com.renlario.childrenpalace.app.action;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlario.childrenpalace.app.control.ReaderImpl;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.core.FileNameGenerator;

/**
 * 点击语音消息（View 的 tag 为 MessageInfo）播放其录音；再点正在播放的一条则停止。
 * 本地还没有录音文件时调用 down 下载
 */
public class AudioPlayListener implements View.OnClickListener {

	private Context context;
	private MediaPlayer player;
	private View playingView;

	public AudioPlayListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		MessageInfo msg = (MessageInfo) v.getTag();
		// Read before stop(), because stop clears playingView.
		boolean same = v == playingView;
		stop();
		if (same || msg == null) {
			return;
		}
		// The local file name is derived from the message content by FileNameGenerator, inside the
		// audio folder from ReaderImpl.
		File file = new File(ReaderImpl.getAudioPath(context),
				FileNameGenerator.generator(msg.getContent()));
		if (!file.exists()) {
			down(msg);
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
		} catch (IOException e) {
			// Releases the player that failed to prepare; playingView is already null here, so no
			// animation is touched.
			stop();
			Toast.makeText(context, "无法播放语音", Toast.LENGTH_SHORT).show();
			return;
		}
		// When playback finishes, the player is freed and the icon goes back to its first frame.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		playingView = v;
		animate(v, true);
		player.start();
	}

	/**
	 * 录音文件还不在本地
	 */
	public void down(MessageInfo msg) {
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playingView != null) {
			animate(playingView, false);
			playingView = null;
		}
	}

	private void animate(View v, boolean start) {
		if (v instanceof ImageView) {
			Drawable drawable = ((ImageView) v).getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animation = (AnimationDrawable) drawable;
				if (start) {
					animation.start();
				} else {
					animation.stop();
					// Returns the animation to its first frame, so a stopped icon does not freeze
					// mid-cycle.
					animation.selectDrawable(0);
				}
			}
		}
	}
}
