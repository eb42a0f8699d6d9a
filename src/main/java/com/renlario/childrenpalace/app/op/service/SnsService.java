/*
 * onCreate wires the XmppManager, notifiers and an initial friend-list fetch to the logged-in
 * user. onStartCommand starts a background login when the service is neither logged in nor already
 * logging in. XmppManager passes incoming bodies to receive, which posts the work to the main
 * thread to parse, store and broadcast them. saveMessage is static so ChatActivity can record sent
 * messages through the same session logic.
 */
package com.renlario.childrenpalace.app.op.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.TranscodingUtil;
import com.renlario.childrenpalace.app.op.XmppManager;
import com.renlario.childrenpalace.app.op.adapter.FriendListAction;
import com.renlario.childrenpalace.app.op.service.receiver.ChatMessageNotifiy;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.receiver.Notifiy;
import com.renlario.childrenpalace.app.receiver.ReceiverType;
import com.renlario.childrenpalace.app.receiver.SystemNotifiy;
import com.renlario.childrenpalace.app.ui.NotifyActivity;
import com.renlario.childrenpalace.app.ui.PlayApplyNoticeActivity;
import com.renlario.childrenpalace.app.vo.AddFriendVo;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.MessageType;
import com.renlario.childrenpalace.app.vo.NotifiyVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.TogetherPlayApplyVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 消息推送服务：登录后由IndexTabActivity的定时器启动（未登录上聊天服务器时每次启动都重试），登出时停止。
 * 登录聊天服务器，收下单聊消息（存入消息与会话表）和通知（好友申请等存入tb_friend，活动报名存入tb_paly），再广播并提醒
 */
public class SnsService extends Service {
	public static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.sns.notify.xino.ACTION_NOTIFY_CHAT_MESSAGE";
	public static final String ACTION_NOTIFY_SYSTEM_MESSAGE = "com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE";

	private UserInfoVo userInfoVo;
	private XmppManager xmppManager;
	private Notifiy systemNotifiy;
	private Notifiy chatMessageNotifiy;
	/**
	 * Created when the service is constructed on the main thread, so every receive job runs there
	 * one at a time.
	 */
	private Handler handler = new Handler();
	/**
	 * Prevents a second login thread when onStartCommand is called again while a login is still in
	 * progress.
	 */
	private boolean logging;

	@Override
	public void onCreate() {
		super.onCreate();
		PeibanApplication application = (PeibanApplication) getApplication();
		// The user is captured once, and the login and database calls below all use this snapshot.
		userInfoVo = getUserInfoVo();
		xmppManager = new XmppManager(this);
		application.setXmppManager(xmppManager);
		application.setFriendListAction(new FriendListAction(getBaseContext(), userInfoVo, null));
		systemNotifiy = new SystemNotifiy(this);
		chatMessageNotifiy = new ChatMessageNotifiy(this);
		new SNSGroupManager(xmppManager);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command checks again, so a failed login is retried the next time the service
		// is started.
		if (!logging && !xmppManager.isAuthenticated()) {
			logging = true;
			new Thread(new Runnable() {
				public void run() {
					xmppManager.login(userInfoVo.getUserId(), userInfoVo.getPassword());
					// Cleared whatever the result, so the next start can try again after a
					// failure.
					logging = false;
				}
			}, "xmpp-login").start();
		}
		// START_STICKY asks the system to recreate the service if it is killed, which runs
		// onStartCommand again and therefore logs in again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sendBroadcast(new Intent("com.sns.xino.service.ACTION_SERVICE_STOP"));
		// disconnect does network work, so it runs on its own thread and may finish after
		// onDestroy returns.
		new Thread(new Runnable() {
			public void run() {
				xmppManager.disconnect();
			}
		}, "xmpp-logout").start();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started and stopped only, never bound.
		return null;
	}

	public UserInfoVo getUserInfoVo() {
		return ((PeibanApplication) getApplication()).getUserInfoVo();
	}

	public static void actionStopService(Context ctx) {
		Intent intent = new Intent(ctx, SnsService.class);
		ctx.stopService(intent);
	}

	/**
	 * 收到的消息（聊天线程调用）：单聊消息是MessageInfo，其它是通知NotifiyVo，都是JSON
	 */
	public void receive(final boolean chat, final String body) {
		// Moves the work off the connection thread, so database writes, broadcasts and
		// notifications all happen on the main thread.
		handler.post(new Runnable() {
			public void run() {
				FinalDb finalDb = FinalFactory.createFinalDb(SnsService.this, userInfoVo);
				if (chat) {
					MessageInfo msg = JSON.parseObject(body, MessageInfo.class);
					// pullTime records when this device received the message. The sender's
					// sendTime is kept.
					msg.setPullTime(String.valueOf(System.currentTimeMillis()));
					// true makes the session's unread count go up by one.
					SessionList sessionList = saveMessage(finalDb, msg, msg.getFromId(), true);
					if (finalDb.findById(msg.getFromId(), CustomerVo.class) == null) {
						// 会话列表还没有资料（CustomerVo）的好友，如登录后才加的：重取好友列表，存好后刷新会话列表
						((PeibanApplication) getApplication()).setFriendListAction(new FriendListAction(getBaseContext(), userInfoVo,
								new ClientAjaxCallback() {
									@Override
									public void onSuccess(String t) {
										sendBroadcast(new Intent(ReceiverType.ACTION_FRIENDED));
									}
								}));
					}
					Intent intent = new Intent(ACTION_NOTIFY_CHAT_MESSAGE);
					intent.putExtra("extras_session", sessionList);
					intent.putExtra("extras_message", msg);
					sendBroadcast(intent);
					chatMessageNotifiy.notifiy(msg);
				} else {
					NotifiyVo notifiyVo = JSON.parseObject(body, NotifiyVo.class);
					if (NotifyActivity.isFitType(notifiyVo.getType())) {
						AddFriendVo friendVo = JSON.parseObject(TranscodingUtil.showData(notifiyVo.getContent()),
								AddFriendVo.class);
						// The notification's id and type replace any found in the decoded content,
						// so each stored row matches its notification.
						friendVo.setId(notifiyVo.getId());
						friendVo.setType(notifiyVo.getType());
						friendVo.setReadStatus("UNREAD");
						friendVo.setStatus("同意");
						// Delete then save by id means a repeated notification replaces its row.
						// Read status is reset to UNREAD each time.
						finalDb.deleteById(AddFriendVo.class, friendVo.getId());
						finalDb.save(friendVo);
					} else if (PlayApplyNoticeActivity.isFitType(notifiyVo.getType())) {
						TogetherPlayApplyVo playVo = JSON.parseObject(TranscodingUtil.showData(notifiyVo.getContent()),
								TogetherPlayApplyVo.class);
						playVo.setId(notifiyVo.getId());
						playVo.setType(notifiyVo.getType());
						playVo.setReadStatus("UNREAD");
						playVo.setStatus("同意");
						finalDb.deleteById(TogetherPlayApplyVo.class, playVo.getId());
						finalDb.save(playVo);
					}
					Intent intent = new Intent(ACTION_NOTIFY_SYSTEM_MESSAGE);
					intent.putExtra("extras_message", notifiyVo);
					sendBroadcast(intent);
					// Two broadcasts go out: one carries the notification itself, and one tells
					// notice lists to reload.
					sendBroadcast(new Intent(ReceiverType.ACTION_REFRESH_NOTICE));
					systemNotifiy.notifiy(notifiyVo);
				}
			}
		});
	}

	/**
	 * 保存一条新消息并更新它的会话（fuid：好友ID或“房间名@conference”；没有会话时新建），返回该会话
	 * @param unread 收到的消息计入未读数
	 */
	public static SessionList saveMessage(FinalDb finalDb, MessageInfo msg, String fuid, boolean unread) {
		// There is at most one session per fuid. It is looked up by fuid, and the first match is
		// used.
		List<SessionList> sessionLists = finalDb.findAllByWhere(SessionList.class, "fuid=?", fuid);
		SessionList sessionList;
		if (sessionLists.isEmpty()) {
			sessionList = new SessionList();
			sessionList.setFuid(fuid);
			sessionList.setCreateTime(System.currentTimeMillis());
			// saveBindId writes the generated id back into the object, which the message row below
			// needs as its sessionId.
			finalDb.saveBindId(sessionList);
		} else {
			sessionList = sessionLists.get(0);
		}
		// Non-text types get a fixed summary in the session list instead of their raw content,
		// which for these types is not readable text.
		switch (msg.getType()) {
		case MessageType.PICTURE:
			sessionList.setLastContent("图片");
			break;
		case MessageType.VOICE:
			sessionList.setLastContent("语音");
			break;
		case MessageType.MAP:
			sessionList.setLastContent("位置信息");
			break;
		default:
			sessionList.setLastContent(msg.getContent());
			break;
		}
		if (unread) {
			// For example, a session holding 2 unread messages goes to 3 on a received message,
			// and stays at 2 on a sent one.
			sessionList.setNotReadNum(sessionList.getNotReadNum() + 1);
		}
		sessionList.setUpdateTime(System.currentTimeMillis());
		finalDb.update(sessionList);
		msg.setId(0); // 总是新的一行（收到的消息带着对方的行号）
		// Links the message to its session. Screens load a conversation by this sessionId.
		msg.setSessionId(sessionList.getId());
		finalDb.saveBindId(msg);
		return sessionList;
	}
}
