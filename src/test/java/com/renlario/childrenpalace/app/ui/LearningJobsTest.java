/*
 * Drives the app's learning screens end to end under Robolectric, against servers that TestServers
 * starts. logIn registers and logs in a new parent before each test. Each test then seeds orders
 * and lessons through BusinessApi, clicks through the screens, and checks both what they show and
 * what the API reports afterwards. Screens are chained by taking the intent an activity started
 * and building the next activity from it (next, started); results are handed back by hand (back).
 * Asynchronous work is awaited by polling with TestServers.waitUntil, and call turns each callback
 * request into a blocking reply that must carry error "0".
 */
package com.renlario.childrenpalace.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.local.LocationShared;
import com.renlario.childrenpalace.app.photo.SelectMultiplePhotoActivity;
import com.renlario.childrenpalace.app.photo.bean.PhotoInfo;
import com.renlario.childrenpalace.app.vo.RoomInitVo;
import com.renlario.childrenpalace.app.widget.DialogImageSelect;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Learning, schedule and live classes, from the screens that open them, against
 * the backend stand-in and its seed (course 111, club 122, activities 102 and 103, live rooms 202 and 203). Each test
 * registers its own parent (phones 1361…). The lesson's teacher answers through the stand-in's
 * teacher side, which this app has no screen for.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningJobsTest {

	@After
	public void drain() throws Exception {
		// Runs after every test as the counterpart of TestServers.start in logIn.
		TestServers.drain();
	}
	/**
	 * Static because JUnit builds a new instance for each test; it is post-incremented on each
	 * login so two logins in the same microsecond still get different phone numbers.
	 */
	private static int phones;
	private final BusinessApi api = new BusinessApi();
	/**
	 * The running Robolectric application; setUserInfoVo on it is how the screens see a logged-in
	 * parent.
	 */
	private PeibanApplication app;
	/**
	 * Taken from the logged-in user and passed to every BusinessApi call the tests make directly.
	 */
	private String userId;

	@Before
	public void logIn() throws Exception {
		TestServers.start();
		app = (PeibanApplication) RuntimeEnvironment.getApplication();
		// Microseconds plus the counter, reduced modulo 10^7 and zero-padded to seven digits, so
		// every number has eleven characters. For example, 123456789012 µs with phones at 0 gives
		// 6789012 and the phone 13616789012.
		String phone = "1361" + String.format("%07d", (System.nanoTime() / 1000 + phones++) % 10000000);
		LoginApi login = new LoginApi();
		// The steps must run in this order: request a code, read it back from the server's
		// authCode path, check it, register, then log in; each call fails the test unless the
		// reply's error is "0".
		call(cb -> login.getCodeAction(app, phone, cb));
		String code = get("/stand-in/authCode?username=" + phone);
		call(cb -> login.checkAuthCodeAction(app, phone, code, "0", cb));
		call(cb -> login.registAction(app, phone, "pw1234", "", "王小明", "1", "2012-05-01", cb));
		// The login sends the MD5 of the same password used at registration.
		String reply = call(cb -> login.LoginAction(app, phone, Md5Util.encode("pw1234"), "android", cb));
		// Storing the user on the application is what lets the activities built later act as this
		// parent.
		app.setUserInfoVo(JSON.parseObject(data(reply), UserInfoVo.class));
		userId = app.getUserInfoVo().getUserId();
	}

	@Test
	public void calendarLessonsConfirmCompleteAndMyOwnEvent() throws Exception {
		// The returned order line ties the lessons below to the bought course 111.
		String line = buy("111", "600.00");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Cuts the yyyy-MM-dd text down to yyyyMM by skipping the dash, which is the month format
		// lessons expects.
		String month = today.substring(0, 4) + today.substring(5, 7);
		// my request for a lesson today, which the teacher accepts; and the teacher's request to me
		call(cb -> api.askForScheduleAction(app, userId, "111", line, today + " 00:00:00", today + " 00:00:00",
				"星光艺术中心", "118.7778", "32.0617", "1", "", cb));
		get("/stand-in/teacherReply?stuCourseId=" + lessons(month).getJSONObject(0).getString("stuCourseId") + "&confirmFlag=1");
		// The data of this reply is the stuCourseId of the teacher's request, which is compared
		// with the second calendar row further down.
		String asked = data(get("/stand-in/teacherAsk?userId=" + userId + "&orderId=" + line + "&teacherId=31&begtime=" + today));

		// The controller is kept so that the calendar can be paused and resumed once the event has
		// been added.
		ActivityController<CalendarActivity> shown = Robolectric.buildActivity(CalendarActivity.class).setup();
		CalendarActivity calendar = shown.get();
		ListView list = (ListView) calendar.findViewById(R.id.lv_schedule);
		// Both rows load asynchronously; my accepted request is expected at row 0 and the
		// teacher's request at row 1.
		TestServers.waitUntil(() -> count(list) == 2);
		View mine = row(list, 0), theirs = row(list, 1);
		assertEquals("对方接受了你的约课请求", ((TextView) mine.findViewById(R.id.calendar_status)).getText().toString());
		assertEquals("收到约课请求", ((TextView) theirs.findViewById(R.id.calendar_status)).getText().toString());
		// Finishing my lesson and confirming the teacher's one each end in a toast, which is
		// awaited before the next click.
		mine.findViewById(R.id.btn_finish).performClick();
		TestServers.waitUntil(() -> "上课完成".equals(ShadowToast.getTextOfLatestToast()));
		theirs.findViewById(R.id.btn_confirm).performClick();
		TestServers.waitUntil(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray lessons = lessons(month);
		assertEquals("1", lessons.getJSONObject(0).getString("isfinish"));
		// One finished lesson shows as 1/10 on the server.
		assertEquals("1/10", lessons.getJSONObject(0).getString("percent"));
		assertEquals(asked, lessons.getJSONObject(1).getString("stuCourseId"));
		assertEquals("1", lessons.getJSONObject(1).getString("isconfirm"));

		// my own event: refused without a title, then added for today
		calendar.findViewById(R.id.add_even).performClick();
		AddCaseActivity add = next(calendar, AddCaseActivity.class);
		// Waits until the screen has filled in its default type before typing.
		TestServers.waitUntil(() -> text(add, R.id.add_case_type).equals("活动"));
		((EditText) add.findViewById(R.id.add_case_memo)).setText("带上水壶");
		// Saving is checked for a title first and then for a time, so each missing field gives its
		// own toast in turn.
		add.findViewById(R.id.title_right_button).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_case_title)).setText("去图书馆");
		add.findViewById(R.id.title_right_button).performClick();
		assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.add_case_time)).setText(today); // as the date picker writes it
		add.findViewById(R.id.title_right_button).performClick();
		// The screen finishing is the sign that the save went through.
		TestServers.waitUntil(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The test relies on the pause and resume cycle to make the calendar reload; the new event
		// is then expected as the third row.
		shown.pause().resume();
		TestServers.waitUntil(() -> count(list) == 3);
		View event = row(list, 2);
		assertEquals("去图书馆", ((TextView) event.findViewById(R.id.calendar_item_title)).getText().toString());
		assertEquals("活动", ((TextView) event.findViewById(R.id.calendar_item_tag)).getText().toString());
	}

	@Test
	public void bookALessonForABoughtCourse() throws Exception {
		buy("111", "600.00");
		MeActivity me = open(MeActivity.class);
		me.findViewById(R.id.myorder_layout).performClick();
		MyOrderActivity orders = next(me, MyOrderActivity.class);
		// Switches to the tab whose page lists the paid orders.
		orders.findViewById(R.id.rb2).performClick();
		ViewGroup pager = (ViewGroup) orders.findViewById(R.id.pager);
		// A one-element array lets the polling lambda hand back the list it finds.
		ListView[] paid = new ListView[1];
		// Several pager pages can be attached at once, so the lists are searched until one has a
		// PaidOrdersAdapter behind any header wrapper.
		TestServers.waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount() && paid[0] == null; i++) {
				ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.order_listview);
				if (l.getAdapter() != null && rows(l) instanceof PaidOrdersFragment.PaidOrdersAdapter) {
					paid[0] = l;
				}
			}
			return paid[0] != null;
		});
		ListView list = paid[0];
		// Each order row holds its own nested list of goods; the first goods line carries the
		// button that opens booking.
		ListView goods = (ListView) row(list, 0).findViewById(R.id.noScrollListView);
		View line = goods.getAdapter().getView(0, null, goods);
		line.findViewById(R.id.button1).performClick();

		DataClassActivity book = next(orders, DataClassActivity.class);
		assertEquals("儿童创意美术", text(book, R.id.data_class_subject));
		book.findViewById(R.id.data_btn_comfirm).performClick();
		// Confirming before an hour has been chosen is refused.
		assertEquals("请选择课时", ShadowToast.getTextOfLatestToast());
		((TextView) book.findViewById(R.id.add_case_time)).setText("2030-05-01"); // as the date picker writes it
		book.findViewById(R.id.item_hour).performClick();
		// Picks "2" from the action sheet that the hour row opens.
		sheetItem("2");
		// the place: my position on the map, with a detail added
		LocationShared here = LocationShared.getInstance(app);
		here.setLocationcity("南京");
		here.setLocationaddr("南京市鼓楼区中山路100号");
		here.setLocationlat("32.0617");
		here.setLocationlon("118.7778");
		book.findViewById(R.id.data_class_address_item).performClick();
		EditAddressActivity place = next(book, EditAddressActivity.class);
		place.findViewById(R.id.address_item1).performClick();
		BaiduMapActivity map = next(place, BaiduMapActivity.class);
		map.findViewById(R.id.bmap_local_myself).performClick();
		// Passes the map's result into the address screen, and the address screen's result into
		// the booking screen after it.
		back(place, map, BaiduMapActivity.class);
		((EditText) place.findViewById(R.id.edit_address)).setText("3楼画室");
		place.findViewById(R.id.title_right_button).performClick();
		back(book, place, EditAddressActivity.class);
		// The screen joins the map address with the typed detail, but the saved lesson below keeps
		// only the map address in lesson_location.
		assertEquals("南京市鼓楼区中山路100号3楼画室", text(book, R.id.data_class_address));
		book.findViewById(R.id.date_class_add_memo).performClick();
		DataClassAddMemoActivity memo = next(book, DataClassAddMemoActivity.class);
		((EditText) memo.findViewById(R.id.content)).setText("带好画笔");
		memo.findViewById(R.id.title_right_button).performClick();
		back(book, memo, DataClassAddMemoActivity.class);

		book.findViewById(R.id.data_btn_comfirm).performClick();
		TestServers.waitUntil(book::isFinishing);
		assertEquals("约课成功", ShadowToast.getTextOfLatestToast());
		// The booked day 2030-05-01 falls in month 203005, and evenTime is that day written as
		// yyyyMMddHHmmss.
		JSONObject lesson = lessons("203005").getJSONObject(0);
		assertEquals("20300501000000", lesson.getString("evenTime"));
		assertEquals("2", lesson.getString("courseHour"));
		assertEquals("南京市鼓楼区中山路100号", lesson.getString("lesson_location"));
		assertEquals("32.0617", lesson.getString("latitude"));
		assertEquals("带好画笔", lesson.getString("memo"));
		// Still unconfirmed, because no teacher reply was sent for this lesson.
		assertEquals("0", lesson.getString("isconfirm"));
	}

	@Test
	public void myCoursesAndMyClubs() throws Exception {
		String line = buy("111", "600.00");
		// The club 122 is free, so buy skips payment for it.
		buy("122", "0");
		// The course row's progress is expected to read 2/10 after this request with "2".
		call(cb -> api.askForScheduleAction(app, userId, "111", line, "2030-05-01 00:00:00", "2030-05-01 00:00:00",
				"", "", "", "2", "", cb));
		MeActivity me = open(MeActivity.class);
		me.findViewById(R.id.mycourse_layout).performClick();
		MyCourseActivity courses = next(me, MyCourseActivity.class);
		ListView list = (ListView) courses.findViewById(R.id.xlist);
		TestServers.waitUntil(() -> count(list) == 1);
		View course = row(list, 0);
		assertEquals("儿童创意美术", ((TextView) course.findViewById(R.id.title)).getText().toString());
		assertEquals("课程进度:2/10", ((TextView) course.findViewById(R.id.brief)).getText().toString());
		course.findViewById(R.id.detaillayout).performClick();
		// Clicking the course opens its detail screen with the course id as the "id" extra.
		assertEquals("111", started(courses, BasicCourseActivitys.class).getStringExtra("id"));

		me.findViewById(R.id.myinterest_layout).performClick();
		MyInterGroupActivity clubs = next(me, MyInterGroupActivity.class);
		ListView groups = (ListView) clubs.findViewById(R.id.xlist);
		TestServers.waitUntil(() -> count(groups) == 1);
		View club = row(groups, 0);
		assertEquals("机器人社团", ((TextView) club.findViewById(R.id.title)).getText().toString());
		club.findViewById(R.id.group_layout).performClick();
		assertEquals("122", started(clubs, InterestGroupActivity.class).getStringExtra("id"));
	}

	@Test
	public void watchALiveClassWithItsPasscode() throws Exception {
		FindActivity find = open(FindActivity.class);
		find.findViewById(R.id.live_layout).performClick();
		FindLiveListActivity rooms = next(find, FindLiveListActivity.class);
		ListView list = (ListView) rooms.findViewById(R.id.listView);
		// Waits for more than one row, because the room with the passcode is row 1.
		TestServers.waitUntil(() -> count(list) > 1);
		View room = row(list, 1); // 家长课堂（口令）, passcode 8888
		room.findViewById(R.id.detaillayout).performClick();
		// The passcode dialog appears after the click, so the test waits for it before answering.
		TestServers.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		passcode("1234");
		TestServers.waitUntil(() -> "口令错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong passcode starts no screen.
		assertEquals(null, shadowOf(rooms).peekNextStartedActivity());
		// The dialog is opened again for the second try.
		room.findViewById(R.id.detaillayout).performClick();
		passcode("8888");
		LiveVideoActivity live = next(rooms, LiveVideoActivity.class);
		assertEquals("L202", ((RoomInitVo) live.getIntent().getSerializableExtra("roomInitVo")).getLivingid());
		TextView applause = (TextView) live.findViewById(R.id.fab);
		applause.performClick();
		// The praise count is polled through the API until the one click of the applause button
		// shows as "1".
		TestServers.waitUntil(() -> "1".equals(JSON.parseObject(data(call(cb -> api.getCountByLivingIdAction(app, userId, "L202", cb))))
				.getString("praiseCount")));
	}

	@Test
	public void aLiveClassClosesFromItsCloseButton() throws Exception {
		LiveVideoActivity live = liveClass().get();
		live.findViewById(R.id.live_video_close).performClick();
		assertTrue(live.isFinishing());
	}

	@Test
	public void aLiveClassSurvivesRotation() throws Exception {
		ActivityController<LiveVideoActivity> live = liveClass();
		live.get().findViewById(R.id.rb2).performClick(); // the chat tab
		// Waits until the chat fragment is attached under its tag before rotating.
		TestServers.waitUntil(() -> live.get().getFragmentManager().findFragmentByTag("chat") != null);
		RuntimeEnvironment.setQualifiers("+land");
		// Changing the configuration to landscape recreates the activity; live.get() then returns
		// the new instance, and finding its close button shows the layout was built again.
		live.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		TestServers.waitUntil(() -> live.get().findViewById(R.id.live_video_close) != null);
		assertFalse(live.get().isFinishing());
	}

	@Test
	public void aGuestSearchingTheLiveListIsNotThrownOut() throws Exception {
		FindActivity find = open(FindActivity.class);
		find.findViewById(R.id.live_layout).performClick();
		// The list's intent is kept so the list can be rebuilt from it as if the process had been
		// restored.
		Intent shown = started(find, FindLiveListActivity.class);
		// the app's process is killed while the list is in the background; Android brings the list
		// back in a new process, where no one is logged in
		app.setUserInfoVo(new UserInfoVo());
		// Passing a Bundle to setup marks the build as a restore from saved state.
		FindLiveListActivity rooms = Robolectric.buildActivity(FindLiveListActivity.class, shown).setup(new Bundle()).get();
		// The restored list is expected to send the guest to the login screen; that intent is
		// taken here so it does not linger.
		started(rooms, Login2Activity.class); // the guest comes back from the login screen and searches
		EditText search = rooms.getTitleSeatchView();
		search.setText("美术");
		// Triggers the search the same way the keyboard's search action does.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(rooms.isFinishing());
	}

	/** The live class 绘画公开课直播 (no passcode), opened from the discover tab's live list. */
	private ActivityController<LiveVideoActivity> liveClass() throws Exception {
		FindActivity find = open(FindActivity.class);
		find.findViewById(R.id.live_layout).performClick();
		FindLiveListActivity rooms = next(find, FindLiveListActivity.class);
		ListView list = (ListView) rooms.findViewById(R.id.listView);
		// Row 0 is the room without a passcode, so clicking it starts the video screen directly.
		TestServers.waitUntil(() -> count(list) > 0);
		row(list, 0).findViewById(R.id.detaillayout).performClick();
		// Returns the controller rather than the activity so that callers can drive configuration
		// changes.
		return Robolectric.buildActivity(LiveVideoActivity.class, started(rooms, LiveVideoActivity.class)).setup();
	}

	/** Answers the passcode dialog the live list shows. */
	private static void passcode(String code) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void replaysOpenOnlyForTheCourseBought() throws Exception {
		FindActivity find = open(FindActivity.class);
		find.findViewById(R.id.vod_layout).performClick();
		FindVodListActivity replays = next(find, FindVodListActivity.class);
		ListView list = (ListView) replays.findViewById(R.id.listView);
		TestServers.waitUntil(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.detaillayout).performClick();
		// Before any purchase, opening the replay is refused with a toast and no screen starts.
		assertEquals("报名后才能观看，请先参加活动或课程", ShadowToast.getTextOfLatestToast());

		buy("111", "600.00");
		// The list is opened again so it reloads after the purchase.
		find.findViewById(R.id.vod_layout).performClick();
		FindVodListActivity again = next(find, FindVodListActivity.class);
		ListView bought = (ListView) again.findViewById(R.id.listView);
		TestServers.waitUntil(() -> count(bought) == 1);
		row(bought, 0).findViewById(R.id.detaillayout).performClick();
		FindVodPlayActivity play = next(again, FindVodPlayActivity.class);
		// The replay is opened with id 203 and authority "1" once the course has been bought.
		assertEquals("203", play.getIntent().getStringExtra("play_param"));
		assertEquals("1", play.getIntent().getStringExtra("authority"));
	}

	@Test
	public void checkInAtAnActivityByItsQrCode() throws Exception {
		// The activity 102 is free, so joining it needs no payment.
		buy("102", "0");
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.right_title_layout).performClick();
		QrCodeActivity scan = next(home, QrCodeActivity.class);
		// the camera hands over a preview frame showing the activity's check-in code
		Camera camera = Camera.open();
		Camera.Parameters size = camera.getParameters();
		size.setPreviewSize(240, 240);
		camera.setParameters(size);
		// The scanned text is the user's QR code URL with a sign type and the activity id 102
		// appended as query parameters.
		scan.onPreviewFrame(frame(app.getUserInfoVo().getQRCodeUrl() + "?qrcodeType=sign&qrcodeActivityId=102", 240), camera);
		QrCodeJoinActivity join = next(scan, QrCodeJoinActivity.class);
		ListView list = (ListView) join.findViewById(R.id.xlist);
		TestServers.waitUntil(() -> count(list) == 1);
		View member = row(list, 0);
		assertEquals("王小明", ((TextView) member.findViewById(R.id.nickName)).getText().toString());
		join.findViewById(R.id.join).performClick();
		// Joining without choosing a member is refused.
		assertEquals("请先选择成员", ShadowToast.getTextOfLatestToast());
		member.findViewById(R.id.layout).performClick();
		join.findViewById(R.id.join).performClick();
		TestServers.waitUntil(join::isFinishing);
		assertEquals("签到成功!", ShadowToast.getTextOfLatestToast());
		// The sign-in record on the server shows the member as signed.
		assertEquals("1", JSON.parseArray(data(call(cb -> api.getscanSignInfoAction(app, userId, "102", cb))))
				.getJSONObject(0).getString("signFlag"));
	}

	/** A square NV21 camera frame of the QR code of text. */
	private static byte[] frame(String text, int side) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
		// resolution, so side² × 3/2 bytes; for 240 that is 57600 + 28800 = 86400.
		byte[] nv21 = new byte[side * side * 3 / 2];
		// 128 is neutral chroma, which leaves a plain grey-scale image; the luma part is
		// overwritten just below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Only the luma plane is written: a dark module becomes 0 and a light one 255.
				nv21[y * side + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void signUpForAContestAndUploadAPictureBook() throws Exception {
		Intent detail = new Intent(app, ActivityDetailsGroupActivity.class).putExtra("id", "103").putExtra("type", "activity");
		ActivityDetailsGroupActivity contest = Robolectric.buildActivity(ActivityDetailsGroupActivity.class, detail).setup().get();
		// getText is a CharSequence, so contentEquals is used; the button shows its sign-up text
		// only after the details have loaded.
		TestServers.waitUntil(() -> "参赛报名".contentEquals(((TextView) contest.findViewById(R.id.btn_experience)).getText()));
		contest.findViewById(R.id.btn_experience).performClick();
		PictureMakingActivity making = next(contest, PictureMakingActivity.class);
		// Signing up opens the making screen together with a toast asking for the work.
		assertEquals("报名成功，请上传作品", ShadowToast.getTextOfLatestToast());
		making.findViewById(R.id.btn_next_step).performClick();
		// Going on without a picture is refused.
		assertEquals("请选择参赛图片", ShadowToast.getTextOfLatestToast());
		// one picture from the album, as the picker hands it back
		making.findViewById(R.id.local_upload_tv).performClick();
		started(making, SelectMultiplePhotoActivity.class);
		// Delivers the picked picture under the "ImageList" extra, the key the making screen
		// reads.
		shadowOf(making).receiveResult(new Intent(making, SelectMultiplePhotoActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("ImageList", new ArrayList<PhotoInfo>(Arrays.asList(picture("page1.png")))));
		making.findViewById(R.id.btn_next_step).performClick();
		UploadPictureBooksActivity upload = next(making, UploadPictureBooksActivity.class);
		upload.findViewById(R.id.btn_back).performClick(); // upload without a recording
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.txt_upload).performClick();
		// Uploading without a work name is refused.
		assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.workname_et)).setText("春天的花园");
		((EditText) dialog.findViewById(R.id.author_et)).setText("王小明");
		dialog.findViewById(R.id.txt_upload).performClick();
		// Waits until the earlier validation toast has been replaced by the result of the upload.
		TestServers.waitUntil(() -> !"请输入作品名称".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
		// After the upload, the activity's state on the server reads "1".
		assertEquals("1", JSON.parseObject(data(call(cb -> api.getActivityInfoAction(app, "103", userId, cb)))).getString("state"));
	}

	/** A picture file on the device, as the album lists it. */
	private PhotoInfo picture(String name) throws Exception {
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a blank 64×48 PNG so the path points at a real, decodable image.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhotoInfo photo = new PhotoInfo();
		photo.setPath_absolute(file.getAbsolutePath());
		photo.setPath_file("file://" + file.getAbsolutePath());
		return photo;
	}

	@Test
	public void anActivitysAlbumUploadAndComment() throws Exception {
		buy("102", "0");
		Intent detail = new Intent(app, ActivityDetailsGroupActivity.class).putExtra("id", "102").putExtra("type", "activity");
		ActivityDetailsGroupActivity activity = Robolectric.buildActivity(ActivityDetailsGroupActivity.class, detail).setup().get();
		// The album entry exists only once the details have loaded.
		TestServers.waitUntil(() -> activity.findViewById(R.id.phone_layout) != null);
		activity.findViewById(R.id.phone_layout).performClick();
		CircleListActivity album = next(activity, CircleListActivity.class);
		album.findViewById(R.id.title_right_button).performClick();
		AddMultiplePhotoActivity add = next(album, AddMultiplePhotoActivity.class);
		add.findViewById(R.id.title_right_button).performClick();
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.add_img).performClick();
		((DialogImageSelect) ShadowDialog.getLatestDialog()).getBtnLocalImage().performClick();
		started(add, SelectMultiplePhotoActivity.class);
		shadowOf(add).receiveResult(new Intent(add, SelectMultiplePhotoActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("ImageList", new ArrayList<PhotoInfo>(Arrays.asList(picture("lab.png")))));
		((EditText) add.findViewById(R.id.content)).setText("做实验啦");
		add.findViewById(R.id.title_right_button).performClick();
		TestServers.waitUntil(add::isFinishing);
		// Passes the finished add screen's result back to the album.
		back(album, add, AddMultiplePhotoActivity.class);

		ListView list = (ListView) album.findViewById(R.id.listView);
		TestServers.waitUntil(() -> count(list) == 1);
		View entry = row(list, 0);
		assertEquals("做实验啦", ((TextView) entry.findViewById(R.id.content)).getText().toString());
		// Opens the comment input for this entry before sending.
		entry.findViewById(R.id.addcontent).performClick();
		album.findViewById(R.id.album_comment_send_btn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) album.findViewById(R.id.album_comment_content_et)).setText("真有趣");
		album.findViewById(R.id.album_comment_send_btn).performClick();
		// The comment is checked by polling the album through the API until its text appears.
		TestServers.waitUntil(() -> data(call(cb -> api.getPhotoListAction(app, "102", userId, "0", "10", cb))).contains("真有趣"));
	}

	// ---- helpers ----

	/** One place of goods ordered and paid from a balance topped up for it; answers its order line. */
	private String buy(String goodsId, String price) throws Exception {
		// The same price is passed twice, and the order number in the reply is what the balance
		// payment settles.
		String orderNum = JSON.parseObject(data(call(cb -> api.getOrderPayOrderAction(app, userId, goodsId, "", "王小明",
				"13700000000", "1", price, price, null, null, "0", cb)))).getString("orderNum");
		if (!price.equals("0")) { // free goods are paid at once
			// The top-up reply gives a notify URL and its own order number.
			JSONObject topUp = JSON.parseObject(data(call(cb -> api.accountTopUpAction(app, userId, price, cb))));
			// Posts a success notice for the top-up to that URL, so the balance is credited before
			// it is spent.
			post(topUp.getString("alipayrenmsgurl"), "out_trade_no=" + URLEncoder.encode(topUp.getString("orderNum"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS");
			call(cb -> api.accountBalancePayAction(app, userId, price, orderNum, cb));
		}
		// Reads back the first page of the order list, up to five entries, and returns the orderId
		// of the first goods line of the first order.
		JSONArray paid = JSON.parseArray(data(call(cb -> api.getMyOrderAction(app, userId, "1", "0", "5", cb))));
		return paid.getJSONObject(0).getJSONArray("goodsList").getJSONObject(0).getString("orderId");
	}

	/** The booked lessons and events of a month (yyyyMM), as the calendar asks for them. */
	private JSONArray lessons(String month) throws Exception {
		// Asks for up to 100 entries from offset 0 and returns the "evenlist" array.
		return JSON.parseObject(data(call(cb -> api.listEventAction(app, userId, "0", month, null, "0", "100", cb))))
				.getJSONArray("evenlist");
	}

	/** Clicks the item of the action sheet showing that text. */
	private static void sheetItem(String label) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Searches the whole sheet window, because the item's position in the layout is not known.
		click((ViewGroup) sheet.getWindow().getDecorView(), label);
	}

	/**
	 * Searches depth-first in child order and clicks only the first TextView whose text matches.
	 * It returns false when nothing matches, and sheetItem ignores that result, so a missing label
	 * clicks nothing.
	 */
	private static boolean click(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return true;
			}
			if (v instanceof ViewGroup && click((ViewGroup) v, label)) {
				return true;
			}
		}
		return false;
	}

	/** Hands the result `screen` finished with back to the screen that started it. */
	private static void back(Activity to, Activity screen, Class<?> type) {
		// Only a finished screen has a result to hand back.
		assertTrue(screen.isFinishing());
		// The intent must match the one `to` started for a result, so that Robolectric finds the
		// request code it recorded.
		shadowOf(to).receiveResult(new Intent(to, type), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static String call(Consumer<ClientAjaxCallback> request) throws Exception {
		// A one-element array lets the anonymous callback store the reply where the polling lambda
		// can see it.
		final String[] reply = new String[1];
		request.accept(new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				reply[0] = t;
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A failure is turned into a reply with error "-1", so the assertion below fails
				// with the failure message.
				reply[0] = "{\"error\":\"-1\",\"desc\":\"" + strMsg + "\"}";
			}
		});
		TestServers.waitUntil(() -> reply[0] != null);
		// The whole reply is used as the assertion message, so a failing call shows what the
		// server said.
		assertEquals(reply[0], "0", JSON.parseObject(reply[0]).getString("error"));
		return reply[0];
	}

	private static String data(String reply) {
		// Returns the "data" field as a string; callers parse it again as an object or an array.
		return JSON.parseObject(reply).getString("data");
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:9992" + path).openConnection();
		// Reads the whole body as UTF-8.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static void post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Any status other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
	}

	/** The screen that `from` starts next, opened with the intent it was given. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// Like open, but built from the intent that `from` actually started.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** The intent of the screen that `from` starts next. */
	private static Intent started(Activity from, Class<?> screen) throws Exception {
		// Starting a screen can be asynchronous, so this polls first. getNextStartedActivity then
		// takes the intent off the queue, so the next call sees the following one.
		TestServers.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A list's rows, without its header and footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Lists with a header or footer wrap their adapter, and positions here must count only the
		// real rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int count(ListView list) {
		// A list with no adapter yet counts as empty, so waitUntil can poll before the data
		// arrives.
		return list.getAdapter() == null ? 0 : rows(list).getCount();
	}

	private static View row(ListView list, int position) {
		// Builds a new view for the row with no recycled view, so clicks on it go through the
		// listeners the adapter binds.
		return rows(list).getView(position, null, list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
