/*
 * Drives the buy, cart, order, refund, wallet, top-up and withdraw screens under Robolectric
 * against the test servers, with a freshly registered user installed as the application's
 * signed-in user before each test. Tests mix screen clicks with direct BusinessApi calls made
 * through call(), which blocks until the callback answers and asserts the reply's error field is
 * "0"; results are then read back through API calls such as the card bag and the order lists.
 * Screen hops go through next(), which takes the intent the previous activity started and builds
 * the target screen with it, so each screen sees the extras the app itself put there. Balance
 * comes from topUp(), which posts a paid notification to the order's notify URL rather than going
 * through a pay screen. The ListView helpers rows() and row() leave out header and footer views,
 * so positions match data rows.
 */
package com.renlario.childrenpalace.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.ui.ApplicationRefundActivity;
import com.renlario.childrenpalace.app.ui.BasicCourseActivitys;
import com.renlario.childrenpalace.app.ui.CardBeansActivity;
import com.renlario.childrenpalace.app.ui.CouponActivity;
import com.renlario.childrenpalace.app.ui.JoinApplicationActivity;
import com.renlario.childrenpalace.app.ui.MeActivity;
import com.renlario.childrenpalace.app.ui.MeTopupActivity;
import com.renlario.childrenpalace.app.ui.MeWithdrawActivity;
import com.renlario.childrenpalace.app.ui.MeWithdrawBindBankNoActivity;
import com.renlario.childrenpalace.app.ui.MeWithdrawResultActivity;
import com.renlario.childrenpalace.app.ui.MyAddressBookActivity;
import com.renlario.childrenpalace.app.ui.MyBindBankListActivity;
import com.renlario.childrenpalace.app.ui.MyCardPackageActivity;
import com.renlario.childrenpalace.app.ui.MyOrderActivity;
import com.renlario.childrenpalace.app.ui.OrderDetailActivity;
import com.renlario.childrenpalace.app.ui.PurchaseClassActivity;
import com.renlario.childrenpalace.app.ui.RefundProgressActivity;
import com.renlario.childrenpalace.app.ui.RemainMoneyActivity;
import com.renlario.childrenpalace.app.ui.RemainSumActivity;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.wxapi.WXPayEntryActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying, paying and the wallet against the backend stand-in: a new account,
 * real orders, balance payment; WeChat, Alipay and UnionPay answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyAndPayTest {

	/**
	 * Runs after every test, pairing with the TestServers.start() that each setUp makes.
	 */
	@After
	public void drain() throws Exception {
		TestServers.drain();
	}
	/**
	 * Static so the count keeps rising across tests, since JUnit makes a new instance for each
	 * test; register() adds it to a clock value so two accounts made in the same microsecond still
	 * get different phone numbers.
	 */
	private static int phones;
	private final BusinessApi api = new BusinessApi();
	private PeibanApplication app;
	/**
	 * Copied once from the registered user; every direct API call in the tests passes it.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		// Must come before register(), which already makes HTTP calls to the servers.
		TestServers.start();
		app = (PeibanApplication) RuntimeEnvironment.getApplication();
		// Screens opened later read the signed-in user from the application, so they act as this
		// account; its name is what the buy screen shows as the default student.
		app.setUserInfoVo(register("王小明"));
		userId = app.getUserInfoVo().getUserId();
	}

	@Test
	public void buyACourseForANewStudentOrAFriendIntoTheCartOrAtOnce() throws Exception {
		UserInfoVo friend = register("李雷");
		// The friend request from this user, then its acceptance from the friend's side with "1",
		// makes the friend appear in the address book used further down.
		call(cb -> api.addFriendAction(app, userId, "", "王小明", friend.getUserId(), "", cb));
		call(cb -> api.applyFriendCheckAction(app, friend.getUserId(), "", "李雷", userId, "1", "", cb));
		BasicCourseActivitys course = open(BasicCourseActivitys.class, i -> i.putExtra("id", "113").putExtra("type", "course"));
		// The course screen loads its details first, so the buy button is waited for before it is
		// clicked.
		TestServers.waitUntil(() -> course.findViewById(R.id.button2) != null);
		course.findViewById(R.id.button2).performClick();
		PurchaseClassActivity buy = next(course, PurchaseClassActivity.class);
		assertEquals("王小明", text(buy, R.id.content_student_name));

		// Item 0 of the student menu opens the new-student form.
		student(buy, 0);
		JoinApplicationActivity join = next(buy, JoinApplicationActivity.class);
		((EditText) join.findViewById(R.id.content_student_name)).setText("韩梅梅");
		((EditText) join.findViewById(R.id.content_contact_phone)).setText("13912345678");
		((TextView) join.findViewById(R.id.content_contact_birth)).setText("2013-03-03");
		join.findViewById(R.id.btn_confirm).performClick();
		// Confirm is refused while no gender is chosen, and the form stays open until a radio
		// button is set.
		assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
		((RadioButton) join.findViewById(R.id.img_woman)).setChecked(true);
		join.findViewById(R.id.btn_confirm).performClick();
		// Robolectric does not deliver results between activities built on their own, so the
		// form's result code and intent are handed to the buy screen by hand; the request intent
		// only names the screen.
		shadowOf(buy).receiveResult(new Intent(buy, JoinApplicationActivity.class), shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
		assertEquals("韩梅梅", text(buy, R.id.content_student_name));
		// The phone is masked: the first four and last three digits of "13912345678" are kept,
		// with four stars between.
		assertEquals("1391****678", text(buy, R.id.content_contact_phone));
		buy.findViewById(R.id.img_add).performClick();
		// After img_add the total reads 1920.0, two places at the 960.00 unit price that the
		// buy-now order shows below.
		assertEquals("¥1920.0", text(buy, R.id.custom_package_total));
		buy.findViewById(R.id.btn_shopping_cart).performClick();
		// On this screen btn_shopping_cart puts the choice in the cart; the cart list then stores
		// the price with two decimals, "1920.00", while the screen shows one.
		TestServers.waitUntil(() -> text(buy, R.id.tv_total).equals("1920.0"));
		assertTrue(call(cb -> api.getMyCarList(app, userId, cb)).contains("\"price\":\"1920.00\""));

		student(buy, 1);
		MyAddressBookActivity book = next(buy, MyAddressBookActivity.class);
		ListView friends = (ListView) book.findViewById(R.id.xlist);
		// Waits for more than two entries so that position 2, the friend clicked next, exists.
		TestServers.waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 2);
		friends.performItemClick(null, 2, 0);
		shadowOf(buy).receiveResult(new Intent(buy, MyAddressBookActivity.class), shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("李雷", text(buy, R.id.content_student_name));
		// Item 2 of the menu switches the student back to the signed-in user.
		student(buy, 2);
		assertEquals("王小明", text(buy, R.id.content_student_name));

		// buy now: one place, straight to the pay screen
		course.findViewById(R.id.button1).performClick();
		PurchaseClassActivity now = next(course, PurchaseClassActivity.class);
		now.findViewById(R.id.btn_shopping_cart).performClick();
		PayMessageActivity pay = next(now, PayMessageActivity.class);
		// One place at 960.00; the pay screen uses a full-width yen sign, unlike the buy screen.
		assertEquals("￥960.00", text(pay, R.id.product_price));
		// Status "0" lists the orders not yet paid, as the other tests also show, while "1" lists
		// paid ones.
		assertTrue(call(cb -> api.getMyOrderAction(app, userId, "0", "0", "5", cb)).contains("少儿编程入门"));
	}

	@Test
	public void cartCheckoutPaidByBalance() throws Exception {
		// Topping up first means the pay screen shows 1000.00 remaining.
		topUp("1000");
		// Puts one row straight into the cart by API: goods 111, quantity "1", unit and total
		// price both 600.00.
		call(cb -> api.getJoinCarAction(app, "111", userId, "儿童创意美术", "王小明", "13700000000", "1", "600.00", "600.00", null, null, cb));
		OrderDetailActivity cart = open(OrderDetailActivity.class, null);
		ListView list = (ListView) cart.findViewById(R.id.order_detail_listview);
		TestServers.waitUntil(() -> rows(list) == 1);
		// Checkout only takes the rows whose check image was clicked.
		row(list, 0).findViewById(R.id.img_item_check).performClick();
		cart.findViewById(R.id.btn_shopping_cart).performClick();
		PayMessageActivity pay = next(cart, PayMessageActivity.class);
		assertEquals("￥600.00", text(pay, R.id.product_price));
		// The balance line fills in after a server reply; waiting for it makes the balance click
		// act on the loaded amount.
		TestServers.waitUntil(() -> text(pay, R.id.xxxpay).contains("剩余1000.00"));
		pay.findViewById(R.id.xxxpaylayout).performClick();
		// A successful payment finishes the pay screen.
		TestServers.waitUntil(pay::isFinishing);
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
		// 1000.00 topped up minus the 600.00 paid leaves 400.00.
		assertEquals("400.00", cardBag().getString("remainSum"));
		assertTrue(call(cb -> api.getMyOrderAction(app, userId, "1", "0", "5", cb)).contains("儿童创意美术"));
		// Checkout empties the cart, so its data is the empty JSON array.
		assertEquals("[]", data(call(cb -> api.getMyCarList(app, userId, cb))));
	}

	@Test
	public void removingACartRowLeavesTheOtherRowsUnchosen() throws Exception {
		call(cb -> api.getJoinCarAction(app, "111", userId, "儿童创意美术", "王小明", "13700000000", "1", "600.00", "600.00", null, null, cb));
		call(cb -> api.getJoinCarAction(app, "121", userId, "小画家社团", "王小明", "13700000000", "1", "100.00", "100.00", null, null, cb));
		call(cb -> api.getJoinCarAction(app, "101", userId, "春季亲子科学营", "王小明", "13700000000", "1", "80.00", "80.00", null, null, cb));
		OrderDetailActivity cart = open(OrderDetailActivity.class, null);
		ListView list = (ListView) cart.findViewById(R.id.order_detail_listview);
		TestServers.waitUntil(() -> rows(list) == 3);
		// Row 1 is chosen before row 0 is removed; afterwards row 0 is chosen again, and the
		// 100.00 checkout shows a single row ends up chosen.
		row(list, 1).findViewById(R.id.img_item_check).performClick();
		// the first row's swipe menu: 移入收藏, 删除
		((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(1).performClick();
		TestServers.waitUntil(() -> rows(list) == 2);
		row(list, 0).findViewById(R.id.img_item_check).performClick();
		// "0.0" is the total with nothing chosen, so the wait ends once the click has counted.
		TestServers.waitUntil(() -> !text(cart, R.id.tv_total).equals("0.0"));
		cart.findViewById(R.id.btn_shopping_cart).performClick();
		PayMessageActivity pay = next(cart, PayMessageActivity.class);
		assertEquals("￥100.00", text(pay, R.id.product_price));
	}

	@Test
	public void balanceTooLowAndTheOtherWaysLeaveTheOrderUnpaid() throws Exception {
		// No top-up has been made, so the balance line waits for 0.00 remaining and the 80.00
		// order cannot be paid from it.
		PayMessageActivity pay = payScreen(order("101", "80.00"));
		TestServers.waitUntil(() -> text(pay, R.id.xxxpay).contains("剩余0.00"));
		pay.findViewById(R.id.xxxpaylayout).performClick();
		// The refusal is checked without waiting, as the shortfall is found on the screen without
		// a server call.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.weixinpaylayout).performClick();
		// The option starts an activity through the application; building WXPayEntryActivity with
		// that intent runs the screen the payment result comes back to, and the pay screen then
		// closes its wait dialog.
		TestServers.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		TestServers.waitUntil(() -> !pay.getWaitDialog().isShowing());

		pay.findViewById(R.id.alipaylayout).performClick();
		TestServers.waitUntil(() -> "用户取消了支付!".equals(ShadowToast.getTextOfLatestToast()));
		pay.findViewById(R.id.unionpaylayout).performClick();
		TestServers.waitUntil(() -> !pay.getWaitDialog().isShowing());

		// None of the four ways finishes the pay screen, and the order is still in the unpaid
		// list.
		assertFalse(pay.isFinishing());
		assertTrue(call(cb -> api.getMyOrderAction(app, userId, "0", "0", "5", cb)).contains("春季亲子科学营"));
	}

	@Test
	public void checkoutWithSoldOutGoodsOffersToRemoveThem() throws Exception {
		// The club goes into the cart first; the 40-place order below, 40 × 100.00 = 4000.00, then
		// leaves that cart row with nothing to buy.
		call(cb -> api.getJoinCarAction(app, "121", userId, "小画家社团", "王小明", "13700000000", "1", "100.00", "100.00", null, null, cb));
		// every place left of the club goes to one unpaid order, which the test cancels at the end
		call(cb -> api.getOrderPayOrderAction(app, userId, "121", "小画家社团", "王小明", "13700000000",
				"40", "100.00", "4000.00", null, null, "0", cb));
		try {
			OrderDetailActivity cart = open(OrderDetailActivity.class, null);
			ListView list = (ListView) cart.findViewById(R.id.order_detail_listview);
			TestServers.waitUntil(() -> rows(list) == 1);
			row(list, 0).findViewById(R.id.img_item_check).performClick();
			cart.findViewById(R.id.btn_shopping_cart).performClick();
			// The dialog appears after the checkout's server check, so it is waited for.
			TestServers.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("部分商品已无效，是否立即删除", shadowOf(dialog).getMessage());
			// The positive button removes the invalid rows, leaving both the list and the cart
			// empty.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestServers.waitUntil(() -> rows(list) == 0);
			assertEquals("[]", data(call(cb -> api.getMyCarList(app, userId, cb))));
		} finally {
			// The order is found as the first unpaid one, which holds as this new user has placed
			// no other order; the finally block runs even when an assert above fails.
			String main = JSON.parseArray(data(call(cb -> api.getMyOrderAction(app, userId, "0", "0", "5", cb))))
					.getJSONObject(0).getString("mainOrderId");
			call(cb -> api.cancelOrderAction(app, userId, main, cb));
		}
	}

	@Test
	public void myOrdersCancelOneUnpaidOrderAndPayAnother() throws Exception {
		// 100.00 covers the 80.00 order but not both orders together.
		topUp("100");
		order("101", "80.00");
		order("121", "100.00");
		MyOrderActivity orders = fromMe(R.id.myorder_layout, MyOrderActivity.class);
		// Page 0 of the pager is the unpaid tab.
		ListView unpaid = (ListView) ((ViewGroup) orders.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.order_listview);
		TestServers.waitUntil(() -> rows(unpaid) == 2);
		// The assertions below show that row 0 is the 121 order placed last, so deleting it leaves
		// the 80.00 order.
		row(unpaid, 0).findViewById(R.id.img_delete).performClick();
		TestServers.waitUntil(() -> rows(unpaid) == 1);
		row(unpaid, 0).findViewById(R.id.btn_payment).performClick();
		PayMessageActivity pay = next(orders, PayMessageActivity.class);
		assertEquals("春季亲子科学营", pay.getIntent().getStringExtra("body"));
		TestServers.waitUntil(() -> text(pay, R.id.xxxpay).contains("剩余100.00"));
		pay.findViewById(R.id.xxxpaylayout).performClick();
		TestServers.waitUntil(pay::isFinishing);
		// The orders screen refreshes on the pay screen's result, which is handed over by hand as
		// Robolectric does not pass it along.
		shadowOf(orders).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
		TestServers.waitUntil(() -> rows(unpaid) == 0);
		// 100.00 topped up minus 80.00 paid leaves 20.00.
		assertEquals("20.00", cardBag().getString("remainSum"));
		String paid = call(cb -> api.getMyOrderAction(app, userId, "1", "0", "5", cb));
		// The paid list holds the paid order and not the cancelled one.
		assertTrue(paid.contains("春季亲子科学营") && !paid.contains("小画家社团"));
	}

	@Test
	public void refundAPaidOrderAndFollowItsProgress() throws Exception {
		// 200.00 topped up and 100.00 paid by API leave 100.00 before the refund.
		topUp("200");
		String orderNum = order("121", "100.00");
		call(cb -> api.accountBalancePayAction(app, userId, "100.00", orderNum, cb));
		JSONObject order = JSON.parseArray(data(call(cb -> api.getMyOrderAction(app, userId, "1", "0", "5", cb)))).getJSONObject(0);
		JSONObject goods = order.getJSONArray("goodsList").getJSONObject(0);
		// The refund screen's extras come from the first goods row of the only paid order.
		Intent intent = new Intent(app, ApplicationRefundActivity.class);
		intent.putExtra("refundNum", goods.getString("refundNum"));
		intent.putExtra("mainOrderId", order.getString("mainOrderId"));
		intent.putExtra("orderId", goods.getString("orderId"));
		ApplicationRefundActivity refund = Robolectric.buildActivity(ApplicationRefundActivity.class, intent).setup().get();
		assertEquals("¥100.00", text(refund, R.id.content_refundable_amount));
		refund.findViewById(R.id.btn_confirm).performClick();
		// Confirm is refused until a reason is typed or chosen.
		assertEquals("请输入或者选择退款原因", ShadowToast.getTextOfLatestToast());
		((EditText) refund.findViewById(R.id.content_refund_reason)).setText("重复下单");
		refund.findViewById(R.id.btn_confirm).performClick();
		TestServers.waitUntil(refund::isFinishing);
		// refunds go back to the balance at once
		assertEquals("200.00", cardBag().getString("remainSum"));

		RefundProgressActivity progress = open(RefundProgressActivity.class, i -> i.putExtra("orderId", goods.getString("orderId")));
		ListView list = (ListView) progress.findViewById(R.id.progress_listview);
		// The progress list is waited for at two entries; entry 1 carries the status checked
		// below.
		TestServers.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("已退款至余额", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.content_refund_status)).getText().toString());
	}

	@Test
	public void walletShowsBalanceStatementBeansAndCoupons() throws Exception {
		topUp("100");
		String orderNum = order("101", "80.00");
		call(cb -> api.accountBalancePayAction(app, userId, "80.00", orderNum, cb));
		MyCardPackageActivity wallet = fromMe(R.id.mycard_layout, MyCardPackageActivity.class);
		// 100.00 minus the 80.00 paid gives the 20.00 balance; after that payment the beans read
		// 80 and the coupon count 2.
		TestServers.waitUntil(() -> text(wallet, R.id.card_balance).equals("￥20.00"));
		assertEquals("80", text(wallet, R.id.card_beans));
		assertEquals("2", text(wallet, R.id.card_coupon));

		wallet.findViewById(R.id.card_item_beans).performClick();
		CardBeansActivity beans = next(wallet, CardBeansActivity.class);
		ListView beanList = (ListView) beans.findViewById(R.id.xlist);
		TestServers.waitUntil(() -> rows(beanList) == 1);
		// The one bean row shows +80 for the payment.
		assertEquals("+80", ((TextView) row(beanList, 0).findViewById(R.id.beans_item_number)).getText().toString());

		wallet.findViewById(R.id.card_item_balance).performClick();
		RemainMoneyActivity balance = next(wallet, RemainMoneyActivity.class);
		TestServers.waitUntil(() -> text(balance, R.id.remainmoney).equals("20.00"));
		balance.findViewById(R.id.detail).performClick();
		RemainSumActivity statement = next(balance, RemainSumActivity.class);
		ListView rows = (ListView) statement.findViewById(R.id.xlist);
		// The statement holds the top-up and the payment, with the payment's -80.00 in row 0.
		TestServers.waitUntil(() -> rows(rows) == 2);
		assertEquals("-80.00", ((TextView) row(rows, 0).findViewById(R.id.remian_change_num)).getText().toString());

		wallet.findViewById(R.id.card_item_coupon).performClick();
		CouponActivity coupons = next(wallet, CouponActivity.class);
		ListView unused = (ListView) coupons.findViewById(R.id.order_listview);
		// The coupon list's unused tab holds the 2 coupons the wallet counted.
		TestServers.waitUntil(() -> rows(unused) == 2);
	}

	@Test
	public void topUpRefusesZeroAndPaysWithoutTheBalance() throws Exception {
		MyCardPackageActivity wallet = fromMe(R.id.mycard_layout, MyCardPackageActivity.class);
		wallet.findViewById(R.id.card_item_recharge).performClick();
		MeTopupActivity topup = next(wallet, MeTopupActivity.class);
		((EditText) topup.findViewById(R.id.topup)).setText("0");
		topup.findViewById(R.id.topup_btn).performClick();
		assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
		((EditText) topup.findViewById(R.id.topup)).setText("50");
		topup.findViewById(R.id.topup_btn).performClick();
		// A valid amount finishes the top-up screen and starts the pay screen from it.
		TestServers.waitUntil(topup::isFinishing);
		PayMessageActivity pay = next(topup, PayMessageActivity.class);
		// The balance option is hidden when the order is a top-up, and the price is the 50 typed
		// above with two decimals.
		assertEquals(View.GONE, pay.findViewById(R.id.xxxpaylayout).getVisibility());
		assertEquals("￥50.00", text(pay, R.id.product_price));
		pay.findViewById(R.id.alipaylayout).performClick();
		TestServers.waitUntil(() -> "用户取消了支付!".equals(ShadowToast.getTextOfLatestToast()));
		// The cancelled payment leaves the balance at 0.00.
		assertEquals("0.00", cardBag().getString("remainSum"));
	}

	@Test
	public void withdrawToANewlyBoundCard() throws Exception {
		topUp("100");
		// moneyString gives the screen its balance, 100.00, which bounds the amount below.
		MeWithdrawActivity withdraw = open(MeWithdrawActivity.class, i -> i.putExtra("moneyString", "100.00"));
		withdraw.findViewById(R.id.cardlayout).performClick();
		MyBindBankListActivity cards = next(withdraw, MyBindBankListActivity.class);
		cards.findViewById(R.id.right_title_layout).performClick();
		MeWithdrawBindBankNoActivity bind = next(cards, MeWithdrawBindBankNoActivity.class);
		((EditText) bind.findViewById(R.id.cardId)).setText("320102201205010011");
		((EditText) bind.findViewById(R.id.cardnum)).setText("6222021234567890");
		((EditText) bind.findViewById(R.id.phone)).setText("13700000000");
		bind.findViewById(R.id.button).performClick();
		TestServers.waitUntil(bind::isFinishing);
		// The bind screen's success is handed to the card list as RESULT_OK by hand, which makes
		// the list reload and show the new card.
		shadowOf(cards).receiveResult(new Intent(cards, MeWithdrawBindBankNoActivity.class), Activity.RESULT_OK, null);
		ListView list = (ListView) cards.findViewById(R.id.listView);
		TestServers.waitUntil(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.layout).performClick();
		shadowOf(withdraw).receiveResult(new Intent(withdraw, MyBindBankListActivity.class), shadowOf(cards).getResultCode(),
				shadowOf(cards).getResultIntent());
		// The 16-digit card number keeps its first two and last four digits, with ten stars
		// between.
		assertEquals("62**********7890", text(withdraw, R.id.cardnum));

		EditText amount = (EditText) withdraw.findViewById(R.id.edittext);
		amount.setText("0");
		withdraw.findViewById(R.id.button).performClick();
		assertEquals("提现金额不能为0", ShadowToast.getTextOfLatestToast());
		// 101 is over the 100.00 balance and is refused; 30 passes both checks.
		amount.setText("101");
		withdraw.findViewById(R.id.button).performClick();
		assertEquals("提现金额不能大于当前余额", ShadowToast.getTextOfLatestToast());
		amount.setText("30");
		withdraw.findViewById(R.id.button).performClick();
		TestServers.waitUntil(withdraw::isFinishing);
		MeWithdrawResultActivity result = next(withdraw, MeWithdrawResultActivity.class);
		assertEquals("尾号7890", text(result, R.id.cardnum));
		// 100.00 minus the 30 withdrawn leaves 70.00.
		assertEquals("70.00", cardBag().getString("remainSum"));
	}

	// ---- helpers ----

	/** A new account with a phone number of its own, logged in once; answers its user. */
	private UserInfoVo register(String name) throws Exception {
		// "1370" plus seven digits makes eleven: with nanoTime()/1000 = 123456789012 and phones =
		// 0, the remainder 6789012 gives "13706789012".
		String phone = "1370" + String.format("%07d", (System.nanoTime() / 1000 + phones++) % 10000000);
		LoginApi login = new LoginApi();
		call(cb -> login.getCodeAction(app, phone, cb));
		// The code the server issued for this phone is read back from its auth-code endpoint.
		String code = get("/stand-in/authCode?username=" + phone);
		call(cb -> login.checkAuthCodeAction(app, phone, code, "0", cb));
		call(cb -> login.registAction(app, phone, "pw1234", "", name, "1", "2012-05-01", cb));
		// The login sends the password hashed with Md5Util; the reply's data carries the user
		// fields.
		String reply = call(cb -> login.LoginAction(app, phone, Md5Util.encode("pw1234"), "android", cb));
		return JSON.parseObject(data(reply), UserInfoVo.class);
	}

	/** Opens the buy screen's student menu and picks: 0 a new student, 1 from the address book, 2 oneself. */
	private void student(PurchaseClassActivity buy, int item) {
		buy.findViewById(R.id.layout_student_name).performClick();
		// The student menu is a popup window, reached as the latest popup the application shadow
		// saw.
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview);
		menu.performItemClick(null, item, 0);
	}

	/** A goods order of one place, as the buy-now button places it; answers its order number. */
	private String order(String goodsId, String price) throws Exception {
		// Quantity "1" with unit and total price equal, the shape the buy-now button uses; the
		// reply's data holds the new order number.
		return JSON.parseObject(data(call(cb -> api.getOrderPayOrderAction(app, userId, goodsId, "", "王小明", "13700000000",
				"1", price, price, null, null, "0", cb)))).getString("orderNum");
	}

	/** The pay screen as the buy and order screens open it. */
	private PayMessageActivity payScreen(String orderNum) {
		// Price and body are fixed to the 80.00 science-camp order, so only that order's number
		// fits.
		return open(PayMessageActivity.class, i -> {
			i.putExtra("price", "80.00");
			i.putExtra("orderConId", orderNum);
			i.putExtra("orderType", "1");
			i.putExtra("subject", "支付");
			i.putExtra("body", "春季亲子科学营");
		});
	}

	/** A top-up order, paid as Alipay's server reports a paid trade to the order's notify URL. */
	private void topUp(String yuan) throws Exception {
		// The top-up order's data carries its number and the notify URL; posting a TRADE_SUCCESS
		// form there with that number marks it paid and adds the amount to the balance.
		JSONObject order = JSON.parseObject(data(call(cb -> api.accountTopUpAction(app, userId, yuan, cb))));
		HttpURLConnection c = (HttpURLConnection) new URL(order.getString("alipayrenmsgurl")).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("out_trade_no=" + URLEncoder.encode(order.getString("orderNum"), "UTF-8") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
		}
		// A 200 answer shows the notification was accepted before the test goes on.
		assertEquals(200, c.getResponseCode());
	}

	private JSONObject cardBag() throws Exception {
		// The card bag's data; the tests read remainSum from it as a two-decimal string.
		return JSON.parseObject(data(call(cb -> api.myCardBagAction(app, userId, cb))));
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:9992" + path).openConnection();
		// A plain GET to the test server; the body is read whole as UTF-8.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Runs one API call and answers its reply, failing on an error reply. */
	private static String call(Consumer<ClientAjaxCallback> request) throws Exception {
		// A one-element array lets the anonymous callback hand its reply back, as a captured local
		// must be effectively final.
		final String[] reply = new String[1];
		request.accept(new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				reply[0] = t;
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A failure is turned into a reply with error "-1", so the assert below fails with
				// the message in it instead of the wait running on.
				reply[0] = "{\"error\":\"-1\",\"desc\":\"" + strMsg + "\"}";
			}
		});
		TestServers.waitUntil(() -> reply[0] != null);
		// The whole reply is the assert message, so a failed call shows what the server answered.
		assertEquals(reply[0], "0", JSON.parseObject(reply[0]).getString("error"));
		return reply[0];
	}

	private static String data(String reply) {
		// Returns data as a string; an empty list comes back as "[]".
		return JSON.parseObject(reply).getString("data");
	}

	private <T extends Activity> T open(Class<T> screen, Consumer<Intent> extras) {
		Intent intent = new Intent(app, screen);
		// extras may be null when the screen needs no extras.
		if (extras != null) {
			extras.accept(intent);
		}
		// setup() takes the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A screen opened from an item of the Me tab. */
	private <T extends Activity> T fromMe(int item, Class<T> screen) throws Exception {
		MeActivity me = open(MeActivity.class, null);
		me.findViewById(item).performClick();
		return next(me, screen);
	}

	/** The screen that `from` starts next, opened with the intent it was given. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// The next screen is often started after a server reply, hence the wait;
		// getNextStartedActivity then takes the intent off the queue, so each started screen is
		// taken once.
		TestServers.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int rows(ListView list) {
		// Answers -1 while no adapter is set, so a wait for 0 rows cannot pass before the list is
		// filled.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int position) {
		// Row positions are shifted past the header views; getView builds a fresh row, whose views
		// carry the adapter's click listeners.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
