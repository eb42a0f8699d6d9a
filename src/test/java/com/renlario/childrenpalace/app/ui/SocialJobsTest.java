/*
 * Walks the social screens as a user would, building each activity from the intent its opener
 * recorded, while post() calls the backend directly to set up other users, friendships, groups and
 * events and to check what was stored. user() registers through the code BackendServer issued and
 * logs in, and login() makes a user the application's current one. next() waits for a started
 * intent, builds that activity and files the intent in STARTED, so back() can deliver the finished
 * screen's result to its opener. The list helpers shift row indexes by one for the pull-to-refresh
 * header and wait until the adapter holds the row plus a header and a footer.
 */
package com.renlario.childrenpalace.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.PlayListVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import backend.BackendServer;

import com.renlario.childrenpalace.TestServers;

/**
 * Contacts, family groups, play-together, topics and moments, from the screens that
 * open them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/**
	 * Calls TestServers.drain after every test, so that replies still held for one test do not
	 * reach the next.
	 */
	@After
	public void drain() throws Exception {
		TestServers.drain();
	}

	/**
	 * Seeded from System.nanoTime; the int cast applies to the remainder, which is then multiplied
	 * by ten. user() increments the value before use, so a seed of 1234560 gives the first tel
	 * 13901234561 ("139" plus eight digits). Tests also append it to event names and texts to keep
	 * them apart.
	 */
	private static int phone = (int) (System.nanoTime() % 1000000) * 10;

	@BeforeClass
	public static void startBackend() throws Exception {
		TestServers.start();
	}

	// ---- helpers ----

	/** One call straight to the backend (setting up what another user does); returns "data". */
	private static Object post(String path, String... kv) throws Exception {
		// Pairs alternating key and value arguments into a form body, URL-encoding only the values
		// as UTF-8. For example, post(p, "a", "1", "b", "x y") sends a=1&b=x+y. An odd number of
		// arguments makes the last key read past the array.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:9992/cpiservices/" + path).openConnection();
		// setDoOutput makes the connection send its body as a POST to the cpiservices path.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// The \A delimiter makes next() return the whole reply. An error other than "0" fails the
		// test with the reply's desc. Otherwise the data field is returned as fastjson parsed it,
		// and callers cast it to JSONObject or JSONArray.
		JSONObject reply = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals(reply.getString("desc"), "0", reply.getString("error"));
		return reply.get("data");
	}

	/** Registers a user with the code the server issued and logs in; returns the user. */
	private static UserInfoVo user(String nickName) throws Exception {
		String tel = "139" + String.format("%08d", ++phone);
		post("user/authCode", "username", tel);
		// Checks the code BackendServer recorded for the number, with type 0 and userType 6,
		// before registering.
		post("user/checkAuthCode", "username", tel, "authCode", BackendServer.lastCode(tel), "type", "0", "userType", "6");
		// The same fixed password string is sent to both regist and login.
		post("user/regist", "username", tel, "password", "e14fcd72fc01736928c70c08a0328de5", "trueName", nickName, "userType", "6");
		Object data = post("user/login", "username", tel, "password", "e14fcd72fc01736928c70c08a0328de5");
		// data is re-serialized through toString so that fastjson can map it onto UserInfoVo.
		UserInfoVo vo = JSON.parseObject(data.toString(), UserInfoVo.class);
		return vo;
	}

	/**
	 * Makes no request and only sets the application's current user. Returning the user allows
	 * login(user(...)).
	 */
	private static UserInfoVo login(UserInfoVo u) {
		((PeibanApplication) RuntimeEnvironment.getApplication()).setUserInfoVo(u);
		return u;
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// Sets the component on the given intent itself, then runs the full setup lifecycle.
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/**
	 * Maps each activity opened by next() to the intent its opener recorded. back() needs that
	 * same intent to answer the opener's request.
	 */
	private static final java.util.Map<Activity, Intent> STARTED = new java.util.HashMap<Activity, Intent>();

	/** Hands the finished screen's result back to the screen that started it. */
	private static void back(Activity to, Activity from) {
		// from must have been opened through next(); otherwise STARTED holds no intent for it.
		shadowOf(to).receiveResult(STARTED.get(from), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Opens the screen the activity started last, after checking its class. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
		// Waits with peek, then takes the intent, so the next call sees the following one. The
		// class check fails the test if a different screen was started, and a copy is opened
		// because open() rewrites the component.
		TestServers.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		T a = open(c, new Intent(intent));
		STARTED.put(a, intent);
		return a;
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so the assertion also catches
		// views that have none.
		assertTrue(a.findViewById(id).performClick());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps row i of a list whose first row (0) is the pull-to-refresh header and last the footer. */
	private static void tapRow(ListView list, int i) throws Exception {
		// Requires a count greater than i + 2, covering row i plus header and footer, then clicks
		// adapter position i + 1 with no view. tapRow(list, 0) needs three items and clicks
		// position 1.
		TestServers.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > i + 2);
		list.performItemClick(null, i + 1, 0);
	}

	private static String toast() {
		// Text of the latest toast, or null if none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- contacts ----

	@Test
	public void contactsAddRemarkAndDeleteAFriend() throws Exception {
		UserInfoVo bob = user("Bob");
		UserInfoVo me = login(user("妈妈"));
		MeActivity meScreen = open(MeActivity.class, new Intent());
		click(meScreen, R.id.mymaillist_layout);
		MyAddressBookActivity book = next(meScreen, MyAddressBookActivity.class);
		click(book, R.id.headlayout);
		AddFriendsActivity add = next(book, AddFriendsActivity.class);

		// a user who does not exist
		type(add, R.id.add_friends_edit, "nobody-here");
		((TextView) add.findViewById(R.id.add_friends_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits for the not-found toast, since the search answers asynchronously.
		TestServers.waitUntil(() -> "用户不存在".equals(toast()));

		type(add, R.id.add_friends_edit, bob.getTel());
		((TextView) add.findViewById(R.id.add_friends_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Searching the registered number opens the friend's profile, which must show the
		// nickname.
		FriendsInfoActivity info = next(add, FriendsInfoActivity.class);
		assertEquals("Bob", ((TextView) info.findViewById(R.id.info_name)).getText().toString());
		click(info, R.id.btn_confirm);
		ApplyFriendsActivity apply = next(info, ApplyFriendsActivity.class);
		// The apply screen's title button sends the request; the screen finishes once the reply
		// arrives.
		click(apply, R.id.title_right_button);
		TestServers.waitUntil(apply::isFinishing);

		// Bob's side answers the request directly through the backend, so the two are friends
		// before the second request.
		post("sysFriends/applyFriendCheck", "userId", bob.getUserId(), "applyUserId", me.getUserId(), "type", "1");
		// asking a friend again: the server refuses, and the wait dialog closes
		ApplyFriendsActivity again = open(ApplyFriendsActivity.class, new Intent().putExtra("addUserId", bob.getUserId()));
		click(again, R.id.title_right_button);
		TestServers.waitUntil(() -> "你们已经是好友了".equals(toast()));
		assertFalse(again.getWaitDialog().isShowing());
		book = open(MyAddressBookActivity.class, new Intent());
		// Index 1 means adapter position 2 in the freshly opened address book, which is where
		// Bob's row is expected.
		tapRow((ListView) book.findViewById(R.id.xlist), 1);
		info = next(book, FriendsInfoActivity.class);
		click(info, R.id.remarks_layout);
		RemarksInfoActivity remark = next(info, RemarksInfoActivity.class);
		type(remark, R.id.edit_message, "鲍勃");
		click(remark, R.id.title_right_button);
		TestServers.waitUntil(remark::isFinishing);
		// The remark result goes back to the profile, which must show the new name. The server's
		// friend list must also carry it as userName.
		back(info, remark);
		assertEquals("鲍勃", ((TextView) info.findViewById(R.id.info_name)).getText().toString());
		assertEquals("鲍勃", ((JSONArray) post("sysFriends/myFriendsList", "userId", me.getUserId())).getJSONObject(0).getString("userName"));

		// Delete asks for confirmation. The positive button removes the friend, after which the
		// server lists none.
		click(info, R.id.title_right_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServers.waitUntil(info::isFinishing);
		assertEquals(0, ((JSONArray) post("sysFriends/myFriendsList", "userId", me.getUserId())).size());
	}

	@Test
	public void contactsSearchClearedBeforeTheReplyShowsNoOne() throws Exception {
		UserInfoVo bob = user("Bob");
		login(user("妈妈"));
		MeActivity meScreen = open(MeActivity.class, new Intent());
		click(meScreen, R.id.mymaillist_layout);
		MyAddressBookActivity book = next(meScreen, MyAddressBookActivity.class);
		click(book, R.id.headlayout);
		AddFriendsActivity add = next(book, AddFriendsActivity.class);
		ListView found = (ListView) add.findViewById(R.id.add_friends_listview);

		// the number is typed and erased again before the search for it answers
		type(add, R.id.add_friends_edit, bob.getTel());
		// The box is cleared right after the number is typed, before the search reply arrives.
		type(add, R.id.add_friends_edit, "");
		// drain lets the pending search reply come in; the list must stay empty because the box
		// was cleared first.
		TestServers.drain();
		assertEquals(0, found.getAdapter().getCount());
	}

	private static void befriend(UserInfoVo a, UserInfoVo b) throws Exception {
		// a asks b, then b's side accepts, both directly through the backend, so the screens find
		// them already friends.
		post("sysFriends/addFriend", "userId", a.getUserId(), "addUserId", b.getUserId());
		post("sysFriends/applyFriendCheck", "userId", b.getUserId(), "applyUserId", a.getUserId(), "type", "1");
	}

	/** The item behind row i of a list with the pull-to-refresh header. */
	private static Object row(Activity a, int listId, int i) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// Uses the same wait as tapRow. The returned item's type depends on the screen's adapter,
		// for example JSONObject or HomeRoomList.
		TestServers.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > i + 2);
		return list.getAdapter().getItem(i + 1);
	}

	/** Taps the view of row i of the screen's list (its own click handler, e.g. ticking a person). */
	private static void tapRowView(Activity a, int i) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.xlist);
		// row() is called only for its wait.
		row(a, R.id.xlist, i);
		// Builds a new view for position i + 1 and clicks its layout, not the list item.
		list.getAdapter().getView(i + 1, null, list).findViewById(R.id.layout).performClick();
	}

	/** Draws the group info grid's cells (the members, then the add and delete cells); returns cell i. */
	private static View cells(Activity info, int count, int i) {
		android.widget.GridView grid = (android.widget.GridView) info.findViewById(R.id.gridview);
		// Checks the cell count first, so a grid of the wrong size fails before any click.
		assertEquals(count, grid.getAdapter().getCount());
		View[] cells = new View[count];
		// Every cell from 0 to count - 1 is drawn, not only cell i, and only cell i's layout is
		// returned.
		for (int c = 0; c < count; c++)
			cells[c] = grid.getAdapter().getView(c, null, grid).findViewById(R.id.layout);
		return cells[i];
	}

	// ---- family groups ----

	@Test
	public void familyGroupCreateBoardEditAndDissolve() throws Exception {
		UserInfoVo me = login(user("妈妈"));
		befriend(me, user("宝宝"));
		befriend(me, user("爷爷"));
		befriend(me, user("奶奶"));
		FindActivity find = open(FindActivity.class, new Intent());
		click(find, R.id.home_layout);
		FindHomeGroupActivity groups = next(find, FindHomeGroupActivity.class);
		click(groups, R.id.add);
		FindHomeCreateActivity create = next(groups, FindHomeCreateActivity.class);
		click(create, R.id.title_right_button);
		// Saving with no name gives the name-required toast and leaves the screen open.
		assertEquals("请输入群名称", toast());
		type(create, R.id.name, "我们家");
		// Ticks the first friend; saving then opens the new group's screen.
		tapRowView(create, 0);
		click(create, R.id.title_right_button);
		FindHomeGroupActivity group = next(create, FindHomeGroupActivity.class);

		click(group, R.id.add);
		FindHomeCreateMessageBoardActivity board = next(group, FindHomeCreateMessageBoardActivity.class);
		click(board, R.id.title_right_button);
		assertEquals("请输入留言", toast());
		type(board, R.id.content, "周六去公园");
		click(board, R.id.title_right_button);
		TestServers.waitUntil(board::isFinishing);
		back(group, board);
		// The board's first row is a JSONObject whose content is the new message.
		assertEquals("周六去公园", ((JSONObject) row(group, R.id.messageboardlist, 0)).getString("content"));

		// 组信息 opens once the group's info (home/init) is in
		TestServers.drain();
		click(group, R.id.title_right_button);
		FindHomeGroupInfoActivity info = next(group, FindHomeGroupInfoActivity.class);
		// two members, then the add and delete cells; two friends added, then one of the three others removed
		assertTrue(cells(info, 4, 2).performClick());
		FindHomeMemberAddOrDelActivity members = next(info, FindHomeMemberAddOrDelActivity.class);
		tapRowView(members, 0);
		tapRowView(members, 1);
		click(members, R.id.title_right_button);
		TestServers.waitUntil(members::isFinishing);
		back(info, members);
		assertTrue(cells(info, 6, 5).performClick());
		members = next(info, FindHomeMemberAddOrDelActivity.class);
		tapRowView(members, 2);
		click(members, R.id.title_right_button);
		TestServers.waitUntil(members::isFinishing);
		back(info, members);
		cells(info, 5, 0);
		// The group's roomId is read from the first entry of home/list, and home/init must list
		// three members.
		String room = ((JSONArray) post("home/list", "userId", me.getUserId())).getJSONObject(0).getString("roomId");
		assertEquals(3, ((JSONObject) post("home/init", "userId", me.getUserId(), "roomId", room)).getJSONArray("memberList").size());
		click(info, R.id.groupnamelayout);
		FindHomeGroupInfoEditActivity edit = next(info, FindHomeGroupInfoEditActivity.class);
		type(edit, R.id.name, "新家");
		click(edit, R.id.title_right_button);
		TestServers.waitUntil(edit::isFinishing);
		back(info, edit);
		// The edited name shows on the info screen once the edit result is handed back.
		assertEquals("新家", ((TextView) info.findViewById(R.id.groupname)).getText().toString());

		// Exit with confirmation dissolves the group. The group screen finishes after receiving
		// the result, and home/list comes back empty.
		click(info, R.id.exitbutton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServers.waitUntil(info::isFinishing);
		back(group, info);
		assertTrue(group.isFinishing());
		assertEquals(0, ((JSONArray) post("home/list", "userId", me.getUserId())).size());
	}

	@Test
	public void recycledFriendRowShowsItsOwnTick() throws Exception {
		UserInfoVo me = login(user("妈妈"));
		befriend(me, user("宝宝"));
		befriend(me, user("爷爷"));
		FindActivity find = open(FindActivity.class, new Intent());
		click(find, R.id.home_layout);
		FindHomeGroupActivity groups = next(find, FindHomeGroupActivity.class);
		click(groups, R.id.add);
		FindHomeCreateActivity create = next(groups, FindHomeCreateActivity.class);
		ListView list = (ListView) create.findViewById(R.id.xlist);
		// Waits until both friends' rows are in.
		row(create, R.id.xlist, 1);
		// the first friend's row is ticked, then scrolled away and its view reused for the second friend
		View view = list.getAdapter().getView(1, null, list);
		view.findViewById(R.id.layout).performClick();
		// Reusing the ticked view as convertView for position 2 must show the second friend
		// unticked. Turning it back into position 1 must show the tick again, so the view has to
		// take the tick from the row's data.
		view = list.getAdapter().getView(2, view, list);
		assertEquals(false, ((android.widget.CheckBox) view.findViewById(R.id.checkbox)).isChecked());
		view = list.getAdapter().getView(1, view, list);
		assertEquals(true, ((android.widget.CheckBox) view.findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void linkGroupReturnsTheGroupTickedLast() throws Exception {
		UserInfoVo me = login(user("爸爸"));
		UserInfoVo friend = user("宝宝");
		befriend(me, friend);
		post("home/createGroup", "userId", me.getUserId(), "groupName", "大家庭", "ids", friend.getUserId());
		// Two groups that share the same friend, so both appear on the link screen.
		post("home/createGroup", "userId", me.getUserId(), "groupName", "小家庭", "ids", friend.getUserId());
		TogetherPlayActivity play = open(TogetherPlayActivity.class, new Intent());
		click(play, R.id.title_right2);
		CreateActivity create = next(play, CreateActivity.class);
		click(create, R.id.create_group);
		LinkGroupCreateActivity link = next(create, LinkGroupCreateActivity.class);
		ListView list = (ListView) link.findViewById(R.id.xlist);
		row(link, R.id.xlist, 1);
		// first is the name at adapter position 1. Ticking position 2 and then position 1 must
		// leave that name as the result.
		String first = ((com.renlario.childrenpalace.app.vo.HomeRoomList) row(link, R.id.xlist, 0)).getName();
		// the second group is ticked, then the user changes their mind and ticks the first
		list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox).performClick();
		click(link, R.id.title_right_button);
		// The screen finishes as soon as save is tapped, with no server wait.
		assertTrue(link.isFinishing());
		back(create, link);
		// The create screen's group field shows the name of the group ticked last.
		assertEquals(first, text(create, R.id.create_group));
	}

	/** An event published by the user, in the app's default city (350100). */
	private static String event(UserInfoVo host, String name) throws Exception {
		// Creates the event through play/create and returns its id. Area code, times, place,
		// classId and isNeedTel are sent exactly as written here.
		return ((JSONObject) post("play/create", "userId", host.getUserId(), "areaCode", "350100", "activityName", name,
				"startTime", "2030-05-01 09:00", "endTime", "2030-05-01 17:00", "lat", "26.1", "lng", "119.3",
				"addressName", "西湖公园", "classId", "2", "isNeedTel", "0")).getString("id");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a row shows, in order, on one line. */
	private static String shown(View v) {
		// Works recursively: hidden views add nothing, TextViews add their trimmed text and other
		// leaves add nothing. Children are joined with spaces and runs of spaces collapsed, so
		// children "a", a hidden "b" and " c " give "a c".
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (!(v instanceof android.view.ViewGroup))
			return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
			s.append(' ').append(shown(((android.view.ViewGroup) v).getChildAt(i)));
		return s.toString().trim().replaceAll(" +", " ");
	}

	// ---- play-together: publish an event ----

	/** The event in row i from the end of the play-together list (before its footer). */
	private static PlayListVo fromEnd(ListView list, int i) {
		// count - 2 - i skips the footer, so i = 0 is the last event. With five items (header,
		// three events, footer), i = 0 gives position 3.
		return (PlayListVo) list.getAdapter().getItem(list.getAdapter().getCount() - 2 - i);
	}

	@Test
	public void playTogetherPublishAnEvent() throws Exception {
		login(user("爸爸"));
		FindActivity find = open(FindActivity.class, new Intent());
		click(find, R.id.play_layout);
		TogetherPlayActivity play = next(find, TogetherPlayActivity.class);
		ListView list = (ListView) play.findViewById(R.id.xlist);
		// to the list's end: tap the load-more footer until the last page is in and it hides
		View more = list.findViewById(R.id.xlistview_footer_content);
		// The condition clicks the footer on every poll and loads a page each time, until the
		// footer is GONE. A click that returns false ends that poll without checking visibility.
		TestServers.waitUntil(() -> more.performClick() && more.getVisibility() == View.GONE);

		// two events published: each shows at the list's end, once
		String name = "周末野餐" + phone;
		publish(play, name);
		TestServers.waitUntil(() -> list.getAdapter().getCount() > 2 && name.equals(fromEnd(list, 0).getName()));
		publish(play, name + "二");
		TestServers.waitUntil(() -> list.getAdapter().getCount() > 3 && (name + "二").equals(fromEnd(list, 0).getName()));
		// The first event stays one row above the second, with the tag chosen in publish and the
		// address joined with the detail from the address reply.
		assertEquals(name, fromEnd(list, 1).getName());
		assertEquals("亲子", fromEnd(list, 1).getTagName());
		assertEquals("西湖公园北门", fromEnd(list, 1).getAddress());
	}

	/** Publishes an event from the play-together list's create screen, in the tag 亲子. */
	private static void publish(TogetherPlayActivity play, String name) throws Exception {
		click(play, R.id.title_right2);
		CreateActivity create = next(play, CreateActivity.class);
		click(create, R.id.title_right_button);
		// Saving with an empty title gives the title-required toast and stays on the screen.
		assertEquals("请输入活动名称", toast());
		type(create, R.id.create_title, name);
		click(create, R.id.create_beg_time);
		// Start time keeps the dialog's preset date, while end time is moved later through the
		// picker before confirming.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(create, R.id.create_end_time);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2099, 0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(create, R.id.create_address);
		// The address screen is started for a result. The test does not open it and replies itself
		// with RESULT_OK and the address, lat, lon and detail extras.
		assertEquals(EditAddressActivity.class.getName(), shadowOf(create).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("addr", "西湖公园").putExtra("lat", "26.09").putExtra("lon", "119.29").putExtra("detail", "北门"));
		// The type button is clicked on every poll until the latest dialog has items. Item 1 is
		// then picked, which is the tag the test expects to read back.
		TestServers.waitUntil(() -> {
			click(create, R.id.create_type);
			return ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(create, R.id.title_right_button);
		TestServers.waitUntil(create::isFinishing);
		back(play, create);
	}

	@Test
	public void playTogetherSearchTappedTwiceListsEachEventOnce() throws Exception {
		UserInfoVo me = login(user("搜索者"));
		String name = "亲子露营" + phone;
		event(me, name);
		TogetherPlayActivity play = open(TogetherPlayActivity.class, new Intent());
		ListView list = (ListView) play.findViewById(R.id.xlist);
		// Waits for the first page before searching, so the search reply is not mixed with it.
		row(play, R.id.xlist, 0);
		type(play, R.id.title_search, name);
		// the search key tapped twice before the results are in
		((TextView) play.findViewById(R.id.title_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		((TextView) play.findViewById(R.id.title_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServers.waitUntil(() -> list.getAdapter().getCount() > 2);
		// The wait sees the first reply, and drain lets the second one arrive before the count is
		// checked.
		TestServers.drain();
		// the header, the event once, the footer
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(name, ((PlayListVo) list.getAdapter().getItem(1)).getName());
	}

	// ---- an event's detail: apply, cancel, invite a friend ----

	@Test
	public void playDetailApplyCancelAndInvite() throws Exception {
		UserInfoVo host = user("组织者");
		String name = "亲子爬山" + phone;
		String id = event(host, name);
		UserInfoVo me = login(user("参加者"));
		UserInfoVo friend = user("好友");
		befriend(me, friend);
		post("home/createGroup", "userId", me.getUserId(), "groupName", "我们家", "ids", friend.getUserId());
		TogetherPlayActivity play = open(TogetherPlayActivity.class, new Intent());
		ListView found = (ListView) play.findViewById(R.id.xlist);
		row(play, R.id.xlist, 0);
		type(play, R.id.title_search, name);
		((TextView) play.findViewById(R.id.title_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits until position 1 is the searched event, then opens it.
		TestServers.waitUntil(() -> found.getAdapter().getCount() > 2 && name.equals(((PlayListVo) found.getAdapter().getItem(1)).getName()));
		tapRow(found, 0);
		TogetherPlayDetailActivity detail = next(play, TogetherPlayDetailActivity.class);
		TestServers.waitUntil(() -> name.equals(text(detail, R.id.play_title)));
		click(detail, R.id.btn_apply);
		// Once the apply goes through, the button reads as cancel, and play/detail reports isJoin
		// "1" for this user.
		TestServers.waitUntil(() -> "取消报名".equals(text(detail, R.id.btn_apply)));
		assertEquals("1", ((JSONObject) post("play/detail", "userId", me.getUserId(), "id", id)).getString("isJoin"));
		click(detail, R.id.btn_invest);
		InvestFriendActivity invest = next(detail, InvestFriendActivity.class);
		click(invest, R.id.invest_group);
		InvestGroupActivity groups = next(invest, InvestGroupActivity.class);
		// the family group (the first row) gets the invitation on its message board
		tapRowView(groups, 0);
		FindHomeGroupActivity board = next(groups, FindHomeGroupActivity.class);
		TestServers.waitUntil(() -> "邀请好友发送成功".equals(toast()));
		String invitation = ((JSONObject) row(board, R.id.messageboardlist, 0)).getString("content");
		// The invitation starts with the event name in quotes, followed by text beginning with
		// http.
		assertTrue(invitation, invitation.startsWith("一起参加\"" + name + "\"活动吧http"));
		// Finishing the board and handing its result back must also finish the group picker.
		board.finish();
		back(groups, board);
		assertTrue(groups.isFinishing());
		// Tapping apply again cancels, and the button returns to its apply text.
		click(detail, R.id.btn_apply);
		TestServers.waitUntil(() -> "立即报名".equals(text(detail, R.id.btn_apply)));

		String room = ((JSONObject) post("play/detail", "userId", me.getUserId(), "id", id)).getString("roomId");
		// only the host is left (I have cancelled)
		assertEquals(1, ((JSONObject) post("play/init", "userId", host.getUserId(), "roomId", room)).getJSONArray("memberList").size());
	}

	// ---- my events ----

	@Test
	public void myEventsListsWhatIPublished() throws Exception {
		UserInfoVo me = login(user("发布者"));
		String name = "我发布的活动" + phone;
		String id = event(me, name);
		// Another user signs up through the backend, so the notice page has a row.
		post("play/apply", "userId", user("报名者").getUserId(), "activityId", id);
		TogetherPlayActivity play = open(TogetherPlayActivity.class, new Intent());
		click(play, R.id.title_right);
		LinkActivity link = next(play, LinkActivity.class);
		// the sign-up notice (the first page) and my published event each open the event
		for (int page = 0; page < 2; page++) {
			link.findViewById(page == 0 ? R.id.rb1 : R.id.rb2).performClick();
			// Pager fragments are found by the tag FragmentPagerAdapter gives them:
			// android:switcher:<pager id>:<position>.
			String tag = "android:switcher:" + R.id.pager + ":" + page;
			TestServers.waitUntil(() -> link.getSupportFragmentManager().findFragmentByTag(tag) != null
					&& link.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
			ListView list = (ListView) link.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.order_listview);
			// Each page needs at least one row besides header and footer; position 1 is its first
			// item.
			TestServers.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
			list.performItemClick(null, 1, 0);
			TogetherPlayDetailActivity detail = next(link, TogetherPlayDetailActivity.class);
			TestServers.waitUntil(() -> name.equals(text(detail, R.id.play_title)));
		}
	}

	// ---- topics ----

	@Test
	public void topicLikeFollowAndPostANote() throws Exception {
		UserInfoVo me = login(user("读者"));
		FindActivity find = open(FindActivity.class, new Intent());
		click(find, R.id.topic_layout);
		TopicActivity topics = next(find, TopicActivity.class);
		// Idles the main looper so that work posted to it runs before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView topicRows = (ListView) topics.findViewById(R.id.topic_listView);
		// The first topic of type 0 on the server is expected at row 0.
		JSONObject top = ((JSONArray) post("topic/list", "type", "0")).getJSONObject(0);
		tapRow(topicRows, 0);
		// The row's visible texts, in view order, must read as #title#, content, comment count,
		// view count and type.
		assertEquals("#" + top.getString("title") + "# " + top.getString("content") + " " + top.getString("commentNum") + " "
				+ top.getString("scanNum") + " " + top.getString("type"), shown(topicRows.getAdapter().getView(1, null, topicRows)));
		TopicDetailActivity detail = next(topics, TopicDetailActivity.class);
		String topicId = detail.getIntent().getStringExtra("topicId");
		TestServers.waitUntil(() -> text(detail, R.id.tv_top).length() > 0);
		click(detail, R.id.btn_collection);
		// Like and follow each answer with their own toast, which is waited for before the next
		// tap.
		TestServers.waitUntil(() -> "点赞成功".equals(toast()));
		click(detail, R.id.btn_comment);
		TestServers.waitUntil(() -> "关注成功".equals(toast()));

		click(detail, R.id.btn_share);
		PubArticleActivity pub = next(detail, PubArticleActivity.class);
		click(pub, R.id.title_right_button);
		// Publishing empty text gives the text-required toast.
		assertEquals("文字不能为空", toast());
		type(pub, R.id.label_content, "带孩子来过，很好玩");
		click(pub, R.id.btn_confirm);
		// btn_confirm with no image gives the image-required toast, yet the title button then
		// publishes the text alone.
		assertEquals("图片不能为空", toast());
		click(pub, R.id.title_right_button);
		TestServers.waitUntil(pub::isFinishing);
		back(detail, pub);
		JSONArray notes = (JSONArray) post("topic/articleList", "topicId", topicId, "userId", me.getUserId());
		assertEquals("带孩子来过，很好玩", notes.getJSONObject(0).getString("content"));

		// A note with a comment opens and takes another one.
		String noteId = notes.getJSONObject(0).getString("id");
		// The comment is posted through the backend against the note as its rootCommentId.
		post("topic/pubComment", "rootCommentId", noteId, "content", "我也去过", "userId", me.getUserId(), "id", topicId);
		TopicDetailActivity again = open(TopicDetailActivity.class, new Intent(detail.getIntent()));
		ListView rows = (ListView) again.findViewById(R.id.topic_listView);
		TestServers.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		// Each note row holds a comment list of its own with header and footer, so position 1 is
		// its first comment, shown as name: text.
		TestServers.waitUntil(() -> {
			ListView said = (ListView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.comcontents_list);
			return said.getAdapter().getCount() > 2 && "读者: 我也去过".equals(shown(said.getAdapter().getView(1, null, said)));
		});
		View row = rows.getAdapter().getView(1, null, rows);
		row.findViewById(R.id.layout_comment).performClick();
		((EditText) row.findViewById(R.id.album_comment_content_et)).setText("下次一起");
		row.findViewById(R.id.album_comment_send_btn).performClick();
		// Two comments are expected on the note: the one posted through the backend and the one
		// sent from the row.
		TestServers.waitUntil(() -> ((JSONArray) post("topic/commentList", "articleId", noteId)).size() == 2);
	}

	/** Opens the detail of the topic in row i of the topics list (most read first). */
	private static TopicDetailActivity topic(int i) throws Exception {
		FindActivity find = open(FindActivity.class, new Intent());
		click(find, R.id.topic_layout);
		TopicActivity topics = next(find, TopicActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		tapRow((ListView) topics.findViewById(R.id.topic_listView), i);
		return next(topics, TopicDetailActivity.class);
	}

	@Test
	public void topicNextPageStartsAfterTheNotesShown() throws Exception {
		UserInfoVo writer = user("笔者");
		// Twelve notes are added to the third topic, enough to fill more than one page.
		String topicId = ((JSONArray) post("topic/list", "type", "0")).getJSONObject(2).getString("id");
		for (int i = 0; i < 12; i++)
			post("topic/pubArticle", "id", topicId, "userId", writer.getUserId(), "content", "笔记" + i);
		login(user("读者"));
		TopicDetailActivity detail = topic(2);
		ListView rows = (ListView) detail.findViewById(R.id.topic_listView);
		// The first page holds 6 notes plus header and footer.
		TestServers.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6 + 2);
		// a note posted here shows first; the next page then follows the 7 notes shown
		click(detail, R.id.btn_share);
		PubArticleActivity pub = next(detail, PubArticleActivity.class);
		type(pub, R.id.label_content, "我的笔记");
		click(pub, R.id.title_right_button);
		TestServers.waitUntil(pub::isFinishing);
		back(detail, pub);
		// the list's own load-more footer (each note's comment list has one too)
		rows.getAdapter().getView(7 + 1, null, rows).findViewById(R.id.xlistview_footer_content).performClick();
		TestServers.waitUntil(() -> rows.getAdapter().getCount() > 7 + 2);
		JSONArray notes = (JSONArray) post("topic/articleList", "topicId", topicId);
		StringBuilder want = new StringBuilder(), shown = new StringBuilder();
		// The expected order is the server's first 13 notes, the 12 added plus the one posted
		// here. Displayed rows skip header and footer, so any note repeated or skipped at the page
		// boundary breaks the match.
		for (int i = 0; i < Math.min(13, notes.size()); i++)
			want.append(notes.getJSONObject(i).getString("content")).append(' ');
		for (int i = 1; i < rows.getAdapter().getCount() - 1; i++)
			shown.append(((com.renlario.childrenpalace.app.vo.ArticleVo) rows.getAdapter().getItem(i)).getContent()).append(' ');
		assertEquals(want.toString(), shown.toString());
	}

	@Test
	public void topicApplaudsTheTappedNote() throws Exception {
		UserInfoVo writer = user("笔者");
		String topicId = ((JSONArray) post("topic/list", "type", "0")).getJSONObject(1).getString("id");
		post("topic/pubArticle", "id", topicId, "userId", writer.getUserId(), "content", "第一篇");
		post("topic/pubArticle", "id", topicId, "userId", writer.getUserId(), "content", "第二篇");
		UserInfoVo me = login(user("读者"));
		TopicDetailActivity detail = topic(1);
		ListView rows = (ListView) detail.findViewById(R.id.topic_listView);
		TestServers.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1 + 2);
		// the newest note (第二篇), then the one below it
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.layout_praise).performClick();
		TestServers.waitUntil(() -> "点赞成功".equals(toast()));
		// The toast count taken before the second tap lets the wait tell a new toast from the one
		// already shown.
		int toasts = ShadowToast.shownToastCount();
		View below = rows.getAdapter().getView(2, null, rows);
		below.findViewById(R.id.layout_praise).performClick();
		TestServers.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("点赞成功", toast());
		// The lower row shows a count of 1. The server's note at index 1 is 第一篇, with isApplause
		// "1".
		assertEquals("1", ((TextView) below.findViewById(R.id.tv_praise)).getText().toString());
		JSONObject note = ((JSONArray) post("topic/articleList", "topicId", topicId, "userId", me.getUserId())).getJSONObject(1);
		assertEquals("第一篇", note.getString("content"));
		assertEquals("1", note.getString("isApplause"));
	}

	// ---- moments ----

	@Test
	public void momentPostLikeAndComment() throws Exception {
		UserInfoVo me = login(user("晒娃"));
		FindActivity find = open(FindActivity.class, new Intent());
		click(find, R.id.dynamic_layout);
		MovingActivity moving = next(find, MovingActivity.class);
		// the feed's first page answers before the post reloads it
		TestServers.drain();
		String words = "今天学会了骑车" + phone;
		moment(moving, words);
		ListView list = (ListView) moving.findViewById(R.id.show_listview);
		TestServers.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2 && words.equals(
				((com.renlario.childrenpalace.app.vo.SpaceVo) list.getAdapter().getItem(1)).getComment()));
		View row = list.getAdapter().getView(1, null, list);
		// Likes the post, then opens its comment box. Sending it empty gives the content-required
		// toast.
		row.findViewById(R.id.img_like).performClick();
		row.findViewById(R.id.tv_comment).performClick();
		click(moving, R.id.album_comment_send_btn);
		assertEquals("输入内容不能为空", toast());
		type(moving, R.id.album_comment_content_et, "真棒");
		click(moving, R.id.album_comment_send_btn);
		// Polls the server until the newest space entry has the text, isApplause 1 and the
		// comment, read under the comtent key the server uses.
		TestServers.waitUntil(() -> {
			JSONObject mine = ((JSONArray) post("dynamic/spaceInfo", "userId", me.getUserId())).getJSONObject(0);
			return words.equals(mine.getString("comment")) && mine.getIntValue("isApplause") == 1
					&& "真棒".equals(mine.getJSONArray("commentList").getJSONObject(0).getString("comtent"));
		});
		// This comment list starts at position 0, with no header row.
		ListView said = (ListView) list.getAdapter().getView(1, null, list).findViewById(R.id.comcontents_list);
		TestServers.waitUntil(() -> said.getAdapter().getCount() > 0 && "晒娃: 真棒".equals(shown(said.getAdapter().getView(0, null, said))));

		// after a second post the feed shows both, the newest first
		moment(moving, words + "二");
		TestServers.waitUntil(() -> list.getAdapter().getCount() > 3
				&& (words + "二").equals(((com.renlario.childrenpalace.app.vo.SpaceVo) list.getAdapter().getItem(1)).getComment()));
		assertEquals(words, ((com.renlario.childrenpalace.app.vo.SpaceVo) list.getAdapter().getItem(2)).getComment());
	}

	/** Posts a moment from the feed's create screen. */
	private static void moment(MovingActivity moving, String words) throws Exception {
		click(moving, R.id.title_right_button);
		AddMultiplePhotoActivity add = next(moving, AddMultiplePhotoActivity.class);
		// Saving with empty content gives the content-required toast and keeps the screen open.
		click(add, R.id.title_right_button);
		assertEquals("请输入主题内容", toast());
		type(add, R.id.content, words);
		click(add, R.id.title_right_button);
		TestServers.waitUntil(add::isFinishing);
		back(moving, add);
	}

	// ---- an event's photos ----

	@Test
	public void eventPhotoCommentAndLike() throws Exception {
		UserInfoVo me = login(user("摄影"));
		String id = event(me, "拍照活动" + phone);
		// Attaches one photo to the event through the backend, so the detail's photo strip has a
		// cell.
		post("play/updatePhoto", "userId", me.getUserId(), "activityId", id, "imgurls", "http://api.example:9992/img/p1.jpg");
		TogetherPlayDetailActivity detail = open(TogetherPlayDetailActivity.class, new Intent().putExtra("data", id));
		android.widget.AdapterView<?> photos = (android.widget.AdapterView<?>) detail.findViewById(R.id.horizontalListview2);
		TestServers.waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() > 0);
		// Builds the first photo cell with no parent. Clicking its image opens the picture show,
		// with the photo list as a serializable extra.
		photos.getAdapter().getView(0, null, null).findViewById(R.id.headcircleimage).performClick();
		com.renlario.childrenpalace.picshow.PlayPicShowActivity show = next(detail, com.renlario.childrenpalace.picshow.PlayPicShowActivity.class);
		String photoId = ((com.renlario.childrenpalace.app.vo.ActivityPhotoVo) ((java.util.List<?>) show.getIntent().getSerializableExtra("list")).get(0)).getImgId();
		// the first like, once the photo is shown and its detail is in, counts
		TestServers.waitUntil(() -> ((android.view.ViewGroup) show.findViewById(R.id.photo_view)).getChildCount() > 0);
		// Once the photo view has a child, drain lets the photo's detail reply arrive before the
		// like is tapped.
		TestServers.drain();
		click(show, R.id.play_like);
		// The like label reads 赞1 once the like is stored.
		TestServers.waitUntil(() -> "赞1".equals(text(show, R.id.tv_play_like)));
		assertEquals("点赞成功", toast());

		click(show, R.id.play_comment);
		PlayPhotoPublishCommentActivity comment = next(show, PlayPhotoPublishCommentActivity.class);
		click(comment, R.id.title_right_button);
		// Saving an empty comment gives the comment-required toast.
		assertEquals("请输入评论", toast());
		type(comment, R.id.edit_comment, "拍得真好");
		click(comment, R.id.title_right_button);
		TestServers.waitUntil(comment::isFinishing);

		click(show, R.id.play_detail);
		PlayPhotoDetailActivity photo = next(show, PlayPhotoDetailActivity.class);
		// The photo detail must show one comment and one like, and the server's photoDetail must
		// agree on both.
		TestServers.waitUntil(() -> "评论1".equals(text(photo, R.id.tv_play_comment)));
		assertEquals("赞1", text(photo, R.id.tv_play_like));
		JSONObject vo = (JSONObject) post("play/photoDetail", "userId", me.getUserId(), "id", id, "photoId", photoId);
		assertEquals("1", vo.getString("isApplause"));
		assertEquals("拍得真好", vo.getJSONArray("commentList").getJSONObject(0).getString("content"));
	}
}
