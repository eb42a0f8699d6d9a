/*
 * Shows the user's card package: bean count, balance and coupon count, with entries that open the
 * beans, coupon, balance and top-up screens. The summary is fetched again in every onResume, so
 * the figures update when the user returns from a sub-screen. The bean count and balance from the
 * last successful fetch are kept in fields and passed to the beans and balance screens. The
 * withdraw entry only shows a toast.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.CardBagVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的卡包
 */
public class MyCardPackageActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.card_item_beans)
	private RelativeLayout itemBeans;

	@ViewInject(id = R.id.card_item_coupon)
	private RelativeLayout itemCoupon;

	@ViewInject(id = R.id.card_item_recharge)
	private RelativeLayout itemRecharge;

	@ViewInject(id = R.id.card_item_balance)
	private RelativeLayout itemBalance;

	@ViewInject(id = R.id.card_item_withdraw)
	private RelativeLayout itemWithDraw;

	@ViewInject(id = R.id.card_beans)
	private TextView tvBeans;

	@ViewInject(id = R.id.card_balance)
	private TextView tvBalance;

	@ViewInject(id = R.id.card_coupon)
	private TextView tvCoupon;

	private String TAG = "MyCardPackageActivity";

	// 彭豆数量
	private String beansNum;
	// 余额
	private String balance;

	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String userId;
	private BusinessApi api = new BusinessApi();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car_package_layout);
		super.baseInit();

		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// The user id is read once here and used by every onResume fetch; a user change while this
		// activity stays alive is not picked up.
		userId = userInfoVo.getUserId();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate means the figures also reload after returning
		// from the top-up or balance screens.
		initData();
	}

	@Override
	protected void initTitle() {
		SetTitleName("我的卡包");
		setTitleBack();
	}

	private void addListener() {
		itemBeans.setOnClickListener(this);
		itemBalance.setOnClickListener(this);
		itemCoupon.setOnClickListener(this);
		itemRecharge.setOnClickListener(this);
		itemWithDraw.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.card_item_beans:
			Intent intent = new Intent(this, CardBeansActivity.class);
			intent.putExtra("data", beansNum);
			// The beans screen gets the current count under "data", plus a type of 1.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.card_item_coupon: {
			Intent intent2 = new Intent(this, CouponActivity.class);
			startActivity(intent2);
			break;
		}
		case R.id.card_item_balance: {
			Intent intent3 = new Intent(this, RemainMoneyActivity.class);
			intent3.putExtra("data", balance);
			startActivity(intent3);
			break;
		}
		case R.id.card_item_recharge:
			Intent intent4 = new Intent(this, MeTopupActivity.class);
			startActivity(intent4);
			break;
		case R.id.card_item_withdraw:
			showToast("此功能暂未开放!");
			break;
		default:
			break;
		}
	}

	private void initData() {

		api.myCardBagAction(MyCardPackageActivity.this, userId,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The wait dialog is dismissed on both success and failure, so it closes
						// whatever the outcome.
						getWaitDialog().cancel();
						Log.e(TAG, t + "");
						if (!ErrorCode.isError(MyCardPackageActivity.this, t)) {
							String data = ErrorCode.getData(
									MyCardPackageActivity.this, t);

							// An empty data payload leaves the earlier figures and fields
							// unchanged.
							if (!TextUtils.isEmpty(data)) {
								CardBagVo bagVo = JSON.parseObject(data,
										CardBagVo.class);
								beansNum = bagVo.getBeansNum();
								tvBeans.setText(beansNum);
								balance = bagVo.getRemainSum();
								// The balance is shown with a "￥" prefix, but the raw value
								// without it is kept for passing to the balance screen.
								tvBalance.setText("￥" + balance);
								tvCoupon.setText(bagVo.getCouponNum());
							}

						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
					}
				});
	}
}
