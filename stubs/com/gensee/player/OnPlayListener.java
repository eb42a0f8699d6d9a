// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so Player never calls
// these; the two live screens implement them.
package com.gensee.player;

import com.gensee.entity.UserInfo;

public interface OnPlayListener {
	void onJoin(int result);

	void onLeave(int reason);

	void onUserJoin(UserInfo userInfo);

	void onUserLeave(UserInfo userInfo);

	void onUserUpdate(UserInfo userInfo);

	void onReconnecting();

	void onRosterTotal(int total);

	void onSubject(String subject);

	void onPublicMsg(long userId, String msg);

	void onErr(int errCode);

	void onVideoBegin();

	void onVideoEnd();

	void onVideoSize(int width, int height, boolean isAs);

	void onCaching(boolean isCaching);

	void onAudioLevel(int level);

	void onDocSwitch(int docType, String docName);

	void onPageSize(int pos, int width, int height);

	void onFileShare(int cmd, String fileName, String fileUrl);

	void onFileShareDl(int cmd, String fileName, String fileUrl);

	void onInvite(int type, boolean isOpen);

	void onLiveText(String language, String text);

	void onLottery(int cmd, String info);

	void onMicNotify(int notify);

	void onPublish(boolean isPublish);

	void onRollcall(int timeout);
}
