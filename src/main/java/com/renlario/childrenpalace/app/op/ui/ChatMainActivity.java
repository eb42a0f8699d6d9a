/*
 * Lets the chat screen open from the session list by turning the passed customer into the friend
 * record that the inherited single-chat code works with.
 */
package com.renlario.childrenpalace.app.op.ui;

import com.renlario.childrenpalace.app.common.TextdescTool;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;

/**
 * 会话列表里一个会话的聊天：对方由 extra "data"（CustomerVo）给出，其余同单聊
 */
public class ChatMainActivity extends ChatActivity {

	@Override
	protected MyFriendsVo getFriend() {
		CustomerVo customerVo = (CustomerVo) getIntent().getSerializableExtra("data");
		MyFriendsVo friend = new MyFriendsVo();
		friend.setUserId(customerVo.getUid());
		// The name goes through TextdescTool instead of a raw field of the customer.
		friend.setNickName(TextdescTool.getCustomerName(customerVo));
		friend.setImgUrl(customerVo.getHead());
		return friend;
	}
}
