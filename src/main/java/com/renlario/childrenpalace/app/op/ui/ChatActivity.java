/*
 * One chat screen for one friend. onCreate resolves the friend from the intent, loads the stored
 * conversation and marks it read, and then listens for SnsService's chat broadcast. sendText sends
 * a JSON MessageInfo over the shared XMPP connection and stores it through SnsService.saveMessage,
 * so sent and received messages end up in the same session table. MessageAdapter chooses the
 * bubble layout by sender.
 */
package com.renlario.childrenpalace.app.op.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.EmojiUtil;
import com.renlario.childrenpalace.app.common.TextdescTool;
import com.renlario.childrenpalace.app.op.XmppManager;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.vo.MessageType;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.SessionList;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 单聊：好友由 extra "myFriendsVo"（或通知带来的 "data"）给出；"urlString" 是要分享给好友的文字，
 * 先填进输入框，发出后以 RESULT_OK 返回
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Matches "emoji_" followed by up to three digits, and is used to turn emoji codes in text
	 * into images.
	 */
	private static final String EMOJIREX = "emoji_[\\d]{0,3}";

	@ViewInject(id = R.id.chat_main_list_msg)
	private ListView listMsg;
	@ViewInject(id = R.id.chat_box_edit_keyword)
	private EditText editContent;
	@ViewInject(id = R.id.chat_box_btn_send)
	private Button btnSend;

	private MyFriendsVo friendsVo;
	private String userId;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		// The friend must be resolved before baseInit, which uses its name and ID.
		friendsVo = getFriend();
		userId = getUserInfoVo().getUserId();
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setTitleBack();
		SetTitleName(friendsVo.getNickName());
		adapter = new MessageAdapter();
		listMsg.setAdapter(adapter);
		String urlString = getIntent().getStringExtra("urlString");
		if (!TextUtils.isEmpty(urlString)) {
			editContent.setText(urlString);
		}
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		// Looks up the session by the friend's user ID, the same key SnsService.saveMessage uses.
		List<SessionList> sessionLists = getFinalDb().findAllByWhere(SessionList.class, "fuid=?", friendsVo.getUserId());
		if (!sessionLists.isEmpty()) {
			SessionList sessionList = sessionLists.get(0);
			adapter.addList(getFinalDb().findAllByWhere(MessageInfo.class, "sessionId=?", String.valueOf(sessionList.getId())));
			// Opening the chat resets the unread count to zero.
			readSession(sessionList);
		}
		// Scrolls to the newest message.
		listMsg.setSelection(adapter.getCount());
		// Registered here and unregistered in onDestroy, so new messages reach the screen while it
		// exists.
		registerReceiver(receiver, new IntentFilter(SnsService.ACTION_NOTIFY_CHAT_MESSAGE));
	}

	/**
	 * 聊天的好友
	 */
	protected MyFriendsVo getFriend() {
		MyFriendsVo friend = (MyFriendsVo) getIntent().getSerializableExtra("myFriendsVo");
		// Falls back to the "data" extra when "myFriendsVo" is absent. If both are missing, the
		// result is null and baseInit fails on it.
		return friend != null ? friend : (MyFriendsVo) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 发送文本：空白内容不发送，未连上聊天服务器时不发送
	 */
	private void sendText() {
		String content = editContent.getText().toString();
		// Content that is only whitespace is rejected. Otherwise the text is sent untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			showToast("不能发送空白消息");
			return;
		}
		XmppManager xmppManager = getChildrenPalaceApplication().getXmppManager();
		// The manager is null until SnsService has been created.
		if (xmppManager == null || !xmppManager.isAuthenticated()) {
			showToast("正在连接聊天服务器！");
			return;
		}
		MessageInfo msg = new MessageInfo();
		msg.setFromId(userId);
		msg.setToId(friendsVo.getUserId());
		msg.setType(MessageType.TEXT);
		msg.setContent(content);
		msg.setSendTime(MessageType.timeUid());
		// A sent message's pullTime is its sendTime, because there is no receive step on this
		// side.
		msg.setPullTime(msg.getSendTime());
		msg.setSendState(1);
		XMPPConnection connection = xmppManager.getConnection();
		// The address is the friend's ID followed by the connection's service name. The chat type
		// makes the friend's XmppManager treat it as a chat message.
		Message message = new Message(friendsVo.getUserId() + "@" + connection.getServiceName(), Message.Type.chat);
		// The body is the whole MessageInfo as JSON, which SnsService.receive parses back on the
		// other side.
		message.setBody(JSON.toJSONString(msg));
		connection.sendPacket(message);
		// false means a sent message does not raise the unread count. saveMessage also assigns msg
		// a new id and sessionId before it is shown below.
		SnsService.saveMessage(getFinalDb(), msg, friendsVo.getUserId(), false);
		editContent.setText("");
		adapter.addObject(msg);
		listMsg.setSelection(adapter.getCount());
		// Reports RESULT_OK after every successful send, including the send of shared "urlString"
		// text.
		setResult(Activity.RESULT_OK);
	}

	/**
	 * 会话已读
	 */
	private void readSession(SessionList sessionList) {
		sessionList.setNotReadNum(0);
		getFinalDb().update(sessionList);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MessageInfo msg = (MessageInfo) intent.getSerializableExtra("extras_message");
			// Only messages from this friend are shown here. SnsService has already stored every
			// message before broadcasting.
			if (msg != null && friendsVo.getUserId().equals(msg.getFromId())) {
				// The broadcast session already counts this message as unread, and resetting it
				// here clears that count because the message is being viewed.
				readSession((SessionList) intent.getSerializableExtra("extras_session"));
				adapter.addObject(msg);
				listMsg.setSelection(adapter.getCount());
			}
		}
	};

	class MessageAdapter extends ObjectBaseAdapter<MessageInfo> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageInfo msg = getItem(position);
			// Messages whose fromId is the current user use the "me" layout and the user's own
			// nickname.
			boolean mine = userId.equals(msg.getFromId());
			// convertView is not reused, and each row inflates whichever of the two layouts fits
			// its sender.
			View view = LayoutInflater.from(ChatActivity.this).inflate(
					mine ? R.layout.xmpp_talk_me : R.layout.xmpp_talk_other, parent, false);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView content = (TextView) view.findViewById(R.id.content);
			name.setText(mine ? getUserInfoVo().getNickName() : friendsVo.getNickName());
			// Adds the formatted send time in parentheses after the content, then replaces emoji
			// codes that match EMOJIREX.
			content.setText(EmojiUtil.getExpressionString(ChatActivity.this, msg.getContent() + "("
					+ TextdescTool.getTimeEx(msg.getSendTime()) + ")", EMOJIREX));
			return view;
		}
	}
}
