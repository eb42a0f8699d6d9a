// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so every call does
// nothing: join never joins and no listener is ever called back, so the live screen keeps waiting.
package com.gensee.player;

import android.content.Context;

import com.gensee.entity.InitParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

public class Player {
	public void join(Context context, InitParam initParam, OnPlayListener listener) {
	}

	public void leave() {
	}

	public void release(Context context) {
	}

	public void videoSet(boolean enable) {
	}

	public void setGSVideoView(GSVideoView videoView) {
	}

	public void setGSDocViewGx(GSDocViewGx docView) {
	}

	public void setOnChatListener(OnChatListener listener) {
	}

	/** Sends nothing; the app passes null as the third argument. */
	public void chatToPublic(String text, String richText, Object callback) {
	}
}
