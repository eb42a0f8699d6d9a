/*
 * Drives the school-account screens in Robolectric against the local backend. Each test registers
 * and logs in a fresh parent, binds a school login through the Find tab, then checks the bind
 * state, the growth records and the notices by reading adapters and following the activities each
 * click starts. call turns an Api callback into a blocking return by polling
 * TestServers.waitUntil, and fromFind and next turn each click into the started screen. State
 * passes between steps on the application object: the user info set at login and the school info
 * read after each step.
 */
package com.renlario.childrenpalace.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The school (点点) account, the children's growth records and the school notices. Each
 * starts at the screen the Find tab's 点点 entries open.
 */
@RunWith(RobolectricTestRunner.class)
public class XddJobsTest {

	/**
	 * Runs after every test, paired with the TestServers.start in logIn.
	 */
	@After
	public void drain() throws Exception {
		TestServers.drain();
	}
	/**
	 * logIn fills in its user info; the bind tests read its school info back.
	 */
	private PeibanApplication app;

	/** Registers a parent with the code the server issued and logs in, as the account screens do. */
	@Before
	public void logIn() throws Exception {
		// The servers must be up before the first Api call, since call blocks until a reply
		// arrives.
		TestServers.start();
		app = (PeibanApplication) RuntimeEnvironment.getApplication();
		// A new phone per test keeps registrations apart; the remainder is below 100000000 in
		// size, so the sum stays an 11-digit number starting 13, e.g. 13800000000 + 23456789 =
		// 13823456789.
		String phone = String.valueOf(13800000000L + System.nanoTime() % 100000000L);
		call(cb -> new LoginApi().getCodeAction(app, phone, cb));
		// The code must be requested first; lastCode reads the one the server stored for this
		// phone.
		call(cb -> new LoginApi().checkAuthCodeAction(app, phone, BackendServer.lastCode(phone), "0", cb));
		call(cb -> new LoginApi().registAction(app, phone, "secret1", "", "家长", "0", "1985-01-01", cb));
		// Login sends the md5 of the registered password, not the plain text.
		String login = call(cb -> new LoginApi().LoginAction(app, phone, Md5Util.encode("secret1"), "0", cb));
		// bindInfo later needs the user id set here.
		app.setUserInfoVo(JSON.parseObject(ErrorCode.getData(app, login), UserInfoVo.class));
	}

	/**
	 * A single-method interface so a lambda can pass the callback into any Api method.
	 */
	interface CallApi {
		void run(PanLvApi.ClientAjaxCallback cb);
	}

	/** Makes one call through the app's Api classes and returns the server's reply. */
	private String call(CallApi api) throws Exception {
		// The callback writes here; it stays null until onSuccess runs, which is what waitUntil
		// polls, so a call that never succeeds is left to TestServers' wait.
		final String[] reply = new String[1];
		api.run(new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				reply[0] = t;
			}
		});
		TestServers.waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	/**
	 * Takes the intent the last click recorded, checks its target class, and builds that screen
	 * with the intent so its extras are read; with nothing started the intent is null and the test
	 * fails with an exception.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the Find tab's entry with the given id and the screen it starts. */
	private <T extends Activity> T fromFind(int entry, Class<T> type) throws Exception {
		// A fresh Find screen each time, so the entry follows the current bind state: xdd_layout
		// opens the bind screen before binding and the info screen after.
		FindActivity find = Robolectric.setupActivity(FindActivity.class);
		find.findViewById(entry).performClick();
		// The next screen may start only after a server reply, hence the wait.
		TestServers.waitUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
		return next(find, type);
	}

	/**
	 * Does not wait; each caller waits for the toast or bind state it expects.
	 */
	private void bind(String name, String password) throws Exception {
		XddCreateBindActivity bind = fromFind(R.id.xdd_layout, XddCreateBindActivity.class);
		((EditText) bind.findViewById(R.id.login_name)).setText(name);
		((EditText) bind.findViewById(R.id.login_password)).setText(password);
		bind.findViewById(R.id.login_btn).performClick();
	}

	/**
	 * Reads the bind from the server rather than the app's copy; empty data means no bind.
	 */
	private String bindInfo() throws Exception {
		return ErrorCode.getData(app, call(cb -> new BusinessApi().GetXddInfoAction(app, app.getUserInfoVo().getUserId(), cb)));
	}

	@Test
	public void bindReadBackAndUnbind() throws Exception {
		bind("15900000001", "123456");
		TestServers.waitUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("15900000001", app.getXddInfoVo().getLoginName());
		assertEquals("15900000001", JSON.parseObject(bindInfo()).getString("loginName"));

		XddBindInfoActivity info = fromFind(R.id.xdd_layout, XddBindInfoActivity.class);
		assertEquals("王小明家长", ((TextView) info.findViewById(R.id.name)).getText().toString());
		assertEquals("点点号：15900000001", ((TextView) info.findViewById(R.id.xddnumber)).getText().toString());
		// Unbinding must finish the screen and clear both the cached login name and the server
		// record.
		info.findViewById(R.id.delete_btn).performClick();
		TestServers.waitUntil(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(info.isFinishing());
		assertNull(app.getXddInfoVo().getLoginName());
		assertTrue(TextUtils.isEmpty(bindInfo()));
	}

	@Test
	public void bindRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		// Empty fields are refused before any request, so the toast is checked at once; the wrong
		// password needs a server round trip and a wait.
		bind("", "123456");
		assertEquals("请输入点点账号", ShadowToast.getTextOfLatestToast());
		bind("15900000001", "");
		assertEquals("请输入点点密码", ShadowToast.getTextOfLatestToast());
		bind("15900000001", "wrong");
		TestServers.waitUntil(() -> "学校账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(app.getXddInfoVo().getLoginName());
		assertTrue(TextUtils.isEmpty(bindInfo()));
	}

	@Test
	public void childrenGrowthRecordsOpenPicturesAndVideo() throws Exception {
		// the growth records load only with a mounted card of more than 40M free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers stats for the storage directory so the free-space check passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		bind("15900000001", "123456");
		// The album entry needs the bind to have landed first.
		TestServers.waitUntil(() -> app.getXddInfoVo().getLoginName() != null);
		XddChildrenListActivity children = fromFind(R.id.album_layout, XddChildrenListActivity.class);
		GridView grid = (GridView) children.findViewById(R.id.gridView);
		// Builds the first cell straight from the adapter rather than from the laid-out grid.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("王小明", ((TextView) cell.findViewById(R.id.textView)).getText().toString());
		cell.findViewById(R.id.imageView).performClick();

		XddClassGrowthRecordActivity records = next(children, XddClassGrowthRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.listView);
		// Position 0 is not one of the records read here, so the wait asks for more than three
		// rows.
		TestServers.waitUntil(() -> list.getAdapter().getCount() > 3);
		// newest first: the video record, then the picture record liked by the parent
		View video = list.getAdapter().getView(1, null, list);
		View picture = list.getAdapter().getView(2, null, list);
		assertEquals("户外活动", ((TextView) video.findViewById(R.id.content)).getText().toString());
		assertEquals("王小明家长", ((TextView) picture.findViewById(R.id.comcontents_like_name)).getText().toString());
		picture.findViewById(R.id.onlyone_image).performClick();
		PicShowActivity pics = next(records, PicShowActivity.class);
		// The picture screen gets the image list as a serializable extra; its first entry is the
		// clicked record's image.
		assertEquals("http://api.example:9992/img/growth-701.png", ((List<?>) pics.getIntent().getSerializableExtra("list")).get(0));
		video.findViewById(R.id.video_image).performClick();
		VideoPlayActivity play = next(records, VideoPlayActivity.class);
		// The video screen gets a single url extra.
		assertEquals("http://api.example:9992/img/growth-702.png", play.getIntent().getStringExtra("url"));
	}

	@Test
	public void noticesByDateOpenInTheWebView() throws Exception {
		bind("15900000001", "123456");
		TestServers.waitUntil(() -> app.getXddInfoVo().getLoginName() != null);
		MyHisNoticeActivity notices = fromFind(R.id.notification_layout, MyHisNoticeActivity.class);
		// a range as CustomDatePickerDialog writes it: only the first of the two notices falls in it
		((TextView) notices.findViewById(R.id.start_date)).setText("2024-03-01");
		((TextView) notices.findViewById(R.id.end_date)).setText("2024-03-05");
		// Submits the range typed into the two date fields.
		notices.findViewById(R.id.btn_confirm).performClick();
		ListView list = (ListView) notices.findViewById(R.id.lstvw_notice);
		// More than three rows means at least one notice has arrived beside the headers and
		// footer.
		TestServers.waitUntil(() -> list.getAdapter().getCount() > 3);
		assertEquals(4, list.getAdapter().getCount()); // two headers, one notice, the footer
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("春游通知", ((TextView) row.findViewById(R.id.newnotice_title)).getText().toString());
		// Clicks the same position the row was built from, so the opened page matches that notice.
		list.performItemClick(row, 2, 0);
		WebViewActivity web = next(notices, WebViewActivity.class);
		assertEquals("http://www.kidspalace.example/ChildpalacePage/work-pages/notice.html", web.getIntent().getStringExtra("url"));
		assertEquals("公告通知", ((TextView) web.findViewById(R.id.center_title)).getText().toString());
	}
}
