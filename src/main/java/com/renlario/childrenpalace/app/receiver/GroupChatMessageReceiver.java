/*
 * Manages membership in one XMPP multi-user chat room through Smack. StartGroupChat builds the
 * MultiUserChat, attaches the packet listener and joins. Only after a successful join does it
 * register a broadcast receiver that forwards outgoing UI messages as JSON; stopGroupChat undoes
 * these steps. Incoming bodies are parsed as MessageInfo on the Smack thread and saved on the main
 * thread, after which the message and the updated session are broadcast. join reports every
 * attempt, successful or not, by broadcast.
 */
package com.renlario.childrenpalace.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.op.XmppManager;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.vo.SessionList;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 一个群聊房间：以“用户ID@服务名”为昵称进入房间，发送界面广播来的消息（ACTION_ADD_GROUP_SENDCHAT_房间名），
 * 收下房间的消息：存入消息与会话表（会话 fuid 为“房间名@conference”）并广播给界面
 */
public class GroupChatMessageReceiver {
	private static final String TAG = "GroupChatMessageReceiver";

	private XmppManager xmppManager;
	private MultiUserChat muc;
	private String room;
	private FinalDb finalDb;
	/**
	 * Handler on the main looper; saves triggered by incoming packets are posted here instead of
	 * running on the Smack listener thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public GroupChatMessageReceiver(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	/**
	 * 进入房间（还没有时建立），成功后开始收发
	 */
	public boolean StartGroupChat(String room) {
		this.room = room;
		SnsService service = xmppManager.getSnsService();
		// The database belongs to the current user and must exist before the listener can deliver
		// anything to save.
		finalDb = FinalFactory.createFinalDb(service, service.getUserInfoVo());
		muc = new MultiUserChat(xmppManager.getConnection(), room + "@conference."
				+ xmppManager.getConnection().getServiceName());
		// The listener is attached before join, so messages the room delivers during entry are
		// caught too.
		muc.addMessageListener(messageListener);
		// On failure the listener is detached and sendReceiver is never registered. stopGroupChat
		// unregisters it, so it expects a successful start.
		if (!join()) {
			muc.removeMessageListener(messageListener);
			return false;
		}
		service.registerReceiver(sendReceiver, new IntentFilter("ACTION_ADD_GROUP_SENDCHAT_" + room));
		return true;
	}

	public void reStartGroupChat() {
		// Rejoins with the existing MultiUserChat; the listener and receiver from StartGroupChat
		// stay in place, and the result is only broadcast.
		join();
	}

	public void stopGroupChat() {
		xmppManager.getSnsService().unregisterReceiver(sendReceiver);
		muc.removeMessageListener(messageListener);
		try {
			muc.leave();
		} catch (Exception e) {
			// 连接已断开
		}
	}

	/**
	 * 进入房间并广播结果（GROUP_LOGIN_CODE：1 成功，0 失败）；房间重发的历史消息靠去重只存一次
	 */
	private boolean join() {
		boolean joined;
		try {
			// Nickname is userId@serviceName. Password and history settings are null, and the wait
			// is Smack's global reply timeout.
			muc.join(xmppManager.getSnsService().getUserInfoVo().getUserId() + "@"
					+ xmppManager.getConnection().getServiceName(), null, null,
					SmackConfiguration.getPacketReplyTimeout());
			joined = true;
		} catch (Exception e) {
			Logger.e(TAG, "进入房间失败:" + room, e);
			joined = false;
		}
		Intent intent = new Intent("com.sns.push.xino.ACTION_GROUP_CHAT_LOGIN_STATUS");
		intent.putExtra("GROUP_LOGIN_CODE", joined ? 1 : 0);
		intent.putExtra("GROUP_LOGIN_GROUP_NAME", room);
		xmppManager.getSnsService().sendBroadcast(intent);
		return joined;
	}

	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra key extras_messae is used both to read the outgoing message and to return
			// it with its state.
			MessageInfo msg = (MessageInfo) intent.getSerializableExtra("extras_messae");
			try {
				muc.sendMessage(JSON.toJSONString(msg));
				// Send state 1 means the message was handed to the connection; 0 means sendMessage
				// threw. The UI learns the state from ACTION_GROUP_SEND_STATE_<room>.
				msg.setSendState(1);
			} catch (Exception e) {
				Logger.e(TAG, "群消息发送失败", e);
				msg.setSendState(0);
			}
			Intent state = new Intent("ACTION_GROUP_SEND_STATE_" + room);
			state.putExtra("extras_messae", msg);
			context.sendBroadcast(state);
		}
	};

	private PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			final String body = ((Message) packet).getBody();
			// Messages without a body are dropped.
			if (!TextUtils.isEmpty(body)) {
				final MessageInfo msg;
				try {
					// Bodies that are not MessageInfo JSON are logged and dropped, so no exception
					// reaches Smack's listener.
					msg = JSON.parseObject(body, MessageInfo.class);
				} catch (Exception e) {
					Logger.e(TAG, "群消息不是可解析的消息:" + room, e);
					return;
				}
				// Posting to the main thread keeps database writes and broadcasts on one thread,
				// in arrival order.
				handler.post(new Runnable() {
					public void run() {
						save(msg);
					}
				});
			}
		}
	};

	/**
	 * 已存过的（自己发的，或进房时重发的历史）不再存
	 */
	private void save(MessageInfo msg) {
		// A message is identified by the pair fromId and sendTime, so a second message from one
		// sender with the same sendTime is skipped.
		if (!finalDb.findAllByWhere(MessageInfo.class, "fromId=? and sendTime=?", msg.getFromId(), msg.getSendTime()).isEmpty()) {
			return;
		}
		// pullTime records the local receipt time as milliseconds in a string.
		msg.setPullTime(String.valueOf(System.currentTimeMillis()));
		// The session key is room@conference, without the service host used when joining.
		SessionList sessionList = SnsService.saveMessage(finalDb, msg, room + "@conference", true);
		Context context = xmppManager.getSnsService();
		Intent intent = new Intent("ACTION_GROUP_NEWS_MESSAGE_" + room);
		intent.putExtra("extras_message", msg);
		context.sendBroadcast(intent);
		// A second broadcast carries the updated session, so session lists can refresh apart from
		// the room screen.
		Intent session = new Intent(SnsService.ACTION_NOTIFY_CHAT_MESSAGE);
		session.putExtra("extras_session", sessionList);
		context.sendBroadcast(session);
	}
}
