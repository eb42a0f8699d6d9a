// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it. getVodObject answers its
// listener with onVodObject on a thread of its own, as the SDK does, giving as the recording the
// room the InitParam names; nothing else calls the listener back.
package com.gensee.vod;

import java.util.List;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;

public class VodSite {
	private OnVodListener listener;

	public VodSite(Context context) {
	}

	/** The app passes null as the second argument. */
	public static void init(Context context, Object callback) {
	}

	public static void release() {
	}

	public void setVodListener(OnVodListener listener) {
		this.listener = listener;
	}

	public void getVodObject(final InitParam initParam) {
		new Thread(new Runnable() {
			public void run() {
				listener.onVodObject(initParam.getLiveId());
			}
		}).start();
	}

	public interface OnVodListener {
		void onVodObject(String vodId);

		void onVodDetail(VodObject vodObject);

		void onVodErr(int errCode);

		void onChatHistory(String vodId, List<ChatMsg> msgs, int pageIndex, boolean more);

		void onQaHistory(String vodId, List<QAMsg> msgs, int pageIndex, boolean more);
	}
}
