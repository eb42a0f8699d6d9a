// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (served by no registry). Billing
// stand-in: it answers unpaid. pay() returns at once the answer Alipay gives when the user backs
// out of the payment (resultStatus 6001); no payment ever happens.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Called off the main thread, as the real SDK demands. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
