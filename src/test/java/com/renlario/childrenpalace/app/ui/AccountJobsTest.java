/*
 * Runs sign-in, registration, password, school-account, logout, profile, settings and share flows
 * through the app's screens under Robolectric, with the test servers started once for the class.
 * Accounts a test needs beforehand are made by post(), which sends form fields straight to the
 * backend and asserts success, and BackendServer.lastCode reads the verification code the server
 * last issued for a phone, so tests can type it or one chosen to differ from it. Screen hops use
 * next(), which takes the intent an activity started and builds that screen with it, and results
 * between screens are handed over by hand with receiveResult. The signed-in user and the
 * remembered accounts live in the application, and tests read them through app() across screens.
 */
package com.renlario.childrenpalace.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.Constants;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.PromptDialog;
import com.renlario.childrenpalace.app.control.DialogMultSelect;
import com.renlario.childrenpalace.app.op.service.ChatService;
import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.qrcode.view.QrcodeEnDialog;
import com.renlario.childrenpalace.app.vo.LoginUserVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.service.UpdateService;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The account jobs from the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs after every test, while the servers themselves are started once for the class.
	 */
	@After
	public void drain() throws Exception {
		TestServers.drain();
	}
	/**
	 * Static and only ever incremented, so each newUser() call in the run gets its own number.
	 */
	private static int phones;

	@BeforeClass
	public static void startServers() throws Exception {
		TestServers.start();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		TestServers.waitUntil(done);
	}

	static void waitForToast(String text) throws Exception {
		// The expected text is the receiver of equals, so a null latest toast just keeps the wait
		// going.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setClass replaces whatever component the intent named, so intents the app started can be
		// reused as they are.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	static PeibanApplication app() {
		return (PeibanApplication) RuntimeEnvironment.getApplication();
	}

	/** Opens the screen the activity started last, after checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	/** One call straight to the backend (what another device does); returns "data". */
	static JSONObject post(String path, String... kv) throws Exception {
		// kv holds name and value pairs in turn; only values are URL-encoded, and an odd count
		// runs past the array's end.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example:9992/cpiservices/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// The \A delimiter makes the Scanner return the whole reply as one token.
		JSONObject reply = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		// The reply's desc is the assert message, so a refused call shows the server's reason.
		assertEquals(reply.getString("desc"), "0", reply.getString("error"));
		// Only an object in data is returned; arrays, strings or no data give null.
		return reply.get("data") instanceof JSONObject ? reply.getJSONObject("data") : null;
	}

	/** A new account (password abc123) registered with the code the server issued; returns its phone. */
	static String newUser() throws Exception {
		// ++phones = 1 gives "000001" and the phone "13607000001", eleven digits.
		String tel = "13607" + String.format("%06d", ++phones);
		post("user/authCode", "username", tel);
		post("user/checkAuthCode", "username", tel, "authCode", BackendServer.lastCode(tel), "type", "0", "userType", "6");
		// The password is sent hashed with Md5Util; screens type it as plain "abc123".
		post("user/regist", "username", tel, "password", Md5Util.encode("abc123"), "trueName", "家长" + phones, "userType", "6");
		return tel;
	}

	/** Logs in on the login screen, remembering the password; returns the signed-in user. */
	static UserInfoVo login(String phone, String password) throws Exception {
		Login2Activity login = open(Login2Activity.class, new Intent().putExtra("tag", "2"));
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, password);
		((CheckBox) login.findViewById(R.id.login_password_checkbox)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishes once sign-in succeeds.
		waitFor(login::isFinishing);
		return app().getUserInfoVo();
	}

	/** Picks a photo from the album through the screen's picker and crop (the framework's screens answer here). */
	static void pickPhoto(Activity a, int head) throws Exception {
		a.findViewById(head).performClick();
		((DialogMultSelect) ShadowDialog.getLatestDialog()).getBtnButton(1).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answering the pick with a content URI makes the screen start the crop, which is answered
		// with a 240 × 320 green bitmap in the "data" extra.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Clicks the shown view with this text. */
	static boolean clickText(View v, String text) {
		// Searches depth first and stops at the first matching view; the result is performClick's,
		// true only when a listener took the click.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void launchAsGuestExitThenAutoLogin() throws Exception {
		ActivityController<IndexTabActivity> launch = Robolectric.buildActivity(IndexTabActivity.class).setup();
		// Robolectric does not start a tab's content, so Home is built from the current tab's
		// intent.
		Intent tab = shadowOf(shadowOf(launch.get().getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		HomeActivity home = open(HomeActivity.class, tab);
		// Before any login the application's user has id "0".
		assertEquals("0", app().getUserInfoVo().getUserId());
		home.onBackPressed();
		// Idling the main looper lets the exit prompt posted by the back press show.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.exit_app_name), ((TextView) exit.findViewById(R.id.dialog_prompt_message)).getText().toString());
		exit.findViewById(R.id.dialog_prompt_confirm).performClick();
		// Confirming exit finishes the launch activity.
		assertTrue(launch.get().isFinishing());
		launch.destroy();

		String phone = newUser();
		LoginUserVo remembered = new LoginUserVo();
		remembered.setPhone(phone);
		remembered.setPassword("abc123");
		// The account is marked last used, with the password remembered and auto login on, so
		// opening Home signs it in.
		remembered.setIslast("1");
		remembered.setIsrememberpassword("1");
		remembered.setIsauto("1");
		app().UpdateLoginUserVos(remembered);
		open(HomeActivity.class, new Intent());
		// Auto login finishes after a server reply, hence waiting until the id leaves "0".
		waitFor(() -> !"0".equals(app().getUserInfoVo().getUserId()));
		assertEquals(phone, app().getUserInfoVo().getPhone());
	}

	@Test
	public void logInWithTheRememberedAccounts() throws Exception {
		String first = newUser(), second = newUser();
		Login2Activity login = open(Login2Activity.class, new Intent().putExtra("tag", "2"));
		login.findViewById(R.id.login_btn).performClick();
		// Empty name and then empty password are each refused with a toast before any server call.
		assertEquals("输入帐号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_name, first);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "abc124");
		login.findViewById(R.id.login_btn).performClick();
		waitForToast("用户名或密码错误");
		// The wrong password leaves the user signed out.
		assertEquals("0", app().getUserInfoVo().getUserId());
		assertEquals(first, login(first, "abc123").getPhone());
		login = open(Login2Activity.class, new Intent().putExtra("tag", "2"));
		type(login, R.id.login_name, second);
		type(login, R.id.login_password, "abc123");
		((CheckBox) login.findViewById(R.id.login_password_checkbox)).setChecked(false);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);

		login = open(Login2Activity.class, new Intent().putExtra("tag", "2"));
		// The login screen fills in the last account, but leaves the password empty as it was not
		// remembered.
		assertEquals(second, ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		((CheckBox) login.findViewById(R.id.history_state)).setChecked(true);
		ListView accounts = (ListView) login.findViewById(R.id.name_list);
		// Both signed-in accounts are listed once history_state is checked.
		assertEquals(2, accounts.getAdapter().getCount());
		for (int i = 0; i < accounts.getAdapter().getCount(); i++)
			clickText(accounts.getAdapter().getView(i, null, accounts), first);
		// Picking the first account fills in its remembered password.
		assertEquals("abc123", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertEquals(first, app().getUserInfoVo().getPhone());
	}

	@Test
	public void registerThenFindPassword() throws Exception {
		// A fixed phone is used here, since this test registers it through the screens.
		String phone = "13911110001";
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_name, phone);
		reg.findViewById(R.id.register_getcode).performClick();
		waitFor(() -> BackendServer.lastCode(phone) != null);
		// The typed code is chosen to differ from the issued one: "111111" if the server issued
		// "000000", else "000000".
		type(reg, R.id.register_code, "000000".equals(BackendServer.lastCode(phone)) ? "111111" : "000000");
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码"));
		type(reg, R.id.register_code, BackendServer.lastCode(phone));
		reg.findViewById(R.id.register_btn).performClick();
		// The info screen is started for a result and carries the phone as "username".
		waitFor(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(phone, next.getStringExtra("username"));

		RegisterUserInfoActivity info = Robolectric.buildActivity(RegisterUserInfoActivity.class, next).setup().get();
		type(info, R.id.register_name, "李明");
		((android.widget.TextView) info.findViewById(R.id.register_birthday)).setText("2010-05-01");
		type(info, R.id.register_password, "abc123");
		type(info, R.id.register_password2, "abc124");
		info.findViewById(R.id.register_btn).performClick();
		// Mismatched passwords are refused before the photo is even picked.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(info, R.id.register_password2, "abc123");
		pickPhoto(info, R.id.register_head);
		info.findViewById(R.id.register_btn).performClick();
		waitFor(info::isFinishing);
		String head = post("user/login", "username", phone, "password", Md5Util.encode("abc123")).getString("headUrl");
		// The head URL must be an http address that answers at least one byte.
		assertTrue(head, head.startsWith("http://") && new URL(head).openStream().read() >= 0);

		PasswordFindActivity find = open(PasswordFindActivity.class, new Intent());
		type(find, R.id.name, phone);
		find.findViewById(R.id.getcode).performClick();
		waitFor(() -> BackendServer.lastCode(phone) != null);
		type(find, R.id.code, "wrong");
		type(find, R.id.password, "newpass1");
		type(find, R.id.password2, "newpass1");
		find.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码"));
		// A wrong code keeps the find-password screen open.
		assertTrue(!find.isFinishing());
		type(find, R.id.code, BackendServer.lastCode(phone));
		find.findViewById(R.id.ok_btn).performClick();
		waitFor(find::isFinishing);
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void schoolAccountLogin() throws Exception {
		String account = "15900000002";
		Login2Activity login = open(Login2Activity.class, new Intent().putExtra("tag", "2"));
		((CheckBox) login.findViewById(R.id.btn_xino)).setChecked(true);
		type(login, R.id.login_name, account);
		type(login, R.id.login_password, "654320");
		login.findViewById(R.id.login_btn).performClick();
		waitForToast("学校账号或密码错误");
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent activation = shadowOf(login).getNextStartedActivityForResult().intent;
		// The right school password starts the SMS activation screen for a result.
		SmsActivityActivity sms = open(SmsActivityActivity.class, activation);
		sms.findViewById(R.id.code_button).performClick();
		waitFor(() -> BackendServer.lastCode(account) != null);
		sms.findViewById(R.id.activity_button).performClick();
		assertEquals("输入验证码", ShadowToast.getTextOfLatestToast());
		// As above, the typed code is chosen to differ from the issued one.
		type(sms, R.id.code_edittext, "000000".equals(BackendServer.lastCode(account)) ? "111111" : "000000");
		type(sms, R.id.password_edittext, "xdd2024");
		type(sms, R.id.password2_edittext, "xdd2024");
		sms.findViewById(R.id.activity_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码"));
		type(sms, R.id.code_edittext, BackendServer.lastCode(account));
		sms.findViewById(R.id.activity_button).performClick();
		waitFor(sms::isFinishing);
		// The activation result is handed back to the login screen, which fills in the new
		// password.
		shadowOf(login).receiveResult(activation, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
		assertEquals("xdd2024", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertEquals(account, app().getUserInfoVo().getPhone());
		// The user is marked as a school account after this login.
		assertTrue(app().getUserInfoVo().isXdd());

		// a school account bound to two app accounts: the picker chooses one
		String mine = newUser(), other = newUser();
		// Both new accounts are bound to school account 15900000001, so logging in with it must
		// offer a choice.
		for (String phone : new String[] { mine, other })
			post("xdd/bindUser", "userId", post("user/login", "username", phone, "password", Md5Util.encode("abc123")).getString("userId"),
					"xxdUserName", "15900000001", "xxdPassword", Md5Util.encode("123456"));
		Login2Activity pick = open(Login2Activity.class, new Intent().putExtra("tag", "2"));
		((CheckBox) pick.findViewById(R.id.btn_xino)).setChecked(true);
		type(pick, R.id.login_name, "15900000001");
		type(pick, R.id.login_password, "123456");
		pick.findViewById(R.id.login_btn).performClick();
		// The wait both finds the picker dialog and clicks the row with the first account's phone.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mine));
		waitFor(pick::isFinishing);
		assertEquals(mine, app().getUserInfoVo().getPhone());
	}

	@Test
	public void changePassword() throws Exception {
		String phone = newUser();
		login(phone, "abc123");
		MeActivity me = open(MeActivity.class, new Intent());
		me.findViewById(R.id.set_layout).performClick();
		MeSetActivity set = next(me, MeSetActivity.class);
		set.findViewById(R.id.editpassword_layout).performClick();
		PasswordEditActivity edit = next(set, PasswordEditActivity.class);
		// Saving with no code typed is refused with a toast.
		edit.findViewById(R.id.title_right_button).performClick();
		assertEquals("输入验证码", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.getcode).performClick();
		waitFor(() -> BackendServer.lastCode(phone) != null);
		// As above, the typed code is chosen to differ from the issued one.
		type(edit, R.id.code, "000000".equals(BackendServer.lastCode(phone)) ? "111111" : "000000");
		type(edit, R.id.password, "newpass1");
		type(edit, R.id.password2, "newpass1");
		edit.findViewById(R.id.title_right_button).performClick();
		waitForToast("验证码错误");
		type(edit, R.id.code, BackendServer.lastCode(phone));
		edit.findViewById(R.id.title_right_button).performClick();
		waitFor(edit::isFinishing);
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
		// post() asserts success, so the server now accepts the new password.
		post("user/login", "username", phone, "password", Md5Util.encode("newpass1"));
		// The remembered last account now holds the new password.
		assertEquals("newpass1", app().getLoginUserVos().stream().filter(u -> "1".equals(u.getIslast())).findFirst().get().getPassword());
	}

	@Test
	public void logOutAndForcedLogOut() throws Exception {
		String phone = newUser();
		login(phone, "abc123");
		MeSetActivity set = open(MeSetActivity.class, new Intent());
		set.findViewById(R.id.loginout_btn).performClick();
		waitFor(set::isFinishing);
		// Log-out resets the user to id "0".
		assertEquals("0", app().getUserInfoVo().getUserId());
		LoginUserVo last = app().getLoginUserVos().stream().filter(u -> "1".equals(u.getIslast())).findFirst().get();
		// The account stays remembered as last, with auto login turned off.
		assertEquals(phone + " auto 0", last.getPhone() + " auto " + last.getIsauto());
		java.util.Set<String> stopped = new java.util.HashSet<String>();
		// Drains the queue of stopped services so both chat services can be checked.
		for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null;)
			stopped.add(i.getComponent().getClassName());
		assertTrue(stopped.toString(), stopped.contains(ChatService.class.getName()) && stopped.contains(SnsService.class.getName()));

		// the same account logs in to chat on another device: this one is sent out
		UserInfoVo me = login(phone, "abc123");
		// Starting SnsService connects and logs the user in to chat; the wait lasts until that
		// login is authenticated.
		Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
		waitFor(() -> app().getXmppManager().isAuthenticated());
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(Constants.ApiUrl.XMPP_HOST, Constants.ApiUrl.XMPP_POST));
		other.connect();
		String id = me.getUserId();
		// A second login of the same user on another connection makes the app start the
		// other-login tip screen.
		other.login(id, me.getPassword(), "android");
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		OtherLoginTipActivity tip = open(OtherLoginTipActivity.class, shadowOf(app()).getNextStartedActivity());
		other.disconnect();
		// Being sent out also resets the signed-in user to id "0".
		assertEquals("0", app().getUserInfoVo().getUserId());
		tip.findViewById(R.id.logout).performClick();
		Login2Activity login = next(tip, Login2Activity.class);
		// The tip's button opens login with the phone filled in, and a click signs the same user
		// back in.
		assertEquals(phone, ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		login.findViewById(R.id.login_btn).performClick();
		next(login, IndexTabActivity.class);
		assertEquals(id, app().getUserInfoVo().getUserId());
	}

	@Test
	public void editProfileAndShowQrCard() throws Exception {
		String phone = newUser();
		login(phone, "abc123");
		MeActivity me = open(MeActivity.class, new Intent());
		me.findViewById(R.id.me_layout_head).performClick();
		MeInfoActivity info = next(me, MeInfoActivity.class);
		pickPhoto(info, R.id.headlayout);
		// The new head photo is uploaded as soon as the crop comes back.
		waitForToast("修改成功");
		info.findViewById(R.id.name_layout).performClick();
		MeInfoNickNameActivity nick = next(info, MeInfoNickNameActivity.class);
		type(nick, R.id.name, "  ");
		nick.findViewById(R.id.title_right_button).performClick();
		// A name of spaces only is refused.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.name, "小明妈妈");
		nick.findViewById(R.id.title_right_button).performClick();
		waitFor(nick::isFinishing);
		JSONObject server = post("user/login", "username", phone, "password", Md5Util.encode("abc123"));
		assertEquals("小明妈妈", server.getString("nickName"));
		// The server's head URL matches the one the app keeps.
		assertEquals(app().getUserInfoVo().getHeadUrl(), server.getString("headUrl"));
		assertTrue(server.getString("headUrl").startsWith("http://"));

		me.findViewById(R.id.qrcode).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof QrcodeEnDialog && card.isShowing());
		// The card dialog shows the new nickname and a generated image.
		assertEquals("昵称：小明妈妈", ((TextView) card.findViewById(R.id.courseId)).getText().toString());
		assertTrue(((ImageView) card.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void settingsAboutAndUpdateCheck() throws Exception {
		String phone = newUser();
		login(phone, "abc123");
		MeSetActivity set = open(MeSetActivity.class, new Intent());
		CheckBox notices = (CheckBox) set.findViewById(R.id.systemmessagepust);
		// Notices start checked; unchecking stores value "1" both in the app and on the server,
		// and a new settings screen then shows them off.
		assertTrue(notices.isChecked());
		notices.performClick();
		waitFor(() -> "1".equals(app().getUserInfoVo().getSys_notice().getValue()));
		assertEquals("1", post("user/login", "username", phone, "password", Md5Util.encode("abc123")).getJSONObject("sys_notice").getString("value"));
		assertTrue(!((CheckBox) open(MeSetActivity.class, new Intent()).findViewById(R.id.systemmessagepust)).isChecked());

		set.findViewById(R.id.about_layout).performClick();
		MeAboutActivity about = next(set, MeAboutActivity.class);
		about.findViewById(R.id.update_layout).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
		// On the current version the check shows a prompt and starts no UpdateService.
		assertEquals("当前为最新版本!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_message)).getText().toString());
		Intent service = shadowOf(app()).getNextStartedService();
		assertTrue(service == null || !UpdateService.class.getName().equals(service.getComponent().getClassName()));

		// an older install (the app keeps the version it read of itself) with an SD card downloads the update
		Field installed = PeibanApplication.class.getDeclaredField("localVersion");
		installed.setAccessible(true);
		// localVersion 0 makes any server version look newer; mounting external storage lets the
		// download go ahead.
		installed.setInt(app(), 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		about.findViewById(R.id.update_layout).performClick();
		View update = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_confirm);
		// The confirm button shows only once the check has found the newer version.
		waitFor(() -> update.getVisibility() == View.VISIBLE);
		update.performClick();
		// Robolectric does not run started services, so UpdateService is built from the intent the
		// confirm click started.
		Robolectric.buildService(UpdateService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The finished download starts an install of a non-empty APK file.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void shareTheAppFailsOnTheStandIn() throws Exception {
		login(newUser(), "abc123");
		MeActivity me = open(MeActivity.class, new Intent());
		me.findViewById(R.id.invite_layout).performClick();
		PopupWindow share = shadowOf(app()).getLatestPopupWindow();
		// The invite item opens the share popup.
		assertTrue(share instanceof SharePopupWindow && share.isShowing());
		share.getContentView().findViewById(R.id.share_01).performClick();
		assertTrue(!share.isShowing());
		// Choosing share_01 closes the popup and ends in the share-failed toast.
		waitForToast(me.getString(R.string.share_failed));
	}
}
