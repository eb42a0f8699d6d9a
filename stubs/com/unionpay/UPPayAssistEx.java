// Stand-in for the UnionPay plug-in's com.unionpay.UPPayAssistEx (served by no registry). Billing
// answers unpaid: no payment happens and no plug-in starts, so no "pay_result" ever comes back to
// the caller and the order stays unpaid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	/** The app passes null for spId and sysProvider, and mode "00". */
	public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
	}
}
