/*
 * Drives two users through the live room on one Robolectric application by building real
 * activities, clicking their views and waiting on TestServers until asynchronous replies arrive.
 * register creates and logs in a user through LoginApi. logIn starts the push service, waits for
 * XMPP authentication and then creates the chat service. enterRoom walks from the discover tab to
 * the room, join delivers the recorded service intents and waits for the group login flag, and
 * leave tears everything down. The sns and chat fields belong to whichever user logged in last, so
 * logIn must come before join and leave, and leave must run before the next user logs in.
 */
package com.renlario.childrenpalace.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.local.LocationShared;
import com.renlario.childrenpalace.app.op.GroupStatusManange;
import com.renlario.childrenpalace.app.op.service.ChatService;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.op.vo.MessageInfo;
import com.renlario.childrenpalace.app.vo.LiveInfoListVo;
import com.renlario.childrenpalace.app.vo.SessionList;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import net.tsz.afinal.FinalDb;

/**
 * The live room 亲子手工交流室 (seed room 204, no video) and its group chat over the XMPP
 * stand-in. Two users on one phone take turns: what one says in the room, the other, joining later,
 * is handed by the room, stores and sees.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

	/**
	 * Calls TestServers.drain after every test, so that anything it still holds from one test does
	 * not reach the next.
	 */
	@After
	public void drain() throws Exception {
		TestServers.drain();
	}
	private static final String ROOM = "亲子手工交流室";
	/**
	 * Static, so it keeps counting across tests in the class. register formats it as four digits
	 * after a fixed prefix: the first user gets 13633000001, the second 13633000002.
	 */
	private static int phones = 0;
	/**
	 * Services of the user who logged in last. logIn replaces them and leave destroys them.
	 */
	private ServiceController<SnsService> sns;
	private ServiceController<ChatService> chat;
	/**
	 * Start id handed to onStartCommand. It is incremented before each delivered intent, so the
	 * ids run 1, 2, 3 over the whole test instance.
	 */
	private int starts = 0;

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	@Test
	public void textAndPlaceSaidInTheRoomReachTheOther() throws Exception {
		UserInfoVo a = register("妈妈A");
		UserInfoVo b = register("爸爸B");
		// Stored location. Its address is what B later expects to see after A sends their place.
		LocationShared here = LocationShared.getInstance(RuntimeEnvironment.getApplication());
		here.setLocationcity("南京");
		here.setLocationaddr("南京市鼓楼区少年宫");
		here.setLocationlat("32.0603");
		here.setLocationlon("118.7969");

		logIn(a);
		ActivityController<FindLiveDetailActivity> roomA = enterRoom();
		EditText box = (EditText) roomA.get().findViewById(R.id.sendtext);
		box.setText("大家好，今天做风筝");
		// nothing is sent before the chat service has joined the room
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The send is refused with the connecting toast, and A's database stays empty.
		assertEquals("正在连接聊天室！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db(a).findAll(MessageInfo.class).size());
		// Once joined, the same text still in the box is sent and the box is cleared.
		join(roomA.get());
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("", box.getText().toString());
		// an empty message is not sent
		box.setText(" \n ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Only the one real message is stored; the whitespace-only one was not.
		assertEquals(1, db(a).findAll(MessageInfo.class).size());

		// The location button records the map screen's intent. The test builds that screen itself,
		// taps its own-location button and feeds its result back, after which exactly one row
		// matches type=4.
		roomA.get().findViewById(R.id.chat_box_expra_btn_location).performClick();
		Intent pick = shadowOf(roomA.get()).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(BaiduMapActivity.class, pick).setup().get();
		map.findViewById(R.id.bmap_local_myself).performClick();
		shadowOf(roomA.get()).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals(1, db(a).findAllByWhere(MessageInfo.class, "type=4").size());
		leave(roomA);

		// B gets a database of its own through db(b), so the counts below cover only what reached
		// B.
		logIn(b);
		ActivityController<FindLiveDetailActivity> roomB = enterRoom();
		// the room's earlier messages, as the backend kept them from the chat (/livingRoom/query)
		TestServers.waitUntil(() -> shown(roomB.get()).contains("【妈妈A】:大家好，今天做风筝("));
		join(roomB.get());
		// and as the chat room hands them over on joining: stored, each shown once
		TestServers.waitUntil(() -> db(b).findAll(MessageInfo.class).size() == 2);
		// B's session for the room keeps the conference id and, as its last content, the text
		// shown for the place message, which was the later of the two.
		SessionList session = db(b).findAll(SessionList.class).get(0);
		assertEquals("live204@conference", session.getFuid());
		assertEquals("位置信息", session.getLastContent());
		String shown = shown(roomB.get());
		// Two lines, one per message, even though each arrives both from the backend query and
		// from the chat room. The second line must carry the address set above.
		assertEquals(shown, 2, shown.split("\n").length);
		assertTrue(shown, shown.contains("南京市鼓楼区少年宫"));
		leave(roomB);
	}

	/** Opens the room from the discover tab's live list. */
	private ActivityController<FindLiveDetailActivity> enterRoom() throws Exception {
		// A new FindActivity is built on each call. Its live tab click only records the list
		// intent, and the list screen is then built from that intent.
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		find.findViewById(R.id.live_layout).performClick();
		FindLiveListActivity lives = Robolectric.buildActivity(FindLiveListActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
		ListView list = (ListView) lives.findViewById(R.id.listView);
		// Waits for more than two rows, then scans for the first LiveInfoListVo named ROOM,
		// skipping items of other types. If none matches, row stays null and performClick throws a
		// NullPointerException.
		TestServers.waitUntil(() -> list.getAdapter().getCount() > 2);
		View row = null;
		for (int i = 0; i < list.getAdapter().getCount() && row == null; i++)
			if (list.getAdapter().getItem(i) instanceof LiveInfoListVo && ROOM.equals(((LiveInfoListVo) list.getAdapter().getItem(i)).getName()))
				row = list.getAdapter().getView(i, null, list).findViewById(R.id.detaillayout);
		row.performClick();
		// The detail intent is waited for instead of read at once, so it may be recorded after the
		// click returns.
		TestServers.waitUntil(() -> shadowOf(lives).peekNextStartedActivity() != null);
		ActivityController<FindLiveDetailActivity> room = Robolectric.buildActivity(FindLiveDetailActivity.class,
				shadowOf(lives).getNextStartedActivity()).setup();
		assertEquals(ROOM, text(room.get().getWindow().getDecorView(), R.id.roomname));
		return room;
	}

	/** Runs the chat service's joining of the room the screen asked for, until it has joined. */
	private void join(Activity room) throws Exception {
		runChatService();
		// A new GroupStatusManange is built with the room as context on every poll, asking for the
		// login flag under the key live204.
		TestServers.waitUntil(() -> new GroupStatusManange(room).getLoginStatus("live204"));
	}

	private void leave(ActivityController<FindLiveDetailActivity> room) throws Exception {
		// The room screen is destroyed first, and runChatService runs after that, so any service
		// intent queued during teardown reaches chat before it is destroyed.
		room.pause().stop().destroy();
		runChatService();
		chat.destroy();
		sns.destroy();
		TestServers.waitUntil(() -> true);
	}

	/** Hands the chat service what the screens asked of it (Robolectric only records started services). */
	private void runChatService() {
		Intent started;
		// Takes each recorded started-service intent in order. Intents for other services are
		// consumed and dropped, and each ChatService intent gets the next start id. chat must
		// already exist, so logIn has to run first.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (ChatService.class.getName().equals(started.getComponent().getClassName()))
				chat.get().onStartCommand(started, 0, ++starts);
	}

	/** The room's messages as its list shows them, one a line. */
	private static String shown(Activity room) {
		ListView list = (ListView) room.findViewById(R.id.listview);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without a name view add no line. Each line is name, content and map text
			// joined, which is why the history check matches only the prefix up to the opening
			// parenthesis.
			if (row.findViewById(R.id.name) != null)
				shown.append(text(row, R.id.name)).append(text(row, R.id.content)).append(text(row, R.id.chat_talk_msg_map)).append('\n');
		}
		return shown.toString();
	}

	private static String text(View parent, int id) {
		View v = parent.findViewById(id);
		// Returns an empty string when the view is absent, and otherwise casts it to TextView.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/**
	 * Mirrors sign-up through LoginApi: request a code, confirm it with the code BackendServer
	 * recorded for the number, register with 123456, then log in with its Md5Util encoding. Every
	 * step goes through call, which fails the test on an error reply. The returned user carries
	 * the encoded password and the phone number.
	 */
	private static UserInfoVo register(String nick) throws Exception {
		String phone = "1363300" + String.format("%04d", ++phones);
		LoginApi api = new LoginApi();
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		call(cb -> api.getCodeAction(ctx, phone, cb));
		call(cb -> api.checkAuthCodeAction(ctx, phone, BackendServer.lastCode(phone), "0", cb));
		call(cb -> api.registAction(ctx, phone, "123456", "", nick, "0", "", cb));
		String password = Md5Util.encode("123456");
		UserInfoVo u = JSON.parseObject(ErrorCode.getData(null, call(cb -> api.LoginAction(ctx, phone, password, "0", cb))), UserInfoVo.class);
		u.setPassword(password);
		u.setPhone(phone);
		return u;
	}

	/**
	 * Lets each LoginApi call, which takes its callback last, be written as one lambda for call().
	 */
	interface Call {
		void start(ClientAjaxCallback callback);
	}

	/**
	 * Turns the callback API into a blocking call. The one-element array is written by whichever
	 * callback fires, with failures stored as "failure " plus the message. The wait ends once the
	 * array holds a value, and the test fails if ErrorCode.isError reports that reply as an error,
	 * showing the reply.
	 */
	private static String call(Call call) throws Exception {
		String[] reply = { null };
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
		assertTrue(reply[0], !ErrorCode.isError(null, reply[0]));
		return reply[0];
	}

	private static FinalDb db(UserInfoVo u) {
		// Builds a FinalDb for the given user. The counts asserted for b assume its rows are kept
		// apart from a's.
		return FinalFactory.createFinalDb(RuntimeEnvironment.getApplication(), u);
	}

	/** Logs in to chat as the user, as IndexTabActivity does after log-in: the push and chat services. */
	private void logIn(UserInfoVo u) throws Exception {
		((PeibanApplication) RuntimeEnvironment.getApplication()).setUserInfoVo(u);
		// The push service runs with start id 1, and the wait below needs the application's XMPP
		// manager to be authenticated. chat is only created here and gets its commands later
		// through runChatService.
		sns = Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
		TestServers.waitUntil(() -> ((PeibanApplication) RuntimeEnvironment.getApplication()).getXmppManager().isAuthenticated());
		chat = Robolectric.buildService(ChatService.class).create();
	}
}
