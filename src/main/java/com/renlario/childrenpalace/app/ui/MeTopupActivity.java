/*
 * Shows a top-up screen that reads an amount, requests a recharge order through BusinessApi and
 * hands the returned order to PayMessageActivity. The click handler validates the amount, and
 * accountTopUpAction sends it only when checkNetWork allows. A reply that passes ErrorCode and
 * carries both orderNum and alipayrenmsgurl opens the payment screen and closes this one; other
 * replies only close the wait dialog or show a toast.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.pay.PayMessageActivity;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @description:充值
 */
public class MeTopupActivity extends BaseActivity {
	public static final int ALIPAYREQUEST_CODE = 11;
	@ViewInject(id = R.id.topup)
	private EditText topup;
	@ViewInject(id = R.id.topup_btn)
	private Button topup_btn;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_topuplayout);
		super.baseInit();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("账户充值");
	}

	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
	}

	private void addLisener() {
		topup_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String topUpNum = topup.getText().toString();
				if (TextUtils.isEmpty(topUpNum)) {
					showToast("请输入充值金额");
				} else {
					// Integer.valueOf requires the text to be a decimal int, and it throws
					// NumberFormatException otherwise. Re-formatting the result drops leading
					// zeros, so "007" is sent as "7".
					int num = Integer.valueOf(topUpNum);
					if (num == 0) {
						showToast("充值金额不能为0");
					} else {
						topUpNum = num + "";
						accountTopUpAction(topUpNum);
					}
				}
			}
		});
	}

	/**
	 * 获得充值订单
	 * 
	 * @param topUpNum
	 *            充值金额
	 */
	public void accountTopUpAction(String topUpNum) {
		// The request is made only when checkNetWork returns true; otherwise nothing happens.
		if (checkNetWork()) {
			BusinessApi busA = new BusinessApi();
			busA.accountTopUpAction(this, userInfoVo.getUserId(), topUpNum,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("处理中...");
							Logger.v("xdyLog.Send", "获取订单号...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							Logger.v("xdyLog.Rev", "获取充值订单ID:" + t);
							// A null context is passed to ErrorCode here. An error reply, or empty
							// data, just leaves the dialog closed.
							if(!ErrorCode.isError(null, t)) {
								String data = ErrorCode.getData(null, t);
								if(!TextUtils.isEmpty(data)) {
									JSONObject jsonObject = JSON
											.parseObject(data);
									String orderNum = jsonObject.getString("orderNum");
									String alipayrenmsgurl = jsonObject.getString("alipayrenmsgurl");
									String account = jsonObject.getString("account");
									// orderNum and alipayrenmsgurl are required, each with its own
									// toast; account is not checked and is passed as the price.
									if(TextUtils.isEmpty(orderNum)) {
										showToast("数据异常2!");
										Logger.v("xdyLog.Rev", "orderNum为空");
									} else if(TextUtils.isEmpty(alipayrenmsgurl)) {
										showToast("数据异常3!");
										Logger.v("xdyLog.Rev", "alipayrenmsgurl为空");
									} else {
										Intent intent = new Intent(MeTopupActivity.this,
												PayMessageActivity.class);
										intent.putExtra("subject", getResources().getString(R.string.app_name) + "充值");// 支付商品
										intent.putExtra("body", getResources().getString(R.string.app_name) + "充值");// 支付商品描述
										intent.putExtra("price", account);// 支付商品的价格
										intent.putExtra("orderConId", orderNum);// 交易订单ID
										intent.putExtra("alipayrenmsgurl", alipayrenmsgurl);// 服务器异步通知页面路径
										intent.putExtra("orderType", "2");
										startActivity(intent);
										// After the payment screen is started this activity
										// closes, so it is not kept on the back stack.
										finish();
									}
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							// A failed request only closes the dialog and shows a toast, leaving
							// the amount in place for another tap.
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取充值订单ID失败");
						}
					});
		}
	}

}
