/*
 * Removes stored chat messages from the per-user FinalDb, and for picture messages it also drops
 * the cached image from FinalBitmap.
 */
package com.renlario.childrenpalace.app;

import android.content.Context;

import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.vo.MessageType;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

/**
 * 聊天记录的本地管理
 */
public class SessionManager {
	private static final String TAG = "SessionManager";
	private FinalDb finalDb;
	private FinalBitmap finalBitmap;

	public SessionManager(FinalDb finalDb, FinalBitmap finalBitmap, Context context) {
		this.finalDb = finalDb;
		this.finalBitmap = finalBitmap;
	}

	/**
	 * 删除一条消息（图片消息同时清除其图片缓存），在后台线程调用
	 *
	 * @return 删除成功时返回 true
	 */
	public boolean delMsgDb(MessageInfo messageInfo) {
		try {
			finalDb.delete(messageInfo);
			// A picture message's content is used as the FinalBitmap cache key for its image.
			if (messageInfo.getType() == MessageType.PICTURE) {
				finalBitmap.clearCache(messageInfo.getContent());
			}
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "删除消息失败", e);
			return false;
		}
	}
}
