/*
 * Gives the application's login history three logins, two of them for the same phone, each marked
 * as last. Checks that the history keeps one row per phone holding the newest password, and that
 * only the latest login stays marked.
 */
package com.renlario.childrenpalace.app.common;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renlario.childrenpalace.app.vo.LoginUserVo;

@RunWith(RobolectricTestRunner.class)
public class PeibanApplicationTest {

	private static LoginUserVo login(String phone, String password) {
		LoginUserVo vo = new LoginUserVo();
		vo.setPhone(phone);
		vo.setPassword(password);
		// Every login arrives marked "1"; the test expects UpdateLoginUserVos to turn the older
		// phone's row to "0".
		vo.setIslast("1");
		return vo;
	}

	@Test
	public void loginHistoryKeepsOneRowPerPhoneAndMarksOnlyTheLatestAsLast() {
		PeibanApplication app = (PeibanApplication) RuntimeEnvironment.getApplication();
		app.UpdateLoginUserVos(login("13800000001", "a"));
		app.UpdateLoginUserVos(login("13800000002", "b"));
		app.UpdateLoginUserVos(login("13800000001", "c"));

		List<LoginUserVo> users = app.getLoginUserVos();
		assertEquals(2, users.size());
		for (LoginUserVo user : users) {
			boolean first = user.getPhone().equals("13800000001");
			assertEquals(first ? "c" : "b", user.getPassword());
			assertEquals(first ? "1" : "0", user.getIslast());
		}
	}
}
