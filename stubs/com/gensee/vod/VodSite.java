// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so every call does
// nothing: getVodObject finds no recording and the listener is never called back.
package com.gensee.vod;

import java.util.List;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;

public class VodSite {
	public VodSite(Context context) {
	}

	/** The app passes null as the second argument. */
	public static void init(Context context, Object callback) {
	}

	public static void release() {
	}

	public void setVodListener(OnVodListener listener) {
	}

	public void getVodObject(InitParam initParam) {
	}

	public interface OnVodListener {
		void onVodObject(String vodId);

		void onVodDetail(VodObject vodObject);

		void onVodErr(int errCode);

		void onChatHistory(String vodId, List<ChatMsg> msgs, int pageIndex, boolean more);

		void onQaHistory(String vodId, List<QAMsg> msgs, int pageIndex, boolean more);
	}
}
