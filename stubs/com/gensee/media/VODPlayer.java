// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so every call does
// nothing: play never plays and the listener is never called back.
package com.gensee.media;

import java.util.List;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.view.GSVideoView;

public class VODPlayer {
	public void play(String vodIdOrLocalPath, OnVodPlayListener listener, String password) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void stop() {
	}

	public void seekTo(int position) {
	}

	public void release() {
	}

	public void setGSVideoView(GSVideoView videoView) {
	}

	public interface OnVodPlayListener {
		void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docs);

		void onPlayStop();

		void onPlayPause();

		void onPlayResume();

		void onPosition(int position);

		void onSeek(int position);

		void onVideoSize(int width, int height, int ratio);

		void onVideoStart();

		void onPageSize(int width, int height, int rotation);

		void onAudioLevel(int level);

		void onCaching(boolean isCaching);

		void onChat(List<ChatMsg> msgs);

		void onError(int errCode);
	}
}
