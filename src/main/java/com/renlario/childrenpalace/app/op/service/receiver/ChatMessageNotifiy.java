/*
 * Turns an incoming chat message into a system notification. It acts only when the message is a
 * MessageInfo whose sender has both a FriendListVo and a MyFriendsVo row in the current user's
 * local database. The text is the friend's display name plus a suffix chosen by message type.
 * Tapping the notification opens ChatActivity for that friend.
 */
package com.renlario.childrenpalace.app.op.service.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.op.ui.ChatActivity;
import com.renlario.childrenpalace.app.op.vo.FriendListVo;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.op.vo.SNSMessage;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalDb;

/**
 * 聊天消息的通知
 */
public class ChatMessageNotifiy extends AbstractNotifiy{
	
	private static final String LOGTAG = "msgNotifiy";

	public ChatMessageNotifiy(SnsService context) {
		super(context);
	}
	
	@Override
	public void notifiy(SNSMessage message) {
		Logger.d(LOGTAG, "notify()...");
		// Other SNSMessage kinds are ignored, so nothing is shown for them.
		if(message instanceof MessageInfo) {
			MessageInfo msgInfo = (MessageInfo) message;
			UserInfoVo userInfo = getService().getUserInfoVo();
			String fuid =  msgInfo.getFromId();
			// The database is opened for the user held by the service, so friend lookups only see
			// that user's contacts.
			FinalDb finalDb = FinalFactory.createFinalDb(getService(), userInfo);
			FriendListVo flVo = finalDb.findById(fuid, FriendListVo.class);
			if(flVo != null){
				// The friend details are loaded separately by the same id and attached to the list
				// entry; if either lookup finds nothing, no notification is posted.
				flVo.setFriends(finalDb.findById(fuid, MyFriendsVo.class));
				MyFriendsVo friendsVo = flVo.getFriends();
				if(friendsVo != null) {
					String msg;
					// The user name is preferred; the nickname is used only when the user name is
					// null.
					if(friendsVo.getUserName() == null ) {
						msg = friendsVo.getNickName();
					} else {
						msg = friendsVo.getUserName();
					}
					// Types 1, 2 and 4 append a fixed label, and type 3 appends the message text;
					// for example, a friend named Li sending text type 3 "hi" gives "Li : hi". Any
					// other type leaves just the name.
					switch (msgInfo.getType()) {
					case 1:
						msg += " <发来图片>";
						break;
					case 2:
						msg += " <发来语音>";
						break;
					case 3:
						msg += " : " + msgInfo.getContent();
						break;
					case 4:
						msg += " <发来位置信息>";
						break;

					default:
						break;
					}
					Notification notification = new Notification();
					notification.icon = R.drawable.ic_childrenpalace;
					
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					
					// Auto-cancel removes the notification once the user taps it.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					notification.when = System.currentTimeMillis();
					
					Intent intent = new Intent(getService(), ChatActivity.class);
					intent.putExtra("data", friendsVo);
					// With no-history, ChatActivity is not kept on the back stack after the user
					// leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					// Request code is the sender id hash, so each sender's notification keeps its own
					// PendingIntent and FLAG_UPDATE_CURRENT only refreshes that sender's extra.
					PendingIntent contentIntent = PendingIntent.getActivity(getService(), msgInfo.getFromId().hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					
					notification.setLatestEventInfo(getService(), "你有新的聊天信息!", msg, contentIntent);
					
					// The notification id is the same sender hash, so a newer message from one
					// sender replaces that sender's earlier notification instead of stacking.
					getNotificationManager().notify(msgInfo.getFromId().hashCode(), notification);
				}
			}
		}
	}
}
