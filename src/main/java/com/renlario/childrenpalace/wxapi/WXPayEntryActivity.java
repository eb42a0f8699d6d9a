/*
 * Receives the WeChat payment result. The SDK handle parses the launching intent in onCreate, or a
 * later intent in onNewIntent, and calls back onResp. onResp logs the error code, broadcasts
 * ACTION_MESSAGE_WEIXINPAY with a boolean "data" extra that is true only for code 0, and closes
 * the activity. Requests are ignored.
 */
package com.renlario.childrenpalace.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.Constants;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.receiver.ReceiverType;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：微信支付后回到此界面，结果（errCode 0 为成功）以广播发给支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixinpay_result);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.v("xdyLog.Rev", "微信支付返回:" + resp.errCode);
		Intent intent = new Intent(ReceiverType.ACTION_MESSAGE_WEIXINPAY);
		intent.putExtra("data", resp.errCode == 0);
		sendBroadcast(intent);
		finish();
	}
}
