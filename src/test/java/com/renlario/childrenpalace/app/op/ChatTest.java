package com.renlario.childrenpalace.app.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.op.ui.ChatActivity;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import net.tsz.afinal.FinalDb;
import xmppserver.XmppServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private static XmppServer xmpp;

	@BeforeClass
	public static void servers() throws Exception {
		xmpp = XmppServer.start(5333);
		XmppServer.addAccount("1001", "pwa");
		XmppServer.addAccount("1002", "pwb");
	}

	@AfterClass
	public static void stop() {
		xmpp.stop();
	}

	@Test
	public void textSentByOneIsStoredAndShownByTheOther() throws Exception {
		final UserInfoVo a = user("1001", "pwa", "妈妈A");
		final UserInfoVo b = user("1002", "pwb", "爸爸B");
		ServiceController<SnsService> snsA = logIn(a);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(b)).setup().get();
		((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("明天一起去公园");
		chat.findViewById(R.id.chat_box_btn_send).performClick();
		assertEquals(1, db(a).findAll(MessageInfo.class).size());
		snsA.destroy();
		idle();

		logIn(b);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db(b).findAll(MessageInfo.class).size() == 1;
			}
		});
		List<SessionList> sessions = db(b).findAll(SessionList.class);
		assertEquals("1001", sessions.get(0).getFuid());
		assertEquals(1, sessions.get(0).getNotReadNum());
		ChatActivity chatB = Robolectric.buildActivity(ChatActivity.class, chatWith(a)).setup().get();
		ListView list = (ListView) chatB.findViewById(R.id.chat_main_list_msg);
		TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content);
		assertTrue(content.getText().toString().startsWith("明天一起去公园"));
		assertEquals(0, db(b).findAll(SessionList.class).get(0).getNotReadNum());

		((EditText) chatB.findViewById(R.id.chat_box_edit_keyword)).setText("  ");
		chatB.findViewById(R.id.chat_box_btn_send).performClick();
		assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db(b).findAll(MessageInfo.class).size());
	}

	private static UserInfoVo user(String id, String password, String nick) {
		UserInfoVo u = new UserInfoVo();
		u.setUserId(id);
		u.setPassword(password);
		u.setNickName(nick);
		u.setPhone("1380000" + id);
		return u;
	}

	private static Intent chatWith(UserInfoVo other) {
		MyFriendsVo friend = new MyFriendsVo();
		friend.setUserId(other.getUserId());
		friend.setNickName(other.getNickName());
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("myFriendsVo", friend);
	}

	private static FinalDb db(UserInfoVo u) {
		return FinalFactory.createFinalDb(RuntimeEnvironment.getApplication(), u);
	}

	private static ServiceController<SnsService> logIn(UserInfoVo u) throws Exception {
		((PeibanApplication) RuntimeEnvironment.getApplication()).setUserInfoVo(u);
		final ServiceController<SnsService> sns = Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sns.get().getApplication() != null
						&& ((PeibanApplication) sns.get().getApplication()).getXmppManager().isAuthenticated();
			}
		});
		return sns;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
