package com.renlario.childrenpalace.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

/** The app's own Api classes against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

	@After
	public void drain() throws Exception {
		TestServers.drain();
	}
	private Context ctx;
	private final LoginApi loginApi = new LoginApi();
	private final BusinessApi api = new BusinessApi();

	/** The reply of one call, read after the main looper delivered it. */
	private static class Reply extends ClientAjaxCallback {
		String body;

		@Override
		public void onSuccess(String t) {
			body = t;
		}
	}

	private String await(Reply reply) throws Exception {
		TestServers.waitUntil(() -> reply.body != null);
		return reply.body;
	}

	/** The data of a reply that ErrorCode reads as a success. */
	private String ok(Reply reply) throws Exception {
		String body = await(reply);
		assertFalse(body, ErrorCode.isError(ctx, body));
		return ErrorCode.getData(ctx, body);
	}

	@Before
	public void setUp() throws Exception {
		TestServers.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	private UserInfoVo register(String phone, String password) throws Exception {
		Reply code = new Reply();
		loginApi.getCodeAction(ctx, phone, code);
		ok(code);
		Reply check = new Reply();
		loginApi.checkAuthCodeAction(ctx, phone, BackendServer.lastCode(phone), "1", check);
		ok(check);
		Reply regist = new Reply();
		loginApi.registAction(ctx, phone, password, "", "小明", "1", "2015-01-01", regist);
		ok(regist);
		Reply login = new Reply();
		loginApi.LoginAction(ctx, phone, Md5Util.encode(password), "0", login);
		return JSON.parseObject(ok(login), UserInfoVo.class);
	}

	@Test
	public void registerWithTheIssuedCodeThenLogInButAWrongPasswordIsRefused() throws Exception {
		UserInfoVo user = register("13900000001", "secret1");
		assertFalse(user.getUserId().equals("0"));

		Reply wrong = new Reply();
		loginApi.LoginAction(ctx, "13900000001", Md5Util.encode("nope"), "0", wrong);
		assertTrue(ErrorCode.isError(ctx, await(wrong)));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cartCheckoutGivesAnUnpaidOrderThatTheBalancePays() throws Exception {
		String uid = register("13900000002", "secret2").getUserId();
		Reply join = new Reply();
		api.getJoinCarAction(ctx, "101", uid, "", "小明", "13900000002", "1", "80.00", "80.00", "2015-01-01", "1", join);
		ok(join);
		Reply checkout = new Reply();
		api.shoppingCarpayOrderAction(ctx, uid, "101", checkout);
		String orderNo = JSON.parseObject(ok(checkout)).getString("orderNum");
		Reply unpaid = new Reply();
		api.getMyOrderAction(ctx, uid, "0", "0", "10", unpaid);
		assertTrue(ok(unpaid).contains(orderNo));

		Reply tooLow = new Reply();
		api.accountBalancePayAction(ctx, uid, "80.00", orderNo, tooLow);
		assertTrue(ErrorCode.isError(ctx, await(tooLow)));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		// a top-up of 100, paid as the pay provider would report it
		Reply topUp = new Reply();
		api.accountTopUpAction(ctx, uid, "100", topUp);
		notifyPaid(JSON.parseObject(ok(topUp)).getString("orderNum"));
		Reply pay = new Reply();
		api.accountBalancePayAction(ctx, uid, "80.00", orderNo, pay);
		ok(pay);

		Reply paid = new Reply();
		api.getMyOrderAction(ctx, uid, "1", "0", "10", paid);
		assertTrue(ok(paid).contains(orderNo));
		Reply bag = new Reply();
		api.myCardBagAction(ctx, uid, bag);
		JSONObject wallet = JSON.parseObject(ok(bag));
		assertEquals(20f, wallet.getFloatValue("remainSum"), 0.001f);
	}

	private static void notifyPaid(String orderNo) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:9992/cpiservices/alipay/notify").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("out_trade_no=" + orderNo + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}
}
