package com.renlario.childrenpalace.app.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.ui.*;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Job9ScratchTest {
	@Test
	public void screensOpen() throws Exception {
		UserInfoVo u = new UserInfoVo(); u.setUserId("7"); u.setTrueName("张三");
		((PeibanApplication) RuntimeEnvironment.getApplication()).setUserInfoVo(u);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayMessageActivity.class);
		i.putExtra("price", "10.00"); i.putExtra("orderConId", "A1"); i.putExtra("orderType", "1"); i.putExtra("alipayrenmsgurl", "http://x/");
		PayMessageActivity pay = Robolectric.buildActivity(PayMessageActivity.class, i).setup().get();
		pay.findViewById(R.id.alipaylayout).performClick();
		Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// wechat entry
		Intent w = new Intent(); w.setClassName(pay, pay.getPackageName() + ".wxapi.WXPayEntryActivity"); w.putExtra("_wxapi_baseresp_errcode", -2);
		Robolectric.buildActivity(WXPayEntryActivity.class, w).setup();
		shadowOf(Looper.getMainLooper()).idle();
		for (Class<?> c : new Class<?>[] { MyCardPackageActivity.class, RemainMoneyActivity.class, RemainSumActivity.class, CardBeansActivity.class, MeTopupActivity.class,
				MyBindBankListActivity.class, MeWithdrawBindBankNoActivity.class, CouponActivity.class, OrderDetailActivity.class, ApplicationRefundActivity.class, RefundProgressActivity.class, JoinApplicationActivity.class }) {
			Intent x = new Intent(RuntimeEnvironment.getApplication(), c);
			x.putExtra("data", "5"); x.putExtra("refundNum", "3"); x.putExtra("orderId", "1");
			Robolectric.buildActivity((Class) c, x).setup();
			System.out.println("opened " + c.getSimpleName());
		}
		Intent x = new Intent(RuntimeEnvironment.getApplication(), MeWithdrawActivity.class); x.putExtra("moneyString", "99.50");
		Robolectric.buildActivity(MeWithdrawActivity.class, x).setup();
		Intent r = new Intent(RuntimeEnvironment.getApplication(), MeWithdrawResultActivity.class); r.putExtra("withdrawMoney", "5"); r.putExtra("bankNo", "6222021234567890");
		Robolectric.buildActivity(MeWithdrawResultActivity.class, r).setup();
	}
}
