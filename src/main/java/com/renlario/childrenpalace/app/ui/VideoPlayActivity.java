/*
 * Streams the video named by the intent's "url" extra in a VideoView and shows a progress bar
 * until the player is prepared. Playback starts only from onPrepared. On a player error the bar is
 * hidden and a short toast appears instead. The back image finishes the activity.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.renlario.childrenpalace.R;

/**
 * 播放成长记录的视频（intent 的 "url"）
 */
public class VideoPlayActivity extends Activity {
	private VideoView videoView;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay_layout);
		videoView = (VideoView) findViewById(R.id.mSurfaceView);
		pb = (ProgressBar) findViewById(R.id.pb);
		((ImageView) findViewById(R.id.back_imageview)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pb.setVisibility(View.GONE);
				videoView.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				pb.setVisibility(View.GONE);
				Toast.makeText(VideoPlayActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so the VideoView does not show its
				// own error dialog.
				return true;
			}
		});
		// Setting the URI starts preparation, so the listeners above must already be attached to
		// catch the prepared and error events.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
	}
}
