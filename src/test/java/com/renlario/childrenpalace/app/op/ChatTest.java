/*
 * Drives the chat features end to end. Users are registered and made friends through the real API
 * classes, the push service is started as one user at a time, and screens are built with
 * Robolectric from the intents that earlier screens start. The helpers keep the steps in order:
 * call drives the main looper until each reply arrives and fails on error replies, logIn waits
 * until the XMPP connection is authenticated, and db opens the per-user local database that the
 * assertions read. Two tests also talk to the chat server directly, through a Smack connection
 * acting as the other user.
 */
package com.renlario.childrenpalace.app.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.Constants;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.service.SNSGroupManager;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.op.ui.ChatActivity;
import com.renlario.childrenpalace.app.op.ui.ChatMainActivity;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.ui.ApplyFriendsActivity;
import com.renlario.childrenpalace.app.ui.ChatRecordActivity;
import com.renlario.childrenpalace.app.ui.FindActivity;
import com.renlario.childrenpalace.app.ui.NotifyActivity;
import com.renlario.childrenpalace.app.ui.PlayApplyNoticeActivity;
import com.renlario.childrenpalace.app.vo.AddFriendVo;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.MyFriendsVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.TogetherPlayApplyVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.BeforeClass;

import com.renlario.childrenpalace.TestServers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import net.tsz.afinal.FinalDb;

/** Two users on the backend and XMPP stand-ins; one phone, so they take turns. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@After
	public void drain() throws Exception {
		TestServers.drain();
	}
	/**
	 * Incremented by each register call and formatted as four digits, so the first call gets
	 * suffix 0001; past 9999 the suffix grows to five digits.
	 */
	private static int phones = 0;

	@BeforeClass
	public static void servers() throws Exception {
		// Runs once for the class; TestServers.start returns at once if the proxy port is already
		// set, so it does no harm when another test class started the servers first.
		TestServers.start();
	}

	/** A friend request reaches the other as a notice in the message centre; accepted, they are friends. */
	@Test
	public void friendRequestIsNoticedAndAccepted() throws Exception {
		// Registration only; neither user is logged in to chat yet.
		UserInfoVo a = register("妈妈A");
		final UserInfoVo b = register("爸爸B");
		// Here A only has to be the application's current user; no push service is started for A.
		use(a);
		Intent apply = new Intent(RuntimeEnvironment.getApplication(), ApplyFriendsActivity.class).putExtra("addUserId", b.getUserId());
		ApplyFriendsActivity applying = Robolectric.buildActivity(ApplyFriendsActivity.class, apply).setup().get();
		applying.findViewById(R.id.title_right_button).performClick();
		// Waiting until the screen finishes keeps A's request ahead of B's log-in below.
		TestServers.waitUntil(() -> applying.isFinishing());

		logIn(b);
		// The centre is opened only after B's log-in has stored the one request locally, so its
		// rows have something to show.
		TestServers.waitUntil(() -> db(b).findAll(AddFriendVo.class).size() == 1);
		ChatRecordActivity centre = open(R.id.systemmessage_layout, ChatRecordActivity.class);
		assertEquals("妈妈A请求加为好友", text(centre.findViewById(R.id.system_content)));
		// The notice row shows 1 for the single request.
		assertEquals("1", text(centre.findViewById(R.id.system_sub)));
		centre.findViewById(R.id.system_notice_item).performClick();
		// getNextStartedActivity gives the intent the click started; building from it yields the
		// screen with its extras.
		NotifyActivity notices = Robolectric.buildActivity(NotifyActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notify_list_lv);
		TestServers.waitUntil(() -> list.getAdapter().getCount() == 1);
		// getView with a null convertView builds a fresh row from the adapter, and its button is
		// clicked directly.
		TextView agree = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_agree);
		assertEquals("我是妈妈A", text(((View) agree.getParent()).findViewById(R.id.system_content)));
		agree.performClick();
		// Waiting for the new label keeps the backend checks below after the acceptance.
		TestServers.waitUntil(() -> "已同意".equals(agree.getText().toString()));
		// friends joins ids, so the strings match only when each side has exactly the other as its
		// one friend.
		assertEquals(a.getUserId(), friends(b));
		assertEquals(b.getUserId(), friends(a));
	}

	/**
	 * From the Find tab: A's sign-up to B's event and A's text reach B's message centre; B reads the text
	 * from the session, then answers from the chat list's search.
	 */
	@Test
	public void signUpAndTextReachTheMessageCentre() throws Exception {
		final UserInfoVo a = register("妈妈A");
		final UserInfoVo b = register("爸爸B");
		// The friendship is made directly over the API, without the screens and before either user
		// logs in.
		befriend(a, b);
		final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		// B creates the event over HTTP; its id is read from the data object of the reply.
		String event = JSON.parseObject(ErrorCode.getData(null, call(cb -> new BusinessApi().createAction(ctx, b.getUserId(), "350100", "周末野餐",
				"2030-05-01 09:00", "2030-05-01 17:00", "", "119.3", "26.1", "", "西湖公园", "2", "", "0", cb)))).getString("id");
		// A signs up to B's event before either user logs in to chat in this test.
		call(cb -> new BusinessApi().applyAction(ctx, a.getUserId(), "", "妈妈A", event, "周末野餐", b.getUserId(), "", "1", "", cb));
		// snsA is kept so that A's push service can be destroyed before B logs in on the same
		// application.
		ServiceController<SnsService> snsA = logIn(a);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(b)).setup().get();
		((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("明天一起去公园");
		chat.findViewById(R.id.chat_box_btn_send).performClick();
		// The outgoing message is in A's database as soon as the click returns, with no wait.
		assertEquals(1, db(a).findAll(MessageInfo.class).size());
		// Destroying A's service and idling the main looper lets its shutdown work run before B
		// logs in.
		snsA.destroy();
		idle();

		logIn(b);
		// B's log-in has to bring the sign-up notice, the text and A's profile; the screens below
		// read all three, so all are awaited together.
		TestServers.waitUntil(() -> db(b).findAll(TogetherPlayApplyVo.class).size() == 1 && db(b).findAll(MessageInfo.class).size() == 1
				&& db(b).findById(a.getUserId(), CustomerVo.class) != null);
		SessionList session = db(b).findAll(SessionList.class).get(0);
		assertEquals(a.getUserId(), session.getFuid());
		// One unread message, which goes back to 0 once B opens the session.
		assertEquals(1, session.getNotReadNum());
		ChatRecordActivity centre = open(R.id.systemmessage_layout, ChatRecordActivity.class);
		assertEquals("妈妈A发来的活动通知", text(centre.findViewById(R.id.system_content2)));
		centre.findViewById(R.id.activity_notice_item).performClick();
		PlayApplyNoticeActivity notices = Robolectric.buildActivity(PlayApplyNoticeActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notify_list_lv);
		TestServers.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("妈妈A申请加入活动周末野餐", text(list.getAdapter().getView(0, null, list).findViewById(R.id.system_content)));
		// The text from A sits in row 1 of the centre's session list, and the click below opens
		// that same row.
		ListView sessions = (ListView) centre.findViewById(R.id.lstvw_chat);
		assertEquals("明天一起去公园", text(sessions.getAdapter().getView(1, null, sessions).findViewById(R.id.list_txt_message_info)));
		// performItemClick with a null view still reaches the list's item click listener, at
		// position 1.
		sessions.performItemClick(null, 1, 0);
		ChatActivity chatB = Robolectric.buildActivity(ChatActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView messages = (ListView) chatB.findViewById(R.id.chat_main_list_msg);
		assertTrue(text(messages.getAdapter().getView(0, null, messages).findViewById(R.id.content)).startsWith("明天一起去公园"));
		// Opening the chat marks the session read.
		assertEquals(0, db(b).findAll(SessionList.class).get(0).getNotReadNum());

		// an empty message is not sent
		((EditText) chatB.findViewById(R.id.chat_box_edit_keyword)).setText("  ");
		chatB.findViewById(R.id.chat_box_btn_send).performClick();
		assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db(b).findAll(MessageInfo.class).size());

		com.renlario.childrenpalace.app.op.ui.ChatRecordActivity chats = open(R.id.chat_layout, com.renlario.childrenpalace.app.op.ui.ChatRecordActivity.class);
		// The chat entry of Find lists one conversation for B.
		assertEquals(1, ((ListView) chats.findViewById(R.id.lstvw_chat)).getAdapter().getCount());
		chats.findViewById(R.id.btn_filter).performClick();
		// The filter button shows a search dialog, the latest one Robolectric recorded.
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.edtxt_contact_filter)).setText("公园");
		ListView found = (ListView) search.findViewById(R.id.lstvw_contact);
		// One conversation matches the word from A's text.
		TestServers.waitUntil(() -> found.getAdapter().getCount() == 1);
		// External storage is marked mounted before ChatMainActivity is built from the click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		found.performItemClick(null, 0, 0);
		ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
		((EditText) main.findViewById(R.id.chat_box_edit_keyword)).setText("好的");
		main.findViewById(R.id.chat_box_btn_send).performClick();
		// Logging A back in is how A receives B's answer; A then holds its own text and the
		// answer, two messages.
		logIn(a);
		TestServers.waitUntil(() -> db(a).findAll(MessageInfo.class).size() == 2);
	}

	/** With a friend made after logging in: the session opens ChatMainActivity from 聊天, and a reply there reaches the friend. */
	@Test
	public void sessionWithAFriendMadeAfterLoggingInOpens() throws Exception {
		UserInfoVo a = register("林妈妈");
		UserInfoVo b = register("周爸爸");
		// A logs in before the friendship exists, which is the case this test covers.
		logIn(a);
		// The argument order makes B send the request and A answer it, both over HTTP.
		befriend(b, a);
		// The opened centre is not kept; the wait that follows is for B to appear in A's local
		// friend table.
		open(R.id.systemmessage_layout, ChatRecordActivity.class);
		TestServers.waitUntil(() -> db(a).findById(b.getUserId(), MyFriendsVo.class) != null);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(b)).setup().get();
		((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("几点出发");
		chat.findViewById(R.id.chat_box_btn_send).performClick();
		// A second, direct Smack connection acts as B's phone, because the app's own connection is
		// logged in as A.
		XMPPConnection phoneB = new XMPPConnection(new ConnectionConfiguration(Constants.ApiUrl.XMPP_HOST, Constants.ApiUrl.XMPP_POST));
		phoneB.connect();
		// The collector is created before login, so no chat message sent to B after login is
		// missed.
		PacketCollector toB = phoneB.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		phoneB.login(b.getUserId(), b.getPassword(), "android");
		MessageInfo reply = new MessageInfo();
		reply.setFromId(b.getUserId());
		reply.setToId(a.getUserId());
		reply.setContent("记得带上水壶");
		// Addressed to A's id on the server's service name; the body is the app's JSON message
		// form.
		Message message = new Message(a.getUserId() + "@" + phoneB.getServiceName(), Message.Type.chat);
		message.setBody(JSON.toJSONString(reply));
		phoneB.sendPacket(message);
		// B's profile row in A's database is the sign awaited here before the chat list is opened.
		TestServers.waitUntil(() -> db(a).findById(b.getUserId(), CustomerVo.class) != null);

		com.renlario.childrenpalace.app.op.ui.ChatRecordActivity chats = open(R.id.chat_layout, com.renlario.childrenpalace.app.op.ui.ChatRecordActivity.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((ListView) chats.findViewById(R.id.lstvw_chat)).performItemClick(null, 0, 0);
		ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
		// Two messages: A's question and B's reply.
		assertEquals(2, ((ListView) main.findViewById(R.id.chat_main_list_msg)).getAdapter().getCount());
		((EditText) main.findViewById(R.id.chat_box_edit_keyword)).setText("好的");
		main.findViewById(R.id.chat_box_btn_send).performClick();
		// B must receive A's two texts in the order they were sent; nextResult waits up to 15 s
		// for each and returns null on timeout, which then fails in getBody.
		for (String text : new String[] { "几点出发", "好的" })
			assertEquals(text, JSON.parseObject(((Message) toB.nextResult(15000)).getBody(), MessageInfo.class).getContent());
		phoneB.disconnect();
	}

	/** A room message whose body is plain text, not the app's JSON, is passed over; the next one is kept. */
	@Test
	public void plainTextInARoomIsPassedOver() throws Exception {
		UserInfoVo a = register("林妈妈");
		UserInfoVo b = register("周爸爸");
		befriend(a, b);
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		// The group is created over HTTP; the reply's data carries the room id that builds the
		// room's address.
		String room = JSON.parseObject(ErrorCode.getData(null, call(cb -> new BusinessApi().CreateGroupAction(ctx, a.getUserId(), b.getUserId(), "我们家", cb))))
				.getString("roomId");
		XMPPConnection phoneB = new XMPPConnection(new ConnectionConfiguration(Constants.ApiUrl.XMPP_HOST, Constants.ApiUrl.XMPP_POST));
		phoneB.connect();
		phoneB.login(b.getUserId(), b.getPassword(), "android");
		MultiUserChat muc = new MultiUserChat(phoneB, room + "@conference." + phoneB.getServiceName());
		muc.join(b.getUserId() + "@" + phoneB.getServiceName());
		// Sent first, so the message to be skipped comes before the one to be kept.
		muc.sendMessage("大家好");
		MessageInfo said = new MessageInfo();
		said.setFromId(b.getUserId());
		said.setContent("周六去公园");
		// The send time is epoch milliseconds, kept as text.
		said.setSendTime(String.valueOf(System.currentTimeMillis()));
		muc.sendMessage(JSON.toJSONString(said));

		// A logs in and joins the group's room, which hands over what was said
		logIn(a);
		// The broadcast carries only the room id, not the full address with the conference
		// service.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SNSGroupManager.ACTION_ADD_GROUPCHAT).putExtra(SNSGroupManager.EXTRA_GROUPNAME, room));
		// Exactly one stored message shows that the plain text was dropped and the JSON one kept.
		TestServers.waitUntil(() -> db(a).findAll(MessageInfo.class).size() == 1);
		assertEquals("周六去公园", db(a).findAll(MessageInfo.class).get(0).getContent());
		// A room's session is keyed by the room id plus "@conference", without the service name.
		assertEquals("周六去公园", db(a).findAllByWhere(SessionList.class, "fuid=?", room + "@conference").get(0).getLastContent());
		phoneB.disconnect();
	}

	/** Opens an entry of the Find tab and the screen it starts. */
	private static <T extends Activity> T open(int entry, Class<T> type) {
		// A fresh Find screen on each call; the entry click only records an intent, which is then
		// built and set up.
		FindActivity find = Robolectric.setupActivity(FindActivity.class);
		find.findViewById(entry).performClick();
		return Robolectric.buildActivity(type, shadowOf(find).getNextStartedActivity()).setup().get();
	}

	/**
	 * Casts to TextView; any other view fails with ClassCastException.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Walks sign-up the way the app does: request a code, check it, register, then log in with the
	 * Md5Util form of the same password; the data of the login reply becomes the returned user.
	 */
	private static UserInfoVo register(String nick) throws Exception {
		final String phone = "1391200" + String.format("%04d", ++phones);
		final LoginApi api = new LoginApi();
		final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		call(cb -> api.getCodeAction(ctx, phone, cb));
		// lastCode reads from the backend the code it issued for this phone.
		call(cb -> api.checkAuthCodeAction(ctx, phone, BackendServer.lastCode(phone), "0", cb));
		call(cb -> api.registAction(ctx, phone, "123456", "", nick, "0", "", cb));
		String password = Md5Util.encode("123456");
		UserInfoVo u = JSON.parseObject(ErrorCode.getData(null, call(cb -> api.LoginAction(ctx, phone, password, "0", cb))), UserInfoVo.class);
		// The hashed password and the phone are kept on the user for the direct XMPP logins.
		u.setPassword(password);
		u.setPhone(phone);
		return u;
	}

	/**
	 * The request goes from a to b and b's answer names a, so the argument order decides who asks.
	 */
	private static void befriend(UserInfoVo a, UserInfoVo b) throws Exception {
		final BusinessApi api = new BusinessApi();
		final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		call(cb -> api.addFriendAction(ctx, a.getUserId(), "", a.getNickName(), b.getUserId(), "", cb));
		call(cb -> api.applyFriendCheckAction(ctx, b.getUserId(), "", b.getNickName(), a.getUserId(), "1", null, cb));
	}

	/** The ids of the user's friends, as the backend lists them. */
	private static String friends(UserInfoVo u) throws Exception {
		String data = ErrorCode.getData(null, call(cb -> new BusinessApi().getMyFriendsList(RuntimeEnvironment.getApplication(), u.getUserId(), cb)));
		StringBuilder ids = new StringBuilder();
		// Ids are joined with no separator, so a single friend yields just that id.
		for (MyFriendsVo f : JSON.parseArray(data, MyFriendsVo.class))
			ids.append(f.getUserId());
		return ids.toString();
	}

	/**
	 * One API call given the callback to report to, which lets call() wait on any API method.
	 */
	interface Call {
		void start(ClientAjaxCallback callback);
	}

	/** Runs an API call and returns its reply, which must not be an error. */
	private static String call(Call call) throws Exception {
		// reply stays null until either callback fires; a failure is turned into text so that the
		// wait ends and the assertion below reports it.
		final String[] reply = { null };
		call.start(new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				reply[0] = t;
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				reply[0] = "failure " + strMsg;
			}
		});
		TestServers.waitUntil(() -> reply[0] != null);
		// The reply itself is the assertion message, so a failing call shows what came back.
		assertTrue(reply[0], !ErrorCode.isError(null, reply[0]));
		return reply[0];
	}

	/**
	 * Builds the extra ChatActivity reads: a friend holding only an id and a nickname.
	 */
	private static Intent chatWith(UserInfoVo other) {
		MyFriendsVo friend = new MyFriendsVo();
		friend.setUserId(other.getUserId());
		friend.setNickName(other.getNickName());
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("myFriendsVo", friend);
	}

	private static FinalDb db(UserInfoVo u) {
		// The database is picked by the user passed, so the two users' data stay apart within one
		// application.
		return FinalFactory.createFinalDb(RuntimeEnvironment.getApplication(), u);
	}

	/**
	 * Only sets the application's current user; nothing is started.
	 */
	private static void use(UserInfoVo u) {
		((PeibanApplication) RuntimeEnvironment.getApplication()).setUserInfoVo(u);
	}

	/** Starts the push service as the user, as IndexTabActivity's timer does after log-in, until it is logged in to chat. */
	private static ServiceController<SnsService> logIn(UserInfoVo u) throws Exception {
		use(u);
		// startCommand(0, 1) passes no flags and start id 1.
		final ServiceController<SnsService> sns = Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
		// Authentication happens in the background; the main looper is driven until the connection
		// reports it.
		TestServers.waitUntil(() -> ((PeibanApplication) RuntimeEnvironment.getApplication()).getXmppManager().isAuthenticated());
		return sns;
	}

	private static void idle() {
		// Runs every task queued on the main looper now, without waiting for background threads.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
