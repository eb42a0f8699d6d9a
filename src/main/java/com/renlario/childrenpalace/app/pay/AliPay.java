/*
 * Starts an Alipay payment off the main thread and turns the SDK's result string into a toast and,
 * on success or pending, a finished screen. alipay builds the order string and runs the blocking
 * pay call on a new thread, then posts the result to a main-looper Handler so onResult can touch
 * views and finish the activity.
 */
package com.renlario.childrenpalace.app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.ui.BaseActivity;

/**
 * 支付宝支付：在后台线程调起支付宝，结果回到主线程。支付成功（9000）或结果确认中（8000）时
 * 以 RESULT_OK 关闭支付界面，其余情况关掉等待框留在支付界面
 */
public class AliPay {

	public static void alipay(final Activity activity, String subject, String body,
			String price, String orderId, String notifyUrl) {
		// Each field is written as name="value" and joined by &; service, payment_type and charset
		// are fixed.
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"&notify_url=\""
				+ notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay blocks until the Alipay screen returns, hence the worker thread; true asks
				// the SDK to show its loading view.
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResult(activity, result);
					}
				});
			}
		}).start();
	}

	private static void onResult(Activity activity, String result) {
		Logger.v("xdyLog.Rev", "支付宝支付结果:" + result);
		// 结果形如 resultStatus={9000};memo={...};result={...}
		String status = result.substring(result.indexOf('{') + 1, result.indexOf('}'));
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).getWaitDialog().cancel();
		}
		if ("9000".equals(status) || "8000".equals(status)) {
			Toast.makeText(activity, "9000".equals(status) ? "支付成功!" : "支付结果确认中",
					Toast.LENGTH_SHORT).show();
			// RESULT_OK is sent for the pending 8000 as well as for 9000.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else if ("6001".equals(status)) {
			Toast.makeText(activity, "用户取消了支付!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "支付失败!", Toast.LENGTH_SHORT).show();
		}
	}
}
