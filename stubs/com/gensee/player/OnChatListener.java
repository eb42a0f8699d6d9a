// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so Player never calls
// these.
package com.gensee.player;

public interface OnChatListener {
	void onChatWithPerson(long time, String fromId, int fromRole, String text, String richText, int msgType);

	void onChatWithPublic(long time, String fromId, int fromRole, String text, String richText, int msgType);

	void onMute(boolean isMute);

	void onRoomMute(boolean isMute);

	void onPublish(boolean isPublish);

	void onReconnection();
}
