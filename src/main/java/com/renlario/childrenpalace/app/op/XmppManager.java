/*
 * Owns the XMPP connection for SnsService. login connects, attaches a connection listener and a
 * message listener, and authenticates. Each state change is saved through XmppTypeManager and
 * broadcast as ACTION_CONNECT_CHANGE. Message packets that have a body go to SnsService.receive,
 * and an error close caused by a "conflict" stream error opens a notice activity on the main
 * thread.
 */
package com.renlario.childrenpalace.app.op;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renlario.childrenpalace.app.Constants;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.op.XmppTypeManager.XmppType;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.ui.OtherLoginTipActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;

/**
 * XMPP连接管理：持有SnsService与它建立的连接。
 * 连接状态存入XmppTypeManager并以ACTION_CONNECT_CHANGE广播（extra_change）；
 * 收到的单聊消息与通知交给SnsService；同一账号在别处登录（流错误conflict）时打开OtherLoginTipActivity
 */
public class XmppManager {
	private static final String TAG = "XmppManager";
	public static final String ACTION_CONNECT_CHANGE = "com.sns.xino.childrenpalace.service.ACTION_CONNECT_CHANGE";

	private SnsService snsService;
	private XMPPConnection connection;
	/**
	 * Persists the latest state string, so components that start later can read it without waiting
	 * for a broadcast.
	 */
	private XmppTypeManager typeManager;

	public XmppManager(SnsService snsService) {
		this.snsService = snsService;
		typeManager = new XmppTypeManager(snsService);
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public SnsService getSnsService() {
		return snsService;
	}

	public boolean isAuthenticated() {
		return connection != null && connection.isAuthenticated();
	}

	/**
	 * 连接并登录（耗时，在后台线程调用）。监听在登录前注册：离线消息在登录时到达
	 */
	public boolean login(String userId, String password) {
		// START is broadcast before the blocking connect, so the UI can show progress.
		changeType(XmppType.XMPP_STATE_START);
		// Each login replaces the field with a new connection, so a fresh connection starts
		// without listeners and both are added again below.
		connection = new XMPPConnection(new ConnectionConfiguration(Constants.ApiUrl.XMPP_HOST,
				Constants.ApiUrl.XMPP_POST));
		try {
			connection.connect();
			connection.addConnectionListener(connectionListener);
			connection.addPacketListener(messageListener, new PacketTypeFilter(Message.class));
			// Logs in with the resource "android".
			connection.login(userId, password, "android");
			changeType(XmppType.XMPP_STATE_AUTHENTICATION);
			return true;
		} catch (XMPPException e) {
			Logger.e(TAG, "登录聊天服务器失败", e);
			// Being connected at this point means the socket worked and authentication failed,
			// which gives AUTHERR. Otherwise the connect itself failed, which gives STOP.
			changeType(connection.isConnected() ? XmppType.XMPP_STATE_AUTHERR : XmppType.XMPP_STATE_STOP);
			connection.disconnect();
			return false;
		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
		// STOP is broadcast even when there was never a connection, so listeners always see a
		// final state.
		changeType(XmppType.XMPP_STATE_STOP);
	}

	/**
	 * Saves before broadcasting, so a receiver that reads XmppTypeManager gets the same value
	 * carried in "extra_change".
	 */
	private void changeType(String type) {
		typeManager.saveXmppType(type);
		Intent intent = new Intent(ACTION_CONNECT_CHANGE);
		intent.putExtra("extra_change", type);
		snsService.sendBroadcast(intent);
	}

	/**
	 * 单聊（chat）与通知（normal、headline）；没有正文的（如群邀请）不处理
	 */
	private PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			Message.Type type = message.getType();
			// Message types other than these three, such as groupchat and error, are dropped, as
			// are messages with an empty body.
			if (!TextUtils.isEmpty(message.getBody())
					&& (type == Message.Type.chat || type == Message.Type.normal || type == Message.Type.headline)) {
				// The boolean is true only for chat, which makes SnsService parse the body as a
				// MessageInfo rather than a NotifiyVo.
				snsService.receive(type == Message.Type.chat, message.getBody());
			}
		}
	};

	private ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// Any error close first reports REAUTH. The conflict case adds the notice on top of
			// that.
			changeType(XmppType.XMPP_STATE_REAUTH);
			StreamError error = e instanceof XMPPException ? ((XMPPException) e).getStreamError() : null;
			if (error != null && "conflict".equals(error.getCode())) {
				// 账号在另一台设备登录：提示并下线
				final Intent intent = new Intent(snsService, OtherLoginTipActivity.class);
				// loginTime is this device's current time as yyyy-MM-dd HH:mm, the moment the
				// conflict was noticed.
				intent.putExtra("loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The listener runs on a connection thread, so the activity start is posted to the
				// main looper. FLAG_ACTIVITY_NEW_TASK is needed because it starts from a Service
				// context.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						snsService.startActivity(intent);
					}
				});
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
			// A successful reconnection reports AUTHENTICATION again, clearing the REAUTH state
			// set above.
			changeType(XmppType.XMPP_STATE_AUTHENTICATION);
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	};
}
