package com.renlario.childrenpalace.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.TestServers;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J3 (school-account activation), J4 (register), J5 (find a lost password) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@BeforeClass
	public static void startServers() throws Exception {
		TestServers.start();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		TestServers.waitUntil(done);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

		static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	@Test
	public void registerThenFindPassword() throws Exception {
		String phone = "13911110001";
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_name, phone);
		reg.findViewById(R.id.register_getcode).performClick();
		waitFor(() -> BackendServer.lastCode(phone) != null);
		type(reg, R.id.register_code, "000000".equals(BackendServer.lastCode(phone)) ? "111111" : "000000");
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码"));
		type(reg, R.id.register_code, BackendServer.lastCode(phone));
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(phone, next.getStringExtra("username"));

		RegisterUserInfoActivity info = Robolectric.buildActivity(RegisterUserInfoActivity.class, next).setup().get();
		type(info, R.id.register_name, "李明");
		((android.widget.TextView) info.findViewById(R.id.register_birthday)).setText("2010-05-01");
		type(info, R.id.register_password, "abc123");
		type(info, R.id.register_password2, "abc124");
		info.findViewById(R.id.register_btn).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(info, R.id.register_password2, "abc123");
		info.findViewById(R.id.register_btn).performClick();
		waitFor(info::isFinishing);

		PasswordFindActivity find = open(PasswordFindActivity.class, new Intent());
		type(find, R.id.name, phone);
		find.findViewById(R.id.getcode).performClick();
		waitFor(() -> BackendServer.lastCode(phone) != null);
		type(find, R.id.code, "wrong");
		type(find, R.id.password, "newpass1");
		type(find, R.id.password2, "newpass1");
		find.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码"));
		assertTrue(!find.isFinishing());
		type(find, R.id.code, BackendServer.lastCode(phone));
		find.findViewById(R.id.ok_btn).performClick();
		waitFor(find::isFinishing);
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void schoolAccountActivation() throws Exception {
		String account = "15900000002";
		Intent i = new Intent().putExtra("username", account).putExtra("uid", "502");
		SmsActivityActivity sms = open(SmsActivityActivity.class, i);
		sms.findViewById(R.id.code_button).performClick();
		waitFor(() -> BackendServer.lastCode(account) != null);
		sms.findViewById(R.id.activity_button).performClick();
		assertEquals("输入验证码", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.code_edittext, "000000".equals(BackendServer.lastCode(account)) ? "111111" : "000000");
		type(sms, R.id.password_edittext, "xdd2024");
		type(sms, R.id.password2_edittext, "xdd2024");
		sms.findViewById(R.id.activity_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码"));
		type(sms, R.id.code_edittext, BackendServer.lastCode(account));
		sms.findViewById(R.id.activity_button).performClick();
		waitFor(sms::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
		assertEquals(account, shadowOf(sms).getResultIntent().getStringExtra("username"));
		assertEquals("xdd2024", shadowOf(sms).getResultIntent().getStringExtra("password"));
	}
}
